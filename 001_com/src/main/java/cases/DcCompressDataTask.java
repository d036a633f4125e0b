/*
 * Recompresses one DICOM file of a study in place. It runs an external conversion tool that writes
 * to a hidden temporary file in the same directory, then atomically moves that file over the
 * original. parseArguments turns the -s, -f, -t, -o, -g and -u options into properties, and
 * runCommand reads them back. runCommand resolves the study directory, builds the tool command and
 * records the original file times, then runs the tool; on success it swaps the file in, restores
 * the times and starts a new registration of the file. It returns 0 when the work is done or there
 * is nothing to do, and 1 on failure.
 */
package cases;

import mellevex.dicom.RegisterDicomFile;
import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;
import mellevex.util.Syslog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DcCompressDataTask extends IMScript
{
	private static final String TEMPFILE_PREFIX = ".";  // prefix of temporary output files
	private static final String TEMPFILE_POSTFIX = "_TMPFL";	// distinguishes temporary files from the real work files
	/**
	 * File names starting with this prefix get only the +s option instead of the compression
	 * options; see runCommand.
	 */
	private static final String SRT_FILE_PREFIX = "SRt";

	/**
	 * Resolved once, when the class loads, from the UTILS_HOME environment value.
	 */
	private static final String CONVERT_TOOL_PATH = IMEnvBase.getEnv("UTILS_HOME") + "/bin/convert";
	

	@Override
	protected boolean parseArguments(String[] argv, Properties prpArgs) 
	{
		if (argv == null)
		{
			return false; 
		}

		boolean bReturn = true;

		try 
		{
			// Each of the six options takes an argument; an unknown option marks the parse as
			// failed, but the loop still reads the remaining options.
			GetOpt go = new GetOpt(argv, "s:f:t:o:g:u:");
			String opt = null;
			while (null != (opt = go.getNextOption())) 
			{
				if ("s".equals(opt)) 
				{
					prpArgs.setProperty("study", go.getArgument());
				}
				else if ("f".equals(opt)) 
				{
					prpArgs.setProperty("fileName", go.getArgument());
				}
				else if ("t".equals(opt)) 
				{
					prpArgs.setProperty("compType", go.getArgument());
				}
				else if ("o".equals(opt)) 
				{
					prpArgs.setProperty("overrideRule", go.getArgument());
				}
				else if ("g".equals(opt)) 
				{
					prpArgs.setProperty("gainRate", go.getArgument());
				}
				else if ("u".equals(opt))
				{
					String user = go.getArgument();
					prpArgs.setProperty("userId", user);
				}
				else 
				{
					bReturn = false;
				}
			}
	
	
			if (0 != go.getError())
			{
				bReturn = false;
			} 
		} 
		catch (Throwable th) 
		{
			// Any throwable is logged and turned into a parse failure rather than propagated.
			Helper.defaultCatch(th);
			bReturn = false;
		}
	
		return (bReturn);
	}


	@Override
	protected int runCommand(final Properties prpArgs ,int retry, IMScriptContext taskContext) 
	{
		Syslog s = new Syslog("compress", 0, IMEnvBase.getEnv("LOG_FACILITY"));

		final String study = prpArgs.getProperty("study");
		final String fileName = prpArgs.getProperty("fileName"); // Example: 10023.MR.00001;
		final String compressionType = prpArgs.getProperty("compType");	// e.g. +term
		final String overrideRule = prpArgs.getProperty("overrideRule"); // e.g. +Or
		final String gainRate = prpArgs.getProperty("gainRate"); //e.g. 20.04
		final String userId = prpArgs.getProperty("userId");
		
		final String directoryPathString;
		
		try 
		{
			directoryPathString = StudyRepositoryWrapper.getLocation(Repository.DICOM, study); //e.g. /scb4/pacs/temp/imm/ABA/ABB/ABC/ABCDE/ABCDEFG

			// A study with no DICOM location is logged as an error but returns 0, so the task ends
			// as done rather than failed.
			if (directoryPathString == null) 
			{
				s.syslog(3, "Compress task error: study directory does not exist " + study);
				return 0;
			}
		} 
		catch (IMMultipleMountException e) 
		{
			s.syslog(3, "Compress task error: repository error for " + study + ": " + e.getMessage());			
			return 1;
		}	
		
		s.syslog(6, "Compress task processing started for " + study + "/" + fileName);
		

		final ArrayList<String> command = new ArrayList<>(16);
		

		final String filePathString = directoryPathString + File.separator + fileName; //e.g. /scb4/pacs/temp/imm/ABA/ABB/ABC/ABCDE/ABCDEFG/10023.MR.00001;		
		// The temporary file sits in the same directory as the target so the later ATOMIC_MOVE
		// stays on one file store; the millisecond time and the counter keep names apart between
		// runs. For example, fileName 10023.MR.00001; gives
		// .10023.MR.00001;_TMPFL.<millis>.<counter>.
		final String tmpFileName = TEMPFILE_PREFIX + fileName + TEMPFILE_POSTFIX + "." + System.currentTimeMillis() + "." + Helper.getCounter();
		final String tmpFilePathString = directoryPathString + File.separator + tmpFileName;
		Path tmpFilePath = null;

		command.add(CONVERT_TOOL_PATH);
		
		command.add("+c"); //set output file to compressed (default)
		
		//10588.20211222.01;= SRt (deflated) or SRn = SRx SR files (normal)
		//[cs-dbt]10031.BT.00001; = SRx SR

		if (fileName.startsWith(SRT_FILE_PREFIX))
		{
			command.add("+s"); //set output file to decompressed SR - fast!
		}
		else
		{
			command.add(compressionType);	// e.g. +term
			command.add(overrideRule); // e.g. +Or
			if (!("0").equals(gainRate)) //e.g. 20.04
			{	
				command.add("+gr"); 
				command.add(gainRate);
			}
		}
		
		tmpFilePath = Paths.get(tmpFilePathString);
			
		try 
		{
			// Removes a leftover file of the same name; a failure to delete is ignored.
			Files.deleteIfExists(tmpFilePath);
		}
		catch (IOException e) {}
		
		// Input path and output path go last, after all options.
		command.add(filePathString);
		command.add(tmpFilePathString);

		Helper.DEBUG("DcCompressData::compress() command: " + String.join(" ", command));
		
		Path obj = Paths.get(filePathString);
		FileTime lastMod = null;
		FileTime lastAcc = null;
		
		// Timestamps are read before conversion because the move replaces the file, which would
		// otherwise carry new times.
		try 
		{
			BasicFileAttributes attrs  = Files.readAttributes(obj, BasicFileAttributes.class);
			
			lastMod = attrs.lastModifiedTime();
			lastAcc = attrs.lastAccessTime();

		}
		catch (NoSuchFileException ex) 
		{
			s.syslog(6, "Compress task processing finished (the study not exists) for study: " + study);
			//It is not an error - just the study has been deleted in the meantime
			return 0;
		}
		catch (IOException e1) 
		{
			// Other read errors are only logged; the conversion still runs, but the times stay
			// null and are not restored afterwards.
			Helper.defaultCatch(e1);
		}
		
		final RunCommandResult res = Helper.runCommandEx(command.toArray(new String[command.size()]), null);

		if (0 == res.getExitCode()) 
		{
			// If the tool exits 0 but wrote no output file, the original is left untouched and the
			// task still reports success.
			if (Files.exists(tmpFilePath))
			{
				try 
				{
					// REPLACE_EXISTING with ATOMIC_MOVE swaps the new content in under the
					// original name in one step.
					Files.move(tmpFilePath, Paths.get(filePathString), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
					
					obj = Paths.get(filePathString);
					
					if (lastAcc != null)
					{
						Files.setAttribute(obj, "lastAccessTime", lastAcc);
					}
					
					if (lastMod != null)
					{
						Files.setLastModifiedTime(obj, lastMod);
					}
					
					// Registration runs after the swap and the time restore so it sees the final
					// file; an exception here also takes the failure path below.
					RegisterDicomFile.startDcreg(getTaskdSession(), taskContext, study, fileName, userId, true, null, false, "DELTA_DCREG_CHECKINTEGRITY");

				}		
				catch (Exception ex) 
				{
					// Any failure in the move, the time restore or the registration returns 1; if
					// the failing step came after the move, the original has already been
					// replaced.
					s.syslog(3, "Moving/renaming '" + tmpFileName + "' to " + filePathString + " failed.");
					return 1;
				}
				finally
				{
					try 
					{
						// Runs on success and on failure; after a successful move the temporary
						// file is already gone, so this only cleans up when the move did not
						// happen.
						Files.deleteIfExists(tmpFilePath);
					}
					catch (IOException e) {}
				}
			}
			
			s.syslog(6, "Compress task processing finished for " + study + "/" + fileName);
			return 0;
		}
		else 
		{
			s.syslog(3, "Converting '" + fileName + "' file failed. Exit code : " + res.getExitCode() 
						+ "; output: '" + res.getOutput() 
						+ "'; error: '" + res.getError() + "'");
			
			return 1;			
		}			
	}

	@Override
	protected List<String> getResources(Properties args) 
	{
		// CPU and disk are always requested; memory is added only for files that
		// Helper.needsLotsOfMemory flags.
		ArrayList<String> resources = new ArrayList<>();
		
		resources.add("System.CPU");
		resources.add("System.DISK");
    
		String fileName = args.getProperty("fileName");
		
	    if (Helper.needsLotsOfMemory(fileName))
	    {
	    	resources.add("System.MEM");
	    }
		
		return resources;
	}


	@Override
	protected String getDisplayName(Properties args) 
	{
		return "Converts the DICOM objects to a compressed TS";
	}
}
