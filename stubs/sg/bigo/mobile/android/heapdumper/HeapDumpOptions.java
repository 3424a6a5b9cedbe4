// Stand-in for the heap dumper library's stripped dump (a native hook that drops primitive array
// contents while writing; not served): the hook can't be had, so the whole heap is written,
// from a forked child when fork is set, as the library chooses.
package sg.bigo.mobile.android.heapdumper;

public final class HeapDumpOptions {
    private final boolean fork;

    public HeapDumpOptions(boolean strip, boolean fork) {
        this.fork = fork;
    }

    public boolean stripDump(String path) {
        return fork ? ForkHeapDumper.dump(path) : StandardHeapDumper.dump(path);
    }
}
