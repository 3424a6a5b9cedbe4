package sg.bigo.sdk.blivestat.device;

import java.util.regex.Pattern;

/**
 * Hosts a report url may be moved to: a dotted domain name or an IPv4 address, without a port.
 */
public final class HostPatterns {
    public static final Pattern pattern = Pattern.compile(
            "(?i)([a-z0-9]([a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,}|(\\d{1,3}\\.){3}\\d{1,3}");
}
