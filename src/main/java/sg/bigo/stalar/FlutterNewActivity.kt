package sg.bigo.stalar

/**
 * The default container: a Flutter page opened in a new container (url in the "$libraryUri"
 * extra).
 */
class FlutterNewActivity : FlutterBaseActivity()
