/*
 * Packs and unpacks device backup tarballs through a scratch directory under the TMP environment
 * directory. For export, createBackupFile writes one XML file per map entry plus a .info metadata
 * file into that directory, then runs tar to archive the directory into backupFile. For import,
 * processBackupFile recreates the directory, untars backupFile into it, and reports V72 when an
 * ed.dmp file is present, otherwise V8. Both paths start with makeDirs, which first wipes any
 * directory already there. After either path the caller is expected to call cleanup to delete the
 * directory, and getAllFiles lists the unpacked top-level entries.
 */
package com.calretro.pacs.services.settings.service.tools;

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
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class BackupFileProcessor
{
	/**
	 * Read once when the class loads; the export and import directories both sit directly under
	 * it.
	 */
	public static final String WORK_DIR = IMEnvBase.getEnv( "TMP" );
	public static final String IMPORT_DEVICES = "importdevices";
	public static final String EXPORT_DEVICES = "exportdevices";
	
    /**
     * Result of processBackupFile, where ERROR means the directory could not be prepared or tar
     * failed.
     */
    public enum ProcessType {
    	V72, V8, ERROR
    }
	
    /**
     * Every file this class reads, writes or deletes lives under this path, e.g. with TMP=/tmp it
     * is /tmp/exportdevices or /tmp/importdevices.
     */
    private String fullWorkDirPath;
    private String backupFile;
    private boolean verboseMode;
    
    /**
     * The flag picks the same directory that getWorkDir returns for that flag.
     */
    public BackupFileProcessor( String backupFile, boolean bUsedForExport, boolean verboseMode ) {
    	this.backupFile = backupFile;
    	if ( bUsedForExport ) {
    		fullWorkDirPath = WORK_DIR + "/" + EXPORT_DEVICES;
    	} else {
    		fullWorkDirPath = WORK_DIR + "/" + IMPORT_DEVICES;
    	}
    	this.verboseMode = verboseMode;
    }
    
    /**
     * Lets callers find the directory without an instance, and must stay in step with the
     * constructor's choice.
     */
    public static String getWorkDir( boolean bUsedForExport ) {
    	if ( bUsedForExport ) {
    		return WORK_DIR + "/" + EXPORT_DEVICES;
    	} else {
    		return WORK_DIR + "/" + IMPORT_DEVICES;
    	}
    }
    
    public ProcessType processBackupFile() {
    	ProcessType type = ProcessType.V8;
    	//Make working dir
		boolean isOk = makeDirs( "" );
	    if ( !isOk ) {
	    	return ProcessType.ERROR;
	    }
	    
	    verboseOut( "Unpack backup file " + backupFile );
        int exitCode = extractTarball( "" );
        if ( exitCode != 0 ) {
        	// The partly unpacked directory is removed and the message printed before reporting
        	// ERROR.
        	cleanup( backupFile + " could not be unpacked." );
        	return ProcessType.ERROR;
        }
        // Only a top-level ed.dmp selects V72; every other archive that unpacks cleanly is treated
        // as V8.
        File f = new File( fullWorkDirPath + "/" + "ed.dmp" );
        if ( f.exists() ) {
        	type = ProcessType.V72;
        }
        return type;
    }
    
    /**
     * Only exceptions from writing XML propagate: a failed directory setup returns silently, and a
     * failed XML file, .info file or tar run is only logged.
     */
    public void createBackupFile( Map<String, XMLBuilder2> xmls, List<String> deviceDataIds ) throws Exception {
 	    //Make working dir
	    boolean isOk = makeDirs( null );
	    if ( !isOk ) {
	    	return;
	    }
	    
        for ( String fileName : xmls.keySet() ) {
        	if ( !writeToXmlFile( fileName, xmls.get( fileName ) ) ) {
        		Helper.ERRORLOG( "Failed to create XML file: " + fileName );
        	}
        }
	    
	    // Written after the XML files and before tar so the archive includes it; its boolean
	    // result is not checked.
	    createInfoMetaFile( deviceDataIds );

        //Make tarball
        int exitCode = createTarball();
        if ( exitCode != 0 ) {
        	Helper.ERRORLOG( backupFile + " could not be created." );
        }
    }
    
    /**
     * Builds three quoted key=value lines and an optional device list from SELF_SERVER_ID in
     * CONF/serverid.cfg, then writes them to .info. Returns false without writing when the config
     * file or server id is missing.
     */
    private boolean createInfoMetaFile( List<String> deviceDataIds ) {
    	String serveridConfPath = IMEnvBase.getEnv( "CONF" ) + "/serverid.cfg";
    	StringBuilder sbInfo = new StringBuilder();
    	File fSelfId = new File( serveridConfPath );
    	if ( !fSelfId.isFile() ) {
    		Helper.ERRORLOG( "The " + serveridConfPath +  " config file is not exists or is not a normal file." );
    		return false;
    	}
    	
        IMProperties idprp = new IMProperties();
        idprp.recRead( fSelfId.getAbsolutePath() );
    	String hostname = null;
    	String datetime = null;
        String selfId = idprp.getProperty( "SELF_SERVER_ID" );

        //Get local host name.
        try {
	        InetAddress addr = InetAddress.getLocalHost();
	        hostname = addr.getHostName();
        } catch ( UnknownHostException uhe ) {
        	Helper.ERRORLOG( Helper.throwable2String( uhe ) );
        }
        // If the host lookup fails or gives an empty name, the server id stands in for the host
        // name.
        if ( hostname == null || hostname.isEmpty() ) {
        	hostname = selfId;
        }
        
        Date date = new Date();
        // The output is eight date digits, a space, then six time digits.
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd HHmmss" );
        datetime = sdf.format( date );

        //Don't create file if any of info is missing
        if ( selfId == null || selfId.isEmpty()
        	|| datetime == null || datetime.isEmpty()
        	|| hostname == null || hostname.isEmpty()
        ) {
        	return false;
        }
        sbInfo.append( "ServerId=\"" + selfId + "\"\n" );
        sbInfo.append( "ServerHostName=\"" + hostname + "\"\n" );
        sbInfo.append( "DateTime=\"" + datetime + "\"\n" );
        // Blank ids are skipped, so ["a", "", "b"] gives "Devices: a, b" with no trailing newline,
        // and a list of only blank ids adds no Devices line at all.
        if ( deviceDataIds != null && !deviceDataIds.isEmpty() ) {
        	boolean bFirst = true;
        	for ( String deviceDataId : deviceDataIds ) {
        		if ( deviceDataId == null || deviceDataId.isEmpty() ) {
        			continue;
        		}
        		if ( bFirst ) {
                	sbInfo.append( "Devices: " );
        			bFirst = false;
        		} else {
        			sbInfo.append( ", " );
        		}
                sbInfo.append( deviceDataId );
        	}
        }
        verboseOut( sbInfo.toString() );
        try {
            // The encoding is set explicitly, and try-with-resources closes the stream even when
            // the write fails.
            try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream( fullWorkDirPath + "/.info"), "utf-8"))) {
                writer.write( sbInfo.toString() );
            }
        }
        catch ( IOException ioe ) {
        	Helper.ERRORLOG( Helper.throwable2String( ioe ) );
        	return false;
        }

        return true;    	
    }
    
    /**
     * Returns false only for a missing name or builder; I/O and serialization errors are thrown. A
     * name such as "dev1.xml" gets a leading slash and lands at fullWorkDirPath + "/dev1.xml",
     * indented by two spaces and without an XML declaration.
     */
    private boolean writeToXmlFile(String xmlFileName, XMLBuilder2 xmlBuilder) throws Exception {
    	if ( xmlFileName == null 
    		|| xmlFileName.isEmpty()
    		|| xmlBuilder == null
    	) {
    		return false;
    	}
    	xmlFileName = xmlFileName.trim();
    	if ( !xmlFileName.startsWith("/") ) {
    		xmlFileName = "/" + xmlFileName;
    	}
    	Properties outProp = new Properties();
    	outProp.put( "method", "xml" );
    	outProp.put( "indent", "yes" );
    	outProp.put( "{http://xml.apache.org/xslt}indent-amount", "2" );
    	outProp.put( "omit-xml-declaration", "yes" );

    	String xmlFile = fullWorkDirPath + xmlFileName;
        PrintWriter writer = new PrintWriter( new FileOutputStream( xmlFile ) );
        xmlBuilder.toWriter( writer, outProp );
        writer.close();
        return true;
    }
    
    /**
     * An empty path becomes "/", so the target is the work directory itself. tar's stderr is
     * echoed to the console, and the exit code is returned, with 0 meaning success.
     */
    private int extractTarball( String relativePathFromWorkDir ) {
		String [] cmd = new String[5];
		if ( !relativePathFromWorkDir.startsWith("/") ) {
			relativePathFromWorkDir = "/" + relativePathFromWorkDir;
		}
		cmd[0] = "tar";
		cmd[1] = "xf";
		cmd[2] = backupFile;
		cmd[3] = "-C";
		cmd[4] = fullWorkDirPath + relativePathFromWorkDir;

        //Execute unpacking
        RunCommandResult commandResult = Helper.runCommandEx( cmd );
        int exitCode = commandResult.getExitCode();
        String strStdErr = commandResult.getError();
        if ( strStdErr != null && !strStdErr.equals( "" ) ) {
        	System.err.println(strStdErr);
        }
        
        return exitCode;
    }
    
    /**
     * Unlike extractTarball, tar's stderr goes to the error log instead of the console.
     */
    private int createTarball() {
		String [] cmd = new String[6];
		cmd[0] = "tar";
		cmd[1] = "cf";
		cmd[2] = backupFile;
		cmd[3] = "-C";
		cmd[4] = fullWorkDirPath;
		cmd[5] = ".";
            
        //Execute backup
        RunCommandResult commandResult = Helper.runCommandEx( cmd );
        int exitCode = commandResult.getExitCode();
        String strStdErr = commandResult.getError();
        if ( strStdErr != null && !strStdErr.equals( "" ) ) {
        	Helper.ERRORLOG( strStdErr );
        }
        
        return exitCode;
    }
    
    /**
     * Both null and "" mean the work directory itself. If the target already exists, the whole
     * work directory is deleted, not just the subpath, before mkdirs recreates it.
     */
    private boolean makeDirs( String relativePathFromWorkDir ) {
    	if ( relativePathFromWorkDir == null ) {
    		relativePathFromWorkDir = "";
    	}
		if ( !relativePathFromWorkDir.startsWith( "/" ) ) {
			relativePathFromWorkDir = "/" + relativePathFromWorkDir;
		}
	    File file = new File( fullWorkDirPath + relativePathFromWorkDir );
	    if ( file.exists() ) {
	    	verboseOut( "Directory " + file.getAbsolutePath() + " is exists." );
	    	boolean isOk = cleanup();
	    	if ( !isOk ) {
	    		return false;
	    	}
	    }

	    boolean isDirCreated = file.mkdirs();
	    // mkdirs also returns false when the path is already present. The work directory's
	    // existence decides between a plain failure message and a cleanup that reports the
	    // failure.
	    if ( !isDirCreated ) {
	    	File testFile = new File( fullWorkDirPath );
	    	if ( !testFile.exists() ) {
		        System.err.println( "Working directory " + fullWorkDirPath 
		        		+ " could not be created" );
	        	return false;
	    	}
	    	cleanup( "Directory " + file.getAbsolutePath() + " could not be created" );
	        return false;
	    }
	    return true;
    }

    public boolean cleanup() {
    	return cleanup( null );
    }
    
    /**
     * Deletes the work directory and prints errorMessage plus any problem to stderr. It returns
     * false only when the directory existed and deletion failed; a missing directory prints "is
     * not exists." but still returns true.
     */
    public boolean cleanup( String errorMessage ) {
    	String strErrMessageSubString = "Directory ( " + fullWorkDirPath + " ) ";
    	StringBuffer sbErrMessage = new StringBuffer();
    	File workDirFile = new File( fullWorkDirPath );
    	boolean isSuccessful = true;
    	
    	boolean isDeleted = false;
    	if ( workDirFile.exists() && workDirFile.isDirectory() ) {
    		isDeleted = deleteRecursively( workDirFile );
    	} else {
    		sbErrMessage.append( strErrMessageSubString + "is not exists." );
    	}
    	
    	if ( !isDeleted && sbErrMessage.length() == 0 ) {
    		sbErrMessage.append( strErrMessageSubString + "delete was not successful." );
    		isSuccessful = false;
    	}

    	if ( errorMessage != null ) {
    		if ( sbErrMessage.length() != 0 ) {
    			sbErrMessage.insert( 0, "\n" );
    		}
    		// The caller's message comes first, on its own line, e.g. "X could not be
    		// unpacked.\nDirectory ( path ) is not exists.".
    		sbErrMessage.insert( 0, errorMessage );
    	}

    	if ( sbErrMessage.length() != 0 ) {
    		System.err.println( sbErrMessage.toString() );
    	}
    	
    	return isSuccessful;
    }
    
    /**
     * Returns false for a null or missing file; otherwise the result of the helper's recursive
     * removal.
     */
    private boolean deleteRecursively( File file ) {
    	if ( file == null || !file.exists() ) {
    		return false;
    	}
    	verboseOut( "Delete '" + file.getAbsolutePath() + "' recursively." );
		return Helper.removeDirectoryRecursively( file.getAbsolutePath() );
    }
    
    public String getFullDirWorkPath(){
    	return fullWorkDirPath;
    }

    void verboseOut( Object message ) {
    	verboseOutOrErr( message, false );
    }
    
    void verboseErr( Object message ) {
    	verboseOutOrErr( message, true );
    }
    
    private void verboseOutOrErr( Object message, boolean errorMessage ) {
		// Prints nothing unless verbose mode is on, and a null message is always ignored.
		if ( !verboseMode || message == null ) {
			return;
		}
		if ( errorMessage ) {
			System.err.println( message );
		} else {
    	    System.out.println( message );
		}
    }
    
    /**
     * Lists only the work directory's top level, excluding hidden entries; the HashSet drops any
     * order.
     */
    public Set<File> getAllFiles() {
    	return new HashSet<File> (
    			Arrays.asList( listFiles( fullWorkDirPath + "/", null ) )
    	);
    }
    
    private File [] listFiles( String dir, final String regex ) {
        File file = new File( dir );
        // A null regex accepts every visible name; otherwise String.matches requires the whole
        // name to match.
        final boolean isRegexNotNull = regex != null ? true : false;
        File[] files = file.listFiles( new FilenameFilter() {

          @Override
          public boolean accept( File dir, String name ) {
          	// The entry is rebuilt from its parent path so the existence check uses an absolute
          	// path.
          	File acceptFile = new File( dir.getAbsolutePath() + "/" + name );
          	// Hidden entries are skipped
          	boolean isAcceptable = acceptFile.exists() && !name.startsWith( "." );
        	if ( isAcceptable && isRegexNotNull ) {
        		isAcceptable = name.matches( regex );
        	}
        	return isAcceptable;
          }
        });
        return files;
    }
    
}
