/*
 * Declares five logging callbacks, one per level, each taking a tag and a message. Subclasses
 * supply the actual output.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

@Keep
public abstract class LoggerProvider {
    public abstract void LogD(String tag, String content);

    public abstract void LogE(String tag, String content);

    public abstract void LogI(String tag, String content);

    public abstract void LogV(String tag, String content);

    public abstract void LogW(String tag, String content);
}
