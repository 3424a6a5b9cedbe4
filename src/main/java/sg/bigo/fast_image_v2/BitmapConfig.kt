/*
 * Builder-only construction; bitmapProvider is read from the builder when build runs and stays
 * null if it was never set.
 */
package sg.bigo.fast_image_v2

class BitmapConfig private constructor(builder: Builder) {
    val bitmapProvider: BitmapProvider? = builder.getBitmapProvider()

    class Builder {
        private var bitmapProvider: BitmapProvider? = null

        fun getBitmapProvider(): BitmapProvider? {
            return bitmapProvider
        }

        fun setBitmapProvider(bitmapProvider: BitmapProvider): Builder {
            this.bitmapProvider = bitmapProvider
            return this
        }

        fun build(): BitmapConfig {
            return BitmapConfig(this)
        }
    }
}
