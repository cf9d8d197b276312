/*
 * Stand-in for the maker's LViS SDK (uk.co.evrato.lvis), which can't be had: what LViS.open
 * reports, always on the main thread.
 */
package uk.co.evrato.lvis;

import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.lvis.model.Event;

public interface LViSObserver {
    void onInit(boolean reinit);
    void onScheduleReinit(long backoffMillis);
    void onEventPublished(Event event);
    void onMessageReceived(Message message);
    void onSettingsChanged();
}
