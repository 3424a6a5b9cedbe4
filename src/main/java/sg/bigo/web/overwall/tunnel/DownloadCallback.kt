/*
 * Receives a post's result, where null means no usable response was obtained.
 */
package sg.bigo.web.overwall.tunnel

import sg.bigo.web.agency.InterceptResponse

interface DownloadCallback{
  fun onResult(response : InterceptResponse?)
}
