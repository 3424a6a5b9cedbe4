/*
 * Client contract for sending a GetAntibanConfigReq through ensureSend and receiving the result
 * via ILinkdRequestCallback. It also offers connection-state listeners and an isConnected check.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

/**
 * Linkd Client
 */

@Keep
abstract public class ILinkdRequestClient {

    public abstract void addConnectStateListener(ILinkdStateListener callback);

    public abstract void removeConnectStateListener(final ILinkdStateListener callback);

    public abstract boolean isConnected();

    public abstract void ensureSend(GetAntibanConfigReq req, ILinkdRequestCallback callback);
    public abstract int seqId();
}
