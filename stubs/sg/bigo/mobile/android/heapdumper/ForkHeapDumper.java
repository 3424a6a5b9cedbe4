// Stand-in for the heap dumper library's dump from a forked child (a native library, not served):
// no process is forked here, so the heap is dumped in place like StandardHeapDumper.
package sg.bigo.mobile.android.heapdumper;

public final class ForkHeapDumper {
    private ForkHeapDumper() {}

    public static boolean dump(String path) {
        return StandardHeapDumper.dump(path);
    }
}
