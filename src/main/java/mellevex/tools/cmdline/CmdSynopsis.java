/*
 * Builds the text of one synopsis line as options are appended, and breaks it with a newline once
 * the counted width would pass 100 columns. Each append method adds a leading space, optional
 * brackets and color codes. CmdArguments.printUsage prints toString after the program name and
 * aligns the wrapped lines under it.
 */
package mellevex.tools.cmdline;

public class CmdSynopsis
{
	StringBuilder sb;
	/**
	 * Visible characters on the current line. Color codes are not counted, so wrapping follows
	 * what the terminal shows.
	 */
	int lineLen;
	int width = 100;
	
	public CmdSynopsis(String cmdName) 
	{
		sb = new StringBuilder();
		lineLen = 0;
	}
	
	public CmdSynopsis appendOption(String option, boolean optional)
	{
		// Counts the leading space, plus the brackets when optional; "-v" optional gives 2 + 3 =
		// 5.
		int optLen = option.length() + (optional ? 3 : 1);
		if( lineLen + optLen > width ){
			// The newline goes before the leading space, and the count for the new line starts
			// with this option alone.
			sb.append("\n");                                   
			lineLen = optLen;                                      
		} else {                                                        
			lineLen += optLen;                                     
		}
		sb.append(" ");
		if(optional) sb.append("[");
		sb.append(CmdArguments.cOPT).append(option).append(CmdArguments.cNORMAL);
		if(optional) sb.append("]");
		return this;
	}
	
	public CmdSynopsis appendOptionArg(String option, String arg, boolean optional)
	{
		// Adds the space before the argument: "-o" with "FILE" optional gives 2 + 4 + 4 = 10.
		int optLen = option.length() + arg.length() + (optional ? 4 : 2);
		if( lineLen + optLen > width ){
			sb.append("\n");                                   
			lineLen = optLen;                                      
		} else {                                                        
			lineLen += optLen;                                     
		}
		sb.append(" ");
		if(optional) sb.append("[");
		sb.append(CmdArguments.cOPT).append(option).append(CmdArguments.cNORMAL);
		sb.append(" ").append(arg);
		if(optional) sb.append("]");
		return this;
	}

	public CmdSynopsis appendOptionPar(String option, String par, boolean optional)
	{
		int optLen = option.length() + par.length() + (optional ? 4 : 2);
		if( lineLen + optLen > width ){
			sb.append("\n");                                   
			lineLen = optLen;                                      
		} else {                                                        
			lineLen += optLen;                                     
		}
		sb.append(" ");
		if(optional) sb.append("[");
		sb.append(CmdArguments.cOPT).append(option).append(CmdArguments.cPAR).append(" ").append(par).append(CmdArguments.cNORMAL);
		if(optional) sb.append("]");
		return this;
	}

	@Override
	public String toString()
	{
		return sb.toString();
	}
	
}
