/*
 * Credentials for one login, with public mutable fields; isValid needs a non-empty token and a
 * nonzero uid, so clearing the token makes it invalid.
 */
package sg.bigo.bigowebsocket.linkdwrapper;

import android.text.TextUtils;

public class LoginInfo {
    public long uid;
    public String name;
    public String token;
    public int appId;
    public byte flags;
    public boolean anonymous;
    public LoginInfo(long uid, String username, String token, int app_id, byte flags, boolean anonymous){
        this.uid = uid;
        this.name = username;
        this.token = token;
        this.appId = app_id;
        this.flags = flags;
        this.anonymous = anonymous;
    }

    public boolean isValid(){
        if(TextUtils.isEmpty(token)) {
            return false;
        } else if (this.uid == 0) {
            return false;
        } else
            return true;
    }
}
