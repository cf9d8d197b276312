/*
 * Holds a downloaded JSON settings object keyed by locale code and turns the selected locale's
 * section into typed values for the app. init stores the whole object, builds the locale list from
 * sections that carry a racecourse_name, and clears the cached contestants and reaction sets.
 * setLocale then picks which section getSettings returns. Every getter reads through getSettings,
 * so the same call can give different results after the locale changes, while contestants and
 * reaction sets keep what the first call after init built. Menu getters map with Gson first and
 * then walk the raw JSON again to fill numbered sub-entries, and most getters fall back to an
 * empty list, empty string, false or a fixed number when a key is absent.
 */
package co.evrato.fancompanion.lvis;

import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.showstores.model.ShopTab;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.lvis.model.elements.Data;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * All state is static, so there is one settings document per process. Before init, getSettings
 * hands back an empty object and the getters return their defaults; isEmpty tells callers whether
 * init has run with real data.
 */
public class AppSetup {
    /**
     * The full settings document. Each top-level member is one locale section keyed by its code,
     * and getSettings returns the member named by currentLocale.code.
     */
    private static JsonObject settings;
    /**
     * Built lazily by getContestants and reset to null only by init. setLocale leaves it alone, so
     * it keeps the contestants of whichever section was current when it was first built.
     */
    private static List<Contestant> contestants;
    /**
     * Built lazily by getReactionSets and, like contestants, cleared only by init.
     */
    private static List<List<Reaction>> reactionSets;
    /**
     * Rebuilt from the top-level sections on each init with a non-null object; stays null until
     * then.
     */
    private static List<Locale> locales;
    /**
     * Starts on the code all with no ids, so getSettings reads the member named all until
     * setLocale picks another.
     */
    private static Locale currentLocale = new Locale("all", "all", null, null);

    /**
     * A null argument is ignored and keeps the previous settings, locales and caches. The caches
     * are nulled so the next getContestants or getReactionSets call parses the new document.
     * currentLocale is not touched, so the section chosen before stays selected.
     */
    public static void init(JsonObject settings) {
        if (settings != null) {
            AppSetup.settings = settings;

            locales = parseLocales(AppSetup.settings);
            contestants = null;
            reactionSets = null;
        }
    }

    /**
     * Only sections that have racecourse_name become locales, in the order their members appear in
     * the JSON, and the member key becomes the code. For example, a member "north" holding
     * {"racecourse_name": "Northfield"} gives Locale("north", "Northfield", null, null).
     */
    private static List<Locale> parseLocales(JsonObject settings) {
        List<Locale> locales = new ArrayList<>();
        for (Map.Entry<String, JsonElement> locale : settings.entrySet()) {
            if (locale.getValue().getAsJsonObject().has("racecourse_name")) {
                JsonObject localeObject = locale.getValue().getAsJsonObject();
                String name = localeObject.get("racecourse_name").getAsString();
                String pa = null;
                String av = null;

                // The PA and AV ids are optional and stay null when their keys are missing.
                if (localeObject.has("racecourse_pa_id"))
                    pa = localeObject.get("racecourse_pa_id").getAsString();

                if (localeObject.has("racecourse_av_id"))
                    av = localeObject.get("racecourse_av_id").getAsString();

                locales.add(new Locale(locale.getKey(), name, pa, av));
            }
        }

        return locales;
    }

    /**
     * Returns the list built by the last non-null init, or null if init has not yet received
     * settings.
     */
    public static List<Locale> getLocales() {
        return locales;
    }

    /**
     * Only swaps which section getSettings reads. It neither checks that the code exists in
     * settings nor clears the cached contestants or reaction sets.
     */
    public static void setLocale(Locale locale) {
        currentLocale = locale;
    }

    public static Locale getCurrentLocale() {
        return currentLocale;
    }


    /**
     * The default code is read from the currently selected section, so the result depends on which
     * locale is active when this runs. getString gives an empty string for a missing key, which is
     * treated the same as no default and gives null. A code that matches no locale also gives null
     * through getLocaleByCode.
     */
    public static Locale getDefaultLocale() {
        String defaultLocale = getString(KEY.DEFAULT_RACECOURSE);

        if (defaultLocale != null && !defaultLocale.isEmpty())
            return getLocaleByCode(defaultLocale);

        return null;
    }

    /**
     * Case-insensitive match on code, first hit in list order. A null code compares false against
     * every locale and so gives null.
     */
    public static Locale getLocaleByCode(String code) {
        for (Locale locale : getLocales()) {
            if (locale.code.equalsIgnoreCase(code)) {
                return locale;
            }
        }

        return null;
    }

    /**
     * Unlike getLocaleByCode, this matches the display name exactly, case included.
     */
    public static Locale getLocale(String name) {
        for (Locale locale : getLocales()) {
            if (locale.name.equals(name)) {
                return locale;
            }
        }

        return null;
    }

    /**
     * Every getter goes through here, so the current locale's section is looked up afresh on each
     * call. With no settings it returns a new empty object, which makes each getter fall to its
     * default branch.
     */
    public static JsonObject getSettings() {
        if (settings != null) {
            return settings.get(currentLocale.code).getAsJsonObject();
        } else {
            return new JsonObject();
        }
    }

    /**
     * True only until init first receives a non-null object, since init never sets settings back
     * to null.
     */
    public static boolean isEmpty() {
        return settings == null;
    }

    /**
     * A missing key gives an empty string rather than null. A present value goes through Gson's
     * getAsString, so a number or boolean comes back as its text.
     */
    public static String getString(String key) {
        if (getSettings().has(key)) {
            return getSettings().get(key).getAsString();
        } else {
            return "";
        }
    }

    /**
     * A missing key gives false. A present string is converted by getAsBoolean, so "true" in any
     * case gives true and other text gives false.
     */
    public static boolean getBoolean(String key) {
        if (getSettings().has(key)) {
            return getSettings().get(key).getAsBoolean();
        } else {
            return false;
        }
    }

    /**
     * Maps the tabs array straight onto Tab by field name. When the key is absent Gson receives a
     * null element and returns null, not an empty list, so callers must allow for null.
     */
    public static List<Tab> getTabs() {
        Type tabsList = new TypeToken<List<Tab>>(){}.getType();

        return Enmasse.getGson().fromJson(getSettings().get(KEY.TABS), tabsList);
    }

    /**
     * Returns the selfie_filters array as raw JSON text for another component to parse. If the key
     * is missing, getAsJsonArray yields null and toString throws; that, or a value that is not an
     * array, is logged and leaves the empty string as the result.
     */
    public static String getSelfieFiltersData() {
        String filtersString = "";
        try {
            JsonArray jsonArray = getSettings().getAsJsonArray("selfie_filters");
            filtersString = jsonArray.toString();
        } catch (Exception e) {
            MLog.d("getSelfieFiltersData", "Exception: " + e.toString());
        }

        return filtersString;
    }

    /**
     * Reads reactions_set_1, reactions_set_2 and so on until the first missing number. With sets
     * 1, 2 and 4 present, only 1 and 2 are returned. The result is cached until the next init,
     * even across setLocale calls.
     */
    public static List<List<Reaction>> getReactionSets() {
        if (reactionSets == null) {
            reactionSets = new ArrayList<List<Reaction>>();
            int i = 1;

            // Counting starts at 1. A section with no reactions_set_1 gives an empty list, and
            // that empty list is cached as well.
            while (getSettings().has("reactions_set_" + i)) {
                Type reactionsList = new TypeToken<List<Reaction>>(){}.getType();
                List<Reaction> reactionSet = Enmasse.getGson().fromJson(getSettings().get("reactions_set_" + i), reactionsList);
                reactionSets.add(reactionSet);

                i++;
            }
        }

        return reactionSets;
    }

    /**
     * Gson fills the plain fields of each item. Then each item whose type is submenu gets subItems
     * from the numbered sub_menu_tab_ keys of the same raw JSON object. Pairing items.get(index)
     * with array.get(index) works because items was parsed from array and keeps its order and
     * length.
     */
    public static List<XploreMenuItem> getXploreMenu() {
        if (getSettings().has(KEY.XPLORE_MENU)) {
            JsonArray array = getSettings().get(KEY.XPLORE_MENU).getAsJsonArray();

            Type xploreMenu = new TypeToken<ArrayList<XploreMenuItem>>(){}.getType();
            List<XploreMenuItem> items = Enmasse.getGson().fromJson(array, xploreMenu);
            for (int index = 0; index < items.size(); index++) {
                String itemType = items.get(index).type;

                // Calling equals on the literal means an item with no type is skipped instead of
                // throwing.
                if ("submenu".equals(itemType)) {
                    items.get(index).subItems = parseSubMenuItems(array.get(index).getAsJsonObject());
                }
            }
            return items;
        } else
            return new ArrayList<>();
    }

    /**
     * The count comes from the number inside each sub_menu_ key. For sub_menu_tab_3_type,
     * splitting on underscores gives sub, menu, tab, 3, type, and element 3 is 3. Each matching
     * key overwrites the count, so the value left is from the last such key in the object's order.
     * With no matching keys the count stays 0 and the method returns null, not an empty list.
     */
    private static List<MenuItem> parseSubMenuItems(JsonObject settings) {
        List<MenuItem> subMenuItems = null;
        int subMenuNumber = 0;
        for (Map.Entry<String, JsonElement> key : settings.entrySet()) {
            if (key.getKey().startsWith("sub_menu_")) {
                subMenuNumber = Integer.valueOf(key.getKey().split("_")[3]);
            }
        }

        // Items 1 through the count are tried. One that fails to parse comes back null and is
        // dropped, so the list can be shorter than the count.
        for (int index = 1; index <= subMenuNumber; index++) {
            if (subMenuItems == null)
                subMenuItems = new ArrayList<>();

            MenuItem item = parseSubMenuItem(settings, index);

            if (item != null)
                subMenuItems.add(item);
        }

        return subMenuItems;
    }

    /**
     * type, uri and caption are required. If one is missing, get returns null, getAsString throws,
     * and the whole item becomes null. target is optional and stays null when absent.
     */
    private static MenuItem parseSubMenuItem(JsonObject settings, int index) {
        try {
            MenuItem menuItem = new MenuItem();
            menuItem.type = settings.get(String.format("sub_menu_tab_%d_type", index)).getAsString();
            menuItem.uri = settings.get(String.format("sub_menu_tab_%d_uri", index)).getAsString();
            menuItem.caption = settings.get(String.format("sub_menu_tab_%d_caption", index)).getAsString();
            if (settings.has(String.format("sub_menu_tab_%d_target", index))) {
                menuItem.target = settings.get(String.format("sub_menu_tab_%d_target", index)).getAsString();
            }
            return menuItem;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Works like getXploreMenu, except every item, whatever its type, gets its tabs field replaced
     * with a list built from its tab_N_ keys. An item with no such keys ends up with tabs set to
     * null, even if Gson had filled a tabs array from the JSON.
     */
    public static List<MenuItem> getMoreMenu() {
        if (getSettings().has(KEY.MORE_MENU)) {
            JsonArray array = getSettings().get(KEY.MORE_MENU).getAsJsonArray();

            Type moreMenuType = new TypeToken<ArrayList<MenuItem>>(){}.getType();
            List<MenuItem> items = Enmasse.getGson().fromJson(array, moreMenuType);
            for (int index = 0; index < items.size(); index++) {
                items.get(index).tabs = parseTabMenuItems(array.get(index).getAsJsonObject());
            }

            return items;
        } else {
            return new ArrayList<>();
        }

    }

    /**
     * The count is the second part of a key. tab_2_caption splits into tab, 2, caption, which
     * gives 2. As with sub-menus, the last tab_ key in the object's order sets the count, and no
     * tab_ keys gives null.
     */
    private static List<MenuItem> parseTabMenuItems(JsonObject settings) {
        List<MenuItem> tabs = null;
        int tabsNumber = 0;
        for (Map.Entry<String, JsonElement> key : settings.entrySet()) {
            if (key.getKey().startsWith("tab_")) {
                tabsNumber = Integer.valueOf(key.getKey().split("_")[1]);
            }
        }

        for (int index = 1; index <= tabsNumber; index++) {
            if (tabs == null)
                tabs = new ArrayList<>();

            // Unlike sub-menus, every index adds an entry, even one whose parsing failed part way.
            tabs.add(parseTabMenuItem(settings, index));
        }

        return tabs;
    }

    /**
     * type and caption are read without a has check. If either is missing, the exception is logged
     * and the tab is returned with the fields set before the failure. For example, a missing
     * caption leaves type and uri set and caption and webviewUrl null. uri and url are optional,
     * and the url key fills webviewUrl.
     */
    private static MenuItem parseTabMenuItem(JsonObject settings, int index) {

        MenuItem tab = new MenuItem();
        try {
            tab.type = settings.get(String.format("tab_%d_type", index)).getAsString();
            String uriKey = String.format("tab_%d_uri", index);
            if (settings.has(uriKey))
                tab.uri = settings.get(uriKey).getAsString();

            tab.caption = settings.get(String.format("tab_%d_caption", index)).getAsString();
            if (settings.has(String.format("tab_%d_url", index)))
                tab.webviewUrl = settings.get(String.format("tab_%d_url", index)).getAsString();
        } catch (Exception e) {
            MLog.d("getMenuItemTab", "exception: " + e.toString());

        }

        return tab;
    }

    /**
     * The star count replaces the #, so 3 stars reads stars_number_of_interactions_3_star. A
     * missing or non-numeric value falls back to 5 plus 10 for each star above the first: 1 star
     * gives 5, and 3 stars give 5 + 2 * 10 = 25.
     */
    public static int getNumberOfInteractionsToGetStars(int numberOfStars) {
        String key = "stars_number_of_interactions_#_star";
        key = key.replace("#", String.valueOf(numberOfStars));

        try {
            return getSettings().get(key).getAsInt();

        } catch (Exception ex) {
            ex.printStackTrace();

            // return default number of interactions
            return 5 + (numberOfStars - 1) * 10;
        }
    }

    /**
     * The count replaces X, so 2 stars reads stars_result_title_2_star. A missing key makes get
     * return null, the call throws inside the try, and the fixed title is returned.
     */
    public static String getStarsResultTitle(int numberOfStars) {
        String key = "stars_result_title_X_star";
        key = key.replace("X", String.valueOf(numberOfStars));

        try {
            return getSettings().get(key).getAsString();

        } catch (Exception ex) {
            ex.printStackTrace();

            return "Well done!";
        }
    }

    /**
     * Same key scheme as the title, stars_result_body_N_star, with a fixed body text when the key
     * is missing.
     */
    public static String getStarsResultBody(int numberOfStars) {
        String key = "stars_result_body_X_star";
        key = key.replace("X", String.valueOf(numberOfStars));

        try {
            return getSettings().get(key).getAsString();

        } catch (Exception ex) {
            ex.printStackTrace();

            return "You completed this Play-Along episode";
        }
    }

    /**
     * Parses contestants once and caches the result sorted by order. The list is assigned before
     * parsing, so when the contestants key is missing or not an array, the outer catch leaves an
     * empty list cached. Later calls return it without trying again until init.
     */
    public static List<Contestant> getContestants() {
        if(contestants == null) {
            contestants = new ArrayList<>();

            try {
                JsonArray array = getSettings().get("contestants").getAsJsonArray();

                for(int i = 0; i < array.size(); i++) {
                    try {
                        // Each entry is parsed in its own try. An entry missing name, image, tag,
                        // state or order is skipped with a stack trace, and the rest still load.
                        JsonObject object = array.get(i).getAsJsonObject();
                        Contestant contestant = new Contestant();
                        contestant.name = object.get("name").getAsString();
                        contestant.image = UrlTools.fixUrl(object.get("image").getAsString());
                        contestant.tag = object.get("tag").getAsString();
                        contestant.state = object.get("state").getAsString();
                        contestant.order = object.get("order").getAsInt();
                        // show_in_filter is the only optional field and defaults to false.
                        if (object.has("show_in_filter"))
                            contestant.show_in_filter = object.get("show_in_filter").getAsBoolean();
                        else
                            contestant.show_in_filter = false;

                        contestants.add(contestant);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Sorts in ascending order. With orders 5 and 2 the comparison gives 5 - 2 = 3,
                // which is positive, so the contestant with order 2 comes first. Collections.sort
                // is stable, so equal orders keep their JSON order.
                Collections.sort(contestants, new Comparator<Contestant>() {
                    @Override
                    public int compare(Contestant lhs, Contestant rhs) {
                        return lhs.order - rhs.order;
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return contestants;
    }

    /**
     * Case-insensitive tag lookup over the cached, sorted list, so with duplicate tags the one
     * with the lowest order wins. A null tag returns null without building the list.
     */
    public static Contestant getContestantByTag(String tag) {
        if (tag != null) {

            for (Contestant contestant : getContestants()) {
                if (tag.equalsIgnoreCase(contestant.tag)) {
                    return contestant;
                }
            }
        }
        return null;
    }

    /**
     * Accepts any Element, but only Data elements carry custom fields. Other elements, or Data
     * without a tags member, give an empty list. Each entry in tags is cast to an object, and
     * entries without a tag field are skipped, so [{"tag":"a"},{"x":1}] gives [a].
     */
    public static List<String> getElementTags(Element element) {
        List<String> tags = new ArrayList<>();
        if (element instanceof Data) {
            JsonObject customFields = ((Data) element).getCustomFields();
            if (customFields != null && customFields.has("tags")) {
                JsonArray tagsArray = customFields.get("tags").getAsJsonArray();
                for(int i = 0; i < tagsArray.size(); i++) {
                    JsonObject tagJson = (JsonObject) tagsArray.get(i);
                    if (tagJson.has("tag")) {
                        String tag = tagJson.get("tag").getAsString();
                        tags.add(tag);
                    }
                }
            }
        }
        return tags;
    }

    /**
     * Gson maps each entry by field name. An absent key gives an empty list rather than null.
     */
    public static List<PlanItem> getPlanItems() {
        if (getSettings().has(KEY.PLAN_ITEMS)) {
            JsonArray array = getSettings().get(KEY.PLAN_ITEMS).getAsJsonArray();
            Type planItems = new TypeToken<ArrayList<PlanItem>>(){}.getType();
            return Enmasse.getGson().fromJson(array, planItems);
        } else
            return new ArrayList<>();
    }

    /**
     * Entries map onto FilterTab by title and tag. An absent key gives an empty list.
     */
    public static List<FilterTab> getFilterTabs() {
        if (getSettings().has(KEY.CONTESTANT_FILTER_TAGS)) {
            JsonArray array = getSettings().get(KEY.CONTESTANT_FILTER_TAGS).getAsJsonArray();

            Type filterTagTabs = new TypeToken<ArrayList<FilterTab>>(){}.getType();
            return Enmasse.getGson().fromJson(array, filterTagTabs);
        } else
            return new ArrayList<>();
    }

    /**
     * DiscoverCategory field names match the JSON names, such as filter_by_tag and order_by, so
     * Gson needs no annotations.
     */
    public static List<DiscoverCategory> getDiscoverCategories() {
        if (getSettings().has(KEY.DISCOVER_CATEGORIES)) {
            JsonArray array = getSettings().get(KEY.DISCOVER_CATEGORIES).getAsJsonArray();
            Type discoverCategories = new TypeToken<ArrayList<DiscoverCategory>>(){}.getType();
            return Enmasse.getGson().fromJson(array, discoverCategories);
        } else
            return new ArrayList<>();
    }

    /**
     * Returns an empty string when the carousel tag is unset.
     */
    public static String getDiscoverFeaturedCarouselTag() {
        if (getSettings().has(KEY.DISCOVER_FEATURED_CAROUSEL_TAG)) {
            return getSettings().get(KEY.DISCOVER_FEATURED_CAROUSEL_TAG).getAsString();
        } else {
            return "";
        }
    }

    /**
     * ShopTab is defined elsewhere, and Gson fills it by that type's own field names. An absent
     * key gives an empty list.
     */
    public static List<ShopTab> getShopNavigationsTabs() {
        if (getSettings().has(KEY.SHOP_NAVIGATION_PAGES)) {
            JsonArray array = getSettings().get(KEY.SHOP_NAVIGATION_PAGES).getAsJsonArray();

            Type navPages = new TypeToken<ArrayList<ShopTab>>(){}.getType();
            return Enmasse.getGson().fromJson(array, navPages);
        } else
            return new ArrayList<>();
    }

    /**
     * Returns -1 when unset, which keeps it distinct from a configured 0.
     */
    public static int getDiscoverFeaturedMaxCarouselItems() {
        if (getSettings().has(KEY.DISCOVER_FEATURED_CAROUSEL_MAX_ITEMS)) {
            return getSettings().get(KEY.DISCOVER_FEATURED_CAROUSEL_MAX_ITEMS).getAsInt();
        } else
            return -1;
    }

    /**
     * Also returns -1 when unset, read from the page_size key.
     */
    public static int getDiscoverPageSize() {
        if (getSettings().has(KEY.DISCOVER_PAGE_SIZE)) {
            return getSettings().get(KEY.DISCOVER_PAGE_SIZE).getAsInt();
        } else
            return -1;
    }

    /**
     * The caller passes the key itself, such as KEY.DISCOVER_FEATURED_TILES_FIRST_TILE_IMAGE, so
     * one lookup serves every tile. A missing key gives an empty string.
     */
    public static String getFeatureTileImage(String image) {
        if (getSettings().has(image)) {
            return getSettings().get(image).getAsString();
        } else
            return "";
    }

    /**
     * Same lookup as getFeatureTileImage, with the tile's URL key passed in, such as
     * KEY.DISCOVER_FEATURED_TILES_FIRST_TILE_URL.
     */
    public static String getDiscoverFeaturedTileUrl(String url) {
        if (getSettings().has(url)) {
            return getSettings().get(url).getAsString();
        } else
            return "";
    }

    /**
     * Unlike the other tile lookups, a missing key gives external, not an empty string.
     */
    public static String getDiscoverFeaturedTileTarget(String target) {
        if (getSettings().has(target)) {
            return getSettings().get(target).getAsString();
        } else
            return "external";
    }


    /**
     * Returns a boxed Boolean, but never null, because an absent key gives false.
     */
    public static Boolean isDiscoverFeaturedTilesEnabled() {
        if (getSettings().has(KEY.DISCOVER_FEATURED_TILES_ENABLED)) {
            return getSettings().get(KEY.DISCOVER_FEATURED_TILES_ENABLED).getAsBoolean();
        } else {
            return false;
        }
    }

    /**
     * Unlike most string getters here, an absent key gives null, not an empty string.
     */
    public static String getRecommendedVideoTag() {
        if (getSettings().has(KEY.RECOMMENDED_VIDEO_TAG)) {
            return getSettings().get(KEY.RECOMMENDED_VIDEO_TAG).getAsString();
        } else {
            return null;
        }
    }

    /**
     * Returns an empty string when unset.
     */
    public static String getRecommendedVideoOrderBy() {
        if (getSettings().has(KEY.RECOMMENDED_VIDEO_ORDER_TAG)) {
            return getSettings().get(KEY.RECOMMENDED_VIDEO_ORDER_TAG).getAsString();
        } else
            return "";
    }

        /**
         * Returns 0 when unset, unlike the discover counts, which use -1.
         */
        public static int getRecommendedVideoCarouselItems() {
        if (getSettings().has(KEY.RECOMMENDED_VIDEO_CAROUSEL_ITEMS_TAG)) {
            return getSettings().get(KEY.RECOMMENDED_VIDEO_CAROUSEL_ITEMS_TAG).getAsInt();
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 when unset, the same as the carousel item count.
     */
    public static int getRecommendedVideoPageSize() {
        if (getSettings().has(KEY.RECOMMENDED_VIDEO_PAGE_SIZE_TAG)) {
            return getSettings().get(KEY.RECOMMENDED_VIDEO_PAGE_SIZE_TAG).getAsInt();
        } else {
            return 0;
        }
    }

    /**
     * Returns an empty string when unset.
     */
    public static String getCookieVersion() {
        if (getSettings().has(KEY.COOKIE_VERSION)) {
            return getSettings().get(KEY.COOKIE_VERSION).getAsString();
        } else {
            return "";
        }
    }

    /**
     * There is no has check here. An absent promo key hands Gson a null element, so the result is
     * null rather than an empty Promo.
     */
    public static Promo getPromo() {
        return Enmasse.getGson().fromJson(getSettings().get(KEY.PROMO), Promo.class);
    }

    /**
     * One locale section. code is the member key in the settings document and the value
     * getSettings looks up.
     */
    public static class Locale {
        public String code;
        public String name;
        public String pa_id;
        public String av_id;

        public Locale(String code, String name, String pa_id, String av_id) {
            this.code = code;
            this.name = name;
            this.pa_id = pa_id;
            this.av_id = av_id;
        }

        /**
         * Equality uses code alone, so two Locales with the same code but different names or ids
         * are equal.
         */
        @Override
        public boolean equals(Object obj) {
            return code.equals(((Locale)obj).code);
        }
    }

    /**
     * Filled by Gson from the tabs array. Each field matches a JSON key of the same name, for
     * example selected_icon.
     */
    public static class Tab {
        public String caption;
        public String type;
        public String uri;
        public String baseUrl;
        public String webviewUrl;
        public String selected_icon;
        public String icon;
    }

    /**
     * Used for more-menu entries, their tab children and sub-menu entries. tabs is filled by
     * getMoreMenu after Gson runs, not taken from Gson alone.
     */
    public static class MenuItem {
        public String title;
        public String type;
        public String caption;
        public String target;
        public String uri;
        public List<MenuItem> tabs;
        /**
         * Either webviewUrl or webview_url in the JSON fills this field.
         */
        @SerializedName(value = "webviewUrl", alternate = {"webview_url"})
        public String webviewUrl;
        public boolean secret;
    }

    /**
     * subItems is filled by getXploreMenu only for items whose type is submenu, and stays null
     * otherwise.
     */
    public static class XploreMenuItem extends MenuItem {
        public String image;
        public List<MenuItem> subItems;
        public String content_type;
    }

    /**
     * Parsed by getPromo from the promo object of the current section.
     */
    public static class Promo {
        public String image;
        public String uri;
        public boolean hero;
    }

    /**
     * One entry of a reactions_set_N array, mapped by Gson on matching field names.
     */
    public static class Reaction {
        public String name;
        public String image;
        public String selected_image;
    }

    /**
     * Built field by field in getContestants rather than by Gson. order drives the sort, and tag
     * is what getContestantByTag matches.
     */
    public static class Contestant {
        public String name;
        public String image;
        public String tag;
        public String state;
        public int order;
        public boolean show_in_filter;
    }

    /**
     * One entry of contestant_filter_tags, read by getFilterTabs.
     */
    public static class FilterTab {
        public String title;
        public String tag;
    }

    /**
     * One entry of plan_items, read by getPlanItems. Field names match the JSON keys.
     */
    public static class PlanItem {
        public String type;
        public String image;
        public String caption;
        public String icon;
        public String url_or_uri;
    }

    /**
     * One entry of the categories array, read by getDiscoverCategories.
     */
    public static class DiscoverCategory {
        public String category_title;
        public String filter_by_tag;
        public String order_by;
        public String order;
    }

    /**
     * Names of members inside a locale section. Their values are looked up in the current section,
     * either by the getters above or by callers through getString and getBoolean.
     */
    public static class KEY {
        public static final String ANDROID_MIN_VERSION = "android_min_version";
        public static final String MIN_VERSION_UPGRADE_CTA = "min_version_upgrade_cta";
        public static final String ANDROID_RECOMMENDED_VERSION = "android_recommended_version";
        public static final String RECOMMENDED_VERSION_UPGRADE_CTA = "recommended_version_upgrade_cta";

        public static final String ERROR_TITLE_LOADING_PRODUCTS_LIST_FAILED = "error_title_loading_products_list_failed";
        public static final String ERROR_MESSAGE_LOADING_PRODUCTS_LIST_FAILED = "error_message_loading_products_list_failed";
        public static final String ERROR_TITLE_CHECKOUT_START_FAILED = "error_title_checkout_start_failed";
        public static final String ERROR_MESSAGE_CHECKOUT_START_FAILED = "error_message_checkout_start_failed";

        public static final String ERROR_TITLE_PRODUCT_IS_NOT_AVAILABLE = "error_title_product_is_not_available";
        public static final String ERROR_MESSAGE_PRODUCT_IS_NOT_AVAILABLE = "error_message_product_is_not_available";
        public static final String ERROR_TITLE_PRODUCT_IS_OUT_OF_STOCK = "error_title_product_is_out_of_stock";
        public static final String ERROR_MESSAGE_PRODUCT_IS_OUT_OF_STOCK = "error_message_product_is_out_of_stock";

        /**
         * Read by getTabs.
         */
        public static final String TABS = "tabs";
        /**
         * Read by getMoreMenu. Each entry's tab_N_ keys become its tabs.
         */
        public static final String MORE_MENU = "more_menu";
        public static final String RACECARD_BASE_URL = "racecard_base_url";
        public static final String AV_BASE_URL = "av_base_url";
        public static final String CONTENT_TRACKER_URL = "content_tracker_url";
        public static final String SHARE_TEXT_TEMPLATE = "share_text";
        public static final String DEFAULT_SHARE_URL = "default_share_url";
        public static final String CREATE_ACCOUNT_URL = "create_account_url";
        public static final String LOGIN_FORGOTTEN_PASSWORD_URL = "login_forgotten_password_url";
        public static final String CONTACT_SUPPORT_URL = "contact_support_url";
        public static final String TERMS_AND_CONDITIONS_URL = "terms_and_conditions_url";
        public static final String TERMS_AND_CONDITIONS_TEXT = "terms_and_conditions_text";
        public static final String OPT_MARKETING_MATERIALS_TEXT = "opt_marketing_materials_text";
        public static final String USER_AGENT_FOR_WEB_VIEWS = "user_agent_for_webviews";

        public static final String GA_ID = "ga_id_android";
        public static final String VOTE_USE_WSS_PROTOCOL = "use_wss_protocol";
        public static final String VOTE_RECONNECTION_ATTEMPTS_MAXIMUM = "reconnection_attempts_maximum";
        public static final String VOTE_SESSION_TIME_TO_CONSIDER_INVALID = "session_time_to_consider_invalid";
        public static final String RE_CAPTCHA_SIGNER_URL = "android_recaptcha_signer_url";
        public static final String RE_CAPTCHA_PUBLIC_KEY = "android_recaptcha_site_key";
        /**
         * The constant is named XPLORE_MENU, but the JSON key is explore_menu; getXploreMenu reads
         * it.
         */
        public static final String XPLORE_MENU = "explore_menu";
        public static final String CONTESTANT_FILTER_SHOWN = "contestant_filter_shown";

        public static final String SHOW_VOTE_CLOSED_PLACEHOLDER = "show_vote_closed_placeholder";
        public static final String VOTING_CLOSED_TEXT_TITLE = "text_vote_closed_title";
        public static final String VOTING_CLOSED_TEXT_SUBTITLE = "text_vote_closed_description";
        public static final String VOTING_THANKS_TITLE_TEXT = "voting_thanks_title_text";
        public static final String VOTING_THANKS_SUBTITLE_TEXT = "voting_thanks_subtitle_text";
        public static final String VOTING_REGISTER_TITLE_TEXT = "android_register_to_vote_title_text";
        public static final String VOTING_REGISTER_SUBTITLE_TEXT = "android_register_to_vote_description_text";

        /**
         * Read by getFilterTabs.
         */
        public static final String CONTESTANT_FILTER_TAGS = "contestant_filter_tags";
        public static final String CONTESTANT_ALL_TITLE = "contestant_all_title";
        public static final String CONTESTANT_FILTERED_TITLE = "contestant_filtered_title";
        public static final String CONTESTANT_FILTERED_TAG = "contestant_filtered_tag";
        public static final String DEFAULT_CONTESTANT_ICON = "default_contestant_icon";
        public static final String DEFAULT_CONTESTANT_FILTER_LABEL = "default_contestant_filter_label";
        public static final String DEFAULT_CONTESTANT_GRID_LABEL = "default_contestant_grid_label";

        public static final String NO_TX_TITLE = "no_tx_title";
        public static final String NO_TX_SUBTITLE = "no_tx_subtitle";
        public static final String NO_TX_MOBILE_IMG = "no_tx_mobile_img";
        public static final String NO_TX_TABLET_IMG = "no_tx_tablet_img";
        public static final String COUNTDOWN_TITLE = "countdown_title";
        public static final String COUNTDOWN_MOBILE_IMAGE = "countdown_mobile_image";
        public static final String COUNTDOWN_TABLET_IMAGE = "countdown_tablet_image";
        public static final String COUNTDOWN_CLICK_THROUGH = "countdown_clickthrough";
        public static final String COUNTDOWN_CLICK_TARGET = "countdown_click_target";
        public static final String COUNTDOWN_ZERO_TITLE = "countdown_zero_title";
        public static final String COUNTDOWN_ZERO_SUBTITLE = "countdown_zero_subtitle";
        public static final String COUNTDOWN_ZERO_MOBILE_IMG = "countdown_zero_mobile_img";
        public static final String COUNTDOWN_ZERO_TABLET_IMG = "countdown_zero_tablet_img";
        public static final String APP_HEADER_CLICK = "app_header_click";
        public static final String APP_HEADER_TARGET = "app_header_target";
        public static final String APP_HEADER_SPONSOR_LOGO_IMAGE = "app_header_sponsor_logo_image";
        public static final String GRID_BACKGROUND_IMAGE = "grid_background_image";
        public static final String GRID_TABLET_BACKGROUND_IMAGE = "tablet_grid_right_columt_background_image";
        public static final String PLAY_ALONG_TEXT1 = "text_episode_end_popup_description_1";
        public static final String PLAY_ALONG_TEXT2 = "text_episode_end_popup_description_2";
        public static final String PLAY_ALONG_ENDS_TITLE = "text_episode_end_popup_title";
        public static final String SSTO_CLOSE_BUTTON_IMAGE = "ssto_close_button_image";
        public static final String SSTO_COUNTDOWN_TEXT = "ssto_countdown_text";
        /**
         * Read by getDefaultLocale from the currently selected section.
         */
        public static final String DEFAULT_RACECOURSE = "default_racecourse";
        public static final String UPDATE_REACTIONS_FREQUENCY = "update_reactions_frequency";

        // Voting error messages
        public static final String TEXT_VOTE_ERROR_USER_DOES_NOT_EXIST = "text_vote_error_user_does_not_exist";
        public static final String TEXT_VOTE_ERROR_TOO_MANY_REGISTRATION_ATTEMPTS = "text_vote_error_too_many_registration_attempts";
        public static final String TEXT_VOTE_ERROR_EVENT_SUBSCRIPTION = "text_vote_error_event_subscription";
        public static final String TEXT_VOTE_ERROR_TOKEN_PARSING = "text_vote_error_token_parsing";
        public static final String TEXT_VOTE_ERROR_TOKEN_SAVING = "text_vote_error_token_saving";
        public static final String TEXT_VOTE_ERROR_TOKEN_RETRIEVAL = "text_vote_error_token_retrieval";
        public static final String TEXT_VOTE_ERROR_SIGNATURE_RETRIEVAL = "text_vote_error_signature_retrieval";
        public static final String TEXT_VOTE_ERROR_SIGNATURE_PARSING = "text_vote_error_signature_parsing";
        public static final String TEXT_VOTE_ERROR_TOKEN_INVALID = "text_vote_error_token_invalid";
        public static final String TEXT_VOTE_ERROR_REPORTS_S3_BUCKET = "text_vote_error_reports_s3_bucket";
        public static final String TEXT_VOTE_ERROR_REPORTS_S3_KEY_PREFIX = "text_vote_error_reports_s3_key_prefix";
        public static final String TEXT_VOTE_ERROR_REPORTS_S3_URL_PREFIX = "text_vote_error_reports_s3_url_prefix";
        public static final String TEXT_VOTE_ERROR_REPORTS_GA_ID = "text_vote_error_reports_ga_id";
        public static final String TEXT_VOTE_REGISTRATION_TITLE = "text_vote_registration_register_title";
        public static final String TEXT_VOTE_REGISTRATION_DESCRIPTION = "text_vote_registration_register_description";
        public static final String TEXT_VOTE_REGISTRATION_BUTTON = "text_vote_registration_register_button";
        public static final String TEXT_VOTE_REGISTRATION_THANKS_TITLE = "text_vote_registration_register_thanks_title";
        public static final String TEXT_VOTE_REGISTRATION_THANKS_DESCRIPTION = "text_vote_registration_register_thanks_desciption";
        public static final String TEXT_VOTE_REGISTRATION_THANKS_BUTTON = "text_vote_registration_register_thanks_button";
        public static final String TEXT_VOTE_REGISTRATION_IMAGE = "text_vote_registration_banner_image";
        public static final String TEXT_VOTE_REGISTRATION_IMAGE_TABLET = "text_vote_registration_banner_image_tablet";
        public static final String TEXT_VOTE_REGISTRATION_BANNER_URL = "text_vote_registration_banner_url";
        public static final String TEXT_VOTE_REGISTRATION_THANKS_BANNER_IMAGE = "text_vote_registration_thanks_banner_image";
        public static final String TEXT_VOTE_REGISTRATION_THANKS_BANNER_IMAGE_TABLET = "text_vote_registration_thanks_banner_image_tablet";
        public static final String TEXT_VOTE_REGISTRATION_THANKS_BANNER_URL = "text_vote_registration_thanks_banner_url";

        public static final String TEXT_VOTE_ERROR_LOGIN_OR_REGISTRATION = "text_vote_error_login_or_registration";
        public static final String TEXT_VOTE_ERROR_SESSION_SIGNING = "text_vote_error_session_signing";
        public static final String TEXT_VOTE_ERROR_INVALID_USER_ID = "text_vote_error_invalid_user_id";
        public static final String TEXT_VOTE_ERROR_EMAIL_NOT_CONFIRMED = "text_vote_error_email_not_confirmed";
        public static final String TEXT_VOTE_ERROR_EMAIL_VALIDATION = "text_vote_error_email_validation";
        public static final String TEXT_VOTE_ERROR_TOKEN_EXPIRED = "text_vote_error_token_expired";

        public static final String TEXT_VOTE_LOGOUT_ALERT_TITLE = "text_vote_logout_alert_title";
        public static final String TEXT_VOTE_LOGOUT_ALERT_MESSAGE = "text_vote_logout_alert_message";
        public static final String TEXT_VOTE_LOGOUT_ALERT_OK_BUTTON = "text_vote_logout_alert_ok_button";
        public static final String TEXT_VOTE_LOGOUT_ALERT_CANCEL_BUTTON = "text_vote_logout_alert_cancel_button";

        public static final String TEXT_VOTE_ERROR_ALERT_TITLE = "text_vote_error_alert_title";
        public static final String TEXT_VOTE_ERROR_ALERT_OK_BUTTON = "text_vote_error_alert_ok_button";
        public static final String TEXT_VOTE_ERROR_ALERT_TRY_AGAIN_BUTTON = "text_vote_error_alert_try_again_button";
        public static final String TEXT_VOTE_ERROR_ALERT_LOGIN_OR_REGISTER_AGAIN_BUTTON = "text_vote_error_alert_login_or_register_again_button";

        public static final String TEXT_POLL = "text_poll";
        public static final String TEXT_VIDEO = "text_video";
        public static final String TEXT_GALLERY = "text_gallery";
        public static final String TEXT_ARTICLE = "text_article";
        public static final String TEXT_QUIZ = "text_quiz";
        public static final String TEXT_AUDITION_GAME = "text_audition_game";
        public static final String TEXT_PROFILE = "text_profile";
        public static final String TEXT_PREDICTION = "text_prediction";
        public static final String TEXT_VIDEO_360 = "text_video_360";
        public static final String TEXT_RATER = "text_rater";
        public static final String TEXT_SWING = "text_swing";
        public static final String TEXT_RANKING_POLL = "text_ranking_poll";
        public static final String TEXT_SWIPE = "text_swipe";

        //Vote - register
        public static final String REGISTRATION_URL = "url_vote_registration_welcome_title";



        public static final String AD_AMOBILE_PREROLL = "ad_amobile_preroll";
        public static final String AD_AMOBILE_PRESPONSOR = "ad_amobile_presponsor";
        public static final String AD_AMOBILE_POSTROLL = "ad_amobile_postroll";
        public static final String AD_AMOBILE_POSTSPONSOR = "ad_amobile_postsponsor";
        public static final String AD_ATABLET_PREROLL = "ad_atablet_preroll";
        public static final String AD_ATABLET_PRESPONSOR = "ad_atablet_presponsor";
        public static final String AD_ATABLET_POSTROLL = "ad_atablet_postroll";
        public static final String AD_ATABLET_POSTSPONSOR = "ad_atablet_postsponsor";

        public static final String AD_FIRST_LOOK_MOBILE_PREROLL = "ad_first_look_android_phone_pre_roll";
        public static final String AD_FIRST_LOOK_MOBILE_PRESPONSOR = "ad_first_look_android_phone_pre_sponsor";
        public static final String AD_FIRST_LOOK_MOBILE_POSTROLL = "ad_first_look_android_phone_post_roll";
        public static final String AD_FIRST_LOOK_MOBILE_POSTSPONSOR = "ad_first_look_android_phone_post_sponsor";
        public static final String AD_FIRST_LOOK_TABLET_PREROLL = "ad_first_look_android_tablet_pre_roll";
        public static final String AD_FIRST_LOOK_TABLET_PRESPONSOR = "ad_first_look_android_tablet_pre_sponsor";
        public static final String AD_FIRST_LOOK_TABLET_POSTROLL = "ad_first_look_android_tablet_post_roll";
        public static final String AD_FIRST_LOOK_TABLET_POSTSPONSOR = "ad_first_look_android_tablet_post_sponsor";

        // Enables the cookie preferences screen
        public static final String COOKIE_POLICY_ENABLED = "cookie_policy_enabled";

        public static final String COOKIE_TITLE = "cookie_title";
        public static final String COOKIE_BODY = "cookie_body";
        public static final String COOKIE_BACKGROUND = "cookie_background";
        public static final String COOKIE_BUTTON = "cookie_button";

        public static final String COOKIE_VERSION = "android_cookie_version";
        /**
         * Read by getPlanItems.
         */
        public static final String PLAN_ITEMS = "plan_items";
        public static final String LOGIN_HEADER_TEXT = "login_header_text";
        public static final String LOGIN_HELP_COPY = "login_help_copy";
        public static final String LOGIN_ERROR_TITLE = "login_error_title";
        public static final String LOGIN_ERROR_DEFAULT_TEXT = "login_error_default_text";
        public static final String LOGIN_ERROR_WRONG_PASSWORD_TEXT = "login_error_wrong_password_text";

        public static final String LOGOUT_ERROR_TITLE = "logout_error_title";
        public static final String LOGOUT_ERROR_DEFAULT_TEXT = "logout_error_default_text";

        public static final String LOGIN_SHARE_TICKET_HEADER_TEXT = "login_share_ticket_header_text";

        public static final String SELFIE_FILTERS_HINT_TEXT = "selfie_filters_hint_text";
        public static final String SELFIE_FILTERS_SAVE_LABEL_TEXT = "selfie_filters_save_label_text";
        public static final String SELFIE_FILTERS_SHARE_LABEL_TEXT = "selfie_filters_share_label_text";
        public static final String SELFIE_FILTERS_SHARE_TEMPLATE = "selfie_filters_share_text";

        public static final  String SHOP_KEY = "shop_key";
        public static final  String SHOP_URL = "shop_url";
        public static final  String SHOP_BASKET_URL = "shop_basket_url";
        public static final  String SHOP_BASKET_COOKIE = "shop_basket_cookie";
        public static final  String SHOP_SEARCH_URL = "shop_search_url";
        public static final  String SHOP_TERMS_CONDITIONS_URL = "shop_terms_conditions_url";
        public static final  String SHOP_SIZE_GUIDE_URL = "shop_size_guide_url";
        public static final  String SHOP_SIZE_GUIDE_CAPTION = "shop_size_guide_caption";
        public static final  String SHOP_DELIVERY_INFO_URL = "shop_delivery_info_url";
        public static final  String SHOP_DELIVERY_INFO_CAPTION = "shop_delivery_info_caption";
        public static final  String SHOP_ADD_TO_BASKET_BUTTON = "shop_add_to_basket_button";
        public static final  String SHOP_BUY_BUTTON = "shop_buy_button";
        public static final  String SHOP_CHECKOUT_BUTTON = "shop_checkout_button";
        public static final  String SHOP_PERSONALISE_BUTTON = "shop_personalise_button";
        public static final  String SHOP_SIZE_POPUP_TITLE = "shop_size_popup_title";
        public static final  String SHOP_USER_AGENT = "shop_user_agent";
        public static final  String SHOP_APP_ID = "shop_app_id";
        public static final  String SHOP_GA_ANDROID = "shop_ga_android";
        public static final  String SHOP_DOMAIN = "shop_domain";
        public static final  String SHOP_PRODUCT_INFO_CAPTION = "shop_product_info_caption";
        public static final  String SHOP_TOTAL_CAPTION = "shop_total_caption";
        public static final  String SHOP_SHIPPING_CAPTION = "shop_shipping_caption";
        public static final  String SHOP_SHIPPING_COST = "shop_shipping_cost";
        public static final  String SHOP_SHIPPING_METHOD = "shop_shipping_method";
        public static final  String SHOP_INTRO_TEXT = "shop_intro_text";
        public static final  String SHOP_PREVIEW_NAME_BUTTON = "shop_preview_name_button";
        public static final  String SHOP_COUNTDOWN_COPY = "shop_countdown_copy";
        /**
         * Read by getShopNavigationsTabs.
         */
        public static final  String SHOP_NAVIGATION_PAGES = "shop_nav_pages";
        public static final  String SHOP_PERSONALISE_POPUP_TITLE = "shop_personalise_popup_title";
        public static final  String SHOP_PERSONALISE_POPUP_BODY = "shop_personalise_popup_body";
        public static final  String SHOP_PERSONALISE_POPUP_BUTTON = "shop_personalise_popup_button";
        public static final  String SHOP_PERSONALISE_POPUP_ERROR = "shop_personalise_popup_error";

        public static final String DISCOVER_TAB_ENABLED = "discover_tab_enabled";
        public static final String DISCOVER_TAB_LABEL = "discover_tab_label";
        public static final String DISCOVER_LATEST_TAB_LABEL = "latest_tab_label";
        /**
         * Read by getDiscoverCategories. Like the other discover keys nearby, it is a short name
         * inside the current section.
         */
        public static final String DISCOVER_CATEGORIES = "categories";
        public static final String RECOMMENDED_VIDEO_TAG = "recommended_video_tag";
        public static final String RECOMMENDED_VIDEO_ORDER_TAG = "recommended_video_order_by";
        public static final String RECOMMENDED_VIDEO_CAROUSEL_ITEMS_TAG = "recommended_video_carousel_items";
        public static final String RECOMMENDED_VIDEO_PAGE_SIZE_TAG = "recommended_video_page_size";
        public static final String DISCOVER_FEATURED_CAROUSEL_TAG = "carousel_tag";
        /**
         * Read by getDiscoverFeaturedMaxCarouselItems, which gives -1 when the key is absent.
         */
        public static final String DISCOVER_FEATURED_CAROUSEL_MAX_ITEMS = "max_carousel_items";
        /**
         * Read by isDiscoverFeaturedTilesEnabled, which gives false when the key is absent.
         */
        public static final String DISCOVER_FEATURED_TILES_ENABLED = "tiles_enabled";
        /**
         * The tile keys are passed into getFeatureTileImage, getDiscoverFeaturedTileUrl and
         * getDiscoverFeaturedTileTarget rather than read directly here.
         */
        public static final String DISCOVER_FEATURED_TILES_FIRST_TILE_IMAGE = "tile1_image";
        public static final String DISCOVER_FEATURED_TILES_FIRST_TILE_URI = "tile1_uri";
        public static final String DISCOVER_FEATURED_TILES_FIRST_TILE_URL = "tile1_url";
        public static final String DISCOVER_FEATURED_TILES_FIRST_TILE_TARGET = "tile1_target";

        public static final String DISCOVER_FEATURED_TILES_SECOND_TILE_IMAGE = "tile2_image";
        public static final String DISCOVER_FEATURED_TILES_SECOND_TILE_URI = "tile2_uri";
        public static final String DISCOVER_FEATURED_TILES_SECOND_TILE_URL = "tile2_url";

        public static final String AWS_ACCESS_KEY_ID = "aws_access_key_id";
        public static final String AWS_SECRET_ACCESS_KEY = "aws_secret_access_key";
        public static final String AWS_REGION = "aws_region";
        public static final String S3_BUCKET = "s3_bucket";
        public static final String S3_KEY_PREFIX =  "s3_key_prefix";
        public static final String S3_URL_PREFIX = "s3_url_prefix";

        public static final String SNS_ANDROID_TOPIC_ARN = "sns_android_topic_arn";
        public static final String SNS_ANDROID_APPLICATION_ARN = "sns_android_application_arn";
        /**
         * Read by getDiscoverPageSize, which gives -1 when the key is absent.
         */
        public static final String DISCOVER_PAGE_SIZE = "page_size";
        public static final String EXPLORE_TAB_LABEL = "explore_tab_label";
        /**
         * Read by getPromo without a presence check.
         */
        public static final String PROMO = "promo";


        public static final String REPORT_A_PROBLEM_TITLE = "report_a_problem_title";
        public static final String REPORT_A_PROBLEM_SUBTITLE = "report_a_problem_subtitle";
        public static final String REPORT_A_PROBLEM_NAME = "report_a_problem_name";
        public static final String REPORT_A_PROBLEM_EMAIL = "report_a_problem_email";
        public static final String REPORT_A_PROBLEM_PHONE = "report_a_problem_phone";
        public static final String REPORT_A_PROBLEM_QUESTION = "report_a_problem_question";
        public static final String REPORT_A_PROBLEM_SUBMIT = "report_a_problem_submit";
        public static final String REPORT_A_PROBLEM_BUTTON = "report_a_problem_button";
        public static final String REPORT_A_PROBLEM_ERROR_TITLE = "report_a_problem_error_title";
        public static final String REPORT_A_PROBLEM_ERROR_BODY = "report_a_problem_error_body";
        public static final String REPORT_A_PROBLEM_ERROR_BUTTON = "report_a_problem_error_button";

        public static final String ON_UNAUTHENTICATED_SHARE_ATTEMPT_PROMPT_TITLE = "on_unauthenticated_share_attempt_prompt_title";
        public static final String ON_UNAUTHENTICATED_SHARE_ATTEMPT_PROMPT_COPY = "on_unauthenticated_share_attempt_prompt_copy";
        public static final String LOGIN_SUCCESS_PROMPT_TITLE = "login_success_prompt_title";
        public static final String LOGIN_SUCCESS_PROMPT_COPY = "login_success_prompt_copy";
        public static final String PROFILE_NOT_YOU_CONFIRMATION_TITLE = "profile_not_you_confirmation_title";
        public static final String PROFILE_NOT_YOU_CONFIRMATION_COPY = "profile_not_you_confirmation_copy";
        public static final String PROFILE_LOGOUT_CONFIRMATION_TITLE = "profile_logout_confirmation_title";
        public static final String PROFILE_LOGOUT_CONFIRMATION_COPY = "profile_logout_confirmation_copy";
        public static final String LOGIN_WRONG_USER_CONFIRMATION_TITLE = "login_wrong_user_confirmation_title";
        public static final String LOGIN_WRONG_USER_CONFIRMATION_COPY = "login_wrong_user_confirmation_copy";

        public static final String ERROR_NOT_SUPPORTED_OS_VERSION = "error_not_supported_os_version";
        public static final String ERROR_DEVICE_ID_INVALID_MESSAGE = "error_device_id_invalid_message";
        public static final String ERROR_DEVICE_ID_INVALID_BUTTON = "error_device_id_invalid_button";

        public static final String AD_VOTING_REGISTER_MEDIUM_BANNER = "ad_voting_register_medium_banner";
        public static final String AD_VOTING_REGISTER_MEDIUM_TARGET = "ad_voting_register_medium_target";
        public static final String AD_VOTING_REGISTER_MEDIUM_CLICK = "ad_voting_register_medium_click";

        public static final String AD_VOTING_POPUP_MEDIUM_BANNER = "ad_voting_popup_medium_banner";
        public static final String AD_VOTING_POPUP_MEDIUM_TARGET = "ad_voting_popup_medium_target";
        public static final String AD_VOTING_POPUP_MEDIUM_CLICK = "ad_voting_popup_medium_click";

        public static final String AD_VOTING_LEADERBOARD_BANNER = "ad_voting_leaderboard_banner";
        public static final String AD_VOTING_LEADERBOARD_TARGET = "ad_voting_leaderboard_target";
        public static final String AD_VOTING_LEADERBOARD_CLICK = "ad_voting_leaderboard_click";

        public static final String AD_VOTING_UNLOCK_BANNER_TABLET = "ad_voting_unlock_banner_tablet";
        public static final String AD_VOTING_UNLOCK_BANNER_PHONE = "ad_voting_unlock_banner_phone";
        public static final String AD_VOTING_UNLOCK_BANNER_TYPE = "ad_voting_unlock_banner_type";
        public static final String AD_VOTING_UNLOCK_BANNER_TIMEOUT = "ad_voting_unlock_banner_timeout";
        public static final String AD_VOTING_UNLOCK_TARGET = "ad_voting_unlock_target";
        public static final String AD_VOTING_UNLOCK_CLICK = "ad_voting_unlock_click";

        public static final String AD_VOTING_THANKS_BANNER_TABLET = "ad_voting_thanks_banner_tablet";
        public static final String AD_VOTING_THANKS_BANNER_PHONE = "ad_voting_thanks_banner_phone";
        public static final String AD_VOTING_THANKS_BANNER_TYPE = "ad_voting_thanks_banner_type";
        public static final String AD_VOTING_THANKS_TARGET = "ad_voting_thanks_target";
        public static final String AD_VOTING_THANKS_CLICK = "ad_voting_thanks_click";

        public static final String AD_VOTING_THANKS_MEDIUM_BANNER = "ad_voting_thanks_medium_banner";
        public static final String AD_VOTING_THANKS_MEDIUM_TARGET = "ad_voting_thanks_medium_target";
        public static final String AD_VOTING_THANKS_MEDIUM_CLICK = "ad_voting_thanks_medium_click";

        public static final String AD_VOTING_CLOSED_MEDIUM_BANNER = "ad_voting_closed_medium_banner";
        public static final String AD_VOTING_CLOSED_MEDIUM_TARGET = "ad_voting_closed_medium_target";
        public static final String AD_VOTING_CLOSED_MEDIUM_CLICK = "ad_voting_closed_medium_click";

        public static final String AD_VOTING_MORE_WAYS_TO_VOTE_TEXT = "ad_voting_more_ways_to_vote_text";
        public static final String AD_VOTING_MORE_WAYS_TO_VOTE_URL = "ad_voting_more_ways_to_vote_url";
    }
}
