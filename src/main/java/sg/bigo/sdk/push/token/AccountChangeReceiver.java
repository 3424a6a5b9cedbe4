/*
 * On any broadcast it receives, whatever the intent holds, asks TokenFacade to remove invalid
 * visitor tokens.
 */
package sg.bigo.sdk.push.token;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AccountChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TokenFacade.getInstance().removeInvalidVisitorTokens();
    }
}
