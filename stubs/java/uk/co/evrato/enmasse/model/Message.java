/*
 * Stand-in for the maker's Enmasse transport (uk.co.evrato.enmasse), which can't be had: a text
 * message the live server sends to every client (LViSObserver.onMessageReceived).
 */
package uk.co.evrato.enmasse.model;

import com.google.gson.JsonObject;

public class Message {
    private String text;
    private JsonObject data;
}
