/*
 * Command-line tool that renames a mount in a repository. It first rewrites the mountPoints entry
 * of repository.cfg and then updates the mount name in the repository database. Every failure
 * prints a PROBLEM line and exits with status 1, and success exits with 0.
 */
package mellevex.util;

import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;

import java.io.File;
import java.sql.SQLException;

public class RenameMount {
		
	public static void main(String[] args)
	{
		
		Helper.DEBUG("RenameMount called with:"+Helper.toString(args));
		if(args.length!=3) {
			System.out.println("PROBLEM: renamemount.sh should be called with 3 parameters: repository, mount old name, mount new name");
			System.exit(1);
		}
		String repo=args[0];
		String mountOld=args[1];
		String mountNew=args[2];
		String cfgpath=repo+"/repository.cfg";
		
		if(!new File(cfgpath).exists()) {
			System.out.println("PROBLEM: The config file '"+cfgpath+"' does not exist!");
			System.exit(1);
		}
		IMPropsConfigReader cfg=new IMPropsConfigReader(cfgpath);
		cfg.checkAndLoad();
		IMProperties props= ((IMPropsConfiguration)cfg.getConfiguration()).getProperties();
		String mountP=props.getProperty("mountPoints",null);
		// The old name only has to occur somewhere in mountPoints as a substring, so a name
		// contained in a longer mount name also passes this check.
		if(mountP==null || mountP.length()==0 || mountP.indexOf(mountOld)==-1) {
			System.out.println("PROBLEM: This mount: '"+mountOld+"' does not exist in the config file '"+cfgpath+"'");
			System.exit(1);
		}
		String newmountP=Helper.replace(mountP,mountOld,mountNew);
		props.setProperty("mountPoints",newmountP);
		// The config file is written before the repository lookup and the database update, so a
		// later exit with status 1 leaves the new name already in the file.
		props.recWrite(cfgpath);

		Repository rep=Repository.forPath(repo);
		if(rep==null) {
			System.out.println("PROBLEM: repository '"+repo+"' does not exist!");
			System.exit(1);
		}
		try {
			boolean suc=StudyRepositoryWrapper.updateMountName(rep, mountOld, mountNew);
			if(!suc) {
				System.out.println("PROBLEM: database update wasn't successful! old mount: '"+mountOld+"' , new mount: '"+mountNew+"' repo: '"+repo+"'");
				System.exit(1);
			}
		} catch(SQLException e) {
			System.out.println("PROBLEM: MySQL Exception, old mount: '"+mountOld+"' , new mount: '"+mountNew+"' repo: '"+repo+"', exception:"+
					Helper.throwable2String(e));
			System.exit(1);
		}
		System.out.println("Successfully renamed, old mountPoint: '"+mountP+"' , new mountPoint: '"+newmountP+"' in the config file '"+cfgpath+"' and also changed in RepoMount database table if needed");
		System.exit(0);
	}
}
