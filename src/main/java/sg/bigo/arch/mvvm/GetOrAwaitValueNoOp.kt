package sg.bigo.arch.mvvm

/**
 * Stateless, so one shared instance serves every caller needing an empty callback.
 */
private object GetOrAwaitValueNoOp : () -> Unit {
    override fun invoke() {
        // do nothing here
    }
}
