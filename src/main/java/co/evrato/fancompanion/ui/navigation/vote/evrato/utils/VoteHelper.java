/*
 * Picks vote polls out of an event's history for the voting screen. getVisibleElements builds the
 * base list: vote or composite-vote FlexiPolls, including secret ones only when the
 * hidden-elements preference is on, ordered oldest to newest by update time. getVoteElement takes
 * the newest entry of that list, and getSlaveElements gathers the non-master composite polls that
 * share a master's group_by value, ordered by their index field.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.utils;

import android.text.TextUtils;

import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.mercury.tools.DigitTools;
import co.evrato.mercury.tools.PrefsTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.FlexiPoll;
import uk.co.evrato.lvis.model.elements.base.Element;

public class VoteHelper {

    public static boolean isMasterElement(FlexiPoll flexiPoll) {
        // Matches only the exact string "true"; a missing field or any other value means the poll
        // is not a master.
        return String.valueOf(true).equals(LViSBridge.Parser.getCustomField(flexiPoll, "is_master"));
    }

    public static List<FlexiPoll> getSlaveElements(Event event, FlexiPoll flexiPoll) {
        List<FlexiPoll> history = getVisibleElements(event);

        List<FlexiPoll> list = new ArrayList<>();
        final String customField = LViSBridge.Parser.getCustomField(flexiPoll, "group_by");
        for (FlexiPoll element : history) {
            // Master polls are skipped, so a master passed in never appears in its own list.
            if (LViSBridge.isCompositeVoteElement(element) && !isMasterElement(element) && LViSBridge.Parser.getCustomField(element, "group_by").equals(customField)) {
                list.add(element);
            }
        }
        Collections.sort(list, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return compareByIndex((Element) o1, (Element) o2);
            }

            public int compareByIndex(Element e1, Element e2) {
                String index1 = LViSBridge.Parser.getCustomField(e1, "index");
                String index2 = LViSBridge.Parser.getCustomField(e2, "index");
                // Numeric indexes sort ascending, e.g. "2" before "10"; if either index is not an
                // integer, the pair counts as equal.
                if (DigitTools.isInteger(index1) && DigitTools.isInteger(index2)) {
                    return Integer.valueOf(index1) - Integer.valueOf(index2);
                } else {
                    return 0;
                }
            }
        });

        return list;
    }

    public static FlexiPoll getVoteElement(Event event) {
        List<FlexiPoll> history = getVisibleElements(event);

        // The list is sorted ascending by update time, so the last one is the latest
        FlexiPoll element = null;
        if (history.size() > 0) {
            element = history.get(history.size() - 1);
        }

        // A composite slave as the newest element yields null instead of the slave; a master or
        // plain vote poll is returned, and an empty list also gives null.
        if (element != null && LViSBridge.isCompositeVoteElement(element) && !isMasterElement(element)) {
            return null;
        }

        return element;
    }

    /**
     * @param event in which the elements are
     * @return element visible to the user filtered by secret state
     */
    private static List<FlexiPoll> getVisibleElements(Event event) {
        String menuShowHiddenElementsPref = PrefsTools.readString("key_menu_show_hidden_elements");
        // Boolean.valueOf is true only for "true" in any letter case, so an absent or different
        // stored value hides secret polls.
        boolean menuShowHiddenElements = !TextUtils.isEmpty(menuShowHiddenElementsPref) ? Boolean.valueOf(menuShowHiddenElementsPref) : false;

        // Copying the history first means the loop walks this list, not the event's own one.
        List<Element> elements = new ArrayList<>(event.getHistory());
        List<FlexiPoll> list = new ArrayList<>();
        if (elements.size() > 0) {
            for (Element element : elements) {
                if (element instanceof FlexiPoll) {
                    boolean isSecret = LViSBridge.Parser.isSecret(element);
                    if ((!isSecret || (isSecret && menuShowHiddenElements)) && (LViSBridge.isVoteElement(element) || LViSBridge.isCompositeVoteElement(element))) {
                        list.add((FlexiPoll) element);
                    }
                }
            }
            Collections.sort(list, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByUpdateTime((Element) o1, (Element) o2);
                }

                public int compareByUpdateTime(Element e1, Element e2) {
                    // Ascending by update time, so the last element is the most recently updated
                    // one.
                    return (int) (e1.getUpdatedAt() - e2.getUpdatedAt());
                }
            });
        }

        return list;
    }
}
