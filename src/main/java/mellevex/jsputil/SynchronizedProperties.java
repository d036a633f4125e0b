package mellevex.jsputil;

import mellevex.util.IMProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Properties shared by threads that also travel as text: getString writes them in the record
 * form of IMProperties and parseString reads that form back, each under the object's lock.
 */
public class SynchronizedProperties extends IMProperties
{
    private static final long serialVersionUID = 1L;

    public synchronized String getString()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        recSave(out);
        return out.toString();
    }

    public synchronized void parseString(String text)
    {
        if (text != null)
            recLoad(new ByteArrayInputStream(text.getBytes()));
    }
}
