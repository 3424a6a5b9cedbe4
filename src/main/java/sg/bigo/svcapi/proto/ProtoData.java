package sg.bigo.svcapi.proto;

/**
 * A record nested inside a message, such as a list or map element; it has no uri or seq.
 */
public interface ProtoData extends Marshallable {
}
