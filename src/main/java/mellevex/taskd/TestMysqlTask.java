/*
 * Test script that adds one reference through ReferenceCounter to the registration database's
 * native handle, using fixed test values. It maps success to 0 and failure to -1, accepts any
 * arguments, and claims only the "System" resource.
 */
package mellevex.taskd;

import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class TestMysqlTask extends IMScript
{

	/**
	 * Accepts any commandline tokens.
	 */
	@Override
	protected boolean parseArguments(String[] argv, Properties prpArgs)
	{
		return true;
	}

	/**
	 * The method that's run from the deamon thrd.
	 */
	@Override
	protected int runCommand(Properties prpArgs, int recovery, IMScriptContext context)
	{
	
		Helper.DEBUG("NewTaskd: TestMysqlTask running");
			
		boolean succ = ReferenceCounter.addReference(RegistrationDBConnector.instance().nativeDB(), "TESTTYPE", "TESTSTUDY", "TESTREFERRER");
		
		return succ ? 0 : -1;
	}

	@Override
	protected List<String> getResources(Properties prpArgs)
	{
		
		List<String> retfel = new ArrayList<String>();
		retfel.add ("System");
		return retfel;
	}
	
	@Override
	protected void cleanup(Properties prpArgs)
	{
		Helper.DEBUG("testmysqltask cleanup runs");
	}
	
	
	
}
