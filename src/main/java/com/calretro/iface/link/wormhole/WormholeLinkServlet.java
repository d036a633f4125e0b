/*
 * Lets a registered replica device run study operations over HTTP, and answers each one with
 * plain-text "RESULT:" lines, optionally followed by "MESSAGE:" lines. doGet and doPost both hand
 * the request to doWork. doWork answers /validate directly. For any other path it looks up the
 * caller's cache entry, answers 403 if there is none and 405 if the request is not a POST, then
 * picks a handler from the path info. Each handler reads the study and its other parameters, then
 * either runs the whstore command once per uploaded object or calls a StudyRemover or StudyToolbox
 * routine with the entry's session, and writes the outcome. DEVICE_CACHE is static, so every
 * request on every thread of this servlet uses the same cache.
 */
package com.calretro.iface.link.wormhole;

import com.calretro.iface.wormhole.DeviceCache;
import com.calretro.iface.wormhole.DeviceCacheEntry;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.wormhole.WormholeException;

import mellevex.dcprocessing.StudyRemover;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.jsputil.StudyToolbox;
import mellevex.util.Helper;
import mellevex.util.MultipartRequest;
import mellevex.util.RunCommandResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WormholeLinkServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LogManager.getLogger(WormholeLinkServlet.class);

    /**
     * Cache of replica devices shared by all requests. Its supplier fetches the device list from
     * the settings facade reached through Connector. A null list, an empty list and a
     * UserlandException all make the supplier return null, so the cache never receives an empty
     * list. Other exceptions are not caught here and leave the supplier.
     */
    static final DeviceCache<ReplicaDevice> DEVICE_CACHE = new DeviceCache<>(() -> {
        try {
            SettingsFacade settings = (SettingsFacade) Connector.getInstance().get(SettingsFacade.Caller);
            List<ReplicaDevice> devices = settings.getReplicaDevices();
            if (devices == null || devices.isEmpty()) {
                return null;
            }
            return devices;
        } catch (UserlandException e) {
            return null;
        }
    });

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET passes isPost=false, so only /validate can succeed over GET. Any other path from a
        // known device ends in 405.
        doWork(request, response, false);
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        logger.debug("Post request received");
        // Every Throwable from doWork is logged and swallowed, so nothing reaches the container.
        // The client gets whatever was already written. doGet has no such guard.
        try {
            doWork(request, response, true);
        } catch (Throwable th) {
            logger.catching(th);
        }
    }

    /**
     * Writes the error block without setting a content type, so callers that use it directly must
     * already have set text/plain. Example: message "x" gives the lines "RESULT: ERROR" and
     * "MESSAGE: x". A null message gives only the first line.
     */
    void printErrorMessage(ServletOutputStream out, String errorMessage) throws IOException {
        out.println("RESULT: ERROR");
        if (errorMessage != null) {
            out.println("MESSAGE: " + errorMessage);
        }
    }

    void sendErrorResponse(HttpServletResponse response, String errorMessage) throws IOException {
        // The content type is set before the output stream is fetched and written, for handlers
        // that have not set it yet.
        response.setContentType("text/plain");
        ServletOutputStream out = response.getOutputStream();
        printErrorMessage(out, errorMessage);
    }

    void sendOKResponse(HttpServletResponse response, String message) throws IOException {
        response.setContentType("text/plain");
        ServletOutputStream out = response.getOutputStream();
        // Same layout as the error block. A null message leaves out the MESSAGE line.
        out.println("RESULT: OK");
        if (message != null) {
            out.println("MESSAGE: " + message);
        }
    }

    // Handles /validate
    private void validate(HttpServletRequest request, HttpServletResponse response) throws IOException {
        ReplicaDevice device = null;
        try {
            // validate goes through createDeviceFor, while doWork uses getDeviceFor. The entry's
            // device is cast to ReplicaDevice.
            device = (ReplicaDevice) DEVICE_CACHE.createDeviceFor(request, response).getDevice();
        } catch (WormholeException e) {
            logger.error(e.getMessage());
            // A WormholeException's message is sent back to the client as it stands. Any other
            // Throwable gets a generic message, and its details go only to the log.
            sendErrorResponse(response, e.getMessage());
            return;
        } catch (Throwable th) {
            logger.catching(th);
            sendErrorResponse(response, "An error occurred while checking the request");
            return;
        }
        if (device == null) {
            logger.error("No Replica device registered for " + request.getRemoteAddr());
            sendErrorResponse(response, request.getRemoteAddr() + " is not a replica");
        } else {
            sendOKResponse(response, request.getRemoteAddr() + " is a replica");
        }

    }

    // Handles /uploadDicom
    private void uploadDicom(ReplicaDevice device, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        // The content type is set before any output, because each object below writes its own
        // result line to this stream.
        response.setContentType("text/plain");
        ServletOutputStream out = response.getOutputStream();

        // study is read as an ordinary request parameter before multipart parsing starts, and it
        // also names the working directory.
        String study = request.getParameter("study");
        if (study == null) {
            printErrorMessage(out, "Missing query parameter: study");
            return;
        }

        logger.debug("Study: '" + study + "'");

        // Keeps the working directory inside TMP. Both paths are normalized, and Path.startsWith
        // compares whole name elements. Example: with TMP=/tmp, study "../etc" normalizes to /etc
        // and is rejected. An absolute study "/var/x" resolves to itself and is rejected. A
        // sibling "/tmpx" never matches /tmp.
        Path tempBase = Paths.get(IMEnv.getEnv("TMP")).toAbsolutePath().normalize();
        Path tempDir = tempBase.resolve(study).normalize();
        if (!tempDir.startsWith(tempBase)) {
            printErrorMessage(out, "Invalid query parameter: study");
            return;
        }
        // createDirectories does nothing if the directory already exists. It runs before the
        // MultipartRequest is built, which is given this directory's path.
        Files.createDirectories(tempDir);
        List<Path> targets = new ArrayList<>();
        // try-with-resources closes the multipart request on every exit, including the early
        // returns inside.
        try (MultipartRequest mpRequest = new MultipartRequest(request, tempDir.toString())) {
            if (!mpRequest.isMultiPart()) {
                printErrorMessage(out, "Not a multipart request");
                return;
            }

            int num = 0;
            try {
                // parseInt throws on a missing (null) or non-numeric value, and num then stays 0.
                // So the check below rejects missing, non-numeric, zero and negative counts alike.
                num = Integer.parseInt(mpRequest.getParameter("numObjects"));
            } catch (Throwable th) {
                // ignore
            }
            if (num < 1) {
                printErrorMessage(out, "Missing or invalid numObjects parameter");
                return;
            }
            logger.debug("Num: '" + num + "'");
            // Objects are numbered from 1, and each one reads its own suffixed parameters such as
            // acqDate1 and object1. Each object writes its own RESULT line. Example: numObjects=3
            // with object2 missing writes object1's result, then an error for object2, and object3
            // is never processed.
            for (int i = 1; i <= num; ++i) {
                String acqDate = mpRequest.getParameter("acqDate" + i);
                String acqTime = mpRequest.getParameter("acqTime" + i);
                String lmDate = mpRequest.getParameter("lmDate" + i);
                String lmTime = mpRequest.getParameter("lmTime" + i);
                String regMode = mpRequest.getParameter("regMode" + i);
                // Only the exact string "true" turns on -e. Any other value, or none, leaves it
                // off.
                boolean editChanges = "true".equals(mpRequest.getParameter("editChanges" + i));
                String source = mpRequest.getParameter("source" + i);
                String objectParam = mpRequest.getParameter("object" + i);
                // The value of the objectN parameter is used as a filesystem path, and the stored
                // object name comes from the filename the multipart request records for that
                // field.
                Path tmpPath = objectParam == null ? null : Paths.get(objectParam);
                String objectName = mpRequest.getFileNameFor("object" + i);

                if (tmpPath == null) {
                    printErrorMessage(out, "Missing parameter: object" + i);
                    return;
                }
                if (objectName == null) {
                    printErrorMessage(out, "No filename proveded for: object" + i);
                    return;
                }
                logger.debug("Received: '" + tmpPath + "'");
                logger.debug("Object Name: '" + objectName + "'");
                logger.debug("Original acquisition date/time: '" + acqDate + "/" + acqTime + "'");
                logger.debug("Original last modified date/time: '" + lmDate + "/" + lmTime + "'");
                logger.debug("Reg mode: " + regMode);
                logger.debug("Edit changes: " + editChanges);
                if (source != null && !source.isEmpty()) {
                    logger.debug("Source: " + source);
                }

                // The command is built as an argument array, so each value stays one argument
                // however many spaces it has. The fixed part is always "-s study -o objectName -f
                // path".
                ArrayList<String> cmd = new ArrayList<String>(32);
                cmd.add(IMEnv.getEnv("SR_HOME") + "/bin/whstore");
                cmd.add("-s");
                cmd.add(study);
                cmd.add("-o");
                cmd.add(objectName);
                cmd.add("-f");
                cmd.add(tmpPath.toString());
                // regMode and source are passed whenever they are present, even if empty. The four
                // timestamp values below are passed only when non-empty.
                if (regMode != null) {
                    cmd.add("-r");
                    cmd.add(regMode);
                }
                if (source != null) {
                    cmd.add("-c");
                    cmd.add(source);
                }
                if (editChanges) {
                    cmd.add("-e");
                }
                // -w is appended once if any timestamp flag was added. Example: only acqTime given
                // gives "-A <acqTime> -w". None given gives no -w.
                boolean addTimeStamps = false;
                if (acqDate != null && !acqDate.isEmpty()) {
                    cmd.add("-a");
                    cmd.add(acqDate);
                    addTimeStamps = true;

                }
                if (acqTime != null && !acqTime.isEmpty()) {
                    cmd.add("-A");
                    cmd.add(acqTime);
                    addTimeStamps = true;
                }
                if (lmDate != null && !lmDate.isEmpty()) {
                    cmd.add("-m");
                    cmd.add(lmDate);
                    addTimeStamps = true;
                }
                if (lmTime != null && !lmTime.isEmpty()) {
                    cmd.add("-M");
                    cmd.add(lmTime);
                    addTimeStamps = true;
                }
                if (addTimeStamps) {
                    cmd.add("-w");
                }

                logger.debug("Executing command: " + cmd.toString());
                // Only exit code 0 counts as success. On success the line is a bare "RESULT: OK"
                // with no message.
                RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[cmd.size()]), null);
                if (res.getExitCode() == 0) {
                    logger.debug("Command: OK");
                    out.println("RESULT: OK");
                } else {
                    logger.debug("Command: ERROR");
                    out.println("RESULT: ERROR");
                    if (res.getOutput() != null) {
                        // Only the first line of stdout, then the first line of stderr, is passed
                        // back as a MESSAGE line. Anything after those lines appears only in the
                        // command result.
                        try (BufferedReader br = new BufferedReader(new StringReader(res.getOutput()));) {
                            String line = br.readLine();
                            logger.debug("Command stdout: " + line);
                            out.println("MESSAGE: " + line);
                        }
                    }
                    if (res.getError() != null) {
                        try (BufferedReader br = new BufferedReader(new StringReader(res.getError()));) {
                            String line = br.readLine();
                            logger.debug("Command stderr: " + line);
                            out.println("MESSAGE: " + line);
                        }
                    }
                }
            }
        } catch (Throwable th) {
            // An exception anywhere in parsing or in the loop is written after any result lines
            // already sent. A response can therefore hold OK lines for earlier objects followed by
            // an error.
            Helper.ERRORLOG("wormhole.uploadDicom", Helper.throwable2String(th));
            printErrorMessage(out, "Exception" + th.toString());
        }
        for (Path p : targets) {
            logger.debug("Is target " + p + " still exists? " + Files.exists(p));
        }
    }

    // Handles /deleteStudy
    private void deleteStudy(ReplicaDevice device, Session session, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        response.setContentType("text/plain");
        ServletOutputStream out = response.getOutputStream();

        // study is required. folder and user are optional and are passed on as null when absent.
        String study = request.getParameter("study");
        if (study == null) {
            printErrorMessage(out, "Missing query parameter: study");
            return;
        }
        String folder = request.getParameter("folder");
        // forced is true only for the exact value "true".
        boolean forced = "true".equals(request.getParameter("forced"));
        String user = request.getParameter("user");

        Helper.DEBUG("wormhole.deleteStudy", "Study: " + study + "; Folder: " + folder + "; Forced: " + forced);

        boolean result = false;
        try {
            // The session from the cache entry is passed through, with null as the second
            // argument. A return of true is the only success.
            result = StudyRemover.removeStudy(session, null, study, folder, user, forced);
        } catch (Throwable th) {
            Helper.ERRORLOG("wormhole.deleteStudy", Helper.throwable2String(th));
            printErrorMessage(out, "Exception: " + th.toString());
        }
        if (result) {
            out.println("RESULT: OK");
        } else {
            if (folder == null) {
                // The failure message names the folder only when one was given.
                printErrorMessage(out, "Deleting study " + study + " failed");
            } else {
                printErrorMessage(out, "Deleting study " + study + " from folder '" + folder + "' failed");
            }
        }
    }

    // Handles /removeSerie
    private void removeSerie(ReplicaDevice device, Session session, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        response.setContentType("text/plain");
        ServletOutputStream out = response.getOutputStream();

        // Both study and serie are required before anything is deleted.
        String study = request.getParameter("study");
        if (study == null) {
            printErrorMessage(out, "Missing query parameter: study");
            return;
        }
        String serie = request.getParameter("serie");
        if (serie == null) {
            printErrorMessage(out, "Missing query parameter: serie");
            return;
        }
        String user = request.getParameter("user");

        Helper.DEBUG("wormhole.removeSerie", "Study: '" + study + "'; Series: " + serie);

        try {
            // deleteSeries has no result to check, so success means it returned without throwing.
            StudyToolbox.deleteSeries(session, study, serie, user);
            out.println("RESULT: OK");
        } catch (Throwable th) {
            Helper.ERRORLOG("wormhole.removeSeries", Helper.throwable2String(th));
            printErrorMessage(out, "Exception: " + th.toString());
        }
    }

    // Handles /obsolete
    private void obsolete(ReplicaDevice device, Session session, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        response.setContentType("text/plain");
        ServletOutputStream out = response.getOutputStream();

        String study = request.getParameter("study");
        if (study == null) {
            printErrorMessage(out, "Missing query parameter: study");
            return;
        }
        String user = request.getParameter("user");

        Helper.DEBUG("wormhole.obsolete", "Study: '" + study + "'");

        boolean result = false;
        try {
            // The return after the error keeps the failure message below from being written as
            // well, so the client sees a single error block.
            result = StudyRemover.obsoleteStudy(session, null, study, null, user);
        } catch (Throwable th) {
            Helper.ERRORLOG("wormhole.obsolete", Helper.throwable2String(th));
            printErrorMessage(out, "Exception: " + th.toString());
            return;
        }
        if (result) {
            out.println("RESULT: OK");
        } else {
            printErrorMessage(out, "Obsoleting study " + study + " failed");
        }
    }

    // Handles /invalidate
    private void invalidate(ReplicaDevice device, Session session, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        response.setContentType("text/plain");
        ServletOutputStream out = response.getOutputStream();

        String study = request.getParameter("study");
        if (study == null) {
            printErrorMessage(out, "Missing query parameter: study");
            return;
        }
        String user = request.getParameter("user");

        Helper.DEBUG("wormhole.invalidate", "Study: '" + study + "'");

        boolean result = false;
        try {
            // The session, the study and the user are passed, with null for the other three
            // arguments. A return of true means the study was invalidated.
            result = StudyRemover.invalidate(session, null, study, null, null, user);
        } catch (Throwable th) {
            Helper.ERRORLOG("wormhole.invalidate", Helper.throwable2String(th));
            printErrorMessage(out, "Exception: " + th.toString());
            return;
        }
        if (result) {
            out.println("RESULT: OK");
        } else {
            printErrorMessage(out, "Invalidating study " + study + " failed");
        }
    }

    // Handles /deleteOrder
    private void deleteOrder(ReplicaDevice device, Session session, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        response.setContentType("text/plain");
        ServletOutputStream out = response.getOutputStream();

        String study = request.getParameter("study");
        if (study == null) {
            printErrorMessage(out, "Missing query parameter: study");
            return;
        }
        // completed is true only for the exact value "true", and it is passed to nukeStudy as its
        // last argument.
        boolean completed = "true".equals(request.getParameter("completed"));
        String user = request.getParameter("user");

        Helper.DEBUG("wormhole.deleteOrder", "Order: '" + study + "'; Completed: " + completed);

        boolean result = false;
        try {
            result = StudyRemover.nukeStudy(session, null, study, null, user, completed);
        } catch (Throwable th) {
            Helper.ERRORLOG("wormhole.deleteOrder", Helper.throwable2String(th));
            printErrorMessage(out, "Exception: " + th.toString());
            return;
        }
        if (result) {
            out.println("RESULT: OK");
        } else {
            printErrorMessage(out, "Removing files from study " + study + " failed");
        }
    }

    // Handles /removeFiles
    private void removeFiles(ReplicaDevice device, Session session, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        response.setContentType("text/plain");
        ServletOutputStream out = response.getOutputStream();

        String study = request.getParameter("study");
        if (study == null) {
            printErrorMessage(out, "Missing query parameter: study");
            return;
        }
        // getParameterValues collects every repeated file parameter. Example: file=a&file=b gives
        // [a, b]. At least one is required.
        String[] files = request.getParameterValues("file");
        if (files == null || files.length == 0) {
            printErrorMessage(out, "Missing query parameter: file");
            return;
        }
        // Arrays.asList gives a fixed-size list backed by the array, which is passed to
        // removeFiles as it is.
        List<String> fileList = Arrays.asList(files);
        boolean obsolete = "true".equals(request.getParameter("obsolete"));
        String user = request.getParameter("user");

        Helper.DEBUG("wormhole.removeFiles", "Study: '" + study + "'; Files: " + fileList.toString() + "; Obsolete: " + obsolete);

        boolean result = false;
        try {
            result = StudyRemover.removeFiles(session, null, study, null, user, fileList, obsolete);
        } catch (Throwable th) {
            Helper.ERRORLOG("wormhole.removeFiles", Helper.throwable2String(th));
            printErrorMessage(out, "Exception: " + th.toString());
            return;
        }
        if (result) {
            out.println("RESULT: OK");
        } else {
            printErrorMessage(out, "Removing files from study " + study + " failed");
        }
    }

    // Handles /partialDelete
    private void partialDelete(ReplicaDevice device, Session session, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        response.setContentType("text/plain");
        ServletOutputStream out = response.getOutputStream();

        String study = request.getParameter("study");
        if (study == null) {
            printErrorMessage(out, "Missing query parameter: study");
            return;
        }
        // Repeated rule parameters are collected in order, and at least one rule is required.
        String[] rules = request.getParameterValues("rule");
        if (rules == null || rules.length == 0) {
            printErrorMessage(out, "Missing query parameter: rule");
            return;
        }
        List<String> ruleList = Arrays.asList(rules);
        String user = request.getParameter("user");

        Helper.DEBUG("wormhole.partialDelete", "Study: '" + study + "'; Rules: " + ruleList.toString());

        boolean result = false;
        try {
            result = StudyRemover.partialDelete(session, null, study, user, ruleList);
        } catch (Throwable th) {
            Helper.ERRORLOG("wormhole.partialDelete", Helper.throwable2String(th));
            printErrorMessage(out, "Exception: " + th.toString());
            return;
        }
        if (result) {
            out.println("RESULT: OK");
        } else {
            printErrorMessage(out, "Partial deleting study " + study + " failed");
        }
    }

    // Handles /removeReports
    private void removeReports(ReplicaDevice device, Session session, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        response.setContentType("text/plain");
        ServletOutputStream out = response.getOutputStream();

        String study = request.getParameter("study");
        if (study == null) {
            printErrorMessage(out, "Missing query parameter: study");
            return;
        }
        String reason = request.getParameter("reason");
        if (reason == null) {
            printErrorMessage(out, "Missing query parameter: reason");
            return;
        }
        String user = request.getParameter("user");

        Helper.DEBUG("wormhole.removeReports", "Study: '" + study + "'; Reason: " + reason);

        // The boxed Boolean allows for a null result, which the check below treats as failure
        // alongside false.
        Boolean result = null;
        try {
            // This call takes a context built from the session by RMISubstitute rather than the
            // session itself.
            result = StudyRemover.rmiDeleteReports(RMISubstitute.createContext(session), study, reason, user);
        } catch (Throwable th) {
            Helper.ERRORLOG("wormhole.removeReports", Helper.throwable2String(th));
            printErrorMessage(out, "Exception: " + th.toString());
            return;
        }
        if (result != null && result) {
            out.println("RESULT: OK");
        } else {
            printErrorMessage(out, "Deleting the reports of study " + study + " failed");
        }
    }

    private void doWork(HttpServletRequest request, HttpServletResponse response, boolean isPost)
            throws ServletException, IOException {

        // /validate is handled before the device lookup and the POST check. It therefore works
        // over GET and reports an unknown caller in the body rather than as a status.
        String pathInfo = request.getPathInfo();
        if ("/validate".equals(pathInfo)) {
            validate(request, response);
            return;
        }

        DeviceCacheEntry<ReplicaDevice> entry = null;
        try {
            // A lookup failure answers 500 with no detail. A WormholeException's message goes only
            // to the log.
            entry = DEVICE_CACHE.getDeviceFor(request, response);
        } catch (WormholeException e) {
            logger.error(e.getMessage());
            response.sendError(500);
            return;
        } catch (Throwable th) {
            logger.catching(th);
            response.sendError(500);
            return;
        }

        // A caller with no cache entry gets 403. This check comes before the method check, so an
        // unknown caller sending GET sees 403, not 405.
        if (entry == null) {
            logger.error("No Replica device registered for " + request.getRemoteAddr());
            response.sendError(403);
            return;
        }

        if (!isPost) {
            logger.error("The " + pathInfo + " request received from " + request.getRemoteAddr() + " is not a POST");
            response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "deleteStudy requires POST");
            return;
        }

        // Device and session both come from the cached entry. Every handler except uploadDicom
        // receives the session.
        ReplicaDevice device = entry.getDevice();
        Session session = entry.getSession();

        if ("/uploadDicom".equals(pathInfo)) {
            uploadDicom(device, request, response);
        } else if ("/deleteStudy".equals(pathInfo)) {
            deleteStudy(device, session, request, response);
        } else if ("/removeSerie".equals(pathInfo)) {
            removeSerie(device, session, request, response);
        } else if ("/obsolete".equals(pathInfo)) {
            obsolete(device, session, request, response);
        } else if ("/invalidate".equals(pathInfo)) {
            invalidate(device, session, request, response);
        } else if ("/deleteOrder".equals(pathInfo)) {
            deleteOrder(device, session, request, response);
        } else if ("/removeFiles".equals(pathInfo)) {
            removeFiles(device, session, request, response);
        } else if ("/partialDelete".equals(pathInfo)) {
            partialDelete(device, session, request, response);
        } else if ("/removeReports".equals(pathInfo)) {
            removeReports(device, session, request, response);
        } else {
            // An unknown path from a known device, sent as a POST, gets a text error body with the
            // normal status rather than an HTTP error code.
            logger.error("Unrecognized operation: " + pathInfo);
            sendErrorResponse(response, "Unrecognized command: " + pathInfo);
        }
    }
}
