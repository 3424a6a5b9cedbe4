package sg.bigo.stalar.clientip

import androidx.lifecycle.LiveData
import sg.bigo.mobile.android.spi.core.ServiceRegistry

object ClientIpRepoImpl : ClientIpRepo {
    private val delegate: ClientIpRepo = ServiceRegistry.getInstance(ClientIpRepo::class.java)

    override val addressLiveData: LiveData<Ipv4Address?>
        get() = delegate.addressLiveData

    override fun updateHosts(hosts: Set<String>?) {
        delegate.updateHosts(hosts)
    }
}
