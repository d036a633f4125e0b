/*
 * Builds the text prefetch manifest a viewer client downloads, plus worklist helpers:
 * previous/next study lookup by incremental context, worklist queries for lists, filters and
 * single studies, and query-quality checks that end in confirmation or qualifier exceptions.
 * doPrefetch is the entry point: it checks the time window in prefetchEnabled, writes header
 * lines, then walks studies named in the request, the user's prefetch lists and forward lists,
 * first for complete and then for lite prefetching. Every push path goes through pushResult and
 * pushStudy into sendPrefetchingStudy, sharing one study set per request that drops duplicates and
 * caps the count via getLimit. The filter and list queries are created under one shared static
 * lock.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistTableParamsImpl;
import com.calretro.pacs.app.broker.table.internals.lists.GenericUserListImpl;
import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperNatSqlResult;
import com.calretro.pacs.common.interfaces.result.IncrementalContext;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.result.SingleRowResult;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.WorklistProperties;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.common.types.PrefetchDesc;
import com.calretro.pacs.common.types.QueryPart;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.actions.ActionForward;
import com.calretro.pacs.entities.actions.ActionPrefetch;
import com.calretro.pacs.entities.actions.BaseAction;
import com.calretro.pacs.helper.RequestHelper;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.ViewerDevice;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.QueryQualifierException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.PrefetchSession;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.ViewerSession;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.ActionDbToolbox;
import com.calretro.pacs.toolbox.ListDbToolbox;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMConfirmationException;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imtables.queryqualifier.QueryQualifier;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.OperLogEntry;
import mellevex.util.Syslog;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Static-only helper; its only shared state is the static lock and the cached limit map, both
 * common to every request in the JVM.
 */
public class WorklistToolbox {
    /**
     * Request parameter names read by getPrevNextStudy: PREVNEXTCONTEXT holds the incremental
     * context key, and ISPREV equal to the exact string true selects the previous neighbour, any
     * other value the next.
     */
    public static final String PREVNEXTCONTEXT = "PrevNextContext";
    public static final String ISPREV = "isPrev";

    /**
     * Serialises getWorklistResult together with the follow-up setting (ignoreGlobalRestriction,
     * setExpMode, ignoreRequiredFields) in the three query builders, so those two steps run as one
     * unit per call.
     */
    private static final Object worklistToolboxlock = new Object();

    /**
     * Request parameters naming studies asked for directly, read by pushRisList; the UID list
     * becomes a SYUI filter, the accession numbers with their PIDs become ACCN and PAID filters.
     */
    private static final String ADDSTUDYUIDS = "addStudyUIDs";
    private static final String ADDSTUDYPAIDS = "addStudyPIDs";
    private static final String ADDSTUDYACCNOS = "addStudyACCNOs";

    /**
     * Same parameters for the lite phase; pushRisList picks these when isLite is true.
     */
    private static final String ADDLITESTUDYUIDS = "addLiteStudyUIDs";
    private static final String ADDLITESTUDYPAIDS = "addLiteStudyPIDs";
    private static final String ADDLITESTUDYACCNOS = "addLiteStudyACCNOs";

    /**
     * Multi-valued parameter; each value is a result field name that sendPrefetchingStudy writes
     * as one extra header line per study.
     */
    private static final String ADDITIONALFIELDS = "additionalFields";

    public static String[] getPrevNextStudies(Session   session,
                                              Map<String, String[]> parameters,
                                              String    defaultPar,
                                              QueryPart validStudyFilter) throws SQLException {
        // Explicit values under defaultPar win; only when they are missing or empty is the
        // incremental context consulted, and then at most one study is returned.
        String[] res = MahagoniToolbox.getValues(parameters, defaultPar);
        if ((res == null) || (res.length == 0)) {
            String singleRes = getPrevNextStudy(session, parameters, validStudyFilter);
            if (singleRes != null)
                return new String[]{singleRes};
        }

        return res;
    }

    public static String getPrevNextStudy(Session   session,
                                          Map<String, String[]> parameters,
                                          QueryPart validStudyFilter) throws SQLException {
       // Without a non-empty context there is no neighbour to look up, so null is returned and the
       // caller keeps its own empty or null result.
       String pnc = MahagoniToolbox.getValue(parameters, PREVNEXTCONTEXT);
       if ((pnc != null) && (pnc.length() > 0))
               return ("true".equals(MahagoniToolbox.getValue(parameters, ISPREV))) ?
                   WorklistToolbox.getPrevStudy(session, pnc, validStudyFilter) :
                   WorklistToolbox.getNextStudy(session, pnc, validStudyFilter);

       return null;
    }

    @Deprecated
    public static String[] getPrevNextStudy(String incrementalContext, Session session,
                                            QueryPart validStudyFilter)
            throws SQLException {
        // Each call rebuilds the whole worklist query from the defaults of /cases/index.jsp for
        // the session user, so getPrevStudy and getNextStudy each run it once.
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        IncrementalContext ic = tb.getIncrementalContext(incrementalContext);

        WorklistTableParams tparams = tb.getWorklistTableParams(session.getUser().getUserId());
        ListDescriptor listDescriptor = new ListDescriptorImpl();
        tparams.setDefaults("/cases/index.jsp", listDescriptor, session);
        WorklistProperties tprop = tb.getWorklistProperties();

        FieldManager fm  = EntryLayoutFactory.getDefaultFieldManager(session, "pacsStudy");

        TableDescriptor tdesc = tb.getTableDescriptor("/cases/index.jsp", true, true, true, true);
        tdesc.setTableParams(tparams);
        tdesc.setTableProperties(tprop);
        tdesc.setFieldManager(fm);

        WorklistResult wr = tb.getWorklistResult(session, tdesc, false, true);

        // The returned array holds the previous study at index 0 and the next at index 1, as
        // getPrevStudy and getNextStudy read it.
        return wr.getNeighbourRowsByValues(ic.getSortingValues(), validStudyFilter);
    }

    public static String[] getPrevNextStudy(WorklistResult wr,
                                            IncrementalContext ic,
                                            QueryPart validStudyFilter)
            throws SQLException {
     // Variant for callers that already hold the worklist result and context, avoiding the rebuild
     // done by the deprecated overload.
     return wr.getNeighbourRowsByValues(ic.getSortingValues(), validStudyFilter);
    }

    public static String getPrevStudy(Session session, String incrementalContext,
                                      QueryPart validStudyFilter)
            throws SQLException {
        return getPrevNextStudy(incrementalContext, session, validStudyFilter)[0];
    }

    public static String getNextStudy(Session session, String incrementalContext,
                                      QueryPart validStudyFilter)
            throws SQLException {
        return getPrevNextStudy(incrementalContext, session, validStudyFilter)[1];
    }

    public static String getListJSON(Session session, String list, String search,
                                     String incrementalContext, int count) {
        return null;
    }

    private static String pushRisList(Session session, HttpServletRequest request, RequestInfo ri, String serverAddr,
                                      Set<String> studySet, String prefetchUser, Syslog slog, boolean isLite)
                                                                              throws IOException, IMException, SQLException {
        // Collects manifest blocks for studies named in the request; each filter set is queried
        // separately and pushed through pushResult, sharing studySet with the rest of doPrefetch.
        StringBuilder res=new StringBuilder();

        String uids=request.getParameter(isLite ? ADDLITESTUDYUIDS : ADDSTUDYUIDS);
        String[] additionalFields = request.getParameterValues(ADDITIONALFIELDS);
        PrefetchDesc prefetchDesc = new PrefetchDesc(prefetchUser, isLite);

        // UIDs are passed as one SYUI filter value exactly as received, separators included.
        if ((uids!=null)&&(uids.length()>0)) {
            Properties filters=new Properties();

            filters.setProperty("SYUI", uids);

            res.append(pushResult(session, ri, serverAddr, getWrForFilters(session, filters), studySet, prefetchDesc, slog, additionalFields));
        }

        String accnos=request.getParameter(isLite ? ADDLITESTUDYACCNOS : ADDSTUDYACCNOS);
        if ((accnos!=null)&&(accnos.length()>0)) {
            String paids= request.getParameter(isLite ? ADDLITESTUDYPAIDS : ADDSTUDYPAIDS);

            // Several PIDs mean accession numbers and PIDs are paired by position and grouped into
            // runs of equal consecutive PIDs, one query per run.
            if ((paids!=null)&&(paids.indexOf(';')!=-1)) {
                // several PAIDs
                String[] accnoArray = accnos.split(";");
                String[] paidArray  = paids.split(";");

                // The current run starts with the first PID; accnoBuilder collects the run's
                // accession numbers, each prefixed with a semicolon.
                String paid=paidArray[0];
                StringBuilder accnoBuilder = new StringBuilder();

                for (int i=0; i<accnoArray.length; i++) {
                    // A PID change closes the current run. Example: accnos A1;A2;A3 with PIDs
                    // P1;P1;P2 gives run P1 with A1;A2 at i=2, then P2 with A3 after the loop.
                    // Only adjacent equal PIDs merge, and accession numbers beyond the last PID
                    // join the last run.
                    if ((i<paidArray.length)&&(!paid.equals(paidArray[i]))) {
                        Properties filters=new Properties();

                        filters.setProperty("PAID", paid);
                        // substring(1) drops the leading semicolon added by each append.
                        filters.setProperty("ACCN", accnoBuilder.substring(1));

                        res.append(pushResult(session, ri, serverAddr, getWrForFilters(session, filters), studySet, prefetchDesc, slog, additionalFields));

                        paid=paidArray[i];
                        accnoBuilder =new StringBuilder();
                    }

                    accnoBuilder.append(";"+accnoArray[i]);
                }

                // The last run never meets a PID change inside the loop, so it is pushed here.
                Properties filters=new Properties();

                filters.setProperty("PAID", paid);
                filters.setProperty("ACCN", accnoBuilder.substring(1));

                res.append(pushResult(session, ri, serverAddr, getWrForFilters(session, filters), studySet, prefetchDesc, slog, additionalFields));
            }
            else {
                // only one PAID
                Properties filters=new Properties();
                if ((paids!=null)&&(paids.length()>0)) {
                    filters.setProperty("PAID", paids);
                }
                filters.setProperty("ACCN", accnos);

                res.append(pushResult(session, ri, serverAddr, getWrForFilters(session, filters), studySet, prefetchDesc, slog, additionalFields));
            }
        }

        return res.toString();
    }

    /**
     * Builds a query over the system table parameters with the given filters set directly and
     * returns it unread; the caller iterates it with next.
     */
    public static WorklistResult getWrForFilters(Session session, Properties filters) {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        TableDescriptor td = tb.getTableDescriptor();

        td.setFieldManager(tb.getDefaultFieldManager());

        WorklistTableParams wtp = tb.getWorklistTableParams("@system");
        wtp.setFiltersDirectly(filters);

        td.setTableParams(wtp);

        WorklistResult wr;
        synchronized(worklistToolboxlock) {
            wr = tb.getWorklistResult(session, td, true, true);
            // Global restriction is lifted so the filters alone decide which studies match.
            wr.ignoreGlobalRestriction();
        }

        return wr;
    }

    public static String doPrefetch(PrefetchSession session, HttpServletRequest request, String authtoken, RequestInfo ri, String serverAddr) throws IOException, IMException, SQLException, SessionException {
        // Outside the configured time window the manifest is the empty string, with no header
        // lines and no flag directory created.
        if (prefetchEnabled()) {
            String[] additionalFields = request.getParameterValues(ADDITIONALFIELDS);

            StringBuilder out = new StringBuilder();

            String prefetchUser=session.getUser().getUserId();

            // Directory for per-client flag files created by sendPrefetchingStudy; only the last
            // path level is created if missing.
            String flagDirN = IMEnvBase.getEnv("TMP")+"/prefflag";
            File flagDir=new File(flagDirN);
            if (!flagDir.exists()) {
                flagDir.mkdir();
            }

            Syslog slog = new Syslog("cases_index", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));

            // Header block of the manifest; the Local line appears only when the request IP counts
            // as local.
            if (LocalIp.isLocal(RequestHelper.getIp(request))) {
                out.append("# Local: true").append("\n");
            }

            out.append("# Compression: cw1").append("\n");
            out.append("# Host: "+ ri.getHttpxHost()).append("\n");
            out.append("# FrameRequest: /cases/frame.jsp?f=").append("\n");
            out.append("# SessionID: "+ authtoken).append("\n");
            if (prefetchUser != null) {
                out.append("# UserName: "+ prefetchUser).append("\n");
            }
            out.append("# MultiPart: Yes").append("\n");
            out.append("\n");

            // One set for the whole request: every push adds each study it emits, so later phases
            // skip studies already sent and getLimit caps its size.
            Set<String> studySet=new HashSet<String>();

            // Studies named in the request go first, so they take slots before any list content.
            out.append(pushRisList(session, request, ri, serverAddr, studySet, prefetchUser, slog, false));

            // Sessions that are not registered viewers get only their user prefetch lists,
            // complete then lite, and no forward lists.
            if (!session.isRegisteredViewer()) {
                out.append(pushUser(session, ri, serverAddr, studySet, slog, prefetchUser, false, additionalFields));

                // sending lite-prefetching data
                out.append("# PREFETCHLITE: Yes").append("\n");
                out.append(pushRisList(session, request, ri, serverAddr, studySet, prefetchUser, slog, true));
                out.append(pushUser(session, ri, serverAddr, studySet, slog, prefetchUser, true, additionalFields));
                return out.toString();
            }

            // Workstation id, uppercased, later matched case-insensitively against viewer station
            // ids in getFwdPrefetchLists.
            String workStationID = "";
            if (session.isRegisteredViewer()) {
                workStationID = session.getViewerId().toUpperCase();
            }

            if (prefetchUser != null) {
               // Forward lists that belong to this user are pushed before anything else.
               List<PrefetchDesc> prefLists = getFwdPrefetchLists(prefetchUser, workStationID, false);
               for (PrefetchDesc  list : prefLists) {
                       out.append(pushList(session, ri, serverAddr, list, studySet, slog, false, additionalFields));
               }

               // Order depends on the sign-on state for this user and client IP: offline users get
               // the general forward lists before their own prefetch lists, online users after
               // them.
               boolean isOnline = isUserOnline(prefetchUser, session.getClientAddress().getHostAddress());
               if (!isOnline) {
                   out.append(pushFwdPrefLists(session, ri, serverAddr, studySet, slog, workStationID, false, additionalFields));
               }
               out.append(pushUser(session, ri, serverAddr, studySet, slog, prefetchUser, false, additionalFields));
               if (isOnline) {
                   out.append(pushFwdPrefLists(session, ri, serverAddr, studySet, slog, workStationID, false, additionalFields));
               }

                // sending lite-prefetching data
               out.append("# PREFETCHLITE: Yes").append("\n");
               out.append(pushRisList(session, request, ri, serverAddr, studySet, prefetchUser, slog, true));

               prefLists = getFwdPrefetchLists(prefetchUser, workStationID, true);
               for (PrefetchDesc list : prefLists) {
                   out.append(pushList(session, ri, serverAddr, list, studySet, slog, true, additionalFields));
               }

               if (!isOnline) {
                   out.append(pushFwdPrefLists(session, ri, serverAddr, studySet, slog, workStationID, true, additionalFields));
               }
               out.append(pushUser(session, ri, serverAddr, studySet, slog, prefetchUser, true, additionalFields));
               if (isOnline) {
                   out.append(pushFwdPrefLists(session, ri, serverAddr, studySet, slog, workStationID, true, additionalFields));
               }
            } else {
                // Without a prefetch user only general forward lists matching the workstation are
                // pushed, complete then lite.
                out.append(pushFwdPrefLists(session, ri, serverAddr, studySet, slog, workStationID, false, additionalFields));

                // sending lite-prefetching data
                out.append("# PREFETCHLITE: Yes").append("\n");
                out.append(pushRisList(session, request, ri, serverAddr, studySet, prefetchUser, slog, true));

                out.append(pushFwdPrefLists(session, ri, serverAddr, studySet, slog, workStationID, true, additionalFields));
            }
            return out.toString();
        } else {
            return "";
        }
    }

    public static boolean isUserOnline(String user, String IP) throws SQLException {
        // Sign-on state lookup in the session table named by the SESSIONTBL environment setting.
        String query = "select SIGNSTAT from "+IMEnvBase.getEnv("SESSIONTBL")+" where USERID=? and IPADDR=?";

        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, user, IP);
             ResultSet resultSet = sps.executeQuery()){
            // Only the first matching row counts; a SIGNSTAT starting with y or Y means online,
            // and no row means offline.
            if (resultSet.next()) {
              return (resultSet.getString("SIGNSTAT").toUpperCase().startsWith("Y"));
             }
        }

        return false;
    }

    public static boolean prefetchEnabled() {
        boolean enablePrefetch = true;
        // Without preftime.txt prefetching is always enabled.
        final String confFN=IMEnvBase.getEnv("CONF")+"/preftime.txt";
        if (new File(confFN).exists()) {
            // Seven lines of day name, start hour and end hour, read in order with index 0 as
            // Monday; the day name token is skipped, not checked.
            int[] from = new int[7], to = new int[7];
            String 	sConf = Helper.readTextFile(confFN);
            StringTokenizer stConf = new  StringTokenizer(sConf, " \t\n");
            int i = 0;
            try {
                for (; i < 7; i++) {
                    stConf.nextToken(); //Monday, Tuesday...
                    from[i] = Integer.parseInt(stConf.nextToken());
                    to[i] = Integer.parseInt(stConf.nextToken());
                }
            } catch (Throwable th) { //If the file cannot be parsed, the remaining days default to from0to0
                for (; i < 7; i++) {
                    from[i] = 0;
                    to[i] = 0;
                }
            } //endtry
            GregorianCalendar cal = new GregorianCalendar();
            int hourNow = 	cal.get(Calendar.HOUR_OF_DAY);
            int dayNow = cal.get(Calendar.DAY_OF_WEEK);

            // DAY_OF_WEEK runs Sunday 1 to Saturday 7, so subtracting Monday (2) gives Monday 0 to
            // Saturday 5 and Sunday -1, mapped to 6.
            int dayIndex = dayNow - Calendar.MONDAY;
            if(dayIndex < 0) {
                dayIndex = 6;
            }
            // The configured span is a blocked window: with from 8 and to 18, hour 12 disables
            // prefetching while hours 7 and 18 enable it; 0 and 0 blocks no hour.
            enablePrefetch = ((hourNow<from[dayIndex]) || (to[dayIndex]<=hourNow));
        } //endif
        return enablePrefetch;
    }

    public static boolean hasArchive() {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

        // Any failure in the broker call counts as no archive.
        try {
            return tb.hasRelevantArchive();        // may be archived
        } catch (Throwable t) {
            return false;
        }
    }

    private static final String PREFETCH_CFG = IMEnvBase.getEnv("CONF")+"/prefetch.cfg";
    private static final String PREF_COMP_LIMIT = "completeLimit";
    private static final String PREF_BLUE_LIMIT = "blueLineLimit";

    /**
     * Process-wide cache for the limits, filled on first use and never refreshed, so changes to
     * prefetch.cfg take effect only after restart.
     */
    private static Map<String,Object> sessionStuff = new HashMap<String,Object>();

    static int getLimit(boolean isLite) {
        // The property name serves as both config key and cache key, so complete and lite limits
        // are cached separately.
        String limit = isLite ? PREF_BLUE_LIMIT : PREF_COMP_LIMIT;

        // cache the result for a convenient lifetime
        if (!sessionStuff.containsKey(limit)) {
            // Defaults used when the setting is absent or malformed: 500 studies for lite, 40 for
            // complete.
            int lim = isLite ? 500 : 40;

            String lprp = IMEnv.getConfigProperty(PREFETCH_CFG, limit);

            // A malformed value is logged and the default stays in force and is cached.
            if (lprp != null) try {
                lim = Integer.parseInt(lprp);
            } catch (NumberFormatException nfe) {
                Helper.ERRORLOG("The setting "+limit+" in "+PREFETCH_CFG+" is malformed: "+Helper.toString(nfe));
            }

            sessionStuff.put(limit, lim);
        }

        return (Integer) sessionStuff.get(limit);
    }

    private static String pushResult(Session session, RequestInfo ri, String serverAddr,
                                    WorklistResult result,
                                    Set<String> studySet, PrefetchDesc pfDesc, Syslog slog,
                                    String[] additionalFields)
            throws IOException, IMException,SQLException {
        // Walks the result rows and pushes each row's study and, for expanded rows, its extra
        // rows, all into the shared study set.
        StringBuilder out=new StringBuilder();
        boolean isLite = pfDesc.isLite();

        while (result.next(session)) {
            // The limit is checked before each row, so iteration stops as soon as the set is full;
            // pushStudy checks it again for every single study.
            if (studySet.size() >= getLimit(isLite)) {
              return out.toString();
            }
            ListDescriptor listDescriptor = new ListDescriptorImpl();
            listDescriptor.setExpandMode(pfDesc.getExpandMode());
            // Main rows are identified by the prefetch field STYIUID, expanded rows by SYUI.
            String study = result.getPrefetchFieldValue("STYIUID");
            out.append(pushStudy(session, ri, serverAddr, pfDesc.getOwner(), study, result, studySet, slog, isLite, additionalFields));
            // Expanded rows are built with the list descriptor carrying the prefetch description's
            // expand mode.
            if (result.isExpanded()) {
              SingleRowResult[] expRows = result.expandRow(true, listDescriptor);
              for (int i=0; i < expRows.length; i++) {
                study = expRows[i].getValue(session, "SYUI");
                out.append(pushStudy(session, ri, serverAddr, pfDesc.getOwner(), study, expRows[i], studySet, slog, isLite, additionalFields));
              }
            }
        } //endwhile

        return out.toString();
    }

    /**
     * Pushes every forward list matching the workstation regardless of owner, since no user is
     * passed to getFwdPrefetchLists.
     */
    public static String pushFwdPrefLists(PrefetchSession session, RequestInfo ri, String requestURI, Set<String> studySet,
                                           Syslog slog, String workStationID, boolean lite, String[] additionalFields)
            throws IOException,IMException, SQLException  {
        StringBuilder out=new StringBuilder();
        List<PrefetchDesc> prefLists = getFwdPrefetchLists(null, workStationID, lite);
        for (PrefetchDesc  list : prefLists) {
            out.append(pushList(session, ri, requestURI, list, studySet, slog, lite, additionalFields));
        }
        return out.toString();
    }

    public static String pushUser(PrefetchSession session, RequestInfo ri,
                                  String requestURI, Set<String> studySet, Syslog slog,
                                  String prefetchUser, boolean isLite, String[] additionalFields)
            throws IOException, IMException, SessionException {
        // A null user yields an empty contribution without any lookup.
        if (prefetchUser != null) {
            User user = null;
            try {
              UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
              // An unknown user id is logged and contributes nothing, rather than aborting the
              // manifest.
              user = um.getUserByUserId(session.getEnvelope(), prefetchUser);
            } catch(NotFoundException nfe) {
              Helper.ERRORLOG("User for prefetch not found: '"+prefetchUser+"'");
              return "";
            }
            try {
                // Uses the user's own prefetch lists, or the primary group's lists when the user
                // has none.
                List<PrefetchDesc> prefetchList = getPrefetchListFor(user, isLite);
                StringBuilder out=new StringBuilder();
                for (PrefetchDesc pfDesc : prefetchList) {
                    out.append(pushList(session, ri, requestURI, pfDesc, studySet, slog, isLite, additionalFields));
                }
                return out.toString();
            } catch (SQLException se) {
                Helper.ERRORLOG("WorklistToolbox.pushUser", Helper.throwable2String(se));
                return "";
            } catch (OwnXMLParseException e) {
                Helper.defaultCatch(e);
                return "";
            }
        }
        return "";
    }

    public static WorklistResult getListContent(Session session, PrefetchDesc pfDesc) throws SQLException {
       // Defaults to querying the whole table.
       return getListContent(session, pfDesc, true);
    }

    public static WorklistResult getListContent(Session session, PrefetchDesc pfDesc,
                                                boolean listWholeTable) throws SQLException {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        TableDescriptor td = tb.getTableDescriptor();

        td.setFieldManager(tb.getDefaultFieldManager());

        // A PrefetchSession builds the table params in prefetch mode for the list owner and name.
        WorklistTableParams wtp = tb.getWorklistTableParams(session, pfDesc.getOwner(), pfDesc.getListName(),
                                                            session instanceof PrefetchSession);

        // Sorts stored for the list replace the params' own sorting when any exist.
        List<String> sorts = ListDbToolbox.getSorts(ListType.WORKLIST, pfDesc.getOwner(), pfDesc.getListName());
        if ((sorts != null) && !sorts.isEmpty()) {
            wtp.setSortsDirectly(sorts.toArray(new String[sorts.size()]));
        }

        // Priority-first ordering is turned off so the list's own sort order decides which studies
        // come first and fit under the limit.
        wtp.setDefaultPriorityFirst("false");
        // Workstation id comes from a viewer session and is null for any other session type.
        wtp.setWorkstationID((String)session.when(ViewerSession.class).thenReturn(v -> v.getViewerId()).orElse(null));
        td.setTableParams(wtp);

        WorklistResult wr;
        synchronized(worklistToolboxlock) {
            // The list's expand mode is set on the result inside the lock, before pushResult reads
            // isExpanded.
            wr = tb.getWorklistResult(session, td, DBLDSWrapperNatSqlResult.TableMode.SQL_11_MODE, listWholeTable, true);
            wr.setExpMode(pfDesc.getExpandMode());
        }

        return wr;
    }

    public static WorklistResult getListContentForAction(Session session, String user, String list) throws SQLException {
        return getListContentForAction(session, null, user, list);
    }

    public static WorklistResult getListContentForAction(Session session, String listUUID,
                                                         String user, String list) throws SQLException {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        TableDescriptor td = tb.getTableDescriptor();

        td.setFieldManager(tb.getDefaultFieldManager());

        WorklistTableParams wtp = tb.getWorklistTableParams(session, user, list, listUUID, false);
        wtp.setFieldsDirectly(new String[]{"SYUI"});

        // With a list UUID the sorts are looked up by UUID, otherwise by owner and list name.
        List<String> sorts = (listUUID != null) ? ListDbToolbox.getSorts(listUUID) : ListDbToolbox.getSorts(ListType.WORKLIST, user, list);
        if ((sorts != null) && !sorts.isEmpty()) {
            wtp.setSortsDirectly(sorts.toArray(new String[sorts.size()]));
        }

        wtp.setDefaultPriorityFirst("false");
        // Both priority-first and changed-first are disabled so the result follows the list's
        // stored sort order.
        wtp.setDefaultChangedFirst("false");

        td.setTableParams(wtp);

        WorklistResult wr;
        synchronized(worklistToolboxlock) {
            wr = tb.getWorklistResult(session, td, DBLDSWrapperNatSqlResult.TableMode.SQL_11_MODE, true, true);
            // Required fields are skipped, keeping the field set to SYUI only.
            wr.ignoreRequiredFields();
        }

        return wr;
    }

    /**
        @param study  is for checking the studySet
    */
    public static String pushStudy(Session session, RequestInfo ri,
                                   String serverAddr, String user, String study,
                                   Result result, Set<String> studySet,
                                   Syslog slog, boolean isLite, String[] additionalFields)
                            throws IOException, IMException, SQLException {
        // A study is skipped once the set reaches the limit or when it was already sent in this
        // request.
        if (studySet.size() >= getLimit(isLite)) {
            return "";
        } else if (studySet.contains(study)) {
            return "";
        } else {
            try {
                String out = sendPrefetchingStudy(session, ri, serverAddr, result, user, slog, additionalFields);
                // The study is recorded only after its block was built, so a failure leaves it
                // free for a later push.
                studySet.add(study);
                return out;
            } catch (NoObjectsException ex) {
                return "";
            }
        }
    }

    public static String pushList(PrefetchSession session, RequestInfo ri,
                                  String serverAddr, PrefetchDesc pfDesc,
                                  Set<String> studySet, Syslog slog, boolean isLite,
                                  String[] additionalFields)
                            throws IOException, IMException, SQLException {
        return pushResult(session, ri, serverAddr, getListContent(session, pfDesc), studySet, pfDesc, slog, additionalFields);
    }

    /**
     * Forward actions that can feed this workstation, filtered by lite flag; each match becomes a
     * prefetch description for the action's list.
     */
    public static List<PrefetchDesc> getFwdPrefetchLists(String user, String wsID, boolean lite) {
        try {
            List<PrefetchDesc> result = new ArrayList<>();
            SettingsFacade settings = (SettingsFacade) Connector.getInstance().get((Caller) SettingsFacade.Caller);

            for (BaseAction<?> action: ActionDbToolbox.getAllActiveActions(user, ActionType.FORWARD)) {
                // Only ActionForward actions whose target list still exists are considered.
                if (!(action instanceof ActionForward))
                    continue ;

                ActionForward forward = (ActionForward) action;

                if (!ListDbToolbox.existsList(ListType.WORKLIST, forward.getListOwner(), forward.getListName())) {
                    continue ;
                }

                // An action without targets is logged and ends the scan: the descriptions
                // collected so far are returned and later actions are not examined.
                if (forward.getSpecPart().getTargets() == null) {
                    Helper.ERRORLOG("There are no targets defined for forward action on list " +
                            action.getListOwner() + "/" + action.getListName());
                    return result;
                }

                // Targets are lowercased and split on single spaces; each one is looked up as a
                // device name in the settings service.
                String[] targets = forward.getSpecPart().getTargets().toLowerCase().split(" ");

                for (String target: targets) {
                    BaseDevice device = settings.getDevice(target);
                    if (device instanceof ViewerDevice) {
                        String wsId = ((ViewerDevice) device).getStationId();
                        // A viewer device matches when its station id occurs anywhere in the
                        // lowercased workstation id; each matching target adds a description, so
                        // one action can yield several for the same list.
                        if (wsID.toLowerCase().indexOf(wsId) > -1) {
                            // Lite and complete forwards are kept apart; the action's priors
                            // setting decides the expand mode.
                            if (lite == forward.getSpecPart().isPrefetchlite()) {
                                result.add(new PrefetchDesc(forward.getListOwner(), forward.getListName(),
                                                            Result.ExpandMode.getExpandModeFor(forward.getCommonPart().getPriors()),
                                                            lite));
                            }
                        }
                    }
                }
            }
            return result;
        } catch (Throwable th) {
            // Any failure, including the settings or action lookup, becomes an unchecked exception
            // carrying the stack trace text.
            throw new RuntimeException(Helper.throwable2String(th));
        }
    }

    public static List<PrefetchDesc> getPrefetchListsFor(String user, boolean lite) {
        try {
            List<PrefetchDesc> result = new ArrayList<>();
            // A null user yields an empty list without any database access.
            if (user == null) return result;
            for(BaseAction<?> action: ActionDbToolbox.getAllActiveActions(user, ActionType.PREFETCH)) {
                if (!(action instanceof ActionPrefetch))
                    continue ;

                ActionPrefetch prefetch = (ActionPrefetch) action;
                try {
                    String priors = prefetch.getCommonPart().getPriors();
                    // prefetch actions may have priors==null.
                    if( priors == null )
                        priors = "none";
                    Result.ExpandMode expandMode = Result.ExpandMode.getExpandModeFor(priors);

                    boolean isLite = prefetch.getSpecPart().isPrefetchlite();

                    // Only actions whose lite flag matches the requested phase are returned.
                    if (isLite == lite) {
                        result.add(new PrefetchDesc(user, prefetch.getListName(), expandMode, isLite));
                    }
                } catch (Exception e) {
                    Helper.ERRORLOG("Problem processing " + user + "'s list:" + prefetch.getListName() + " :" + Helper.throwable2String(e));
                }
            } //endfor
            return result;

        } catch (Throwable th) {
            throw new RuntimeException(Helper.throwable2String(th));
        }
    }

    public static List<PrefetchDesc> getPrefetchListFor(User user, boolean isLite)
            throws SQLException, OwnXMLParseException {
        List<PrefetchDesc> result = getPrefetchListsFor(user.getUserId(), isLite);

        // The group fallback is used only when the user has no prefetch list for this phase; group
        // ids are looked up with a # prefix.
        if (result.isEmpty()) {
            result = getPrefetchListsFor("#" + user.getPrimaryGroup().getId(), isLite);
        }

        return result;
    }

    public static String sendPrefetchingStudy(Session session, RequestInfo ri, String serverAddr,
                                              Result result, String prefetchUser, Syslog slog, String[] additionalFields)
            throws IOException, IMException, SQLException, NoObjectsException {

        StringBuilder out=new StringBuilder();
        // Flag files are named from the client address and the study, so each client-study pair is
        // logged once while its file exists.
        String flagDirN = IMEnvBase.getEnv("TMP")+"/prefflag";
        String prefix=flagDirN+"/"+session.getClientAddress()+".";
        String homedir = ri.getHttpxHost()+serverAddr;
        String study = result.getValue(session, "SYUI");
        String pname = result.getValue(session, "PANM");
        String modality = result.getValue(session, "MODY");
        String numImg  = result.getValue(session, "NIMG");

        // for worklist results, take the prefetch field values instead
        if (result instanceof WorklistResult) {
            study = ((WorklistResult)result).getPrefetchFieldValue("STYIUID");
            pname = ((WorklistResult)result).getPrefetchFieldValue("PNAME");
            modality = ((WorklistResult)result).getPrefetchFieldValue("MODALITY");
            numImg = ((WorklistResult)result).getPrefetchFieldValue("NUMOFIMG");
        }

        // A study reported with 0 images produces no block at all; the exception tells pushStudy
        // to skip it.
        if ("0".equals(numImg))
            throw new NoObjectsException();

        String eTag = Helper.URLEncodeUTF8(GetpbsToolbox.getETag(study));

        // When a redirect host is known, the ServerLocal line is written only if a redirect URL
        // exists too.
        String redirHost = RedirectToolbox.getClosestRedirectHostForStudy(session, study);
        String redirURL = RedirectToolbox.getClosestRedirectForStudy(session, study);

        if (redirHost != null) {
            boolean redirLocal = RedirectToolbox.isRedirectLocalByDefault(session, redirHost);

            if (redirURL != null) {
                if (redirLocal) {
                    out.append("# ServerLocal: true").append("\n");
                } else {
                    out.append("# ServerLocal: false").append("\n");
                }
            }
        }

        // The study URL uses the redirect URL plus serverAddr when present, else the request host
        // plus serverAddr; redirected URLs also carry the current session id as ParentSession.
        out.append("# StudyURL: "+ ((redirURL != null) ? redirURL + serverAddr : homedir) +
                           "herpa.jsp?f=" + study + "&nImgs=" + numImg + "&t=" + eTag +
                           ((redirURL != null) ? "&ParentSession=" + session.getSessionId() : "")).append("\n");

        // Each requested additional field becomes a header line with the result's value for that
        // field.
        if (additionalFields != null) {
            for (String fld : additionalFields) {
                out.append("# "+fld+": " + result.getValue(session, fld) + "\n");
            }
        }

        // A blank line ends the study block in the multipart manifest.
        out.append("\n");

        File flagFile=new File(prefix+study);
        // The operation log entry is written only when no flag file exists for this client and
        // study; the file is then created to suppress repeats.
        if (!flagFile.exists()) {
            OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, "prefetch");
            logEntry.setField(OperLogEntry.FIELD.USER, prefetchUser);
            logEntry.setField(OperLogEntry.FIELD.STUDY, study);
            logEntry.setField(OperLogEntry.FIELD.PNAME, pname);
            logEntry.setField(OperLogEntry.FIELD.MODALITY, modality);
            logEntry.setField(OperLogEntry.FIELD.HOST, session.getClientAddress().getHostAddress());
            logEntry.log(session, slog, 6);

            flagFile.createNewFile();
        }

        return out.toString();
    }

    public static void generateBadQueryForm(Session session, String help)
        throws IOException {
            Helper.deprecationWarning();
        }

    /**
     * Always throws; the message and whether a retry URL is offered depend on the right check.
     */
    public static void generateBadQueryException(Session session,
                                                 String help,
                                                 boolean needRight,
                                                 String OKURL,
                                                 boolean isAction) throws IMConfirmationException {

        String message;

        // The right matters only when needRight is set; without it the has-right messages are
        // used.
        if (needRight && !session.getRights().hasRight(PacsRight.RestrictedQuery)) {
	        if (isAction) {
		        message = LocalizedMessage.getSimpleMessage("QQ_BAD_QUERY_ACTION_MESSAGE_NORIGHT");
	        } else {
		        message = LocalizedMessage.getSimpleMessage("QQ_BAD_QUERY_LONGTERM_MESSAGE_NORIGHT");
	        }
        } else {       // either we have already the special right, or no right is needed
	        if (isAction) {
		        message = LocalizedMessage.getSimpleMessage("QQ_BAD_QUERY_ACTION_MESSAGE_HASRIGHT");
	        } else {
		        message = LocalizedMessage.getSimpleMessage("QQ_BAD_QUERY_LONGTERM_MESSAGE_HASRIGHT");
	        }
        }

	    // Help text is appended after the chosen message, followed by a line break.
	    if (help != null) {
		    message += help + "<BR>";
	    }

        String URL = null;
	    // The retry URL forcing the slow query is offered only when no right is needed or the
	    // session holds RestrictedQuery; otherwise URL stays null.
	    if (!needRight || session.getRights().hasRight(PacsRight.RestrictedQuery)) {
		    URL = OKURL+"&cDoSlowQuery=true";
	    }

        // The primary page of list 0 is passed with its first character removed.
        throw new IMConfirmationException(session,
                                          message,
                                          GenericUserListImpl.getPrimaryPage(0).substring(1),
                                          LocalizedMessage.getSimpleMessage("QQ_BAD_QUERY_TITLE"),
                                          null,
                                          URL);
    }

    public static void qualifyQueryThrowEx(Session session, WorklistTableParams wtp, boolean isAction) throws QueryQualifierException {
	    QueryQualifier qq = new QueryQualifier();

	    // The quality string drives the outcome: only good returns normally.
	    String quality = qq.qualifyFilters(session, wtp, true, !isAction);

	    if ((quality == null) || !quality.equals("good")) {
		    QueryQualifierException.Type qqExType = QueryQualifierException.Type.LONGTERM_NORIGHT;
		    // Only bad requires the RestrictedQuery right; null or any other value is treated like
		    // the has-right case, giving the ACTION_HASRIGHT or LONGTERM_HASRIGHT type.
		    boolean needRight = ((quality != null) && quality.equals("bad"));
		    if (needRight && !session.getRights().hasRight(PacsRight.RestrictedQuery)) {
			    if (isAction) {
				    qqExType = QueryQualifierException.Type.ACTION_NORIGHT;
			    } else {
				    qqExType = QueryQualifierException.Type.LONGTERM_NORIGHT;
			    }
		    } else {       // either we have already the special right, or no right is needed
			    if (isAction) {
				    qqExType = QueryQualifierException.Type.ACTION_HASRIGHT;
			    } else {
				    qqExType = QueryQualifierException.Type.LONGTERM_HASRIGHT;
			    }
		    }

		    Map<String, List<String>> filteredColidHints = qq.getFilteredColidHints();
		    Set<String> unfilteredIndexedColids = qq.getUnfilteredIndexedColids();

		    // Per column, the hint list is localised and joined with <BR/> into one string for the
		    // exception.
		    Map<String, String> filteredColidJoinedLocHints = new HashMap<String, String>();
		    if (filteredColidHints != null) {
			    for (Map.Entry<String, List<String>> entry : filteredColidHints.entrySet()) {
				    filteredColidJoinedLocHints.put(entry.getKey(),
				                                    QueryQualifier.localiseAndJoinHints(entry.getValue(), "<BR/>", false));
			    }
		    }

		    ArrayList<String> unfilteredIndexedColidList = new ArrayList<String>();
		    unfilteredIndexedColidList.addAll(unfilteredIndexedColids);

		    // The exception carries the type, the joined hints per column and the indexed columns
		    // that had no filter.
		    throw new QueryQualifierException(qqExType, filteredColidJoinedLocHints, unfilteredIndexedColidList);
	    }
    }

    public static WorklistResult staticGetWLR(Session sess, String study) {
        // Builds a result directly from implementation classes, with the profile user's params and
        // every database column as default fields, bypassing the table broker and the lock.
        TableDescriptorImpl tdesc = new TableDescriptorImpl();
        WorklistTableParamsImpl tparams = new WorklistTableParamsImpl(sess.getProfileUser().getUserId());
        tparams.setDefaultFields(EditToolbox.allDbColids.toArray(new String[0]));
        // A null study leaves the default filters untouched, so no single-study restriction
        // applies.
        if (study!=null) {
            Properties filters=new Properties();
            filters.setProperty("SYUI", study);
            tparams.setDefaultFilters(filters);
        }
        tdesc.setTableParams(tparams);
        WorklistResult result =  new WorklistResultImpl(sess, tdesc);
        // The result is marked global before it is returned.
        result.setGlobal(true);
        return result;

    }
}
