/*
 * Stages user backups in a work directory under the TMP environment directory and packs or unpacks
 * them with the external tar command. For export, createBackupFile writes XML files, copies user
 * data directories and a .info meta file into the work directory, then tars the whole directory
 * into backupFile. For import, processBackupFile unpacks into the users subdirectory and
 * classifies the archive by which marker file it finds, and replaceUpdateUsersData swaps the
 * USERS_DATA contents for the unpacked user directories, keeping a copy to restore on failure. The
 * work directory is the shared state: makeDirs and cleanup delete it whole, so each run starts
 * empty.
 */
package com.calretro.pacs.services.usermanager.service.tools;

import com.jamesmurty.utils.XMLBuilder2;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.RunCommandResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class BackupFileProcessor {

	/**
	 * Read once when the class loads; every work directory is a fixed subfolder of it.
	 */
	public static final String WORK_DIR		= IMEnvBase.getEnv("TMP");
	public static final String IMPORT_USERS	= "importusers";
	public static final String EXPORT_USERS	= "exportusers";

	private String fullWorkDirPath;
	private String backupFile;
	/**
	 * Cached, sorted names of the user directories in the backup; null until filled, and getters
	 * hand out clones so callers cannot change the cache.
	 */
	private String[] allUsersBackup;

	private boolean verboseMode;

	/**
	 * Result of processBackupFile: one value per marker file found in the archive, V8 when none is
	 * found, ERROR when a step fails.
	 */
	public enum ProcessType {
		V72,
		V73,
		V8old,
		V8,
		ERROR
	}

	/**
	 * Only computes paths and touches no files; with TMP=/tmp and bUsedForExport true the work
	 * directory is /tmp/exportusers.
	 */
	public BackupFileProcessor( String backupFile, boolean bUsedForExport, boolean verboseMode ) {
		this.backupFile = backupFile;
		this.allUsersBackup = null;
		if ( bUsedForExport ) {
			this.fullWorkDirPath = WORK_DIR + "/" + EXPORT_USERS;
		} else {
			this.fullWorkDirPath = WORK_DIR + "/" + IMPORT_USERS;
		}
		this.verboseMode = verboseMode;
	}

	/**
	 * Must build the same path as the constructor, so callers without an instance find the same
	 * work directory.
	 */
	public static String getWorkDir( boolean bUsedForExport ) {
		if ( bUsedForExport ) {
			return WORK_DIR + "/" + EXPORT_USERS;
		} else {
			return WORK_DIR + "/" + IMPORT_USERS;
		}
	}

	public ProcessType processBackupFile() {
		// Stays V8 when the archive holds none of the three marker files checked below.
		ProcessType type=ProcessType.V8;
		/*
		 * make all directories of filesystem, where it is possible to store backup data.
		 * */
		boolean isOk = this.makeDirs("/users");
		// makeDirs first deletes any old work directory, so files from an earlier run cannot
		// affect the type checks.
		if ( !isOk ) {
			return ProcessType.ERROR;
		}

		/*
		 * extracts the received file content to filesystem.
		 * */
		this.verboseOut("Unpack backup file " + this.backupFile);
		// tar -C needs an existing target, which is why the users directory is created before
		// extraction.
		int exitCode = this.extractTarball("/users");
		if ( exitCode != 0 ) {
			// cleanup deletes the whole work directory, so nothing half-extracted is left behind.
			this.cleanup( this.backupFile + " could not be unpacked." );
            return ProcessType.ERROR;
		}
		/*
		 * check backup content to determine which version the backup file belongs to.
		 */
		File f = new File( fullWorkDirPath + "/users/" + "usermanager.xml" );
		// Markers are checked in this order and the first found wins: usermanager.xml gives V8old,
		// eu.dmp gives V72, a DBDUMPS entry gives V73; the first two are moved up from users/ into
		// the work directory root.
		if ( f.exists() ) {
			try {
				isOk = this.moveFileFromSourceToDest( "usermanager.xml", this.fullWorkDirPath + "/users/", this.fullWorkDirPath );
				type=ProcessType.V8old;
			} catch (Exception e) {
				this.cleanup( "usermanager.xml" + " could not be moved from " + this.fullWorkDirPath + "/users/"
							   + " to " + this.fullWorkDirPath );
			}
		} else {

			f = new File(this.fullWorkDirPath + "/users/"+"eu.dmp");
			if(f.exists()){
				try {
					isOk = this.moveFileFromSourceToDest( "eu.dmp", this.fullWorkDirPath + "/users/", this.fullWorkDirPath );
					type=ProcessType.V72;
				} catch (Exception e) {
					this.cleanup( "eu.dmp" + " could not be moved from " + this.fullWorkDirPath + "/users/"
							   + " to " + this.fullWorkDirPath );
				}
			}else{


				f = new File(this.fullWorkDirPath + "/users/"+"DBDUMPS");
				if(f.exists()){
					type=ProcessType.V73;
				}
			}
		}
		// Here isOk is false only when moveFileFromSourceToDest found no regular file, and it has
		// then already cleaned up.
		if ( !isOk ) {
			return ProcessType.ERROR;
		}
		return type;
	}

	/**
	 * Copies each named directory from the unpacked users folder into USERS_DATA. A false from
	 * copyAdvanced is only reported; the result turns false only when a copy throws IOException,
	 * and an empty set returns true.
	 */
	public boolean copyUsersDataFromBackup(Set<String> usersDataIdsSet){
		String usersDataPath = IMEnvBase.getEnv( "USERS_DATA" );
		boolean success = true;
			for(String userDirectory:usersDataIdsSet) {
				try {
					if (Helper.copyAdvanced(this.fullWorkDirPath + "/users/" + userDirectory, usersDataPath, true, new String[]{"r", "p", "f"})) {
						this.verboseOut("Copying directory: " + userDirectory);
					} else{
						System.err.println("Cannot copy directory: " + userDirectory);
					}
				} catch( IOException ioe) {
					Helper.ERRORLOG(Helper.throwable2String(ioe));
					System.err.println("Cannot copy directory: " + userDirectory + "Caused by: " + ioe.getLocalizedMessage());
					success = false;
				}
			}
		return success;
	}


	public boolean createBackupFile(String xmlFileName, XMLBuilder2 xmlBuilder, Set<String> usersDataIdsSet)
																				throws Exception {
		// With null the work directory root itself is wiped and recreated, so the archive holds
		// only what this call writes.
		boolean isOk = this.makeDirs(null);
		if ( !isOk ) {
			return false;
		}

		// A failed XML write returns before any tarball is made.
		isOk = this.writeToXmlFile( xmlFileName, xmlBuilder );
		if ( !isOk ) {
			Helper.ERRORLOG( "Failed to create XML file." );
			return false;
		}
        isOk =copyUsersData(usersDataIdsSet);


		// The meta file call stands first so it runs even when copying user data failed; with isOk
		// first, && would skip it.
		isOk = createInfoMetaFile(usersDataIdsSet) && isOk;
		// The tarball is still built after copy or meta file failures, but the method then returns
		// false.
		int exitCode = this.createTarball();
		if ( exitCode != 0 ) {
			Helper.ERRORLOG(this.backupFile + " could not be created.");
			isOk = false;
		}
		return isOk;
	}

	/**
	 * Each map key is a file name relative to the work directory. No user data is copied here, and
	 * failures are only logged because the method returns nothing.
	 */
	public void createBackupFile( Map<String, XMLBuilder2> xmls, Set<String> usersDataIdsSet )
																	throws Exception {
		boolean isOk = this.makeDirs(null);
		if ( !isOk ) {
			return;
		}

		for ( String fileName : xmls.keySet() ) {
			if ( !this.writeToXmlFile( fileName, xmls.get(fileName) ) ) {
				Helper.ERRORLOG( "Failed to create XML file: " + fileName );
			}
		}

		this.createInfoMetaFile(usersDataIdsSet);
		int exitCode = this.createTarball();
		if ( exitCode != 0 ) {
			Helper.ERRORLOG(this.backupFile + " could not be created.");
		}
	}

    /**
     * Copies USERS_DATA/<id> into the work directory for each id. A null or empty set fails at
     * once; null or empty ids are skipped; a missing directory or failed copy makes the result
     * false, but the loop goes on so every other id is still copied.
     */
    private boolean copyUsersData(Set<String> usersDataIdsSet) {
        boolean bResult = true;
        String usersDataPath = IMEnvBase.getEnv( "USERS_DATA" );

        if( usersDataIdsSet == null || usersDataIdsSet.isEmpty() ) {
            Helper.ERRORLOG( "The usersDataIdsSet parameter is " + (usersDataIdsSet == null ? "null." : "empty.") );
            return false;
        }

        for(String usersDataId : usersDataIdsSet) {

            if( usersDataId == null || usersDataId.isEmpty() ) {
                continue;
            }

            String usersDataCurrUserPath = usersDataPath + "/" + usersDataId;

            if( !(new File( usersDataCurrUserPath )).isDirectory() ) {
                if( bResult ) { bResult = false; }
                Helper.ERRORLOG( usersDataId + "'s data is missing ( " + usersDataCurrUserPath + " directory is not exist )." );
                continue;
            }

            boolean bSuccess;
            try {
                bSuccess = Helper.copyAdvanced(usersDataCurrUserPath, this.fullWorkDirPath, true, new String[]{"r","p"});
            } catch( IOException ioe) {
                Helper.ERRORLOG(Helper.throwable2String(ioe));
                bSuccess = false;
            }

            if( !bSuccess ) {
                if( bResult ) { bResult = false; }
                Helper.ERRORLOG( "Copy " + usersDataId + "'s data to backup-file was not successful." );
            }
        }

        return bResult;
    }

	/*
	 * Writes the .info meta file into the work directory:
	 * server id, host name, date and time (yyyyMMdd HHmmss),
	 * whether the system and support users are included,
	 * the list of users and the list of groups (ids starting with '#', without the mark).
	 */
    private boolean createInfoMetaFile(Set<String> usersDataIdsSet) {
		// Fails without writing anything when serverid.cfg is missing or SELF_SERVER_ID is empty.
		// For a set {"@system", "alice", "#admins"} the output has SystemIncluded="true", a line
		// like "Users: @system, alice" and a last line "Groups: admins", with names in the set's
		// iteration order.
		String serveridConfPath = IMEnvBase.getEnv("CONF") + "/" + "serverid.cfg";
		// Special users are found by exact membership of the ids @system and @support.
		boolean bIncludeSystemUser  = (usersDataIdsSet == null ? false : usersDataIdsSet.contains( "@system" ));
        boolean bIncludeSupportUser = (usersDataIdsSet == null ? false : usersDataIdsSet.contains( "@support" ));
        List<String> groupList = new LinkedList<String>();
        StringBuilder sbInfo = new StringBuilder();

        File fSelfId = new File( serveridConfPath );
		if ( !fSelfId.isFile() ) {
            Helper.ERRORLOG( "The " + serveridConfPath + " config file is not exists or is not a normal file." );
			return false;
		}

		IMProperties idprp = new IMProperties();
		idprp.recRead(fSelfId.getAbsolutePath());

		String hostname = null;
		String datetime = null;
		String selfId = idprp.getProperty("SELF_SERVER_ID");
        try {
            hostname = InetAddress.getLocalHost().getHostName();
        } catch( UnknownHostException uhe) {
            Helper.ERRORLOG(Helper.throwable2String(uhe));
        }

        // fall back to the server id when the host name is unknown
        if(hostname == null || hostname.isEmpty()) {
            hostname = selfId;
        }

		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
		datetime = sdf.format(date);

        // datetime always has a value after formatting, so in practice this rejects a missing
        // server id, which also leaves hostname empty through the fallback.
        if( ( selfId == null || selfId.isEmpty() ) || ( datetime == null || datetime.isEmpty() ) ||
            ( hostname == null || hostname.isEmpty() ) ) {
            return false;
        }

        sbInfo.append( "ServerId=\""            + selfId                        + "\"\n" );
        sbInfo.append( "ServerHostName=\""      + hostname                      + "\"\n" );
        sbInfo.append( "DateTime=\""            + datetime                      + "\"\n" );
        sbInfo.append( "SystemIncluded=\""      + Boolean.toString(bIncludeSystemUser)  + "\"\n" );
        sbInfo.append( "SupportIncluded=\""     + Boolean.toString(bIncludeSupportUser) + "\"\n" );

        String groupMark = "#";

		if( usersDataIdsSet != null && !usersDataIdsSet.isEmpty() ) {

            boolean bFirst = true;
            for(String usersDataId : usersDataIdsSet ) {

                if( usersDataId == null || usersDataId.isEmpty() ) {
                    continue;
                }

                // An id that is only "#" becomes an empty group name, which the group loop below
                // skips.
                if( usersDataId.startsWith( groupMark ) ) {
                    groupList.add( usersDataId.substring( groupMark.length() ) );
                    continue;
                }

                if( bFirst ) {
                    sbInfo.append( "Users: ");
                    bFirst = false;
                } else {
                    sbInfo.append( ", " );
                }
                sbInfo.append( usersDataId );
            }

            bFirst = true;
            for ( String groupId : groupList ) {

                if ( groupId == null || groupId.isEmpty() ) {
                    continue;
                }

                if ( bFirst ) {
                    // The users list has no trailing newline, so the groups line supplies its own;
                    // with no users the text starts with a newline after the header lines.
                    sbInfo.append( "\nGroups: ");
                    bFirst = false;
                } else {
                    sbInfo.append( ", " );
                }
                sbInfo.append( groupId );
            }
		}

        verboseOut(sbInfo.toString());

		try {
			// Overwrites any old .info file; try-with-resources closes the writer before true is
			// returned.
			try ( Writer writer = new BufferedWriter(new OutputStreamWriter(
                                        new FileOutputStream(this.fullWorkDirPath + "/" + ".info"), "utf-8")) ) {
				writer.write(sbInfo.toString());
			}
			return true;
		} catch (IOException ioe) {
			Helper.ERRORLOG( Helper.throwable2String( ioe ));
			return false;
		}
	}

	/**
	 * Writes the builder's XML to the work directory without an XML declaration, indented by two
	 * spaces. Returns false for a null or empty name or a null builder; I/O errors are thrown to
	 * the caller.
	 */
	private boolean writeToXmlFile( String xmlFileName, XMLBuilder2 xmlBuilder )
																throws Exception {
		if ( ( xmlFileName == null || xmlFileName.isEmpty() ) || xmlBuilder == null ) {
			return false;
		}
		xmlFileName = xmlFileName.trim();
		// Makes the name a path under the work directory: " users.xml " becomes <work>/users.xml.
		if ( ! xmlFileName.startsWith("/") ) {
			xmlFileName = "/" + xmlFileName;
		}
		Properties outProp = new Properties();
		outProp.put("method", "xml");
		outProp.put("indent", "yes");
		outProp.put("{http://xml.apache.org/xslt}indent-amount", "2");
		outProp.put("omit-xml-declaration", "yes");

		String xmlFile = this.fullWorkDirPath + xmlFileName;
		PrintWriter writer = new PrintWriter(new FileOutputStream(xmlFile));
		xmlBuilder.toWriter(writer, outProp);
		writer.close();

		return true;
	}

	public String[] getAllUsersBackupValue() {
		return this.getAndSetAllUsersBackupValue(null);
	}

	/**
	 * Returns a clone of the cache when it is set, null when it is unset and no directory is
	 * given. Otherwise it lists the directory's non-hidden entries, and any entry that is not a
	 * directory makes it print the names and return null without caching.
	 */
	private String[] getAndSetAllUsersBackupValue(String usersDir) {

		if (this.allUsersBackup != null) {
			return this.allUsersBackup.clone();
		} else if (usersDir == null || usersDir.equals("")) {
			return null;
		}
		StringBuffer sbErrMessage = new StringBuffer();

		File[] files = this.listFiles(usersDir, null);
		int i = 0;
		String[] fileNames = new String[files.length];

		for (File currFile : files) {
			if (!currFile.isDirectory()) {
				sbErrMessage.append("User directory is missing for ").append(currFile.getName())
						.append(" from the backup file\n");
				continue;
			}
			fileNames[i] = currFile.getName();
			i++;
		}

		if (sbErrMessage.length() != 0) {
			System.err.println(sbErrMessage.toString() + "There are users without user directory in the backup file");
			return null;
		}

		// Every slot is filled here, since a single non-directory aborts above, so sorting never
		// meets a null.
		Arrays.sort(fileNames);
		this.allUsersBackup = fileNames;

		return this.allUsersBackup.clone();
	}

	/**
	 * Only replaces an existing cache, and only with a strictly shorter non-null array: a cache of
	 * 5 names takes a new array of 3 but ignores one of 5. The array is stored as given, without a
	 * clone.
	 */
	void setAllUsersBackupValue(String[] newAllUsersBackup) {

		if (this.allUsersBackup == null || newAllUsersBackup == null || this.allUsersBackup.length <= newAllUsersBackup.length) {
			return;
		}
		this.allUsersBackup = newAllUsersBackup;
	}

	// Generic handling methods

	public File getLocationsFile() {
		// Only builds the path; the file may not exist.
		return new File(this.fullWorkDirPath + "/users/" + "locations.xml");
	}

	public Set<File> getGroupFiles() {
		return new HashSet<File>(Arrays.asList( listFiles(this.fullWorkDirPath + "/users/", "^#.*") ));
	}

	/**
	 * Names must have at least one character other than a leading '#', and locations.xml is
	 * excluded by exact name.
	 */
	public Set<File> getUserFiles() {
		return new HashSet<File>(Arrays.asList( 
				this.listFiles(this.fullWorkDirPath + "/users/", "^[^#].*", "locations.xml") ));
	}

	/**
	 * Puts back each '@'-prefixed entry of backupDir, such as a special user saved before the
	 * import, when USERS_DATA has no directory of that name, so users absent from the imported set
	 * are not lost.
	 */
	private void handleSupportSystemUsers( String backupDir, String usersData ) {

		File[] files = this.listFiles( backupDir, "^@.*");
		for (File file: files ) {

			String fileName = file.getName();
			File tmpFile = new File(usersData+"/"+fileName);

			if ( !tmpFile.exists() || !tmpFile.isDirectory() ) {
				this.verboseOut("Moving user directory for " + fileName + " back to " + usersData + "/");
				this.moveRecursively( file.getAbsolutePath(), tmpFile.getAbsolutePath() );
			}
		}
	}

	/**
	 * Hidden names starting with '.' are always dropped, and the regex must match the whole name
	 * because String.matches is used. File.listFiles returns null when dir is not a readable
	 * directory.
	 */
	private File[] listFiles( String dir, String regex ) {

		File file = new File( dir );

		final boolean isRegexNotNull = regex != null ? true : false;

		File[] files = file.listFiles( new FilenameFilter() {
			@Override
			public boolean accept( File dir, String name ) {

				File acceptFile = new File( dir.getAbsolutePath() + "/" + name );
				boolean isAcceptable = acceptFile.exists() && !name.startsWith(".");

				if ( isAcceptable && isRegexNotNull ) {
					isAcceptable = name.matches(regex);
				}
				return isAcceptable;
			}
		} );
		return files;
	}

	/**
	 * Same filter as the two-argument form, plus one name excluded by exact match.
	 */
	private File[] listFiles( String dir, String regex, final String exceptFileName ) {

		File file = new File( dir );

		final boolean isRegexNotNull = regex != null ? true : false;

		File[] files = file.listFiles( new FilenameFilter() {
			@Override
			public boolean accept( File dir, String name) {

				File acceptFile = new File(dir.getAbsolutePath() + "/" + name);
				boolean isAcceptable = acceptFile.exists() && !name.startsWith(".")
						&& !name.equals(exceptFileName);

				if ( isAcceptable && isRegexNotNull ) {
					isAcceptable = name.matches(regex);
				}
				return isAcceptable;
			}
		} );
		return files;
	}

	/**
	 * Moves srcPathDir/fileName to destPathDir/fileName; ("eu.dmp", W/users, W) moves
	 * W/users/eu.dmp to W/eu.dmp. A missing or non-regular source deletes the whole work directory
	 * and returns false.
	 */
	private boolean moveFileFromSourceToDest( String fileName, String srcPathDir, String destPathDir )
																			throws Exception {
		if ( !srcPathDir.endsWith("/") ) {
			srcPathDir = srcPathDir+"/";
		}

		if ( !destPathDir.endsWith("/") ) {
			destPathDir = destPathDir+"/";
		}

		File file = new File(srcPathDir+fileName);

		if ( !file.exists() || !file.isFile() ) {
			this.cleanup("Invalid backup file: does not contain "+fileName);
			return false;
		}
		Path sourcePath = Paths.get( file.getAbsolutePath() );
		Path targetPath = Paths.get( destPathDir , fileName );
		// ATOMIC_MOVE throws instead of copying when the move cannot be atomic; callers here keep
		// source and target inside the same work directory.
		Files.move(sourcePath, targetPath, StandardCopyOption.ATOMIC_MOVE);

		return true;
	}

	/**
	 * Runs tar xf <backupFile> -C <work><rel>; stderr is printed, but only the exit code decides
	 * success.
	 */
	private int extractTarball( String relativePathFromWorkDir ) {

		RunCommandResult commandResult;
		String[] cmd = new String[5];

		if ( !relativePathFromWorkDir.startsWith("/") ) {
			relativePathFromWorkDir = "/" + relativePathFromWorkDir;
		}

		cmd[0] = "tar";
		cmd[1] = "xf";
		cmd[2] = this.backupFile;
		cmd[3] = "-C";
		cmd[4] = this.fullWorkDirPath + relativePathFromWorkDir;

		commandResult = Helper.runCommandEx(cmd);
		int exitCode = commandResult.getExitCode();
		String strStdErr = commandResult.getError();

		if ( strStdErr != null && !strStdErr.equals("") ){
			System.err.println(strStdErr);
		}

		return exitCode;
	}

	/**
	 * Archives "." from inside the work directory, so entries are stored with relative paths
	 * rather than the TMP location.
	 */
	private int createTarball() {

		RunCommandResult commandResult;
		String[] cmd = new String[6];

		cmd[0] = "tar";
		cmd[1] = "cf";
		cmd[2] = this.backupFile;
		cmd[3] = "-C";
		cmd[4] = this.fullWorkDirPath;
		cmd[5] = ".";

		commandResult = Helper.runCommandEx(cmd);
		int exitCode = commandResult.getExitCode();
		String strStdErr = commandResult.getError();

		if ( strStdErr != null && !strStdErr.equals("") ){
			Helper.ERRORLOG(strStdErr);
		}

		return exitCode;
	}

	/**
	 * A null path means the work directory root. If the target exists, the whole work directory,
	 * not just the target, is deleted before mkdirs rebuilds the path, so makeDirs("/users")
	 * leaves an empty W/users.
	 */
	private boolean makeDirs( String relativePathFromWorkDir ) {

		if ( relativePathFromWorkDir == null ) {
			relativePathFromWorkDir = "";
		}
		if ( !relativePathFromWorkDir.startsWith("/") ) {
			relativePathFromWorkDir = "/" + relativePathFromWorkDir;
		}

		File file = new File(this.fullWorkDirPath + relativePathFromWorkDir);

		if ( file.exists() ) {

			this.verboseOut("Directory "+file.getAbsolutePath()+" is exists.");
			boolean isOk = cleanup();

			if ( !isOk ) {
				return false;
			}
		}

		boolean isDirCreated = file.mkdirs();

		// When even the work directory is missing there is nothing to clean up, so only a message
		// is printed.
		if ( !isDirCreated ) {

			File testFile = new File(this.fullWorkDirPath);
			if ( !testFile.exists() ) {
				System.err.println("Working directory " + this.fullWorkDirPath + " could not be created");
			} else {
				this.cleanup("Directory " + file.getAbsolutePath() + " could not be created");
			}
			return false;
		}

		return true;
	}

	public boolean cleanup() {
		return cleanup(null);
	}

	/**
	 * Deletes the whole work directory and prints errorMessage first, followed by any directory
	 * problem. A missing directory is reported but still counts as success; false is returned only
	 * when an existing directory could not be deleted.
	 */
	public boolean cleanup( String errorMessage ) {

		String strErrMessageSubString	= "Directory ( " + this.fullWorkDirPath + " ) ";
		StringBuffer sbErrMessage		= new StringBuffer();
		File workDirFile				= new File(this.fullWorkDirPath);
		boolean isSuccessful			= true;
		boolean isDeleted				= false;

		if ( workDirFile.exists() && workDirFile.isDirectory() ) {
			isDeleted = this.deleteRecursively(workDirFile);
		} else {
			sbErrMessage.append(strErrMessageSubString+"is not exists.");
		}

		if ( !isDeleted && sbErrMessage.length() == 0 ) {
			sbErrMessage.append(strErrMessageSubString+"delete was not successful.");
			isSuccessful = false;
		}

		if ( errorMessage != null ) {
			if ( sbErrMessage.length() != 0 ) {
				sbErrMessage.insert(0, "\n");
			}
			sbErrMessage.insert(0, errorMessage);
		}

		if ( sbErrMessage.length() != 0 ) {
			System.err.println(sbErrMessage.toString());
		}

		return isSuccessful;
	}

	/**
	 * Returns false for null or missing input so cleanup can tell a failed delete apart.
	 */
	private boolean deleteRecursively( File file ) {

		if ( file == null || !file.exists() ) {
			return false;
		}

		this.verboseOut("Delete '" + file.getAbsolutePath() + "' recursively.");
		return Helper.removeDirectoryRecursively( file.getAbsolutePath() );
	}

	/**
	 * Mirrors the source tree into the destination, moving each file and deleting each emptied
	 * source directory, including the source root. Existing destination directories are reused, so
	 * trees merge. Errors are printed and the walk goes on, so a false result can mean a partial
	 * move.
	 */
	public boolean moveRecursively ( final String srcPathDir, final String destPathDir ) {

		// Used as a failure flag the visitor can change from inside the anonymous class: empty
		// means no step failed.
		final StringBuffer sbResult = new StringBuffer();

		this.verboseOut("Move file (directory) '"+srcPathDir+"' recursively to '"+destPathDir+"'.");

		Path srcDirectoryPath;
		final Path destDirectoryPath;

		try {
			srcDirectoryPath  = Paths.get( srcPathDir );
			destDirectoryPath = Paths.get( destPathDir );
		} catch (InvalidPathException ipe) {
			System.err.println("The path string cannot be converted to a Path object: " + Helper.throwable2String(ipe));
			return false;
		}

		try {
		Files.walkFileTree( srcDirectoryPath, new SimpleFileVisitor<Path>() {

			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {

				verboseOut("delete directory :" + dir );

				try {
					// Fails with an exception when the directory is not empty, for example after a
					// file move failed, and that marks the result false.
					Files.deleteIfExists( dir );
				} catch (Exception e) {
					System.err.println("Unable to delete directory: " + dir+": "+Helper.throwable2String(e));
					if ( sbResult.length() == 0 ) {
						sbResult.append("false");
					}
				}
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {

				// Paths are made relative to the source root: moving /data to /x puts
				// /data/u1/a.txt at /x/u1/a.txt.
				Path newDirPath = destDirectoryPath.resolve(srcDirectoryPath.relativize(dir));

				if (Files.exists(newDirPath)) {
					return FileVisitResult.CONTINUE;
				}
				verboseOut("create directory: " + newDirPath.toString());

				try {
					Files.createDirectories( newDirPath );
				} catch (  Exception e ) {
					System.err.println("Unable to create directory: " + newDirPath+": "+Helper.throwable2String(e) );
					if ( sbResult.length() == 0 ) {
						sbResult.append("false");
					}
					// The skipped directory's files are not visited and it gets no
					// postVisitDirectory call, so it stays in the source.
					return FileVisitResult.SKIP_SUBTREE;
				}

				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {

				boolean ok = true;
				Path newFilePath = destDirectoryPath.resolve(srcDirectoryPath.relativize(file));

				try {
					verboseOut("move file ( " + file.toString() + " ) to: " + newFilePath.toString());
					ok = Helper.renameTo( file, newFilePath, true );
				} catch ( Exception e ) {
					System.err.println("Unable to move file from '" + file + "' to '" + newFilePath + "': "
																			+ Helper.throwable2String(e));
					ok = false;
				}
				if ( !ok && sbResult.length() == 0 ) {
					sbResult.append("false");
				}
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {

				System.err.println("Unable to move file '" + file + "': " + Helper.throwable2String(exc));
				if ( sbResult.length() == 0 ) {
					sbResult.append("false");
				}
				return FileVisitResult.CONTINUE;
			}
		} );
		} catch ( IOException e ) {
			if ( sbResult.length() == 0 ) {
				sbResult.append("false");
			}
		}

		return sbResult.length() == 0;
	}

	/**
	 * Moves all of USERS_DATA into the backup path, then moves each cached user directory into
	 * USERS_DATA. On any failure the partial USERS_DATA goes to the error path and the backup is
	 * moved back, leaving the work directory in place for inspection. Needs the cached user list
	 * to be set first.
	 */
	public boolean replaceUpdateUsersData(String newUsersDirRelPath, String backupDirRelPath,
																String errorDirRelPath) {
		String usersData = IMEnvBase.getEnv( "USERS_DATA" );
		String[] userList = this.getAllUsersBackupValue();
		this.verboseOut( "Updating " + usersData );

		if( newUsersDirRelPath == null || newUsersDirRelPath.equals("") || backupDirRelPath == null ||
										backupDirRelPath.equals("") || errorDirRelPath == null ||
										errorDirRelPath.equals("") ) {
			this.cleanup( "Parameters for replaceUpdateUsersData() method is not valid." );
			return false;
		}

		if( userList == null ) {
			this.cleanup( "Get allUsersBackup variable was unsuccessful." );
			return false;
		}

		if( !newUsersDirRelPath.startsWith("/") ) {
			newUsersDirRelPath = "/" + newUsersDirRelPath;
		}

		if( !backupDirRelPath.startsWith("/") ) {
			backupDirRelPath = "/" + backupDirRelPath;
		}

		if( !errorDirRelPath.startsWith("/") ) {
			errorDirRelPath = "/" + errorDirRelPath;
		}

		// moveRecursively deletes USERS_DATA itself after emptying it; the per-user moves below
		// recreate it through createDirectories.
		boolean resultValue = this.moveRecursively( usersData, this.fullWorkDirPath + backupDirRelPath );
		if( !resultValue ) {
			this.cleanup( "Could not move " + usersData + " " + this.fullWorkDirPath + backupDirRelPath );
			return false;
		}

		String strUserDirPath;
		for( String user : userList ) {

			strUserDirPath = "/" + user;

			// The new-users path is relative to WORK_DIR itself, unlike the backup and error
			// paths, which are relative to the work directory.
			String srcPathDir  = WORK_DIR + newUsersDirRelPath + strUserDirPath;
  		    String destPathDir = usersData + strUserDirPath;

			resultValue = this.moveRecursively( srcPathDir, destPathDir );

			if( !resultValue ) {
				System.err.println( "An error occurred while moving " + this.fullWorkDirPath + newUsersDirRelPath +
																					" to " + usersData );

				File usersDataFile = new File( usersData );
				if( usersDataFile.exists() && usersDataFile.isDirectory() ) {
					this.moveRecursively( usersData, this.fullWorkDirPath + errorDirRelPath );
				}

				this.moveRecursively( this.fullWorkDirPath + backupDirRelPath, usersData );

				System.err.println( "Original content of " + usersData +
											" has been restored, though it's not consistent to current database content." );
				System.err.println( "User data to be placed to " + usersData + " can be found in " +
															this.fullWorkDirPath + newUsersDirRelPath );
				return false;
			}

		}

		// Runs after all users are in place, so only special users missing from the new data are
		// taken from the saved copy.
		this.handleSupportSystemUsers(this.fullWorkDirPath+backupDirRelPath, usersData );

		// This also deletes the saved copy of the old USERS_DATA, so the swap cannot be undone
		// after success.
		this.cleanup();
		return true;
	}

	public String getFullDirWorkPath() {
		return this.fullWorkDirPath;
	}

	void verboseOut( Object message ) {
		this.verboseOutOrErr(message,false);
	}

	void verboseErr( Object message ) {
		this.verboseOutOrErr(message,true);
	}

	/**
	 * Prints only in verbose mode and ignores null messages; errorMessage chooses stderr over
	 * stdout.
	 */
	private void verboseOutOrErr( Object message, boolean errorMessage ) {

		if ( !this.verboseMode || message == null ) {
			return;
		}

		if ( errorMessage ) {
			System.err.println(message);
		} else {
			System.out.println(message);
		}
	}
	
}
