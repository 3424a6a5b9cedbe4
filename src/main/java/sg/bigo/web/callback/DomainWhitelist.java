/*
 * Keeps process-wide sets of allowed and blocked domain patterns, answers whether a URL matches
 * them, and relays events to listeners. Patterns are lowercased on the way in and stored in
 * concurrent sets. Allowed matching goes through SetUtils.matchDomain and blocked matching through
 * SetUtils.matchUrl. Any Throwable thrown during matching counts as no match. The enabled flag is
 * only stored and read back; the match methods do not consult it.
 */
package sg.bigo.web.callback;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import sg.bigo.web.utils.domain.SetUtils;

/**
 * 单例的白名单使用方法：把想赋予白名单的域名添加进去
 * DomainWhitelist.getInstance().addAllowedDomains(...)
 */
public class DomainWhitelist {

    /**
     * The domain sets are backed by ConcurrentHashMap, so adds and matches may run on different
     * threads.
     */
    private final Set<String> allowedDomains = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Set<String> blockedDomains = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Set<DomainWhitelist.Listener> listeners = new HashSet<>();
    private boolean enabled = false;
    private boolean allowAll = false;
    private boolean denyAll = false;

    public static DomainWhitelist getInstance() {
        return DomainWhitelist.Holder.INSTANCE;
    }

    /**
     * Null URLs are never allowed; otherwise allowAll short-circuits to true before any pattern
     * match.
     */
    public boolean isAllowed(String url) {
        if (url == null) {
            return false;
        } else {
            return allowAll ? true : this.matchesAllowed(url);
        }
    }

    /**
     * When denyAll is set this returns false without matching.
     */
    public boolean checkBlocked(String url) {
        if (url == null) {
            return false;
        } else {
            return denyAll ? false : this.matchesBlocked(url);
        }
    }

    public void addAllowedDomains(String... domains) {
        if (domains != null) {
            for (String s : domains) {
                // The contains check uses the raw string but the lowercased value is stored, so
                // "Example.com" passes the check even when "example.com" exists; the set still
                // keeps a single copy.
                if (!TextUtils.isEmpty(s) && !allowedDomains.contains(s)) {
                    allowedDomains.add(s.toLowerCase());
                }
            }

        }
    }

    public void addAllowedDomains(List<String> domains) {
        if (domains != null) {
            for (String s : domains) {
                if (!TextUtils.isEmpty(s) && !allowedDomains.contains(s)) {
                    allowedDomains.add(s.toLowerCase());
                }
            }

        }
    }

    public void addBlockedDomains(List<String> domains) {
        if (domains != null) {
            for (String s : domains) {
                if (!TextUtils.isEmpty(s)) {
                    blockedDomains.add(s.toLowerCase());
                }
            }

        }
    }

    public boolean matchesAllowed(String url) {
        try {
            return SetUtils.matchDomain(allowedDomains, url);
        } catch (Throwable e) {
            return false;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addListener(@NonNull DomainWhitelist.Listener l) {
        listeners.add(l);
    }

    /**
     * Iterates a snapshot copy, so a listener that adds listeners inside onEvent does not break
     * the loop.
     */
    public void notifyListeners(String event, String detail) {
        Iterator<DomainWhitelist.Listener> iterator = new ArrayList<>(listeners).iterator();

        while (iterator.hasNext()) {
            DomainWhitelist.Listener l = iterator.next();
            l.onEvent(event, detail);
        }

    }

    public boolean matchesBlocked(String url) {
        try {
            return SetUtils.matchUrl(blockedDomains, url);
        } catch (Throwable e) {
            return false;
        }
    }

    public interface Listener {
        void onEvent(String event, String detail);
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and the JVM's class
     * initialisation makes that thread-safe.
     */
    private static final class Holder {
        private static final DomainWhitelist INSTANCE = new DomainWhitelist();
    }
}
