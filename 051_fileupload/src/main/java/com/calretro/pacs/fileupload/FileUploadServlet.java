/*
 * Handles multipart uploads of two kinds, chosen by the uploadType request parameter. Attachments
 * are written to the TMP directory. TIFF, PNG and BMP images are first converted to JPEG at a
 * quality read from scan.conf, and each stored file is then passed to an external attach tool
 * along with study, series and document type options. Plugin uploads are ZIP archives unpacked
 * into a fresh random directory under PLUGINS_DATA, checked so each descriptor comes with its
 * matching files, then moved into place, announced through an upload event and registered as
 * max-usage rights. The event dispatcher and user manager clients are fetched lazily and kept in
 * fields shared by all requests.
 */
package com.calretro.pacs.fileupload;

import com.calretro.pacs.common.descriptors.plugins.Plugin;
import com.calretro.pacs.common.descriptors.usermanager.Envelope;
import com.calretro.pacs.common.descriptors.usermanager.Right;
import com.calretro.pacs.common.descriptors.usermanager.Session;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.PluginUploadEvent;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventDispatcherFacade;
import com.calretro.pacs.services.eventdispatcher.service.EventDispatcher;
import com.calretro.pacs.services.usermanager.client.exception.SessionException;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.tomcat.EnvelopeManager;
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
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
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
 * The multipart annotation is what lets getParts and getPart parse the form bodies used by both
 * upload kinds.
 */
@MultipartConfig
public class FileUploadServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Looked up through Connector on the first sendEvent and reused afterwards; one servlet
	 * instance serves all requests, so this cached client is shared.
	 */
	private EventDispatcherFacade eventDispatcher = null;
	/**
	 * Filled on first need inside doPluginUpload and reused from then on.
	 */
	private UserManagerFacade userManager = null;

	/**
	 * Returns a fixed placeholder HTML page; uploads are handled only by POST.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		ServletOutputStream out = resp.getOutputStream();
		out.println("<html>");
		out.println("  <head>");
		out.println("     <title>FileUploadServlet</title>");
		out.println("  </head>");
		out.println("  <body>");
		out.println("get");
		out.println("  </body>");
		out.println("</html>");
	}


	/**
	 * Dispatches on uploadType, plugin or attachment; any other or missing value writes nothing to
	 * the response, so the client gets an empty reply.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		System.out.println("********************** Fileupload debug starts ******************");

		String uploadType = request.getParameter("uploadType");

		if ("plugin".equals(uploadType)) {
			doPluginUpload(request, response);
		} else if ("attachment".equals(uploadType)) {
			doAttachmentUpload(request, response);
		}
		System.out.println("********************** Fileupload debug ends ******************");
	}

	private void doAttachmentUpload(HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {
		System.out.println("attachment upload");

		String docType= request.getParameter("type");
		System.out.println("type: " + docType);

		List<String> fileNames = new ArrayList<String>();
		String tmpDir = IMEnvBase.getEnv("TMP");
		String studyIUID = request.getParameter("studyIUID");
		String seriesUID;
		try {
			// One series UID is generated per request, so every file uploaded together is attached
			// to the same series; if generation fails the empty string is used instead.
			seriesUID = AttachmentManager.genSeriesUID();
		} catch (IMException e) {
			seriesUID = "";
		}

		// Reads scan.conf from the CONF directory and from CASES_HOME/cfg; which of the two takes
		// precedence is decided inside DualPropsConfigReader.
		DualPropsConfigReader scanCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/scan.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/scan.conf");
		Properties scanProps = scanCfg.getProperties();

		// The setting is a whole-number percentage turned into the 0 to 1 quality that
		// ImageWriteParam expects: the default 75 becomes 0.75, and a value that is not an int,
		// such as 80.5, falls back to 75.
		String comp = scanProps.getProperty("jpgcompression", "75");
		float jpgCompression;
		try {
			jpgCompression = Integer.parseInt(comp);
		} catch (Exception e) {
			jpgCompression = 75;
		}
		jpgCompression /= 100f;

		// Only parts named uploadFile are processed, each in its own try, so a failing file is
		// logged and skipped while the rest of the batch continues.
		for (Part part : request.getParts()) {
			if ("uploadFile".equals(part.getName())) {
				FileOutputStream out = null;

				try {
				    String fileName = getSubmittedFileName(part);
					InputStream input = part.getInputStream();

					// Extension checks are case-sensitive, so scan.PNG is stored unchanged rather
					// than converted.
					boolean isTif = fileName.endsWith(".tif") || fileName.endsWith(".tiff");

					// Everything other than TIFF, PNG and BMP, including PDF, is copied byte for
					// byte into TMP under its submitted name.
					if (!isTif && !fileName.endsWith(".png") && !fileName.endsWith(".bmp")) {
						out = new FileOutputStream(new File(tmpDir + "/" + fileName));
						int length;
						byte[] bytes = new byte[1024];

						System.out.println("saving file: " + fileName);

						while ((length = input.read(bytes)) > 0) {
							out.write(bytes, 0, length);
						}

						fileNames.add(fileName);
					} else {
						BufferedImage oldImage = null;

						if (isTif) {
							// TIFF is written to disk first because the JAI tiff operation here
							// reads from a FileSeekableStream opened on that path; the copy is
							// removed once the JPEG exists.
							out = new FileOutputStream(new File(tmpDir + "/" + fileName));
							int length;
							byte[] bytes = new byte[1024];

							while ((length = input.read(bytes)) > 0) {
								out.write(bytes, 0, length);
							}

							FileSeekableStream stream = new FileSeekableStream(tmpDir + "/" + fileName);
							TIFFDecodeParam decodeParam = new TIFFDecodeParam();
							decodeParam.setDecodePaletteAsShorts(true);

							ParameterBlock params = new ParameterBlock();
							params.add(stream);

							RenderedOp image1 = JAI.create("tiff", params);

							oldImage = image1.getAsBufferedImage();
						} else {
							// PNG and BMP are decoded straight from the upload stream without a
							// temporary copy.
							oldImage = ImageIO.read(input);
						}

						// Drops the last four characters and appends .jpg, so scan.png becomes
						// scan.jpg.
						String newFilename = fileName.substring(0, fileName.length() - 4) + ".jpg";
						System.out.println("converting and saving file: " + newFilename + " with " + jpgCompression + " compression");

						// Drawing onto a TYPE_INT_RGB canvas with a white background removes any
						// alpha channel, so transparent pixels come out white in the JPEG.
						BufferedImage newImage = new BufferedImage(oldImage.getWidth(), oldImage.getHeight(), BufferedImage.TYPE_INT_RGB);
						newImage.createGraphics().drawImage(oldImage, 0, 0, java.awt.Color.WHITE, null);

						JPEGImageWriteParam jpegParams = new JPEGImageWriteParam(null);
						jpegParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
						jpegParams.setCompressionQuality(jpgCompression);

						// Takes the first registered JPEG writer and writes with the explicit
						// quality computed above.
						ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
						writer.setOutput(new FileImageOutputStream(new File(tmpDir + "/" + newFilename)));
						writer.write(null, new IIOImage(newImage, null, null), jpegParams);

						if (isTif) {
							new File(tmpDir + "/" + fileName).delete();
						}

						fileNames.add(newFilename);
					}
				} catch (Exception ex) {
					// Any failure, including an unreadable image for which ImageIO.read returns
					// null, only prints a stack trace; the file is then not added to fileNames and
					// so is never attached.
					ex.printStackTrace();
				} finally {
					// Closes the copy stream of the pass-through and TIFF branches; out stays null
					// in the PNG and BMP branch.
					if (out != null) {
						out.close();
					}
				}
			}
		}

		// Each stored file goes to a tool in SR_HOME/bin: attachPdf for PDFs and attachSC for
		// everything else.
		for (String filename : fileNames) {
			List<String> cmd = new ArrayList<String>();

			if (filename.endsWith(".pdf")) {
				cmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/attachPdf");
			} else {
				cmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/attachSC");
			}

			cmd.add("-s");
			cmd.add(studyIUID);

			if (seriesUID != null) {
				cmd.add("-e");
				cmd.add(seriesUID);
			}

			// Looked up per file with the shared series UID and the document type; the -n option
			// is added only when a number comes back.
			String seriesNumber = AttachmentManager.getSeriesNumber(studyIUID, docType, seriesUID);

			if (seriesNumber != null) {
				cmd.add("-n");
				cmd.add(seriesNumber);
			}

			// PDFs are labelled with +t UploadedPDF and all other files with +d ScannedJPEGImage.
			if (filename.endsWith(".pdf")) {
				cmd.add("+t");
				cmd.add("UploadedPDF");
			} else {
				cmd.add("+d");
				cmd.add("ScannedJPEGImage");
			}

			if (docType != null) {
				cmd.add("-t");
				cmd.add(docType);
			}

			// +Ao is added when the document type is among those listed for display under Image.
			if (AttachmentManager.getDocumentTypesDisplay("Image").contains(docType)) {
				cmd.add("+Ao");
			}

			cmd.add(tmpDir + "/" + filename);

			// On a non-zero exit the file is kept in TMP and the error is logged; on success it is
			// deleted.
			RunCommandResult runResult = Helper.runCommandEx(cmd.toArray(new String[] {}), null);

			if (runResult.getExitCode() != 0) {
				Helper.ERRORLOG("Couldn't execute command: " + cmd.toString() + ", Error message: " + runResult.getError());
			} else {

				// delete file from TMP
				new File(tmpDir + "/" + filename).delete();
			}
		}
	}

	/**
	 * Unpacks an uploaded plugin ZIP into PLUGINS_DATA under a random UUID directory, validates
	 * its contents, and only then moves them into PLUGINS_DATA. With no pluginName the archive may
	 * hold several plugins, each needing a .plx, a .plv and an installer. With a pluginName it
	 * must hold exactly one .plv, one installer and at most one .plx for that name. Failures
	 * remove the temporary directory and send a PluginUploadEvent carrying the cause.
	 */
	private void doPluginUpload(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Part filePart = request.getPart("uploadFile");
		String pluginParamName = request.getParameter("pluginName");

		if (pluginParamName == null) {
			pluginParamName = "";
		}

		String userId = "Unknown";

		// Kept for addMaxUsageRight at the end; if the session check throws, the user is reported
		// as Unknown.
		Envelope envelope = null;
	    try {
			EnvelopeManager envelopeManager = EnvelopeManager.getInstance(request, response);
	    	envelope = envelopeManager.getEnvelope();
			Session session = envelopeManager.check(envelope);
			userId = session.getUser().getUserId();
	    } catch (SessionException se) {
	    	userId = "Unknown";
	    }

		System.out.println("pluginParamName = " + pluginParamName);
		System.out.println("userId = " + userId);

		// Without a file part the method returns without sending any event.
		if (filePart == null) {
			System.out.println("FileUploadServlet: No file to upload!");
			return;
		}
		String zipfileName = getSubmittedFileName(filePart);
		OutputStream out = null;
		ZipInputStream zis = new ZipInputStream(filePart.getInputStream());
		// A null first entry means the stream holds no ZIP entries, which covers both non-ZIP
		// files and empty archives.
		ZipEntry entry = zis.getNextEntry();

		if (entry == null) {
			System.out.println(zipfileName + " is not a zip file!");
			System.out.println("********************** Fileupload debug ends ******************");

			sendEvent(new PluginUploadEvent(userId, "The selected file is not a ZIP file!"));
			return;
		}

		String pluginsDir = IMEnvBase.getEnv("PLUGINS_DATA") + "/";
		// Each upload gets its own random subdirectory, so concurrent uploads do not write into
		// the same place; the same relative prefix is reused in the plugin lookups below.
		String tmpdir = UUID.randomUUID() + "/";
		String pluginsDirTmp = IMEnvBase.getEnv("PLUGINS_DATA") + "/" + tmpdir;
		int length;
		byte[] bytes = new byte[1024];
		// Entries are sorted into these sets by extension; sets collapse duplicate names, so the
		// counts compared below are counts of distinct names.
		Set<String> plxNames = new HashSet<String>();
		Set<String> plvNames = new HashSet<String>();
		Set<String> otherNames = new HashSet<String>();

		try {
			for (; entry != null; entry = zis.getNextEntry()) {
				String fileName = entry.getName();

				if (fileName.endsWith(".plx")) {
					plxNames.add(fileName);
				} else if (fileName.endsWith(".plv")) {
					plvNames.add(fileName);
				} else {
					otherNames.add(fileName);
				}

				new File(pluginsDirTmp).mkdirs();
				File target = new File(pluginsDirTmp + fileName);
				// reject entries that would be written outside the temporary directory
				if (!target.getCanonicalPath().startsWith(new File(pluginsDirTmp).getCanonicalPath() + File.separator)) {
					throw new IOException("Invalid zip entry: " + fileName);
				}
				out = new FileOutputStream(target);

				while ((length = zis.read(bytes)) > 0) {
					out.write(bytes, 0, length);
				}

				// Each entry's stream is closed before the next entry is read; the finally block
				// closes the last one if copying stopped midway.
				out.close();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// Extraction errors remove the temporary directory and report the exception message as
			// the failure cause.
			deleteAndSendFailEvent(pluginsDirTmp, userId, zipfileName, ex.getMessage());
		} finally {
			if (out != null) {
				out.close();
			}

			zis.closeEntry();
			zis.close();
		}

		System.out.println(plxNames);
		System.out.println(plvNames);
		System.out.println(otherNames);

		// Batch mode: the three sets must be equal in size and pair up one to one. For a.plx,
		// a.plv and a.dll, checking a removes a.plv and a.dll from their sets, so one file cannot
		// satisfy two plugins.
		if ("".equals(pluginParamName)) {
			if (plxNames.size() != plvNames.size() || plvNames.size() != otherNames.size()) {
				deleteAndSendFailEvent(pluginsDirTmp, userId, zipfileName, "Number of files not correct!");
				return;
			}

			for (String plxName : plxNames) {
				String fname = plxName.substring(0, plxName.length() - 4);

				if (!plvNames.remove(fname + ".plv")) {
					deleteAndSendFailEvent(pluginsDirTmp, userId, zipfileName, fname + ".plv not found!");
					return;
				}

				// If the unpacked descriptor names an installer, that file is required; otherwise
				// a .dll with the same base name is.
				Plugin plugin = PluginToolbox.getPluginByName(tmpdir + fname);
				System.out.println("Plugin: " + plugin.getShortName() + "; " + plugin.getInstaller());

				if (plugin == null || plugin.getInstaller() == null) {
					if(!otherNames.remove(fname + ".dll")){
						deleteAndSendFailEvent(pluginsDirTmp, userId, zipfileName, fname + ".dll not found!");
						return;
					}
				} else {
					if(!otherNames.remove(plugin.getInstaller())){
						deleteAndSendFailEvent(pluginsDirTmp, userId, zipfileName, plugin.getInstaller() + " not found!");
						return;
					}
				}
			}
		}else{
			// Named mode: exactly one .plv and one other file, plus no .plx or one; with no .plx
			// the descriptor already installed under that name is used.
			if(plxNames.size() > 1 || plvNames.size() != 1 || otherNames.size() != 1){
				deleteAndSendFailEvent(pluginsDirTmp, userId, zipfileName, "Number of files not correct!");
				return;
			}

			if(plxNames.size() == 1){
				if(!plxNames.contains(pluginParamName + ".plx")){
					deleteAndSendFailEvent(pluginsDirTmp, userId, zipfileName, "Given plx file name is not correct!");
					return;
				}

				// check if plugin max user is not decreased and the number of user is not
				// bigger than new plugin max user
				Plugin oldPlugin = PluginToolbox.getPluginByName(pluginParamName);
				Plugin newPlugin = PluginToolbox.getPluginByName(tmpdir + pluginParamName);
				Integer oldMaxUsage = oldPlugin.getMaxUser();
				Integer newMaxUsage = newPlugin.getMaxUser();

				// Lowering the user limit is allowed only while the assigned users still fit. With
				// old 10 and new 5, the upload fails with 7 users assigned and passes with 4. A
				// missing limit on either side skips the check.
				if(oldMaxUsage != null && newMaxUsage != null && newMaxUsage < oldMaxUsage){
					if(userManager == null)
						userManager = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);

					int numOfUsage = userManager.getNumOfUsageForRight(newPlugin.getShortName());
					if(newMaxUsage < numOfUsage){
						deleteAndSendFailEvent(pluginsDirTmp, userId, zipfileName,
								newPlugin.getShortName() +
								" max user count cant be decreased to " + newMaxUsage +
								" because already " + numOfUsage + " user assigned to it!");
						return;
					}
				}
			}

			if(!plvNames.contains(pluginParamName + ".plv")){
				deleteAndSendFailEvent(pluginsDirTmp, userId, zipfileName,
						pluginParamName + ".plv not found!");
				return;
			}

			// Reads the unpacked descriptor when a .plx came with the upload, and the installed
			// one otherwise.
			Plugin plugin = PluginToolbox.getPluginByName((plxNames.size() == 1 ? tmpdir : "") + pluginParamName);
			System.out.println("Plugin: " + plugin.getShortName() + "; " + plugin.getInstaller());

			if(plugin == null || plugin.getInstaller() == null){
				if(!otherNames.contains(pluginParamName + ".dll")){
					deleteAndSendFailEvent(pluginsDirTmp, userId, zipfileName,
							pluginParamName + ".dll not found!");
					return;
				}
			}else{
				if(!otherNames.contains(plugin.getInstaller())){
					deleteAndSendFailEvent(pluginsDirTmp, userId, zipfileName, plugin.getInstaller() + " not found!");
					return;
				}
			}
		}

		// Files reach PLUGINS_DATA only after every check has passed; the temporary directory is
		// then deleted.
		Helper.moveFiles(new File(pluginsDirTmp), new File(pluginsDir));
		new File(pluginsDirTmp).delete();

		System.out.println("Fire upload completed event!");
		// The success event carries just the user and ZIP name, while failure events add a
		// message.
		sendEvent(new PluginUploadEvent(userId, zipfileName));

		if(userManager == null)
			userManager = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);

		// Registers a max-usage right for each uploaded descriptor, now looked up without the
		// temporary prefix. Plugins without a limit are skipped, and a SessionException stops only
		// that one plugin. In named mode with no .plx this loop does nothing.
		for(String plxName : plxNames){
			String pluginName = plxName.substring(0, plxName.length() - 4);
			System.out.print(" - " + pluginName + "... ");
			Plugin plugin = PluginToolbox.getPluginByName(pluginName);

			if(plugin == null){
				System.out.println(" failed, because no plx file found!");
				continue;
			}

			System.out.print("limit: " + plugin.getMaxUser() + " ...");

			if(plugin.getMaxUser() == null){
				System.out.println(" skip");
				continue;
			}

			try {
				userManager.addMaxUsageRight(envelope, plugin.getShortName(),
											 plugin.getMaxUser(), plugin.getName(),
											 plugin.getName(), Right.RightType.PLUGIN);
				System.out.println(" done");
			} catch (SessionException e) {
				System.out.println(" failed, because:");
				e.printStackTrace();
			}
		}

	}

	/**
	 * Deletes the direct children of path and then path itself, then sends a failure event with
	 * the cause appended to a fixed message and logs it. Most callers return right after, so it
	 * also closes the debug trace.
	 */
	private void deleteAndSendFailEvent(String path, String userId, String zipfileName, String cause){
		File f = new File(path);
		if(f.isDirectory()){
			for(File c : f.listFiles()){
				c.delete();
			}
		}

		f.delete();
		sendEvent(new PluginUploadEvent(userId,
				zipfileName, "Failed to upload the selected ZIP file! Caused by: " + cause));
		System.out.println("Fire failed to upload event! Caused by: " + cause);
		System.out.println("********************** Fileupload debug ends ******************");
	}

	/**
	 * Looks up the dispatcher through Connector on first use and caches it in the field.
	 */
	private void sendEvent(PluginUploadEvent event){
		if (eventDispatcher == null) {
			eventDispatcher = (EventDispatcherFacade)Connector.getInstance().get(EventDispatcher.Caller);
		}
		eventDispatcher.sendEvent(event);
	}


	/**
	 * Finds the first content-disposition segment starting with filename, takes the text after its
	 * equals sign, trims it and removes quotes, and drops everything up to the last forward slash.
	 * Returns null when no such segment exists; in doAttachmentUpload that makes the extension
	 * check throw, and the part is skipped.
	 */
	private String getSubmittedFileName(Part part) {
	    for (String cd : part.getHeader("content-disposition").split(";")) {
	        if (cd.trim().startsWith("filename")) {
	            String fileName = cd.substring(cd.indexOf('=') + 1).trim().replace("\"", "");
	            return fileName.substring(fileName.lastIndexOf('/') + 1).substring(fileName.lastIndexOf('\\') + 1);
	        }
	    }
	    return null;
	}
}
