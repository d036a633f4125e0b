/*
 * Declares an empty main method, so running it does nothing.
 */
package mellevex.util;

public class Debug
{
    public static void main(String[] args)
    {
    }
}
