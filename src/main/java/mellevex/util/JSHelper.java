package mellevex.util;

import com.calretro.pacs.modules.gwt.session.BrowserInfo;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The HTML and JavaScript pieces of the JSP pages: buttons and images, script includes, hidden
 * inputs, and values written as JavaScript literals. A text-only browser (Lynx) gets the alt text
 * instead of an image.
 */
public class JSHelper
{
    private JSHelper()
    {
    }

    /** Escapes a value for a quoted JavaScript string, also safe inside a script element. */
    public static String jsEncode(String value)
    {
        if (value == null)
            return "";
        StringBuilder sb = new StringBuilder(value.length() + 8);
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                default:
                    if (c < ' ')
                        sb.append(String.format("\\u%04x", (int) c));
                    else
                        sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * A value as a JavaScript literal: null, numbers and booleans as they are, strings quoted,
     * arrays and collections as arrays, maps as objects.
     */
    public static String toJSON(Object o)
    {
        if (o == null)
            return "null";
        if (o instanceof Number || o instanceof Boolean)
            return o.toString();
        if (o instanceof Object[])
        {
            StringBuilder sb = new StringBuilder("[");
            Object[] a = (Object[]) o;
            for (int i = 0; i < a.length; i++)
                sb.append(i > 0 ? "," : "").append(toJSON(a[i]));
            return sb.append(']').toString();
        }
        if (o instanceof Collection)
            return toJSON(((Collection<?>) o).toArray());
        if (o instanceof Map)
        {
            StringBuilder sb = new StringBuilder("{");
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
            {
                sb.append(first ? "" : ",").append(toJSON(String.valueOf(e.getKey()))).append(':').append(toJSON(e.getValue()));
                first = false;
            }
            return sb.append('}').toString();
        }
        return "\"" + jsEncode(o.toString()) + "\"";
    }

    /** "var name=value;" with the value as a JavaScript literal. */
    public static String getPureJSVarDef(String name, Object value)
    {
        return "var " + name + "=" + toJSON(value) + ";";
    }

    /** A script element defining one variable. */
    public static String getJSVarDef(String name, Object value)
    {
        return "<script language=\"JavaScript\">" + getPureJSVarDef(name, value) + "</script>";
    }

    /** One variable definition for each property, by name, one a line. */
    public static String getJSVarDefs(Properties props)
    {
        StringBuilder sb = new StringBuilder();
        for (String name : new TreeSet<String>(props.stringPropertyNames()))
            sb.append(getPureJSVarDef(name, props.getProperty(name))).append('\n');
        return sb.toString();
    }

    public static void printJsInclude(Writer out, String src) throws IOException
    {
        out.write("<script language=\"JavaScript\" src=\"" + Helper.htmlEncode(src) + "\"></script>\n");
    }

    public static void printHiddenInput(Writer out, String name, String value) throws IOException
    {
        out.write("<input type=hidden name=\"" + Helper.htmlEncode(name) + "\" value=\"" + Helper.htmlEncode(value) + "\">\n");
    }

    /** Extra attributes of an element, one for each property. */
    private static String attributes(Properties params)
    {
        StringBuilder sb = new StringBuilder();
        if (params != null)
            for (String name : new TreeSet<String>(params.stringPropertyNames()))
                sb.append(' ').append(name).append("=\"").append(Helper.htmlEncode(params.getProperty(name))).append('"');
        return sb.toString();
    }

    /**
     * The address of a button image: a bare name is an image of /art/b/; without an extension
     * ".gif" is added.
     */
    private static String imageUrl(String image)
    {
        String url = image.startsWith("/") ? image : "/art/b/" + image;
        return url.substring(url.lastIndexOf('/')).indexOf('.') == -1 ? url + ".gif" : url;
    }

    public static String getJsImage(BrowserInfo bi, String image, String alt)
    {
        return getJsImage(bi, image, 0, 0, alt);
    }

    /** An image; width and height are left out when not positive. */
    public static String getJsImage(BrowserInfo bi, String image, int width, int height, String alt)
    {
        if (bi != null && bi.isLynx())
            return alt == null || alt.isEmpty() ? "" : "[" + Helper.htmlEncode(alt) + "]";
        String a = Helper.htmlEncode(alt);
        return "<img src=\"" + Helper.htmlEncode(imageUrl(image)) + "\" border=0" + (width > 0 ? " width=" + width : "")
               + (height > 0 ? " height=" + height : "") + " alt=\"" + a + "\" title=\"" + a + "\">";
    }

    public static String getJsButton(BrowserInfo bi, String image, String alt)
    {
        return getJsImage(bi, image, 0, 0, alt);
    }

    public static String getJsButton(BrowserInfo bi, String image, int width, int height, String alt)
    {
        return getJsImage(bi, image, width, height, alt);
    }

    /** A button image with its alt text and a separate hover title. */
    public static String getJsButton(BrowserInfo bi, String image, int width, int height, String alt, String title)
    {
        String img = getJsImage(bi, image, width, height, alt);
        return bi != null && bi.isLynx() ? img : img.replace(" title=\"" + Helper.htmlEncode(alt) + "\"", " title=\"" + Helper.htmlEncode(title) + "\"");
    }

    /** A button image that runs the JavaScript code when clicked. */
    public static String getJsButtonLink(BrowserInfo bi, String jsCode, String image, int width, int height, String alt)
    {
        return getJsButtonSLink(bi, "javascript:" + jsCode, image, width, height, alt);
    }

    /** A button image linking to the address. */
    public static String getJsButtonSLink(BrowserInfo bi, String link, String image, int width, int height, String alt)
    {
        return "<a href=\"" + Helper.htmlEncode(link) + "\">" + getJsImage(bi, image, width, height, alt) + "</a>";
    }

    public static String getJsLocalizedButton(String labelKey, String titleKey, boolean disabled)
    {
        return getJsLocalizedButton(labelKey, titleKey, disabled, null);
    }

    /**
     * A text button labelled by the localized message labelKey, with the localized titleKey as its
     * hover text; params become further attributes.
     */
    public static String getJsLocalizedButton(String labelKey, String titleKey, boolean disabled, Properties params)
    {
        return "<span class=\"jsButton" + (disabled ? " disabled" : "") + "\" title=\"" + Helper.htmlEncode(message(titleKey)) + "\""
               + attributes(params) + ">" + Helper.htmlEncode(message(labelKey)) + "</span>";
    }

    /** A button shown by an image (its style class is the name), with the localized hover text. */
    public static String getImageButton(String name, String titleKey, boolean disabled, Properties params)
    {
        return "<span class=\"imageButton " + name + (disabled ? " disabled" : "") + "\" title=\"" + Helper.htmlEncode(message(titleKey)) + "\""
               + attributes(params) + "></span>";
    }

    /**
     * A submit button labelled by the localized message labelKey that sends name=value (without a
     * name only the form is submitted).
     */
    public static String getJsInputLocalizedButton(BrowserInfo bi, String labelKey, String name, String value)
    {
        String label = Helper.htmlEncode(message(labelKey));
        String nameAttr = name == null || name.isEmpty() ? "" : " name=\"" + Helper.htmlEncode(name) + "\"";
        if (bi != null && bi.isLynx())
            return "<input type=\"submit\"" + nameAttr + " value=\"" + label + "\">";
        return "<button type=\"submit\" class=\"jsButton\"" + nameAttr + " value=\"" + Helper.htmlEncode(value) + "\">" + label + "</button>";
    }

    private static String message(String key)
    {
        return key == null || key.isEmpty() ? "" : LocalizedMessage.getSimpleMessage(key);
    }
}
