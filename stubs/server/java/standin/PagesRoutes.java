/* Stand-in server part: the web pages the app shows (Der Tag, the abo menu's pages, the web
 * module's pages, the privacy policy) and the Weekli widget and kiosk pages the Weekli stand-in
 * loads from weekli_base_url. Plain HTML, made from the path and the query. */
package standin;

import java.util.Map;

public final class PagesRoutes {
    private static final Map<String, String> TITLES = Map.of(
            "dertag", "Der Tag",
            "vorteilswelt", "Vorteilswelt",
            "kundenservice", "Kundenservice",
            "infowelt", "Infowelt",
            "impressum", "Impressum",
            "datenschutz", "Datenschutzerklärung",
            "abos", "Ihre Abos",
            "webmodule", "Aus Ihrer Region");

    private PagesRoutes() {
    }

    public static void register(StandInServer server) {
        server.route("/pages/", request -> {
            String[] parts = request.path.substring("/pages/".length()).split("/");
            String title = TITLES.get(parts[0]);
            if (title == null) {
                return new StandInServer.Response(404, "text/plain", new byte[0]);
            }
            StringBuilder body = new StringBuilder();
            if (parts.length > 1) {
                body.append("<p>Region: ").append(escape(parts[1])).append("</p>");
            }
            request.params.forEach((name, value) ->
                    body.append("<p>").append(escape(name)).append(": ").append(escape(value)).append("</p>"));
            return StandInServer.Response.html(page(title, body.toString()));
        });
        server.route("/weekli/", request -> {
            String kind = request.path.substring("/weekli/".length());
            if (!kind.equals("widget") && !kind.equals("kiosk")) {
                return new StandInServer.Response(404, "text/plain", new byte[0]);
            }
            String region = request.param("region");
            return StandInServer.Response.html(page("Prospekte",
                    "<p>Weekli " + kind + " für " + escape(region == null || region.isEmpty() ? "alle Regionen" : region) + "</p>"));
        });
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
