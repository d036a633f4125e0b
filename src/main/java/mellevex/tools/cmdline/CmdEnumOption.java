package mellevex.tools.cmdline;

import java.util.LinkedHashMap;

/**
 * Specific option, which support Enumeration values.
 * 
 * Takes one argument, which should have one of enumerated values. 
 * 
 *
 */
public class CmdEnumOption extends CmdOption
{

	static public class OptionValue
	{
		String value, description;

		public OptionValue(String value, String description) 
		{
			this.value = value;
			this.description = description;
		}

		int print(int pos) 
		{
			System.out.format("%"+pos+"s%s%-" + CmdArguments.ENUM_WIDTH + "s%s : ", "", CmdArguments.cPAR, value, CmdArguments.cNORMAL);
			// The description column is pos plus the padded value width plus the three characters
			// of " : ".
			int n = pos + CmdArguments.ENUM_WIDTH + 3;
			printAlignedTo(n, description);
			return n; 
		}
		
	}
	
	LinkedHashMap<String, OptionValue> values;

	/** Creates an option with a single enumerated argument; values are added with add() */ 
	public CmdEnumOption(String name, String info) 
	{
		// Enum options always take exactly one argument.
		super(name, 1, info);
		values = new LinkedHashMap<String, OptionValue>();
	}

	/** Fill the list of enum values. Returns reference to itself */
	public CmdEnumOption add(OptionValue value)
	{
		// Values are keyed by their text, so adding the same value twice replaces the earlier
		// description but keeps its first position.
		values.put(value.value, value);
		return this;
	}

	@Override
	void setArgument(int num, String value) throws CmdArgException
	{
		if( num != 1 ){ 
			// The parser calls this only for n up to numArgs, which is 1, so this guard applies to
			// direct callers.
			throw new CmdArgException(allArgs, "Too many arguments was provided for option %s%s", CmdArguments.cOPT, name);
		}
		if( ! values.containsKey(value)){
			throw new CmdArgException(allArgs, "Unrecognized value %s%s%s was provided for option %s%s", 
									  CmdArguments.cPAR, value, CmdHelper.getErrorColor(), CmdArguments.cOPT, name);
		}
		super.setArgument(num, value);
	}

	@Override
	int printUsageInfo() 
	{
		int pos = super.printUsageInfo();
		System.out.format("%" + pos + "sSupported values:\n", "");
		for( OptionValue v: values.values() ){
			v.print(pos);
		}
		return pos;
	}

}
