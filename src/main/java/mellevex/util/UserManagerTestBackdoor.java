package mellevex.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;

/**
 * Hook for the user manager tests: LocalizedMessage reads its messages for one locale from a
 * given properties file, and that locale becomes the calling thread's.
 */
public class UserManagerTestBackdoor
{
    public static void setMessagesResource(String path, String locString) throws IOException
    {
        Locale locale = LocalizedMessage.getLocale(locString);
        try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))
        {
            LocalizedMessage.RESOURCE_MESSAGES.put(locale, new PropertyResourceBundle(in));
        }
        LocalizedMessage.setLocale(locale);
    }
}
