package mellevex.util;

import com.google.auth.oauth2.IdTokenCredentials;
import com.google.auth.oauth2.ServiceAccountCredentials;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;

/**
 * Bearer tokens for registering a router with the cloud query service, made from the service
 * account that the router settings give (its e-mail and PEM private key), with the service URL as
 * audience.
 */
public class RouterRegistrationUtils
{
    public static String generateAuthToken(String clientEmail, String privateKeyPem, String audience) throws IOException
    {
        ServiceAccountCredentials credentials = ServiceAccountCredentials.fromPkcs8(null, clientEmail, privateKeyPem, null,
                Collections.singleton("https://www.googleapis.com/auth/cloud-platform"));
        IdTokenCredentials idTokenCredentials = IdTokenCredentials.newBuilder()
                .setIdTokenProvider(credentials)
                .setTargetAudience(URI.create(audience).toString())
                .build();
        return idTokenCredentials.refreshAccessToken().getTokenValue();
    }
}
