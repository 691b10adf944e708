/*
 * Exposes a secure connection's session certificates as a callable that returns them cast to
 * X.509.
 */
package certificates

import java.security.cert.X509Certificate

class CertificateListProvider(
    private val provider: SecureConnection) : () -> List<X509Certificate> {
    override fun invoke(): List<X509Certificate> {
        // Throws if the session is null or any certificate is not X.509.
        return provider.session!!.certificates().map { certificate ->
            certificate as X509Certificate
        }
    }
}
