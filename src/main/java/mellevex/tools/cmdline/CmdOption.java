package mellevex.tools.cmdline;

import java.util.StringTokenizer;

/**
 * Single command line option.
 * 
 * Generic command line option supports text arguments.
 * Counts number of arguments it looks for.
 * Command line underlying object is stored for ability to 
 * print error messages if needed.
 * Name of an option should always start with '-' sign.
 *
 */
public class CmdOption
{
	CmdArguments allArgs;  // Command line arguments
	boolean isSet;         // Whether user has set this option
	String name, info;     // Corresponding name and description of an option
	int numArgs;           // Number of arguments
	String[] arguments;    // Array of arguments

	public CmdOption(String name, int numArgs, String info) 
	{
		this.name = name;
		this.numArgs = numArgs;
		this.info = info;
		this.isSet = false;
		arguments = null;
		allArgs = null;
	}
	
	/** Returns name of the option, e.g. "-h" */
	public String getName() 
	{
		return name;
	}
	
	/** Sets reference back to all arguments of the command line */
	void setCmdArguments(CmdArguments args) {
		allArgs = args;
	}
	
	/** Returns whether option has been set by user */
	boolean isSet() {
		return isSet;
	}
	
	/** Returns number of arguments this option needs */
	int getNumArgs() {
		return numArgs;
	}
	
	/** Returns specified argument */
	String getArg(int num) {
		// Numbering starts at 1. This is only valid after set() on an option with arguments;
		// otherwise the array is null.
		return arguments[num - 1];
	}
	
	/** Returns description of an option */
	String getInfo()
	{
		return info;
	}
	
	/** Sets value of the option */
	void set(boolean newValue)
	{
		// The flag is always set to true whatever newValue is.
		isSet = true;
		if( numArgs > 0 ){
			arguments = new String[numArgs]; 
		}
	}
	
	/** 
	 * Sets an argument for this option. 
	 * Argument number start with one 
	 */
	void setArgument(int num, String value) throws CmdArgException
	{
		arguments[num-1] = value;
	}
	
	/** 
	 * Prints short description of an option and 
	 * returns the column where the description starts,
	 * so other classes can print more info aligned 
	 * at the same position
	 */
	int printUsageInfo()
	{
		System.out.format("%"+CmdArguments.INDENT+"s%s%-" + CmdArguments.OPT_WIDTH + "s%s : ", "", CmdArguments.cOPT, name, CmdArguments.cNORMAL);
		// The description column is INDENT plus OPT_WIDTH plus the three characters of " : ", so
		// it is 4+15+3=22 by default.
		int n = CmdArguments.INDENT + CmdArguments.OPT_WIDTH + 3;
		printAlignedTo(n, info);
		return n;
	}
	
	/** Prints text aligning every new line to a certain position */
	static void printAlignedTo(int pos, String str)
	{
		// StringTokenizer skips empty tokens, so blank lines in the text are dropped. The first
		// line continues the current output line without padding.
		StringTokenizer st = new StringTokenizer(str, "\n");
 		if( st.hasMoreTokens() ){
			System.out.println(st.nextToken());
		}
		while( st.hasMoreTokens() ){
			System.out.format("%" + pos + "s%s\n", "", st.nextToken());
		}
	}

}
