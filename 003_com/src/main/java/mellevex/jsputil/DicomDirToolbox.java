package mellevex.jsputil;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RmiFileTransfer;
import com.calretro.rmisubstitute.call.UploadStudyCall;
import com.calretro.rmisubstitute.param.FileResource;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.exception.IMSambaAuthRequiredException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Handles browser-ish administration of DICOM dir.
 * <p>Util class serving <tt>dicomdir.jsp</tt> JSP page; imports studies from media via <tt>ddimport0.sh</tt>.
 *
 */
public class DicomDirToolbox
{
	/** I/O buffer size */
	final static int BUFFER_SIZE = 4096;

	/**
	 * No longer supported; only issues a deprecation warning.
	 * @param session Session
	 * @param message URL
	 * @param delay Delay
	 * @throws IOException Exceptions
	 */
	public static void doRedirection( Session session, String message, long delay )	throws IOException
	{
		Helper.deprecationWarning();
	}

	/**
	 * No longer supported.
	 * @param session The session
	 * @param parMedia The media
	 * @param relativeDir Directory path
	 * @return Null
	 */
	public static String getBrowserView( Session session, String parMedia, String relativeDir )
	{
		return null;
	}

	/**
	 * Gets HOST parameters.
	 * <p>Runs <tt>remotedir.asr</tt> with <tt>gethostbyip</tt> sub-command.
	 * @param ip IP address
	 * @return host name and workgroup name.
	 * @throws IMException if the command fails
	 */
	public static String[] getHostProps( String ip ) throws IMException
	{
		final String[] result = new String[2];
		result[0] = "";
		result[1] = "";

		final String[] cmd = new String[4];
		cmd[0] = IMEnvBase.getEnv("ASROOT");
		cmd[1] = "remotedir.asr";
		cmd[2] = "gethostbyip";
		cmd[3] = ip;

		final String[] env = new String[2];
		env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
		env[1] = "USER=" + IMEnvBase.getEnv("USER");

		final RunCommandResult rcr = Helper.runCommandEx(cmd, env);
		if (rcr.getExitCode()!=0)
			throw new IMException("getHostByIP failed for "+ip+": "+rcr.getExitCode()+"_"+rcr.getError()+"_"+rcr.getOutput()+" \""+cmd[0]+"\"");

		// Output is parsed as key=value lines with case-insensitive keys; for example
		// "HostName=pc1" sets result[0] to "pc1". Lines without "=" or without a value are
		// skipped, so missing keys stay "".
		final StringTokenizer lines = new StringTokenizer(rcr.getOutput(), "\n");
		while (lines.hasMoreTokens())
			{
			// Because "=" is the only delimiter, only the text up to the next "=" is kept as the
			// value.
			final StringTokenizer words=new StringTokenizer(lines.nextToken(),"=");
			if (words.hasMoreTokens())
				{
				final String name =words.nextToken().toLowerCase();
				if (words.hasMoreTokens())
					{
					if ("hostname".equals(name))
						result[0]=words.nextToken();
					else if ("workgroup".equals(name))
						result[1]=words.nextToken();
					}
				}
			}
		return result;
	}

	/**
	 * No longer supported.
	 * @param session The session
	 * @param share share ID
	 * @return Null
	 */
	public static String[] getAuthInfo( Session session, String share )
	{
		return null;
	}

	/**
	 * No longer supported.
	 * @param session The session
	 * @return Null
	 * @throws IMSambaAuthRequiredException Exception
	 * @throws IMException Exception
	 */
	public static IMProperties getSambaShares( Session session ) throws IMSambaAuthRequiredException, IMException
	{
		return null;
	}

	/**
	 * Local share properties.
	 * @return Properties
	 */
    public static IMProperties getLocalShares()
    {
        final IMProperties localShares = new IMProperties();
        localShares.recRead( IMEnvBase.getEnv("ARCHIVE_VAR") + "/dicomMedia.cfg" );
        // The CD entry is a default used only when the config file is missing or empty; it is not
        // added to a non-empty file.
        if( localShares.isEmpty() )
            localShares.setProperty( "CD", "/mnt/cdrom" );
        return localShares;
    }

	/**
	 * Checks if share is local share.
	 * @param share Name of the share
	 * @return Local or not
	 */
	public static boolean isShareLocal( String share )
	{
		return getLocalShares().containsKey( share );
	}

	/**
	 * No longer supported.
	 * @param session The session
	 * @param share The share / disk
	 * @return Null
	 */
	public static String getMountPoint( Session session, String share )
	{
		return null;
	}

	/**
	 * No longer supported.
	 * @param session The session
	 * @param share Samba formatted share UNC path
	 * @return Null
	 * @throws IMException Exceptions
	 */
	public static String addMountPoint( Session session, String share ) throws IMException
	{
		return null;
	}

	/**
	 * Setup modes selection
	 * @param session Session
	 * @param actual Actual property
	 * @param urlParams extra URL parameters appended to the links, can be <code>null</code>
	 * @return HTML-formatted string
	 * @throws IOException Exceptions
	 */
	public static String getModeSelect( Session session, String actual, String urlParams ) throws IOException
	{
		final StringBuffer res = new StringBuffer();

		res.append( "<nobr><font size=\"4\">" );
		res.append( LocalizedMessage.getSimpleMessage( "MELLEVEX_JSPUTIL_DICOMDIRTOOLBOX_SEARCH_ON" ) );
		// The inline onchange maps option index 0 to Server mode and 1 to Client mode, so it must
		// stay in step with the option order below.
		res.append( ": <select name=\"cMode\" onchange='if( selectedIndex == 0 ) " );
		res.append( "document.location.href=\"/archive/dicomdir.jsp?cMode=Server" );
		// urlParams is appended verbatim after the cMode value, so the caller must supply it
		// already starting with "&" and escaped.
		if( urlParams != null )
			res.append( urlParams );
		res.append( "\"; else if( selectedIndex == 1 ) " );
		res.append( "document.location.href=\"/archive/dicomdir.jsp?cMode=Client" );
		if( urlParams != null )
			res.append( urlParams );
		res.append( "\";'>" );
		res.append( "<option value=\"0\"" + ( "Server".equals( actual ) ? " selected " : "" ) + ">" + LocalizedMessage.getSimpleMessage( "GENERIC_SERVER", true ) );
		res.append( "<option value=\"1\"" + ( "Client".equals( actual ) ? " selected " : "" ) + ">" + LocalizedMessage.getSimpleMessage( "GENERIC_CLIENT", true ) );
		res.append( "</select></font></nobr>" );

		return res.toString();
	}

	/**
	 * Local remote import.
	 * <p>Based on UIDs from the caller, runs <tt>ddimport0.sh</tt>.
	 * <p><b>Returned problems:</b><ul>
	 * <li>the command run failed
	 * <li>content of the <tt>ddlist.out</tt> file
	 * <li>content of the <tt>storescu.out</tt> file
	 * </ul>
	 * If all good, <code>null</code> is returned.
	 * @param session Session
	 * @param parStudyUIDs study UIDs to import
	 * @param parMediaDir Export directory
	 * @param deleteDir Delete directory
	 * @return String result to render in the caller
	 * @throws IOException Exceptions
	 */
	public static String startImporting( Session session, String[] parStudyUIDs, String parMediaDir,
										 boolean deleteDir ) throws IOException
	{
		final List< String > cmdGet = new ArrayList< String >();
		cmdGet.add( IMEnvBase.getEnv( "CD_HOME" ) + "/ddimport0.sh" );
		if( deleteDir )
			cmdGet.add( "-d" );
		cmdGet.add( parMediaDir );
		for( int i = 0; i < parStudyUIDs.length; i++ )
			{
			// The importing user is recorded before the script runs; a null location skips this
			// but still passes the UID.
			final String studyDir = RepositoryHandler.createLocation( Repository.DICOM, parStudyUIDs[ i ], false );
			// write into user file, user who has imported this study
			if( studyDir != null )
				Helper.writeTextFile( studyDir + "/.info/user", session.getUser().getUserId() );
			cmdGet.add( parStudyUIDs[ i ] );
			}
		Helper.DEBUG( "dicomdir.jsp", "command:" + Helper.toString( cmdGet ) );
		final RunCommandResult rc = Helper.runCommandEx( cmdGet.toArray( new String[0] ), null );
		// error and output are streamed into files within ddimport0.sh
		final String ddlistproblem = Helper.readTextFile( parMediaDir + "/ddlist.out" );
		final String storescuproblem = Helper.readTextFile( parMediaDir + "/storescu.out" );
		if( rc.getExitCode() != 0 )
			return "command failed, Err: " + rc.getError() + " Out: " + rc.getOutput();
		// A non-empty ddlist.out is reported before storescu.out; only the first problem is
		// returned.
		if( ddlistproblem != null && ddlistproblem.length() > 0 )
			return "ddlist.sh command failed!, output:" + ddlistproblem;
		if( storescuproblem != null && storescuproblem.length() > 0 )
			return "storescu command failed!, output:" + storescuproblem;

		Helper.DEBUG( "dicomdir.jsp", "command seems to be OK, output:" + rc.getOutput() );
		return null;
	}

	/**
	 *	Uploads a study to other PACS.
	 *
	 * @param sess the session
	 * @param attributes attributes for the command, originally marshalled to a call
	 * @return true if successful
	 */
	public static boolean uploadStudy( Session sess, UploadStudyCall.Attributes attributes )
	{
		String target = attributes.getTargetHUB();
		Helper.DEBUG ( "uploadStudy called with targhethub:"+target);
		// An absent or empty target is treated as this site, so the import runs locally.
		if( target == null || "".equals( target ) )
			{
			// just for the sake of sanity, if needed
			target = DotcomConfig.selfId();
			}

		try
			{
			if( !target.equals( DotcomConfig.selfId() ) )
				{
				// redirect the command to other site
				final String proxyID = DotcomConfig.getConfig().getServerNameTowards( target );
				Helper.DEBUG ("uploadStudy redirected to:"+proxyID);
				// When the command is forwarded, the remote site performs the whole fetch and
				// import, and its Boolean result is returned unchanged.
				final Boolean res = RMISubstitute.invokeThere( RMISubstitute.createContext( sess ), proxyID, new UploadStudyCall( attributes ) );
				return res;
				}
			//implementation of command
			final String origDevice = attributes.getOrigDevice();
			Helper.DEBUG("uploadStudy fetch study from "+origDevice);
			final FileResource.DeviceIdResolver resolver = new FileResource.DeviceIdResolver( origDevice );
			final FileResource fileRes = new FileResource.AbsoluteFileResource( attributes.getFilename(), resolver );
			// Both temp names use the current millisecond; two uploads in the same millisecond
			// would share a directory.
			final String zipDirName = IMEnvBase.getEnv("TMP") + "/importstudies.ZIP." + System.currentTimeMillis();
			RmiFileTransfer.fetchResource( fileRes, false, new File( zipDirName ) );

			final String tmpDirName  = IMEnvBase.getEnv("TMP") + "/importstudies." + System.currentTimeMillis();
			Helper.extractFilesFromZip( zipDirName + "/" + fileRes.getFileName(), tmpDirName, false );
			// The result text of startImporting is discarded, so a failed import still returns
			// true; only exceptions give false.
			startImporting( sess, attributes.getStudyUIDs(), tmpDirName, true );

			return true;
			}
		catch( final Throwable th )
			{
			Helper.defaultCatch( th );
			return false;
			}
	}


}
