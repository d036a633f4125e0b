package mellevex.util;

import com.calretro.pacs.common.CloudConnectionUtils;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.auth.oauth2.IdTokenCredentials;
import com.google.auth.oauth2.IdTokenProvider;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;

/**
 * ID tokens for the cloud services of an edge server: the audience is the service URL configured
 * under the given key of the router configuration; the credentials are the application default
 * credentials.
 */
public class TokenGenerator
{
    public static String generateIdToken(String urlConfigKey) throws IOException
    {
        String url = CloudConnectionUtils.getRouterConfigData(urlConfigKey);
        if (url == null)
            throw new IOException("No " + urlConfigKey + " in the router configuration");
        GoogleCredentials credential = GoogleCredentials.getApplicationDefault()
                .createScoped(Collections.singleton("https://www.googleapis.com/auth/cloud-platform"));
        IdTokenCredentials idTokenCredentials = IdTokenCredentials.newBuilder()
                .setIdTokenProvider((IdTokenProvider) credential)
                .setTargetAudience(URI.create(url).toString())
                .build();
        return idTokenCredentials.refreshAccessToken().getTokenValue();
    }
}
