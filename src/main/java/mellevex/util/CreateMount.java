/*
 * Command-line tool that adds a named mount to a repository. It loads the repository's
 * repository.cfg. If mountPoints is missing or empty, it sets it to the new name and renames the
 * repository's empty mount name to it in the database; otherwise it puts the new name in front of
 * the existing list. The config is then written back. Failures print a PROBLEM line and exit with
 * 1, and success exits with 0.
 */
package mellevex.util;

import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;

import java.io.File;
import java.sql.SQLException;

public class CreateMount
{
    public static void main(String[] args)
    {
        Helper.DEBUG("CreateMount called with:" + Helper.toString(args));
        // Expects exactly two arguments: the repository path and the new mount name.
        if (args.length != 2)
        {
            System.out.println("PROBLEM: createmount.sh should be called with 2 parameters: repository, new mount name");
            System.exit(1);
        }
        String repo     = args[0];
        String mountNew = args[1];

        String cfgpath = repo + "/repository.cfg";
        // see if the file exist
        if (!(new File(cfgpath).exists()))
        {
            System.out.println("PROBLEM: The config file '" + cfgpath + "' does not exist!");
            System.exit(1);
        }
        IMPropsConfigReader cfg = new IMPropsConfigReader(cfgpath);
        cfg.checkAndLoad();
        IMProperties props = ((IMPropsConfiguration)cfg.getConfiguration()).getProperties();
        String mountP = props.getProperty("mountPoints", null);
        // A missing mountPoints and an empty one take the same path.
        if ((mountP == null) || (mountP.length() == 0))
        {
            //not exist in config file, BD as well, we have to add it
            System.out.println("INFO: This is the 1st named mount, the mountPoints property hasn't been existed, creating it in the config file '" + cfgpath +
                "' and changing RepoMount database table");
            props.setProperty("mountPoints", mountNew);

            try
            {
                // then we have to update it in database as well
                Repository rep = Repository.forPath(repo);
                // A null from forPath means no repository is known for that path.
                if (rep == null)
                {
                    System.out.println("PROBLEM: repository '" + repo + "' does not exist!");
                    System.exit(1);
                }
                boolean suc = StudyRepositoryWrapper.updateMountName(rep, "", mountNew); //from empty
                if (!suc)
                {
                    System.out.println("PROBLEM: database update (from empty name) wasn't successful! new mount: '" + mountNew + "' repo: '" + repo + "'");
                    System.exit(1);
                }
            }
            catch (SQLException e)
            {
                System.out.println("PROBLEM: MySQL Exception, new mount: '" + mountNew + "' repo: '" + repo + "', exception:" + Helper.throwable2String(e));
                System.exit(1);
            }
        }
        else
        {
            System.out.println("INFO: The mountPoints property already existed, adding " + mountNew +
                " to the beginning in the config file '" + cfgpath + "'");
            // Names are joined with a backslash, with the new name first: adding B to "A" gives
            // "B\A".
            mountP = mountNew + "\\" + mountP; //adding it from the begining
            props.setProperty("mountPoints", mountP);
        }
        // for both cases, the config file has to be written
        props.recWrite(cfgpath);
        System.out.println(
            "Successfully created, new mountPoint: '" + props.getProperty("mountPoints") +
            "' in the config file '" + cfgpath + "' ");
        System.exit(0);
    }
}
