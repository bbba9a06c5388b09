/* Stand-in server part: the Piano API calls the app makes, token validation and logout; only
 * tokens this server issued count. */
package standin;

import java.util.Collections;
import java.util.Map;

public final class PianoRoutes {
    private PianoRoutes() {
    }

    public static void register(StandInServer server, Accounts accounts) {
        server.route("/piano/access/token/validate", request -> {
            String token = request.param("access_token");
            Map<String, Object> account = accounts.accountOf(token);
            if (account != null) {
                accounts.revoke(token);
                return StandInServer.Response.json(Collections.singletonMap("access_token", accounts.issueToken(account)));
            }
            if (accounts.isRevoked(token)) {
                return StandInServer.Response.json(Collections.singletonMap("error", "access token revoked"));
            }
            return StandInServer.Response.json(401, Collections.singletonMap("error", "unknown access token"));
        });
        server.route("/piano/access/logout", request -> {
            String token = request.param("access_token");
            if (!"standin-api-token".equals(request.param("api_token")) || accounts.accountOf(token) == null) {
                return StandInServer.Response.json(403, Collections.singletonMap("error", "logout refused"));
            }
            accounts.revoke(token);
            return StandInServer.Response.json(Collections.singletonMap("jti", token.substring(token.lastIndexOf('.') + 1)));
        });
    }
}
