package sg.bigo.mobile.android.flutter.terra.adapter

import okhttp3.OkHttpClient
import sg.bigo.mobile.android.flutter.terra.Profile

/**
 * Passed to TerraHttpAdapterImpl; the client and each getClientsByType entry may be null.
 */
interface TerraHttpProfile : Profile {
    val client: OkHttpClient
    fun getClientsByType(): Map<String, OkHttpClient>
}
