/*
 * Declares the location_pref store with no preferences of its own here.
 */
package sg.bigo.stalar.component.sp

import android.content.Context
import sg.bigo.common.SharedPreferenceUtils

object LocationPrefs : BasePrefs({ SharedPreferenceUtils.getSharedPreferences("location_pref", Context.MODE_PRIVATE) })
