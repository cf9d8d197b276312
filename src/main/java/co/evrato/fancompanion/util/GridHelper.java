package co.evrato.fancompanion.util;

import android.util.Pair;

import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;

import java.util.ArrayList;
import java.util.List;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * Wraps LViS elements into grid cells. An element whose custom field "hero" is true gets a square
 * Hero cell; every other element a 16:9 Rectangle.
 */
public class GridHelper {

    public static List<GridCell> wrapHistoryElements(List<Pair<Event, Element>> history) {
        List<GridCell> gridCells = new ArrayList<>();
        for (Pair<Event, Element> pair : history) {
            gridCells.add(wrapPublishedElement(pair.first, pair.second));
        }
        return gridCells;
    }

    public static GridCell wrapPublishedElement(Event event, Element element) {
        boolean hero = String.valueOf(true).equals(LViSBridge.Parser.getCustomField(element, "hero"));
        return new GridCell(hero ? GridCell.Type.Hero : GridCell.Type.Rectangle, event, element);
    }
}
