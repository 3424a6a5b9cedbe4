/*
 * Contract for suspending lookups that yield a LocationInfo or null.
 */
package sg.bigo.stalar.util.location.provider

import sg.bigo.stalar.util.location.LocationInfo

interface LocationFetcher {
  suspend fun fetchLocation(): LocationInfo?
}
