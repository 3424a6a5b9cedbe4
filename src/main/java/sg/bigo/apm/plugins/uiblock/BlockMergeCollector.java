/*
 * Stack sampler with a start and sample delay of 0.8 times the interval and a threshold equal to
 * it. onBlockStats folds samples with the same stack summary into the first sample of that tag,
 * stretches its blockTime to the latest repeat, reports every merged stat and removes those first
 * samples from the list.
 */
package sg.bigo.apm.plugins.uiblock;

import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 采用定时合并采样的方式，相同堆栈的采样会被合并，
 * 如果是不同的卡顿独立出现时，仍然可以独立上报。
 */
public class BlockMergeCollector extends StackSampler {

    /**
     * Keyed by summarizeStack tag and cleared on each call, so merging happens within one batch;
     * HashMap order means report order does not follow list order.
     */
    private final Map<String, BlockStat> mergedBlocks = new HashMap<>();

    public BlockMergeCollector(Looper looper, @NonNull BlockConfig config, int sampleInterval) {
        super(looper, config, sampleInterval);
    }

    @Override
    protected int getSampleDelay() {
        return getStartDelay();
    }

    @Override
    protected int getStartDelay() {
        return (int) (getSampleInterval() * 0.8f);
    }

    @Override
    protected int getBlockThreshold() {
        return getSampleInterval();
    }

    /**
     * 处理采样的卡顿堆栈，将其重新按照卡顿发生时间进行时间的修正和更细粒度的划分
     * @param list 待处理的卡顿堆栈
     */
    @Override
    protected void onBlockStats(ArrayList<BlockStat> list) {
        if (list.size() == 0) {
            return;
        }
        // With interval 100, a lone sample is reported as a 100 block.
        if (list.size() == 1) {
            BlockStat stat = list.get(0);
            // 只有一个堆栈的情况，时间为单次的采样间隔
            stat.blockTime = getSampleInterval();
            reportBlock(stat);
            list.remove(stat);
            return;
        }
        // 清空合并的 Map
        mergedBlocks.clear();
        long lastTime = 0;
        // 遍历发生的卡顿 Stack
        for (Iterator<BlockStat> it = list.iterator(); it.hasNext(); ) {
            BlockStat stat = it.next();
            StackTraceElement[] elements = stat.stackTraceElements;
            // A provisional value: new stacks overwrite it below, and repeats keep it but stay in
            // the list.
            stat.blockTime = (stat.recordTime - lastTime);
            // 计算当前堆栈的标签
            String tag = summarizeStack(elements);
            BlockStat savedStat = mergedBlocks.get(tag);
            // 如果没有找到，表示是一个全新的堆栈
            if (savedStat == null) {
                long time;
                if (lastTime == 0) {
                    // 第一次开始合并时的堆栈，取的是 startDelay
                    time = stat.recordTime - getStartDelay();
                } else {
                    // 后续合并的时间，均以当前的 sampleDelay 为基准
                    time = stat.recordTime - getSampleDelay();
                }
                // Example with interval 100: a first stack at 1000 starts at 920 (blockTime 80); a
                // repeat at 1080 stretches it to 160; a new tag at 1160 starts at 1080. lastTime
                // follows the newest stack, so a tag that comes back after another is measured
                // from that later start.
                lastTime = time;
                // 当前的时间段为两次间隔时间的后者
                stat.blockTime = (stat.recordTime - lastTime);
                // 保存合并结果信息
                mergedBlocks.put(tag, stat);
                // 移除原始采样的堆栈
                it.remove();
            } else {
                // 属于同一个 tag，修正卡顿的时间，这里的尾部不断修正
                savedStat.blockTime = (stat.recordTime - lastTime);
                // The merged stat takes the ANR flag of its latest repeat.
                savedStat.isANR = stat.isANR;
            }
        }
        // 上报合并后的堆栈
        for (BlockStat saved : mergedBlocks.values()) {
            reportBlock(saved);
        }
    }
    
}
