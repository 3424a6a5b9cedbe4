/*
 * Marker type that ties statistics records to the Marshallable contract.
 */
package sg.bigo.sdk.blivestat.info.basestat.proto;

import sg.bigo.svcapi.proto.Marshallable;

public interface StaticsInfoProto extends Marshallable {}
