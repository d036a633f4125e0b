package mellevex.tools.cmdline;

/**
 * Just a text pattern for printing information in the options output 
 * 
 * TODO: Should I use this class at all?
 *
 */
public class CmdNonOption extends CmdOption
{
	/** Creates a text-only entry without name and arguments */
	public CmdNonOption(String info) 
	{
		// Its null name keeps it out of the lookup map, so it appears only in the usage listing
		// and can never be matched while parsing.
		super(null, 0, info);
	}

	/** Prints itself and returns 0 */
	@Override
	int printUsageInfo() 
	{
		// This prints a separator paragraph instead of the option column layout and returns 0 as
		// its alignment column.
		System.out.println();
		System.out.println(info);
		System.out.println();
		return 0;
	}
}
