package sg.bigo.bigohttp.auth;

import sg.bigo.bigohttp.token.TokenResult;

public class TokenReply {
    private int code;
    private String token;

    public TokenReply(String str, @TokenResult.TokenResultCode int i) {
        this.token = str;
        this.code = i;
    }

    /**
     * Only code 0 is success. The 1103 fallback used by TokenInterceptor counts as failure.
     */
    public boolean isSuccess() {
        return this.code == 0;
    }

    public String getToken() {
        // Never null: a missing token reads as empty.
        return this.token == null ? "" : this.token;
    }

    @TokenResult.TokenResultCode
    public int getCode() {
        return this.code;
    }
}
