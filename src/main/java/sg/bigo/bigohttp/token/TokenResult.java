package sg.bigo.bigohttp.token;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Result codes of a token request: 0 is success, 1100..1103 are failures (HttpStatCollector counts
 * them as token errors; 1103 is TokenInterceptor's timeout fallback).
 */
public final class TokenResult {
    @IntDef({0, 1100, 1101, 1102, 1103})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TokenResultCode {
    }
}
