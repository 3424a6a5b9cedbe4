/*
 * Shows a push item; implementations receive the releaser and must release it when done.
 */
package sg.bigo.stalar.component.push.notification

import sg.bigo.stalar.util.Releasable

interface Notifier {
    fun show(releaser: Releasable?)
}
