/* Stand-in server part: the reader backend's live feeds (news tickers), from data/live_feed.json by
 * feed name: /livefeed/<name> answers the feed's channels with their entries, newest first. */
package standin;

import java.util.Map;

public final class LiveFeedRoutes {
    private LiveFeedRoutes() {
    }

    @SuppressWarnings("unchecked")
    public static void register(StandInServer server) {
        server.route("/livefeed/", request -> {
            Map<String, Object> feeds = (Map<String, Object>) StandInServer.readData("live_feed.json");
            Object feed = feeds.get(request.path.substring("/livefeed/".length()));
            return feed == null
                    ? StandInServer.Response.json(404, Map.of("error", "no live feed " + request.path))
                    : StandInServer.Response.json(feed);
        });
    }
}
