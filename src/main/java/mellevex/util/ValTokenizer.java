package mellevex.util;

/**
 * Simplified tokenizer to split a string into simple single token elements
 */
public class ValTokenizer
{
  /* Initialized by c'tor */
  String delim;
  String valueString;

  /* Used internally by the implementation */
  int current;

  /**
   * Create a tokenizer where delimiters are the blank space
   *
   * @param pStr the string to be tokenized
   */
  public ValTokenizer(String pStr)
  {
    // With ignoreOutside set, one leading delimiter is removed and a trailing one is added if
    // absent, so "a b" gives the tokens "a" and "b".
    init(pStr,' ', true);
  }

  /**
   * Create a tokenizer where delimiters are the given char. Removes leading
   * and trailing delimiter if present
   * @param pStr the string to be tokenized
   * @param pDelim the delimiter character used
   */
  public ValTokenizer(String pStr, char pDelim)
  {
    init(pStr, pDelim, true);
  }

  public ValTokenizer(String pStr, char pDelim, boolean ignoreOutside)
  {
    init(pStr, pDelim, ignoreOutside);
  }

  /**
   * Common member variable initialization
   *
   * @param pStr the string to be tokenized
   * @param pDelim the delimiter character used
   * @param ignoreOutside remove leading and trailing field delimiter if present
   */
  private void init(String pStr, char pDelim, boolean ignoreOutside)
  {
    delim = String.valueOf(pDelim);
    String v1 = pStr;
    if (ignoreOutside)
    {
      if (v1.startsWith(delim))
        v1 = v1.substring(1);
      // A trailing delimiter makes the last field end like the others, so hasMoreTokens finds it.
      if (!v1.endsWith(delim))
        v1 += delim;
      valueString = v1;
    }
    else
      valueString = v1 + delim;
    current = 0;
  }

  /**
   * Retrieves next token, if such exists. Just an existence test is made
   *
   * @return true if a token could be found.
   */
  public boolean hasMoreTokens()
  {
    // This sets current, and nextToken depends on it, so hasMoreTokens must be called before every
    // nextToken.
    current = valueString.indexOf(delim);
    if(current == -1)
      return false;
    return true;
  }

  /**
   * Clips the next token
   * @return next token between the next two delimiters
   */
  public String nextToken()
  {
    String returnValue;
    returnValue = valueString.substring(0,current);
    valueString = valueString.substring(current+1);
    return returnValue;
  }

  /**
   * Returns next token which is different from empty string. Should be used
   * in cases where two or more blank space delimiters are consecutive.
   *
   * @return first non-empty token between two delimiters
   */
  public String nextValidToken()
  {
    String ret = null;
    while (hasMoreTokens())
    {
      // Empty tokens from adjacent delimiters are skipped; the result is null when only empty
      // tokens remain.
      String str = nextToken();
      if (str.length() > 0)
      {
        ret = str;
        break;
      }
    }
    return ret;
  }
}
