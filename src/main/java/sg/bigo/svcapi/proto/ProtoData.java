// Written from its callers: the package sg.bigo.svcapi was missing from the tree.
package sg.bigo.svcapi.proto;

/**
 * A record nested inside a message, such as a list or map element; it has no uri or seq.
 */
public interface ProtoData extends Marshallable {
}
