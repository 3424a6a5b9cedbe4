/*
 * Sends any stat through WebReporter, either by a public extension or by an internal wrapper.
 */
package sg.bigo.mobile.android.nimbus.stat.report

import sg.bigo.mobile.android.nimbus.stat.WebReporter

/**
 * Description: report extension
 */
fun BaseStat.report() = WebReporter.report(this)

internal fun sendReport(stat: BaseStat) = stat.report()
