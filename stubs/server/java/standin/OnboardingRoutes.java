/* Stand-in server part: the app's onboarding web page, shown once after install. */
package standin;

public final class OnboardingRoutes {
    private OnboardingRoutes() {
    }

    public static void register(StandInServer server) {
        server.route("/onboarding/", request -> StandInServer.Response.html(
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Willkommen</title></head><body>"
                        + "<h1>Willkommen bei aReader</h1>"
                        + "<p>Ihre Zeitung als E-Paper: im Kiosk eine Ausgabe w&auml;hlen, laden und lesen.</p>"
                        + "</body></html>"));
    }
}
