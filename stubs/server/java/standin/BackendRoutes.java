/* Stand-in server part: the reader backend's log-in scripts, validate_user.php and
 * authenticate.php, answering from the test accounts (OAuth flavor: from the client tokens the
 * OAuth login page issued). */
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackendRoutes {
    private BackendRoutes() {
    }

    public static void register(StandInServer server, Accounts accounts) {
        server.onReset(accounts::reset);
        server.route("/backend/validate_user.php", request -> {
            Map<String, Object> account = account(accounts, request);
            Map<String, Object> answer = new LinkedHashMap<>();
            if (account == null && "true".equals(request.param("oauth"))) {
                answer.put("access_granted", false);
                answer.put("title", "Kein Zugriff");
                answer.put("message", "Ihre Anmeldung ist nicht mehr gültig. Bitte melden Sie sich erneut an.");
            } else if (account == null) {
                answer.put("access_granted", false);
                answer.put("title", "Kein Zugriff");
                answer.put("message", "Benutzername oder Passwort ist falsch.");
            } else {
                answer.put("access_granted", true);
                answer.put("message", "Willkommen");
                answer.put("user_data", accounts.userData(account));
            }
            return StandInServer.Response.json(answer);
        });
        server.route("/backend/authenticate.php", request -> {
            Map<String, Object> account = account(accounts, request);
            if (account == null) {
                account = accounts.accountOf(request.param("access_token"));
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            boolean granted = account != null && hasAccess(account, request.param("customer"));
            answer.put("access_granted", granted);
            if (!granted) {
                answer.put("error", "No access!");
                answer.put("message", account == null
                        ? "Bitte melden Sie sich an." : "Ihr Abo umfasst diese Ausgabe nicht.");
            }
            return StandInServer.Response.json(answer);
        });
    }

    /** The C1 version (prirovan_version=true) is signed in by its C1 user id, the OAuth flavor (oauth=true) by
     * its client token, the others by e-mail and password. */
    private static Map<String, Object> account(Accounts accounts, StandInServer.Request request) {
        if ("true".equals(request.param("oauth"))) {
            return OAuthRoutes.clientAccount(request.param("client_token"), request.param("main_customer"));
        }
        return "true".equals(request.param("prirovan_version")) ? accounts.c1Account(request.param("userid"))
                : accounts.find(request.param("email"), request.param("password"));
    }

    @SuppressWarnings("unchecked")
    private static boolean hasAccess(Map<String, Object> account, String customer) {
        List<String> customers = (List<String>) account.get("customers");
        return customer == null || customers == null || customers.contains(customer);
    }
}
