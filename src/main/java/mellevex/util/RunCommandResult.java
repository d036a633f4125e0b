package mellevex.util;

/**
 * Result of running a command: its output, error output and exit code, and the exception when the
 * command could not be run at all.
 */
public class RunCommandResult 
{
	String output; // output
	String error; // stderr
	int exitCode; // exit code of the command
	Exception exception; // why the command could not run, else null
	/**
	 * Package-private: results are built inside this package only.
	 */
	RunCommandResult(String out, String err, int c)
	{
		output = out;
		error = err;
		exitCode = c;
	}
	RunCommandResult(String out, String err, int c, Exception ex)
	{
		this(out, err, c);
		exception = ex;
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
	public Exception getException()
	{
		return exception;
	}
	public String toString()
	{
		return "RunCommandResult(exitCode="+exitCode+", output="+output+", error="+error+")";
	}
}
