package com.calretro.rmisubstitute.param;

import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFileResource;
import com.calretro.rmisubstitute.call.proliferate.ProliferateItem;
import com.calretro.rmisubstitute.iface.RmiDotcomHelper;
import com.calretro.rmisubstitute.iface.RmiHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 *  A class to manipulate a file resource independently from its actual type and source device.
 *
 */
public abstract class FileResource implements Serializable {

	/**
	 * Helper to do the actual tasks.
	 */
	protected final static RmiHelper HELPER = RmiSubstituteStub.getHelper();

	/**
	 * Dotcom helper used to get informations concerning servers.
	 */
	protected final static RmiDotcomHelper DOTCOMHELPER = RmiSubstituteStub.getDotcomHelper();

	private static final long serialVersionUID = 1L;

	/**
	 * Get an encoded representation of this resource.
	 * @param res resource to encode
	 * @return the encoded representation of the resource
	 */
	public static String encodeResource(FileResource res)  {
		final String result = res.encodeToString();
		HELPER.DEBUG(res+" -> "+result);
		return result;
	}
	private static FileResource deserializeResource( String encStr) {
		ByteArrayInputStream bais = null;
		try {
			// The string is Base64 of Java serialization; anything else fails here and is rethrown
			// unchecked.
			bais = new ByteArrayInputStream(HELPER.parseBase64Binary(encStr));
			final ObjectInputStream ois = new ObjectInputStream(bais) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					final Class<?> cls = super.resolveClass(desc);
					if ( FileResource.class.isAssignableFrom(cls) || SourceDeviceResolver.class.isAssignableFrom(cls) || cls == String.class)
						return cls;
					throw new InvalidClassException(desc.getName(), "Unexpected class in FileResource stream");
				}
				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("Proxy classes are not expected in FileResource stream");
				}
			};
			return (FileResource)ois.readObject();

		} catch (Exception e) {
			// Every failure, including a bad cast at the read, is logged with the input and turned
			// into a RuntimeException.
			HELPER.ERRORLOG("Failed deserializing FileResource "+encStr);
			throw new RuntimeException(e);
		}
		finally {
			try {
				// bais is null if Base64 parsing threw; the resulting NullPointerException is
				// swallowed by the empty catch.
				bais.close();
			} catch (Throwable t) {

			}
		}
	}
	/**
	 * get a FileResource object from an encoded string
	 * @param encStr the encoded string
	 * @return the resource represented in the string
	 */
	public static FileResource decodeResource(String encStr) {
		HELPER.DEBUG("trying to decode resourceString "+encStr);
		// The text forms are tried first, by the enum name plus a colon, e.g.
		// "ABSOLUTE:null/%2Ftmp%2Ftmp.txt"; a string matching no prefix falls back to serialized
		// form.
		String prefix = FileResourceType.ABSOLUTE+":";
		if ( encStr.startsWith(prefix)) {
			// Splitting on "/" is only sound because each part was URL encoded, which turns any
			// "/" inside a value into %2F.
			final String[] pars = encStr.substring(prefix.length()).split("/");
			return AbsoluteFileResource.decodeFromStringArray( pars);
		}
		prefix = FileResourceType.ENVRELATIVE+":";
		if ( encStr.startsWith(prefix)) {
			final String[] pars = encStr.substring(prefix.length()).split("/");
			return EnvRelativeFileResource.decodeFromStringArray( pars);
		}
		prefix = FileResourceType.REPO+":";
		if ( encStr.startsWith(prefix)) {
			final String[] pars = encStr.substring(prefix.length()).split("/");
			return RepositoryFileResource.decodeFromStringArray( pars);
		}
		return deserializeResource(encStr);
	}

	private static String urlEnc(String str) {
		// A null value gets the marker ";null;", which URL encoding never produces since it
		// encodes ';', so null survives a round trip.
		return ( str == null)?";null;":ProliferateItem.URLEncodeUTF8(str);
	}
	private static String urlDec(String str) {
		return ( ";null;".equals(str))?null:ProliferateItem.URLDecodeUTF8(str);
	}
	private static SourceDeviceResolver resolverFromString(String encStr) {
		// The bare word "null" means no resolver, matching ResolverToString.
		if ( "null".equals(encStr))
			return null;
		if ( encStr.startsWith(ResolverType.ID+":")) {
			final String id = urlDec(encStr.substring( (ResolverType.ID+":").length()));
			return new DeviceIdResolver( id);
		}
		// Only device-id resolvers have a text form; other prefixes fail on decode.
		throw new RuntimeException( "Resolver type not handled: "+encStr);
	}
	private static String ResolverToString( SourceDeviceResolver resolver) {
		if ( resolver==null)
			return "null";
		else if ( resolver instanceof DeviceIdResolver)
			return ResolverType.ID+":"+urlEnc(((DeviceIdResolver)resolver).m_deviceId);
		else
			throw new RuntimeException( "Resolver type not handled: "+resolver);
	}

	private enum ResolverType {
		ID
	}
	private enum FileResourceType {
		ABSOLUTE,
		ENVRELATIVE,
		REPO
	};

	/**
	 * Object able to give a name of a device matching what we want to achieve (download the resource or delete it).
	 *
	 */
	public interface SourceDeviceResolver extends Serializable {
		/**
		 * get a device matching what we want to do.
		 * @return the device worth asking for what we want to do, <code>null</code> if no one fity better than ourselves
		 */
		public String getDeviceToward() throws Exception;
	}

	/**
	 *  This method check the consistency between the state of the file on the filesystem and how it is being proliferated.
	 * @param mode proliferation mode
	 */
	protected void checkConsistency( ProliferateFileResource.ProliferateMode mode) {
		final File fRes = getAbsolute();
		if (( fRes != null) && fRes.exists()) {
			if ( mode == ProliferateFileResource.ProliferateMode.DELETE)
				throw new RuntimeException("Called delete prolifetation for "+this+" but it does exist locally.");
		}
		else if ( mode == ProliferateFileResource.ProliferateMode.NORMAL)
			throw new RuntimeException("Called normal prolifetation for "+this+" but it does not exist locally.");
	}

	/**
	 *  Resolve a server name using a device ID.
	 */
	public static class DeviceIdResolver implements SourceDeviceResolver  {
		private static final long serialVersionUID = 1L;
		private final String m_deviceId;
		/**
		 * Default Constructor.
		 * @param deviceId The id of the device to connect to
		 */
		public DeviceIdResolver( String deviceId ) { m_deviceId = deviceId;}
		@Override
		public String getDeviceToward() throws Exception {
			return DOTCOMHELPER.getServerNameTowards(m_deviceId);
		}
		@Override
		public String toString() {
			return "DeviceIdResolver(\""+m_deviceId+"\")";
		}


	}

	/**
	 * Default constructor
	 */
	public FileResource () {}

	protected SourceDeviceResolver m_deviceResolver = null;

	/**
	 * Set the SourceDeviceResolver used for this file resource.
	 */
	public void setSourceDeviceResolver( SourceDeviceResolver sdr) {
		m_deviceResolver = sdr;
	}
	/**
	 * Get the device being told to fire when we want to get or delete the resource.
	 * @return the device "closest" to the one we wish to reach.
	 * @throws Exception can occur
	 */
	public String getDeviceToward() throws Exception {
		// A null result means no other device is better suited than the local one.
		return (m_deviceResolver==null)?null:m_deviceResolver.getDeviceToward();
	}

	/**
	 * Get the absolute representation of this resource.
	 * @return the resource as an absolute path, or <code>null</code> if it is a repository resource of unknown location.
	 *
	 */
	abstract public File getAbsolute();

	/**
	 * Get the name of the file.
	 * @return name of the resource
	 */
	abstract public String getFileName();

	/**
	 * Get the parent of the file.
	 * @return the parent resource
	 */
	abstract protected File getParent();

	/**
	 * Get an encoded representation of this resource.
	 */
	protected String encodeToString() {
		// Gives "TYPE:resolver"; subclasses append "/"-separated URL-encoded fields, which their
		// decodeFromStringArray must read back in the same order.
		return getFRType()+":"+ResolverToString(m_deviceResolver);
	}

	protected abstract FileResourceType getFRType();

	public String toString() {
		return getResourceID();
	}
	/**
	 * Get a uniquely identifying string for that resource.
	 * @return String corresponding to the resource
	 */
	abstract public  String getResourceID();

	private static void logError( String error) {
		HELPER.ERRORLOG("ProliferateFileResource",error);
	}
	private static void throwError( String error) {
		logError(error);
		throw new RuntimeException(error);
	}
	/**
	 *  Move a temporary directory located on the same device to the final destination.
	 * @param temp directory in which the files have been extracted
	 * @return method's error status.
	 */
	public int moveTempToPlace( File temp) {
		try {
			final String fName = getFileName();
			final File parent = temp.getParentFile();
			final File destResource = new File( parent, fName);
			File destTmp =null;
			final File srcResource = new File( temp, fName);
			if ( ! srcResource.exists())
				throwError("The resource "+fName+" has not been extracted into the tmp directory "+temp.getAbsolutePath());
			if ( destResource.exists()) {
				// A destination newer than the extracted copy is left alone and counts as failure.
				if ( destResource.lastModified() > srcResource.lastModified()) {
					logError("The resource "+destResource.getAbsolutePath()+" is newer than the one to be proliferated.");
					return 1;
				}
				int i=0;
				// The old resource is first renamed to ".moved_<name><n>", with n the first free
				// number, so it can be put back if the final rename fails.
				destTmp = new File( parent,  ".moved_"+fName+i);
				while ( destTmp.exists()) {
					i++;
					destTmp = new File( parent, ".moved_"+fName+i);
				}
				if ( ! destResource.renameTo(destTmp)) {
					logError("Could not rename "+destResource.getAbsolutePath()+" to "+destTmp.getAbsolutePath());
					return 1;
				}
			}
			// Both renames stay within one parent directory, which is why the temp dir must sit
			// next to the destination.
			if ( ! srcResource.renameTo(destResource)) {
				if ( destTmp != null)
					destTmp.renameTo(destResource);
				logError("Could not rename "+srcResource.getAbsolutePath()+" to "+destResource.getAbsolutePath());
				return 1;
			}
			if ( destTmp != null) {
				if (  destTmp.isDirectory())
					HELPER.removeDirectoryRecursively( destTmp.getAbsolutePath());
				else
					destTmp.delete();
			}

		} finally {
			// delete only succeeds on an empty directory; otherwise the remaining content is
			// removed recursively.
			if ( ! temp.delete())
				HELPER.removeDirectoryRecursively( temp.getAbsolutePath());
		}
		return 0;
	}

	/**
	 *  Create a temporary directory to maintain the update on the resource in progress.
	 * @return the directory object of the temporary folder
	 */
	public File createTemp() {
		final File parent = getParent();
		parent.mkdirs();
		int cnt = 0;
		final String pref = getFileName().startsWith(".temp_")?".Temp_":".temp_";
		File result = new File(parent,pref+cnt);
		while( ! result.mkdir()) {
			// mkdir fails both when the name is taken and on real errors; only a name that still
			// does not exist is treated as an error.
			if ( ! result.exists())
				throwError("Failed to create temp directory "+result.getAbsolutePath());
			cnt++;
			result = new File(parent,pref+cnt);
		}
		return result;
	}

	/**
	 * Delete the local version of the resource.
	 * @return error status of the operation.
	 */
	public int doDelete() {
		final File fRes = getAbsolute();
		if (( fRes != null) && fRes.exists()) {
			if (( fRes.isDirectory())?( ! HELPER.removeDirectoryRecursively( fRes.getAbsolutePath())):( ! fRes.delete())) {
				HELPER.ERRORLOG( "ProliferateFileResource", "Could not delete "+(( fRes.isDirectory())?"directory":"file")+" "+fRes.getAbsolutePath());
				return 1;
			}
		}
		return 0;
	}


	/**
	 *  Class to describe a FileResource relative to an environment variable in the legacy configuration.
	 *
	 */
	public static class EnvRelativeFileResource extends FileResource {

		private static final long serialVersionUID = 1L;

		private final String m_envName;

		private final String m_relPath;

		/**
		 * Default Constructor.
		 * @param envName name of the environment variable
		 * @param relPath relative path of the resource from the environment variable
		 */
		public EnvRelativeFileResource( String envName, String relPath) {
			m_envName = envName;
			m_relPath = relPath;
		}

		/**
		 * Default Constructor.
		 * @param envName name of the environment variable
		 * @param relPath relative path of the resource from the environment variable
		 * @param sourceResolver resolver being able to tell from which device we have to get that resource  
		 */
		public EnvRelativeFileResource( String envName, String relPath, SourceDeviceResolver sourceResolver) {
			this( envName, relPath);
			setSourceDeviceResolver( sourceResolver);
		}
		@Override
		public File getAbsolute() {
			// The path is resolved each call from the environment variable, so it follows later
			// changes to that variable.
			return new File( HELPER.getEnv( m_envName), m_relPath);
		}
		@Override
		public File getParent() {
			return getAbsolute().getParentFile();
		}
		@Override
		public String getFileName() {
			return getAbsolute().getName();
		}
		@Override
		public String getResourceID() {
			return "EnvRelativeFileResource( [" + m_envName + "], \"" + m_relPath + "\"" + ((m_deviceResolver==null)?"":(", "+m_deviceResolver)) + " )";
		}

		/**
		 * Expects [resolver, envName, relPath]; fewer parts throw ArrayIndexOutOfBoundsException.
		 */
		private static EnvRelativeFileResource decodeFromStringArray(String[] pars) {
			final SourceDeviceResolver resolver = resolverFromString( pars[0]);
			final String envName = urlDec( pars[1]);
			final String relPath = urlDec( pars[2]);
			return new EnvRelativeFileResource( envName, relPath, resolver);
		}
		@Override
		protected String encodeToString() {
			return super.encodeToString()+"/"+urlEnc(m_envName)+"/"+urlEnc(m_relPath);
		}
		@Override
		protected FileResourceType getFRType() {
			return FileResourceType.ENVRELATIVE;
		}

	}

	/**
	 *  Class to describe a FileResource at a absolute path location.
	 *
	 */
	public static class AbsoluteFileResource extends FileResource {

		private static final long serialVersionUID = 1L;

		private final String m_absPath;

		/**
		 * Default Constructor.
		 * @param absPath absolute path of the resource
		 */
		public AbsoluteFileResource( String absPath) {
			m_absPath = absPath;
		}

		/**
		 * Default Constructor.
		 * @param absPath absolute path of the resource
		 * @param sourceResolver resolver being able to tell from which device we have to get that resource  
		 */
		public AbsoluteFileResource( String absPath, SourceDeviceResolver sourceResolver) {
			this( absPath);
			setSourceDeviceResolver( sourceResolver);
		}

		@Override
		public File getAbsolute() {
			return new File(m_absPath);
		}
		@Override
		public File getParent() {
			return getAbsolute().getParentFile();
		}
		@Override
		public String getFileName() {
			return getAbsolute().getName();
		}
		@Override
		public String getResourceID() {
			return "AbsoluteFileResource( \"" + m_absPath + "\"" + ((m_deviceResolver==null)?"":(", "+m_deviceResolver)) + " )";
		}

		/**
		 * Expects [resolver, absPath].
		 */
		private static AbsoluteFileResource decodeFromStringArray(String[] pars) {
			final SourceDeviceResolver resolver = resolverFromString( pars[0]);
			final String absPath = urlDec( pars[1]);
			return new AbsoluteFileResource( absPath,  resolver);
		}
		@Override
		protected String encodeToString() {
			return super.encodeToString()+"/"+urlEnc(m_absPath);
		}
		@Override
		protected FileResourceType getFRType() {
			return FileResourceType.ABSOLUTE;
		}

	}
	/**
	 * Class to manipulate a repository resource as a local file.
	 */
	public static class RepositoryFileResource extends FileResource {

		private static final long serialVersionUID = 1L;

		private final String m_repoEnv;

		private final String m_resource;

		private final String m_relPath;

		/**
		 * Default Constructor.
		 * @param repoEnv name of the environment where the resource is located.
		 * @param resource name of the resource
		 * @param sourceResolver resolver being able to tell from which device we have to get that resource  
		 */
		public RepositoryFileResource( String repoEnv, String resource, SourceDeviceResolver sourceResolver) {
			this( repoEnv, resource, (String)null, sourceResolver);
		}

		/**
		 * Default Constructor.
		 * @param repoEnv name of the environment where the resource is located.
		 * @param resource name of the resource
		 */
		public RepositoryFileResource( String repoEnv, String resource) {
			this( repoEnv, resource, (String)null);
		}

		/**
		 * Default Constructor.
		 * @param repoEnv name of the environment where the resource is located.
		 * @param resource name of the resource
		 * @param relPath relative path of the directly within the resource
		 */
		public RepositoryFileResource ( String repoEnv, String resource, String relPath) {
			this( repoEnv, resource, relPath, (SourceDeviceResolver)null);
		}

		/**
		 * Default Constructor.
		 * @param repoEnv name of the environment where the resource is located.
		 * @param resource name of the resource
		 * @param relPath relative path of the directly within the resource
		 * @param sourceResolver resolver being able to tell from which device we have to get that resource  
		 */
		public RepositoryFileResource ( String repoEnv, String resource, String relPath, SourceDeviceResolver sourceResolver) {
			m_repoEnv = repoEnv;
			m_resource = resource;
			m_relPath = relPath;
			setSourceDeviceResolver( sourceResolver);
		}
		@Override
		public File getAbsolute() {
			// Null when the repository does not know where the resource lives.
			final String resPath = HELPER.getRepositoryLocation( m_repoEnv, m_resource);
			if ( resPath == null) {
				return null;
			}
			return (m_relPath !=null)?new File( resPath, m_relPath):new File( resPath);
		}
		@Override
		public File getParent() {
			// Unlike getAbsolute, uses createRepositoryLocation, so a parent is available even for
			// a resource not yet located.
			File resFile = new File ( HELPER.createRepositoryLocation(m_repoEnv, m_resource, false));
			if ( m_relPath != null)
				resFile = new File( resFile, m_relPath);
			return resFile.getParentFile();
		}
		@Override
		public int doDelete() {
			// A whole resource is deleted through the repository; a path inside it is deleted as a
			// plain file.
			if ( m_relPath == null) {
				final int res = HELPER.removeRepositoryResource(m_repoEnv, m_resource);
				if ( res != 0) 
					HELPER.ERRORLOG( "ProliferateFileResource", "Could not delete resource ["+m_repoEnv+"]/"+m_resource);
				return res;
			}
			return super.doDelete();
		}
		@Override
		public String getFileName() {
			// With no relative path, the resource name is the file name.
			return (m_relPath == null)?m_resource:new File( m_relPath).getName() ;
		}
		@Override
		public String getResourceID() {
			return "RepositoryFileResource( [" + m_repoEnv + "], \"" + m_resource + "\"" + ((m_relPath==null)?"":(", \""+m_relPath+"\"")) + ((m_deviceResolver==null)?"":(", "+m_deviceResolver)) + " )";
		}
		/**
		 * Expects [resolver, repoEnv, resource, relPath]; a null relPath arrives as ";null;" and
		 * decodes back to null.
		 */
		private static RepositoryFileResource decodeFromStringArray(String[] pars) {
			final SourceDeviceResolver resolver = resolverFromString( pars[0]);
			final String repoEnv = urlDec( pars[1]);
			final String resource = urlDec( pars[2]);
			final String relPath = urlDec( pars[3]);
			return new RepositoryFileResource( repoEnv, resource, relPath, resolver);
		}
		@Override
		protected String encodeToString() {
			return super.encodeToString()+"/"+urlEnc(m_repoEnv)+"/"+urlEnc(m_resource)+"/"+urlEnc(m_relPath);
		}
		@Override
		protected FileResourceType getFRType() {
			return FileResourceType.REPO;
		}

	}

	private static void testRes( final FileResource res ) {
		final String encStr = res.encodeToString();

		System.out.println( res+" -> "+encStr);

		final FileResource res2 = decodeResource( encStr);

		System.out.println( encStr+" -> "+res2);
	}

	/**
	 * Main to test the encode / decode capabilities.
	 * @param args
	 */
	static public void main( final String[] args) {
		final SourceDeviceResolver resolver = new DeviceIdResolver( DOTCOMHELPER.getSelfDeviceID());
		testRes( new AbsoluteFileResource( "/tmp/tmp.txt", resolver));
		testRes( new EnvRelativeFileResource( "TMP", "tmp.txt", resolver));
		testRes( new RepositoryFileResource( "USERS", "rty", "tmp.txt", resolver));
	}

}
