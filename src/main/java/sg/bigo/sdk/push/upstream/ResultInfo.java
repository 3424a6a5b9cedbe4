/*
 * Minimal result view exposing only the message type and subType.
 */
package sg.bigo.sdk.push.upstream;

public interface ResultInfo {

    int getType();

    int getSubType();

}
