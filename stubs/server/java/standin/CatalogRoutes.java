/* Stand-in server part: the reader backend's catalog downloads, catalog.php (an issue's pages and
 * spreads, for the issues in data/publications.json) and page.php (one placeholder image served for
 * every page). */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CatalogRoutes {
    private CatalogRoutes() {
    }

    public static void register(StandInServer server) throws IOException {
        List<Map<String, Object>> issues = StandInServer.readList("publications.json");
        byte[] page;
        try (InputStream in = CatalogRoutes.class.getResourceAsStream("/standin-data/placeholder_page.png")) {
            page = in.readAllBytes();
        }
        server.route("/backend/catalog.php", request -> {
            Map<String, Object> issue = find(issues, request);
            if (issue == null) {
                return StandInServer.Response.json(404, Collections.singletonMap("error", "no such catalog"));
            }
            String query = "customer=" + issue.get("customer") + "&catalog=" + number(issue.get("catalog"));
            List<String> pageUrls = new ArrayList<>();
            for (int number = 1; number <= number(issue.get("pages")); number++) {
                pageUrls.add("page.php?" + query + "&page=" + number);
            }
            Map<String, Object> description = new LinkedHashMap<>();
            description.put("customer", issue.get("customer"));
            description.put("catalog", number(issue.get("catalog")));
            description.put("folderId", issue.get("folderId"));
            description.put("nameOfCatalog", issue.get("title"));
            description.put("published", issue.get("publicationDate"));
            description.put("title", issue.get("title") + " " + issue.get("publicationDate"));
            description.put("pageUrls", pageUrls);
            description.put("spreads", issue.get("spreads"));
            return StandInServer.Response.json(description);
        });
        server.route("/backend/page.php", request -> {
            Map<String, Object> issue = find(issues, request);
            String number = request.param("page");
            if (issue == null || number == null || Integer.parseInt(number) < 1 || Integer.parseInt(number) > number(issue.get("pages"))) {
                return StandInServer.Response.json(404, Collections.singletonMap("error", "no such page"));
            }
            return new StandInServer.Response(200, "image/png", page);
        });
    }

    private static int number(Object value) {
        return ((Number) value).intValue();
    }

    private static Map<String, Object> find(List<Map<String, Object>> issues, StandInServer.Request request) {
        for (Map<String, Object> issue : issues) {
            if (issue.get("customer").equals(request.param("customer"))
                    && String.valueOf(number(issue.get("catalog"))).equals(request.param("catalog"))) {
                return issue;
            }
        }
        return null;
    }
}
