package sg.bigo.apm

/**
 * Build mode of the monitored app; `value` is compared with the app's build constant.
 */
enum class Mode(val value: Int) {
    DEV(0),
    TEST(1),
    RELEASE(2)
}
