package co.evrato.fancompanion.model;

import java.util.List;

/**
 * An element as the content tracker's getElements query returns it, read by Gson.
 */
public class DiscoverElement {
    public String title;
    public String contentType;
    public String heroImageUrl;
    public String eventId;
    public long elementId;
    public List<String> tags;
}
