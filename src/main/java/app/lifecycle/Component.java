/*
 * Empty marker type that bounds AbstractComponent's owner parameter.
 */
package app.lifecycle;

public interface Component {

}
