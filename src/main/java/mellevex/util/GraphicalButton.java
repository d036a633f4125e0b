/*
 * Button that also stores a session and image dimensions alongside the url, image and alt text
 * passed to Button. print only raises a deprecation warning and writes nothing, so getPrintable,
 * which runs print into a StringWriter, returns an empty string.
 */
package mellevex.util;

import com.calretro.pacs.services.usermanager.client.Session;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Graphical button
 */
public class GraphicalButton extends Button {

    Session m_is;

    int m_width, m_height;

    public GraphicalButton(Session is,
                           String url,
                           String image,
                           String alttext,
                           int width,
                           int height)
    {
        super(url, image, alttext);
        m_is = is;
        m_width = width;
        m_height = height;
    }

    /**
     * Only issues a deprecation warning; nothing is printed.
     * 
     * @param out
     *            writer
     */
    public void print(Writer out) throws IOException {
        Helper.deprecationWarning();
    }

    /**
     * @return The output of print as String
     */
    @Override
    public String getPrintable() {
        StringWriter sw = new StringWriter(512);
        try {
            // Any Throwable from print is swallowed, and whatever was written up to that point is
            // returned.
            print(sw);
        }
        catch (Throwable e) { /** */
        }
        return sw.toString();
    }
}
