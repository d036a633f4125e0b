/*
 * Dispatches autotest requests by path to AutoTestLink subclasses. For each GET or POST, doWork
 * maps the servlet path to a class in registry and creates a new instance for that request. It
 * then calls initAutotestLink, log and process in that order, because process relies on the
 * session, writer and user set by the first call. Unknown paths get 404. Rights or session
 * failures print the registration error through the link, and any other failure prints an error
 * that carries the exception message.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AutoTestServlet extends HttpServlet 
{
	private static final Logger logger = LogManager.getLogger("com.calretro.epws.link.autotest.AutoTestServlet");
	private static final long serialVersionUID = 1L;

	/**
	 * Paths are the servlet path below /epws, including the ".epatw" suffix.
	 */
	static Map<String,Class<?>> registry = new HashMap<String,Class<?>>();
	/**
	 * Each class listed must extend AutoTestLink and have a no-argument constructor; otherwise the
	 * lookup in doWork fails and the request gets 404.
	 */
	static
	{
		registry.put ("/autotest/archivelistExternal.epatw", ArchiveListExternal.class);
		registry.put ("/autotest/archivelist.epatw", ArchiveList.class);
		registry.put ("/autotest/archiveOper.epatw", ArchiveOper.class);
		registry.put ("/autotest/checkIntegrity.epatw", CheckIntegrity.class);
		registry.put ("/autotest/deviceInfo.epatw", DeviceInfo.class);
		registry.put ("/autotest/deviceOper.epatw", DeviceOper.class);
		registry.put ("/autotest/folderOper.epatw", FolderOper.class);
		registry.put ("/autotest/getDotcomConfig.epatw", GetDotcomConfig.class);
		registry.put ("/autotest/getTimezoneInfo.epatw", GetTimezoneInfo.class);
		registry.put ("/autotest/listAction.epatw", ListAction.class);
		registry.put ("/autotest/listOper.epatw", ListOper.class);
		registry.put ("/autotest/mergeStudies.epatw", MergeStudies.class);
		registry.put ("/autotest/moveStudy.epatw", MoveStudy.class);
		registry.put ("/autotest/operStudy.epatw", OperStudy.class);
		registry.put ("/autotest/userOper.epatw", UserOper.class);
		registry.put ("/autotest/splitStudy.epatw", SplitStudy.class);
		registry.put ("/autotest/taskdResource.epatw", TaskdResource.class);
		registry.put ("/autotest/checkStudies.epatw", CheckStudies.class);
		registry.put ("/autotest/getStoreState.epatw", GetStoreState.class);
		registry.put ("/autotest/md5ArchivedStudy.epatw", Md5ArchivedStudy.class);
		registry.put ("/autotest/md5.epatw", Md5.class);
		registry.put ("/autotest/q3.epatw", Q3.class);
		registry.put ("/autotest/waitForQueue.epatw", WaitForQueue.class);
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		doWork(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doWork(request, response);
	}

	private void doWork(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		AutoTestLink link = null;
		// the links stand under /epws/ of the root web application; the registry names the path below it
		String path = request.getServletPath().replaceFirst("^/epws/", "/");
		try
        {
			// An unknown path gives a null class, so the next line throws NullPointerException;
			// that, like a failure to create or cast the instance, is caught as Throwable and
			// answered with 404.
			Class<?> c = registry.get(path);
			link = (AutoTestLink) c.getDeclaredConstructor().newInstance();
        }
        catch (Throwable th)
        {
			logger.error("No service found for '" + path + "'");
			response.sendError(404);
			return;
        }

		try 
		{
			link.initAutotestLink(request, response);
			link.log(path);
			link.process();
		} 
		catch (InsufficientRightsException e) 
		{
			// Both authorization failures answer with the same registration message, already in
			// the text/plain format, because initAutotestLink creates out before any check runs.
			logger.error("Authorization to '" + path + "' failed: No rigths");
			link.printSessionError();
			return;
		}
		catch (SessionException ex) 
		{
			logger.error("Authorization to '" + path + "' failed: " + ex.getMessage());
			link.printSessionError();
			return;
		}
        catch (Throwable th)
        {
			// Any other failure, including one thrown by process after some output was written, is
			// logged and followed by a FAILED block; the message may be null.
			logger.catching(th);
		    link.printError(String.format("Exception caught: %s", th.getMessage()));
            return;
        }
	}

}
