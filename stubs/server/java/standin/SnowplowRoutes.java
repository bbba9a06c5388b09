/* Stand-in server part: the Snowplow config the app fetches and the collector it sends events to
 * (events are kept, see /standin/received). */
package standin;

import java.util.Collections;

public final class SnowplowRoutes {
    private SnowplowRoutes() {
    }

    public static void register(StandInServer server) {
        server.route("/snowplow/config", request -> StandInServer.Response.json(StandInServer.readData("snowplow_config.json")));
        server.route("/snowplow/collector", request -> StandInServer.Response.json(Collections.singletonMap("ok", true)));
    }
}
