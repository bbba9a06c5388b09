/* Stand-in server part: the reader backend's publication lists (provisionals.php), related issues
 * by their tags (related.php), both from the publications data file, the content cards of a title
 * (kiosk_content.php: teasers, videos, RSS entries from the kiosk content data file, and the
 * newest demo issue) and the plain pages those cards link to (/kiosk/<kind>/<id>). */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class KioskRoutes {
    private KioskRoutes() {
    }

    public static void register(StandInServer server) {
        server.route("/backend/provisionals.php", request -> {
            Set<String> wanted = new HashSet<>();
            for (String list : new String[] {request.param("titles"), request.param("folder_ids")}) {
                if (list != null && !list.isEmpty()) {
                    wanted.addAll(Arrays.asList(list.split(",")));
                }
            }
            for (String title : wanted) {
                if (!title.matches("[^/]+/[^/]+")) {
                    return new StandInServer.Response(400, "text/plain", ("not a title: " + title).getBytes());
                }
            }
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> item : StandInServer.readList("publications.json")) {
                if (wanted.isEmpty() || wanted.contains(item.get("customer") + "/" + item.get("folderId"))) {
                    items.add(item);
                }
            }
            items.sort((a, b) -> String.valueOf(b.get("publicationDate")).compareTo(String.valueOf(a.get("publicationDate"))));
            int offset = Math.min(items.size(), intParam(request, "offset", 0));
            int limit = intParam(request, "limit", 14);
            return StandInServer.Response.json(Collections.singletonMap("provisionals",
                    items.subList(offset, Math.min(items.size(), offset + limit))));
        });
        server.route("/backend/related.php", request -> {
            List<Map<String, Object>> all = StandInServer.readList("publications.json");
            List<String> folders = list(request.param("folders"));
            List<String> catalogs = list(request.param("catalogs"));
            Set<String> tags = new HashSet<>(list(request.param("tags")));
            if (tags.isEmpty()) {
                for (Map<String, Object> item : all) {
                    if (catalogs.contains(item.get("customer") + "/" + ((Number) item.get("catalog")).intValue())) {
                        tags.addAll(tags(item));
                    }
                }
            }
            List<String> matchTags = list(request.param("match_tags"));
            boolean allTags = "all".equals(request.param("tags_mode"));
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> item : all) {
                List<String> own = tags(item);
                boolean related = allTags ? own.containsAll(tags) : own.stream().anyMatch(tags::contains);
                if (!tags.isEmpty() && related && !folders.contains(item.get("customer") + "/" + item.get("folderId"))
                        && (matchTags.isEmpty() || own.stream().anyMatch(matchTags::contains))) {
                    items.add(item);
                }
            }
            items.sort((a, b) -> String.valueOf(b.get("publicationDate")).compareTo(String.valueOf(a.get("publicationDate"))));
            int limit = intParam(request, "limit", 14);
            return StandInServer.Response.json(Collections.singletonMap("provisionals",
                    items.subList(0, Math.min(items.size(), limit > 0 ? limit : 14))));
        });
        server.route("/backend/kiosk_content.php", request -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> content = (Map<String, Object>) StandInServer.readData("kiosk_content.json");
            Object cards = content.get(String.valueOf(request.param("title")));
            @SuppressWarnings("unchecked")
            Map<String, Object> answer = new HashMap<>(cards == null ? Map.of() : (Map<String, Object>) cards);
            String demo = request.param("demo_title");
            for (Map<String, Object> item : StandInServer.readList("publications.json")) {
                boolean newer = !answer.containsKey("demo") || String.valueOf(item.get("publicationDate"))
                        .compareTo(String.valueOf(((Map<?, ?>) answer.get("demo")).get("publicationDate"))) > 0;
                if ((item.get("customer") + "/" + item.get("folderId")).equals(demo) && newer) {
                    answer.put("demo", item);
                }
            }
            return StandInServer.Response.json(answer);
        });
        server.route("/kiosk/", request -> {
            String[] parts = request.path.substring("/kiosk/".length()).split("/");
            String kind = Map.of("video", "Video", "rss", "Nachrichten", "podcast", "Podcast").getOrDefault(parts[0], "Kiosk");
            String id = parts.length > 1 ? parts[1].replace("&", "&amp;").replace("<", "&lt;") : "";
            return StandInServer.Response.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + kind
                    + "</title></head><body><h1>" + kind + "</h1><p>" + id + "</p></body></html>");
        });
    }

    private static List<String> list(String value) {
        return value == null || value.isEmpty() ? List.of() : Arrays.asList(value.split(","));
    }

    @SuppressWarnings("unchecked")
    private static List<String> tags(Map<String, Object> item) {
        Object tags = item.get("tags");
        return tags == null ? List.of() : (List<String>) tags;
    }

    private static int intParam(StandInServer.Request request, String name, int fallback) {
        String value = request.param(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }
}
