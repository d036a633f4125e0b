package com.calretro.pacs.modules.gwt.helper;

/**
 * Helper class to separate string into tokens by 'char As Delimiter'
 */
public class IMStringTokenizer{
	private char m_delimiter;
	private String m_source;
	private int pos = 0;
	private boolean hasMoreTokens;
	
	/** Creates new token list from source string and delimiter
	 * @param source source string
	 * @param delimiter delimiter
	 */
	public IMStringTokenizer (String source, char delimiter)
	{
		m_source = source;
		m_delimiter = delimiter;
		
		// A null source yields no tokens; an empty source yields one empty token.
		hasMoreTokens = (source != null);
	}	
	
	public boolean hasMoreTokens()
	{
		return hasMoreTokens;
	}

	/**
	 * Returns the text up to the next delimiter; throws when no tokens are left.
	 */
	public String nextToken()
	{
		if (! hasMoreTokens)
			throw new RuntimeException ("IMStringTokenizer.nextToken(): no more tokens!!!");
		StringBuffer result = new StringBuffer (m_source.length());
		while (pos < m_source.length() && m_source.charAt(pos) != m_delimiter)
		{
			result.append(m_source.charAt(pos));
			pos++;
		}
		// A delimiter is skipped and another token is still due, so "a;" gives "a" then "", and
		// "a;;b" gives "a", "", "b".
		if (pos != m_source.length())
			pos++;
		else
			hasMoreTokens = false;
		return result.toString();
	}	
}
