package mellevex.util;

import java.util.regex.Pattern;

/**
 * Simplified tokenizer to split a string into simple single token elements
 */
public class ValTokenizer2
{
  /* Used internally by the implementation */
  String[] m_vals;
  int m_current;

   /**
    * Create a tokenizer where delimiters are the given string.
    * @param source the string to be tokenized
    * @param delim the delimiter string used
    */
  public ValTokenizer2(String source, String delim)
  {
     // The delimiter is quoted, so it matches literally rather than as a regex; split drops
     // trailing empty strings.
     m_vals = source.split(Pattern.quote(delim));
     m_current = 0;
  }


   /**
    * Retrieves next token, if such exists. Just an existence test is made
    *
    * @return true if a token could be found.
    */
  public boolean hasMoreTokens()
  {
    return m_current < m_vals.length;
  }

  /**
   * Clips the next token
   * @return next token between the next two delimiters
   */
  public String nextToken()
  {
     // Throws past the end; callers check hasMoreTokens first.
     return m_vals[m_current++];
  }
}
