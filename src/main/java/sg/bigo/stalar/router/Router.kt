package sg.bigo.stalar.router

import android.content.Intent

/**
 * The router of a page: it gets the results of the pages the page started.
 */
interface Router {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}

/**
 * A page that has a router.
 */
interface RouterHost {
    fun getRouter(): Router
}
