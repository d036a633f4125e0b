package mellevex.tools.cmdline;

/**
 * Command arguments exception.
 * 
 * It is thrown if there is some error with command line arguments.
 * Prints Usage information at the constructor, so it can be used 
 * directly in throw clause.
 * Since exception is thrown during args parsing it cannot be 
 * fully initialized yet, and it is constructed using main object.
 *
 */
public class CmdArgException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CmdArgException(CmdArguments args, String msg, Object ... arguments) 
	{
		// The message kept by the exception has colour codes of the form ESC[digits m replaced by
		// a quote, so getMessage() carries no escape sequences.
		super(String.format(msg, arguments).replaceAll("\\e\\[\\p{Digit}+m", "\'"));
		// The error is printed both before and after the usage text, so it shows near the top and
		// again at the end of a long listing.
		CmdHelper.error(msg, arguments);
		args.printUsage();
		CmdHelper.error(msg, arguments);
	}

}
