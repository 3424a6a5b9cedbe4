/*
 * Maps a URL to an integer score, which is 10 for every URL in DefaultScorer.
 */
package sg.bigo.web.overwall.tunnel

interface UrlScorer{
  fun score(url : String): Int
}
