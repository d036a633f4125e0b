/*
 * Answers a viewer's prefetch request over HTTP GET. It needs a ViewerClient header, resolves or
 * creates a prefetch session for that viewer, and refuses with 403 any request whose session is
 * not a PrefetchSession bound to the same viewer id. After a license check it builds a worklist
 * table descriptor for the cases page from the user's saved table parameters, rights flags and top
 * cells, then attaches a WorklistResultImpl with the fields to refresh. The plain-text body is
 * whatever WorklistToolbox.doPrefetch returns for the session. Errors from the database lookup and
 * from doPrefetch are only printed as stack traces, and the status is left as it is.
 */
package com.calretro.pacs.prefetch;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.ActionCell;
import com.calretro.pacs.app.broker.table.internals.BatchHeader;
import com.calretro.pacs.app.broker.table.internals.ColumnImpl;
import com.calretro.pacs.app.broker.table.internals.FieldsTopCell;
import com.calretro.pacs.app.broker.table.internals.FiltersTopCell;
import com.calretro.pacs.app.broker.table.internals.PageTopCell;
import com.calretro.pacs.app.broker.table.internals.SeparatorTopCell;
import com.calretro.pacs.app.broker.table.internals.SimpleHeader;
import com.calretro.pacs.app.broker.table.internals.SortsTopCell;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.ComboAction;
import com.calretro.pacs.app.broker.table.internals.imtables.ExpansionModesTopCell;
import com.calretro.pacs.app.broker.table.internals.imtables.ListsTopCell;
import com.calretro.pacs.app.broker.table.internals.imtables.LocalOnlyTopCell;
import com.calretro.pacs.app.broker.table.internals.imtables.PriorityFirstTopCell;
import com.calretro.pacs.app.broker.table.internals.imtables.RelevantCheckbox;
import com.calretro.pacs.app.broker.table.internals.imtables.SeeDeletedTopCell;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistResultImpl;
import com.calretro.pacs.common.descriptors.usermanager.EffectiveRight;
import com.calretro.pacs.common.descriptors.usermanager.Envelope;
import com.calretro.pacs.common.descriptors.usermanager.PacsRight;
import com.calretro.pacs.common.descriptors.usermanager.PrefetchSession;
import com.calretro.pacs.common.descriptors.usermanager.Session;
import com.calretro.pacs.common.descriptors.usermanager.User;
import com.calretro.pacs.common.interfaces.action.Action;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.Column;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TopCell;
import com.calretro.pacs.common.interfaces.table.WorklistProperties;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.exception.SessionException;
import com.calretro.pacs.services.usermanager.tomcat.EnvelopeManager;
import com.calretro.pacs.services.usermanager.tomcat.MissingSession;
import com.calretro.pacs.services.usermanager.tomcat.Sessita;

import mellevex.exception.IMException;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.Defs;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.WorklistToolbox;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.types.string.IMTypeiS;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The PrefetchServlet is used by viewers to obtain a return stream suitable for
 * prefetching documents for the viewer.
 * 
 * Requests must carry the viewer id in the "ViewerClient" request header; when
 * no session exists yet, a prefetch session is created for that viewer.
 */
public class PrefetchServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	/**
	 * Declared synchronized, so a single servlet instance handles one GET at a time, and
	 * concurrent prefetch requests wait on this servlet's monitor.
	 */
	protected synchronized void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException
	{
		String viewerId = request.getHeader("ViewerClient");
		// A missing header ends the request with 403 before any session lookup, so no prefetch
		// session is ever created without a viewer id.
		if (null == viewerId)
		{
			// not allowed if viewerId isnt set.
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		// With MissingSession.NOTHROW the code expects getSession to return null when the request
		// carries no session, and that case is handled just below.
		Sessita sessita = Sessita.Create(request, response, MissingSession.NOTHROW);
		Session session = sessita.getSession();
		if (null == session)
		{
			EnvelopeManager envelopeManager = sessita.getEnvelopeManager();
			try
			{
				// The new envelope is created for the header's viewer id and then checked to
				// obtain the Session object. A SessionException from either call ends the request
				// with 403.
				Envelope envelope = envelopeManager
						.createPrefetchSession(viewerId);
				session = envelopeManager.check(envelope);
			}
			catch (SessionException ex)
			{
				ex.printStackTrace();
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
		}
		
		// A session found on the request may be of another kind. It is refused, and its id and the
		// caller's address are logged.
		if (!(session instanceof PrefetchSession))
		{
			Helper.ERRORLOG("PrefetchServlet called with non PrefetchSession ("
					+ session.getSessionId() + ") from "
					+ request.getRemoteAddr());
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		
		PrefetchSession prefetchSession = (PrefetchSession)session;
		// Binds the session to one viewer: a session created for viewer A but sent with header
		// ViewerClient B fails here with 403.
		if (!prefetchSession.getViewerId().equals(viewerId))
		{
			Helper.ERRORLOG("PrefetchServlet",
					"Received viewerId ("
							+ viewerId
							+ ") doesn't match the PrefetchSession's ("
							+ prefetchSession.getSessionId()
							+ ") viewerId ("
							+ prefetchSession.getViewerId() + ")");
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		
		// Every accepted request gets the session id back as authtoken=<id> in the IMSet-Cookie
		// header, including when the session was only created above.
		response.addHeader("IMSet-Cookie", "authtoken=" + sessita.getEnvelopeManager().getSessionId());
		
		  PrintWriter out = response.getWriter();
		  
		  String thisPageFN = "/cases/index.jsp";
		  // These constructions discard their results and only run the constructors of the three
		  // type classes before the table is built.
		  new IMTypeDA_TM();
		  new IMType();
		  new IMTypeiS();
		  
		  // we need to license check
		  if (!TabBean.hasLicense(256))
		  {
			  out.println(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_PREFETCH_LICENSE"));
			  return;
		  }
		  boolean isUpdate = false;
		  String tName = "default";
		  
		  try {
			// The returned connection is not kept. A SQLException is printed and processing goes
			// on.
			IMEnv.getDB();
		  } catch (SQLException e1) {
			e1.printStackTrace();
		  }
		
		  String viewerVersion = request.getHeader("ViewerVersion");
		  if (null == viewerVersion)
		  {
			viewerVersion = "";
		  }
	  
		response.setContentType("text/plain");
		User user = session.getUser();
		// Each right is read once into a local flag. The flags drive the rights codes and the
		// choice of top cells below.
		EffectiveRight userRights = session.getRights();
		boolean isAdmin = userRights.hasAdminRight();
	    boolean hasFrwdRight = userRights.hasRight(PacsRight.ForwardExport);
	    boolean hasCopyRight = userRights.hasRight(PacsRight.Copy);
	    boolean hasEditRight = userRights.hasRight(PacsRight.Edit);
	    boolean hasSchedulingRight = userRights.hasRight(PacsRight.Scheduling);
	    boolean hasOpenRight = userRights.hasRight(PacsRight.Open);
	    boolean hasReportRight = userRights.hasRight(PacsRight.Report);
	    boolean hasTranscribeRight = userRights.hasRight(PacsRight.Transcribe);
	    boolean hasDeleteRight = userRights.hasRight(PacsRight.Delete);
	    boolean hasSupportRight = userRights.hasRight(PacsRight.Support);
	    boolean hasDumpRight = userRights.hasRight(PacsRight.Dump);
	    boolean hasScanRight = userRights.hasRight(PacsRight.Scan);
	    
	    Defs casesDefs = new Defs(session);

	    // Retrieving table params; using plain text default parameters otherwise
	    WorklistTableParams tparams = null;
	    // The table broker is looked up through the Connector singleton by its Caller key.
	    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);      
	    try {
	    	// Loads the user's saved parameters for the table named "default". Any exception is
	    	// written only to the debug log under the cases page name.
	    	tparams = tb.getWorklistTableParams(user.getUserId(),  tName, true);
	    } catch (Exception e) {
	    	Helper.DEBUG("cases/index.jsp", Helper.throwable2String(e));
	    	
	    }
	    // Registers the cases page defaults: page 1, the Defs page size and refresh time, and
	    // changed-first set to "false".
	    tparams.setDefaults("/cases/index.jsp",tb.getListDescriptor(),session);
	    tparams.setDefaultPage (1);
	    tparams.setDefaultPageSize (Defs.pageSize);
	    tparams.setDefaultRefreshTime (Defs.refresh);
	    tparams.setDefaultChangedFirst ("false");
	    
	    String onload = "";

	    String globalNoPass = "r_no_refresh,r_setc";

	    String passPars =  tparams.getPassParams ();


	        // This descriptor is marked as not updating, and WorklistResultImpl later reads that
	        // flag through isUpdating().
	        TableDescriptor  tdesc = tb.getTableDescriptor ("/cases/index.jsp",true,true,true,true);
	        tdesc.setIsUpdating(false);
	        // The refresh config path comes from the CONF environment entry; for example,
	        // CONF=/opt/conf gives /opt/conf/wlrefresh.cfg.
	        tdesc.setRefreshConfigFileName(IMEnvBase.getEnv("CONF") + "/wlrefresh.cfg");

	        // The pass parameters are URL-encoded as UTF-8 into cTableParams, and the pass fields
	        // are appended after them as returned.
	        String relevParams = "&cTableParams=" +Helper.URLEncodeUTF8( passPars) +  tparams.getPassFields ();
	        Properties extraProperties = new Properties ();
	        // These properties feed getWorklistProperties: Rights carries the string form of the
	        // effective rights, and BackParams is empty.
	        extraProperties.setProperty ("Rights", userRights.getStringRepresentation ());
	        extraProperties.setProperty ("RelevParams",relevParams);
	        extraProperties.setProperty ("BackParams","");

	        WorklistProperties tprop = tb.getWorklistProperties (extraProperties);
	        FieldManager fm  = EntryLayoutFactory.getDefaultFieldManager (session,"pacsStudy");
	        tdesc.setTableParams (tparams);
	        tdesc.setTablePackage ("mellevex.imtables");
	        
	        tdesc.setTableProperties (tprop);
	        tdesc.setFieldManager(fm); 

	        tdesc.setSortDepth(3);

        // Builds a lower-case letter code of the user's rights. For example, open, edit and
        // scheduling without delete give "oes", then "d" with maxStat -10, so "oesd". With the
        // delete right maxStat is 100. A folder list adds "d" even without either right.
        String rights = "";
        int maxStat = 0;
          if (hasOpenRight) rights += "o";
          if (hasEditRight) rights += "e";
          if (hasSchedulingRight) rights += "s";
          if (hasDeleteRight || hasSchedulingRight || tparams.isFolder()) {
            rights += "d";
            maxStat = (hasSchedulingRight && !hasDeleteRight)? -10 : 100;
          }
          if (hasCopyRight) rights += "c";
          if (isAdmin) rights += "a";

          Set<String> targets = MelviLorToolbox.getForwardTargets(user.getUserId());
          // "f" is added only when the user has at least one forward target.
          if (!targets.isEmpty())  rights += "f";
          // "p" needs SuppressLocalOnly to be "false" in the GUI config, which is also the default
          // when it is unset, plus an archive and a non-folder list.
          if ("false".equals(IMEnv.getConfigProperty(IMEnv.GUI_CONF, "SuppressLocalOnly", "false"))
              && WorklistToolbox.hasArchive() && !tparams.isFolder())  rights += "p";
          // "l" goes to anyone who can report, transcribe, edit or open.
          if (hasReportRight || hasTranscribeRight || hasEditRight || hasOpenRight) rights += "l";

        ComboAction comboAction = null;
        SimpleHeader qvHeader = null;
        List<TopCell> topCell = new ArrayList<TopCell>();
                FiltersTopCell fl = new FiltersTopCell((TableDescriptorImpl)tdesc,null,
                        false,new String[0],true);
                // isUpdate is false here, so the full top bar is built: lists, fields, filters and
                // sorts, then expansion modes, then priority-first, with separators between the
                // groups.
                if (!isUpdate) {
                	boolean isDedicated = prefetchSession.isRegisteredViewer();
                  topCell.add(new ListsTopCell(0,(TableDescriptorImpl)tdesc,casesDefs.getUser(),isAdmin,false));
                  topCell.add(new FieldsTopCell((TableDescriptorImpl)tdesc,null,true));
                  topCell.add(new FiltersTopCell((TableDescriptorImpl)tdesc,null,
                        false,new String[0],true));
                  topCell.add(new SortsTopCell((TableDescriptorImpl)tdesc,null,false,true));
                  topCell.add( new SeparatorTopCell(tprop,4));
                  topCell.add(new ExpansionModesTopCell((TableDescriptorImpl)tdesc));
                  topCell.add( new SeparatorTopCell(tprop,4));
                  topCell.add(new PriorityFirstTopCell((TableDescriptorImpl)tdesc));
                  // Only registered viewers get the local-only cell. Admins also get a separator
                  // and the see-deleted cell.
                  if (isDedicated) topCell.add(new LocalOnlyTopCell((TableDescriptorImpl)tdesc));
                  if (isAdmin) {
                    topCell.add(new SeparatorTopCell(tprop,4));
                    topCell.add(new SeeDeletedTopCell((TableDescriptorImpl)tdesc));
                  }
                }
              Column col = null;
                // The page cell is added outside the isUpdate branch and is the last top cell in
                // the list.
                topCell.add(new PageTopCell(tprop,tparams));
              Action[] act = new Action[2];
              act[0] = new RelevantCheckbox(tprop,"SYUI","cGr",null,true, false, true);
              act[1] = comboAction;
              // The batch combo gets an upper-case code. For example, open, scheduling and edit on
              // a non-folder list give "ODEM"; on a folder the "M" is left out, giving "ODE".
              rights = "";
              if (hasOpenRight) rights+="O";
              if (hasDeleteRight || hasSchedulingRight) rights+="D";
              if (!targets.isEmpty()) rights+="F";
              if (hasEditRight)  {
                rights+="E";
                if (!tparams.isFolder()) rights+="M";
              }
              if (hasReportRight) rights+="R";
              Action[] batchAct = new Action[1];
              batchAct[0] = new ComboAction(tdesc,1,rights);
              // The batch header and the per-row action cell share the SYUI field, and the column
              // is registered as the extra column "_FIRST".
              col = new ColumnImpl(new BatchHeader(batchAct), new ActionCell("SYUI",act),"SYUI");

                tdesc.addExtraColumn("_FIRST",col);
  
            // The collected cells are copied into an array in the order they were added.
            tdesc.setTopCells(topCell.toArray(new TopCell[0]));


        WorklistResult result = null;
        // The result takes the descriptor's updating flag, which is false as set above.
        result = new WorklistResultImpl(session,tdesc,tdesc.isUpdating(),false );

        // registered viewers also refresh the LOAD field
        if (prefetchSession.isRegisteredViewer())
        {
        	// Apart from LOAD the two field lists are the same and in the same order.
        	result.setRefreshingFields(new String[] {"STAT", "LOAD", "NOBJ", "NIMG", "NSER", "SSIZ", "ATNM"});
        }
        else
        {
        	result.setRefreshingFields(new String[] {"STAT", "NOBJ", "NIMG", "NSER", "SSIZ", "ATNM"});
        }
        // The result is attached only after its refresh fields are set.
        tdesc.setResult(result);
        
        
	    try {
			// The body is the text doPrefetch returns for the prefetch session, its session id,
			// the request info and the "/cases/" base path. An IMException or SQLException is only
			// printed, and the body stays empty.
			out.print(WorklistToolbox.doPrefetch (prefetchSession, sessita.getEnvelopeManager().getSessionId(), sessita.getRequestInfo(), "/cases/"));
		} catch (IMException | SQLException e) {
			e.printStackTrace();
		}
  }

}
