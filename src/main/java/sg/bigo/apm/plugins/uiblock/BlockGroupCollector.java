/*
 * Stack sampler that treats a run of consecutive samples sharing a stack summary as one block. Its
 * timing comes from the sample interval: with 100 the threshold is 150, the sample delay 30 and
 * the start delay 60. onBlockStats reports each long enough run through its last sample and
 * removes those reported samples from the caller's list.
 */
package sg.bigo.apm.plugins.uiblock;

import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BlockGroupCollector extends StackSampler {

    private final List<BlockStat> groupedBlocks = new ArrayList<>();

    public BlockGroupCollector(Looper looper, @NonNull BlockConfig config, int sampleInterval) {
        super(looper, config, sampleInterval);
    }

    @Override
    protected int getSampleDelay() {
        return (int) (getBlockThreshold() * 0.2f);
    }

    @Override
    protected int getStartDelay() {
        return getSampleDelay() * 2;
    }

    @Override
    protected int getBlockThreshold() {
        return (int) (getSampleInterval() * 1.5f);
    }
    
    @Override
    protected void onBlockStats(ArrayList<BlockStat> list) {
        // A run must last about one interval: with interval 100 and delay 30, runs need at least
        // 100/30 = 3 samples.
        int minRisingEdgeTimes = getSampleInterval() / getSampleDelay();
        groupedBlocks.clear();

        String lastTag = null;
        int repeatTimes = 0;
        long lastBlockTime = 0;
        BlockStat lastStat = null;

        for (BlockStat stat : list) {
            StackTraceElement[] elements = stat.stackTraceElements;
            String tag = summarizeStack(elements);
            // A tag change closes the previous run, which is reported if it reached the minimum
            // count.
            if (lastTag == null || !tag.equals(lastTag)) {
                if (repeatTimes >= minRisingEdgeTimes && lastStat != null) {
                    // Example: samples of one tag at 160, 190 and 220 with start delay 60 give a
                    // start of 100 and a blockTime of 220 - 100 = 120.
                    lastStat.blockTime = (lastStat.recordTime - lastBlockTime);
                    reportBlock(lastStat);
                    groupedBlocks.add(lastStat);
                }
                lastTag = tag;
                repeatTimes = 1;
                // The first run is taken to start one start delay before its first sample, and
                // later runs one sample delay before theirs.
                if (lastBlockTime == 0) {
                    lastBlockTime = stat.recordTime - getStartDelay();
                } else {
                    lastBlockTime = stat.recordTime - getSampleDelay();
                }
            } else {
                repeatTimes++;
            }
            lastStat = stat;
        }
        
        // Flushes the final run, which no later tag change closed.
        if (repeatTimes >= minRisingEdgeTimes && lastStat != null) {
            lastStat.blockTime = (lastStat.recordTime - lastBlockTime);
            reportBlock(lastStat);
            groupedBlocks.add(lastStat);
        }
        
        // groupedBlocks is in list order, so one pass removes each reported stat by identity and
        // stops once all are gone; unreported samples stay in the list.
        if (!groupedBlocks.isEmpty()) {
            for (Iterator<BlockStat> it = list.iterator(); it.hasNext(); ) {
                if (it.next() == groupedBlocks.get(0)) {
                    it.remove();
                    groupedBlocks.remove(0);
                    if(groupedBlocks.isEmpty()) {
                        return;
                    }
                }
            }
        }
    }
}
