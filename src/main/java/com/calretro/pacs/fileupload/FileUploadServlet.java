/*
 * Accepts HTTP uploads and routes each POST by its uploadType parameter. Attachments are saved
 * under TMP, converted to JPEG when they are TIFF, PNG or BMP, and then either registered through
 * AttachmentManager or passed to an external attach command. Plugin ZIP archives are unpacked into
 * a random folder under PLUGINS_DATA, checked for matching file sets, and only then moved into
 * place. Banner and logo images are written to fixed names under MAIN_DATA. GET requests find
 * which server reaches a target hub and either redirect there or report its URL in a TargetHost
 * header. POST outcomes are reported through log and notification events, not through the response
 * body.
 */
package com.calretro.pacs.fileupload;

import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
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
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ShowNotifyEvent;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;
import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.TIFFDecodeParam;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager;
import mellevex.jsputil.PluginToolbox;
import mellevex.jsputil.RedirectToolbox;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.awt.Color;
import java.awt.image.BufferedImage;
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
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.FileImageOutputStream;
import javax.media.jai.PlanarImage;
import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * Without this annotation the servlet container will not parse multipart bodies, and the getPart
 * and getParts calls below would fail.
 */
@MultipartConfig
public class FileUploadServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final String LOG_IDENTIFICATION = "FileUploadServlet";
	/**
	 * Nothing in this class changes this flag, and both debug overloads print to standard output
	 * only when it is true.
	 */
	private static boolean isDebug = false;
	/**
	 * Filled on the first call to sendEvent(LogToFileEvent) and reused after that. Events sent
	 * through LogToolbox.sendEvent do not use it.
	 */
	private EventDispatcherFacade eventDispatcher;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// These headers let cross-origin callers use these methods, and setHeader additionally
		// exposes the custom headers it writes.
		resp.setHeader("Access-Control-Allow-Origin", "*");
		resp.setHeader("Access-Control-Allow-Methods", "GET, POST,PUT");
		String targetHub = req.getParameter("targethub");
		debug("targetHub: " + targetHub);

		// A missing or empty targethub gets status 400, with the message in both the Error header
		// and the body.
		if (targetHub == null || targetHub.length() == 0) {
			errorHeader(resp, "missing targetHub parameter", 400);
			resp.getWriter().println("ERROR: missing targetHub parameter");
			return;
		}

		String deviceName;
		String redirURL;
		try {
			// Either lookup throwing IMException ends the request with status 422 and the
			// exception message. The redirect URL depends on the caller's remote address.
			deviceName = DotcomConfig.getConfig().getServerNameTowards(targetHub);
			redirURL = RedirectToolbox.getURL(deviceName, req.getRemoteAddr(), null);
		} catch (IMException ime) {
			errorHeader(resp, ime.getMessage(), 422 /* unprocessable entity */);
			resp.getWriter().println("ERROR: " + ime.getMessage());
			return;
		}

		// A redirect happens only when a URL is known and this server's name towards the hub
		// differs from the hub itself. The same targethub is appended so the next server repeats
		// this check. Example: with hub H2, server name H1 and URL U, the client is sent to
		// U/fileupload?targethub=H2. Otherwise the URL, which may be null, goes back in TargetHost
		// with body OK.
		if (redirURL != null && !targetHub.equals(deviceName)) {
			debug("redir to: " + redirURL + "/fileupload?targethub=" + targetHub);
			resp.sendRedirect(redirURL + "/fileupload?targethub=" + targetHub);
		} else {
			debug("return: " + redirURL);
			setHeader(resp, "TargetHost", redirURL);
			resp.getWriter().println("OK");
		}
	}

	/**
	 * A missing or unknown uploadType is ignored and leaves an empty response. Banner and logo
	 * share one handler that differs only by its flag.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		debug("********************** Fileupload debug starts ******************");
		String uploadType = request.getParameter("uploadType");
		if ("plugin".equals(uploadType)) {
			doPluginUpload(request, response);
		} else if ("attachment".equals(uploadType)) {
			doAttachmentUpload(request, response);
		} else if ("banner".equals(uploadType)) {
			doBannerUpload(request, response, true);
		} else if ("logo".equals(uploadType)) {
			doBannerUpload(request, response, false);
		}
		debug("********************** Fileupload debug ends ******************");
	}

	/**
	 * Works in three phases. First it saves every uploadFile part under TMP and collects the saved
	 * names. Next it may replace studyIUID for image orders. Last, for each saved name it either
	 * calls AttachmentManager.createScanned or runs attachPdf or attachSC. A file that fails to
	 * save is skipped and is never attached.
	 */
	private void doAttachmentUpload(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		debug("attachment upload");
		String docType = request.getParameter("type");
		boolean isOrder = "true".equals(request.getParameter("pacsOrder"));
		String modality = request.getParameter("modality");
		String studyDatePar = request.getParameter("studyDate");
		String timeZone = request.getParameter("timeZone");
		String userId = request.getParameter("userId");
		String studyIUID = request.getParameter("studyIUID");

		debug("type: " + docType);
		debug("isOrder: " + isOrder);
		debug("modality: " + modality);
		debug("studyDatePar: " + studyDatePar);
		debug("timeZone: " + timeZone);
		debug("userId: " + userId);
		debug("studyIUID: " + studyIUID);

		List<String> fileNames = new ArrayList<String>();
		String tmpDir = IMEnvBase.getEnv("TMP");

		String studyDate = null;
		String studyTime = null;
		// Any other studyDate value, or none, leaves both date and time null, so the +Dd and +Dt
		// options are left out of the command. For "Current Date" the formatted string is split at
		// its first underscore; for example "X_Y" gives date "X" and time "Y".
		if (studyDatePar != null) {
			if (studyDatePar.equals("Current Date")) {
				EPTypeSharedDA_TM dateType = new EPTypeSharedDA_TM();
				String dateTime = dateType.getInputString(new Date());
				int pos = dateTime.indexOf("_");
				studyDate = dateTime.substring(0, pos);
				studyTime = dateTime.substring(pos + 1);
			} else if (studyDatePar.equals("Scheduled Procedure Date/Study Date")) {
				// The first two list entries are taken as date and time. A null list leaves both
				// values null.
				List<String> dateTime = AttachmentManager.getScheduledDateTime(timeZone, isOrder, studyIUID);
				if (dateTime != null) {
					studyDate = dateTime.get(0);
					studyTime = dateTime.get(1);
				}
			}
		}
		// The log messages keep the requested UID, because studyIUID may be replaced below for
		// image orders.
		String logStudyUID = studyIUID;
		String seriesUID = null;
		try {
			// One series UID is generated per request and shared by every file in it. On failure
			// it becomes an empty string rather than null, so the -e option is still passed, with
			// an empty value.
			seriesUID = AttachmentManager.genSeriesUID();
		} catch (IMException imex) {
			seriesUID = "";
		}

		DualPropsConfigReader scanCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/scan.conf",
				IMEnvBase.getEnv("CASES_HOME") + "/cfg/scan.conf");
		Properties scanProps = scanCfg.getProperties();
		// The quality is read as an integer percentage with a default of 75.
		String comp = scanProps.getProperty("jpgcompression", "75");
		float jpgCompression;
		try {
			// A non-integer value such as "80.5" falls back to 75. Dividing by 100 gives the 0 to
			// 1 quality that JPEGImageWriteParam expects; for example 75 becomes 0.75. The value
			// is not clamped here.
			jpgCompression = Integer.parseInt(comp);
		} catch (Exception ex) {
			jpgCompression = 75f;
		}
		jpgCompression /= 100f;

		// Only parts named uploadFile are handled. An exception on one part is printed and that
		// part is skipped, while the remaining parts are still processed.
		for (Part part : request.getParts()) {
			if ("uploadFile".equals(part.getName())) {
				FileOutputStream out = null;
				try {
					// The lower-cased name is used both for the extension checks and as the saved
					// file name, so "Scan.TIF" is saved as "scan.jpg".
					String fileName = getSubmittedFileName(part).toLowerCase();
					InputStream input = part.getInputStream();

					boolean isTif = fileName.endsWith(".tif") || fileName.endsWith(".tiff");
					if (isTif || fileName.endsWith(".png") || fileName.endsWith(".bmp")) {
						List<BufferedImage> oldImages = new ArrayList<BufferedImage>();
						if (isTif) {
							// A TIFF is first copied to disk, because FileSeekableStream reads
							// from a file path. This allows every page of a multi-page TIFF to be
							// decoded.
							out = new FileOutputStream(new File(tmpDir + "/" + fileName));
							byte[] bytes = new byte[1024];
							int length = 0;

							while ((length = input.read(bytes)) > 0) {
								out.write(bytes, 0, length);
							}

							FileSeekableStream stream = new FileSeekableStream(tmpDir + "/" + fileName);
							TIFFDecodeParam decodeParam = new TIFFDecodeParam();
							decodeParam.setDecodePaletteAsShorts(true);

							ImageDecoder decoder = ImageCodec.createImageDecoder("tiff", stream, null);

							// Each page becomes its own BufferedImage, so an N-page TIFF produces
							// N JPEG files.
							int numPages = decoder.getNumPages();
							for (int i = 0; i < numPages; i++) {
								oldImages.add(PlanarImage.wrapRenderedImage(decoder.decodeAsRenderedImage(i)).getAsBufferedImage());
							}
						} else {
							oldImages.add(ImageIO.read(input));
						}

						int page = 0;
						for (BufferedImage bi : oldImages) {
							page++;
							// The code strips a four-character extension, or five characters for
							// ".tiff", and adds -pageN, counting from 1, only when there are
							// several pages. Example: "scan.tiff" with two pages gives
							// "scan-page1.jpg" and "scan-page2.jpg", and "photo.png" gives
							// "photo.jpg".
							String newFilename = fileName.substring(0, fileName.length() - 4);
							if (fileName.endsWith(".tiff")) {
								newFilename = fileName.substring(0, fileName.length() - 5);
							}
							if (oldImages.size() > 1) {
								newFilename += "-page" + page;
							}
							newFilename += ".jpg";
							debug("converting and saving file: " + newFilename + " with " + jpgCompression + " compression");
							// TYPE_INT_RGB has no alpha channel. Drawing onto it with a white
							// background turns transparent source pixels white before the JPEG is
							// encoded.
							BufferedImage newImage = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_RGB);
							newImage.createGraphics().drawImage(bi, 0, 0, Color.WHITE, null);
							JPEGImageWriteParam jpegParams = new JPEGImageWriteParam(null);
							jpegParams.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);
							jpegParams.setCompressionQuality(jpgCompression);
							ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
							writer.setOutput(new FileImageOutputStream(new File(tmpDir + "/" + newFilename)));
							writer.write(null, new IIOImage(newImage, null, null), jpegParams);
							fileNames.add(newFilename);
						}
						// Only the intermediate TIFF copy is removed. The JPEG files stay in TMP
						// until the attach step deletes them.
						if (isTif) {
							new File(tmpDir + "/" + fileName).delete();
						}
					} else { // other file types
						// Files of any other type, PDFs for example, are copied unchanged under
						// their lower-cased name. A name ending in .pdf later selects attachPdf.
						out = new FileOutputStream(new File(tmpDir + "/" + fileName));
						byte[] bytes = new byte[1024];
						int length = 0;

						debug("saving file: " + fileName);

						while ((length = input.read(bytes)) > 0) {
							out.write(bytes, 0, length);
						}

						fileNames.add(fileName);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (out != null) {
						out.close();
					}
				}
			}
		}

		// The configured behavior of docType decides the path for orders. Image orders take the
		// command path with a proposed study UID. Other orders go through createScanned. Requests
		// that are not orders always take the command path with the UID as given.
		boolean isImage = "Image".equals(AttachmentManager.getBehavior(docType));

		boolean isOrderNotImage = false;

		if (isOrder) {
			if (isImage) {
				studyIUID = AttachmentManager.getProposedStudyUIDForPACSOrder(studyIUID);
			} else {
				isOrderNotImage = true;
			}
		}

		String sessionId = null;
		try {
			// A session is optional here. Without one, sessionId stays null and the events are
			// still sent with a null session.
			Session session = UserRequestResponseToolbox.getEnvelopeManagerSession(request, response);
			if (session != null) {
				sessionId = session.getSessionId();
			}
		} catch (SessionException se) {
			Helper.ERRORLOG("No session is found in request");
		}

		for (String filename : fileNames) {
			boolean isPdf = filename.endsWith(".pdf");
			if (isOrderNotImage) {
				// When createScanned or setAttachmentCounts throws IMException, the exception is
				// only logged. The temporary file is then kept and no success event is sent.
				try {
					AttachmentManager.createScanned(null, "order", studyIUID, filename, tmpDir + "/" + filename, true,
							true, "1", false, false, docType);

					AttachmentManager.setAttachmentCounts(studyIUID, true);

					new File(tmpDir + "/" + filename).delete();

					LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.STUDY_ATTACHMENT_UPLOAD, userId, sessionId);
					event.setInformation(userId + " successfully uploaded attachment. Study UID: " + logStudyUID + " Series UID:" + seriesUID);
					LogToolbox.sendEvent(event);

				} catch (IMException ime) {
					Helper.EXCEPTIONLOG(ime);
				}
			} else {
				// Options are added only when their value is present, and the file path always
				// comes last. Example: for a.pdf with docType R and no date or modality, the
				// command is attachPdf -s uid -e series [-n num] +t UploadedPDF -t R TMP/a.pdf.
				List<String> cmd = new ArrayList<String>();
				if (isPdf) {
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

				String seriesNumber = AttachmentManager.getSeriesNumber(studyIUID, docType, seriesUID);

				if (seriesNumber != null) {
					cmd.add("-n");
					cmd.add(seriesNumber);
				}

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
				if (studyDate != null) {
					cmd.add("+Dd");
					cmd.add(studyDate);
				}

				if (studyTime != null) {
					cmd.add("+Dt");
					cmd.add(studyTime);
				}

				if (modality != null) {
					cmd.add("+Dm");
					cmd.add(modality);
				}

				// The +Ao flag is passed only for documents whose behavior is Image.
				if (isImage) {
					cmd.add("+Ao");
				}

				cmd.add(tmpDir + "/" + filename);

				// A non-zero exit code logs an error event and keeps the temporary file. Exit code
				// zero deletes the file and logs success.
				RunCommandResult runResult = Helper.runCommandEx(cmd.toArray(new String[0]), null);
				if (runResult.getExitCode() != 0) {
					String errorMessage = "Couldn't execute command: " + cmd.toString() + ", Error message: " + runResult.getError();
					Helper.ERRORLOG(errorMessage);
					LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.STUDY_ATTACHMENT_UPLOAD,
							LogPriorities.ERROR, LEVEL.USER, userId, sessionId);
					event.setInformation(errorMessage);
					LogToolbox.sendEvent(event);
				} else {
					new File(tmpDir + "/" + filename).delete();
					LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.STUDY_ATTACHMENT_UPLOAD, userId, sessionId);
					event.setInformation(userId + " successfully uploaded attachment. Study UID: " + logStudyUID + " Series UID:" + seriesUID);
					LogToolbox.sendEvent(event);
				}
			}
		}

	}

	/**
	 * Extracts the single uploadFile ZIP into a new UUID folder under PLUGINS_DATA and validates
	 * the extracted file set. It moves the files into PLUGINS_DATA only after every check passes.
	 * Each failure path ends in deleteAndSendFailEvent, which removes the temporary folder and
	 * reports the cause.
	 */
	private void doPluginUpload(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		Part filePart = request.getPart("uploadFile");
		String pluginParamName = request.getParameter("pluginName");
		// An empty pluginName selects bulk mode, where any number of complete plugins may be
		// uploaded. A non-empty name selects single-plugin mode.
		if (pluginParamName == null) {
			pluginParamName = "";
		}

		String userId = "Unknown";
		Envelope envelope = null;
		String sessionId = null; 
		try {
			// When no session is found, envelope stays null and is later passed to
			// addMaxUsageRight.
			Session session = UserRequestResponseToolbox.getEnvelopeManagerSession(request, response);
			envelope = session.getEnvelope();
			userId = session.getUser().getUserId();
			sessionId = session.getSessionId();
		} catch (SessionException se) {
			userId = "Unknown";
		}
		debug("pluginParamName = " + pluginParamName);
		debug("userId = " + userId);

		// A request without the file part returns with no event at all.
		if (filePart == null) {
			debug("FileUploadServlet: No file to upload!");
			return;
		}

		String zipfileName = getSubmittedFileName(filePart);

		OutputStream out = null;
		int length = 0;
		ZipInputStream zis = new ZipInputStream(filePart.getInputStream());
		// A null first entry means the stream has no readable ZIP entry. The upload is then
		// rejected before anything is written to disk.
		ZipEntry entry = zis.getNextEntry();
		if (entry == null) {
			// not a zip file
			debug(zipfileName + " is not a zip file!");
			debug("********************** Fileupload debug ends ******************");
			sendEvent(PluginUploadEvent.createEvent(LOG_IDENTIFICATION, userId, sessionId, zipfileName, "The selected file is not a ZIP file!"));
			return;
		}

		String pluginsDir = IMEnvBase.getEnv("PLUGINS_DATA") + "/";
		// The random folder name, including its trailing slash, is also prefixed to names passed
		// to getPluginByName when the uploaded, not yet moved, copy is meant.
		String tmpdir = UUID.randomUUID() + "/";
		String pluginsDirTmp = IMEnvBase.getEnv("PLUGINS_DATA") + "/" + tmpdir;
		byte[] bytes = new byte[1024];
		Set<String> plxNames = new HashSet<String>();
		Set<String> plvNames = new HashSet<String>();
		Set<String> otherNames = new HashSet<String>();
		try {
			// Entries are sorted into three sets by suffix. Because these are sets, a name
			// repeated in the archive counts only once.
			while (entry != null) {
				String fileName = entry.getName();
				if (fileName.endsWith(".plx")) {
					plxNames.add(fileName);
				} else if (fileName.endsWith(".plv")) {
					plvNames.add(fileName);
				} else {
					otherNames.add(fileName);
				}
				new File(pluginsDirTmp).mkdirs();
				// The comparison uses canonical paths plus a trailing separator, so an entry such
				// as "../x" that resolves outside the folder throws. That throw aborts the whole
				// upload through the catch below.
				File entryFile = new File(pluginsDirTmp + fileName);
				// entries must stay inside the temporary plugin directory
				if (!entryFile.getCanonicalPath().startsWith(new File(pluginsDirTmp).getCanonicalPath() + File.separator)) {
					throw new IOException("Invalid entry name: " + fileName);
				}
				out = new FileOutputStream(entryFile);
				while ((length = zis.read(bytes)) > 0) {
					out.write(bytes, 0, length);
				}
				// Each entry's file is closed before the next entry is read.
				out.close();
				entry = zis.getNextEntry();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any extraction error, including an invalid entry name, removes the temporary files
			// and reports the exception message as the cause.
			deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, ex.getMessage());
			return;
		} finally {
			if (out != null) {
				out.close();
			}
			// This cleanup also runs when the catch block returns early.
			zis.closeEntry();
			zis.close();
		}

		debug(plxNames);
		debug(plvNames);
		debug(otherNames);

		// In bulk mode the three sets must be the same size. Each .plx needs a .plv with the same
		// base name, plus either its declared installer or base.dll among the other files.
		// Example: a.plx, a.plv, a.dll, b.plx, b.plv and setup.exe pass when b declares setup.exe
		// as its installer.
		if ("".equals(pluginParamName)) {
			if (plxNames.size() != plvNames.size() || plvNames.size() != otherNames.size()) {
				deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, "Number of files not correct!");
				return;
			}

			for (String plxName : plxNames) {
				String fname = plxName.substring(0, plxName.length() - 4);
				// Using remove instead of contains means each matched file can satisfy only one
				// plugin.
				if (!plvNames.remove(fname + ".plv")) {
					deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, fname + ".plv not found!");
					return;
				}

				Plugin plugin = PluginToolbox.getPluginByName(tmpdir + fname);
				debug("Plugin: " + plugin.getShortName() + "; " + plugin.getInstaller());

				if (plugin != null && plugin.getInstaller() != null) {
					if (!otherNames.remove(plugin.getInstaller())) {
						deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, plugin.getInstaller() + " not found!");
						return;
					}
				} else {
					if (!otherNames.remove(fname + ".dll")) {
						deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, fname + ".dll not found!");
						return;
					}
				}
			}
		} else {
			// Single mode allows at most one .plx and needs exactly one .plv and exactly one other
			// file. Without a .plx, the installed descriptor is used for the checks below.
			if (plxNames.size() > 1 || plvNames.size() != 1 || otherNames.size() != 1) {
				deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, "Number of files not correct!");
				return;
			}

			if (plxNames.size() == 1) {
				if (!plxNames.contains(pluginParamName + ".plx")) {
					deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, "Given plx file name is not correct!");
					return;
				}

				// checks max user count doesnt become smaller
				Plugin oldPlugin = PluginToolbox.getPluginByName(pluginParamName);
				Plugin newPlugin = PluginToolbox.getPluginByName(tmpdir + pluginParamName);

				// A null limit on either side skips this check. A lower limit is refused only when
				// more users are already assigned than the new limit allows. Example: going from
				// 10 to 5 with 7 users assigned fails, while 4 users assigned passes.
				Integer oldMaxUsage = oldPlugin.getMaxUser();
				Integer newMaxUsage = newPlugin.getMaxUser();

				if (oldMaxUsage != null && newMaxUsage != null && newMaxUsage < oldMaxUsage) {

					int numOfUsage;
					try {
						numOfUsage = ServiceContainer.getUserManager().getNumOfUsageForRight(newPlugin.getShortName());
					} catch (SQLException e) {
						Helper.defaultCatch(e);
						deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, newPlugin.getShortName()
								+ " cannot determine plugin usage from database!");
						return;
					}

					if (newMaxUsage < numOfUsage) {
						deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, newPlugin.getShortName()
								+ " max user count cant be decreased to " + newMaxUsage + " because already " + numOfUsage + " user assigned to it!");
						return;
					}
				}
				// end of checking max usage count

			}
			if (!plvNames.contains(pluginParamName + ".plv")) {
				deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, pluginParamName + ".plv not found!");
				return;
			}

			// The temporary copy is read when a new .plx was uploaded, and the installed
			// descriptor otherwise.
			Plugin plugin = PluginToolbox.getPluginByName((plxNames.size() == 1 ? tmpdir : "") + pluginParamName);

			debug("Plugin: " + plugin.getShortName() + "; " + plugin.getInstaller());
			if (plugin != null && plugin.getInstaller() != null) {
				// In single mode each set holds one file, so contains is enough here.
				if (!otherNames.contains(plugin.getInstaller())) {
					deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, plugin.getInstaller() + " not found!");
					return;
				}
			} else {

				if (!otherNames.contains(pluginParamName + ".dll")) {
					deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, pluginParamName + ".dll not found!");
					return;
				}
			}
		}

		// The files are moved out of the temporary folder before it is deleted, and the success
		// event is sent only after the move.
		Helper.moveFiles(new File(pluginsDirTmp), new File(pluginsDir));
		new File(pluginsDirTmp).delete();
		debug("Fire upload completed event!");

		sendEvent(new PluginUploadEvent(LOG_IDENTIFICATION, userId, sessionId, zipfileName));

		// registers the maximum usage count rights of the uploaded plugins
		for (String plxName : plxNames) {
			// The plain name now finds the installed descriptor. A max-usage right is registered
			// only for plugins that declare a limit, so a single-mode upload without a .plx
			// registers nothing. The print calls here ignore isDebug.
			String pluginName = plxName.substring(0, plxName.length() - 4);

			System.out.print(" - " + pluginName + "... ");
			Plugin plugin = PluginToolbox.getPluginByName(pluginName);
			if (plugin == null) {
				debug(" failed, because no plx file found!");
				continue;
			}
			System.out.print("limit: " + plugin.getMaxUser() + " ...");
			if (plugin.getMaxUser() == null) {
				debug(" skip");
				continue;
			}
			try {
				ServiceContainer.getUserManager().addMaxUsageRight(envelope, plugin.getShortName(), plugin.getMaxUser(), plugin.getName(),
						plugin.getName(), Right.RightType.PLUGIN);
				debug(" done");
			} catch (SessionException e) {
				debug(" failed, because:");
				e.printStackTrace();
			}
		}

	}

	/**
	 * Stores the upload as MAIN_DATA/MessageCenter.banner or MAIN_DATA/Logo.logo, replacing any
	 * earlier file. Only banners are checked for size.
	 */
	private void doBannerUpload(HttpServletRequest request, HttpServletResponse response, boolean isBanner) throws ServletException, IOException {
		Helper.DEBUG("upload banner called");
		String saveFileName = isBanner ? "MessageCenter" : "Logo";
		String saveExt = isBanner ? "banner" : "logo";

		Part filePart = request.getPart("uploadFile");
		String userId = "Unknown";
		String sessionId = null;
		try {
			Session session = UserRequestResponseToolbox.getEnvelopeManagerSession(request, response);
			userId = session.getUser().getUserId();
			sessionId = session.getSessionId();
		} catch (SessionException se) {
			userId = "Unknown";
		}
		debug("userId = " + userId);

		// A missing file part produces both an error log event and a user notification.
		if (filePart == null) {
			LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.BANNER_UPLOAD, LogPriorities.ERROR, LEVEL.USER, userId, sessionId);
			String problem = "Couldn't upload banner, cause: no file found";
			event.setInformation(problem);
			sendEvent(event);
			LogToolbox.sendEvent(new ShowNotifyEvent(problem, sessionId, null));
			return;
		}

		InputStream input = null; // file input stream
		InputStream imageInput = null;
		// A null name skips the extension check. The check is case-sensitive, so "A.PNG" is
		// rejected.
		String fileName = getSubmittedFileName(filePart);

		// not allowed file
		if (fileName != null && !fileName.endsWith(".gif") && !fileName.endsWith(".png") && !fileName.endsWith(".jpg")) {
			LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.BANNER_UPLOAD, LogPriorities.ERROR, LEVEL.USER, userId, sessionId);
			String problem = "Couldn't upload banner, cause: wrong extension";
			event.setInformation(problem);
			sendEvent(event);
			LogToolbox.sendEvent(new ShowNotifyEvent(problem, sessionId, null));
			return;
		}

		File outFile = new File(IMEnvBase.getEnv("MAIN_DATA") + "/" + saveFileName + "." + saveExt);
		FileOutputStream out = null;
		try {
			if (isBanner) {
				// verify dimension
				imageInput = filePart.getInputStream();
				BufferedImage image = ImageIO.read(imageInput);
				imageInput.close();
				imageInput = null;

				// ImageIO.read returns null when no reader recognizes the data. In that case only
				// an error log line and a notification are produced, with no BANNER_UPLOAD event.
				if (image == null) {
					String problem = "uploaded banner image is null!";
					Helper.ERRORLOG(problem);
					LogToolbox.sendEvent(new ShowNotifyEvent(problem, sessionId, null));
					return;
				}

				Helper.DEBUG("Banner uploaded, width:" + image.getWidth(null) + " height:" + image.getHeight(null));
				// Either dimension over the limit rejects the file. For example, 600x40 fails
				// while 500x50 passes.
				if (image.getWidth(null) > 500 || image.getHeight(null) > 50) {
					String problem = "Banner should be 500x50 maximum, but actual width is: " + image.getWidth(null) + ", actual height is: "
							+ image.getHeight(null);
					LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.BANNER_UPLOAD, LogPriorities.ERROR, LEVEL.USER, userId,
							sessionId);
					event.setInformation(problem);
					sendEvent(event);
					LogToolbox.sendEvent(new ShowNotifyEvent(problem, sessionId, null));
					return;
				}
			}

			input = filePart.getInputStream();
			out = new FileOutputStream(outFile);
			byte[] bytes = new byte[1024];
			int length = 0;
			while ((length = input.read(bytes)) > 0) {
				out.write(bytes, 0, length);
			}
			out.close();

			// Any .htaccess file in MAIN_DATA is removed after each successful write.
			File accessFile = new File(IMEnvBase.getEnv("MAIN_DATA") + "/" + ".htaccess");
			if (accessFile.exists()) {
				accessFile.delete();
			}

			String message = "Custom " + saveExt + " has been successfully uploaded.";

			LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.BANNER_UPLOAD, LogPriorities.INFO, LEVEL.USER, userId, sessionId);
			event.setInformation(message);
			LogToolbox.sendEvent(event);
			LogToolbox.sendEvent(new ShowNotifyEvent(message, sessionId, null));

			Helper.DEBUG("upload banner event sent");
		} catch (Throwable th) {
			// Any failure, including errors from the image check, logs an IO-error event but sends
			// no notification to the user.
			Helper.defaultCatch(th);
			LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.BANNER_UPLOAD, LogPriorities.ERROR, LEVEL.USER, userId, sessionId);
			event.setInformation("Couldn't upload " + saveExt + ", filename is: " + fileName + " cause: IO error.");
			LogToolbox.sendEvent(event);
			return;
		} finally {

			if (input != null) {
				input.close();
			}
			if (imageInput != null) {
				imageInput.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Deletes the files directly inside path and then path itself, ignoring the results of
	 * File.delete. It then sends a failure PluginUploadEvent with the cause appended.
	 */
	private void deleteAndSendFailEvent(String path, String userId, String sessionId, String zipfileName, String cause) {

		File f = new File(path);
		if (f.isDirectory()) {
			for (File c : f.listFiles())
				c.delete();
		}
		f.delete();
		sendEvent(PluginUploadEvent.createEvent(LOG_IDENTIFICATION, userId, sessionId, zipfileName, "Failed to upload the selected ZIP file! Caused by: " + cause));
		debug("Fire failed to upload event! Caused by: " + cause);
		debug("********************** Fileupload debug ends ******************");
	}

	/**
	 * PluginUploadEvent instances are passed here too, so that type must extend LogToFileEvent.
	 * The dispatcher is looked up through Connector on the first call.
	 */
	private void sendEvent(LogToFileEvent event) {
		if (eventDispatcher == null) {
			eventDispatcher = (EventDispatcherFacade) Connector.getInstance().get(EventDispatcherFacade.Caller);
		}

		eventDispatcher.sendEvent(event);
	}

	/**
	 * Takes the first content-disposition segment that starts with "filename", strips its quotes,
	 * and keeps only the part after the last slash or backslash. Example:
	 * filename="C:\scans\a.pdf" gives "a.pdf". Returns null when there is no such segment.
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

	private void debug(Set<String> set) {
		if (isDebug) {
			System.out.println(set);
		}
	}

	private void debug(String message) {
		if (isDebug) {
			System.out.println(message);
		}
	}

	/**
	 * Sets and exposes the Error header, logs the message, and sets the status. The caller writes
	 * the body itself.
	 */
	private void errorHeader(HttpServletResponse response, String strError, int status) {
		setHeader(response, "Error", strError);
		Helper.ERRORLOG(strError);
		response.setStatus(status);
	}

	/**
	 * addHeader appends a new Access-Control-Expose-Headers value on every call, so each header
	 * written through this method stays readable by cross-origin scripts.
	 */
	private void setHeader(HttpServletResponse response, String header, String value) {
		response.addHeader("Access-Control-Expose-Headers", header);
		response.setHeader(header, value);
	}
}
