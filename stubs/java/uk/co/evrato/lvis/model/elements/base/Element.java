/*
 * Stand-in for the maker's LViS SDK (uk.co.evrato.lvis), which can't be had: a live element. It
 * keeps the element's JSON as the server sent it and reads its fields from there; LViS makes one
 * object per id and updates it in place.
 */
package uk.co.evrato.lvis.model.elements.base;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Element {
    protected JsonObject json = new JsonObject();

    public long getId() {
        return getLong("id");
    }

    public long getPublishedAt() {
        return getLong("published_at");
    }

    public long getUpdatedAt() {
        return getLong("updated_at");
    }

    /** Not in the SDK's API: LViS hands in the element's newest fields, on the main thread. */
    public void update(JsonObject json) {
        this.json = json;
    }

    protected long getLong(String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }

    protected String getString(String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Element && ((Element) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getId());
    }
}
