/*
 * Stand-in for the maker's LViS SDK (uk.co.evrato.lvis), which can't be had: an element with
 * content, told apart by its content type and carrying its custom fields.
 */
package uk.co.evrato.lvis.model.elements.base;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Frame extends Element {

    public String getContentType() {
        return getString("content_type");
    }

    public JsonObject getCustomFields() {
        JsonElement fields = json.get("custom_fields");
        return fields != null && fields.isJsonObject() ? fields.getAsJsonObject() : new JsonObject();
    }
}
