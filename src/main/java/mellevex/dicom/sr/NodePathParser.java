package mellevex.dicom.sr;

public class NodePathParser 
{
	String m_str;
	int m_current;
	boolean m_complete;
	
	static public class ParseException extends Exception
	{
		private static final long serialVersionUID = 1L;

		ParseException( String msg)
		{
			super( msg);
		}
		ParseException( String msg, Throwable cause)
		{
			super( msg, cause);
		}
	}
	/** Ctor */
	public NodePathParser( String str)
	{
		m_str = str;
		m_current = 0;
		m_complete = false;
	}
	
	/** Read until delimeter. Only letters, digits and whitespaces are allowed in the token.
	 * The current position will point just after the delimeter.
	 * */
	String getToken( String name, char delimiter) throws ParseException
	{
		StringBuilder sb = new StringBuilder();
		// Running off the end without finding the delimiter throws
		// StringIndexOutOfBoundsException, which parse wraps.
		char ch = m_str.charAt( m_current++);
		while( ch!=delimiter)
		{
			if( Character.isLetterOrDigit( ch) || Character.isWhitespace( ch))
				sb.append( ch);
			else
				throw new ParseException( "Invalid character '"+ch+"' in token for "+name+ " :: '"+m_str.substring(0,m_current)+"'");
			ch = m_str.charAt( m_current++);
		}
		return sb.toString();
	}
	
	String readQuoted()
	{
		StringBuilder sb = new StringBuilder();
		char ch = m_str.charAt( m_current++);
		while( ch!='"')
		{
			if( ch=='\\')
			{
				char ch1 = m_str.charAt( m_current++);
				// A backslash followed by a quote takes the default branch, so an escaped quote is
				// inserted literally and does not end the string.
				switch( ch1)
				{
					case '\\' : ch1 = '\\'; break;
					case 'r' : ch1 = '\r'; break;
					case 'n' : ch1 = '\n'; break;
					case 't' : ch1 = '\t'; break;
					default:
						// OK, we insert character as it is --- just escape sequence is skipped
				}
				sb.append( ch1);
			}
			else
				sb.append( ch);
			
			ch = m_str.charAt( m_current++);
		}
		return sb.toString();
	}
	
	/** Read quoted string starting from the current position. String could be without quotes though.
	 * It also assumes that after the string there can be whitespace(s) and then it should be the specified delimeter.
	 * Example: "abc\"def\\"   ,ghi with delimeter ',' would give abc"def\  and position is at ghi
	 * @param name is the name of the parameter to be specified in potential exception
	 * @param delimeter is the character other than whitespace
	 *  */
	String getQuoted( String name, char delimeter) throws ParseException
	{
		String result;
		skipWhiteSpaces();
		if( m_str.charAt( m_current)=='"')
		{
			m_current++;
			result = readQuoted();
			skipWhiteSpaces();
			if( m_str.charAt( m_current)==delimeter)
				m_current++;
			else
				throw new ParseException( "No closing '"+delimeter+"' for "+name);
		}
		else
			result = getToken( name, delimeter);

		return result;
	}
	
	/** Shift position until non-whitespace character is reached */
	void skipWhiteSpaces()
	{
		// isSpaceChar does not match tabs or newlines, while getToken accepts them as whitespace.
		while( Character.isSpaceChar( m_str.charAt( m_current)) )
			++m_current;
	}
	
	/** The main parsing method.
	 * Can be invoked as soon as correct node path string is specified in-ctor. */
	public NodePath parse() throws ParseException
	{	
		NodePath result = new NodePath();
		try
		{
			skipWhiteSpaces();
			while( m_str.charAt( m_current)=='<' )
			{
				m_current++;
				String relation = getToken( "relationship", ',').trim();
				String type = getToken( "type", ',').trim();
				
				String scheme = getQuoted( "scheme", ',');
				String code = getQuoted( "code", '>');
				
				result.add( relation, type, scheme, code);
				
				// The end of input after a node is the normal way to finish; the position is then
				// reported as -1.
				try
				{
					skipWhiteSpaces();
				}
				catch( IndexOutOfBoundsException ex)
				{
					m_complete = true;
					m_current = -1;
					
					return result;
				}
				// Nodes may be separated by a dot, and the dot is optional.
				if( m_str.charAt( m_current)=='.')
				{
					m_current++;
					skipWhiteSpaces();
				}
			}
		}
		catch( ParseException pe)
		{
			throw pe;
		}
		catch( Throwable th)
		{
			throw new ParseException( th.getMessage(), th);
		}
		
		// This point is reached when a character other than '<' follows; the position then points
		// at that character, so the caller can go on from there.
		m_complete = true;
		return result;
	}
	
	/** @return current position which wraps up the result returned by {@link #parse()} */
	public int getCurrentPosition()
	{
		if( !m_complete)
			throw new IllegalStateException( "The node path string was not yet parsed");
		
		return m_current;
	}
}
