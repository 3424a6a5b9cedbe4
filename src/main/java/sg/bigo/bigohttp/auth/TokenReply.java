/*
 * Holds a token string and a result code, where code 0 marks success and getToken turns a null
 * token into an empty string.
 */
package sg.bigo.bigohttp.auth;

import sg.bigo.bigohttp.token.TokenResult;

public class TokenReply {
    private int code;
    private String token;

    public TokenReply(String token, @TokenResult.TokenResultCode int code) {
        this.token = token;
        this.code = code;
    }

    public boolean isSuccess() {
        return this.code == 0;
    }

    public String getToken() {
        return this.token == null ? "" : this.token;
    }

    @TokenResult.TokenResultCode
    public int getCode() {
        return this.code;
    }
}
