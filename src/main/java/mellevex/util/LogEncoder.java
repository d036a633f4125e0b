package mellevex.util;

/**
 * Encodes a value for one field of a space separated log line: URL encoded (UTF-8), so it holds
 * no space or line break, as the other encoded fields of the log lines are.
 */
public class LogEncoder
{
    public static String encode(String value)
    {
        return Helper.URLEncodeUTF8(value);
    }

    public static String decode(String value)
    {
        return Helper.URLDecodeUTF8(value);
    }
}
