package mellevex.util;

/**
 * Result of running a command: its output, error output and exit code.
 */
public class RunCommandResult 
{
	String output; // output
	String error; // stderr
	int exitCode; // exit code of the command
	/**
	 * Package-private: results are built inside this package only.
	 */
	RunCommandResult(String out, String err, int c)
	{
		output = out;
		error = err;
		exitCode = c;
	}
	public String getOutput()
	{
		return output;
	}
	public String getError()
	{
		return error;
	}
	public int getExitCode()
	{
		return exitCode;
	}
	public String toString()
	{
		return "RunCommandResult(exitCode="+exitCode+", output="+output+", error="+error+")";
	}
}
