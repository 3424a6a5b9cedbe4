/*
 * Maps route strings to Intent factories and launches the resulting Activity. Routes are added
 * through the static register into the shared instance, which keeps them sorted by path. navigate
 * either picks the registered route whose path is the longest prefix of the requested route, or,
 * when options carry openInNewContainer set to true, uses the default route from Routes and
 * attaches the route, params and an identifier from KyivManager.open as extras.
 */
package sg.bigo.kyiv.bridge2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.log.LogFacade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import sg.bigo.kyiv.KyivManager;
import sg.bigo.kyiv.PrepareOpenParams;
import sg.bigo.mobile.android.flutter.terra.Routes;

public class KyivRouter {

    public final static KyivRouter instance = new KyivRouter();
    /**
     * Kept in ascending path order by register; findRoute depends on that order.
     */
    private List<Route> routes = new ArrayList<>();

    public static abstract class Route {
        final String path;

        public Route(String path) {
            this.path = path;
        }

        public abstract Intent createIntent(Context context, Serializable params);
    }

    public static void register(Route route) {
        instance.routes.add(route);
        // Re-sorting after every add keeps a prefix path ahead of its longer extensions, e.g. "/a"
        // sorts before "/a/b".
        Collections.sort(instance.routes, new Comparator<Route>() {
            @Override
            public int compare(Route o1, Route o2) {
                return o1.path.compareTo(o2.path);
            }
        });
    }

    public void navigate(Context context, String route, Serializable params, Map<String, Object> options) {
        Object openInNewContainerObject = options == null ? null : options.get("openInNewContainer");
        // Only a real Boolean true turns on the new-container mode; null options, a missing key or
        // the string "true" all yield false.
        boolean openInNewContainer = openInNewContainerObject instanceof Boolean && (boolean) (openInNewContainerObject);

        Route r = openInNewContainer ? new Route("") {
            @Override
            public Intent createIntent(Context context, Serializable params) {
                return Routes.getDefaultRoute().createIntent(context, params);
            }
        } : findRoute(route);
        if (r == null) {
            LogFacade.error("[apm] kyiv", "KYIVRouter the route is not register, route = " + route);
            return;
        }

        Intent intent = r.createIntent(context, params);
        if (intent == null) {
            return;
        }

        if (openInNewContainer) {
            // The Intent is launched only if KyivManager.open returns a PrepareOpenParams, whose
            // identifier then travels with the Intent.
            Object kyivObject = KyivManager.open(route);

            if (!(kyivObject instanceof PrepareOpenParams)) {
                LogFacade.error("[apm] kyiv", "PrepareOpenParams is null, route = " + route);
                return;
            }

            PrepareOpenParams kyiv = (PrepareOpenParams) kyivObject;
            intent.putExtra("$libraryUri", route);
            intent.putExtra("$params", params);
            intent.putExtra("$identifier", kyiv.getIdentifier());
        }

        // A non-Activity context cannot call startActivityForResult, so it falls back to a plain
        // start with FLAG_ACTIVITY_NEW_TASK, which Android requires outside an Activity; no result
        // comes back in that case.
        if (context instanceof Activity) {
            ((Activity)context).startActivityForResult(intent, 0);
        } else {
            LogFacade.error("[apm] kyiv", "KYIVRouter context is not an activity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private Route findRoute(String route) {
        // Scanning the sorted list from the end returns the longest matching prefix: with paths
        // "/a" and "/a/b", route "/a/b/c" matches "/a/b" before "/a". A registered empty path
        // sorts first, is checked last and matches anything.
        for (int i = routes.size()-1; i >= 0; i--) {
            if (route.startsWith(routes.get(i).path)) {
                return routes.get(i);
            }
        }

        return null;
    }
}
