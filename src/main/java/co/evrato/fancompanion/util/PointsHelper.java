package co.evrato.fancompanion.util;

import co.evrato.mercury.tools.PrefsTools;

import java.util.Set;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * Play-along points kept in the preferences: the ids of elements that gave points (a set), and
 * per event "key_points_<eventId>" and "key_interactions_<eventId>" as numbers in strings, which
 * the React screens can read through getByKey.
 */
public class PointsHelper {

    private static final String KEY_ELEMENTS_WITH_POINTS = "key_elements_with_points";

    public static void markElementHasPoints(Element element) {
        Set<String> ids = PrefsTools.readSet(KEY_ELEMENTS_WITH_POINTS);
        ids.add(String.valueOf(element.getId()));
        PrefsTools.writeSet(KEY_ELEMENTS_WITH_POINTS, ids);
    }

    public static boolean isElementHasPoints(Element element) {
        return PrefsTools.readSet(KEY_ELEMENTS_WITH_POINTS).contains(String.valueOf(element.getId()));
    }

    public static void increasePoints(Event event, int points) {
        increase("key_points_" + event.getId(), points);
    }

    public static void increaseInteractions(Event event) {
        increase("key_interactions_" + event.getId(), 1);
    }

    private static void increase(String key, int value) {
        String stored = PrefsTools.readString(key);
        PrefsTools.writeString(key, String.valueOf((stored.isEmpty() ? 0 : Integer.parseInt(stored)) + value));
    }
}
