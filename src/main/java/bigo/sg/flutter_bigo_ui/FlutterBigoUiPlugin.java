/*
 * Answers Flutter calls on the bigo_ui channel; its one handled method reports whether the device
 * font can draw a given emoji string. On API 23 and later it asks Paint.hasGlyph directly. On
 * older releases it compares the measured width of the text with the width of a fixed reference
 * emoji.
 */
package bigo.sg.flutter_bigo_ui;

import android.graphics.Paint;
import android.os.Build;
import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * FlutterBigoUiPlugin
 */
public class FlutterBigoUiPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Plugin registration.
     */
    public static void register(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "bigo_ui");
        channel.setMethodCallHandler(new FlutterBigoUiPlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("isEmojiAvailable")) {
            Paint paint = new Paint();
            String testEmoji = "\ud83d\udc27";
            Object arg = call.argument("emoji");
            // A missing emoji argument ends the call with an error, so toString is never called on
            // null.
            if(arg==null){
                result.error("native isEmojiAvailable error", "emoji empty", null);
                return;
            }
            Log.i("FlutterBigoUiPlugin",arg.toString());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result.success(paint.hasGlyph(arg.toString()));
            } else {
                float standardWidth = paint.measureText(testEmoji);
                float flagWidth = paint.measureText(arg.toString());
                Log.i("FlutterBigoUiPlugin","standardWidth = "+standardWidth + " flagWidth = "+flagWidth);
                // The check uses exact float equality, so any width difference from the reference,
                // however small, reports false.
                result.success(flagWidth == standardWidth);
            }
        } else {
            // Any other method name gets notImplemented.
            result.notImplemented();
        }
    }
}
