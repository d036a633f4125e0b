package com.calretro.cloud.pacs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses "--name", "--name=value", "-x", "-xvalue" and "-x value" forms; anything else is a
 * positional argument. Only the two space-separated forms are checked against the allowed option
 * list.
 */
public class ArgParser
{
	public class Result
	{
		private final Map<String, String> options;
		private final List<String> arguments;

		Result(Map<String, String> options, List<String> arguments)
		{
			this.options = options;
			this.arguments = arguments;
		}

		public Map<String, String> getAllOptions()
		{
			return this.options;
		}

		public boolean isOption(String optionName)
		{
			return this.options.containsKey(optionName);
		}

		public String getOption(String optionName)
		{
			return this.getOption(optionName, null);
		}

		public String getOption(String optionName, String defaultValue)
		{
			String value = this.options.get(optionName);
			return (value != null ? value : defaultValue);
		}

		public List<String> getArguments()
		{
			return this.arguments;
		}
	}

	/**
	 * A map of the options supported, and whether they take a value. Use the addOption() method
	 * to set the allowed options.
	 */
	private Map<String, Boolean> optionsList = new HashMap<String, Boolean>();

	/**
	 * Set an allowed option to the parser. Use this method before parse()ing arguments.
	 *
	 * @param optionName The name of allowed options (without the preceding dash(es))
	 * @param hasValue Whether the option accepts a value
	 * @return Return ourselves. Use this to chain together multiple calls to addOption()
	 */
	public ArgParser addOption(String optionName, boolean hasValue)
	{
		this.optionsList.put(optionName, hasValue);

		return this;
	}

	/**
	 * Throws on an unknown "--name" or "-x" with no attached value. An option expecting a value
	 * that ends the array is silently dropped.
	 */
	public Result parse(String[] args) throws Exception
	{
		Map<String, String> options = new HashMap<String, String>();
		List<String> arguments = new ArrayList<String>();
		String optionName = "";
		// Set when the previous token was an option needing a value, so the next non-dash token
		// becomes that value instead of an argument.
		boolean inOption = false;

		for(String arg : args) {

			if(arg.startsWith("--")) {
				int idx = arg.indexOf('=');
				if(-1 == idx) {
					optionName = arg.substring(2);
					if(!this.optionsList.containsKey(optionName)) {
						throw new Exception("Unknown option: " + optionName);
					}
					else if(this.optionsList.get(optionName)) {
						// This option takes an argument, so store the name and process it
						// later.
						inOption = true;
					}
					else {
						// This option doesn't take an argument, so we just put in a
						// placeholder value to indicate it's set.
						options.put(optionName, "");
					}
				}
				else {
					// The name is not checked against the allowed list here, so "--foo=1" is
					// accepted for any foo. "--a=b=c" stores "b=c" under "a" because the first '='
					// splits.
					options.put(arg.substring(2, idx), arg.substring(idx + 1));
				}
			}
			else if(arg.startsWith("-")) {

				// "-s" alone is a bare short option; longer tokens such as "-s1.2" take the first
				// letter as the name and the rest as its value ("s" -> "1.2").
				if(2 == arg.length()) {
					String optionNameTemp = String.valueOf(arg.charAt(1));
					optionName = optionNameTemp;
					if(!this.optionsList.containsKey(optionName)) {
						throw new Exception("Unknown option: " + optionName);
					}
					else if(this.optionsList.get(optionName)) {
						// This option takes an argument, so store the name and process it
						// later.
						inOption = true;
					}
					else {
						// This option doesn't take an argument, so we just put in a
						// placeholder value to indicate it's set.
						options.put(optionName, "");
					}
				}
				else {
					// An option declared without a value still gets the attached text here, e.g.
					// "-ab" stores "a" -> "b".
					options.put(String.valueOf(arg.charAt(1)), arg.substring(2));
				}
			}
			else {
				if(inOption)
				{
					options.put(optionName, arg);
					optionName = "";
					inOption = false;
				}
				else {
					arguments.add(arg);
				}
			}
		}

		return new Result(options, arguments);
	}
}
