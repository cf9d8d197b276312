package co.evrato.fancompanion.lvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.util.GridHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.Data;
import uk.co.evrato.lvis.model.elements.FlexiPoll;
import uk.co.evrato.lvis.model.elements.Prediction;
import uk.co.evrato.lvis.model.elements.RegularPoll;
import uk.co.evrato.lvis.model.elements.Trivia;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.model.elements.base.Frame;

/** The show's data from the stand-in server, as the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class ShowDataTest {

    private record Kind(Predicate<Element> is, Class<?> type) {
    }

    /** Each content type: its LViSBridge predicate and the class its screens read it as. */
    private static final Map<String, Kind> KINDS = Map.ofEntries(
            Map.entry("article", new Kind(LViSBridge::isArticleElement, Data.class)),
            Map.entry("image_gallery", new Kind(LViSBridge::isGalleryElement, Data.class)),
            Map.entry("video", new Kind(LViSBridge::isVideoElement, Data.class)),
            Map.entry("podcast", new Kind(LViSBridge::isPodcastElement, Data.class)),
            Map.entry("tweet", new Kind(LViSBridge::isShowTweetElement, Data.class)),
            Map.entry("instagram", new Kind(LViSBridge::isInstagramElement, Data.class)),
            Map.entry("ad-scroller", new Kind(LViSBridge::isAdScrollerElement, Data.class)),
            Map.entry("promo-tile", new Kind(LViSBridge::isPromoTileElement, Data.class)),
            Map.entry("mpu", new Kind(LViSBridge::isMPUElement, Data.class)),
            Map.entry("ssto", new Kind(LViSBridge::isSSTOElement, Data.class)),
            Map.entry("ssto-promo", new Kind(LViSBridge::isSSTOPromoElement, Data.class)),
            Map.entry("gtl", new Kind(LViSBridge::isGTLElement, Data.class)),
            Map.entry("push-notification", new Kind(LViSBridge::isPushNotificationElement, Data.class)),
            Map.entry("personalityquiz", new Kind(LViSBridge::isPersonalityQuizElement, Data.class)),
            Map.entry("live-play-results", new Kind(LViSBridge::isLivePlayResults, Data.class)),
            Map.entry("sixth-sense-auditions", new Kind(LViSBridge::isSixthSenseAuditionsElement, Data.class)),
            Map.entry("sixth-sense-semi", new Kind(LViSBridge::isSixthSenseSemiElement, Data.class)),
            Map.entry("poll", new Kind(LViSBridge::isPollElement, RegularPoll.class)),
            Map.entry("swiper", new Kind(LViSBridge::isSwiperElement, RegularPoll.class)),
            Map.entry("ranking-poll", new Kind(LViSBridge::isRankingPollElement, RegularPoll.class)),
            Map.entry("swingometer", new Kind(LViSBridge::isSwingometerElement, RegularPoll.class)),
            Map.entry("rater", new Kind(LViSBridge::isRaterElement, RegularPoll.class)),
            Map.entry("rater-2", new Kind(LViSBridge::isRater2Element, RegularPoll.class)),
            Map.entry("multi-quiz", new Kind(LViSBridge::isMultiQuestionQuiz, RegularPoll.class)),
            Map.entry("audition-game", new Kind(LViSBridge::isAuditionGameElement, RegularPoll.class)),
            Map.entry("live-play", new Kind(LViSBridge::isLivePlayElement, RegularPoll.class)),
            Map.entry("quiz", new Kind(LViSBridge::isQuizElement, Trivia.class)),
            Map.entry("prediction-custom", new Kind(LViSBridge::isPredictionElement, Prediction.class)),
            Map.entry("vote", new Kind(LViSBridge::isVoteElement, FlexiPoll.class)),
            Map.entry("composite-vote", new Kind(LViSBridge::isCompositeVoteElement, FlexiPoll.class)));

    @After
    public void close() {
        LViS.getInstance().close();
    }

    @Test
    public void settingsReachAppSetup() throws Exception {
        AppRun.loadSettings();

        assertEquals(List.of("latest", "live", "vote", "shop", "more"),
                AppSetup.getTabs().stream().map(tab -> tab.type).collect(Collectors.toList()));
        assertEquals("Discover", AppSetup.getString("discover_tab_label"));
        assertEquals("/voting", AppSetup.getPromo().uri);
        assertTrue(AppSetup.getPromo().hero);
    }

    @Test
    public void everyEventAndElementKindIsClassified() throws Exception {
        Set<String> eventKinds = new HashSet<>();
        Set<String> elementKinds = new HashSet<>();
        for (Event event : AppRun.subscribeAll()) {
            String kind = event.getCustomFields().get("type").getAsString();
            eventKinds.add(kind);
            assertEquals(kind, List.of(kind), eventKindsOf(event));
            for (Element element : event.getHistory()) {
                String type = ((Frame) element).getContentType();
                elementKinds.add(type);
                assertTrue(type, KINDS.get(type).type().isInstance(element));
                for (Map.Entry<String, Kind> other : KINDS.entrySet()) {
                    assertEquals(type + " is " + other.getKey(), type.equals(other.getKey()), other.getValue().is().test(element));
                }
            }
        }
        assertEquals(Set.of("latest", "latest24plus", "live", "vote"), eventKinds);
        assertEquals(KINDS.keySet(), elementKinds);
    }

    @Test
    public void historyWrapsIntoCells() throws Exception {
        Event semiFinal = event(AppRun.subscribeAll(), "e1");
        List<Pair<Event, Element>> history = new ArrayList<>();
        for (Element element : semiFinal.getHistory()) {
            history.add(new Pair<>(semiFinal, element));
        }

        List<GridCell> cells = GridHelper.wrapHistoryElements(history);

        assertEquals(history.size(), cells.size());
        for (int i = 0; i < cells.size(); i++) {
            assertEquals(history.get(i).second, cells.get(i).getElement());
            boolean hero = LViSBridge.Parser.getCustomField(cells.get(i).getElement(), "hero").equals("true");
            assertEquals(hero ? GridCell.Type.Hero : GridCell.Type.Rectangle, cells.get(i).getType());
        }
        assertEquals(GridCell.Type.Hero, cells.get(0).getType());
        GridCell square = new GridCell(GridCell.Type.Square, semiFinal, cells.get(0).getElement());
        assertEquals(square, cells.get(0));
        assertEquals(square.hashCode(), cells.get(0).hashCode());
        assertNotEquals(square, cells.get(1));
    }

    private static List<String> eventKindsOf(Event event) {
        List<String> kinds = new ArrayList<>();
        if (LViSBridge.isLatestEvent(event)) kinds.add("latest");
        if (LViSBridge.isLatest24PlusEvent(event)) kinds.add("latest24plus");
        if (LViSBridge.isLiveEvent(event)) kinds.add("live");
        if (LViSBridge.isVoteEvent(event)) kinds.add("vote");
        return kinds;
    }

    private static Event event(List<Event> events, String id) {
        return events.stream().filter(event -> event.getId().equals(id)).findFirst().orElseThrow();
    }
}
