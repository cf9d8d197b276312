package co.evrato.fancompanion.model;

import co.evrato.fancompanion.services.lvis.ContentTracker;

import java.util.Objects;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * One element shown as a cell; the event is null for a Promo. Cells are equal when they show the
 * same element of the same event, whatever their type.
 */
public class GridCell {

    public enum Type {Hero, Rectangle, Square}

    private final Type type;
    private final Event event;
    private final Element element;

    public GridCell(Type type, Event event, Element element) {
        this.type = type;
        this.event = event;
        this.element = element;
    }

    public Type getType() {
        return type;
    }

    public Event getEvent() {
        return event;
    }

    public Element getElement() {
        return element;
    }

    /**
     * Records the element as viewed, locally and at the content tracker.
     */
    public void view() {
        ContentTracker.view(event.getId(), element.getId());
    }

    private String getEventId() {
        return event != null ? event.getId() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GridCell)) {
            return false;
        }
        GridCell cell = (GridCell) o;
        return Objects.equals(getEventId(), cell.getEventId()) && element.getId() == cell.element.getId();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getEventId(), element.getId());
    }

    @Override
    public String toString() {
        return "GridCell{type=" + type + ", event=" + getEventId() + ", element=" + element.getId() + "}";
    }
}
