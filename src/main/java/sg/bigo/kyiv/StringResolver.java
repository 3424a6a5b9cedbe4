/*
 * Supplies the text returned to Dart for a debugInfo call.
 */
package sg.bigo.kyiv;

public interface StringResolver {

    String resolve(String libraryUri, String identifier);

}
