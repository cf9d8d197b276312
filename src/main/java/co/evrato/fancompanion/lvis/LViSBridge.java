/*
 * Classifies LViS events and elements and reads their custom fields into plain Java values. Every
 * kind check goes through one of two private matchers. One reads an event's custom_fields "type"
 * and the other a Frame's content type; both compare the whole string exactly and give false on a
 * missing value or a non-Frame element. Parser's getters all go through getField, which gives null
 * for non-Frame elements such as Promo. Each getter turns that null into a default instead of
 * failing, so callers can ask any element any question.
 */
package co.evrato.fancompanion.lvis;

import com.google.gson.JsonElement;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Diametric;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.model.elements.base.Frame;
import uk.co.evrato.lvis.model.elements.base.Quiz;

/**
 * The app's reading of LViS data. An event's kind is its custom_fields "type" ("latest",
 * "latest24plus", "live", "vote"); an element's kind is its Frame content_type. Any other element,
 * such as a Promo, is of no kind.
 *
 * Parser reads these keys of an element's custom_fields (absent: false, "", -1 or 0):
 *   advertorial (bool), video_noads (bool), video_360 (bool), video_autoplay (bool),
 *   instagram_content_text_on_top (bool), secret (bool),
 *   reactions_set (int, n of the settings' "reactions_set_n"), twitter_id (long),
 *   title_text, title_image, short_title, deep_link, video_url, video_warning_title,
 *   podcast_url, podcast_title, gtl_url, ssto_url, ssto_name, ssto_image_url,
 *   question_image_url, question_short_title, question_image_text,
 *   promo_tile_image_url, promo_tile_url,
 *   mpu_name, mpu_image_url, mpu_click_url, mpu_click_target ("internal" opens in the app),
 *   ad_scroller_name, ad_scroller_image_url, ad_scroller_url,
 *   instagram_status_url, instagram_tagline,
 *   twitter_video_aspect_ratio ("ratio_169" or another value for square; absent: 16:9),
 *   banner_ad_title, swiper_ad_title.
 * Read through getCustomField: hero ("true": a square hero cell in the grid), image and name
 * (live-play-results), is_master, group_by and index (composite votes).
 * Read through getQuestionField from a poll's or quiz's question object: contestant_number
 * (live-play, 1-based into the event's custom_fields "live_play_contestants" [{url, name}]).
 */
public class LViSBridge {

    /**
     * Matches only the exact value "latest": an event typed "latest24plus" answers false here and
     * true to isLatest24PlusEvent, so the two never overlap.
     */
    public static boolean isLatestEvent(Event event) {
        return isEventType(event, "latest");
    }

    public static boolean isLatest24PlusEvent(Event event) {
        return isEventType(event, "latest24plus");
    }

    public static boolean isLiveEvent(Event event) {
        return isEventType(event, "live");
    }

    /**
     * Tests the event only; isVoteElement tests an element's content type "vote" separately, and
     * either can hold without the other.
     */
    public static boolean isVoteEvent(Event event) {
        return isEventType(event, "vote");
    }

    /**
     * Shared by the four event checks. The wanted type is the receiver of equals, so the match is
     * exact and case-sensitive: "Live" or "live " is of no kind.
     */
    private static boolean isEventType(Event event, String type) {
        // An absent "type" key gives null, and the event is then of none of the four kinds rather
        // than failing.
        JsonElement value = event.getCustomFields().get("type");
        return value != null && type.equals(value.getAsString());
    }

    /**
     * The content-type checks below all compare the same value to different literals, so an
     * element answers true to at most one of them.
     */
    public static boolean isArticleElement(Element element) {
        return isContentType(element, "article");
    }

    public static boolean isVideoElement(Element element) {
        return isContentType(element, "video");
    }

    public static boolean isSwiperElement(Element element) {
        return isContentType(element, "swiper");
    }

    /**
     * Only "quiz"; "personalityquiz" and "multi-quiz" elements answer false here and have checks
     * of their own.
     */
    public static boolean isQuizElement(Element element) {
        return isContentType(element, "quiz");
    }

    public static boolean isPersonalityQuizElement(Element element) {
        return isContentType(element, "personalityquiz");
    }

    public static boolean isSwingometerElement(Element element) {
        return isContentType(element, "swingometer");
    }

    public static boolean isPodcastElement(Element element) {
        return isContentType(element, "podcast");
    }

    public static boolean isGalleryElement(Element element) {
        return isContentType(element, "image_gallery");
    }

    public static boolean isPollElement(Element element) {
        return isContentType(element, "poll");
    }

    public static boolean isRankingPollElement(Element element) {
        return isContentType(element, "ranking-poll");
    }

    public static boolean isPredictionElement(Element element) {
        return isContentType(element, "prediction-custom");
    }

    public static boolean isGTLElement(Element element) {
        return isContentType(element, "gtl");
    }

    /**
     * Exact match, so a "rater-2" element answers false here and true only to isRater2Element.
     */
    public static boolean isRaterElement(Element element) {
        return isContentType(element, "rater");
    }

    public static boolean isRater2Element(Element element) {
        return isContentType(element, "rater-2");
    }

    public static boolean isMultiQuestionQuiz(Element element) {
        return isContentType(element, "multi-quiz");
    }

    public static boolean isAuditionGameElement(Element element) {
        return isContentType(element, "audition-game");
    }

    /**
     * A "live-play-results" element is not a live-play element here; isLivePlayResults tests it.
     */
    public static boolean isLivePlayElement(Element element) {
        return isContentType(element, "live-play");
    }

    public static boolean isLivePlayResults(Element element) {
        return isContentType(element, "live-play-results");
    }

    public static boolean isAdScrollerElement(Element element) {
        return isContentType(element, "ad-scroller");
    }

    public static boolean isInstagramElement(Element element) {
        return isContentType(element, "instagram");
    }

    public static boolean isShowTweetElement(Element element) {
        return isContentType(element, "tweet");
    }

    public static boolean isPromoTileElement(Element element) {
        return isContentType(element, "promo-tile");
    }

    public static boolean isMPUElement(Element element) {
        return isContentType(element, "mpu");
    }

    public static boolean isSSTOElement(Element element) {
        return isContentType(element, "ssto");
    }

    /**
     * Distinct from isSSTOElement: "ssto" and "ssto-promo" never both match.
     */
    public static boolean isSSTOPromoElement(Element element) {
        return isContentType(element, "ssto-promo");
    }

    public static boolean isPushNotificationElement(Element element) {
        return isContentType(element, "push-notification");
    }

    public static boolean isSixthSenseAuditionsElement(Element element) {
        return isContentType(element, "sixth-sense-auditions");
    }

    public static boolean isSixthSenseSemiElement(Element element) {
        return isContentType(element, "sixth-sense-semi");
    }

    /**
     * A "composite-vote" element answers false here and true to isCompositeVoteElement.
     */
    public static boolean isVoteElement(Element element) {
        return isContentType(element, "vote");
    }

    public static boolean isCompositeVoteElement(Element element) {
        return isContentType(element, "composite-vote");
    }

    /**
     * Content type is read only from a Frame; any other element, such as Promo, gives false for
     * every check without a cast. The literal is the receiver, so a null content type also gives
     * false.
     */
    private static boolean isContentType(Element element, String contentType) {
        return element instanceof Frame && contentType.equals(((Frame) element).getContentType());
    }

    /**
     * Each getter gives its default (false, "", -1, 0 or null) when the element is not a Frame or
     * lacks the key, and none of them reads the event.
     */
    public static class Parser {

        /**
         * The boolean flags go through getBoolean; see there for how a stored string is read.
         */
        public static boolean getDataAdvertorial(Element element) {
            return getBoolean(element, "advertorial");
        }

        public static boolean getDataVideoNoads(Element element) {
            return getBoolean(element, "video_noads");
        }

        public static boolean getDataVideo360(Element element) {
            return getBoolean(element, "video_360");
        }

        public static boolean getVideoAutoplay(Element element) {
            return getBoolean(element, "video_autoplay");
        }

        public static boolean isInstagramContentTextOnTop(Element element) {
            return getBoolean(element, "instagram_content_text_on_top");
        }

        public static boolean isSecret(Element element) {
            return getBoolean(element, "secret");
        }

        /**
         * The index into AppSetup.getReactionSets(), or -1 when the element has no reactions.
         */
        public static int getReactionsSet(Element element) {
            // Stored 1-based, matching the settings' "reactions_set_n" names: a stored 1 gives
            // index 0, a stored 3 gives 2.
            JsonElement value = getField(element, "reactions_set");
            // A stored 0 also gives -1, the same as an absent field.
            return value != null ? value.getAsInt() - 1 : -1;
        }

        public static long getTwitterId(Element element) {
            // Read as a long so ids past the int range are kept; an absent field gives 0.
            JsonElement value = getField(element, "twitter_id");
            return value != null ? value.getAsLong() : 0;
        }

        /**
         * The string getters go through getCustomField, so an absent key gives "" and never null;
         * test with isEmpty rather than a null check.
         */
        public static String getDataTitleText(Element element) {
            return getCustomField(element, "title_text");
        }

        public static String getDataTitleImage(Element element) {
            return getCustomField(element, "title_image");
        }

        public static String getShortTitle(Element element) {
            return getCustomField(element, "short_title");
        }

        public static String getDataDeepLink(Element element) {
            return getCustomField(element, "deep_link");
        }

        public static String getDataVideoUrl(Element element) {
            return getCustomField(element, "video_url");
        }

        public static String getVideoWarningTitle(Element element) {
            return getCustomField(element, "video_warning_title");
        }

        public static String getPodcastUrl(Element element) {
            return getCustomField(element, "podcast_url");
        }

        public static String getPodcastTitle(Element element) {
            return getCustomField(element, "podcast_title");
        }

        public static String getGTLUrl(Element element) {
            return getCustomField(element, "gtl_url");
        }

        public static String getSSTOUrl(Element element) {
            return getCustomField(element, "ssto_url");
        }

        public static String getSSTOName(Element element) {
            return getCustomField(element, "ssto_name");
        }

        public static String getSSTOImageUrl(Element element) {
            return getCustomField(element, "ssto_image_url");
        }

        public static String getQuestionImageUrl(Element element) {
            return getCustomField(element, "question_image_url");
        }

        public static String getQuestionShortTitle(Element element) {
            return getCustomField(element, "question_short_title");
        }

        public static String getQuestionImageText(Element element) {
            return getCustomField(element, "question_image_text");
        }

        public static String getPromoTileImageUrl(Element element) {
            return getCustomField(element, "promo_tile_image_url");
        }

        public static String getPromoTileUrl(Element element) {
            return getCustomField(element, "promo_tile_url");
        }

        public static String getMPUName(Element element) {
            return getCustomField(element, "mpu_name");
        }

        public static String getMPUImageUrl(Element element) {
            return getCustomField(element, "mpu_image_url");
        }

        public static String getMPUClickUrl(Element element) {
            return getCustomField(element, "mpu_click_url");
        }

        public static String getMPUClickTarget(Element element) {
            return getCustomField(element, "mpu_click_target");
        }

        public static String getAdScrollerName(Element element) {
            return getCustomField(element, "ad_scroller_name");
        }

        public static String getAdScrollerImageUrl(Element element) {
            return getCustomField(element, "ad_scroller_image_url");
        }

        public static String getAdScrollerUrl(Element element) {
            return getCustomField(element, "ad_scroller_url");
        }

        public static String getInstagramStatusUrl(Element element) {
            return getCustomField(element, "instagram_status_url");
        }

        public static String getInstagramTagline(Element element) {
            return getCustomField(element, "instagram_tagline");
        }

        public static String getBannerAdTitle(Element element) {
            return getCustomField(element, "banner_ad_title");
        }

        public static String getSwiperAdTitle(Element element) {
            return getCustomField(element, "swiper_ad_title");
        }

        /**
         * Null when absent: TwitterViewHolder then uses the 16:9 default.
         */
        public static String getTwitterVideoAspectRatio(Element element) {
            // Unlike getCustomField, an absent field stays null, so callers can tell "not set"
            // apart from any stored value.
            JsonElement value = getField(element, "twitter_video_aspect_ratio");
            return value != null ? value.getAsString() : null;
        }

        /**
         * A missing field gives "", as AppSetup.getString does.
         */
        public static String getCustomField(Element element, String key) {
            JsonElement value = getField(element, key);
            // Gson's getAsString converts primitives, so a numeric field comes back as its text:
            // 42 gives "42".
            return value != null ? value.getAsString() : "";
        }

        /**
         * Reads the question object of a poll or quiz; anything else, or a question that is not
         * an object, gives "".
         */
        public static String getQuestionField(Element element, String key) {
            // Diametric is tested first, then Quiz; any other element, Frame or not, leaves
            // question null.
            JsonElement question = element instanceof Diametric ? ((Diametric) element).getQuestion()
                    : element instanceof Quiz ? ((Quiz) element).getQuestion() : null;
            // has(key) guards the lookup, so a missing key gives "". A stored number comes back as
            // text, e.g. contestant_number 2 gives "2", which names the second
            // live_play_contestants entry.
            return question != null && question.isJsonObject() && question.getAsJsonObject().has(key)
                    ? question.getAsJsonObject().get(key).getAsString() : "";
        }

        /**
         * Gson's getAsBoolean parses a string primitive: "true" counts, and any other string or
         * number, e.g. "yes" or 1, gives false.
         */
        private static boolean getBoolean(Element element, String key) {
            JsonElement value = getField(element, key);
            return value != null && value.getAsBoolean();
        }

        private static JsonElement getField(Element element, String key) {
            // The one place Parser touches custom fields; the instanceof test keeps Promo and
            // other non-Frame elements from being cast.
            return element instanceof Frame ? ((Frame) element).getCustomFields().get(key) : null;
        }
    }
}
