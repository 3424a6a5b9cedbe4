/*
 * Abstract client contract: seqId returns an int, and ensureSend takes a GetAntibanConfigReq
 * payload and a callback.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

@Keep
public abstract class IFcmRequestClient {
    @Keep
    public IFcmRequestClient() {
    }

    @Keep
    public abstract int seqId();

    @Keep
    public abstract void ensureSend(GetAntibanConfigReq payload, ILinkdRequestCallback callback);

}
