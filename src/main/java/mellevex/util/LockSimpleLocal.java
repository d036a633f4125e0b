/*
 * Locks a resource by creating a file named after it in the LOCK_VAR directory; the file's
 * existence is the lock. The constructor tries to create the file within the time limit and throws
 * TimeoutException if it can't. close deletes the file, but only for the instance that created it.
 * The directory and the file permissions are set up once, when the class loads.
 */
package mellevex.util;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeoutException;

public class LockSimpleLocal implements  AutoCloseable {
	boolean locked;
	String m_fileName, resource;
	static String s_dirLock = null;
	static final Set<PosixFilePermission> defaultPosixPermissions;
	static final FileAttribute<Set<PosixFilePermission>> defaultFileAttributes;

	static {		
		// Runs once at class load, creating the lock directory if it is missing; mkdir creates
		// only the last level of the path.
		s_dirLock = IMEnvBase.getEnv("LOCK_VAR");
		File dirLock = new File(s_dirLock);
	    if (!dirLock.exists()) {
	    	dirLock.mkdir();
	    }
	    // Lock files are created readable by owner, group and others, with no write bit. The code
	    // only creates and deletes them and never writes to them.
	    defaultPosixPermissions = new HashSet<PosixFilePermission>();
	    defaultPosixPermissions.add(PosixFilePermission.OWNER_READ);
	    defaultPosixPermissions.add(PosixFilePermission.GROUP_READ);
	    defaultPosixPermissions.add(PosixFilePermission.OTHERS_READ);
	    defaultFileAttributes = PosixFilePermissions.asFileAttribute(defaultPosixPermissions);
	}
	
	public LockSimpleLocal(String resource, int timeOut_ms ) throws TimeoutException, IMException {
		this.resource = resource;
		// For resource a in directory /x this gives /x/a.lock; the resource name goes into the
		// path unchanged.
		this.m_fileName = s_dirLock + "/" + resource + ".lock";
		tryLock(timeOut_ms);
	}
	
	private void tryLock(int timeoutMillis) throws TimeoutException, IMException {
		try {
			// Any other creation failure, such as an I/O error, also surfaces as TimeoutException,
			// while an interrupt becomes IMException.
			if (createLockFileNIO(m_fileName, timeoutMillis))
				locked = true;
			else
				throw new TimeoutException("LockSimpleLocal timeout resource: " + resource);
		} catch (InterruptedException e) {
			throw new IMException(e.toString());
		}
	}

	public void close() {
		if (locked) removeLockFile(m_fileName);
	}
	
	public static void main(String[] args) {
		
		String resource;
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		try {
			resource = reader.readLine();
			System.out.println("Attempting to lock " + resource + " in " + s_dirLock);
			try (LockSimpleLocal lock = new LockSimpleLocal(resource, 3000)) {
				System.out.println("Success! ...enter anything to unlock");
				reader.readLine();
			}; 
		} catch (Exception e1) {	 
			e1.printStackTrace();
		}			

	}

	private static boolean createLockFileNIO(String lockFileName, int timeoutMilliSeconds) throws InterruptedException {
		
		File lockFile = new File(lockFileName);
		
		try {
	   		// createFile throws FileAlreadyExistsException when the file already exists, so the
	   		// existence check and the creation happen as one step.
	   		Files.createFile(lockFile.toPath(), defaultFileAttributes);
	   	    return true;
	    } catch (FileAlreadyExistsException e) {
	    	// The budget drops by 100 before each 100 ms sleep. A 250 ms timeout goes 150, 50,
	    	// -50, which gives three retries after the first attempt.
	    	while (timeoutMilliSeconds > 0) {
	    		timeoutMilliSeconds -= 100;
	    		Thread.sleep(100);
	    		try {
	    	   		Files.createFile(lockFile.toPath(), defaultFileAttributes);
	    	   		return true;
				} catch (FileAlreadyExistsException e1) {
					continue;
				} catch (IOException | UnsupportedOperationException | SecurityException e1) {
					return false;
				}
	    	}
	    	return false;
	    } catch (IOException | UnsupportedOperationException | SecurityException e) {
	        return false;
	    }
	}
	
	private static void removeLockFile(String lockFileName) {
		// Null or empty names are skipped, and the result of delete is ignored.
		if (null != lockFileName && lockFileName.length() > 0) {
			File f = new File(lockFileName);
			if (f.exists()) f.delete(); 
		}
	}

}
