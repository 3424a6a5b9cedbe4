/*
 * Supplies the key passed to RequestSigningInterceptor when auth hashing is on.
 */
package sg.bigo.bigohttp.callbacks;

public interface AuthKeyProvider {

    String getAuthKey();
}
