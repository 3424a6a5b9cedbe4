package sg.bigo.stalar

import java.io.File
import java.security.KeyStore
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/** Serves this server over https with [cert], and sets the JVM's default trust store to trust it. */
fun MockWebServer.useHttpsTrustedByTheJvm(cert: HeldCertificate) {
    useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false)
    val store = File.createTempFile("loopback", ".p12")
    KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("loopback", cert.certificate()) }
        .store(store.outputStream(), "pw".toCharArray())
    System.setProperty("javax.net.ssl.trustStore", store.path)
    System.setProperty("javax.net.ssl.trustStorePassword", "pw")
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
}
