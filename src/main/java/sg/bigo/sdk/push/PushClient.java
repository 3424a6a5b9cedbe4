/*
 * A single process-wide token service. Building the instance registers it as the IPC host with
 * PushManagerProxy. init records the application context if none is set yet and keeps the
 * LinkdConnection. It then installs a TokenUploader and a PushSyncManager built on that connection
 * through setServices. isConnected is true only when the connection reports state 2, and false
 * before init.
 */
package sg.bigo.sdk.push;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import sg.bigo.bigowebsocket.linkdwrapper.LinkdConnection;
import sg.bigo.sdk.push.ipc.BaseTokenService;
import sg.bigo.sdk.push.message.PushSyncManager;
import sg.bigo.sdk.push.token.TokenUploader;

public final class PushClient extends BaseTokenService {

    private static final PushClient instance = new PushClient();

    private LinkdConnection linkdConnection;
    private PushSyncManager syncManager;

    public static PushClient getInstance() {
        return instance;
    }

    private PushClient() {
        PushManagerProxy.getInstance().setIpcHost(this);
    }

    public void init(Context context, @NonNull LinkdConnection conn, @NonNull CountryCodeProvider provider) {
        // A context that is already set is kept, so only the first caller's application context is
        // stored.
        if (PushSdk.getAppContext() == null) {
            PushSdk.setAppContext(context.getApplicationContext());
        }

        this.linkdConnection = conn;

        Log.d("bigo-push", "initServer");
        PushSyncManager manager = new PushSyncManager(conn);
        syncManager = manager;
        TokenUploader uploader = new TokenUploader(conn, provider);
        setServices(uploader, manager);
    }

    @Override
    public boolean isConnected() {
        return linkdConnection != null
                && linkdConnection.getConnState() != null
                && linkdConnection.getConnState().getState() == 2;
    }
}
