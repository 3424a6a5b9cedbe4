package sg.bigo.sdk.push.upstream;

/**
 * 分片大小提供者。
 */
public interface SliceSizeProvider {

    /**
     * @return 分片大小
     */
    int getSliceSize();
}
