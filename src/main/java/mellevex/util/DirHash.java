package mellevex.util;

import mellevex.imsession.IMEnvBase;

import java.io.File;

/**
 * class creates and removes new directories with hashed name
 */
public class DirHash
{
	static
	{
        System.load(IMEnvBase.getEnv("UTILS_HOME") + "/lib/libDirHashNative.so");
	}

	private static Long counter = new Long(0);

	/**
	 * get hashed
	 * hashed directory for subdir
	 * @param dir String
	 * @return String hashed directory name
	 */
	private static native String hash(String dir);

	/**
	 * hashed create new directory
	 * create new hashed directory
	 * @param legacyDir String - directory with legacy storage
	 * @param currentDir String - directory with new storage
	 * @param subdir String	- name of new directory in new storage
	 */
	private static native void createDir(String legacyDir, String currentDir, String subdir);

	/**
	 * hashed remove directory
	 * remove hashed directory
	 * @param legacyDir String - directory with legacy storage
	 * @param currentDir String - directory with new storage
	 * @param subdir String	- name of directory for removing
	 */
	private static native void removeDir(String legacyDir, String currentDir, String subdir);


	public static void checkSubdir(String subdir)
	{
	}

	// null stays null, otherwise ensures a trailing slash
	private static String normalize(String dirName)
	{
		if(dirName == null)
			return null;
		if(dirName.endsWith("/"))
			return dirName;
		else
			return dirName + "/";
	}

	// null stays null, otherwise returns the part before the first slash
	private static String getFirstPart(String dirName)
	{
		if(dirName == null)
			return null;
		int p = dirName.indexOf('/');
		if(p < 0)
			return dirName;
		else
			return dirName.substring(0, p);
	}

   /**
     * remove directory with subdirectories from hash directory structure
	 * @param legacyDir String - directory in legacy storage
	 * @param currentDir String - directory in new storage
     * @param subdir String / - name of directory for removing
	 * @param isForced boolean - remove the hashed directory recursively before the native removal
     */
	public static void removeDirectory(String legacyDir, String currentDir, String subdir, boolean isForced)
	{
		checkSubdir(subdir);
		// if it does not exist in the new structure, it is removed from the legacy storage (if present there)
		if(!new File(normalize(currentDir) + getHashed(subdir)).exists())
		{
			if(legacyDir != null && new File(normalize(legacyDir) + subdir).exists())
				Helper.removeDirectoryRecursively(normalize(legacyDir) + subdir, false);
			return;
		}
		if(isForced)
			Helper.removeDirectoryRecursively(normalize(currentDir) + getHashed(subdir), true);
		removeDir(normalize(legacyDir), normalize(currentDir), normalize(subdir));
	}

	/**
	 * get hashed directory from directory name
	 * hashed directory from directory name
	 * @param dir String
	 * @return String hashed directory name
	 */
	public static String getHashed(String dir)
	{
		checkSubdir(dir);
		return hash(normalize(dir));
	}
}
