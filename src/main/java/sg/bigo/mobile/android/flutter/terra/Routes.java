package sg.bigo.mobile.android.flutter.terra;

import sg.bigo.kyiv.bridge2.KyivRouter;

/**
 * The route of the default container, which a page opened in a new container starts.
 */
public final class Routes {
    private static KyivRouter.Route defaultRoute;

    public static KyivRouter.Route getDefaultRoute() {
        return defaultRoute;
    }

    public static void setDefaultRoute(KyivRouter.Route route) {
        defaultRoute = route;
    }
}
