/* Stand-in server part: the OAuth sign-in service of the OAuth flavor. A plain login page for the
 * test accounts that hands the app a client token through vlinternal://oauth?client_token=...,
 * and the fallback page the app shows when the login page cannot load. The reader backend
 * (BackendRoutes) accepts the client tokens issued here. */
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class OAuthRoutes {
    /** client token -> [account, customer prefix it was issued for] */
    private static final Map<String, Object[]> CLIENT_TOKENS = new ConcurrentHashMap<>();

    private OAuthRoutes() {
    }

    public static void register(StandInServer server, Accounts accounts) {
        server.onReset(CLIENT_TOKENS::clear);
        server.route("/oauth/login", request -> {
            String customer = value(request.param("customer"));
            String deviceId = value(request.param("device_id"));
            if (!"POST".equals(request.method)) {
                return StandInServer.Response.html(form(customer, deviceId, ""));
            }
            Map<String, Object> account = accounts.find(request.param("email"), request.param("password"));
            if (account == null) {
                return StandInServer.Response.html(form(customer, deviceId,
                        "<p class=\"error\">E-Mail-Adresse oder Passwort ist falsch.</p>"));
            }
            String token = "oc-" + UUID.randomUUID();
            CLIENT_TOKENS.put(token, new Object[] {account, customer});
            String redirect = "vlinternal://oauth?client_token=" + token;
            return StandInServer.Response.html(page("Angemeldet",
                    "<meta http-equiv=\"refresh\" content=\"0; url=" + redirect + "\">",
                    "<p><a href=\"" + redirect + "\">Zurück zur App</a></p>"));
        });
        server.route("/oauth/unavailable", request -> StandInServer.Response.html(page("Anmeldung",
                "", "<p>Die Anmeldung ist gerade nicht erreichbar. Bitte versuchen Sie es später erneut.</p>")));
    }

    /** @return the account of a client token issued for this customer prefix, else null */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> clientAccount(String token, String customer) {
        Object[] issued = token == null ? null : CLIENT_TOKENS.get(token);
        return issued != null && issued[1].equals(value(customer)) ? (Map<String, Object>) issued[0] : null;
    }

    private static String form(String customer, String deviceId, String error) {
        return page("Anmelden", "", error
                + "<form method=\"post\" action=\"/oauth/login\">"
                + "<input type=\"hidden\" name=\"customer\" value=\"" + escape(customer) + "\">"
                + "<input type=\"hidden\" name=\"device_id\" value=\"" + escape(deviceId) + "\">"
                + "<p><label>E-Mail <input type=\"email\" name=\"email\"></label></p>"
                + "<p><label>Passwort <input type=\"password\" name=\"password\"></label></p>"
                + "<p><button type=\"submit\">Anmelden</button></p></form>");
    }

    private static String page(String title, String head, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>" + head
                + "</head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String value(String text) {
        return text == null ? "" : text;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
