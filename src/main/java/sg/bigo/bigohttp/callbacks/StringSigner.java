/*
 * Implemented by Signer; signAndEncode returns the signed, encoded form of content.
 */
package sg.bigo.bigohttp.callbacks;

public interface StringSigner {
    String signAndEncode(String content);
}
