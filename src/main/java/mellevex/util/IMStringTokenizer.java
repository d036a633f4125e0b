/*
 * Splits a string at every occurrence of one delimiter character and keeps empty tokens. For
 * example, "a,,b" with ',' gives "a", "", "b", and "a," gives "a", "". A null source has no
 * tokens; "" has one empty token.
 */
package mellevex.util;

public class IMStringTokenizer 
    {

    private char m_delimiter;
    private String m_source;
    private int pos = 0; 
    private boolean hasMoreTokens;
    
    public IMStringTokenizer(String source, char delimiter)
        {
        m_source = source;
        m_delimiter = delimiter;
        hasMoreTokens = source != null;
        }
        
    public boolean hasMoreTokens()
        {
        return hasMoreTokens;
        }
        
    public String nextToken()
        {
        if (!hasMoreTokens)
            throw new RuntimeException("IMStringTokenizer.nextToken(): no more tokens!!!");

        StringBuffer result = new StringBuffer(m_source.length());
        while (pos < m_source.length() && m_source.charAt(pos) != m_delimiter)
            {
            result.append(m_source.charAt(pos));
            ++pos;
            }
        // Reaching the end without a delimiter ends the sequence; a delimiter at the end leaves
        // one more, empty token to read.
        if (pos != m_source.length())
            ++pos;
        else
            hasMoreTokens = false;
        return result.toString();
        }

    }
