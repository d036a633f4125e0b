/*
 * A command-line tool that reads a required server role, a mode, a hello string and repetition
 * options. It then sends a Hello command either to one server with that role or to every server
 * with it. runHello builds the command and prints either one reply or one line for each server
 * from the result map. main handles parsing and the repeat loop, and reports the total elapsed
 * time.
 */
package com.calretro.pacs.intracom.rpc;

import com.calretro.pacs.intracom.cmds.Hello;
import com.calretro.pacs.intracom.frmw.ICResult;
import com.calretro.pacs.serverrole.Role;

import mellevex.dotcom.DotcomConfig;
import mellevex.tools.cmdline.CmdArgException;
import mellevex.tools.cmdline.CmdArguments;
import mellevex.tools.cmdline.CmdEnumOption;
import mellevex.tools.cmdline.CmdNonOption;
import mellevex.tools.cmdline.CmdOption;

import io.grpc.ManagedChannel;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class IntraComClient 
{
	private ManagedChannel channel;

	public void shutdown() throws InterruptedException {
	    // Requests a graceful shutdown, then blocks for at most 10 seconds while the channel
	    // terminates.
	    channel.shutdown().awaitTermination(10, TimeUnit.SECONDS);
	}
	
	public void runHello(Role role, boolean all, String hello) throws Exception
	{
		Hello test = new Hello(hello);
		
		if (all)
		{
			// The results are keyed by the server they ran at, and each entry holds either an
			// exception or a result.
			Map<String, ICResult<String>> results = test.runAtAll(role);
			for (Map.Entry<String, ICResult<String>> e : results.entrySet())
			{
				ICResult<String> result = e.getValue();
				// The exception is checked first, so a failed server prints its error instead of a
				// result.
				if (result.getException() != null)
					System.out.format("Executing test at %s failed: %s\n", e.getKey(), result.getException().toString());
				else
					System.out.format("test at %s returned: %s\n", e.getKey(), result.getResult());
			}
		}
		else
		{
			// Runs at a single server with the role and returns that server's reply directly.
			String result = test.runAt(role);
			System.out.format("test returned: %s\n", result);
		}
	}
	
	private static final String progName = "icclient";

	public static void main(String[] args) throws Exception
	{
		CmdArguments cmdArgs = new CmdArguments(progName, "Generates load balancer (haproxy) configuration file");
		
		cmdArgs.addOption(new CmdNonOption("Generic options"));
		cmdArgs.addOption(new CmdOption("-help", 0, "Print this help"));

		// The listed values are the Role constants in their toString form, and they are parsed
		// back below with Role.valueOf.
		CmdEnumOption roleOption = new CmdEnumOption("-role", "Required role; test will be executed at servers having this role");
		
		roleOption.add(new CmdEnumOption.OptionValue(Role.Application.toString(), "Application server"));
		roleOption.add(new CmdEnumOption.OptionValue(Role.Balancer.toString(), "Load balancer server"));
		roleOption.add(new CmdEnumOption.OptionValue(Role.Forward.toString(), "Forward server"));
		roleOption.add(new CmdEnumOption.OptionValue(Role.Media.toString(), "Media server"));
		roleOption.add(new CmdEnumOption.OptionValue(Role.Registration.toString(), "Registration server"));
		roleOption.add(new CmdEnumOption.OptionValue(Role.Stream.toString(), "Stream server"));
		cmdArgs.addOption(roleOption);

		CmdEnumOption modeOption = new CmdEnumOption("-mode", "Execution mode");
		modeOption.add(new CmdEnumOption.OptionValue("any", "Execute test at any server having the requested role (default)"));
		modeOption.add(new CmdEnumOption.OptionValue("all", "Execute test at all servers having the requested role"));
		cmdArgs.addOption(modeOption);
		
		// The default hello is the local instance's self id, which matches the initial value of
		// hello below.
		cmdArgs.addOption(new CmdOption("-hello", 1, "The hello string to send. (Default: " + DotcomConfig.selfId() + ")"));

		cmdArgs.addOption(new CmdNonOption("Repetition options"));
		cmdArgs.addOption(new CmdOption("-repeat", 1, "The count to send the message multiple times. (Default: 1)"));
		cmdArgs.addOption(new CmdOption("-rinc", 0, "Increase sleep time after each repititon."));
		cmdArgs.addOption(new CmdOption("-rsleep", 1, "Initial sleep time between repetitions in milliseconds. (Default: 1000)"));
		
		// These defaults stay in effect when the matching option is absent.
		Role role = null;
		boolean all = false;
		String hello = DotcomConfig.selfId();
		int repeatCount = 1;
		boolean repeatInc = false;
		int repeatSleep = 1000;


		try
		{
			// When parse reports false, main returns without running any test.
			if (!cmdArgs.parse(args))
				return;
		
			if (!cmdArgs.isSet("-role"))
				throw new CmdArgException(cmdArgs, "Missing mandatory option: -role", CmdArguments.cOPT);
			
			String strRole = cmdArgs.getArgument("-role", 1);
			
			try
			{
				// valueOf throws for a name that is not a Role constant; that throw is turned into
				// the same argument error as a missing role.
				role = Role.valueOf(strRole);
			}
			catch (Throwable th)
			{
				throw new CmdArgException(cmdArgs, "Unrecognized role: " + strRole, CmdArguments.cOPT);
			}
			
			
			// Any -mode value other than "all" leaves the "any" mode in place.
			if (cmdArgs.isSet("-mode"))
				all = "all".equals(cmdArgs.getArgument("-mode", 1));
			
			if (cmdArgs.isSet("-hello"))
				hello = cmdArgs.getArgument("-hello", 1);
			
			
			// -rinc and -rsleep are read only when -repeat is set.
			if (cmdArgs.isSet("-repeat"))
			{
				try
				{
					repeatCount = Integer.parseInt(cmdArgs.getArgument("-repeat", 1));
					// A non-positive count is reported but kept. The loop still gives one run,
					// since the first run is unconditional and ++i < 0 is false.
					if (repeatCount <= 0)
					{
						System.err.println("Invalid value (" + repeatCount +") for -repeat; using the default value (1)");
					}
					
					repeatInc = cmdArgs.isSet("-rinc");
				
					if (cmdArgs.isSet("-rsleep"))
					{
						try
						{
							repeatSleep = Integer.parseInt(cmdArgs.getArgument("-rsleep", 1));
							if (repeatSleep <= 0)
							{
								System.err.println("Invalid value (" + repeatSleep +") for -rsleep; using the default value (1000ms)");
							}
						}
						catch (Throwable th)
						{
							System.err.println("Invalid argument for -rsleep; using the default value (1000ms)");
						}
					}
				}
				catch (Throwable th)
				{
					// A bad -repeat value also skips reading -rinc and -rsleep, because they share
					// this try block.
					System.err.println("Invalid argument for -repeat; using the default value (1)");
				}
			}
		}
		catch(CmdArgException cae)
		{
			// Any argument error ends the process with status 1 before any test runs.
			System.exit(1);
		}
			
		// role is non-null here, because reaching this line needs a successful role parse.
		System.out.format("Test to execute: %s : %b : %s", role.name(), all, hello);
		System.out.println();

	    Instant start = Instant.now();
	    
	    IntraComClient client = new IntraComClient();

		int i = 0;
		long sleepMillis = repeatSleep;
	   
	    
		// The first run is outside the loop, so at least one test always runs.
		System.out.println("Test " + i + " start");
		client.runHello(role, all, hello);
	    System.out.println("Test " + i + " end");
	    
	    // Pre-increment means a count of 3 runs the loop for i = 1 and i = 2, three runs in total.
	    while (++i < repeatCount)
	    {
			System.out.println("Test " + i + " start");
			client.runHello(role, all, hello);
	        System.out.println("Test " + i + " end");
	    }

	    Instant end = Instant.now();
	    Duration duration = Duration.between(start, end);

	    // Duration.toString prints the ISO-8601 form, for example PT1.5S.
	    System.out.println("Duration: " + duration);
	}
}
