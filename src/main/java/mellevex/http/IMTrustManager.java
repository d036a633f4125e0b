/*
 * Wraps the first X509TrustManager that the default-algorithm TrustManagerFactory yields and
 * forwards every client check, server check and issuer query to it unchanged, so this class adds
 * no trust rules of its own.
 */
package mellevex.http;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The trust manager of IMProxy's connections: like IMHostnameVerifier, it leaves the decision to
 * the platform's default trust manager (the JVM's trust store).
 */
public class IMTrustManager implements X509TrustManager {
	private final X509TrustManager platform;

	public IMTrustManager() {
		X509TrustManager found = null;
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory fall back to the JVM's default trust store.
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					found = (X509TrustManager) tm;
					break;
				}
			}
		} catch (Exception e) {
			// Any lookup failure aborts construction, so no instance ever exists without a
			// delegate.
			throw new IllegalStateException("No platform trust manager", e);
		}
		// Also fails when the factory yields no X509 trust manager.
		if (found == null)
			throw new IllegalStateException("No platform X509 trust manager");
		platform = found;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platform.getAcceptedIssuers();
	}
}
