/*
 * Flutter plugin that registers an HttpTerraClient as the TerraHttpAdapter module in TerraRegistry
 * as soon as it is attached to an engine. The client is built from the profile stored for
 * TerraHttpModule in ProfileRegistry. Detaching does nothing, so the registration stays in place
 * after the engine goes away.
 */
package sg.bigo.terra_http_impl;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import sg.bigo.mobile.android.flutter.terra.ProfileRegistry;
import sg.bigo.mobile.android.flutter.terra.TerraRegistry;
import sg.bigo.mobile.android.flutter.terra.adapter.TerraHttpAdapter;
import sg.bigo.mobile.android.flutter.terra.adapter.TerraHttpProfile;
import sg.bigo.mobile.android.flutter.terra.module.TerraHttpModule;

public class TerraHttpPlugin implements FlutterPlugin {

    private static void registerHttpAdapter() {
        TerraHttpProfile profile = ProfileRegistry.Companion.getProfile(TerraHttpModule.class);
        // Attaching throws a RuntimeException when no profile was stored, so the HTTP profile must
        // be registered before any engine attaches this plugin.
        if (profile == null){
            throw new RuntimeException("you should set httpConfig when init terra.");
        }
        TerraRegistry.INSTANCE.registerModule(TerraHttpAdapter.class, new HttpTerraClient(profile));
    }


    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        registerHttpAdapter();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {


    }
}
