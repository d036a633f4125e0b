/*
 * Handles GET and POST by dispatching on the exact request URI. The activity-sign path runs
 * without a session. Every other path first needs a valid session, then goes to the study host
 * lookup, the study task listing, or the default viewer page built by GetpbsToolbox. The default
 * page either gathers studies from the request parameters or restores a ViewerOpenContext from the
 * session store by cViewerContextId, building worklist results and stepping to the previous or
 * next study as needed. After the page is sent, the toolbox's incremental context is written back
 * into that stored context for the next call.
 */
package com.calretro.getpbs.server;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.WorklistProperties;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.common.libs.SessionStore;
import com.calretro.pacs.common.libs.ViewerOpenContext;
import com.calretro.pacs.common.types.QueryPart;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.intracom.frmw.CourierException;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutElem;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ListLayout;
import com.calretro.pacs.toolbox.ListToolbox;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;

import mellevex.exception.IMException;
import mellevex.jsputil.Defs;
import mellevex.jsputil.GetpbsToolbox;
import mellevex.jsputil.RedirectToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.jsputil.ViewSessionProps;
import mellevex.jsputil.WorklistToolbox;
import mellevex.util.Helper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One-page web viewer and utility commands servlet.
 * <p>
 * Example call, to get the URL of the host serving the specified study:<br>
 * <p>
 *   {@code http://...../GetPbs/getHostForStudy?cStudy=1.2.3..}
 * <p>
 * Example call, to get information about the tasks belonging to the specified studies:<br>
 * <p>
 * {@code http://...../GetPbs/getStudiesTasks?cStudy=1.2.3..&cStudy=1.4.5..}
 * <p>
 * All calls except the activity sign require a valid session.
 */
public class GetPbsServlet
    extends HttpServlet
{
    private static final long serialVersionUID = 4291007607394164640L;

    /**
     * Resolved once when the class loads and shared by all requests; only getWorklistResult uses
     * it.
     */
    private static TableBrokerFacade tableBroker = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

    /**
     * Compared for exact equality with the request URI, which excludes the query string, so a
     * different context path or trailing segment does not match.
     */
    public static final String GETSTUDIESTASKS_PATH = "/GetPbs/getStudiesTasks";

    public static final String ACTIVITYSIGN_PATH = "/GetPbs/activitySign";
    
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // Throwables are caught and logged here and not rethrown, so the client gets whatever
        // status and body were set before the failure.
        try
        {
            doWork(request, response);
        }
        catch (Throwable th)
        {
            Helper.ERRORLOG("GetPbsServlet EXCEPTION:"+Helper.throwable2String(th));
        }
    }
    
    
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try
        {
            doWork(request, response);
        }
        catch (Throwable th)
        {
            Helper.ERRORLOG("GetPbsServlet EXCEPTION:"+Helper.throwable2String(th));
        }
    }
    
    /**
     * Sets the Error header, logs the message and sets the status, but writes no body, so each
     * caller prints its own error text afterwards.
     */
    private void errorHeader(final HttpServletResponse response, final String strError, final int status)
    {
        setHeader(response, "Error", strError);
        Helper.ERRORLOG(strError);
        response.setStatus(status);
    }
    
    
    private void setHeader(final HttpServletResponse response, final String header, final String value)
    {
        // addHeader, not setHeader, so each exposed header adds its own entry and a browser's
        // cross-origin script can read it.
        response.addHeader("Access-Control-Expose-Headers", header);
        response.setHeader(header, value);
    }
    
    
    /** Redirects to the closest host serving the study, or, if the current host is the right one,
     *  returns its URL in the {@code TargetHost} header.
     */
    private void doGetHostForStudy(final Session session, final HttpServletRequest request, final HttpServletResponse response) throws IOException
    {
        // CORS headers are set before validation so that error replies can also be read
        // cross-origin.
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setHeader("Access-Control-Allow-Methods", "GET, POST,PUT");

        final String study = request.getParameter("cStudy");
        
        // An empty cStudy value is rejected in the same way as a missing one.
        if(study == null || study.length() == 0)
        {
            errorHeader(response, "missing cStudy parameter", HttpServletResponse.SC_BAD_REQUEST);
            response.getWriter().println("ERROR: missing cStudy parameter");
            return;
        }

        String redirURL;
        try
        {
            // A non-null result is the base URL of another host to redirect to; null means this
            // host answers the call itself.
            redirURL = RedirectToolbox.getClosestRedirectForStudy(session, study, request.isSecure());
        }
        catch(IMException ime)
        {
            errorHeader(response, ime.getMessage(), 422); // Unprocessable Entity (WebDAV; RFC 4918)
            response.getWriter().println("ERROR: " + ime.getMessage());
            return;
        }
        
        if(redirURL != null)
        {
        	// Replays the same call on the target host by appending the original URI and query
        	// string to its base URL, e.g. base + /GetPbs/getHostForStudy?cStudy=X.
        	redirURL += request.getRequestURI() + "?" + request.getQueryString();
            // The session ID is appended only when the caller did not send ParentSession, so a
            // request that is already redirected does not get a second copy.
            if(request.getParameter("ParentSession") == null) redirURL += "&ParentSession=" + session.getSessionId();
        	response.sendRedirect(redirURL);
        }
        else
        {
           final String th = request.getRequestURL().toString();
           // Cuts the request URI off the full URL, leaving scheme, host and port; if the URL is
           // the base followed by /GetPbs/getHostForStudy, only the base remains.
           final String targetHost = th.substring(0, th.length() - request.getRequestURI().length());
           setHeader(response, "TargetHost", targetHost);
           // The session ID is echoed back only when the caller passed ParentSession.
           if(request.getParameter("ParentSession") != null)
           {
                setHeader(response, "ParentSession", session.getSessionId());
           }
        
           response.getWriter().println("OK");
        }
    }


    /** Returns a list of XML entries for each study enumerating the possible tasks and the number of their occurrence with respect to the study. 
     *  
     *  Expected parameters:
     *  <ul>
     *  <li>{@code cStudy} The UID(s) of the studie(s)</li>
     *  </ul>
     */
    private void doGetStudiesTasks(final Session session, final HttpServletRequest request, final HttpServletResponse response) throws IOException
    {
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setHeader("Access-Control-Allow-Methods", "GET, POST,PUT");

        // getParameterValues collects every repeated cStudy parameter, one UID per occurrence.
        final String[] study = request.getParameterValues("cStudy");
        
        final PrintWriter out = response.getWriter();
        if(study == null || study.length == 0)
        {
            errorHeader(response, "missing cStudy parameter", HttpServletResponse.SC_BAD_REQUEST);
            out.println("ERROR: missing cStudy parameter");
            return;
        }

        try
        {
            final Map<String, Map<StudyToolbox.TaskFilterType,Integer>> res = StudyToolbox.getStudiesTasks(study);
            out.println("<StudiesTasks>");
            
            // Output follows the request order of UIDs, not the map's order, so a UID repeated in
            // the request produces repeated Study elements.
            for(final String s : study)
            {
                final Map<StudyToolbox.TaskFilterType,Integer> entry = res.get(s);
                out.println("  <Study>");
                // The UID is URL-encoded in UTF-8 before it goes into the element text.
                out.println("    <UID>" + Helper.URLEncodeUTF8(s) + "</UID>");
                for(final StudyToolbox.TaskFilterType tft : entry.keySet())
                {
                    // Each task filter type becomes an element named by its m_name that holds its
                    // occurrence count for this study.
                    out.println("    <" + tft.m_name + ">" + entry.get(tft) + "</" + tft.m_name + ">");
                }
                out.println("  </Study>");
            }
            
            out.println("</StudiesTasks>");
        }
        catch(CourierException ce)
        {
            // Output already printed before the exception stays in the response body.
            Helper.defaultCatch(ce);
        }
    }

    
    private void doWork(HttpServletRequest request, HttpServletResponse response) 
        throws Exception 
    {
        // Checked before the session lookup, so the activity sign works without a session.
        if(ACTIVITYSIGN_PATH.equals(request.getRequestURI()))
        {
            ViewSessionProps.doActivitySign(request,response);
            return;
        }
        
        final Session session;
        try
        {
            // On SessionException the reply is 401 with an Error header and an empty body.
            session = UserRequestResponseToolbox
                        .getEnvelopeManagerSession(request, response);
            
        }catch (SessionException se)
        {
            response.setContentType("text/html");
            errorHeader(response, "Invalid session: " + se.getMessage(), HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
            
        if("/GetPbs/getHostForStudy".equals(request.getRequestURI()))
        {
            doGetHostForStudy(session, request, response);
            return;
        }
        
        if(GETSTUDIESTASKS_PATH.equals(request.getRequestURI()))
        {
            doGetStudiesTasks(session, request, response);
            return;
        }
        
        final PrintWriter out = response.getWriter();
        GetpbsToolbox getpbsToolbox = null;
        ViewerOpenContext openContext = null;
        
        // The presence of this parameter selects between a fresh open from request parameters and
        // reuse of a stored viewer context.
        String parViewerContextId = request.getParameter("cViewerContextId");
        
        // No viewerContextId: normal getpbs behaviour
        // Have viewerContextId: use the context accessible by the viewerContextId
        if(null==parViewerContextId)
        {
            // Studies come from the raw request parameter map and are checked before the response
            // is built.
            getpbsToolbox = new GetpbsToolbox(session);
            getpbsToolbox.collectAndCheckStudiesToOpen(session, request.getParameterMap());
        }else
        {
            SessionStore store = SessionStore.getInstance(session);
            openContext = store.getViewerOpenContext(parViewerContextId);
            if(null==openContext)
            {
                out.println("ERROR: Invalid viewer context id!");
                response.setStatus(404);
                return;
            }
            // Besides the lookup succeeding, the stored context's own ID must equal the requested
            // one, or the reply is 404.
            if(!openContext.getContextId().equals(parViewerContextId))
            {
                out.println("ERROR: Wrong viewer context id!");
                response.setStatus(404);
                return;
            }
            WorklistResult worklistResult = null;
            // The whole table is listed, and the global restriction is lifted when the context
            // carries a non-empty access map.
            if (openContext.getTheList() != null)
            {
                worklistResult = getWorklistResult(session, openContext.getTheList(), true, !openContext.getAccessMap().isEmpty());
            }                
            
            getpbsToolbox = new GetpbsToolbox(session, openContext, worklistResult, openContext.isPrevNext());
            // With an access map, the toolbox also receives a second result that keeps the
            // restriction, so it holds both the lifted and the restricted views.
            if (openContext.getTheList() != null && !openContext.getAccessMap().isEmpty())
            {
                getpbsToolbox.setRestrictedWR(getWorklistResult(session, openContext.getTheList(), true, false));
            }
            if (openContext.isPrevNext())
            {
                String cOp = request.getParameter("cOp");  // prev or next 
                if (null != cOp)
                {
                    // This result is built with listWholeTable false; the prev/next lookup narrows
                    // it further with the MAINST>=0 query part.
                    WorklistResult wrForPrevNext = getWorklistResult(session, openContext.getTheList(), false, false);
                    String[] studyUids = WorklistToolbox.getPrevNextStudy(wrForPrevNext, openContext.getIncrementalContext(), new QueryPart(" and MAINST>=0"));
                    String studyUid = "";
                    // Index 0 is used for prev and index 1 for next; any other cOp value replaces
                    // the study list with a single empty UID.
                    if (cOp.equals("prev"))
                    {
                        studyUid = studyUids[0];
                    }
                    else if (cOp.equals("next"))
                    {
                        studyUid = studyUids[1];
                    }
                    // Overwrites the stored study list, so the following setStudies call opens
                    // only the chosen neighbour study.
                    openContext.setStudyList(Arrays.asList(new String[]{ studyUid }));
                }   
            }
            
            // Further open parameters were stored in the context
            if(null != openContext.getParameterMap())
                getpbsToolbox.setOpenParams("");          
            
            // The stored study list is converted to an array and opened with the stored relevants
            // flag and parameter map.
            getpbsToolbox.setStudies(session, (String[])openContext.getStudyList().toArray(new String[0]), 
                                             openContext.isOpenWithRelevants(), openContext.getParameterMap());
        }
        
        
        // The incremental context is read only after sendResponse, so the next prev/next call in
        // this viewer context starts from the state that this response produced.
        getpbsToolbox.sendResponse(request.getParameterMap(), session, new RequestInfo(request), response, request, session.getSessionId());
        if(null != openContext)
            openContext.setIncrementalContext(getpbsToolbox.getIncrementalContext());
        
    }
    
    /**
     * Builds table parameters and properties from a stored worklist element and queries the shared
     * broker; listWholeTable is passed through, and liftRestriction makes the result ignore the
     * global restriction.
     */
    public static WorklistResult getWorklistResult(Session session, ListElem worklistElem, boolean listWholeTable, boolean liftRestriction) throws EPException 
    {
        ListDescriptor ld = tableBroker.getListDescriptor();

        Properties filters = new Properties();
        WlLayoutElem layout = worklistElem.getFieldLayout();
        String sort = worklistElem.getSorts();
        // Defaults used when the element supplies nothing: no explicit fields, no compound lists
        // and empty filters.
        String[] fields = new String[0];
        List<String> compundLists = new ArrayList<String>();

        if (worklistElem != null)
        {
            compundLists = worklistElem.getCompoundLists();
            // The second argument is a caller tag passed to the filter decoder.
            filters = ListToolbox.getDecodedFilterProperties(worklistElem.getFilters(), "GetPbsServlet.getWorklistResult");
            // Explicit fields are taken only when both the column order and its field order exist.
            if(worklistElem.getColIdOrder() != null && worklistElem.getColIdOrder().getFieldOrder() != null)
                fields = worklistElem.getColIdOrder().getFieldOrder().toArray(new String[0]);
            if (worklistElem.isFolderView())
            {
                // Folder view switches the list descriptor to the element's folder owner and
                // folder name before the table params are derived from it.
                ld.setFolderState(worklistElem.getFolderUser(), worklistElem.getFolderName());
            }
        }

        // Merges the explicit column order with the layout's column IDs, so layout columns are
        // requested even when no column order is stored.
        fields = ListLayout.union(fields, ListLayout.getColids(layout)); 
       
        final WorklistTableParams tparams = tableBroker.getWorklistTableParams(ld, session);
        
        tparams.setDefaultFields(fields);
        // Sort keys are newline-separated; "A\nB" becomes ["A","B"], and a null sort gives no
        // default sort.
        tparams.setDefaultSort(sort != null ? sort.split("\n") : new String[0]);
        
        tparams.setDefaultRefreshTime(Defs.refresh);
        // Changed-first and priority-first ordering are turned off so that only the given sort
        // keys apply.
        tparams.setDefaultChangedFirst("false");
        tparams.setDefaultPriorityFirst("false");
        tparams.setFilters(filters);
        tparams.fillCompoundLists(compundLists);
        
        tparams.setIncremental(null);

        final String passPars = tparams.getPassParams();

        // RelevParams is "&cTableParams=" followed by the URL-encoded pass parameters, then the
        // pass fields appended unencoded.
        final String relevParams = "&cTableParams=" + Helper.URLEncodeUTF8(passPars) + tparams.getPassFields();

        final Properties extraProperties = new Properties();
        // The session's rights are passed as their string form together with the relevant
        // parameters to build the worklist properties.
        extraProperties.setProperty("Rights", session.getRights().getStringRepresentation());
        extraProperties.setProperty("RelevParams", relevParams);
        final WorklistProperties tprop = tableBroker.getWorklistProperties(extraProperties );
        
        final FieldManager fm = tableBroker.getIMSQLFieldManager("Dcfields", "Dctypes", new String[] { "Dcstudy", "CacheState"});
        final TableDescriptor tdesc = tableBroker.getTableDescriptor(true, true, false, false);
        tdesc.setIsUpdating(false);
        tdesc.setTableParams(tparams);
        tdesc.setTableProperties(tprop);
        tdesc.setFieldManager(fm);
        // The table descriptor carries the params, properties and field manager built above, with
        // the sort depth set to 3.
        tdesc.setSortDepth(3);
        
        WorklistResult result = tableBroker.getWorklistResult(session, tdesc, listWholeTable, true);
        if (liftRestriction)
        {
            // Applied after the query, on the returned result object.
            result.ignoreGlobalRestriction();
        }
        return result;
    }
}
