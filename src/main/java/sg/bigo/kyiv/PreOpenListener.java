/*
 * Receives the library uri and identifier when a page is opened or first checked.
 */
package sg.bigo.kyiv;

public interface PreOpenListener {

  void onPreOpen(String libraryUri, String identifier);

}
