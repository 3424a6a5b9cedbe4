package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class SupportToolPort(@SerializedName("port") val port: String?) {
    fun toMap(): HashMap<String, String?> {
        return hashMapOf("port" to port)
    }

    companion object
}
