package sg.bigo.mobile.android.nimbus.core

/**
 * A page container: what PageDelegate and PageImpl tell of their urls and id.
 */
interface NimbusPage : PageInfo
