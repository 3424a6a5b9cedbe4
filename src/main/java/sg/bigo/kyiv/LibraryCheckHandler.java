/*
 * Checks whether Flutter is available before a page opens, and receives open error types.
 */
package sg.bigo.kyiv;

public interface LibraryCheckHandler {

    public boolean isFlutterLoaded();

    public void onOpenError(int type);

}
