package mellevex.tools.cmdline;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Command arguments parsing and printing class.
 * 
 * Command arguments will call specific objects for typed data or enum arguments.
 * Options, parameters and synopsis are printed aligned and with colors, if available.
 *
 */
public class CmdArguments
{
	/**
	 * These are read once when the class loads, so a later CmdHelper.setUseColors() call does not
	 * change them.
	 */
	public static String cNORMAL = CmdHelper.getColor(TerminalColor.FontReset);
	public static String cOPT = CmdHelper.getColor(TerminalColor.ColorMagenta);
	public static String cPAR = CmdHelper.getColor(TerminalColor.ColorCyan);
	
	public static int INDENT = 4;
	public static int OPT_WIDTH = 15;
	public static int ENUM_WIDTH = 10;

	List<CmdOption> usageOptions;                   // Options in the order they were added
	HashMap<String, CmdOption> options;             // Options as a map name->option
	List<CmdSynopsis> synopses;                     // Command line synopsis
	Vector<String> parameters;                      // Parameters of a command line

	String prgName, info;

	public CmdArguments(String prgName, String info)
	{
		this.prgName = prgName; 
		this.info = info;
		options = new LinkedHashMap<String, CmdOption>();
		usageOptions = new LinkedList<CmdOption>();
		parameters = new Vector<String>();
		synopses = new LinkedList<CmdSynopsis>();
	}

	/** Add option to the list of the available options */
	public void addOption(CmdOption option) 
	{
		usageOptions.add(option);
		if( option.getName() != null ){
			options.put(option.getName(), option);
		}
		option.setCmdArguments(this);
	}

	/** Add synopsis for the command line */
	public void addSynopsis(CmdSynopsis synopsis)
	{
		synopses.add(synopsis);
	}

	/** Returns a list of command line parameters without options */
	public String[] getParameters()
	{
		return parameters.toArray(new String[parameters.size()]);
	}

	/**
	 * Returns whether the option was specified by user. 
	 */
	public boolean isSet(String option) 
	{
		return options.get(option).isSet();
	}
	
	/**
	 * @return Returns an option argument 
	 */
	public String getArgument(String option, int argNum) 
	{
		return options.get(option).getArg(argNum);
	}

	/**
	 * Prints usage information to stdout 
	 */
	public void printUsage() 
	{
		System.out.println(info);
		if( ! synopses.isEmpty() ){
			System.out.println("\nSynopsis:");
			// The synopsis prefix is INDENT spaces plus the program name; for example, with INDENT
			// 4 and "prg" it is 7 wide, and wrapped synopsis lines align to that column.
			String synPrefix = String.format("%"+INDENT+"s%s", "", prgName);
			int n = synPrefix.length();
			for( CmdSynopsis syn: synopses ){
				System.out.print(synPrefix);
				CmdOption.printAlignedTo(n, syn.toString());
			}
		}
		for( CmdOption opt : usageOptions ){
			opt.printUsageInfo();
		}
	}

	/**
	 * This method fills arguments for the options.
	 * Returns false if nothing more to do, for example in case -help
	 * @throws CmdArgException 
	 */
	public boolean parse(String[] args) throws CmdArgException 
	{
		// The step skips the option and its arguments. It looks the option up again after the
		// body, which is only reached when the lookup succeeded.
		for( int i=0; i<args.length; i+=1+options.get(args[i]).getNumArgs() ){
			String opt = args[i];
			if( "-help".equals(opt) ){
				printUsage();
				return false;
			} 
			if( "--".equals(opt) ){
				while( ++i < args.length ) parameters.add(args[i]);
				return true;
			}
			if( ! opt.startsWith("-") ){
				while( i<args.length ) parameters.add(args[i++]);
				return true;
			}

			CmdOption option = options.get(opt);
			if( option == null ){ 
				throw new CmdArgException(this, "Unrecogized option: '" + opt +"'");
			}
			// This allocates a fresh argument array, so an option given twice keeps only the last
			// values.
			option.set(true);

			for( int n=1; n<=option.getNumArgs(); n++ ){
				// TODO: How to handle negative numbers arguments?
				if( i + n >= args.length ){
					throw new CmdArgException(this, "Missing argument for option '"+ opt + "'");
				}
				option.setArgument(n, args[i + n]);
			}
		}
		return true;
	}
}
