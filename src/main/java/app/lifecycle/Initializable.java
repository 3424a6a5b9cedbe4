/*
 * Contract for objects set up on demand that can report whether setup happened.
 */
package app.lifecycle;

public interface Initializable {

    boolean isInitialized();

    void initialize();
}
