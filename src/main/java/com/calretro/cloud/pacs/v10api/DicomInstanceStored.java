/*
 * Receives a POST whose body is a DICOMweb instance path, pulls the study, series and instance
 * UIDs out of it with a regular expression, and cuts off the store path before "/dicomWeb". When
 * all three UIDs are found, it builds a StorescpReg command line and hands it to an AddTask run at
 * the Registration role, logging whether it started. The response status is set to 204 No Content
 * whether or not a task was queued.
 */
package com.calretro.cloud.pacs.v10api;

import com.calretro.cloud.pacs.Utils;
import com.calretro.pacs.intracom.cmds.AddTask;
import com.calretro.pacs.serverrole.Role;

import mellevex.util.Helper;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class DicomInstanceStored
 */
@WebServlet("/dicomInstanceStored")
public class DicomInstanceStored extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /**
     * Compiled once in the constructor and shared by all requests; a compiled Pattern can be used
     * by concurrent threads.
     */
    private Pattern pattern;

    /**
     * @see HttpServlet#HttpServlet()
     */
    public DicomInstanceStored() {
        super();
        // Path segments before dicomWeb may not contain slashes, whitespace, quotes or
        // backslashes, and the UIDs may contain only digits and dots.
        pattern = Pattern.compile("^projects/[^/\\s\"\\\\]+/locations/[^/\\s\"\\\\]+/datasets/[^/\\s\"\\\\]+/dicomStores/[^/\\s\"\\\\]+/dicomWeb/studies/(?<study>[0-9\\.]+)/series/(?<series>[0-9\\.]+)/instances/(?<instance>[0-9\\.]+)$");
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        Helper.DEBUG("v10api", "DicomInstanceStored is called");
        try {
            String study = null, series = null, instance = null;
            String dicomStorePath = null;
            String reply = Utils.ReadInputStreamToString(req.getInputStream());
            if (reply != null) {
                Helper.DEBUG("v10api", "DicomInstanceStored is called with: \"" + reply + "\"");

                // input is pretty much "gcpPath"
                Matcher matcher = pattern.matcher(reply);
                // matches() needs the whole body to fit, so extra text such as a trailing newline
                // leaves all three UIDs null.
                if (matcher.matches()) {
                    study = matcher.group("study");
                    series = matcher.group("series");
                    instance = matcher.group("instance");
                }

                // For
                // "projects/p/locations/l/datasets/d/dicomStores/s/dicomWeb/studies/1.2/series/3.4/instances/5.6"
                // this keeps "projects/p/locations/l/datasets/d/dicomStores/s".
                int pathIndex = reply.indexOf("/dicomWeb");
                if (pathIndex >= 0) {
                    dicomStorePath = reply.substring(0, pathIndex); // no delimeter
                }

            }

            // Unless the pattern matched, no task is created and the request still gets 204.
            if ((study != null) && (series != null) && (instance != null)) {
                Helper.INFOLOG("v10api", "DicomInstanceStored is called with study:\"" + study + "\", series: \""
                        + series + "\", instance: \"" + instance + "\"\", dicomStorePath: \"" + dicomStorePath);

                StringBuilder cmd;

                cmd = new StringBuilder();
                cmd.append("cases.StorescpReg"); // StorescpReg
                cmd.append(" -r");
                cmd.append(" -s \"" + study + "\"");
                // The instance UID is passed with a "GCP." prefix, giving "GCP.5.6" in the example
                // above.
                cmd.append(" -f \"GCP." + instance + "\"");
                cmd.append(" -g \"" + dicomStorePath + "\"");

                AddTask task = new AddTask(null, "STORESCPREG", cmd.toString());

                boolean taskStarted = false;
                try {
                    // Any exception leaves taskStarted false, so the failure is also logged below.
                    taskStarted = (boolean) task.runAt(Role.Registration);
                } catch (Exception e) {
                    Helper.ERRORLOG("v10api",
                            "DicomInstanceStored can't start StorescpReg task, because: " + e.getMessage());
                    Helper.defaultCatch(e);
                }

                if (taskStarted) {
                    Helper.DEBUG("v10api", "DicomInstanceStored started StorescpReg task");
                } else {
                    Helper.ERRORLOG("v10api", "DicomInstanceStored couldn't start StorescpReg task");
                }

            }
        } catch (IllegalArgumentException ex) {
            Helper.defaultCatch(ex);
        } catch (IOException ex) {
            Helper.defaultCatch(ex);
        }

        resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
    }

}
