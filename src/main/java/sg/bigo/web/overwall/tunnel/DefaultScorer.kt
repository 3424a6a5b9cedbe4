/*
 * Scores every URL as 10, whatever the URL is.
 */
package sg.bigo.web.overwall.tunnel

class DefaultScorer : UrlScorer {
  override fun score(url: String): Int {
    return 10
  }

}
