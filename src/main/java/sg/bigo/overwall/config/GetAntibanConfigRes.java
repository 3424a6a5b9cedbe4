/*
 * Abstract view of an anti-ban config response: JSON config text, a result code and a sequence id.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

@Keep
public abstract class GetAntibanConfigRes {
    public abstract String jsonConf();

    public abstract int resCode();

    public abstract int seqId();
}
