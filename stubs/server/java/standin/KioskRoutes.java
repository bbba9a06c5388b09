/* Stand-in server part: the reader backend's publication lists (provisionals.php), from the
 * publications data file. */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
    }

    private static int intParam(StandInServer.Request request, String name, int fallback) {
        String value = request.param(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }
}
