package sg.bigo.mobile.android.flutter.terra.adapter

import okhttp3.OkHttpClient
import sg.bigo.mobile.android.flutter.terra.Profile

/**
 * Passed to TerraHttpAdapterImpl; the client and each cookie entry may be null.
 */
interface TerraHttpProfile : Profile {
    val client: OkHttpClient
    fun getCookies(): Map<String, OkHttpClient>
}
