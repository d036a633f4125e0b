/*
 * Runs a repository resolve task: it reads the study and the source and target folders from the
 * task arguments, and returns DataResolverInner's result code, 0 on success and 1 otherwise.
 */
package mellevex.repohandler;

import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;

import java.util.Properties;

public class RepositoryDataResolver extends RepositoryResolver {
	
	@Override
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
		
		String study = prpArgs.getProperty("resource");
		String from = prpArgs.getProperty("from");
		String to = prpArgs.getProperty("to");

		Helper.INFOLOG("RepositoryDataResolver runs, study: "+study+" ,from: "+from+" ,to: "+to);
		
		DataResolverInner resolver = new DataResolverInner(study, from, to, context);
		return resolver.resolve();
	}
}
