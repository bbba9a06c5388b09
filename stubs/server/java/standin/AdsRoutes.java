/* Stand-in server part: the ad server (Google Ad Manager) for the Google Mobile Ads stand-in. Ads
 * come from data/ads.json by ad unit (iu) and template id, or banner size (sz): an ad answers when
 * every targeting value it names matches the request's; none answers 204 (no fill). A template ad
 * carries every text variable of its template ("" where the creative leaves it empty). Also the
 * ad images and html pages the creatives point at, and the impression and click reports (kept,
 * see /standin/received). */
package standin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdsRoutes {
    private AdsRoutes() {
    }

    @SuppressWarnings("unchecked")
    public static void register(StandInServer server) {
        server.route("/ads/ad", request -> {
            Map<String, Object> data = (Map<String, Object>) StandInServer.readData("ads.json");
            String template = request.param("template");
            for (Map<String, Object> ad : (List<Map<String, Object>>) data.get("ads")) {
                if (!ad.get("unit").equals(request.param("iu"))
                        || (template == null ? ad.containsKey("template") : !template.equals(ad.get("template")))
                        || (ad.containsKey("size") && !ad.get("size").equals(request.param("sz")))
                        || !matches((Map<String, Object>) ad.get("targeting"), request)) {
                    continue;
                }
                Map<String, Object> answer = new LinkedHashMap<>(ad);
                if (template != null) {
                    Map<String, Object> texts = new LinkedHashMap<>();
                    for (Object name : (List<Object>) ((Map<String, Object>) data.get("templates")).get(template)) {
                        texts.put((String) name, "");
                    }
                    if (ad.containsKey("texts")) {
                        texts.putAll((Map<String, Object>) ad.get("texts"));
                    }
                    answer.put("texts", texts);
                }
                return StandInServer.Response.json(answer);
            }
            return new StandInServer.Response(204, "application/json", new byte[0]);
        });
        server.route("/ads/page/", request -> {
            Map<String, Object> pages = (Map<String, Object>) ((Map<String, Object>) StandInServer.readData("ads.json")).get("pages");
            Object page = pages.get(request.path.substring("/ads/page/".length()));
            return page == null ? StandInServer.Response.json(404, Map.of("error", "no page")) : StandInServer.Response.html((String) page);
        });
        server.route("/ads/img/", request -> {
            String name = request.path.substring("/ads/img/".length());
            try (InputStream in = AdsRoutes.class.getResourceAsStream("/standin-data/" + name)) {
                return in == null || name.contains("/")
                        ? StandInServer.Response.json(404, Map.of("error", "no image"))
                        : new StandInServer.Response(200, "image/png", in.readAllBytes());
            }
        });
        server.route("/ads/impression", request -> new StandInServer.Response(204, "application/json", new byte[0]));
        server.route("/ads/click", request -> new StandInServer.Response(204, "application/json", new byte[0]));
    }

    private static boolean matches(Map<String, Object> targeting, StandInServer.Request request) {
        if (targeting != null) {
            for (Map.Entry<String, Object> entry : targeting.entrySet()) {
                if (!entry.getValue().equals(request.param(entry.getKey()))) {
                    return false;
                }
            }
        }
        return true;
    }
}
