package sg.bigo.sdk.push.upstream;

/**
 * 消息为满足上行协议限制，需要按一个指定长度的上限将消息拆分为多个分片。
 * <p>
 * <ol>
 *     <li>这些分片消息拥有相同的msgId、subType、type</li>
 * </ol>
 */
public interface UpstreamSlice extends UpstreamMessage {
}
