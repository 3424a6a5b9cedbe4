// Stand-in for the heap dumper library's in-process dump (a native library, not served):
// writes the heap of this process to the given path with android.os.Debug.dumpHprofData.
package sg.bigo.mobile.android.heapdumper;

import android.os.Debug;

public final class StandardHeapDumper {
    private StandardHeapDumper() {}

    public static boolean dump(String path) {
        try {
            Debug.dumpHprofData(path);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
