package sg.bigo.stalar

import sg.bigo.common.AppContext

// The app's environment as its callers read it (AppEnvKt). Written from its callers: the file
// was missing.

fun getAppName(): String = AppContext.getAppName()
