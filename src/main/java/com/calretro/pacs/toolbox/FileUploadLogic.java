/*
 * Receives multipart uploads and dispatches them on the "uploadType" request parameter to handlers
 * for study attachments, plugin ZIP archives, banner or logo images, and an SSL certificate. The
 * two attachment paths save each "uploadfile" part to a temporary directory and turn TIFF, PNG and
 * BMP input into JPEG pages, using a quality read from scan.conf. The browser path then attaches
 * each file in the same request. The EPWS path instead stages the files in a per-upload work
 * directory and invokes a FileUploadCall with the file names and that directory's name;
 * uploadFileToStudy takes the same attributes, fetches the directory from the originating device
 * when that is not this one, and attaches the files. Plugin uploads are unpacked into a random
 * staging directory, checked as a set, and then moved into the plugins directory. The event
 * dispatcher and user manager facades are looked up lazily and cached in static fields that all
 * requests share.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDA_TM;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.UploadAttachmentTypeData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.usermanager.IMRedirectedException;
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
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.rmisubstitute.RmiFileTransfer;
import com.calretro.rmisubstitute.call.singlestudy.FileUploadCall;
import com.calretro.rmisubstitute.param.FileResource;
import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.TIFFDecodeParam;

import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager;
import mellevex.jsputil.DoctypeToolbox;
import mellevex.jsputil.PluginToolbox;
import mellevex.jsputil.SSLToolbox;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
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
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * getParts and getPart below only work when the request comes through a servlet that is configured
 * for multipart handling.
 */
@MultipartConfig
public class FileUploadLogic {

    /**
     * Filled by sendEvent on first use and reused afterwards; it is static, so every request
     * shares it, and no lock guards it.
     */
    private static EventDispatcherFacade eventDispatcher;
    /**
     * Filled lazily by getUserManager and shared in the same way as eventDispatcher.
     */
    private static UserManagerFacade userManager;
    /**
     * Source name placed on every LogToFileEvent and PluginUploadEvent that this class creates.
     */
    private static final String LOG_IDENTIFICATION = "FileUploadLogic";

    /**
     * Returns the cached facade and asks the Connector singleton for it only on the first call; if
     * two threads make the first call at the same moment, both may do the lookup and the last
     * assignment is kept.
     */
    private static UserManagerFacade getUserManager() {
        if (userManager == null) {
            userManager = (UserManagerFacade)Connector.getInstance().get((Caller) UserManagerFacade.Caller);
        }
        return userManager;
    }

    /**
     * Recognises "plugin", "attachment", "banner", "logo" and "sslcert". Any other value,
     * including a missing parameter, writes only the two debug lines and leaves the response
     * untouched. Banner and logo share one handler and differ only in the isBanner flag.
     */
    public static void uploadType(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Helper.DEBUG("********************** Fileupload logger.debug starts ******************");
        String uploadType = request.getParameter("uploadType");
        if ("plugin".equals(uploadType)) {
            doPluginUpload(request, response);
        }
        else if ("attachment".equals(uploadType)) {
            String docType = request.getParameter("type");
            // Only the exact string "true" marks an order; "TRUE", any other value, or a missing
            // parameter all give false.
            boolean isOrder = "true".equals(request.getParameter("pacsOrder"));
            String modality = request.getParameter("modality");
            String studyDatePar = request.getParameter("studyDate");
            String timeZone = request.getParameter("timeZone");
            String userId = request.getParameter("userId");
            String studyIUID = request.getParameter("studyIUID");
            // The session is passed as null, so doAttachmentUpload resolves the session from the
            // request itself.
            doAttachmentUpload(request, response, null, docType, isOrder, modality, studyDatePar, timeZone, userId, studyIUID);
        }
        else if ("banner".equals(uploadType)) {
            doBannerUpload(request, response, true);
        }
        else if ("logo".equals(uploadType)) {
            doBannerUpload(request, response, false);
        }
        else if ("sslcert".equals(uploadType)) {
            doSSLCertUpload(request,response);
        }
        Helper.DEBUG("********************** Fileupload logger.debug ends ******************");
    }

    /**
     * Entry point for callers that already hold a Session. The device argument may be null;
     * doAttachmentUploadForEpws then chooses a target device itself.
     */
    public static void upload(HttpServletRequest request, HttpServletResponse response, String device, Session session, String docType, boolean isOrder, String modality, String studyDatePar, String timeZone, String userId, String studyIUID) throws IOException, ServletException {
        Helper.DEBUG("********************** Fileupload logger.debug starts ******************");
        doAttachmentUploadForEpws(request, response, session, docType, isOrder, modality, studyDatePar, timeZone, userId, studyIUID, device);
        Helper.DEBUG("********************** Fileupload logger.debug ends ******************");
    }

    /**
     * Checks the document type, saves the uploaded parts into a new work directory, and invokes a
     * FileUploadCall. It attaches nothing itself. When validation fails it returns after an error
     * log entry only, and the client receives no HTTP error.
     */
    private static void doAttachmentUploadForEpws(HttpServletRequest request, HttpServletResponse response, Session session, String docTypeId, boolean isOrder, String modality, String studyDatePar, String timeZone, String userId, String studyIUID, String device) throws IOException, ServletException {
        Helper.DEBUG("attachment upload");
        Helper.DEBUG("type: " + docTypeId);
        Helper.DEBUG("isOrder: " + isOrder);
        Helper.DEBUG("modality: " + modality);
        Helper.DEBUG("studyDatePar: " + studyDatePar);
        Helper.DEBUG("timeZone: " + timeZone);
        Helper.DEBUG("userId: " + userId);
        Helper.DEBUG("studyIUID: " + studyIUID);

        List<String> fileNames = new ArrayList<String>();
        // The name is built as "upload.<counter>.<millis>". The call receives only this name, not
        // the full path, and the receiver resolves it under its own TMP.
        String workDirName = "upload." + Helper.getCounter() + "." + System.currentTimeMillis();
        String tmpDir = IMEnvBase.getEnv("TMP") + "/" + workDirName;
        try {
            // A failure here is only logged. Each later FileOutputStream on this path then fails,
            // and the per-part catch skips that part.
            Files.createDirectories(Paths.get(tmpDir + "/"));
        }
        catch (Exception e) {
            Helper.ERRORLOG(e.toString());
        }

        // An unknown docType id ends the upload after an error log entry only.
        UploadAttachmentTypeData docTypeData = AttachmentManager.getDocumentType(docTypeId);
        if (docTypeData == null) {
            Helper.ERRORLOG("No docType found for id: " + docTypeId);
            return;
        }
        boolean isImage = docTypeData.isImage();
        // The modality and study-date checks run only for orders whose document type is an image
        // type; every other upload accepts any value.
        if (isOrder && isImage) {
            try {
                // DTMD.lst lists the permitted modalities. A modality that is not in the list
                // rejects the upload; a null modality is rejected unless the list itself contains
                // null.
                List<String> modalities = DoctypeToolbox.getFileContentList("DTMD.lst");
                if (!modalities.contains(modality)) {
                    Helper.ERRORLOG("Invalid modality: " + modality);
                    return;
                }
                // When the document type does not allow the modality to be edited, only its
                // default modality is accepted.
                if (!docTypeData.isModEdit() && !docTypeData.getModDef().equals(modality)) {
                    Helper.ERRORLOG("Only " + docTypeData.getModDef() + " modality is allowed for this docType(" + docTypeId + ")");
                    return;
                }
            } catch (IMException e) {
                Helper.EXCEPTIONLOG(e);
                return;
            }
            try {
                // DTSD.lst lists the permitted study-date options. studyDatePar must equal one of
                // its entries exactly, and it must equal the default when date editing is not
                // allowed.
                List<String> dates = DoctypeToolbox.getFileContentList("DTSD.lst");
                if (!dates.contains(studyDatePar)) {
                    Helper.ERRORLOG("Invalid study date: " + studyDatePar);
                    return;
                }
                if (!docTypeData.isDateEdit() && !docTypeData.getDateDef().equals(studyDatePar)) {
                    Helper.ERRORLOG("Only " + docTypeData.getDateDef() + " study date is allowed for this docType(" + docTypeId + ")");
                    return;
                }
            } catch (IMException e) {
                Helper.EXCEPTIONLOG(e);
                return;
            }
        }

        // Settings come from two scan.conf files, one under CONF and one under CASES_HOME/cfg;
        // DualPropsConfigReader decides how the two are combined.
        DualPropsConfigReader scanCfg = new DualPropsConfigReader(
                IMEnvBase.getEnv("CONF") + "/scan.conf",
                IMEnvBase.getEnv("CASES_HOME") + "/cfg/scan.conf");

        Properties scanProps = scanCfg.getProperties();

        // jpgcompression is a JPEG quality given as a percentage, with 75 as the default.
        String comp = scanProps.getProperty("jpgcompression", "75");

        float jpgCompression;

        try {
            // A value that is not a whole number, such as "80.5" or "high", falls back to 75.
            jpgCompression = Integer.parseInt(comp);
        } catch (Exception e) {
            jpgCompression = 75;
        }

        // Turns the percentage into the 0 to 1 range that setCompressionQuality takes; for
        // example, 75 becomes 0.75. A value outside 0 to 100 is not clamped, so
        // setCompressionQuality throws IllegalArgumentException for every image part, and the
        // per-part catch absorbs it.
        jpgCompression = jpgCompression / 100;

        // Only parts named "uploadfile", in any letter case, are saved; all other form fields are
        // ignored.
        for (Part part : request.getParts()) {
            if ("uploadfile".equals(part.getName().toLowerCase())) {
                FileOutputStream out = null;
                try {
                    // Lowercasing makes the extension tests case-insensitive, which also means
                    // every staged file name is lowercase. getSubmittedFileName has already
                    // removed any client path.
                    String fileName = getSubmittedFileName(part).toLowerCase();
                    InputStream input = part.getInputStream();
                    boolean isTif = fileName.endsWith(".tif") || fileName.endsWith(".tiff");
                    // Files other than TIFF, PNG and BMP, such as PDFs and JPEGs, are copied byte
                    // for byte with no conversion.
                    if (!isTif && !fileName.endsWith(".png") && !fileName.endsWith(".bmp")) {
                        out = new FileOutputStream(new File(tmpDir + "/" + fileName));
                        int read = 0;
                        byte[] bytes = new byte[1024];

                        Helper.DEBUG("saving file: " + fileName);
                        // read returns -1 at end of stream, which ends the copy.
                        while ((read = input.read(bytes)) > 0) {
                            out.write(bytes, 0, read);
                        }
                        fileNames.add(fileName);
                    } else {
                        List<BufferedImage> oldImages = new ArrayList<BufferedImage>();
                        if (isTif) {
                            // A TIFF is first written to disk because the JAI decoder reads its
                            // pages from a seekable file stream.
                            out = new FileOutputStream(new File(tmpDir + "/" + fileName));
                            int read = 0;
                            byte[] bytes = new byte[1024];
                            while ((read = input.read(bytes)) > 0) {
                                out.write(bytes, 0, read);
                            }
                            FileSeekableStream stream = new FileSeekableStream(tmpDir + "/" + fileName);

                            // create General file decoder for given input stream
                            TIFFDecodeParam decodeParam = new TIFFDecodeParam();
                            decodeParam.setDecodePaletteAsShorts(true);

                            ImageDecoder decoder = ImageCodec.createImageDecoder("tiff", stream, null);

                            // Each TIFF page is decoded to its own BufferedImage, so a multipage
                            // TIFF produces one JPEG per page.
                            int numPages = decoder.getNumPages();
                            for (int i = 0; i < numPages; ++i) {
                                oldImages.add(PlanarImage.wrapRenderedImage(decoder.decodeAsRenderedImage(i)).getAsBufferedImage());
                            }
                        } else {
                            // PNG and BMP are decoded straight from the part stream as a single
                            // image. When ImageIO has no reader for the data it returns null;
                            // bi.getWidth below then throws, the per-part catch takes it, and no
                            // name is added for that part.
                            oldImages.add(ImageIO.read(input));
                        }
                        int page = 0;
                        for (BufferedImage bi : oldImages) {
                            page++;
                            // Removes a four-character extension (".tif", ".png", ".bmp"), or five
                            // characters for ".tiff". For example, a three-page "scan.tiff" gives
                            // "scan-page1.jpg" to "scan-page3.jpg", while "logo.png" gives
                            // "logo.jpg".
                            String newFilename = fileName.substring(0, fileName.length() - 4);
                            if (fileName.endsWith(".tiff")) {
                                newFilename = fileName.substring(0, fileName.length() - 5);
                            }
                            if (oldImages.size() > 1) {
                                newFilename += "-page" + page;
                            }
                            newFilename += ".jpg";

                            Helper.DEBUG("converting and saving file: " + newFilename + " with " + jpgCompression + " compression");
                            // JPEG has no alpha channel, so the image is drawn onto a TYPE_INT_RGB
                            // canvas; because drawImage is given a white background colour,
                            // transparent pixels come out white.
                            BufferedImage newImage = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_RGB);
                            newImage.createGraphics().drawImage(bi, 0, 0, Color.WHITE, null);

                            JPEGImageWriteParam jpegParams = new JPEGImageWriteParam(null);
                            // setCompressionQuality throws IllegalStateException unless the
                            // compression mode is MODE_EXPLICIT, so the mode must be set first.
                            jpegParams.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);
                            jpegParams.setCompressionQuality(jpgCompression);

                            // Uses the first JPEG writer that ImageIO has registered.
                            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
                            writer.setOutput(new FileImageOutputStream(new File(tmpDir + "/" + newFilename)));
                            writer.write(null, new IIOImage(newImage, null, null), jpegParams);
                            // Only the names of converted pages are recorded; the source image
                            // name is not.
                            fileNames.add(newFilename);
                        }
                        if (isTif) {
                            // Deleting the source TIFF after conversion leaves only its JPEG pages
                            // in the work directory.
                            new File(tmpDir + "/" + fileName).delete();
                        }
                    }
                } catch (Exception ex) {
                    // A failure in one part only prints a stack trace and the loop goes on. Any
                    // names that part added before the failure remain in the list.
                    ex.printStackTrace();
                } finally {
                    if (out != null) {
                        // This closes the stream used by both the plain-copy branch and the TIFF
                        // branch.
                        out.close();
                    }
                }
            }
        }

        try {
            // selfId identifies this device. It is sent as origDevice so that the receiver knows
            // where the staged files are.
            String origDevice = DotcomConfig.selfId();
            if (isOrder && isImage) {
                // For image orders the target is the device the caller passed; if that is null,
                // Dotcom's save device for the study; and if that is also null, this device.
                device = device != null ? device : Dotcom.getSaveDeviceForOrder(studyIUID);
                device = device != null ? device : origDevice;
                RMISubstitute.invoke(session, new FileUploadCall(new FileUploadCall.Attributes(isOrder, isImage, studyIUID, timeZone, modality, studyDatePar, origDevice, fileNames, workDirName, userId, docTypeId, device)));
            } else {
                // For every other upload the device argument is ignored; the study's proxy ID is
                // used instead, with this device as the fallback.
                device = Dotcom.getProxyID(studyIUID, false);
                if (device == null) {
                    device = origDevice;
                }
                RMISubstitute.invoke(session, new FileUploadCall(new FileUploadCall.Attributes(isOrder, isImage, studyIUID, timeZone, modality, studyDatePar, origDevice, fileNames, workDirName, userId, docTypeId, device)));
            }

        } catch (Exception e) {
            Helper.ERRORLOG(e.toString());
            // A failed call sends a 500 response with the exception message to the client, and the
            // cleanup below still runs.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
        // The staged files are deleted once the call returns, so the call has to read anything it
        // needs from them before returning.
        for (String filename : fileNames) {
            new File(tmpDir + "/" + filename).delete();
        }
        try {
            // Files.delete fails on a directory that is not empty, for example when it still holds
            // a TIFF left by a failed part; that IOException is only logged at debug level.
            Files.delete(Paths.get(tmpDir));
        }
        catch (IOException e) {
            Helper.DEBUG(e);
        }
    }

    /**
     * Browser path: it stages files directly in TMP, with no subdirectory, and attaches each one
     * within this request by running an external command, or through AttachmentManager for
     * non-image orders.
     */
    private static void doAttachmentUpload(HttpServletRequest request, HttpServletResponse response, Session session, String docTypeId, boolean isOrder, String modality, String studyDatePar, String timeZone, String userId, String studyIUID) throws IOException, ServletException {
        Helper.DEBUG("type: " + docTypeId);
        Helper.DEBUG("isOrder: " + isOrder);
        Helper.DEBUG("modality: " + modality);
        Helper.DEBUG("studyDatePar: " + studyDatePar);
        Helper.DEBUG("timeZone: " + timeZone);
        Helper.DEBUG("userId: " + userId);
        Helper.DEBUG("studyIUID: " + studyIUID);

        List<String> fileNames = new ArrayList<String>();
        // Files are written straight under TMP with their submitted lowercase names; each is
        // deleted only after it has been attached successfully.
        String tmpDir = IMEnvBase.getEnv("TMP");

        UploadAttachmentTypeData docTypeData = AttachmentManager.getDocumentType(docTypeId);
        if (docTypeData == null) {
            Helper.ERRORLOG("No docType found for id: " + docTypeId);
            return;
        }
        // A missing modality takes the document type's default before validation, so an image
        // order without a modality can still pass.
        modality = (modality == null)? docTypeData.getModDef() : modality;
        boolean isImage = docTypeData.isImage();
        if (isOrder && isImage) {
            try {
                List<String> modalities = DoctypeToolbox.getFileContentList("DTMD.lst");
                if (!modalities.contains(modality)) {
                    Helper.ERRORLOG("Invalid modality: " + modality);
                    return;
                }
                if (!docTypeData.isModEdit() && !docTypeData.getModDef().equals(modality)) {
                    Helper.ERRORLOG("Only " + docTypeData.getModDef() + " modality is allowed for this docType(" + docTypeId + ")");
                    return;
                }
            } catch (IMException e) {
                Helper.EXCEPTIONLOG(e);
                return;
            }
            try {
                List<String> dates = DoctypeToolbox.getFileContentList("DTSD.lst");
                if (!dates.contains(studyDatePar)) {
                    Helper.ERRORLOG("Invalid study date: " + studyDatePar);
                    return;
                }
                if (!docTypeData.isDateEdit() && !docTypeData.getDateDef().equals(studyDatePar)) {
                    Helper.ERRORLOG("Only " + docTypeData.getDateDef() + " study date is allowed for this docType(" + docTypeId + ")");
                    return;
                }
            } catch (IMException e) {
                Helper.EXCEPTIONLOG(e);
                return;
            }
        }

        // "Current Date" formats the current time with EPTypeSharedDA_TM and splits it at the
        // first underscore, date before and time after. "Scheduled Procedure Date/Study Date" asks
        // AttachmentManager for the date and time using timeZone. Any other value leaves both
        // null, and the +Dd and +Dt arguments are then omitted.
        String studyDate = null;
        String studyTime = null;
        if (studyDatePar != null) {
            if (studyDatePar.equals("Current Date")) {
                EPTypeSharedDA_TM dateType = new EPTypeSharedDA_TM();
                String dateTime = dateType.getInputString(new Date());
                int pos = dateTime.indexOf("_");
                studyDate = dateTime.substring(0, pos);
                studyTime = dateTime.substring(pos + 1);
            } else {
                if (studyDatePar.equals("Scheduled Procedure Date/Study Date")) {
                    List<String> dateTime = AttachmentManager.getScheduledDateTime(timeZone, isOrder, studyIUID);
                    if (dateTime != null) {
                        studyDate = dateTime.get(0);
                        studyTime = dateTime.get(1);
                    }
                }
            }
        }
        // Keeps the UID as the client sent it for log messages, because studyIUID may be replaced
        // by a proposed UID for image orders further down.
        String logStudyUID = studyIUID;
        String seriesUID;
        try {
            // If no series UID can be generated, an empty string is used; it is still passed with
            // -e, because only null is skipped.
            seriesUID = AttachmentManager.genSeriesUID();
        } catch (IMException e) {
            seriesUID = "";
        }

        DualPropsConfigReader scanCfg = new DualPropsConfigReader(
                IMEnvBase.getEnv("CONF") + "/scan.conf",
                IMEnvBase.getEnv("CASES_HOME") + "/cfg/scan.conf");

        Properties scanProps = scanCfg.getProperties();

        String comp = scanProps.getProperty("jpgcompression", "75");

        float jpgCompression;

        try {
            jpgCompression = Integer.parseInt(comp);
        } catch (Exception e) {
            jpgCompression = 75;
        }

        jpgCompression = jpgCompression / 100;


        // The staging loop is the same as in doAttachmentUploadForEpws, except that it writes into
        // TMP itself.
        for (Part part : request.getParts()) {
            if ("uploadfile".equals(part.getName().toLowerCase())) {
                FileOutputStream out = null;
                try {
                    String fileName = getSubmittedFileName(part).toLowerCase();
                    InputStream input = part.getInputStream();
                    boolean isTif = fileName.endsWith(".tif") || fileName.endsWith(".tiff");
                    if (!isTif && !fileName.endsWith(".png") && !fileName.endsWith(".bmp")) {
                        out = new FileOutputStream(new File(tmpDir + "/" + fileName));
                        int read = 0;
                        byte[] bytes = new byte[1024];

                        Helper.DEBUG("saving file: " + fileName);
                        while ((read = input.read(bytes)) > 0) {
                            out.write(bytes, 0, read);
                        }
                        fileNames.add(fileName);
                    } else {
                        List<BufferedImage> oldImages = new ArrayList<BufferedImage>();
                        if (isTif) {
                            out = new FileOutputStream(new File(tmpDir + "/" + fileName));
                            int read = 0;
                            byte[] bytes = new byte[1024];
                            while ((read = input.read(bytes)) > 0) {
                                out.write(bytes, 0, read);
                            }
                            FileSeekableStream stream = new FileSeekableStream(tmpDir + "/" + fileName);

                            // create General file decoder for given input stream
                            TIFFDecodeParam decodeParam = new TIFFDecodeParam();
                            decodeParam.setDecodePaletteAsShorts(true);

                            ImageDecoder decoder = ImageCodec.createImageDecoder("tiff", stream, null);

                            int numPages = decoder.getNumPages();
                            for (int i = 0; i < numPages; ++i) {
                                oldImages.add(PlanarImage.wrapRenderedImage(decoder.decodeAsRenderedImage(i)).getAsBufferedImage());
                            }
                        } else {
                            oldImages.add(ImageIO.read(input));
                        }
                        int page = 0;
                        for (BufferedImage bi : oldImages) {
                            page++;
                            String newFilename = fileName.substring(0, fileName.length() - 4);
                            if (fileName.endsWith(".tiff")) {
                                newFilename = fileName.substring(0, fileName.length() - 5);
                            }
                            if (oldImages.size() > 1) {
                                newFilename += "-page" + page;
                            }
                            newFilename += ".jpg";

                            Helper.DEBUG("converting and saving file: " + newFilename + " with " + jpgCompression + " compression");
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
                        if (isTif) {
                            new File(tmpDir + "/" + fileName).delete();
                        }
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

        // Image orders are attached to the study UID that AttachmentManager proposes for the PACS
        // order. Non-image orders skip the external command and are stored as scanned order
        // documents.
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
            // A session is looked up only when the caller passed none. sessionId is set only from
            // a session found here, so a session passed in by a caller leaves it null in the log
            // events.
            if (session == null) {
                session = UserRequestResponseToolbox.getSessitaSession(request, response);
                if (session != null) {
                    sessionId = session.getSessionId();
                }
            }
        } catch (SessionException se) {
            // A missing session or a redirect is only logged; the upload continues, and its events
            // carry a null session id.
            Helper.ERRORLOG("No session is found in request");
        } catch (IMRedirectedException e) {
            Helper.ERRORLOG(e.getMessage());
        }

        for (String filename : fileNames) {
            boolean isPdf = filename.endsWith(".pdf");

            if (isOrderNotImage) {
                try {
                    // The file is deleted only when createScanned and setAttachmentCounts both
                    // succeed; on an IMException it stays in TMP and is only logged.
                    AttachmentManager.createScanned(null, "order", studyIUID, filename, tmpDir + "/" + filename, true, true, "1", false, false, docTypeId);
                    AttachmentManager.setAttachmentCounts(studyIUID, true);
                    new File(tmpDir + "/" + filename).delete();

                    LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.STUDY_ATTACHMENT_UPLOAD, userId, sessionId);
                    event.setInformation(userId + " successfully uploaded attachment. Study UID: " + logStudyUID + " Series UID:" + seriesUID);
                    LogToolbox.sendEvent(event);
                } catch (IMException e) {
                    Helper.EXCEPTIONLOG(e);
                }
                continue;
            }
            List<String> cmd = new ArrayList<String>();
            if (isPdf) {
                // PDFs go to attachPdf. Every other file, including the JPEGs produced by
                // conversion, goes to attachSC.
                cmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/attachPdf");
            } else {
                cmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/attachSC");
            }
            // Arguments are added in this order: -s study, -e series, -n series number when one is
            // known, the +t or +d marker, -t document type, then +Dd, +Dt and +Dm when they are
            // set, +Ao for image document types, and the file path last.
            cmd.add("-s");
            cmd.add(studyIUID);

            if (seriesUID != null) {
                cmd.add("-e");
                cmd.add(seriesUID);
            }

            // The series number is looked up for each file with the same series UID, so every file
            // from one request goes into one series.
            String seriesNumber = AttachmentManager.getSeriesNumber(studyIUID, docTypeId, seriesUID);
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

            if (docTypeId != null) {
                cmd.add("-t");
                cmd.add(docTypeId);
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

            if (isImage) {
                cmd.add("+Ao");
            }

            cmd.add(tmpDir + "/" + filename);

            RunCommandResult runResult;
            runResult = Helper.runCommandEx(cmd.toArray(new String[0]), null);
            // A non-zero exit code logs the full command and its error output, sends an error
            // event, and leaves the file in TMP.
            if (runResult.getExitCode() != 0) {
                String errorMessage = "Couldn't execute command: " + cmd.toString() + ", Error message: " + runResult.getError();
                Helper.ERRORLOG(errorMessage);
                LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.STUDY_ATTACHMENT_UPLOAD, LogPriorities.ERROR, LEVEL.USER, userId, sessionId);
                event.setInformation(errorMessage);
                LogToolbox.sendEvent(event);
                continue;
            }
            // Files are removed only after a successful attach.
            new File(tmpDir + "/" + filename).delete();
            LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.STUDY_ATTACHMENT_UPLOAD, userId, sessionId);
            event.setInformation(userId + " successfully uploaded attachment. Study UID: " + logStudyUID + " Series UID:" + seriesUID);
            LogToolbox.sendEvent(event);
        }
    }

    /**
     * Expects a ZIP archive in the "uploadFile" part. Without pluginName, each plugin must come as
     * a set of name.plx, name.plv and an installer file. With pluginName, the archive updates that
     * one plugin and must contain exactly one .plv, exactly one other file, and at most one .plx.
     * Validated files are moved into PLUGINS_DATA, and max-usage rights are registered for each
     * uploaded .plx.
     */
    private static void doPluginUpload(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Part filePart = request.getPart("uploadFile");

        String pluginParamName = request.getParameter("pluginName");
        if (pluginParamName == null) {
            // A missing pluginName is treated like an empty one, which selects the multi-plugin
            // rules.
            pluginParamName = "";
        }
        String userId = "Unknown";
        Envelope envelope = null;
        String sessionId = null;
        try {
            // If the session lookup fails, userId stays "Unknown" and envelope and sessionId stay
            // null.
            Session session = UserRequestResponseToolbox.getEnvelopeManagerSession(request, response);
            envelope = session.getEnvelope();
            userId = session.getUser().getUserId();
            sessionId = session.getSessionId();
        } catch (SessionException se) {
            userId = "Unknown";
        }
        debug("pluginParamName = " + pluginParamName);
        debug("userId = " + userId);
        // When there is no file part, nothing is logged as an event and the client gets no error.
        if (filePart == null) {
            debug("FileUploadServlet: No file to upload!");
            return;
        }

        String zipfileName = getSubmittedFileName(filePart);

        OutputStream out = null;
        ZipInputStream zis = new ZipInputStream(filePart.getInputStream());
        // If the first getNextEntry finds no ZIP entry, as happens with input that is not a ZIP
        // archive, the upload is reported as a failed PluginUploadEvent.
        ZipEntry entry = zis.getNextEntry();
        if (entry == null) {
            debug(zipfileName + " is not a zip file!");
            debug("********************** Fileupload debug ends ******************");
            sendEvent(PluginUploadEvent.createEvent(LOG_IDENTIFICATION, userId, sessionId, zipfileName, "The selected file is not a ZIP file!"));
            return;
        }
        String pluginsDir = IMEnvBase.getEnv("PLUGINS_DATA") + "/";
        // A random UUID subdirectory keeps the unpacked files apart from installed plugins until
        // validation passes. tmpdir is kept relative so that it can be put in front of plugin
        // names when PluginToolbox reads the staged files.
        String tmpdir = UUID.randomUUID() + "/";
        String pluginsDirTmp = IMEnvBase.getEnv("PLUGINS_DATA") + "/" + tmpdir;
        byte[] bytes = new byte[1024];
        Set<String> plxNames = new HashSet<String>();
        Set<String> plvNames = new HashSet<String>();
        Set<String> otherNames = new HashSet<String>();
        try {
            while (entry != null) {
                int length;
                String fileName = entry.getName();
                // Files are sorted into sets by suffix. Entry names keep any directory part they
                // have, and entries with the same name count once.
                if (fileName.endsWith(".plx")) {
                    plxNames.add(fileName);
                } else if (fileName.endsWith(".plv")) {
                    plvNames.add(fileName);
                } else {
                    otherNames.add(fileName);
                }

                // This only creates directories that do not exist yet, so repeating it for every
                // entry is harmless.
                new File(pluginsDirTmp).mkdirs();
                File entryFile = new File(pluginsDirTmp + fileName);
                // Rejects any entry whose canonical path falls outside the staging directory, such
                // as "../x.plx". The IOException goes to the catch below, which deletes the staged
                // files and sends a failure event.
                if (!isInsideDir(new File(pluginsDirTmp), entryFile)) {
                    throw new IOException("Invalid entry name in ZIP file: " + fileName);
                }
                // Only the staging directory itself exists, so an entry inside a subfolder, such
                // as "a/b.plx", fails to open here and goes to the same catch.
                out = new FileOutputStream(entryFile);

                while ((length = zis.read(bytes)) > 0) {
                    out.write(bytes, 0, length);
                }
                out.close();
                entry = zis.getNextEntry();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // deleteAndSendFailEvent clears the staging directory and reports the exception
            // message as the cause.
            deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, ex.getMessage());
        } finally {
            if (out != null) {
                out.close();
            }
            zis.closeEntry();
            zis.close();
        }
        debug(plxNames);
        debug(plvNames);
        debug(otherNames);

        if ("".equals(pluginParamName)) {
            // Without a plugin name, the three sets must be the same size; for example, two .plx
            // files need exactly two .plv files and two other files.
            if (plxNames.size() != plvNames.size() || plvNames.size() != otherNames.size()) {
                deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, "Number of files not correct!");
                return;
            }

            for (String plxName : plxNames) {
                // Removes ".plx"; for example, "viewer.plx" becomes "viewer", which then requires
                // "viewer.plv".
                String fname = plxName.substring(0, plxName.length() - 4);
                // remove is used rather than contains so that each .plv and each installer can be
                // matched by only one plugin; because the counts are equal, every staged file ends
                // up matched.
                if (!plvNames.remove(fname + ".plv")) {
                    deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, fname + ".plv not found!");
                    return;
                }
                // The tmpdir prefix makes PluginToolbox read the definition from the staging copy.
                Plugin plugin = PluginToolbox.getPluginByName(tmpdir + fname);
                debug("Plugin: " + (plugin != null ? plugin.getShortName() + "; " + plugin.getInstaller() : null));

                // A plugin whose definition cannot be read, or that names no installer, needs
                // name.dll; otherwise the archive must contain the installer file the definition
                // names.
                if (plugin == null || plugin.getInstaller() == null) {
                    if (!otherNames.remove(fname + ".dll")) {
                        deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, fname + ".dll not found!");
                        return;
                    }
                } else {
                    if (!otherNames.remove(plugin.getInstaller())) {
                        deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, plugin.getInstaller() + " not found!");
                        return;
                    }
                }
            }
        } else {
            // For a named update, the archive holds at most one .plx, exactly one .plv and exactly
            // one other file.
            if (plxNames.size() > 1 || plvNames.size() != 1 || otherNames.size() != 1) {
                deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, "Number of files not correct!");
                return;
            }
            if (plxNames.size() == 1) {
                // The single .plx must be named after the plugin being updated.
                if (!plxNames.contains(pluginParamName + ".plx")) {
                    deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, "Given plx file name is not correct!");
                    return;
                }

                // The old definition is read from the installed plugins directory and the new one
                // from the staging copy.
                Plugin oldPlugin = PluginToolbox.getPluginByName(pluginParamName);
                Plugin newPlugin = PluginToolbox.getPluginByName(tmpdir + pluginParamName);
                Integer oldMaxUsage = oldPlugin.getMaxUser();
                Integer newMaxUsage = newPlugin.getMaxUser();
                // The database is consulted only when both limits are set and the new one is
                // lower. For example, going from 10 to 5 with 7 users assigned is rejected, while
                // 4 assigned users let it pass.
                if (oldMaxUsage != null && newMaxUsage != null && newMaxUsage < oldMaxUsage) {//then examine database
                    int numOfUsage;
                    try {
                        numOfUsage = ServiceContainer.getUserManager().getNumOfUsageForRight(newPlugin.getShortName());
                    } catch (SQLException e) {
                        Helper.defaultCatch(e);
                        deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, newPlugin.getShortName() + " cannot determine plugin usage from database!");
                        return;
                    }

                    if (newMaxUsage < numOfUsage) {
                        deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, newPlugin.getShortName() + " max user count cant be decreased to " + newMaxUsage + " because already " + numOfUsage + " user assigned to it!");
                        return;
                    }
                }
            }
            if (!plvNames.contains(pluginParamName + ".plv")) {
                deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, pluginParamName + ".plv not found!");
                return;
            }

            // When no .plx came with the archive, the installed definition supplies the installer
            // name.
            Plugin plugin = PluginToolbox.getPluginByName((plxNames.size() == 1 ? tmpdir : "") + pluginParamName);
            debug("Plugin: " + (plugin != null ? plugin.getShortName() + "; " + plugin.getInstaller() : null));

            if (plugin == null || plugin.getInstaller() == null) {
                // Here contains is enough, because each set holds exactly one name.
                if (!otherNames.contains(pluginParamName + ".dll")) {
                    deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, pluginParamName + ".dll not found!");
                    return;
                }
            } else {
                if (!otherNames.contains(plugin.getInstaller())) {
                    deleteAndSendFailEvent(pluginsDirTmp, userId, sessionId, zipfileName, plugin.getInstaller() + " not found!");
                    return;
                }
            }
        }

        // Reached only when every check passes. The staged files are moved into PLUGINS_DATA, and
        // then the staging directory is removed; File.delete removes a directory only when it is
        // empty.
        Helper.moveFiles(new File(pluginsDirTmp), new File(pluginsDir));
        new File(pluginsDirTmp).delete();
        debug("Fire upload completed event!");
        sendEvent(new PluginUploadEvent(LOG_IDENTIFICATION, userId, sessionId, zipfileName));

        // Definitions are now read from the installed location, with no tmpdir prefix. A named
        // update that carried no .plx leaves plxNames empty, so rights stay unchanged.
        for (String plxName : plxNames) {
            String pluginName = plxName.substring(0, plxName.length() - 4);
            System.out.print(" - " + pluginName + "... ");
            Plugin plugin = PluginToolbox.getPluginByName(pluginName);
            if (plugin == null) {
                debug(" failed, because no plx file found!");
                continue;
            }
            System.out.print("limit: " + plugin.getMaxUser() + " ...");
            // Plugins that have no max-user limit get no right.
            if (plugin.getMaxUser() == null) {
                debug(" skip");
                continue;
            }
            try {
                // The plugin's short name is the right key, and its name fills both of the next
                // two fields. envelope is null when the session lookup failed earlier.
                ServiceContainer.getUserManager().addMaxUsageRight(envelope,
                        plugin.getShortName(),
                        plugin.getMaxUser(),
                        plugin.getName(),
                        plugin.getName(),
                        Right.RightType.PLUGIN);
                debug(" done");
            } catch (SessionException e) {
                debug(" failed, because:");
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores a single image as MAIN_DATA/MessageCenter.banner or MAIN_DATA/Logo.logo, replacing
     * what was there before. Banners may be at most 500 by 50 pixels; logos have no size limit.
     * Each outcome is reported as a BANNER_UPLOAD event, and most are also shown to the user as a
     * notification.
     */
    private static void doBannerUpload(HttpServletRequest request, HttpServletResponse response, boolean isBanner) throws ServletException, IOException {
        Helper.DEBUG("upload banner called");
        String saveFileName = isBanner ? "MessageCenter" : "Logo";
        String saveExt = isBanner ? "banner" : "logo";
        String problem;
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

        if (filePart == null) {
            LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.BANNER_UPLOAD, LogPriorities.ERROR, LEVEL.USER, userId, sessionId);
            problem = "Couldn't upload banner, cause: no file found";
            event.setInformation(problem);
            sendEvent(event);
            LogToolbox.sendEvent(new ShowNotifyEvent(problem, sessionId, null));
            return;
        }

        InputStream input = null;
        InputStream imageInput = null;

        String fileName = getSubmittedFileName(filePart);
        // The extension test is case-sensitive, so "a.PNG" is rejected; a null name skips the
        // test.
        if (fileName != null && !fileName.endsWith(".gif") && !fileName.endsWith(".png") && !fileName.endsWith(".jpg")) {
            LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.BANNER_UPLOAD, LogPriorities.ERROR, LEVEL.USER, userId, sessionId);
            problem = "Couldn't upload banner, cause: wrong extension";
            event.setInformation(problem);
            sendEvent(event);
            LogToolbox.sendEvent(new ShowNotifyEvent(problem, sessionId, null));
            return;
        }
        File outFile = new File(IMEnvBase.getEnv("MAIN_DATA") + "/" + saveFileName + "." + saveExt);

        FileOutputStream out = null;
        try {

            imageInput = filePart.getInputStream();
            // The image is decoded once only to confirm that it is an image and to read its size.
            // The stream is then opened again below to copy the original bytes, so the stored file
            // is the upload itself, not a re-encoded copy.
            java.awt.image.BufferedImage image = ImageIO.read(imageInput);
            imageInput.close();
            imageInput = null;
            if (image == null) {
                problem = "uploaded image is null! Not an image file?";
                Helper.ERRORLOG(problem);
                LogToolbox.sendEvent(new ShowNotifyEvent(problem, sessionId, null));
                return;
            }
            if (isBanner) {
                Helper.DEBUG("Banner uploaded, width:" + image.getWidth(null) + " height:" + image.getHeight(null));
                // For example, 600 by 40 is rejected and exactly 500 by 50 is accepted.
                if (image.getWidth(null) > 500 || image.getHeight(null) > 50) {
                    problem = "Banner should be 500x50 maximum, but actual width is: " + image.getWidth(null) + ", actual height is: " + image.getHeight(null);
                    LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.BANNER_UPLOAD, LogPriorities.ERROR, LEVEL.USER, userId, sessionId);
                    event.setInformation(problem);
                    sendEvent(event);
                    LogToolbox.sendEvent(new ShowNotifyEvent(problem, sessionId, null));
                    return;
                }
            }

            input = filePart.getInputStream();
            out = new FileOutputStream(outFile);
            int read = 0;
            byte[] bytes = new byte[1024];

            while ((read = input.read(bytes)) > 0) {
                out.write(bytes, 0, read);
            }
            out.close();
            // MAIN_DATA/.htaccess is removed after every successful upload.
            File accessFile = new File(IMEnvBase.getEnv("MAIN_DATA") + "/.htaccess");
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
            Helper.defaultCatch(th);
            LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.BANNER_UPLOAD, LogPriorities.ERROR, LEVEL.USER, userId, sessionId);
            event.setInformation("Couldn't upload " + saveExt + ", filename is: " + fileName + " cause: IO error.");
            LogToolbox.sendEvent(event);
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
     * Replaces the file named by OPENSSL_CERT_DEFAULT with an uploaded .pem file. Any existing
     * file is backed up first, the new file is checked with checkSSLCertPrivate, and SSLToolbox
     * restores the backup when the check or the write fails.
     */
    private static void doSSLCertUpload(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Helper.DEBUG("upload ssl cert called BUU");
        Part filePart = request.getPart("uploadFile");
        String problem;
        String userId = "Unknown";
        String sessionId = null;
        try {
            Session session = UserRequestResponseToolbox.getEnvelopeManagerSession(request, response);
            userId = session.getUser().getUserId();
            sessionId = session.getSessionId();
        } catch (SessionException se) {
            userId = "Unknown";
        }
        Helper.DEBUG("userId = " + userId);

        if (filePart == null) {
            LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.SSLCERT_UPLOAD, LogPriorities.ERROR, LEVEL.USER, userId, sessionId);
            problem = "Couldn't upload ssl cert, cause: no file found";
            event.setInformation(problem);
            sendEvent(event);
            LogToolbox.sendEvent(new ShowNotifyEvent(problem, sessionId, null));
            return;
        }

        InputStream input = null;

        // Lowercasing lets ".PEM" pass the extension check.
        String fileName = getSubmittedFileName(filePart).toLowerCase();
        if (fileName != null && !fileName.endsWith(".pem")) {
            LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.SSLCERT_UPLOAD, LogPriorities.ERROR, LEVEL.USER, userId, sessionId);
            problem = "Couldn't upload SSL cert, cause: wrong extension";
            event.setInformation(problem);
            sendEvent(event);
            LogToolbox.sendEvent(new ShowNotifyEvent(problem, sessionId, null));
            return;
        }
        File cert = new File(IMEnvBase.getEnv("OPENSSL_CERT_DEFAULT"));
        if (cert.exists()) {
            // A backup is made only when a certificate file already exists.
            Helper.copy(cert, new File(SSLToolbox.SSL_CERT_BAKCUPFILE));
        }
        FileOutputStream out = null;
        try {
            File outFile = cert;


            input = filePart.getInputStream();
            out = new FileOutputStream(outFile);
            int read = 0;
            byte[] bytes = new byte[1024];

            while ((read = input.read(bytes)) > 0) {
                out.write(bytes, 0, read);
            }
            out.close();
            try {
                // An EPException from the check leads to a restore from backup, and both the log
                // event and the notification carry the reason.
                SSLToolbox.checkSSLCertPrivate();
                String message = LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SSL_UPLOADED");
                LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.SSLCERT_UPLOAD, LogPriorities.INFO, LEVEL.USER, userId, sessionId);
                event.setInformation(message);
                LogToolbox.sendEvent(event);
                // The success notification carries a fixed text with the SHOW_NOTIFY_SSLUPLOAD
                // type; the localized message goes only into the log event.
                LogToolbox.sendEvent(new ShowNotifyEvent("BUU", sessionId, null, EventType.SHOW_NOTIFY_SSLUPLOAD));
                Helper.DEBUG("upload ssl cert event sent");
            } catch (EPException e) {
                Helper.defaultCatch(e);
                try {
                    Helper.DEBUG("SSL before restore");
                    SSLToolbox.restoreFromBackup();
                    Helper.DEBUG("SSL after restore");
                    LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.SSLCERT_UPLOAD, LogPriorities.ERROR, LEVEL.USER, userId, sessionId);
                    event.setInformation(e.getMessage() + LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SSL_RESTORING"));
                    LogToolbox.sendEvent(event);
                    LogToolbox.sendEvent(new ShowNotifyEvent(event.getInformation(), sessionId, null));
                } catch (EPException ie) {
                    LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.SSLCERT_UPLOAD, LogPriorities.ERROR, LEVEL.USER, userId, sessionId);
                    event.setInformation(e.getMessage() + " and also restoring from backup failed:" + ie.getMessage());
                    LogToolbox.sendEvent(event);
                    LogToolbox.sendEvent(new ShowNotifyEvent(event.getInformation(), sessionId, null));
                }
            }
        } catch (Throwable th) {
            // Any other failure, including a write error, also restores the backup and reports the
            // result of the restore.
            Helper.defaultCatch(th);
            try {
                SSLToolbox.restoreFromBackup();
                LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.SSLCERT_UPLOAD, LogPriorities.ERROR, LEVEL.USER, userId, sessionId);
                event.setInformation("Couldn't upload: " + fileName + " cause: IO error, restoring from backup");
                LogToolbox.sendEvent(event);
                LogToolbox.sendEvent(new ShowNotifyEvent(event.getInformation(), sessionId, null));
            } catch (EPException ie) {
                LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.SSLCERT_UPLOAD, LogPriorities.ERROR, LEVEL.USER, userId, sessionId);
                event.setInformation("Couldn't upload: " + fileName + " cause: IO error and also restoring from backup failed:" + ie.getMessage());
                LogToolbox.sendEvent(event);
                LogToolbox.sendEvent(new ShowNotifyEvent(event.getInformation(), sessionId, null));
            }
        } finally {
            if (input != null) {
                input.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Prints to standard output rather than through Helper's logging.
     */
    private static void debug(Set<String> set) {
        System.out.println(set);
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. Adding the separator stops
     * a sibling such as "/data/abc2" from counting as inside "/data/abc".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Prints to standard output, like the Set overload.
     */
    private static void debug(String s) {
        System.out.println(s);
    }

    /**
     * Attaches the files of the given work directory to the study, fetching them first from the originating device if needed.
     */
    public static void uploadFileToStudy(Session session, boolean isOrder, boolean isImage, String studyIUID, String timeZone, String modality, String studyDatePar, String origDevice, List<String> fileNames, String workDirName, String userId, String docTypeId) {

        // The study date and time are worked out as in doAttachmentUpload: the current time split
        // at the underscore, the scheduled date and time, or null otherwise.
        String studyDate = null;
        String studyTime = null;
        if (studyDatePar != null) {
            if (studyDatePar.equals("Current Date")) {
                EPTypeSharedDA_TM dateType = new EPTypeSharedDA_TM();
                String dateTime = dateType.getInputString(new Date());
                int pos = dateTime.indexOf("_");
                studyDate = dateTime.substring(0, pos);
                studyTime = dateTime.substring(pos + 1);
            } else {
                if (studyDatePar.equals("Scheduled Procedure Date/Study Date")) {
                    List<String> dateTime = AttachmentManager.getScheduledDateTime(timeZone, isOrder, studyIUID);
                    if (dateTime != null) {
                        studyDate = dateTime.get(0);
                        studyTime = dateTime.get(1);
                    }
                }
            }
        }
        // The UID as received is kept for log messages before an image order may replace
        // studyIUID.
        String logStudyUID = studyIUID;
        String seriesUID;
        try {
            seriesUID = AttachmentManager.genSeriesUID();
        } catch (IMException e) {
            seriesUID = "";
        }

        // The same order rule as the browser path: image orders move to the proposed study UID,
        // and non-image orders are stored as scanned order documents.
        boolean isOrderNotImage = false;
        if (isOrder) {
            if (isImage) {
                studyIUID = AttachmentManager.getProposedStudyUIDForPACSOrder(studyIUID);
            } else {
                isOrderNotImage = true;
            }
        }
        // session must not be null here, since its id is read without a check.
        String sessionId = session.getSessionId();
        try {
            // The work directory is resolved relative to the TMP environment variable. It is
            // fetched from origDevice only when that device is not this one. A failed fetch is
            // only logged, and the per-file steps below then work with whatever the local
            // directory holds.
            FileResource.EnvRelativeFileResource fileSource = new FileResource.EnvRelativeFileResource("TMP", workDirName);
            if (!origDevice.equals(DotcomConfig.selfId())) {
                fileSource.setSourceDeviceResolver(new FileResource.DeviceIdResolver(origDevice));
                RmiFileTransfer.fetchResource(fileSource, true);
            }
        } catch (Exception e) {
            Helper.DEBUG(e.toString());
        }
        String tmpDir = IMEnvBase.getEnv("TMP") + "/" + workDirName;

        for (String filename : fileNames) {
            boolean isPdf = filename.endsWith(".pdf");

            if (isOrderNotImage) {
                try {
                    // Unlike the browser path, files are not deleted one by one here; the whole
                    // work directory is removed at the end.
                    AttachmentManager.createScanned(null, "order", studyIUID, filename, tmpDir + "/" + filename, true, true, "1", false, false, docTypeId);
                    AttachmentManager.setAttachmentCounts(studyIUID, true);
                    LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.STUDY_ATTACHMENT_UPLOAD, userId, sessionId);
                    event.setInformation(userId + " successfully uploaded attachment. Study UID: " + logStudyUID + " Series UID:" + seriesUID);
                    LogToolbox.sendEvent(event);
                } catch (IMException e) {
                    Helper.EXCEPTIONLOG(e);
                } catch (Exception e) {
                    Helper.EXCEPTIONLOG(e);
                }
                continue;
            }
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

            String seriesNumber = AttachmentManager.getSeriesNumber(studyIUID, docTypeId, seriesUID);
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

            if (docTypeId != null) {
                cmd.add("-t");
                cmd.add(docTypeId);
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

            if (isImage) {
                cmd.add("+Ao");
            }

            cmd.add(tmpDir + "/" + filename);

            RunCommandResult runResult;
            // A failed command is logged with its full argument list and the loop moves on to the
            // next file.
            runResult = Helper.runCommandEx(cmd.toArray(new String[0]), null);
            if (runResult.getExitCode() != 0) {
                String errorMessage = "Couldn't execute command: " + cmd.toString() + ", Error message: " + runResult.getError();
                Helper.ERRORLOG(errorMessage);
                LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.STUDY_ATTACHMENT_UPLOAD, LogPriorities.ERROR, LEVEL.USER, userId, sessionId);
                event.setInformation(errorMessage);
                LogToolbox.sendEvent(event);
                continue;
            }
            new File(tmpDir + "/" + filename).delete();
            LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.STUDY_ATTACHMENT_UPLOAD, userId, sessionId);
            event.setInformation(userId + " successfully uploaded attachment. Study UID: " + logStudyUID + " Series UID:" + seriesUID);
            LogToolbox.sendEvent(event);
        }
        try {
            // Reverse order visits the deepest paths first, so files are deleted before the
            // directories that contain them. A missing directory raises an IOException, which is
            // only logged at debug level.
            Files.walk(Paths.get(tmpDir))
                    .sorted(Comparator.reverseOrder())
                    .map(Path::toFile)
                    .forEach(File::delete);
        }
        catch (IOException e) {
            Helper.DEBUG(e);
        }
        Helper.DEBUG("end: ");
    }


    /**
     * Deletes only the directory's direct children and then the directory itself, and reports the
     * cause as a failed PluginUploadEvent. Every caller returns right after calling it, except the
     * unpacking catch.
     */
    private static void deleteAndSendFailEvent(String path, String userId, String sessionId, String zipfileName, String cause) {
        File f = new File(path);
        if (f.isDirectory()) {
            for (File c : f.listFiles()) {
                c.delete();
            }
        }
        f.delete();
        sendEvent(PluginUploadEvent.createEvent(LOG_IDENTIFICATION, userId, sessionId, zipfileName, "Failed to upload the selected ZIP file! Caused by: " + cause));
        Helper.DEBUG("Fire failed to upload event! Caused by: " + cause);
        Helper.DEBUG("********************** Fileupload logger.debug ends ******************");

    }


    /**
     * Looks up the dispatcher on the first call and reuses it afterwards; without locking,
     * concurrent first calls may each do the lookup.
     */
    private static void sendEvent(LogToFileEvent event) {
        if (eventDispatcher == null) {
            eventDispatcher = (EventDispatcherFacade)Connector.getInstance().get(EventDispatcherFacade.Caller);
        }
        eventDispatcher.sendEvent(event);
    }

    /**
     * Extracts file name from HTTP header content-disposition
     */
    private static String getSubmittedFileName(Part part) {
        // Splits the header on ";" and takes the first segment that starts with "filename". It
        // keeps the text after "=" with the quotes removed, then drops everything up to the last
        // "/" and the last "\". For example, filename="C:\scans\a.pdf" gives "a.pdf".
        for (String cd : part.getHeader("content-disposition").split(";")) {
            if (cd.trim().startsWith("filename")) {
                String fileName = cd.substring(cd.indexOf('=') + 1).trim().replace("\"", "");
                return fileName.substring(fileName.lastIndexOf('/') + 1).substring(fileName.lastIndexOf('\\') + 1);
            }
        }
        // Returned for parts that have no filename attribute, such as plain form fields.
        return null;
    }
}
