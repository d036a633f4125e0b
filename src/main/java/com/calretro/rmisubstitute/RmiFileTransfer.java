/*
 * Moves a file or directory tree between peers as a zip stream over HTTP. On the serving side,
 * sendResource either packs the local file into the response or, when the resource resolves to a
 * further device, copies that device's zip bytes through unchanged. On the fetching side, the
 * fetchResource overloads resolve a peer and an optional target directory. They then give
 * RMISubstituteCore a consumer that unpacks the stream, either into that directory or into a temp
 * directory the resource then moves into place. Both sides share the "Deflated" request header and
 * a status header that marks a missing resource.
 */
package com.calretro.rmisubstitute;

import com.calretro.rmisubstitute.iface.RmiHelper;
import com.calretro.rmisubstitute.param.FileResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Properties;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RmiFileTransfer {

	/**
	 * Request header carrying "true" or "false"; sendResource reads it to choose DEFLATED or
	 * STORED entries, and a proxying peer passes it on.
	 */
	private static final String DEFLATED = "Deflated";

	/**
	 * Wraps the two ZipEntry method constants; pack copies method.method onto each file entry,
	 * while directory entries keep the stream default.
	 */
	public enum Method {
		DEFLATED(ZipEntry.DEFLATED), STORED(ZipEntry.STORED); 
		int method;

		private Method(int method) {
			this.method = method;
		}
	}

	// Indicates that the remote resource does not exist
	static final String RESOURCE_STATUS_HEADER = "RMI_RESOURCE_STATUS";
	/**
	 * Set by sendResource when the local file is absent; the accept method of both consumers
	 * compares the status header against it.
	 */
	static final String RESOURCE_NOT_FOUND = "NOT_FOUND";

	/**
	 * Directory made during unpack, paired with its zip timestamp so the time can be applied after
	 * all its files are written.
	 */
	static class DirEntry {
		File file;
		long fileTime;

		DirEntry(File file, long fileTime) {
			this.file = file;
			this.fileTime = fileTime;
		}
	}

	/**
	 * Resolved once when the class loads; if the implementation class cannot be created, getHelper
	 * throws RuntimeException and this class fails to initialize.
	 */
	protected static final RmiHelper HELPER = RmiSubstituteStub.getHelper();

	// Constants used when doing streaming streams in service forward (proxy)
	// mode
	private static final int PROXYBUFFERLENGTH = 10240;

	/**
	 * Reads the whole file once for its CRC-32, which STORED entries need before their data is
	 * written. If opening the file throws, fin stays null, the close error is swallowed and the
	 * FileNotFoundException still propagates.
	 */
	static long crc(File file) throws FileNotFoundException, IOException {
		byte[] buffer = new byte[2048];
		CRC32 checksumCalculator = new CRC32();
		InputStream fin = null;
		try {
			fin = new FileInputStream(file);
			int n;
			while ((n = fin.read(buffer)) > 0) {
				checksumCalculator.update(buffer, 0, n);

			}
		} finally {
			try {
				fin.close();
			} catch (Throwable t) {
			}
		}
		return checksumCalculator.getValue();
	}

	/**
	 * Starts with an empty parent, so the top entry is named after the file alone.
	 */
	public static void pack(File file, ZipOutputStream zos, Method method)
			throws IOException {
		pack(file, zos, method, "");
	}

	/**
	 * Compress file into out.
	 * 
	 * @param fileToZip
	 * @param zos
	 * @param parent
	 * @throws IOException
	 */
	private static void pack(File fileToZip, ZipOutputStream zos,
			Method method, String parent) throws IOException {

		// A null or missing file adds no entry at all, so packing a missing root yields an empty
		// zip.
		if (fileToZip == null || !fileToZip.exists()) {
			return;
		}

		// Example: packing directory "a" holding "b.txt" gives entries "a/" and "a/b.txt", since
		// the recursive call passes "a" as parent.
		String zipEntryName = fileToZip.getName();
		if (parent != null && parent.length() > 0) {
			zipEntryName = parent + "/" + zipEntryName;
		}

		byte[] buffer = new byte[2048];
		long ftime = fileToZip.lastModified();

		if (fileToZip.isDirectory()) {
			// The trailing slash is what makes ZipEntry.isDirectory true when unpack reads the
			// entry back.
			ZipEntry entry = new ZipEntry(zipEntryName + "/");
			entry.setTime(ftime);
			zos.putNextEntry(entry);
			// The directory entry is written before its children, so unpack can create a directory
			// before any file entry inside it.
			for (File file : fileToZip.listFiles()) {
				pack(file, zos, method, zipEntryName);
			}
		} else {
			InputStream fin = null;
			try {
				fin = new FileInputStream(fileToZip);

				ZipEntry entry = new ZipEntry(zipEntryName.toString());
				entry.setTime(ftime);
				entry.setMethod(method.method);
				
				// Stored files must specify size and checksum up front
				if(method == Method.STORED) {
					// CRC and size come from a separate read before the data is streamed, so the
					// file must not change in between. A compressed size of -1 leaves
					// ZipOutputStream to set it equal to the size, as STORED data is not
					// compressed.
					entry.setCrc(crc(fileToZip));
					entry.setSize(fileToZip.length());
					entry.setCompressedSize(-1);
				}
				
				zos.putNextEntry(entry);
				int nRead;
				while ((nRead = fin.read(buffer)) > 0) {
					zos.write(buffer, 0, nRead);
				}
			} finally {
				try {
					fin.close();
				} catch (Throwable t) {
				}
			}
		}
	}

	/**
	 * Unpack contents of zis into target
	 * 
	 * @param target
	 * @param zis
	 * @throws IOException
	 */
	private static void unpack(File target, ZipInputStream zis, RMISubstituteCore.ActivityTracker tracker)
			throws IOException {
		ZipEntry entry = null;
		byte[] buffer = new byte[2048];
		
		// Iterating this deque visits the most recently pushed directory first.
		Deque<DirEntry> dirStack = new LinkedList<DirEntry>();

		// The separator is appended so a sibling such as "/tmp/x2" fails the prefix test against a
		// target of "/tmp/x".
		String targetBase = target.getCanonicalPath();
		if (!targetBase.endsWith(File.separator)) {
			targetBase = targetBase + File.separator;
		}

		while (null != (entry = zis.getNextEntry())) {

			File entryPath = new File(target, entry.getName());

			// Refuse entries that would be written outside of the target directory
			if (!entryPath.getCanonicalPath().startsWith(targetBase)) {
				throw new IOException("Zip entry outside of target directory: " + entry.getName());
			}

			if (entry.isDirectory()) {
				// The mkdirs result is not checked, so a directory that already exists is
				// accepted.
				entryPath.mkdirs();
				dirStack.push(new DirEntry(entryPath, entry.getTime()));
			} else {
				FileOutputStream fout = null;
				try {
					// No parent directories are created here; the file's directory must already
					// exist, as it does when entries arrive in the order pack writes them.
					fout = new FileOutputStream(entryPath);
					int n;
					while ((n = zis.read(buffer)) > 0) {
						// Called once for each chunk of up to 2048 bytes written, so the tracker
						// sees activity throughout a long entry.
						tracker.nudge();
						fout.write(buffer, 0, n);
					}
				} finally { 
					try {fout.close();} catch(Throwable t) {}	
				}
				// The time is set only after the stream is closed, so the close cannot overwrite
				// it.
				entryPath.setLastModified(entry.getTime());
			}
		}
		
		// Directory times are applied last, because writing files into a directory changes its
		// modification time.
		for(DirEntry dir : dirStack) {			
			dir.file.setLastModified(dir.fileTime);
		}
	}

	/**
	 * Writes src to a zip file on disk; closing the stream also writes the zip's central
	 * directory, and close errors are swallowed.
	 */
	static void pack(File src, File zip, Method method) throws FileNotFoundException,
			IOException {
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new FileOutputStream(zip));
			pack(src, zos, method); 
		} finally {
			try {zos.close();} catch(Throwable t) {}
		}
	}
	
	static void unpack(File target, File zip, RMISubstituteCore.ActivityTracker tracker) throws FileNotFoundException,
	IOException {
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(new FileInputStream(zip));
			unpack(target, zis, tracker); 
		} finally {
			try {zis.close();} catch(Throwable t) {}
		} 
	}

	/**
	 * Manual driver that fetches test resources from a device named by a resolver, some into
	 * explicit target directories. From the fourth call on, each call is wrapped so a failure is
	 * printed and the next fetch still runs.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println("fetching FileTransferTestDir");
		FileResource.DeviceIdResolver cocResolver = 
			new FileResource.DeviceIdResolver("v80-coc");

		RmiFileTransfer.fetchResource(new FileResource.EnvRelativeFileResource("TMP",
				"FileTransferTestDir", cocResolver), true);
		System.out.println("fetching FileTransferTestFile1 to /home/medsrv/tmp/rftTemp");
		RmiFileTransfer.fetchResource(new FileResource.EnvRelativeFileResource("TMP",
				"FileTransferTestFile1.txt", cocResolver), true, new File("/home/medsrv/tmp/rftTemp"));
		System.out.println("fetching FileTransferTestFile2");
		RmiFileTransfer.fetchResource(new FileResource.EnvRelativeFileResource("TMP",
				"FileTransferTestFile2.bin", cocResolver), true);
		
		try { 
			System.out.println("fetching FileTransferTestFile3");
			RmiFileTransfer.fetchResource(new FileResource.EnvRelativeFileResource("TMP",
						"FileTransferTestFile3.bin", cocResolver), true);
		} catch(Throwable th) {
			th.printStackTrace();
		}

		try { 
			System.out.println("fetching FileTransferTestFile2 to /root");
			RmiFileTransfer.fetchResource(new FileResource.EnvRelativeFileResource("TMP",
						"FileTransferTestFile2.bin", cocResolver), true, new File("/root"));
		} catch(Throwable th) {
			th.printStackTrace();
		}
		try { 
			System.out.println("fetching FileTransferTestFile2 to /root/newDir");
			RmiFileTransfer.fetchResource(new FileResource.EnvRelativeFileResource("TMP",
						"FileTransferTestFile2.bin", cocResolver), true, new File("/root/newDir"));
		} catch(Throwable th) {
			th.printStackTrace();
		}
		try { 
			System.out.println("fetching FileTransferTestFile2 to /home/medsrv/.ssh/authorized_keys");
			RmiFileTransfer.fetchResource(new FileResource.EnvRelativeFileResource("TMP",
						"FileTransferTestFile2.bin", cocResolver), true, new File("/home/medsrv/.ssh/authorized_keys"));
		} catch(Throwable th) {
			th.printStackTrace();
		}
		System.out.println("done");
			
			
	}

	/**
	 * Takes the peer from the caller's context instead of resolving it from the resource.
	 */
	public static void fetchResource(RMIContext context, FileResource fr, boolean deflated)
			throws LocalException, IOException {

		fetchResource(fr, context.getPeer(), deflated);
	}
	
	public static void fetchResource(FileResource fr, boolean deflated) throws Exception {
		fetchResource(fr, deflated, null);
	}

	/**
	 * A null device means the resource is local or has no resolver, so there is no peer to fetch
	 * from.
	 */
	public static void fetchResource(FileResource fr, boolean deflated, File targetDir) throws Exception {
		String peer = fr.getDeviceToward();
		if (peer == null) {
			throw new LocalException(
					"Called for local resource or with a FileResource with no device resolver");
		}
		fetchResource(fr, fr.getDeviceToward(), deflated, targetDir);
	}

	public static void fetchResource(FileResource fr, String peer, boolean deflated)
			throws LocalException, IOException {
		fetchResource(fr, peer, deflated, null);
	}
	public static void fetchResource(final FileResource fr, String peer, boolean deflated, File targetDir)
			throws LocalException, IOException {

		// The target directory is checked before any request is made: an existing path must be a
		// writable directory, and a missing one is created with its parents.
		if(targetDir != null) {
			if(targetDir.exists()) {
				if(!targetDir.isDirectory()) {
					throw new IOException("Failed to use temp directory " + 
							targetDir.getAbsolutePath() + ", it is a file.");
				}
				if(!targetDir.canWrite()) {
					throw new IOException("Failed to use temp directory " + 
							targetDir.getAbsolutePath() + ", it is not writable.");					
				}
			} else if(!targetDir.mkdirs()) {
				throw new IOException("Failed to create temp directory " + 
						targetDir.getAbsolutePath());
			}
		} 
		
		Properties requestHeaders = new Properties();
		// The value is the text "true" or "false"; the sender treats anything other than exactly
		// "true" as STORED.
		requestHeaders.setProperty(DEFLATED, "" + deflated);

		RMISubstituteCore.fetchResource(new RMIContext(null), peer, fr,
				new RMISubstituteCore.StreamConsumer() {
					public void consume(InputStream inStream, RMISubstituteCore.ActivityTracker tracker) throws IOException {
						// Without targetDir, files unpack into a temp from the resource and are
						// then moved; with targetDir they stay there and no move happens.
						File tmp = (targetDir == null) ? fr.createTemp() : targetDir;
						ZipInputStream zis = null;

						try {
							zis = new ZipInputStream(inStream);
							unpack(tmp, zis, tracker);

							// If no targetDir was specified, move the unpacked files
							// into place
							if(targetDir == null) {
								fr.moveTempToPlace(tmp);
							}
						} finally {
							try {zis.close();} catch (Throwable t) {}
						}
					}

					// Returns false only when the sender marked the resource NOT_FOUND.
					public boolean accept(HttpURLConnection connection) throws IOException {
						return !RESOURCE_NOT_FOUND.equals(connection
								.getHeaderField(RESOURCE_STATUS_HEADER));
					}
				}, requestHeaders, null);

	}

	static void sendResource(RMIContext context, FileResource fr, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// A missing header, or any value other than exactly "true", selects STORED.
		boolean isDeflated = "true".equals(request
				.getHeader(DEFLATED));

		String nextHop = fr.getDeviceToward();

		final OutputStream outStream = response.getOutputStream();

		// Proxy path: the next hop builds the zip, and its bytes are copied into this response
		// without unpacking, with the same deflate choice passed along.
		if (nextHop != null) {

			final byte[] buffer = new byte[PROXYBUFFERLENGTH];

			Properties requestHeaders = new Properties();
			requestHeaders.setProperty(DEFLATED, "" + isDeflated);
			try {
				RMISubstituteCore.fetchResource(context, nextHop, fr, new RMISubstituteCore.StreamConsumer() {
					public void consume(InputStream inStream, RMISubstituteCore.ActivityTracker tracker) throws IOException {
						int nReadBytes = 0;
						while ((nReadBytes = inStream.read(buffer)) > 0) {
							tracker.nudge();
							outStream.write(buffer, 0, nReadBytes);
						}
					}

					public boolean accept(HttpURLConnection connection)
							throws IOException {
						return !RESOURCE_NOT_FOUND.equals(connection
								.getHeaderField(RESOURCE_STATUS_HEADER));
					}
				}, requestHeaders, response);
			} catch (FileNotFoundException fnfe) {

			}

		} else {
			// Local path: a missing file gets the NOT_FOUND status header and no zip body.
			File target = fr.getAbsolute();
			if (target != null && target.exists()) {
				ZipOutputStream zos = null;
				try {
					zos = new ZipOutputStream(outStream);
					pack(target, zos, isDeflated ? Method.DEFLATED : Method.STORED);
				} finally {
					try {zos.close();} catch (Throwable t) {}
				}
			} else {
				HELPER.DEBUG("Resource " + fr.toString() + " does not exist");
				response.setHeader(RESOURCE_STATUS_HEADER, RESOURCE_NOT_FOUND);
			}
		}
	}
}
