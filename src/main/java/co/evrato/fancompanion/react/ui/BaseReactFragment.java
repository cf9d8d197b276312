package co.evrato.fancompanion.react.ui;

import android.os.Bundle;

import co.evrato.fancompanion.react.core.ReactFragment;
import co.evrato.mercury.MLog;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.model.elements.base.Frame;

/**
 * A React screen of one element of an event. JS echoes "is_live" and "is_vote" from its payload
 * on every ReactBridge call, which is how the bridge finds this screen again.
 */
public abstract class BaseReactFragment extends ReactFragment {

    private Event event;
    private Element element;
    private boolean live;
    private boolean hasPoints;
    protected boolean isVote;

    public void setData(Event event, Element element, boolean live, boolean tablet, boolean hasPoints) {
        // "is_tablet" comes with the app-specific options.
        this.event = event;
        this.element = element;
        this.live = live;
        this.hasPoints = hasPoints;
    }

    public Event getEvent() {
        return event;
    }

    public Element getElement() {
        return element;
    }

    /**
     * The element's own props; null for none. By default its custom fields, which hold a content
     * element's data.
     */
    public JsonObject getSpecificLaunchOptions() {
        JsonObject options = new JsonObject();
        options.add("fields", ((Frame) element).getCustomFields());
        return options;
    }

    @Override
    public Bundle getLaunchOptions() {
        JsonObject options = getSpecificLaunchOptions();
        if (options == null) {
            options = new JsonObject();
        }
        for (Map.Entry<String, JsonElement> entry : getAppSpecificOptions().entrySet()) {
            options.add(entry.getKey(), entry.getValue());
        }
        options.addProperty("is_live", live);
        options.addProperty("is_vote", isVote);
        options.addProperty("has_points", hasPoints);

        Bundle bundle = new Bundle();
        bundle.putString("payload", options.toString());
        return bundle;
    }

    /**
     * Called by ReactBridge once JS has rendered this screen; subclasses start sending from here.
     */
    public void onJsRendered() {
    }

    /**
     * Emits the event key to JS as ReactBridge's senders do: a JSON string with this screen's
     * "is_live" and "is_vote" and data (may be null) as "payload".
     */
    protected void send(String tag, String key, String data) {
        MLog.d(tag, "send " + key + " " + data);
        JsonObject json = new JsonObject();
        json.addProperty("is_live", live);
        json.addProperty("is_vote", isVote);
        json.addProperty("payload", data);
        getReactInstanceManager().getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(key, json.toString());
    }
}
