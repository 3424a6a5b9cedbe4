package sg.bigo.stalar.clientip

import androidx.lifecycle.LiveData

interface ClientIpRepo {
    val addressLiveData: LiveData<Ipv4Address?>
    fun updateHosts(hosts: Set<String>?)
}
