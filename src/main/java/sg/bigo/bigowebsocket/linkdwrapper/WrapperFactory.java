/*
 * Builds connections from a context and a CommonConfig. Builder checks both, and the factory keeps
 * them with an EncryptSwitch and one NetworkChangeReceiver. createWrapper pairs a fresh
 * Linkd64Wrapper with a LinkdClient.
 */
package sg.bigo.bigowebsocket.linkdwrapper;

import android.content.Context;

import androidx.annotation.NonNull;

import app.longlink.EncryptSwitch;

public class WrapperFactory {

    private CommonConfig config;
    private Context context;
    private EncryptSwitch encryptSwitch;
    private NetworkChangeReceiver networkReceiver;

    @NonNull public NetworkChangeReceiver getNetworkReceiver() {
        return networkReceiver;
    }

    @NonNull public EncryptSwitch getEncryptSwitch() {
        return encryptSwitch;
    }

    @NonNull public Context getContext() {
        return context;
    }

    @NonNull public CommonConfig getConfig() {
        return config;
    }

    private WrapperFactory(Builder builder) {
        this.config = builder.config;
        this.context = builder.context;
        this.encryptSwitch = builder.encryptSwitch;
        // One receiver per factory, made from the builder's context.
        networkReceiver = new NetworkChangeReceiver(context);
    }

    /**
     * Each call builds a new wrapper and client, both given this factory and the same foreground
     * flag.
     */
    public LinkdConnection createWrapper(boolean isForeground) {
        Linkd64Wrapper wrapper = new Linkd64Wrapper(this, isForeground);
        return new LinkdClient(this, wrapper, isForeground);
    }

    public static final class Builder {
        private CommonConfig config;
        private Context context;
        /**
         * Starts as a new EncryptSwitch; build leaves it as is.
         */
        private EncryptSwitch encryptSwitch = new EncryptSwitch();

        public WrapperFactory build(Context context, CommonConfig config) {
            if (context == null) {
                throw new RuntimeException("need set Context");
            }
            if (config == null) {
                throw new RuntimeException("need set CommonConfig");
            }
            this.context = context;
            this.config = config;
            return new WrapperFactory(this);
        }
    }
}
