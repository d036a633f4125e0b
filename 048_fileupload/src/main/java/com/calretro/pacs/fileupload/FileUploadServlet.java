/*
 * Receives multipart uploads over HTTP POST and routes them by the uploadType parameter.
 * Attachment uploads are written to the TMP directory, with TIFF, PNG and BMP images re-encoded to
 * JPEG, and are then either filed as scanned order documents through AttachmentManager or passed
 * to an external attachPdf or attachSC command. Plugin uploads are ZIP archives unpacked into a
 * random temporary folder under PLUGINS_DATA, checked for matching .plx, .plv and installer files,
 * moved into place and registered as usage rights. Plugin failures clear the temporary folder and
 * are reported through the event dispatcher, while attachment results are logged through
 * LogToolbox.
 */
package com.calretro.pacs.fileupload;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDA_TM;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LEVEL;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.PluginUploadEvent;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventDispatcherFacade;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.LogToolbox;
import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.TIFFDecodeParam;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager;
import mellevex.jsputil.PluginToolbox;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.FileImageOutputStream;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * Enables request.getParts() and getPart() for multipart/form-data bodies; both upload paths
 * depend on it.
 */
@MultipartConfig
public class FileUploadServlet extends HttpServlet
{

	private static final long serialVersionUID = 1L;
	private static final String LOG_IDENTIFICATION = "FileUploadServlet";
	/**
	 * Static switch read by both debug overloads; while it is false, none of their output reaches
	 * standard output.
	 */
	private static boolean isDebug = false; 
	/**
	 * Filled lazily by sendEvent on the first event and reused afterwards.
	 */
	private EventDispatcherFacade eventDispatcher;
	/**
	 * Filled lazily by getUserManager and reused afterwards.
	 */
	private UserManagerFacade userManager;

	/**
	 * Looks the facade up through Connector only while the cached field is null, so later calls
	 * reuse the same reference.
	 */
	private UserManagerFacade getUserManager()
	{
		if (userManager == null)
		{
			userManager = (UserManagerFacade) Connector.getInstance( )
					.get( UserManagerFacade.Caller );
		}
		return userManager;
	}

	/**
	 * Answers any GET with a fixed HTML page containing the word get; uploads are handled only by
	 * doPost.
	 */
	protected void doGet( HttpServletRequest req, HttpServletResponse resp )
			throws ServletException, IOException
	{
		ServletOutputStream out = resp.getOutputStream( );
		out.println( "<html>" );
		out.println( "  <head>" );
		out.println( "     <title>FileUploadServlet</title>" );
		out.println( "  </head>" );
		out.println( "  <body>" );
		out.println( "get" );
		out.println( "  </body>" );
		out.println( "</html>" );
	}

	/**
	 * Values of uploadType other than plugin and attachment, including a missing parameter,
	 * trigger no action and leave the response body empty.
	 */
	public void doPost( HttpServletRequest request, HttpServletResponse response )
			throws ServletException, IOException
	{
		debug( "********************** Fileupload debug starts ******************" );
		
		String uploadType = request.getParameter( "uploadType" );
		if ( "plugin".equals( uploadType ) )
		{
			doPluginUpload( request, response );
		}
		else if ( "attachment".equals( uploadType ) )
		{
			doAttachmentUpload( request, response );
		}
		
		debug( "********************** Fileupload debug ends ******************" );
	}

	/**
	 * Saves every uploadFile part to TMP first, then sends each saved file on, so all conversions
	 * finish before any archiving starts.
	 */
	private void doAttachmentUpload( HttpServletRequest request,
			HttpServletResponse response ) throws IOException, ServletException
	{
		debug( "attachment upload" );
		
		String docType = request.getParameter( "type" );
		// Only the exact string true counts as an order; any other value, or none, gives false.
		boolean isOrder = "true".equals( request.getParameter( "pacsOrder" ) );
		
		debug( "type: "+ docType );
		debug( "isOrder: "+ isOrder );
		
		List<String> fileNames = new ArrayList<String>( );
		String tmpDir = IMEnvBase.getEnv( "TMP" );
		
		EPTypeSharedDA_TM dateType = new EPTypeSharedDA_TM( );
		String dateTime = dateType.getInputString( new Date( ) );
		// The date-time input string is split at its first underscore into the date and time
		// passed as +Dd and +Dt, so the format must contain an underscore for substring to
		// succeed.
		int pos = dateTime.indexOf( "_" );
		String studyDate = dateTime.substring( 0, pos );
		String studyTime = dateTime.substring( pos +1 );
		
		String userId = request.getParameter( "userId" );
		String studyIUID = request.getParameter( "studyIUID" );
		// Keeps the requested study UID for the success log, because studyIUID may be replaced
		// below by a proposed order study UID.
		String logStudyUID = studyIUID;
		String seriesUID;
		try
		{
			seriesUID = AttachmentManager.genSeriesUID( );
		}
		catch ( IMException e )
		{
			// A failed UID generation leaves an empty series UID instead of aborting the upload.
			seriesUID = "";
		}
		
		// Reads scan.conf from the CONF directory and from the case-specific cfg directory.
		DualPropsConfigReader scanCfg = new DualPropsConfigReader( 
				IMEnvBase.getEnv( "CONF" ) + "/scan.conf", IMEnvBase.getEnv( "CASES_HOME" ) + "/cfg/scan.conf" );
		Properties scanProps = scanCfg.getProperties( );
		String comp = scanProps.getProperty( "jpgcompression", "75" );
		float jpgCompression;
		try
		{
			// The setting is a whole-number percentage; a non-integer value falls back to 75.
			jpgCompression = Integer.parseInt( comp );
		}
		catch ( Exception e )
		{
			jpgCompression = 75;
		}
		// Dividing by 100 gives the 0 to 1 quality ImageIO expects, e.g. 75 becomes 0.75.
		jpgCompression = (float) jpgCompression / 100;
		
		// upload all files into temp dir
		for ( Part part : request.getParts( ) )
		{
			// Only parts named uploadFile are files; the other form fields arrive through
			// getParameter.
			if ( "uploadFile".equals( part.getName( ) ) )
			{
				FileOutputStream out = null;
				try
				{
					String fileName = getSubmittedFileName( part );
					InputStream input = part.getInputStream( );
					
					// Extension checks are case-sensitive, so a name ending in .TIF takes the
					// plain-copy branch.
					boolean isTif = ( fileName.endsWith(".tif") || fileName.endsWith(".tiff") );
						
					if ( isTif || fileName.endsWith(".png") || fileName.endsWith(".bmp") )
					{
						BufferedImage oldImage = null;
						if ( isTif )
						{
							// The JAI TIFF codec reads from a seekable file, so the TIFF bytes are
							// first copied to TMP under the submitted name.
							out = new FileOutputStream( new File( tmpDir + "/" + fileName ) );
							byte[] bytes = new byte[1024];
							int length;
							while ( ( length = input.read( bytes ) ) > 0 )
							{
								out.write(bytes, 0, length);
							}
							// reading the first page of tiff file
							FileSeekableStream stream = new FileSeekableStream( tmpDir + "/" + fileName );
							TIFFDecodeParam decodeParam = new TIFFDecodeParam();
							decodeParam.setDecodePaletteAsShorts( true );
							ParameterBlock params = new ParameterBlock();
							params.add( stream );
							// The tiff operation decodes the file into a RenderedOp that
							// getAsBufferedImage then renders.
							RenderedOp image1 = JAI.create( "tiff", params );

							oldImage = image1.getAsBufferedImage( );
						}
						else
						{
							// read the image directly from the submitted part
							oldImage = ImageIO.read( input );
						}

						// Drops the last four characters, so photo.png becomes photo.jpg, while
						// scan.tiff (nine characters) keeps scan. and becomes scan..jpg.
						String newFilename = fileName.substring( 0, fileName.length( ) -4 ) + ".jpg";
						debug( "converting and saving file: " + newFilename +" with "
								+ jpgCompression + " compression" );

						// convert the readed image to jpeg
						BufferedImage newImage = new BufferedImage(
								oldImage.getWidth( ),
								oldImage.getHeight( ),
								BufferedImage.TYPE_INT_RGB );

						// Drawing onto a TYPE_INT_RGB canvas with a white background removes any
						// alpha channel, so transparent pixels come out white in the JPEG.
						Graphics2D g2d = newImage.createGraphics( );
						g2d.drawImage( oldImage, 0, 0, Color.WHITE, null );
						
						JPEGImageWriteParam jpegParams = new JPEGImageWriteParam( null );
						// Explicit mode is needed for the quality value from scan.conf to take
						// effect.
						jpegParams.setCompressionMode( ImageWriteParam.MODE_EXPLICIT );
						jpegParams.setCompressionQuality( jpgCompression );

						// Write the file
						final ImageWriter writer = ImageIO.getImageWritersByFormatName( "jpg" ).next( );
						// The first JPEG writer ImageIO offers writes the converted image to TMP
						// under the .jpg name.
						writer.setOutput( new FileImageOutputStream( new File( tmpDir + "/" + newFilename ) ) );
						writer.write( null, new IIOImage( newImage, null, null ), jpegParams );
						
						// Only the TIFF path left a copy of the original in TMP; PNG and BMP were
						// read straight from the part stream.
						if ( isTif )
						{
							// delete tif input file
							new File( tmpDir + "/" + fileName ).delete( );
						}
						
						// The list records the names actually on disk, so later steps see the .jpg
						// name and not the uploaded one.
						fileNames.add( newFilename );
					}
					else
					{
						// save any other file directly to disk
						out = new FileOutputStream( new File( tmpDir + "/" + fileName ) );
						byte[] bytes = new byte[1024];
						int length;
						debug( "saving file: " + fileName );
						while ( ( length = input.read( bytes ) ) > 0 )
						{
							out.write(bytes, 0, length);
						}
						
						// Files kept unchanged, such as PDFs, are listed under their submitted
						// name.
						fileNames.add( fileName );
					}

				}
				catch ( Exception ex )
				{
					// A failure on one part is only printed; that part stays out of fileNames
					// while the remaining parts are still processed.
					ex.printStackTrace( );
				}
				finally
				{
					// Closes the stream of whichever branch opened one; the PNG and BMP path opens
					// none here.
					if ( out != null )
						out.close( );
				}
			}
		}
		
		// Only a behavior of exactly Image for the document type marks the upload as an image.
		boolean isImage = "Image".equals( AttachmentManager.getBehavior( docType ) );
		
		boolean isOrderNotImage = false;
		// For an order, image types get a proposed study UID, while non-image types skip the
		// archive and are stored as scanned documents.
		if ( isOrder )
		{
			if ( isImage )
			{
				studyIUID = AttachmentManager.getProposedStudyUIDForPACSOrder( studyIUID );
			}
			else
			{
				isOrderNotImage = true;
			}
		}
		
		for ( String filename : fileNames )
		{
			// PDF detection relies on the lower-case extension only.
			boolean isPdf = ( filename.endsWith(".pdf") );
			if ( isOrderNotImage )
			{
				// the order is not an Image, copy it to scanned folders only
				try
				{
					// Files each order document against the study as scanned with series number 1,
					// then refreshes the study's attachment counts; an IMException skips the
					// temp-file deletion.
					AttachmentManager.createScanned(
							null,
							"order",
							studyIUID,
							filename, 
							tmpDir +"/"+ filename, 
							true,
							true,
							"1",
							false,
							false,
							docType );
					AttachmentManager.setAttachmentCounts( studyIUID, true );
					// delete temp
					new File( tmpDir +"/"+ filename ).delete( );
				}
				catch ( IMException e )
				{
					Helper.EXCEPTIONLOG( e );
				}
			}
			else
			{
				// send to archive
				List<String> cmd = new ArrayList<String>( );
				// Picks the tool under SR_HOME/bin by file type: attachPdf for PDFs, attachSC for
				// everything else, including converted JPEGs.
				if ( isPdf )
				{
					cmd.add( IMEnvBase.getEnv( "SR_HOME" ) + "/bin/attachPdf" );
				}
				else
				{
					cmd.add( IMEnvBase.getEnv( "SR_HOME" ) + "/bin/attachSC" );
				}
				
				// Arguments are appended in a fixed order: study, series, series number, content
				// tag, document type, date, time, the +Ao flag, and last the file path.
				cmd.add( "-s" ); cmd.add( studyIUID );
				if ( seriesUID != null )
				{
					cmd.add( "-e" ); cmd.add( seriesUID );
				}
				
				// The series number is looked up per file for the same study, type and series;
				// when none is returned the -n option is left out.
				String seriesNumber = AttachmentManager.getSeriesNumber( studyIUID, docType, seriesUID );
				if ( seriesNumber != null )
				{
					cmd.add( "-n" ); cmd.add( seriesNumber );
				}
				
				if ( filename.endsWith(".pdf") )
				{
					cmd.add( "+t" ); cmd.add( "UploadedPDF" );
				}
				else
				{
					cmd.add( "+d" ); cmd.add( "ScannedJPEGImage" );
				}
				
				if ( docType != null )
				{
					cmd.add( "-t" ); cmd.add( docType );
				}
				
				if ( studyDate != null )
				{
					cmd.add( "+Dd" ); cmd.add( studyDate );
				}
				
				if ( studyTime != null )
				{
					cmd.add( "+Dt" ); cmd.add( studyTime );
				}

				if ( isImage )
				{
					// +Ao is passed only when the document type has Image behavior.
					cmd.add( "+Ao" );
				}

				cmd.add( tmpDir +"/"+ filename );
				
				RunCommandResult runResult = Helper.runCommandEx( cmd.toArray( new String[] { } ), null );
				// On a nonzero exit code the temp file stays in TMP and an ERROR-priority event
				// with the command and its error output is logged for the user.
				if ( runResult.getExitCode( ) != 0 )
				{
					String errorMessage = "Couldn't execute command: " + cmd.toString( ) + ", Error message: "
					+ runResult.getError( );
					Helper.ERRORLOG( errorMessage );
					LogToFileEvent event = new LogToFileEvent( LOG_IDENTIFICATION, EventType.STUDY_ATTACHMENT_UPLOAD, 
							LogPriorities.ERROR, LEVEL.USER, userId );
					event.setInformation( errorMessage );
					LogToolbox.sendEvent( event );
				}
				else
				{
					// On success the temp file is deleted, and the event carries the requested
					// study UID, not any proposed order UID.
					new File( tmpDir +"/"+ filename ).delete( );
					LogToFileEvent event = new LogToFileEvent( LOG_IDENTIFICATION, EventType.STUDY_ATTACHMENT_UPLOAD, userId );
	            	event.setInformation( userId + " successfully uploaded attachment. "
	            			+ "Study UID: " + logStudyUID 
	            			+ " Series UID:" + seriesUID );
	            	LogToolbox.sendEvent( event );
				}
			}
		}
	}
	
	/**
	 * Unpacks an uploaded plugin ZIP into a fresh temp folder, validates it in one of two modes,
	 * and only when all checks pass moves the files into PLUGINS_DATA and syncs max-usage rights.
	 */
	private void doPluginUpload( HttpServletRequest request, HttpServletResponse response ) 
			throws ServletException, IOException
	{
		Part filePart = request.getPart( "uploadFile" );
		String pluginParamName = request.getParameter( "pluginName" );
		// An empty plugin name selects new-plugin mode; a non-empty name means the archive
		// modifies that existing plugin.
		if ( pluginParamName == null ) pluginParamName = "";
		String userId = "Unknown";
		Envelope envelope = null;
		try
		{
			// A session failure leaves userId as Unknown and envelope null, and the upload still
			// proceeds.
			Session session = getUserManager( ).getEnvelopeManagerSession( request, response );
			envelope = session.getEnvelope( );
			userId = session.getUser( ).getUserId( );
		}
		catch ( SessionException se )
		{
			userId = "Unknown";
		}
		debug( "pluginParamName = "+ pluginParamName );
		debug( "userId = "+ userId );
		// Without an uploadFile part the method returns with no event sent.
		if ( filePart == null )
		{
			debug( "FileUploadServlet: No file to upload!" );
			return;
		}
		String zipfileName = getSubmittedFileName( filePart );
		OutputStream out = null;
		ZipInputStream zis = new ZipInputStream( filePart.getInputStream( ) );
		ZipEntry entry = zis.getNextEntry( );
		// A stream with no first entry is treated as not a ZIP file and reported before anything
		// is written.
		if ( entry == null )
		{
			debug( zipfileName +" is not a zip file!" );
			debug( "********************** Fileupload debug ends ******************" );
			sendEvent( PluginUploadEvent.createEvent( LOG_IDENTIFICATION, userId, zipfileName, "The selected file is not a ZIP file!" ) );
			return;
		}

		String pluginsDir = IMEnvBase.getEnv( "PLUGINS_DATA" ) +"/";
		// A random UUID names the temp folder, keeping uploads apart and letting PluginToolbox
		// read a new plx as tmpdir plus its name.
		String tmpdir = UUID.randomUUID( ) +"/";
		String pluginsDirTmp = IMEnvBase.getEnv( "PLUGINS_DATA" ) +"/"+ tmpdir;
		
		byte[] bytes = new byte[1024];
		// Entries are grouped by extension into .plx, .plv and all others, which the checks treat
		// as installer files.
		Set<String> plxNames = new HashSet<String>( );
		Set<String> plvNames = new HashSet<String>( );
		Set<String> otherNames = new HashSet<String>( );
		try
		{
			while ( entry != null )
			{
				String fileName = entry.getName( );
				if ( fileName.endsWith( ".plx" ) )
					plxNames.add( fileName );
				else
					if ( fileName.endsWith( ".plv" ) )
						plvNames.add( fileName );
					else
						otherNames.add( fileName );
				new File( pluginsDirTmp ).mkdirs( );
				// resolveInside throws for an entry whose canonical path falls outside the temp
				// folder, which ends the unpacking through the catch below.
				out = new FileOutputStream( resolveInside( pluginsDirTmp, fileName ) );
				int length;
				while ( ( length = zis.read( bytes ) ) > 0 )
				{
					out.write( bytes, 0, length );
				}
				out.close( );
				entry = zis.getNextEntry( );
			}
		}
		catch ( Exception ex )
		{
			ex.printStackTrace( );
			// Any error while unpacking removes the temp folder and reports the exception message
			// as the failure cause.
			deleteAndSendFailEvent( pluginsDirTmp, userId, zipfileName, ex.getMessage( ) );
			return;
		}
		finally
		{
			if ( out != null ) out.close( );
			// The entry and stream are closed on every exit, including the early return from the
			// catch.
			zis.closeEntry( );
			zis.close( );
		}
		debug( plxNames );
		debug( plvNames );
		debug( otherNames );
		
		// checks
		if ( "".equals( pluginParamName ) )
		{
			// New-plugin mode needs equal counts of plx, plv and other files, one triple per
			// plugin; two plugins mean six entries.
			if ( plxNames.size( ) == plvNames.size( ) && plvNames.size( ) == otherNames.size( ) )
			{
				for ( String plxName : plxNames )
				{
					String fname = plxName.substring( 0, plxName.length() - 4 );
					// Removing each matched name lets one file satisfy only one plugin.
					if ( plvNames.remove( fname +".plv" ) == false )
					{
						deleteAndSendFailEvent( pluginsDirTmp, userId, zipfileName, fname +".plv not found!" );
						return;
					}
					else
					{
						// Reads the plugin description from the temp folder; without a declared
						// installer the archive must hold base name plus .dll, otherwise the
						// declared installer file.
						Plugin plugin = PluginToolbox.getPluginByName( tmpdir + fname );
						debug( "Plugin: "+ ( plugin != null ? plugin.getShortName( ) +"; "+ plugin.getInstaller( ) : null ) );
						if ( plugin == null || plugin.getInstaller( ) == null )
						{
							if ( otherNames.remove( fname + ".dll" ) == false )
							{
								deleteAndSendFailEvent( pluginsDirTmp, userId, zipfileName, fname + ".dll not found!" );
								return;
							}
						}
						else
						{
							if ( otherNames.remove( plugin.getInstaller( ) ) == false )
							{
								deleteAndSendFailEvent( pluginsDirTmp, userId, zipfileName, plugin.getInstaller( ) + " not found!" );
								return;
							}
						}
					}
				}
			}
			else
			{
				deleteAndSendFailEvent( pluginsDirTmp, userId, zipfileName, "Number of files not correct!" );
				return;
			}
		}
		else // modify plugin
		{
			// Modify mode allows at most one plx and exactly one plv and one other file; leaving
			// out the plx keeps the installed one.
			if ( plxNames.size( ) <= 1 && plvNames.size( ) == 1 && otherNames.size( ) == 1 )
			{
				if ( plxNames.size( ) == 1 )
				{
					if ( !plxNames.contains( pluginParamName + ".plx" ) )
					{
						deleteAndSendFailEvent( pluginsDirTmp, userId, zipfileName, "Given plx file name is not correct!" );
						return;
					}
					else // check the max usage
					{
						Plugin oldPlugin = PluginToolbox.getPluginByName( pluginParamName );
						Plugin newPlugin = PluginToolbox.getPluginByName( tmpdir + pluginParamName );
						Integer oldMaxUsage = oldPlugin.getMaxUser( );
						Integer newMaxUsage = newPlugin.getMaxUser( );
						// If either max-user limit is null, the limit check is skipped.
						if ( oldMaxUsage != null && newMaxUsage != null )
						{
							// Only a decrease is checked: lowering from 10 to 5 fails when 7 users
							// already hold the right, since 5 is below 7.
							if ( newMaxUsage < oldMaxUsage )
							{
								// ok, need to check if the new max usage less than the already used count
								int numOfUsage;
								try
								{
									// A database error while counting aborts the upload instead of
									// accepting the limit unchecked.
									numOfUsage = getUserManager( ).getNumOfUsageForRight( newPlugin.getShortName( ) );
								}
								catch ( SQLException e )
								{
									e.printStackTrace( );
									deleteAndSendFailEvent( pluginsDirTmp, userId, zipfileName,  
											newPlugin.getShortName( ) +" cannot determine plugin usage from database!" );
									return;
								}
								if ( newMaxUsage < numOfUsage )
								{
									deleteAndSendFailEvent( pluginsDirTmp, userId, zipfileName,  
											newPlugin.getShortName( ) +" max user count cant be decreased to "+ newMaxUsage +
											" because already "+ numOfUsage +" user assigned to it!" );
									return;
								}
							}
						}
					}
				}
				// These checks use contains rather than remove, since each set holds exactly one
				// name here.
				if ( plvNames.contains( pluginParamName + ".plv" ) == false )
				{
					deleteAndSendFailEvent( pluginsDirTmp, userId, zipfileName, pluginParamName + ".plv not found!" );
					return;
				}
				else
				{
					// Reads the uploaded plx from the temp folder when one came with the archive,
					// else the installed plx, to find the installer name.
					Plugin plugin = PluginToolbox.getPluginByName( ( plxNames.size( ) == 1 ? tmpdir : "" ) + pluginParamName );
					debug( "Plugin: "+ ( plugin != null ? plugin.getShortName( ) +"; "+ plugin.getInstaller( ) : null ) );
					if ( plugin == null || plugin.getInstaller( ) == null )
					{
						if ( otherNames.contains( pluginParamName + ".dll" ) == false )
						{
							deleteAndSendFailEvent( pluginsDirTmp, userId, zipfileName, pluginParamName + ".dll not found!" );
							return;
						}
					}
					else
					{
						if ( otherNames.contains( plugin.getInstaller( ) ) == false )
						{
							deleteAndSendFailEvent( pluginsDirTmp, userId, zipfileName, plugin.getInstaller( ) + " not found!" );
							return;
						}
					}
				}
			}
			else
			{
				deleteAndSendFailEvent( pluginsDirTmp, userId, zipfileName, "Number of files not correct!" );
				return;
			}
		}

		// move all files from temp folder to the final folder
		Helper.moveFiles( new File( pluginsDirTmp ), new File( pluginsDir ) );
		
		// delete temp dir
		new File( pluginsDirTmp ).delete( );
		
		// By this point the files are in PLUGINS_DATA and the temp folder has been removed.
		debug( "Fire upload completed event!" );
		
		// The success event goes out before rights are synced, so a later right failure does not
		// change the reported result.
		sendEvent( new PluginUploadEvent( LOG_IDENTIFICATION, userId, zipfileName ) );
		
		// get plugins by names and sync db
		for ( String plxName : plxNames )
		{
			// Each uploaded plx is now looked up under its final name, without the temp prefix.
			String pluginName = plxName.substring( 0, plxName.length( ) - 4 );
			// These progress prints write to standard output regardless of isDebug.
			System.out.print( " - "+ pluginName +"... " );
			Plugin plugin = PluginToolbox.getPluginByName( pluginName );
			if ( plugin == null )
			{
				debug( " failed, because no plx file found!" );
			}
			else
			{
				System.out.print( "limit: "+ plugin.getMaxUser( ) +" ..." );
				// A plugin without a max-user limit needs no usage right.
				if ( plugin.getMaxUser( ) == null )
				{
					debug( " skip" );
				}
				else
				{					
					try
					{
						// Registers the usage right under the plugin's short name and limit with
						// the session envelope; a session failure is printed and the loop moves
						// on.
						getUserManager( ).addMaxUsageRight( envelope, plugin.getShortName( ), plugin.getMaxUser( ), plugin.getName( ), plugin.getName( ), Right.RightType.PLUGIN );
						debug( " done" );
					}
					catch ( SessionException e )
					{
						debug( " failed, because:" );
						e.printStackTrace( );
					}
					
				}
			}
		}
	}

	/**
	 * Removes the temporary upload directory and reports the failed upload.
	 */
	private void deleteAndSendFailEvent( String path, String userId, String zipfileName, String cause )
	{
		File f = new File( path );
		// Clears the folder's direct children first, because File.delete removes a directory only
		// when it is empty.
		if ( f.isDirectory( ) ) for ( File c : f.listFiles( ) ) c.delete( );
		f.delete( );
		// The cause is prefixed so the event text always reads as a failed ZIP upload.
		sendEvent( PluginUploadEvent.createEvent( FileUploadServlet.LOG_IDENTIFICATION, userId, zipfileName,
				"Failed to upload the selected ZIP file! Caused by: "+ cause ) );
		debug( "Fire failed to upload event! Caused by: "+ cause );
		
		debug( "********************** Fileupload debug ends ******************" );
		
	}

	/**
	 * Canonicalizes the base folder and base plus entry name, which resolves .. segments, and
	 * throws when the result is not under the base; ../x.plx is refused.
	 */
	private static File resolveInside( String baseDir, String name ) throws IOException
	{
		File base = new File( baseDir ).getCanonicalFile( );
		File target = new File( baseDir + name ).getCanonicalFile( );
		if ( !target.toPath( ).startsWith( base.toPath( ) ) )
		{
			throw new IOException( "Invalid entry name: " + name );
		}
		return target;
	}

	/**
	 * Looks up the dispatcher on first use and reuses it for later events.
	 */
	private void sendEvent( PluginUploadEvent event )
	{
		if ( eventDispatcher == null )
			eventDispatcher = ( EventDispatcherFacade ) Connector.getInstance( ).get(
					EventDispatcherFacade.Caller );
		eventDispatcher.sendEvent( event );
	}

	private String getSubmittedFileName( Part part )
	{
		// Scans the semicolon-separated content-disposition header for the filename attribute and
		// removes its quotes; a header without one yields null.
		for ( String cd : part.getHeader( "content-disposition" ).split(";") )
		{
			if ( cd.trim().startsWith( "filename" ) )
			{
				String fileName = cd.substring( cd.indexOf( '=' ) +1 ).trim().replace( "\"", "" );
				// strip any client-side path
				return fileName.substring( fileName.lastIndexOf( '/' ) + 1 ).substring( fileName.lastIndexOf( '\\' ) + 1 );
			}
		}
		return null;
	}
	
	/**
	 * Overload for the extension sets, printing the set's own string form.
	 */
	private void debug( Set<String> set )
	{
		if ( isDebug )
		{
			System.out.println( set );
		}
	}
	
	private void debug( String s )
	{
		if ( isDebug )
		{
			System.out.println( s );
		}		
	}
	
}
