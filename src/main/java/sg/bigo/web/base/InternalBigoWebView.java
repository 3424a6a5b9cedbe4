/*
 * WebView subclass with the three standard constructors. Its two loadUrl overrides forward the
 * URL, plus the headers when given, to WebView unchanged. It adds no state or behavior of its own.
 */
package sg.bigo.web.base;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public class InternalBigoWebView extends WebView {
    public InternalBigoWebView(Context context) {
        super(context);
    }

    public InternalBigoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InternalBigoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void loadUrl(@Nullable String url, @NonNull Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url,additionalHttpHeaders);
    }

    @Override
    public void loadUrl(@Nullable String url) {
        super.loadUrl(url);
    }
}
