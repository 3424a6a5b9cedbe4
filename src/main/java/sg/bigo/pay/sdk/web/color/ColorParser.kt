/*
 * Turns color strings, with or without a leading "#", into Android color ints through
 * Color.parseColor. If parsing throws, it returns a fixed fallback color; one variant also adds an
 * alpha byte.
 */
package sg.bigo.pay.sdk.web.color

import android.graphics.Color

object ColorParser{

    fun parseColorWithAlpha(color:String) : Int {
        try {
            var targetColor = color
            if(!targetColor.startsWith("#")){
                targetColor = "#$targetColor"
            }
            // Replacing "#" with "#80" puts 80 in the alpha byte of the #AARRGGBB form, so
            // "009DFF" becomes "#80009DFF". An input that already has eight digits grows to ten,
            // parseColor throws, and the fallback is returned.
            return Color.parseColor(targetColor.replace("#","#80"))
        }catch (e:Exception){
            e.printStackTrace()
        }
        return Color.parseColor("#80009DFF")
    }

    fun parseColor(color:String) : Int {
        try {
            var targetColor = color
            if(!targetColor.startsWith("#")){
                targetColor = "#$targetColor"
            }
            return Color.parseColor(targetColor)
        }catch (e:Exception){
            e.printStackTrace()
        }
        return Color.parseColor("#009DFF")
    }

}
