/*
 * Task script that reads the study, source and target folders from its arguments and hands them to
 * DataResolverInner, returning its result of 0 on success and 1 otherwise.
 */
package mellevex.repohandler;

import mellevex.imsession.IMEnv;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;

import java.util.Properties;

/**
 * Resolves a study found in two folders of the DATA repository.
 */
public class RepositoryDataResolver extends RepositoryResolver {
    /**
     * Runs the Data resolver algorithm.
     */
    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {

        String study = prpArgs.getProperty("resource");
        // On a server configured as Replica the resolve is skipped and 1 is returned, so no files
        // are moved there.
        boolean isReplica = "yes".equals(IMEnv.getConfigProperty(IMEnv.SELF_REC, "Replica", "no"));
        if (isReplica) {
            Helper.DEBUG("RepositoryDataResolver for DATA repo on Replica server is NOT possible, ignored. Study:" + study);
            return 1;
        }
        String from = prpArgs.getProperty("from");
        String to = prpArgs.getProperty("to");

        Helper.INFOLOG("RepositoryDataResolver runs, study: " + study + " ,from: " + from + " ,to: " + to);


        DataResolverInner resolver = new DataResolverInner(study, from, to);

        return resolver.resolve();
    }

}
