/*
 * Image download states; status is reported as pic_download when a push is shown.
 */
package sg.bigo.stalar.component.push

enum class PicDownload(val status: Int) {
    NOT_START(-2),
    DOWNLOADING(-1),
    SUCCESS(0),
    FAIL(1),
    NO_PIC(2)
}
