/*
 * Adapts a LinkdChannel call to BlockingCallback's Producer. It keeps one request and, when
 * produce is called, hands that request and the given callback to the channel's execute. Any
 * IOException from execute propagates out of produce.
 */
package sg.bigo.bigohttp.linkd;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import sg.bigo.bigohttp.Callback;
import sg.bigo.bigohttp.util.BlockingCallback;

public class LinkdRequestTask implements BlockingCallback.Producer<Response, IOException> {
    private final LinkdChannel mLinkdChannel;
    private final Request mRequest;

    public LinkdRequestTask(LinkdChannel channel, Request request) {
        mLinkdChannel = channel;
        mRequest = request;
    }

    @Override
    public void produce(Callback<Response> callback) throws IOException {
        mLinkdChannel.execute(mRequest, callback);
    }
}
