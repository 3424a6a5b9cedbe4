/*
 * Handler for packets of one uri: EnsureSender runs buf2Res, then onCallbackEnd on success.
 */
package app.longlink;

public abstract class CallbackRequest<T extends Response> {
    public static final int RET_RES_SUCCESS = 1;
    public static final int RET_RES_FAIL = 2;

    public abstract T buf2Res(Packet packet);

    public abstract void onCallbackEnd(int ret, T res);
}
