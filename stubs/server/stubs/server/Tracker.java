/*
 * Stand-in for the content tracker's GraphQL (tracker.example/graphql), part of the stand-in server
 * (not app code). It reads the query forms the app sends, with regexes, over the LViS elements:
 * - POST {"query": "mutation{updateElementViews(projectId:..,eventId:..,elementId:N)}"}: one view more.
 * - POST {"query": "mutation{updateElementReactions(userId:..,projectId:..,eventId:..,elementId:N
 *   [,newReaction:"name"][,oldReaction:"name"])}"}: the user's reaction to the element is now
 *   newReaction (none without it), replacing the one the user had.
 * - GET ?query={[key:]getElements(projectId:.. [,eventId:..] [,elementsIds:N or [N,..]]
 *   [,tags:["tag",..]] [,limit:N] [,sortBy:publishedAt|reversePublishedAt|customOrder|title]){fields}..}:
 *   under each block's key (or "getElements") the elements that match (any of the tags), with the
 *   fields asked for: elementId, eventId, contentType, tags, title (custom_fields title_text,
 *   short_title or question_short_title), heroImageUrl (title_image or question_image_url),
 *   reactions ({name: count}) and views. customOrder sorts by custom_fields "order".
 * Answers are {"data": {...}}.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Tracker {
    private static final Pattern CALL = Pattern.compile("(?:(\\w+):)?(\\w+)\\(([^)]*)\\)\\s*(?:\\{([^}]*)\\})?");
    private static final Pattern ARG = Pattern.compile("(\\w+):\\s*(\\[[^\\]]*\\]|\"[^\"]*\"|[^,\\s]+)");

    /** The server's elements, keyed by event id. */
    private final JsonObject elements;
    private final Map<Long, Integer> views = new HashMap<>();
    /** Element id to user id to that user's reaction. */
    private final Map<Long, Map<String, String>> reactions = new HashMap<>();

    Tracker(JsonObject elements) {
        this.elements = elements;
    }

    /** query: the GET's decoded query; body: the POST's JSON. Requests come one at a time. */
    JsonObject answer(String query, JsonObject body) {
        Matcher call = CALL.matcher(body != null ? body.get("query").getAsString() : query.replaceFirst("^query=", ""));
        JsonObject data = new JsonObject();
        while (call.find()) {
            Map<String, List<String>> args = new HashMap<>();
            for (Matcher arg = ARG.matcher(call.group(3)); arg.find(); ) {
                List<String> values = new ArrayList<>();
                for (String value : arg.group(2).replaceAll("[\\[\\]\"]", "").split(",")) {
                    if (!value.isBlank()) values.add(value.trim());
                }
                args.put(arg.group(1), values);
            }
            String name = call.group(2);
            switch (name) {
                case "updateElementViews":
                    data.addProperty(name, views.merge(id(args), 1, Integer::sum));
                    break;
                case "updateElementReactions": {
                    Map<String, String> users = reactions.computeIfAbsent(id(args), id -> new HashMap<>());
                    String user = args.get("userId").get(0);
                    if (args.containsKey("newReaction")) users.put(user, args.get("newReaction").get(0));
                    else users.remove(user);
                    data.add(name, counts(id(args)));
                    break;
                }
                case "getElements":
                    data.add(call.group(1) != null ? call.group(1) : name, getElements(args, call.group(4)));
                    break;
                default:
                    throw new IllegalArgumentException("no " + name);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private static long id(Map<String, List<String>> args) {
        return Long.parseLong(args.get("elementId").get(0));
    }

    private JsonObject counts(long id) {
        JsonObject counts = new JsonObject();
        for (String reaction : reactions.getOrDefault(id, Map.of()).values()) {
            counts.addProperty(reaction, counts.has(reaction) ? counts.get(reaction).getAsInt() + 1 : 1);
        }
        return counts;
    }

    private JsonArray getElements(Map<String, List<String>> args, String fields) {
        List<JsonObject> rows = new ArrayList<>();
        for (String eventId : elements.keySet()) {
            if (args.containsKey("eventId") && !args.get("eventId").contains(eventId)) continue;
            for (JsonElement item : elements.getAsJsonArray(eventId)) {
                JsonObject element = item.getAsJsonObject();
                JsonObject custom = element.has("custom_fields") ? element.getAsJsonObject("custom_fields") : new JsonObject();
                List<String> tags = new ArrayList<>();
                for (JsonElement tag : custom.has("tags") ? custom.getAsJsonArray("tags") : new JsonArray()) {
                    tags.add(tag.getAsJsonObject().get("tag").getAsString());
                }
                long id = element.get("id").getAsLong();
                if (args.containsKey("elementsIds") && !args.get("elementsIds").contains(String.valueOf(id))) continue;
                if (args.containsKey("tags") && Collections.disjoint(tags, args.get("tags"))) continue;
                JsonObject row = new JsonObject();
                row.addProperty("elementId", id);
                row.addProperty("eventId", eventId);
                row.add("contentType", element.get("content_type"));
                row.add("tags", new JsonArray());
                tags.forEach(row.getAsJsonArray("tags")::add);
                row.add("title", first(custom, "title_text", "short_title", "question_short_title"));
                row.add("heroImageUrl", first(custom, "title_image", "question_image_url"));
                row.add("reactions", counts(id));
                row.addProperty("views", views.getOrDefault(id, 0));
                row.add("publishedAt", element.get("published_at"));
                row.addProperty("customOrder", custom.has("order") ? custom.get("order").getAsInt() : Integer.MAX_VALUE);
                rows.add(row);
            }
        }
        String sortBy = args.containsKey("sortBy") ? args.get("sortBy").get(0) : "";
        if (!sortBy.isEmpty()) {
            String key = sortBy.equals("reversePublishedAt") ? "publishedAt" : sortBy;
            Comparator<JsonObject> order = key.equals("title")
                    ? Comparator.comparing(row -> row.get(key).isJsonNull() ? "" : row.get(key).getAsString())
                    : Comparator.comparingLong(row -> row.get(key).getAsLong());
            rows.sort(sortBy.equals(key) ? order : order.reversed());
        }
        int limit = args.containsKey("limit") ? Integer.parseInt(args.get("limit").get(0)) : rows.size();
        JsonArray answer = new JsonArray();
        for (JsonObject row : rows.subList(0, Math.min(limit, rows.size()))) {
            JsonObject out = new JsonObject();
            for (String field : fields.split(",")) out.add(field.trim(), row.get(field.trim()));
            answer.add(out);
        }
        return answer;
    }

    /** The first of those custom fields that is there, else null. */
    private static JsonElement first(JsonObject custom, String... keys) {
        return Arrays.stream(keys).filter(custom::has).map(custom::get).findFirst().orElse(null);
    }
}
