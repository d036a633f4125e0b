/*
 * Receives an uploaded callback notification as a multipart request, stores it in a
 * callback_notifications directory under the TMP directory, and can run a named script from the
 * callback directory under VAR on the stored file. process does all of this in order: it parses
 * the upload, checks that the cCallbackList part and its temporary file exist, moves the file,
 * runs the script if one is named, and answers with plain text. No session is ever set up, so
 * initLink and log are overridden to work without one.
 */
package com.calretro.iface.link;

import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.MultipartRequest;
import mellevex.util.RunCommandResult;

import java.io.File;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CallBackHook extends EPWLink {

    private static final Logger logger = LogManager.getLogger("com.calretro.epws.link.CallBackHook");

    @Override
    public void initLink(HttpServletRequest request, HttpServletResponse response) throws SessionException, InsufficientRightsException {
        this.request = request;
        this.response = response;
    }

    @Override
    public void process() throws Exception {
        File tempDir = new File(IMEnvBase.getEnv("TMP")+"/callback_notifications");
        // The directory must exist before MultipartRequest writes uploaded parts into it; mkdirs
        // does nothing if it is already there.
        tempDir.mkdirs();
        MultipartRequest mpr = new MultipartRequest(request, tempDir.getAbsolutePath());
        PrintWriter out = response.getWriter();
        // The code treats this value as the path of the stored upload (see tmpFile below).
        // getFileNameFor gives the name the client sent.
        String fileName = mpr.getParameter("cCallbackList");
        String callbackFileName = mpr.getFileNameFor("cCallbackList");
        // A missing cCallbackList part ends the request with status 500 before anything is moved
        // or run.
        if (callbackFileName == null) {
            logger.error("CallBAckhook cCallbackList is missing");
            response.sendError(500, "Bad parameters");
            return;
        }
        File tmpFile = new File(fileName);
        if(! tmpFile.exists()) {
            logger.error("CallBAckhook Callback file "+fileName+" does not exist");
            response.sendError(500, "Processing error");
            mpr.close();
            return;
        }
        // keep only the base name so the upload stays inside the temp directory
        File callBackFile = new File(tempDir, new File(callbackFileName).getName());
        tmpFile.renameTo(callBackFile);
        // script processing part
        String scriptName = request.getParameter("cScript");
        if (scriptName != null) {
            // Only the base name of cScript is kept, so "a/b/run.sh" resolves to run.sh in the
            // callback directory. If no such file exists, the script step is skipped and the
            // request still answers OK.
            File scriptFile = new File(IMEnvBase.getEnv("VAR") + "/callback/" + new File(scriptName).getName());
            if (scriptFile.exists()) {
                Vector<String> cmd = new Vector<>();
                cmd.add(scriptFile.getAbsolutePath());
                // The script is called as "<script> -f <stored callback file>".
                cmd.add("-f");
                cmd.add(callBackFile.getAbsolutePath());
                RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[0]), null);
                // A nonzero exit code ends the request with a plain text body of FAILED followed
                // by the script's error output. The status is left at its default.
                if (res.getExitCode() != 0) {
                    logger.error("testCallback: Running callback script" + scriptFile.getName() + " for " + callbackFileName + " FAILED: [" + res.getError() + "]");
                    response.setContentType("text/plain");
                    out.println("FAILED");
                    out.println("Error: " + res.getError());
                    mpr.close();
                    return;
                }
            }
        }
        logger.info("testCallback: Callback notification is received: " + callbackFileName+" ["+callBackFile.length()+"]");
        response.setContentType("text/plain");
        // The content length is 2, the length of the body "OK".
        response.setContentLength("OK".length());
        response.setStatus(HttpServletResponse.SC_OK);
        out.print("OK");
        mpr.close();
    }

    @Override
    protected void log(String path) {

    }
}
