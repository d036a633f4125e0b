package mellevex.util;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedHelper;
import com.calretro.pacs.serverrole.ServerRole;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.json.simple.JSONObject;

/**
 * The common statics of the server: logging (DEBUG, INFOLOG, ERRORLOG, EXCEPTIONLOG,
 * TASKDINFOLOG, defaultCatch), text encodings (HTML, URL, SQL, processable, id-safe), file and
 * directory handling, running commands, date formats and password hashing.
 * <p>
 * Logging goes to log4j; a message without an ident is logged under the caller's class name.
 * Dates are kept in the DICOM forms YYYYMMDD, HHMMSS and YYYYMMDD_HHMMSS.
 */
public class Helper
{
    private Helper()
    {
    }

    // ------------------------------------------------------------------ logging

    /** Logger name of the task daemon's info messages. */
    private static final String TASKD_LOG = "taskd";

    /** The name of the class that called into Helper, skipping {@code skip} further frames. */
    public static String getMyCaller(int skip)
    {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        int found = 0;
        for (StackTraceElement e : st)
        {
            String cls = e.getClassName();
            if (cls.equals(Thread.class.getName()) || cls.equals(Helper.class.getName()) || cls.equals(Syslog.class.getName()))
                continue;
            if (found++ >= skip - 1)
                return cls;
        }
        return Helper.class.getName();
    }

    private static String caller()
    {
        return getMyCaller(1);
    }

    public static void DEBUG(String message)
    {
        LogManager.getLogger(caller()).debug(message);
    }

    /** Logs a throwable with its stack trace at debug level. */
    public static void DEBUG(Throwable th)
    {
        LogManager.getLogger(caller()).debug(throwable2String(th));
    }

    public static void DEBUG(String ident, String message)
    {
        LogManager.getLogger(ident == null ? caller() : ident).debug(message);
    }

    public static void INFOLOG(String message)
    {
        LogManager.getLogger(caller()).info(message);
    }

    public static void INFOLOG(String ident, String message)
    {
        LogManager.getLogger(ident == null ? caller() : ident).info(message);
    }

    public static void ERRORLOG(String message)
    {
        LogManager.getLogger(caller()).error(message);
    }

    public static void ERRORLOG(String ident, String message)
    {
        LogManager.getLogger(ident == null ? caller() : ident).error(message);
    }

    /** Logs the throwable with its stack trace as an error of the caller. */
    public static void EXCEPTIONLOG(Throwable th)
    {
        LogManager.getLogger(caller()).error(throwable2String(th));
    }

    /** Info messages of the task daemon, in their own log. */
    public static void TASKDINFOLOG(String message)
    {
        LogManager.getLogger(TASKD_LOG).info(message);
    }

    /**
     * The handling of an exception that the caller catches and does not pass on: it is logged as
     * an error of the caller, with its stack trace.
     */
    public static void defaultCatch(Throwable th)
    {
        LogManager.getLogger(caller()).error("Exception caught: " + throwable2String(th));
    }

    /** Logs a warning that the calling method is deprecated, naming it and its caller. */
    public static void deprecationWarning()
    {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        String method = st.length > 2 ? st[2].toString() : "?";
        String from = st.length > 3 ? st[3].toString() : "?";
        LogManager.getLogger(caller()).warn("Deprecated method " + method + " called from " + from);
    }

    /** Logs the current stack trace at debug level. */
    public static void debugTrace()
    {
        LogManager.getLogger(caller()).debug("Trace:\n" + stack2String(2));
    }

    public static void debugTrace(String message)
    {
        LogManager.getLogger(caller()).debug(message + "\n" + stack2String(2));
    }

    /** The message and stack trace of a throwable (with its causes); "null" for null. */
    public static String throwable2String(Throwable th)
    {
        if (th == null)
            return "null";
        StringWriter sw = new StringWriter();
        th.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /** The current thread's stack, leaving out this method and the {@code skip} frames above it. */
    public static String stack2String(int skip)
    {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        // 0 is getStackTrace, 1 is this method
        for (int i = 2 + Math.max(0, skip - 1); i < st.length; i++)
            sb.append("\tat ").append(st[i]).append('\n');
        return sb.toString();
    }

    /** The stack trace of the caller. */
    public static String getTrace()
    {
        return stack2String(2);
    }

    /** The class of the nearest compiled JSP on the stack, or null when no JSP called. */
    public static String getCallerJsp()
    {
        for (StackTraceElement e : Thread.currentThread().getStackTrace())
        {
            String cls = e.getClassName();
            if (cls.endsWith("_jsp") || cls.startsWith("org.apache.jsp."))
                return cls;
        }
        return null;
    }

    /** The characters of a string as hex codes, for logging what cannot be printed. */
    public static String debugHex(String value)
    {
        if (value == null)
            return " [null]";
        StringBuilder sb = new StringBuilder(" [hex:");
        for (int i = 0; i < value.length(); i++)
            sb.append(' ').append(Integer.toHexString(value.charAt(i)));
        return sb.append(']').toString();
    }

    // ------------------------------------------------------------------ printing objects

    /**
     * A readable form of any value for logs: arrays, collections and maps element by element,
     * throwables with their stack trace.
     */
    public static String toString(Object o)
    {
        if (o == null)
            return "null";
        if (o instanceof Throwable)
            return throwable2String((Throwable) o);
        if (o instanceof Object[])
        {
            Object[] a = (Object[]) o;
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < a.length; i++)
            {
                if (i > 0)
                    sb.append(", ");
                sb.append(a[i] instanceof StackTraceElement ? "\n\tat " + a[i] : toString(a[i]));
            }
            return sb.append(']').toString();
        }
        if (o.getClass().isArray())
        {
            int n = java.lang.reflect.Array.getLength(o);
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < n; i++)
                sb.append(i > 0 ? ", " : "").append(java.lang.reflect.Array.get(o, i));
            return sb.append(']').toString();
        }
        if (o instanceof Map)
        {
            StringBuilder sb = new StringBuilder("{");
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
            {
                sb.append(first ? "" : ", ").append(e.getKey()).append('=').append(toString(e.getValue()));
                first = false;
            }
            return sb.append('}').toString();
        }
        if (o instanceof Collection)
            return toString(((Collection<?>) o).toArray());
        return o.toString();
    }

    /** The elements of an array separated by commas. */
    public static String array2String(Object[] array)
    {
        if (array == null)
            return "null";
        return implode(array, ", ");
    }

    /** One "key=value" line per property, sorted by key. */
    public static String props2String(Properties props)
    {
        if (props == null)
            return "null";
        StringBuilder sb = new StringBuilder();
        for (String key : new TreeSet<String>(props.stringPropertyNames()))
            sb.append(key).append('=').append(props.getProperty(key)).append('\n');
        return sb.toString();
    }

    /** The method, address, headers and parameters of a request, one per line. */
    public static String request2String2(HttpServletRequest request)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(request.getMethod()).append(' ').append(request.getRequestURL());
        if (request.getQueryString() != null)
            sb.append('?').append(request.getQueryString());
        sb.append('\n');
        for (Enumeration<String> names = request.getHeaderNames(); names != null && names.hasMoreElements();)
        {
            String name = names.nextElement();
            sb.append("Header ").append(name).append(": ").append(request.getHeader(name)).append('\n');
        }
        for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet())
            sb.append("Parameter ").append(e.getKey()).append(": ").append(implode(e.getValue(), ", ")).append('\n');
        return sb.toString();
    }

    // ------------------------------------------------------------------ strings

    /** Replaces every occurrence of pattern; a null source gives "". */
    public static String replace(String source, String pattern, String template)
    {
        return SharedHelper.replace(source, pattern, template);
    }

    public static String replaceCaseInsensitively(String source, String pattern, String template)
    {
        if (source == null)
            return "";
        if (pattern == null || pattern.isEmpty())
            return source;
        String lowSource = source.toLowerCase();
        String lowPattern = pattern.toLowerCase();
        StringBuilder sb = new StringBuilder();
        int prev = 0;
        for (int hit = lowSource.indexOf(lowPattern); hit != -1; hit = lowSource.indexOf(lowPattern, prev))
        {
            sb.append(source, prev, hit).append(template == null ? "" : template);
            prev = hit + pattern.length();
        }
        return sb.append(source.substring(prev)).toString();
    }

    /** Null-safe equality. */
    public static boolean equals(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    public static <T> boolean IsAnyOf(T value, T[] candidates)
    {
        for (T c : candidates)
            if (equals(value, c))
                return true;
        return false;
    }

    /**
     * The characters a scheme allows: ranges written "a..z" and single characters, in one string,
     * for example "0..9a..zA..Z _.".
     */
    private static boolean inScheme(char c, String scheme)
    {
        for (int i = 0; i < scheme.length();)
        {
            if (i + 3 < scheme.length() && scheme.startsWith("..", i + 1))
            {
                if (c >= scheme.charAt(i) && c <= scheme.charAt(i + 3))
                    return true;
                i += 4;
            }
            else
            {
                if (c == scheme.charAt(i))
                    return true;
                i++;
            }
        }
        return false;
    }

    /** The index of the first character that the scheme does not allow, or -1. */
    public static int containsOnlyPos(String value, String scheme)
    {
        if (value == null)
            return -1;
        for (int i = 0; i < value.length(); i++)
            if (!inScheme(value.charAt(i), scheme))
                return i;
        return -1;
    }

    /** True when every character of value is allowed by the scheme (see containsOnlyPos). */
    public static boolean containsOnly(String value, String scheme)
    {
        return containsOnlyPos(value, scheme) == -1;
    }

    /** True when value holds any of the given characters. */
    public static boolean containsAny(String value, String chars)
    {
        if (value == null)
            return false;
        for (int i = 0; i < chars.length(); i++)
            if (value.indexOf(chars.charAt(i)) != -1)
                return true;
        return false;
    }

    /** The number with leading zeros up to the given length. */
    public static String getIntWithZeros(long number, int length)
    {
        StringBuilder sb = new StringBuilder(Long.toString(number));
        while (sb.length() < length)
            sb.insert(0, '0');
        return sb.toString();
    }

    public static final Comparator<String> compareCaseInSensitive = new Comparator<String>()
    {
        public int compare(String a, String b)
        {
            int c = a.compareToIgnoreCase(b);
            return c != 0 ? c : a.compareTo(b);
        }
    };

    /** Sorts the array in place, ignoring case, and returns it; null stays null. */
    public static String[] sortCaseInSensitive(String[] values)
    {
        if (values != null)
            Arrays.sort(values, compareCaseInSensitive);
        return values;
    }

    public static List<String> sortCaseInSensitive(List<String> values)
    {
        if (values != null)
            values.sort(compareCaseInSensitive);
        return values;
    }

    public static String implode(Object[] values, String separator)
    {
        StringBuilder sb = new StringBuilder();
        if (values != null)
            for (int i = 0; i < values.length; i++)
                sb.append(i > 0 ? separator : "").append(values[i]);
        return sb.toString();
    }

    public static String implode(Collection<?> values, String separator)
    {
        return implode(values == null ? null : values.toArray(), separator);
    }

    /**
     * Splits at each separator that is outside a quoted part; the quotes stay in the parts.
     * Returns null when a quote is not closed.
     */
    public static String[] splitNotQuoted(String value, String separator, char quote)
    {
        if (value == null)
            return null;
        List<String> parts = new ArrayList<String>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < value.length(); i++)
        {
            if (value.charAt(i) == quote)
                quoted = !quoted;
            else if (!quoted && value.startsWith(separator, i))
            {
                parts.add(value.substring(start, i));
                start = i + separator.length();
                i = start - 1;
            }
        }
        if (quoted)
            return null;
        parts.add(value.substring(start));
        return parts.toArray(new String[0]);
    }

    /**
     * One field of a command line that IMScript.parseCommandLine reads back unchanged: double
     * quoted, with backslash and double quote escaped.
     */
    public static String escapeString(String value)
    {
        if (value == null)
            value = "";
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Escapes backslashes and newlines with a backslash, so a value fits on one line. */
    public static String protect(String value)
    {
        if (value == null)
            return "";
        return value.replace("\\", "\\\\").replace("\n", "\\\n");
    }

    /** Reverses protect: a backslash takes the next character literally. */
    public static String unprotect(String value)
    {
        if (value == null)
            return null;
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length())
                c = value.charAt(++i);
            sb.append(c);
        }
        return sb.toString();
    }

    /** Joins items with commas; commas and backslashes in the items are protected by a backslash. */
    public static String encodeList(String[] items)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++)
        {
            if (i > 0)
                sb.append(',');
            sb.append(items[i] == null ? "" : items[i].replace("\\", "\\\\").replace(",", "\\,"));
        }
        return sb.toString();
    }

    /** The items of a list made by encodeList. */
    public static List<String> decomposeEncodedList(String encoded)
    {
        List<String> result = new ArrayList<String>();
        if (encoded == null)
            return result;
        for (int p = SharedHelper.findNextUnProtected(encoded, ','); p > -1; p = SharedHelper.findNextUnProtected(encoded, ','))
        {
            result.add(unprotect(encoded.substring(0, p)));
            encoded = encoded.substring(p + 1);
        }
        result.add(unprotect(encoded));
        return result;
    }

    /**
     * Makes a value usable inside an HTML or JavaScript identifier: letters and digits stay, except
     * 'X', which callers use as a separator; every other character becomes "_" and four hex
     * digits.
     */
    public static String encodeByRty(String value)
    {
        if (value == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c != 'X' && ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')))
                sb.append(c);
            else
                sb.append('_').append(String.format("%04x", (int) c));
        }
        return sb.toString();
    }

    public static String decodeByRty(String encoded)
    {
        if (encoded == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < encoded.length(); i++)
        {
            char c = encoded.charAt(i);
            if (c == '_' && i + 5 <= encoded.length())
            {
                sb.append((char) Integer.parseInt(encoded.substring(i + 1, i + 5), 16));
                i += 4;
            }
            else
                sb.append(c);
        }
        return sb.toString();
    }

    /** A value on one line for machine processing (URL encoded); null gives "". */
    public static String encodeProcessable(String value)
    {
        return value == null ? "" : URLEncodeUTF8(value);
    }

    public static String decodeProcessable(String value)
    {
        return URLDecodeUTF8(value);
    }

    // ------------------------------------------------------------------ HTML, URL, SQL

    public static String htmlEncode(String value)
    {
        return htmlEncode(value, false, false);
    }

    /** @param nbsp spaces become non-breaking spaces */
    public static String htmlEncode(String value, boolean nbsp)
    {
        return htmlEncode(value, nbsp, false);
    }

    /**
     * Encodes the HTML special characters, quotes included, so the result may stand in element
     * text, attributes and quoted script strings.
     *
     * @param nbsp spaces become non-breaking spaces
     * @param br line breaks become &lt;BR&gt;
     */
    public static String htmlEncode(String value, boolean nbsp, boolean br)
    {
        if (value == null)
            return "";
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                case ' ': sb.append(nbsp ? "&nbsp;" : " "); break;
                case '\r': if (!br) sb.append(c); break;
                case '\n': sb.append(br ? "<BR>" : "\n"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Reverses htmlEncode, numeric character references included. */
    public static String htmlDecode(String value)
    {
        if (value == null)
            return "";
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            int semi = c == '&' ? value.indexOf(';', i) : -1;
            if (semi == -1 || semi - i > 10)
            {
                sb.append(c);
                continue;
            }
            String ent = value.substring(i + 1, semi);
            String rep = null;
            if (ent.equals("amp")) rep = "&";
            else if (ent.equals("lt")) rep = "<";
            else if (ent.equals("gt")) rep = ">";
            else if (ent.equals("quot")) rep = "\"";
            else if (ent.equals("apos")) rep = "'";
            else if (ent.equals("nbsp")) rep = " ";
            else if (ent.startsWith("#x") || ent.startsWith("#X"))
                try { rep = new String(Character.toChars(Integer.parseInt(ent.substring(2), 16))); } catch (IllegalArgumentException e) { }
            else if (ent.startsWith("#"))
                try { rep = new String(Character.toChars(Integer.parseInt(ent.substring(1)))); } catch (IllegalArgumentException e) { }
            if (rep == null)
                sb.append(c);
            else
            {
                sb.append(rep);
                i = semi;
            }
        }
        return sb.toString();
    }

    /** A header row of a 3D table: one header cell for each comma separated title. */
    public static String header3D(String titles)
    {
        StringBuilder sb = new StringBuilder("<TR class=HeaderRow>");
        for (String t : (titles == null ? "" : titles).split(",", -1))
            sb.append(headerCell3D(t));
        return sb.append("</TR>").toString();
    }

    public static String headerCell3D(String text)
    {
        return headerCell3D(text, "left", 1);
    }

    public static String headerCell3D(String text, String align, int colspan)
    {
        return "<TH class=Header3D nowrap align=" + align + (colspan > 1 ? " colspan=" + colspan : "") + ">" + text + "</TH>";
    }

    public static String URLEncode(String value, String encoding)
    {
        if (value == null)
            return "";
        try
        {
            return URLEncoder.encode(value, encoding);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public static String URLDecode(String value, String encoding)
    {
        if (value == null)
            return "";
        try
        {
            return URLDecoder.decode(value, encoding);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public static String URLEncode(String value)
    {
        return URLEncode(value, "UTF-8");
    }

    public static String URLDecode(String value)
    {
        return URLDecode(value, "UTF-8");
    }

    public static String URLEncodeUTF8(String value)
    {
        return URLEncode(value, "UTF-8");
    }

    public static String URLDecodeUTF8(String value)
    {
        return URLDecode(value, "UTF-8");
    }

    public static String URLEncodeLatin1(String value)
    {
        return URLEncode(value, "ISO-8859-1");
    }

    public static String URLDecodeLatin1(String value)
    {
        return URLDecode(value, "ISO-8859-1");
    }

    /**
     * Decodes what a browser's escape() made: %XX and %uXXXX. With mode 1 (HTML content) the
     * characters outside ASCII become numeric character references.
     */
    public static String unescape(String value, int mode)
    {
        if (value == null)
            return null;
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            try
            {
                if (c == '%' && i + 6 <= value.length() && value.charAt(i + 1) == 'u')
                {
                    c = (char) Integer.parseInt(value.substring(i + 2, i + 6), 16);
                    i += 5;
                }
                else if (c == '%' && i + 3 <= value.length())
                {
                    c = (char) Integer.parseInt(value.substring(i + 1, i + 3), 16);
                    i += 2;
                }
                else if (c == '+')
                    c = ' ';
            }
            catch (NumberFormatException e)
            {
                // not an escape: the '%' stays
            }
            sb.append(c);
        }
        return mode == 1 ? convertUnicode(sb.toString(), 1) : sb.toString();
    }

    /**
     * Mode 0 (plain text): numeric character references become the characters. Mode 1 (HTML):
     * characters outside ASCII become numeric character references. Null stays null.
     */
    public static String convertUnicode(String value, int mode)
    {
        if (value == null)
            return null;
        StringBuilder sb = new StringBuilder(value.length());
        if (mode == 1)
        {
            for (int i = 0; i < value.length(); i++)
            {
                char c = value.charAt(i);
                if (c > 127)
                    sb.append("&#").append((int) c).append(';');
                else
                    sb.append(c);
            }
            return sb.toString();
        }
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            int semi = value.indexOf(';', i);
            if (c == '&' && i + 2 < value.length() && value.charAt(i + 1) == '#' && semi > i + 2 && semi - i < 10)
            {
                try
                {
                    sb.appendCodePoint(Integer.parseInt(value.substring(i + 2, semi)));
                    i = semi;
                    continue;
                }
                catch (IllegalArgumentException e)
                {
                    // not a reference
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** A value for a quoted SQL string literal: backslash and quotes are escaped. */
    public static String sqlEncode(String value)
    {
        return sqlEncode(value, false);
    }

    /** @param isLike the value is a LIKE pattern, so '%' and '_' are escaped too */
    public static String sqlEncode(String value, boolean isLike)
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
                case '\0': sb.append("\\0"); break;
                case '%': sb.append(isLike ? "\\%" : "%"); break;
                case '_': sb.append(isLike ? "\\_" : "_"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The parameters of a request as a query string, leaving out the named ones. */
    public static String passParamsExcept(Map<String, String[]> parameters, Collection<String> except)
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String[]> e : new TreeMap<String, String[]>(parameters).entrySet())
        {
            if (except != null && except.contains(e.getKey()))
                continue;
            for (String v : e.getValue())
                sb.append(sb.length() > 0 ? "&" : "").append(URLEncodeUTF8(e.getKey())).append('=').append(URLEncodeUTF8(v));
        }
        return sb.toString();
    }

    public static String passParamsExcept(HttpServletRequest request, Collection<String> except)
    {
        return passParamsExcept(request.getParameterMap(), except);
    }

    public static String passParamsExcept(HttpServletRequest request, String except)
    {
        return passParamsExcept(request.getParameterMap(), Arrays.asList(except));
    }

    // ------------------------------------------------------------------ properties and JSON

    /** The filters kept in a request context: the "qf_" parameters that have a value, by column. */
    public static Properties readFiltersFromProps(Properties props)
    {
        Properties filters = new Properties();
        for (String key : props.stringPropertyNames())
        {
            String value = props.getProperty(key);
            if (key.startsWith("qf_") && value != null && value.length() > 0)
                filters.setProperty(key.substring(3), value);
        }
        return filters;
    }

    /** A new set holding the first properties, and the second where both name the same key. */
    public static Properties mergeProperties(Properties first, Properties second)
    {
        Properties result = new Properties();
        if (first != null)
            result.putAll(first);
        if (second != null)
            result.putAll(second);
        return result;
    }

    /** An integer setting; a value that is no number is logged with the message, and def used. */
    public static int getIntProperty(Properties props, String key, int def, String errorMessage)
    {
        String value = props == null ? null : props.getProperty(key);
        if (value == null || value.trim().isEmpty())
            return def;
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            ERRORLOG(errorMessage + value);
            return def;
        }
    }

    /**
     * Merges the validation answers of the peers: each distinct answer maps to the peers that gave
     * it, separated by commas.
     */
    public static HashMap<String, String> mergeValidateResult(HashMap<String, String> result)
    {
        HashMap<String, String> merged = new HashMap<String, String>();
        if (result == null)
            return merged;
        for (Map.Entry<String, String> e : new TreeMap<String, String>(result).entrySet())
        {
            String answer = e.getValue() == null ? "" : e.getValue();
            String peers = merged.get(answer);
            merged.put(answer, peers == null ? e.getKey() : peers + "," + e.getKey());
        }
        return merged;
    }

    public static Object getJsonElement(JSONObject json, String key)
    {
        return json == null ? null : json.get(key);
    }

    /** The string under key, or null when there is none or it is no string. */
    public static String getJsonString(JSONObject json, String key)
    {
        Object o = getJsonElement(json, key);
        return o instanceof String ? (String) o : null;
    }

    /** The whole number under key, or null when there is none or it is no number. */
    public static Long getJsonLong(JSONObject json, String key)
    {
        Object o = getJsonElement(json, key);
        return o instanceof Number ? Long.valueOf(((Number) o).longValue()) : null;
    }

    // ------------------------------------------------------------------ users and numbers

    /** The row of the user in the access table, column by column; empty when not found. */
    public static Properties getUserInfo(String userId) throws SQLException
    {
        Properties result = new Properties();
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams("select * from Access where USERID=?", userId);
             ResultSet rs = sps.executeQuery())
        {
            if (rs.next())
            {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++)
                {
                    String v = rs.getString(i);
                    result.setProperty(md.getColumnLabel(i), v == null ? "" : v);
                }
            }
        }
        return result;
    }

    public static String getUserName(Session session, String userId)
    {
        return getUserName(session, userId, false);
    }

    /**
     * The user's name as the session shows person names; "" when unknown, or the user id when
     * idIfEmpty is set.
     */
    public static String getUserName(Session session, String userId, boolean idIfEmpty)
    {
        String name = "";
        try
        {
            name = getUserInfo(userId).getProperty("USERNAME", "");
            if (name.length() > 0)
                name = IMType.getTypeFor("PN").displayText(session, name);
        }
        catch (Exception e)
        {
            defaultCatch(e);
        }
        return (name == null || name.isEmpty()) && idIfEmpty ? userId : (name == null ? "" : name);
    }

    private static final AtomicInteger COUNTER = new AtomicInteger();

    /** A number that grows with each call in this process. */
    public static int getCounter()
    {
        return COUNTER.incrementAndGet();
    }

    /**
     * The next number of a named sequence kept in VAR/generated/&lt;name&gt;; a new sequence starts
     * at seed. Processes share the sequence through a file lock.
     */
    public static synchronized int handleGeneratedNumber(String name, int seed)
    {
        File dir = new File(IMEnvBase.getEnv("VAR"), "generated");
        dir.mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(new File(dir, name), "rw");
             FileLock lock = raf.getChannel().lock())
        {
            String last = raf.length() > 0 ? raf.readLine() : null;
            int next = (last == null || last.trim().isEmpty()) ? seed : Integer.parseInt(last.trim()) + 1;
            raf.setLength(0);
            raf.seek(0);
            raf.writeBytes(next + "\n");
            return next;
        }
        catch (IOException | NumberFormatException e)
        {
            throw new IllegalStateException("Generated number " + name + " is not available", e);
        }
    }

    /** A new id for an auto generated field: the next number of the field's own sequence. */
    public static Long generateUniqueIdOnTop(Session session, String field)
    {
        return generateUniqueIdOnTop(field);
    }

    public static Long generateUniqueIdOnTop(String field)
    {
        return Long.valueOf(handleGeneratedNumber("autogen_" + field, 1));
    }

    // ------------------------------------------------------------------ passwords

    /** Thrown by checkAndConvertPwd when the password matches a stored hash of the old, weak kind. */
    public static class LegacyPasswordException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public LegacyPasswordException()
        {
            super("password is stored with a legacy hash");
        }
    }

    private static final String PWD_ALGORITHM = "PBKDF2WithHmacSHA512";
    private static final int PWD_ITERATIONS = 10000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static byte[] pbkdf2(String pwd, byte[] salt, int iterations, int bytes) throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        PBEKeySpec spec = new PBEKeySpec(pwd.toCharArray(), salt, iterations, bytes * 8);
        return SecretKeyFactory.getInstance(PWD_ALGORITHM).generateSecret(spec).getEncoded();
    }

    private static String hex(byte[] b)
    {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b)
            sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static byte[] unhex(String s)
    {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /**
     * A salted hash of the password: "iterations:salt:hash" (hex), at least 113 characters long,
     * which is what the weak password check counts as strong.
     */
    public static String encodePwd(String pwd) throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        return PWD_ITERATIONS + ":" + hex(salt) + ":" + hex(pbkdf2(pwd == null ? "" : pwd, salt, PWD_ITERATIONS, 64));
    }

    /** encodePwd, or null (logged) when the hash cannot be made. */
    public static String encodePwdNoThrow(String pwd)
    {
        try
        {
            return encodePwd(pwd);
        }
        catch (NoSuchAlgorithmException | InvalidKeySpecException e)
        {
            defaultCatch(e);
            return null;
        }
    }

    /** The unsalted hash that older versions stored (hex SHA-1). */
    private static String legacyPwd(String pwd) throws NoSuchAlgorithmException
    {
        return hex(MessageDigest.getInstance("SHA-1").digest((pwd == null ? "" : pwd).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Whether pwd matches the stored hash. An empty stored value matches only an empty
     * password. A platform without the hash algorithms throws IllegalStateException.
     */
    public static boolean checkPwd(String pwd, String stored)
    {
        if (stored == null || stored.isEmpty())
            return pwd == null || pwd.isEmpty();
        String[] parts = stored.split(":");
        try
        {
            if (parts.length != 3)
                return MessageDigest.isEqual(legacyPwd(pwd).getBytes(StandardCharsets.US_ASCII), stored.toLowerCase().getBytes(StandardCharsets.US_ASCII));
            byte[] expected = unhex(parts[2]);
            byte[] actual = pbkdf2(pwd == null ? "" : pwd, unhex(parts[1]), Integer.parseInt(parts[0]), expected.length);
            return MessageDigest.isEqual(expected, actual);
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        catch (NoSuchAlgorithmException | InvalidKeySpecException e)
        {
            throw new IllegalStateException("Password hashing is not available", e);
        }
    }

    /**
     * checkPwd for a login: a match against a legacy hash throws LegacyPasswordException, so that
     * the caller stores the password again with encodePwd.
     */
    public static boolean checkAndConvertPwd(String pwd, String stored) throws LegacyPasswordException, NoSuchAlgorithmException, InvalidKeySpecException
    {
        if (stored != null && !stored.isEmpty() && stored.split(":").length != 3)
        {
            if (checkPwd(pwd, stored))
                throw new LegacyPasswordException();
            return false;
        }
        return checkPwd(pwd, stored);
    }

    // ------------------------------------------------------------------ dates

    private static String format(String pattern, Date date)
    {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** The current local time as "yyyy-MM-dd HH:mm:ss". */
    public static String getTimeDate()
    {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /** YYYYMMDD */
    public static String calcDayStr(Calendar cal)
    {
        return String.format("%1$tY%1$tm%1$td", cal);
    }

    /** YYYYMMDD_HHMMSS */
    public static String calcDayTimeStr(Calendar cal)
    {
        return String.format("%1$tY%1$tm%1$td_%1$tH%1$tM%1$tS", cal);
    }

    /** The time as the SQL value of a date-time column of the given type. */
    public static String calcDayTimeStrForSQL(Calendar cal, IMType type)
    {
        return type.convertSQL(calcDayTimeStr(cal));
    }

    /**
     * Reads YYYYMMDD, YYYYMMDD_HHMM[SS] or YYYYMMDDHHMM[SS] (separators '-', ':', '.', ' ' are
     * ignored); null when the date cannot be read.
     */
    public static GregorianCalendar getCalendarFromDate(String date)
    {
        if (date == null)
            return null;
        String d = date.replaceAll("[-:. ]", "").replace("_", "");
        if (d.length() < 8 || !containsOnly(d, "0..9"))
            return null;
        GregorianCalendar cal = new GregorianCalendar();
        cal.clear();
        cal.set(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4, 6)) - 1, Integer.parseInt(d.substring(6, 8)),
                d.length() >= 10 ? Integer.parseInt(d.substring(8, 10)) : 0,
                d.length() >= 12 ? Integer.parseInt(d.substring(10, 12)) : 0,
                d.length() >= 14 ? Integer.parseInt(d.substring(12, 14)) : 0);
        return cal;
    }

    /** YYYYMMDD */
    public static String longToDate(long millis)
    {
        return format("yyyyMMdd", new Date(millis));
    }

    /** HHMMSS */
    public static String longToTime(long millis)
    {
        return format("HHmmss", new Date(millis));
    }

    /** YYYYMMDDHHMMSS: the 14 digits of a task name's date (Taskd.createTaskObjectFromName) */
    public static String longToDateTime(long millis)
    {
        return format("yyyyMMddHHmmss", new Date(millis));
    }

    /** "yyyy-MM-dd HH:mm:ss", for people to read. */
    public static String longToDateTimeSeparated(long millis)
    {
        return format("yyyy-MM-dd HH:mm:ss", new Date(millis));
    }

    public static String longToDateTimeSeparatedUTC(long millis)
    {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static int tmSeconds(String tm)
    {
        String t = tm == null ? "" : tm.replace(":", "").trim();
        if (t.isEmpty())
            return 0;
        int h = Integer.parseInt(t.substring(0, Math.min(2, t.length())));
        int m = t.length() >= 4 ? Integer.parseInt(t.substring(2, 4)) : 0;
        int s = t.length() >= 6 ? Integer.parseInt(t.substring(4, 6)) : 0;
        return h * 3600 + m * 60 + s;
    }

    /** The sum of two durations in the form HHMM[SS], as HHMMSS; empty counts as zero. */
    public static String addTimes(String time1, String time2)
    {
        int sum = tmSeconds(time1) + tmSeconds(time2);
        return getIntWithZeros(sum / 3600, 2) + getIntWithZeros(sum / 60 % 60, 2) + getIntWithZeros(sum % 60, 2);
    }

    // ------------------------------------------------------------------ text files

    private static String readTextFile(String fileName, Charset cs)
    {
        if (fileName == null)
            return null;
        try
        {
            return new String(Files.readAllBytes(Paths.get(fileName)), cs);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /** The whole file in the platform encoding, or null when it cannot be read. */
    public static String readTextFile(String fileName)
    {
        return readTextFile(fileName, Charset.defaultCharset());
    }

    public static String readTextFileUTF8(String fileName)
    {
        return readTextFile(fileName, StandardCharsets.UTF_8);
    }

    private static boolean writeFile(String fileName, String content, Charset cs, boolean append)
    {
        try
        {
            Files.write(Paths.get(fileName), (content == null ? "" : content).getBytes(cs), StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                    append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
            return true;
        }
        catch (IOException e)
        {
            ERRORLOG("Helper.writeTextFile", "Writing " + fileName + " failed: " + e);
            return false;
        }
    }

    /** Writes the file in the platform encoding; false (logged) when it fails. */
    public static boolean writeTextFile(String fileName, String content)
    {
        return writeFile(fileName, content, Charset.defaultCharset(), false);
    }

    /** Writes the file in ISO-8859-1; mode 1 appends, any other mode replaces the file. */
    public static boolean writeTextFileISO(String fileName, String content, int mode)
    {
        return writeFile(fileName, content, StandardCharsets.ISO_8859_1, mode == 1);
    }

    public static boolean appendTextFile(String fileName, String content)
    {
        return writeFile(fileName, content, Charset.defaultCharset(), true);
    }

    // ------------------------------------------------------------------ directories

    public static DirectoryStream<Path> getDirectoryStream(String dir)
    {
        return getDirectoryStream(dir, "*");
    }

    public static DirectoryStream<Path> getDirectoryStream(Path dir)
    {
        return getDirectoryStream(dir, "*");
    }

    public static DirectoryStream<Path> getDirectoryStream(String dir, String glob)
    {
        return dir == null ? null : getDirectoryStream(Paths.get(dir), glob);
    }

    /** The entries of dir matching glob; null (logged) when the directory cannot be read. */
    public static DirectoryStream<Path> getDirectoryStream(Path dir, String glob)
    {
        try
        {
            return Files.newDirectoryStream(dir, glob);
        }
        catch (IOException e)
        {
            DEBUG("Helper.getDirectoryStream", "Cannot list " + dir + ": " + e);
            return null;
        }
    }

    public static String[] getDirectoryContentAsStringArray(String dir)
    {
        return getDirectoryContentAsStringArray(dir, "*");
    }

    /** The sorted names in dir matching glob, or null when the directory cannot be read. */
    public static String[] getDirectoryContentAsStringArray(String dir, String glob)
    {
        try (DirectoryStream<Path> ds = getDirectoryStream(dir, glob))
        {
            if (ds == null)
                return null;
            List<String> names = new ArrayList<String>();
            for (Path p : ds)
                names.add(p.getFileName().toString());
            String[] result = names.toArray(new String[0]);
            Arrays.sort(result);
            return result;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /** The sorted names in dir that the filter accepts, or null when dir cannot be read. */
    public static String[] getDirectoryContentAsStringArray(String dir, DirectoryStream.Filter<? super Path> filter)
    {
        List<String> names = new ArrayList<String>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(Paths.get(dir), filter))
        {
            for (Path p : ds)
                names.add(p.getFileName().toString());
        }
        catch (IOException e)
        {
            return null;
        }
        String[] result = names.toArray(new String[0]);
        Arrays.sort(result);
        return result;
    }

    public static String[] getFileNamesNotDirectories(String dir)
    {
        return getFileNamesNotDirectories(dir, Integer.MAX_VALUE);
    }

    /** At most num names of plain files in dir, sorted; null when dir cannot be read. */
    public static String[] getFileNamesNotDirectories(String dir, int num)
    {
        File[] files = new File(dir).listFiles(File::isFile);
        if (files == null)
            return null;
        String[] names = getNamesFromFiles(files);
        Arrays.sort(names);
        return names.length > num ? Arrays.copyOf(names, num) : names;
    }

    public static String[] getFileNamesNotDirectories(File dir)
    {
        return getFileNamesNotDirectories(dir.getPath());
    }

    public static String[] getNamesFromFiles(File[] files)
    {
        if (files == null)
            return null;
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++)
            names[i] = files[i].getName();
        return names;
    }

    public static boolean removeDirectoryRecursively(String dir)
    {
        return removeDirectoryRecursively(dir, false);
    }

    /**
     * Removes the directory with all it holds, or with contentOnly only what it holds. A missing
     * directory counts as removed; failures are logged and give false.
     */
    public static boolean removeDirectoryRecursively(String dir, boolean contentOnly)
    {
        if (dir == null)
            return false;
        try
        {
            return new DirectoryRemover().remove(dir, contentOnly);
        }
        catch (IOException e)
        {
            ERRORLOG("Helper.removeDirectoryRecursively", "Removing " + dir + " failed: " + e);
            return false;
        }
    }

    /** A new directory under TMP whose name starts with prefix; null (logged) when it fails. */
    public static File createTempDirectory(String prefix)
    {
        try
        {
            String tmp = IMEnvBase.getEnv("TMP");
            return (tmp == null ? Files.createTempDirectory(prefix) : Files.createTempDirectory(Paths.get(tmp), prefix)).toFile();
        }
        catch (IOException e)
        {
            defaultCatch(e);
            return null;
        }
    }

    // ------------------------------------------------------------------ moving and copying

    public static boolean renameTo(File from, File to) throws IOException
    {
        return renameTo(from.toPath(), to.toPath(), false);
    }

    public static boolean renameTo(File from, File to, boolean doubleCheck) throws IOException
    {
        return renameTo(from.toPath(), to.toPath(), doubleCheck);
    }

    public static boolean renameTo(Path from, Path to) throws IOException
    {
        return renameTo(from, to, false);
    }

    /**
     * Moves a file or directory, replacing the target; throws when the move fails. With
     * doubleCheck the result is checked on disk afterwards.
     */
    public static boolean renameTo(Path from, Path to, boolean doubleCheck) throws IOException
    {
        try
        {
            Files.move(from, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
        catch (java.nio.file.AtomicMoveNotSupportedException e)
        {
            Files.move(from, to, StandardCopyOption.REPLACE_EXISTING);
        }
        if (doubleCheck && (Files.exists(from) || !Files.exists(to)))
            throw new IOException("Renaming " + from + " to " + to + " did not take effect");
        return true;
    }

    /** renameTo that logs a failure and returns false instead of throwing. */
    public static boolean renameToNotThrowsException(File from, File to)
    {
        try
        {
            return renameTo(from, to);
        }
        catch (IOException e)
        {
            ERRORLOG("Helper.renameToNotThrowsException", "Renaming " + from + " to " + to + " failed: " + e);
            return false;
        }
    }

    public static boolean renameToNotThrowsException(String from, File to)
    {
        return renameToNotThrowsException(new File(from), to);
    }

    public static boolean renameAllFiles(String fromDir, String toDir) throws IOException
    {
        return renameAllFiles(new File(fromDir), new File(toDir));
    }

    /**
     * Moves every entry of fromDir into toDir (created when missing). False when fromDir cannot be
     * listed; a move that fails throws, and the entries moved before stay moved.
     */
    public static boolean renameAllFiles(File fromDir, File toDir) throws IOException
    {
        String[] names = fromDir.list();
        if (names == null)
            return false;
        Files.createDirectories(toDir.toPath());
        for (String name : names)
            renameTo(new File(fromDir, name), new File(toDir, name));
        return true;
    }

    public static boolean renameAllFiles(Path fromDir, Path toDir) throws IOException
    {
        return renameAllFiles(fromDir.toFile(), toDir.toFile());
    }

    public static boolean moveFiles(File fromDir, File toDir)
    {
        return moveFiles(fromDir, toDir, "");
    }

    /** Moves the files of fromDir into toDir, each name given the prefix. */
    public static boolean moveFiles(File fromDir, File toDir, String prefix)
    {
        File[] files = fromDir.listFiles();
        if (files == null)
            return false;
        toDir.mkdirs();
        boolean ok = true;
        for (File f : files)
            ok &= renameToNotThrowsException(f, new File(toDir, (prefix == null ? "" : prefix) + f.getName()));
        return ok;
    }

    /** Copies a file, replacing the target and keeping the modification time. */
    public static void copy(File from, File to) throws IOException
    {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
    }

    public static boolean copyAdvanced(String from, String to, boolean into, String option) throws IOException
    {
        return copyAdvanced(from, to, into, new String[] { option });
    }

    /**
     * Copies with cp and the given one-letter options ("r", "p", "f"). With into the source itself
     * is copied into the target; else what the source directory holds is copied into the target.
     * A cp that cannot be run throws.
     */
    public static boolean copyAdvanced(String from, String to, boolean into, String[] options) throws IOException
    {
        List<String> cmd = new ArrayList<String>();
        cmd.add("cp");
        for (String o : options)
            cmd.add("-" + o);
        cmd.add(into ? from : from + "/.");
        cmd.add(to);
        RunCommandResult rcr = runCommandEx(cmd.toArray(new String[0]));
        if (rcr.getException() instanceof IOException)
            throw (IOException) rcr.getException();
        if (rcr.getExitCode() != 0)
            ERRORLOG("Helper.copyAdvanced", "Copying " + from + " to " + to + " failed: " + rcr.getError());
        return rcr.getExitCode() == 0;
    }

    /** True when both files exist and hold the same bytes; a read error throws. */
    public static boolean filesAreIdentical(File a, File b) throws IOException
    {
        return a.isFile() && b.isFile() && Files.mismatch(a.toPath(), b.toPath()) == -1;
    }

    /**
     * Creates a lock file, trying once a second for up to the given number of seconds while
     * another holder has it. False when it stays taken.
     */
    public static boolean createLockFile(String fileName, int seconds) throws InterruptedException
    {
        for (int i = 0;; i++)
        {
            try
            {
                new File(fileName).getParentFile().mkdirs();
                if (new File(fileName).createNewFile())
                    return true;
            }
            catch (IOException e)
            {
                ERRORLOG("Helper.createLockFile", "Cannot create " + fileName + ": " + e);
                return false;
            }
            if (i >= seconds)
                return false;
            Thread.sleep(1000);
        }
    }

    public static boolean removeLockFile(String fileName)
    {
        return new File(fileName).delete();
    }

    /** Unpacks a zip file into dir; with flat the folders inside the archive are dropped. */
    public static void extractFilesFromZip(String zipFile, String dir, boolean flat) throws IOException
    {
        Path target = Paths.get(dir).toAbsolutePath().normalize();
        Files.createDirectories(target);
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile))))
        {
            for (ZipEntry e; (e = zis.getNextEntry()) != null;)
            {
                String name = flat ? new File(e.getName()).getName() : e.getName();
                Path out = target.resolve(name).normalize();
                if (!out.startsWith(target))
                    throw new IOException("Zip entry outside the target: " + e.getName());
                if (e.isDirectory())
                {
                    if (!flat)
                        Files.createDirectories(out);
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(zis, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public static boolean doSerialize(Object o, File f)
    {
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f)))
        {
            oos.writeObject(o);
            return true;
        }
        catch (IOException e)
        {
            defaultCatch(e);
            return false;
        }
    }

    /** The object written by doSerialize, or null (logged) when it cannot be read. */
    public static Object doDeSerialize(File f)
    {
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f)))
        {
            return ois.readObject();
        }
        catch (IOException | ClassNotFoundException e)
        {
            defaultCatch(e);
            return null;
        }
    }

    // ------------------------------------------------------------------ shared repositories

    /**
     * Creates (or with create false deletes) the test file "&lt;name&gt;-&lt;local host id&gt;" in
     * folder. Returns "" when it worked, else the error.
     */
    public static String createDeleteFile(String folder, String name, boolean create)
    {
        File f = new File(folder, name + "-" + ServerRole.getLocalHost().getId());
        try
        {
            if (create)
            {
                Files.write(f.toPath(), new byte[0]);
                return "";
            }
            Files.deleteIfExists(f.toPath());
            return "";
        }
        catch (IOException e)
        {
            return (create ? "Cannot create " : "Cannot delete ") + f + ": " + e.getMessage() + "\n";
        }
    }

    /** "" when folder holds the file, else the error. */
    public static String checkFile(String folder, String fileName)
    {
        File f = new File(folder, fileName);
        return f.exists() ? "" : "File " + f + " is not seen here\n";
    }

    public static String checkRepoFiles(String repoEnv, String fileName)
    {
        return checkRepoFiles(repoEnv, fileName, null);
    }

    /**
     * Checks that the test file is seen in the root and in each mount of the repository named by
     * the environment variable, leaving out the mounts in skipMounts. "" when all is seen.
     */
    public static String checkRepoFiles(String repoEnv, String fileName, Set<String> skipMounts)
    {
        String repoPath = IMEnvBase.getEnv(repoEnv);
        if (repoPath == null)
            return "Path is not set for repository " + repoEnv + "\n";
        StringBuilder error = new StringBuilder(checkFile(repoPath, fileName));
        for (String mount : getMounts(repoPath))
            if (skipMounts == null || !skipMounts.contains(mount))
                error.append(checkFile(repoPath + "/" + mount, fileName));
        return error.toString();
    }

    /** The mounts listed (backslash separated) under mountPoints in repository.cfg. */
    private static List<String> getMounts(String repoPath)
    {
        IMProperties props = new IMProperties();
        props.recRead(repoPath + "/repository.cfg");
        List<String> mounts = new ArrayList<String>();
        for (StringTokenizer st = new StringTokenizer(props.getProperty("mountPoints", "").trim(), "\\"); st.hasMoreTokens();)
            mounts.add(st.nextToken());
        return mounts;
    }

    /**
     * Checks that in the folder of the environment variable no test file starting with prefix is
     * seen other than own: that folder must not be shared with other hosts.
     */
    public static String checkFileStartingWith(String env, String prefix, String own)
    {
        String folder = IMEnvBase.getEnv(env);
        if (folder == null)
            return "";
        String[] names = new File(folder).list();
        StringBuilder error = new StringBuilder();
        if (names != null)
            for (String n : names)
                if (n.startsWith(prefix) && !n.equals(own))
                    error.append("File ").append(folder).append('/').append(n).append(" of another host is seen in a local folder\n");
        return error.toString();
    }

    /**
     * The mounts of the DICOM data repository that hold data of an origin server and are read
     * only here: listed (backslash separated) under originMounts in its repository.cfg.
     */
    public static Set<String> getOriginDataMounts()
    {
        Set<String> result = new HashSet<String>();
        String repoPath = IMEnvBase.getEnv("REPOSITORY_DICOM_DATA");
        if (repoPath == null)
            return result;
        IMProperties props = new IMProperties();
        props.recRead(repoPath + "/repository.cfg");
        for (StringTokenizer st = new StringTokenizer(props.getProperty("originMounts", "").trim(), "\\"); st.hasMoreTokens();)
            result.add(st.nextToken());
        return result;
    }

    // ------------------------------------------------------------------ DICOM objects and tasks

    /** Object files are named "&lt;kind&gt;.&lt;SOP instance UID&gt;"; null when there is no dot. */
    public static String getInstanceUIDFromFileName(String fileName)
    {
        if (fileName == null)
            return null;
        String name = new File(fileName).getName();
        int p = name.indexOf('.');
        return p < 0 || p == name.length() - 1 ? null : name.substring(p + 1);
    }

    /** Size of a file from which on its processing gets the memory resource of the task daemon. */
    private static final long LOTS_OF_MEMORY_BYTES = 100L * 1024 * 1024;

    public static boolean needsLotsOfMemory(String fileName)
    {
        return fileName != null && new File(fileName).length() >= LOTS_OF_MEMORY_BYTES;
    }

    /**
     * The package name of a component for a Java task command: the last folder of the
     * component's path ("/home/medsrv/component/qr" gives "qr").
     */
    public static String convertPathForJavaTask(String path)
    {
        if (path == null)
            return null;
        String p = path;
        while (p.endsWith("/"))
            p = p.substring(0, p.length() - 1);
        return p.substring(p.lastIndexOf('/') + 1);
    }

    // ------------------------------------------------------------------ commands

    private static RunCommandResult run(String[] cmd, String[] env, String inputFile)
    {
        try
        {
            ProcessBuilder pb = new ProcessBuilder(cmd);
            if (env != null)
            {
                pb.environment().clear();
                for (String e : env)
                {
                    int p = e.indexOf('=');
                    if (p > 0)
                        pb.environment().put(e.substring(0, p), e.substring(p + 1));
                }
            }
            if (inputFile != null)
                pb.redirectInput(new File(inputFile));
            Process proc = pb.start();
            if (inputFile == null)
                proc.getOutputStream().close();
            StringWriter out = new StringWriter();
            StringWriter err = new StringWriter();
            Thread to = new Thread(new StreamGobbler(proc.getInputStream(), out));
            Thread te = new Thread(new StreamGobbler(proc.getErrorStream(), err));
            to.start();
            te.start();
            int code = proc.waitFor();
            to.join();
            te.join();
            return new RunCommandResult(out.toString(), err.toString(), code);
        }
        catch (IOException e)
        {
            return new RunCommandResult("", e.toString(), -1, e);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            return new RunCommandResult("", e.toString(), -1, e);
        }
    }

    public static RunCommandResult runCommandEx(String[] cmd)
    {
        return runCommandEx(cmd, null, null);
    }

    public static RunCommandResult runCommandEx(String[] cmd, String[] env)
    {
        return runCommandEx(cmd, env, null);
    }

    /**
     * Runs a command and waits for it. env (when not null) is the whole environment, as
     * "NAME=value"; inputFile (when not null) is its standard input. A command that cannot be
     * started gives exit code -1 and the exception.
     */
    public static RunCommandResult runCommandEx(String[] cmd, String[] env, String inputFile)
    {
        DEBUG("Helper.runCommandEx", "running " + toString(cmd));
        RunCommandResult r = run(cmd, env, inputFile);
        if (r.getExitCode() != 0)
            DEBUG("Helper.runCommandEx", "exit code " + r.getExitCode() + " of " + toString(cmd) + ": " + r.getError());
        return r;
    }

    /** runCommandEx that with verbose logs the command and all its output at info level. */
    public static RunCommandResult runCommandExPb(boolean verbose, String[] cmd)
    {
        RunCommandResult r = runCommandEx(cmd);
        if (verbose)
            INFOLOG("Helper.runCommandExPb", toString(cmd) + " -> " + r);
        return r;
    }

    public static String runCommand(String[] cmd)
    {
        return runCommand(cmd, null);
    }

    /** Runs a command and gives its standard output; a failure is logged. */
    public static String runCommand(String[] cmd, String[] env)
    {
        RunCommandResult r = runCommandEx(cmd, env);
        if (r.getExitCode() != 0)
            ERRORLOG("Helper.runCommand", "Command " + toString(cmd) + " failed with " + r.getExitCode() + ": " + r.getError());
        return r.getOutput();
    }
}
