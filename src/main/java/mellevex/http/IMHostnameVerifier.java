package mellevex.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class IMHostnameVerifier implements HostnameVerifier {
	// the platform verifier in place before any instance of this class exists
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection
			.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String urlHostname, SSLSession session) {

		boolean bReturn = false;

		try {
			bReturn = PLATFORM_VERIFIER.verify(urlHostname, session);
		} catch(Throwable th) {			
		}
		
		return bReturn;
	}
}
