/* Stand-in server part: the known test accounts (accounts.json) and the access tokens issued to
 * them, as the sign-in services of the stand-in server share them. */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public final class Accounts {
    private final List<Map<String, Object>> accounts;
    /** token -> account, for every token issued and not revoked */
    private final Map<String, Map<String, Object>> tokens = new ConcurrentHashMap<>();
    private final Set<String> revoked = ConcurrentHashMap.newKeySet();
    /** Whether a user id holds a running C1 service session (answered by C1Routes). */
    private volatile Predicate<String> c1SignedIn = uid -> false;

    public Accounts() throws IOException {
        accounts = StandInServer.readList("accounts.json");
    }

    public void reset() {
        tokens.clear();
        revoked.clear();
    }

    /** @return the account with this e-mail and password, or null */
    public Map<String, Object> find(String email, String password) {
        for (Map<String, Object> account : accounts) {
            if (account.get("email").equals(email) && account.get("password").equals(password)) {
                return account;
            }
        }
        return null;
    }

    public Map<String, Object> byEmail(String email) {
        for (Map<String, Object> account : accounts) {
            if (account.get("email").equals(email)) {
                return account;
            }
        }
        return null;
    }

    public void setC1SignedIn(Predicate<String> c1SignedIn) {
        this.c1SignedIn = c1SignedIn;
    }

    /** @return the account of a user signed in at the C1 service, or null */
    public Map<String, Object> c1Account(String uid) {
        for (Map<String, Object> account : accounts) {
            if (account.get("uid").equals(uid) && c1SignedIn.test(uid)) {
                return account;
            }
        }
        return null;
    }

    /** Issues a new access token: a JWT whose claims describe the account. */
    public String issueToken(Map<String, Object> account) {
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("sub", account.get("uid"));
        claims.put("email", account.get("email"));
        claims.put("aud", "standin-aid");
        claims.put("iss", "http://localhost:" + StandInServer.PORT + "/piano");
        claims.put("jti", UUID.randomUUID().toString());
        claims.put("iat", now);
        claims.put("exp", now + 3600);
        claims.put("login_timestamp", now * 1000);
        claims.put("given_name", account.get("given_name"));
        claims.put("family_name", account.get("family_name"));
        claims.put("passwordType", "password");
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String token = encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(StandInServer.MOSHI.adapter(Object.class).toJson(claims)
                .getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        tokens.put(token, account);
        return token;
    }

    /** @return the account the token was issued to, null for unknown or revoked tokens */
    public Map<String, Object> accountOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    public boolean isRevoked(String token) {
        return revoked.contains(token);
    }

    public void revoke(String token) {
        if (tokens.remove(token) != null) {
            revoked.add(token);
        }
    }

    /** The user data the backend returns at log-in, with a fresh access token. */
    public Map<String, Object> userData(Map<String, Object> account) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("access_token", issueToken(account));
        data.put("uid", account.get("uid"));
        data.put("external_id", account.get("external_id"));
        data.put("access_type", account.get("access_type"));
        return data;
    }
}
