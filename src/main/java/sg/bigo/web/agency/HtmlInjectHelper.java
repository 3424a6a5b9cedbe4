/*
 * Rewrites HTML web responses so that a script read from an app asset is prepended inside the
 * page's first head element. injectHtml filters by MIME type and URL and reads the whole body
 * through readStream. It then decodes the body with the response encoding, and injectScript
 * decrypts the asset through AesDecryptor and inserts it with Jsoup. The response's stream is
 * replaced with the rewritten bytes. Any failure falls back to closeStream, which either passes
 * the response through or closes its stream and returns null, depending on disableInject.
 */
package sg.bigo.web.agency;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import sg.bigo.common.AppContext;
import sg.bigo.web.agency.crypto.AesDecryptor;

/**
 * Helper class for inject data into html.
 */
public class HtmlInjectHelper {

    /**
     * The application context is captured at construction and is used only to open the asset.
     */
    private final Context context = AppContext.getContext();
    // Javascript asset path to inject
    private final String assetPath;
    /**
     * Holds the decrypted script once decryption first succeeds. It stays null while the asset is
     * empty or decryption fails, so the asset is read and decrypted again for the next HTML page.
     */
    private String cachedScript = null;

    public HtmlInjectHelper(String assetPath){
        this.assetPath = assetPath;
    }

    /**
     * inject data into http response.
     */
    public WebResourceResponse injectHtml(String url, WebResourceResponse response, Boolean disableInject) {
        try {
            // check parameters
            if (response == null || response.getData() == null) {
                return null;
            }
            if (url == null) {
                return null;
            }
            // A null encoding makes decoding throw in injectIntoStream. That error reaches the
            // catch below and ends in closeStream.
            String encoding = response.getEncoding();
            // Non-HTML responses and any URL containing "js.html" skip injection. With
            // disableInject true, they are closed and dropped as null; otherwise they are returned
            // unchanged.
            if (!response.getMimeType().contains("text/html") || url.contains("js.html")) {
                // !mime.html or *js.html
                return closeStream(disableInject, response);
            }
            InputStream responseData = response.getData();
            // The original stream is read to the end and closed here, so the response must receive
            // the new stream before it is returned.
            InputStream injectBack = injectIntoStream(context, responseData, encoding);
            response.setData(injectBack);

            return response;
        } catch (Exception e) {
            // Any exception above ends here. This includes a null MIME type, a null encoding, and
            // a missing asset or failed read wrapped by injectIntoStream.
            return closeStream(disableInject, response);

        }
    }

    /**
     * When disableInject is true and the response has data, the stream is closed and null is
     * returned, so the helper yields no response at all. In every other case the same response
     * object is returned.
     */
    private WebResourceResponse closeStream(boolean disableInject, WebResourceResponse response) {
        if (disableInject && response.getData() != null) {
            try {
                response.getData().close();
            } catch (IOException e) {
                Log.e("HtmlInjectHelper", e.toString());
            }
            return null;
        } else {
            return response;
        }
    }

    private InputStream injectIntoStream(Context context, InputStream source, String charset) {
        try {
            // The body is decoded with the declared charset and re-encoded with the platform
            // default. injectScript then decodes it again with the default, and the final text is
            // encoded back with the declared charset.
            byte[] content = new String(readStream(source), charset).getBytes();
            byte[] injected = injectScript(context, content).getBytes(charset);
            return new ByteArrayInputStream(injected);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private String injectScript(Context context, byte[] content) throws IOException {
        String responseStr = new String(content);
        // Only documents that contain <!DOCTYPE HTML> anywhere, or start with <HTML>, are changed
        // (case-insensitive). For example, a body starting with "<html lang=...>" and no doctype
        // is returned unchanged.
        if (!responseStr.toUpperCase().contains("<!DOCTYPE HTML>") && !responseStr.toUpperCase().startsWith("<HTML>")) {
            return responseStr;
        }
        if (cachedScript == null) {
            AssetManager assetManager = context.getAssets();
            // If the asset cannot be opened, an IOException leaves this method and is wrapped by
            // injectIntoStream, so the page falls back through closeStream.
            InputStream inputStream = assetManager.open(assetPath);
            byte[] jsAsset = readStream(inputStream);
            String resourceScript = new String(jsAsset);
            if (TextUtils.isEmpty(resourceScript)) {
                return responseStr;
            }
            cachedScript = AesDecryptor.decryptHex(resourceScript, AesDecryptor.DEFAULT_PWD);
            if (TextUtils.isEmpty(cachedScript)) {
                return responseStr;
            }
        }

        String script = cachedScript;
        Document document = Jsoup.parse(responseStr);
        // Turning off pretty printing stops Jsoup from re-indenting the page when it serializes
        // the document.
        document.outputSettings().prettyPrint(false);
        ArrayList<Element> heads = document.getElementsByTag("head");
        if (heads.size() > 0) {
            Element headElem = heads.get(0);
            // prepend parses the cached text as HTML, so the decrypted asset must already hold
            // complete markup such as a script element.
            headElem.prepend(script);
        }
        return document.toString();
    }

    /**
     * Reads until end of stream in 1 KB chunks and closes the stream before returning, so the
     * caller cannot read it again.
     */
    private byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        inputStream.close();
        return outStream.toByteArray();
    }
}
