/*
 * Builds the per-row action menu of a table cell as an inline HTML SCRIPT fragment that calls a
 * client-side comboWrite* function with the row's values and localized labels. The type given at
 * construction picks the branch in getContent: three batch types need no result row, and the other
 * types read fields of the current Result through the session. The worklist branch does the most
 * work: it gathers image counts, lock owner, editability, redirect host and change state, and
 * passes them as one JSON object. The list, QR and media branches also query database tables
 * through the thread's EPDBConnector, and the QR branch reads device configuration from
 * DotcomConfig.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.ActionImpl;
import com.calretro.pacs.app.broker.table.internals.CellImpl;
import com.calretro.pacs.app.broker.table.internals.LinkAction;
import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.common.interfaces.action.Action;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.result.SingleRowResult;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.toolbox.ListDbToolbox;

import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.EditToolbox;
import mellevex.jsputil.FolderToolbox;
import mellevex.jsputil.JspSession;
import mellevex.jsputil.PriorToolbox;
import mellevex.jsputil.RedirectToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.types.IMType;
import mellevex.types.enumeration.IMTypeCHGD;
import mellevex.util.Helper;
import mellevex.util.IMKey;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ComboAction extends ActionImpl {

  /**
   * Values held in m_type and switched on in getContent; TYPE_BATCH, TYPE_LIST_BATCH and
   * TYPE_TASK_BATCH return before the result row is checked, so they may be called with a null
   * result.
   */
  public static final int TYPE_NORMAL = 0;
  public static final int TYPE_BATCH = 1;
  public static final int TYPE_LIST = 2;
  public static final int TYPE_LIST_BATCH = 3;
  public static final int TYPE_FOLDER = 4;
  public static final int TYPE_QR = 5;
  public static final int TYPE_MEDIA = 6;
  public static final int TYPE_ORDERGROUP = 7;
  public static final int TYPE_TASK = 8;
  public static final int TYPE_TASK_BATCH = 9;

  /**
   * Fixed at construction: the first two constructors always use TYPE_NORMAL, and the type-based
   * constructors take it as given.
   */
  private final int m_type;
  /**
   * Rights string handed as-is to the client functions; the list branch tests it for "G" and
   * appends "w" or "o" to a copy of it.
   */
  private String m_rights;
  /**
   * Highest numeric STAT at which a worklist row is still offered as deletable.
   */
  private int m_maxStat;
  /**
   * Only the worklist constructors set this; its field manager formats the patient name in
   * getWorkListContent.
   */
  private TableDescriptor m_tableDescriptor;
  /**
   * Only the type-based constructors set this; "listType" is read for TYPE_LIST and "cBack" for
   * TYPE_ORDERGROUP.
   */
  private Properties m_extraPars;
  /**
   * Link used instead of the menu when a worklist row's record source is not "LOCAL"; only the
   * worklist constructors create it.
   */
  private Action m_retrieveAction = null;
  /**
   * Optional lock descriptors keyed by SYUI; when present they replace the per-row proxy and lock
   * lookups.
   */
  private Map<String, LockDescriptor> m_lockDescMap;

  /**
   * Worklist constructor: sets TYPE_NORMAL, keeps the descriptor for field display, and prepares
   * the retrieve link for rows that are not local.
   */
  public ComboAction(TableDescriptor tableDescriptor, String field, String rights, int maxStat, boolean isRefreshing,
          Map<String, LockDescriptor> lockDescMap) {
    super(tableDescriptor.getTableProperties(), field);
    m_type = TYPE_NORMAL;
    m_rights = rights;
    m_maxStat = maxStat;
    m_tableDescriptor = tableDescriptor;
    // The $$RSRC$$, $$SYUI$$ and $$PANM$$ placeholders are filled per row by LinkAction from the
    // record, so one link serves every remote row.
    m_retrieveAction = new LinkAction(tableDescriptor, "SYUI", "/archive/get.jsp?cDevStudy=$$RSRC$$+$$SYUI$$",
            "<script language=\"JavaScript\">getImage(\"get\", 16, 20, \" alt=\\\"Retrieve $$PANM$$\\\"\");</script>",
            "Retrieve $$PANM$$");
    m_isRefreshing = isRefreshing;
    m_lockDescMap = lockDescMap;
  }

  /**
   * Same as the full worklist constructor with no precomputed lock map, so each row looks up its
   * own lock state.
   */
  public ComboAction(TableDescriptor tableDescriptor, String field, String rights, int maxStat, boolean isRefreshing) {
    this(tableDescriptor, field, rights, maxStat, isRefreshing, null);
  }

  /**
   * should only be used in batchmode
   *
   * @param tableDescriptor
   * @param type
   * @param rights
   */
  public ComboAction(TableDescriptor tableDescriptor, int type, String rights) {
    this(tableDescriptor, type, rights, new Properties());
  }

  /**
   * Legacy list type number, read from extraPars only when the type is TYPE_LIST, and used in
   * getListContent to look for a group list of the same name.
   */
  private int listType;

  /**
   * Type-based constructor: it sets neither the table descriptor nor the retrieve link, so it
   * serves the batch, list, folder, task, QR, media and order-group branches.
   */
  public ComboAction(TableDescriptor tableDescriptor, int type, String rights, Properties extraPars) {
    super(tableDescriptor.getTableProperties(), null);
    m_extraPars = extraPars;
    m_type = type;
    m_rights = rights;
    if (type == TYPE_LIST) {
      // Integer.parseInt throws NumberFormatException when "listType" is absent or not numeric, so
      // a TYPE_LIST combo needs this property.
      listType = Integer.parseInt(extraPars.getProperty("listType"));
    }
  }

  /**
   * change all " to \" and \ to \\ and ' to `
   *
   * @param val the value to protect
   * @return the protected value
   */
  private String protect(String val) {
    // Backslashes are doubled first so the backslashes added for quotes in the next step are not
    // doubled again; for example a"b becomes a\"b, and O'Neil becomes O`Neil.
    String result = Helper.replace(val, "\\", "\\\\");
    result = Helper.replace(result, "\"", "\\\"");
    // Replace all the single quote to "`"
    result = Helper.replace(result, "'", "`");
    return result;
  }

  /**
   * escapes a value for use inside a double or single quoted JavaScript
   * string literal within an inline script block
   *
   * @param val the value to escape
   * @return the escaped value
   */
  private static String jsEscape(String val) {
    // A null value stays null, and string concatenation in the callers then writes it out as the
    // text null.
    if (val == null) {
      return null;
    }
    // The extra 16 chars are only initial buffer room for escapes; the builder grows as needed.
    StringBuilder sb = new StringBuilder(val.length() + 16);
    for (int i = 0; i < val.length(); i++) {
      char c = val.charAt(i);
      switch (c) {
        case '\\':
          sb.append("\\\\");
          break;
        case '"':
          sb.append("\\\"");
          break;
        case '\'':
          sb.append("\\'");
          break;
        case '\n':
          sb.append("\\n");
          break;
        case '\r':
          sb.append("\\r");
          break;
        case '<':
        case '>':
        case '&':
          sb.append(String.format("\\u%04x", (int) c));
          break;
        default:
          if (c < 0x20 || c == 0x2028 || c == 0x2029) {
            sb.append(String.format("\\u%04x", (int) c));
          } else {
            sb.append(c);
          }
      }
    }
    return sb.toString();
  }

  /**
   * adds a set of additional rights to the given rights of this combo
   *
   * @param rights rights to be added
   */
  public void addRights(String rights) {
    // Appends without removing duplicates, so adding "w" to "rw" gives "rww"; a null current value
    // is simply replaced.
    if (m_rights == null) {
      m_rights = rights;
    } else {
      m_rights += rights;
    }
  }

  /**
   * prints out javascripts that create the appropriate combos for the given
   * action/menu attached to this cell
   *
   * @param js current jsp session
   * @param result current resultrow
   * @param cellID id of the cell the combo is attached to
   * @throws IOException
   */
  @Override
  public String getContent(JspSession js, Result result, String cellID) throws IOException {

    // The batch types write one menu for the selected rows, so they read no result and return
    // before the null check below.
    if (m_type == TYPE_BATCH) {
      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("strOpenSelectedStudies", LocalizedMessage.getSimpleMessage("CASES_WORKLIST_OPEN_SELECTED_STUDIES"));
      paramMap.put("strDeleteSelectedStudies",
              LocalizedMessage.getSimpleMessage("CASES_WORKLIST_DELETE_SELECTED_STUDIES"));
      paramMap.put("strForwardExportSelectedStudies",
              LocalizedMessage.getSimpleMessage("CASES_WORKLIST_FORWARD_EXPORT_SELECTED_STUDIES"));
      paramMap.put("strMergeSelectedStudies",
              LocalizedMessage.getSimpleMessage("CASES_WORKLIST_MERGE_SELECTED_STUDIES"));
      paramMap.put("strBatchApproveSelectedStudies",
              LocalizedMessage.getSimpleMessage("CASES_WORKLIST_BATCH_APPROVE_SELECTED_STUDIES"));
      paramMap.put("strBatchEditSelectedStudies",
              LocalizedMessage.getSimpleMessage("CASES_WORKLIST_BATCH_EDIT_SELECTED_STUDIES"));
      // The rights string is placed inside the JavaScript string literal as-is, and the labels
      // travel as a JSON object.
      return "<SCRIPT>comboWriteBatch(\"" + m_rights + "\", " + JSHelper.toJSON(paramMap) + " );</SCRIPT>\n";
    } else if (m_type == TYPE_LIST_BATCH) {
      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("strDeleteSelectedLists", LocalizedMessage.getSimpleMessage("CASES_LISTS_DELETE_SELECTED_LISTS"));
      paramMap.put("strMergeSelectedLists", LocalizedMessage.getSimpleMessage("CASES_LISTS_MERGE_SELECTED_LISTS"));
      return "<SCRIPT>comboWriteListBatch(\"" + m_rights + "\", " + JSHelper.toJSON(paramMap) + ");</SCRIPT>\n";
    } else if (m_type == TYPE_TASK_BATCH) {
      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("strEditSelectedTasks", LocalizedMessage.getSimpleMessage("MELVILOR_JOBS_EDIT_SELECTED_TASKS"));
      paramMap.put("strScheduleSelectedTasks", LocalizedMessage.getSimpleMessage("MELVILOR_JOBS_SCHEDULE_SELECTED_TASKS"));
      paramMap.put("strDeleteSelectedTasks", LocalizedMessage.getSimpleMessage("MELVILOR_JOBS_DELETE_SELECTED_TASKS"));
      paramMap.put("strSuspendSelectedTasks", LocalizedMessage.getSimpleMessage("MELVILOR_JOBS_SUSPEND_SELECTED_TASKS"));
      return "<SCRIPT>comboWriteTaskBatch(\"" + m_rights + "\", " + JSHelper.toJSON(paramMap) + ");</SCRIPT>\n";
    }

    // from here non-batch mode
    if (result == null) {
      // Every branch from here on reads fields of the row, so a missing result fails at once.
      throw new RuntimeException("ComboAction::null result in non-Batch printContentPage()");
    }

    if (m_type == TYPE_LIST) {
      return getListContent(js.m_session, result);
    }
    if (m_type == TYPE_FOLDER) {
      return getFolderContent(js.m_session, result);
    }
    if (m_type == TYPE_TASK) {
      return getTaskContent(js.m_session, result);
    }
    if (m_type == TYPE_QR) {
      return getQRContent(js.m_session, result);
    }
    if (m_type == TYPE_MEDIA) {
      return getMediaContent(js.m_session, result);
    }
    if (m_type == TYPE_ORDERGROUP) {
      return getOrderGroupContent(js.m_session, result);
    } else if (m_type == TYPE_NORMAL) {

      // An empty folder is given on purpose: getWorkListContent turns it into null before it goes
      // into the parameters.
      String folder = "";

      return getWorkListContent(js, result, folder, cellID);

    } else {
      // Any type value outside the constants fails here rather than writing an empty cell.
      throw new RuntimeException("ComboAction:Unhandled type: " + m_type);
    }

  }

  private String getWorkListContent(JspSession js, Result result, String folder, String cellID) throws IOException {
    // Only rows whose record source is exactly "LOCAL" get the full menu; for all others the
    // retrieve link is written instead.
    boolean isLocal = "LOCAL".equals(result.getRecordSource());

    if (!isLocal) {
      return m_retrieveAction.getContent(js, result);
    }

    // Defaults apply when the fields are absent: NIMG "0" and NSRC "1"; CHGD has no default.
    String nimg = result.getValue(js.m_session, "NIMG", "0");
    String changed = result.getValue(js.m_session, "CHGD");
    String numSrc = result.getValue(js.m_session, "NSRC", "1");
    String orderNum = "";
    String dispStat = Helper.htmlEncode(IMType.getTypeFor("STAT").displayFieldText(js.m_session,
            result.getValue(js.m_session, "STAT"), "STAT", null));
    String changedIndicationMode = IMTypeCHGD.getChangedPresentation();
    // A row starts as changed unless its displayed status is "Unviewed", and the
    // changed-indication mode then narrows it further: "anyChange" also requires CHGD to differ
    // from CHANGEDSTATES[0], "newOnly" requires CHGD to equal CHANGEDSTATES[2], and any other mode
    // never marks a row.
    boolean isChanged = !"Unviewed".equals(dispStat);
    if ("anyChange".equals(changedIndicationMode)) {
      isChanged = isChanged && !IMTypeCHGD.CHANGEDSTATES[0].equals(changed);
    } else if ("newOnly".equals(changedIndicationMode)) {
      isChanged = isChanged && IMTypeCHGD.CHANGEDSTATES[2].equals(changed);
    } else {
      isChanged = false;
    }

    int nImages = 0;
    try {
      // Any parse failure, such as an empty or non-numeric NIMG, leaves the count at 0.
      nImages = Integer.parseInt(nimg);
    } catch (Throwable e) {
      //-- ignore
    }

    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

    boolean enforceGroupOpen = false;

    // A row with no images of its own that is shown expanded is checked through its sub-rows; the
    // first sub-row with at least one image sets enforceGroupOpen and ends the loop.
    if (nImages == 0 && result instanceof WorklistResult) {
      if (((WorklistResult) result).isExpanded()) {
        SingleRowResult[] srra = ((WorklistResult) result).expandRow(true, tb.getListDescriptor());
        for (SingleRowResult srr : srra) {
          String srrNimg = srr.getValue(js.m_session, "NIMG", "0");
          int srrnImages = 0;
          try {
            srrnImages = Integer.parseInt(srrNimg);
          } catch (Throwable e) {
            //-- ignore
          }
          if (srrnImages > 0) {
            enforceGroupOpen = true;
            break;
          }
        }
      }
    }

    int nSources = 1;
    try {
      // An unparseable NSRC falls back to 1 source.
      nSources = Integer.parseInt(numSrc);
    } catch (Throwable e) {
      //-- ignore
    }

    /* display patient name */
    FieldManager fm = m_tableDescriptor.getFieldManager();
    // protect runs twice, so each escape is escaped again: a"b becomes a\"b after the first pass
    // and a\\\"b after the second.
    String dispnam = protect(protect(fm.displayText(js.m_session, result.getValue(js.m_session, "PANM"), "PANM", result, null)));

    String syui = result.getValue(js.m_session, "SYUI");
    String sourceStudy = result.getValue(js.m_session, "SSUI");
    // A row is a shortcut when its SYUI differs from its source study SSUI.
    boolean isShortcut = !syui.equals(sourceStudy);

    String status = result.getValue(js.m_session, "STAT", "--");
    int stat = 0;

    try {
      // The "--" default, or any other non-numeric status, leaves stat at 0.
      stat = Integer.parseInt(status);
    } catch (Throwable e) {
      //-- ignore
    }

    boolean editable = false;
    try {
      // isStudyEditable signals "not editable" by throwing IMGeneralException, so editable becomes
      // true only when the call returns normally.
      EditToolbox.isStudyEditable(js.m_session, syui, "", "");
      editable = true;
    } catch (IMGeneralException e) {
      // not editable
    }

    // okay, here we already have the STAT, but want to check the
    // current authorizations. So getProxyID should return null,
    // or the user should be the lock owner.
    boolean isLockKnown = true;

    String locker = null;
    // Without a precomputed map, the lock is treated as known only when getProxyID finds no proxy
    // for the source study; if that lookup throws, isLockKnown keeps its default of true and the
    // error is logged.
    if (null == m_lockDescMap) {
      try {
        isLockKnown = (null == Dotcom.getProxyID(sourceStudy, false));
      } catch (IMException e) {
        Helper.DEBUG("ComboAction.getContent", Helper.throwable2String(e));
      } catch (SQLException e) {
        Helper.ERRORLOG("ComboAction.getContent", Helper.throwable2String(e));
      }
      if (isLockKnown) {
        try {
          // A lock owner is reported only while the descriptor says the study is locked; session
          // and lock errors leave locker null.
          LockDescriptor lockDesc = AkacFacade.getLockInfo(js.m_session, syui);
          locker = lockDesc.getLockOwner();
          if (!lockDesc.isLocked()) {
            locker = null;
          }
        } catch (SessionException | LockException ex) {
          locker = null;
        } catch (EPException ex) {
          Helper.defaultCatch(ex);
          locker = null;
        }
      }
    } else {
      // With a precomputed map, isLockKnown stays true and the map must hold an entry for this
      // row's SYUI.
      locker = m_lockDescMap.get(syui).getLockOwner();
    }

    // A null locker never equals the user id, so an unlocked study is never reported as locked by
    // the current user.
    boolean isOwnLock = js.m_session.getUser().getUserId().equals(locker);

    // an empty folder is passed on as null
    if ("".equals(folder)) {
      folder = null;
    }
    String redirectHost = null;
    boolean needRedirect = false;
    String serverID = "";
    StringBuffer debugLog = new StringBuffer();
    try {
      DotcomDevice selfDevice = DotcomConfig.selfDevice();
      serverID = Helper.URLEncodeUTF8(selfDevice.getId());
      // A redirect is wanted only when this device is DB-only and the study's DICOM repository
      // folder has no .info/order file; it is dropped again when no redirect host is found for the
      // study.
      needRedirect = selfDevice.isDbOnly()
              && !new File(RepositoryHandler.getLocation(Repository.DICOM, syui) + "/.info/order")
              .exists();
      debugLog.append("needRedirect = " + needRedirect + "\n");
      if (needRedirect) {
        redirectHost = RedirectToolbox.getClosestRedirectForStudy(js.m_session, syui);
        if (null == redirectHost) {
          needRedirect = false;
        }
      }
    } catch (Throwable th) {
      // Any failure here keeps whatever values were set before it (serverID "" and no redirect if
      // the first call fails), and the partial debug log is written with the error.
      Helper.DEBUG("ComboAction.getContent", debugLog + ": " + Helper.throwable2String(th));
    }

    String sid = js.m_session.getSessionId();
    if (stat >= 0) {
      /* es gibt zwar einen Feldinhalt für diese Spalte, aber sobald
			   die Studie bereits lokal gerechived wurde, brauchen wir ihn
			   nicht mehr und lassen ihn lieber gleich weg
             */
      orderNum = "";
    }

    // For example, with m_maxStat 2 a row with STAT 3 is not deletable, while an unparseable
    // status counts as 0 and is deletable whenever m_maxStat is at least 0.
    boolean deletable = stat <= m_maxStat;

    StringBuffer content = new StringBuffer(256);

    content.append("<SCRIPT>");

    // The cell id is needed for the node, the study key and the row number below, so a missing id
    // throws before any script is returned.
    if (cellID == null) {
      throw new RuntimeException("ComboAction called without cellID.");
    }

    // The study key combines the SYUI with this session's id, so it is built per session.
    String key = IMKey.genStudyKey(syui, js.m_session.getSessionId());

    Map<String, Object> paramMap = new HashMap<>();
    paramMap.put("node", cellID);
    paramMap.put("syui", syui);
    paramMap.put("key", key);
    paramMap.put("rights", m_rights);
    paramMap.put("dispnam", dispnam);
    // The row number is derived from the cell id by CellImpl.id2Row.
    paramMap.put("rowNum", CellImpl.id2Row(cellID));
    paramMap.put("nimg", nImages);
    paramMap.put("nSrc", nSources);
    paramMap.put("deletable", deletable);
    paramMap.put("editable", editable);
    paramMap.put("locker", locker);
    paramMap.put("isLockKnown", isLockKnown);
    paramMap.put("needRedirect", needRedirect);
    paramMap.put("redirectHost", redirectHost);
    paramMap.put("serverName", js.m_requestInfo.getHttpxHost());
    paramMap.put("serverID", serverID);
    paramMap.put("sid", sid);
    paramMap.put("isChanged", isChanged);
    paramMap.put("ownlock", isOwnLock);
    paramMap.put("orderNum", orderNum);
    paramMap.put("isShortcut", isShortcut);
    paramMap.put("folder", folder);
    paramMap.put("enforceGroupOpen", enforceGroupOpen);
    paramMap.put("ssui", sourceStudy);

    paramMap.put("strNotLocked", LocalizedMessage.getSimpleMessage("STUDY_NOT_LOCKED"));
    paramMap.put("strLockedByYou", LocalizedMessage.getSimpleMessage("LOCKED_BY_YOU"));
    paramMap.put("strLockedBy", LocalizedMessage.getSimpleMessage("LOCKED_BY"));
    paramMap.put("strOpenGroup", LocalizedMessage.getSimpleMessage("ALT_TEXT_OPEN_GROUP"));
    paramMap.put("strQuickView", LocalizedMessage.getSimpleMessage("ALT_TEXT_QUICK_VIEW"));
    paramMap.put("strOpenPatientFolder", LocalizedMessage.getSimpleMessage("PATIENTFOLDER_OPEN"));
    paramMap.put("strEdit", LocalizedMessage.getSimpleMessage("GENERIC_EDIT"));
    paramMap.put("strOpen", LocalizedMessage.getSimpleMessage("BUTTON_OPEN"));
    paramMap.put("strCancel", LocalizedMessage.getSimpleMessage("ALT_TEXT_CANCEL"));
    paramMap.put("strDelete", LocalizedMessage.getSimpleMessage("OPER_DELETE"));
    paramMap.put("strForwardExport", LocalizedMessage.getSimpleMessage("RIGHTS_FORWARD_EXPORT_RIGHT"));
    paramMap.put("strPriorStudiesFor", LocalizedMessage.getSimpleMessage("ALT_TEXT_PRIOR_STUDIES_FOR"));
    paramMap.put("strMakeCopyFromShortcut", LocalizedMessage.getSimpleMessage("ALT_TEXT_MAKE_COPY_FROM_SHORTCUT_TO"));
    paramMap.put("strStudyExistsMultipleHubServers",
            LocalizedMessage.getSimpleMessage("ALT_TEXT_STUDY_EXISTS_MULTIPLE_HUB_SERVERS"));
    paramMap.put("strEditOnOwnerDevice", LocalizedMessage.getSimpleMessage("ALT_TEXT_EDIT_ON_OWNER_DEVICE"));
    paramMap.put("strDetachShortcutOf", LocalizedMessage.getSimpleMessage("ALT_TEXT_DETACH_SHORTCUT_OF"));
    paramMap.put("isGetPbsServlet", true);

    // All values and labels go to the client as one JSON object in a single comboWrite2Node call.
    content.append("comboWrite2Node(" + JSHelper.toJSON(paramMap) + ");");

    content.append("</SCRIPT>\n");

    return content.toString();
  }

  private String getOrderGroupContent(Session session, Result result) {
    String pstyiuid = result.getValue(session, "PSYU");
    String cBack = m_extraPars.getProperty("cBack");
    // ONUM defaults to "0" when absent.
    String nord = result.getValue(session, "ONUM", "0");

    Map<String, Object> paramMap = new HashMap<>();
    paramMap.put("strViewElementsGroup", LocalizedMessage.getSimpleMessage("CASES_WORKLIST_VIEW_ELEMENTS_GROUP"));

    int nOrders = 0;
    try {
      nOrders = Integer.parseInt(nord);
    } catch (Throwable e) {
      //-- ignore
    }
    // Grouping is offered only for two or more orders: with ONUM "1", or an unparseable value, the
    // group study id is sent as an empty string.
    if (nOrders < 2) {
      pstyiuid = "";
    }

    // Both values pass through jsEscape because they are placed inside double-quoted JavaScript
    // strings.
    return "<SCRIPT>comboWriteOrderGrouping(\"" + jsEscape(pstyiuid) + "\", \"" + jsEscape(cBack) + "\", " + JSHelper.toJSON(paramMap)
            + ");</SCRIPT>\n";
  }

  private String getMediaContent(Session session, Result result) {
    String syui = result.getValue(session, "SYUI");
    String panm = result.getValue(session, "PANM");

    // The table name comes from the STUDYTBL environment setting, and the study id is bound as a
    // parameter.
    String query = "select STYIUID from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?";
    Map<String, Object> paramMap = new HashMap<>();
    paramMap.put("strAddTo", LocalizedMessage.getSimpleMessage("GENERIC_ADDTO"));
    paramMap.put("strGet", LocalizedMessage.getSimpleMessage("GENERIC_GET"));

    boolean present = false;

    try {
      PreparedStatement ps = EPDBConnector.tl_instance().getDB().prepareStatement(query);
      ps.setString(1, syui);
      ResultSet rs = ps.executeQuery();
      // present is true when at least one row matches; any database failure is logged and leaves
      // it false.
      present = rs.next();
    } catch (Throwable th) {
      Helper.DEBUG("ComboAction.getContent", query + ": " + Helper.throwable2String(th));
    }

    // present is written as a bare JavaScript boolean literal, not as a string.
    return "<SCRIPT>comboWriteMedia(\"" + m_rights + "\", \"" + jsEscape(syui) + "\", \"" + jsEscape(panm) + "\", " + present + ", "
            + JSHelper.toJSON(paramMap) + ");</SCRIPT>\n";
  }

  private String getQRContent(Session session, Result result) throws IOException {
    String syui = result.getValue(session, "SYUI");
    String panm = result.getValue(session, "PANM");
    String host = result.getValue(session, "RSRC");
    String retrieveAE = result.getValue(session, "REAE");
    String strProblem = "";

    //-- If source AET is not empty, then we should know which devices he has access to via this AE title
    if (retrieveAE != null && host != null) {
      /*
            When we check if this host may have access to this AE title, we
            must make sure that the device we check is the one which will do the fetch,
            that is, the device which local to the client. So if we have configured a host in redirect mode,
            we must consider the url: xxx@loc (where loc is the device we look at,
            and xxx is the remote device the "loc" device will deal with to fetch the remote study)
       */
      String myDevID = DotcomConfig.selfId(); // by default, use the "self" device
      // RSRC may have the form origin@local: the part before @ is the remote device and the part
      // after it is the device that does the fetch.
      String origDevID = host;

      // For example "REMOTE@LOCAL" gives origDevID "REMOTE" and myDevID "LOCAL"; "REMOTE@" keeps
      // this device's own id as myDevID; a host with no @ is the origin itself.
      int atIndex = host.indexOf("@");
      if (atIndex != -1) {
        origDevID = host.substring(0, atIndex);
      }

      if (atIndex != -1 && host.length() > atIndex + 1) {
        myDevID = host.substring(atIndex + 1); // use device configured in "loc" section
      }

      Helper.DEBUG("myDevID:" + myDevID);
      // If no device is configured under myDevID, the host is used unchanged and no problem text
      // is set.
      DotcomDevice myDev = DotcomConfig.getConfig().getDevice(myDevID);
      if (myDev != null) {
        // A null owner list leaves everything unchanged; an empty list reports QR_NODEVICE;
        // several owners report QR_MULTIPLEDEVICE unless the origin is one of them; exactly one
        // non-null owner replaces the host, so owner "PACS2" with myDevID "LOCAL" gives
        // "PACS2@LOCAL".
        String[] ownerDevices = myDev.getDevicesForAETitle(retrieveAE);
        if (ownerDevices != null) {
          if (ownerDevices.length == 0) {
            strProblem = LocalizedMessage.getSimpleMessage("QR_NODEVICE");
          } else if (ownerDevices.length != 1) {
            strProblem = LocalizedMessage.getSimpleMessage("QR_MULTIPLEDEVICE");
            // okay, check if the original device is among the devices
            for (int i = 0; i < ownerDevices.length; i++) {
              if (origDevID.equals(ownerDevices[i])) {
                strProblem = "";
                break;
              }
            }
          } else if (ownerDevices[0] != null) {
            // here we have the real owner device, which overrides the original one
            host = ownerDevices[0] + "@" + myDevID;
            Helper.DEBUG("new host:" + host);
          }
        }
      }
    }

    Map<String, Object> paramMap = new HashMap<>();
    paramMap.put("strMove", LocalizedMessage.getSimpleMessage("BUTTON_MOVE"));
    paramMap.put("strGet", LocalizedMessage.getSimpleMessage("GENERIC_GET"));
    paramMap.put("strAgain", LocalizedMessage.getSimpleMessage("GENERIC_AGAIN"));
    paramMap.put("strIsRetrieving", LocalizedMessage.getSimpleMessage("GENERIC_ISRETRIEVING"));
    paramMap.put("strProblem", strProblem);

    // The host is URL-encoded before it goes into the script, and a missing host is sent as an
    // empty string.
    host = Helper.URLEncodeUTF8((host == null) ? "" : host);

    // Unlike the media check, a study counts as present here only when its Dcstudy_D column is
    // 'no'.
    String query = "select STYIUID from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?"
            + " AND Dcstudy_D='no'";

    boolean present = false;

    try {
      PreparedStatement ps = EPDBConnector.tl_instance().getDB().prepareStatement(query);
      ps.setString(1, syui);
      ResultSet rs = ps.executeQuery();
      present = rs.next();
    } catch (Throwable th) {
      Helper.DEBUG("ComboAction.getContent", query + ": " + Helper.throwable2String(th));
    }

    // coming tells the client that a query/retrieve is staged for the study, and isAdmin comes
    // from the session's rights.
    boolean coming = PriorToolbox.isStagedQR(syui);
    boolean isAdmin = session.getRights().hasAdminRight();

    return "<SCRIPT>comboWriteQR(\"" + m_rights + "\", \"" + host + "\", \"" + jsEscape(syui) + "\", \"" + jsEscape(panm) + "\", " + present
            + ", " + coming + ", " + isAdmin + ", " + JSHelper.toJSON(paramMap) + ");</SCRIPT>\n";
  }

  private String getTaskContent(Session session, Result result) {
    // The task file name defaults to "" and is URL-encoded, so it needs no JavaScript escaping.
    String fileName = Helper.URLEncodeUTF8(result.getValue(session, "TSKF", ""));
    Map<String, Object> paramMap = new HashMap<>();
    paramMap.put("strDelete", LocalizedMessage.getSimpleMessage("OPER_DELETE"));
    paramMap.put("strEdit", LocalizedMessage.getSimpleMessage("GENERIC_EDIT"));
    paramMap.put("strSuspend", LocalizedMessage.getSimpleMessage("GENERIC_SUSPEND"));
    paramMap.put("strReschedule", LocalizedMessage.getSimpleMessage("GENERIC_RESCHEDULE"));

    return "<SCRIPT>comboWriteTask(\"" + m_rights + "\", \"" + fileName + "\", " + JSHelper.toJSON(paramMap)
            + ");</SCRIPT>\n";
  }

  private String getFolderContent(Session session, Result result) {
    String folderUser = Helper.URLEncodeUTF8(result.getValue(session, "LUSR", ""));
    String folder = result.getValue(session, "FLDR", "");
    // The folder name is split by FolderToolbox, and only the element at index 1 is sent,
    // URL-encoded, together with the URL-encoded owner.
    String[] folderParts = FolderToolbox.decomposeFolderName(folder);
    String folderName = Helper.URLEncodeUTF8(folderParts[1]);

    Map<String, Object> paramMap = new HashMap<>();
    paramMap.put("strDelete", LocalizedMessage.getSimpleMessage("OPER_DELETE"));
    paramMap.put("strRename", LocalizedMessage.getSimpleMessage("OPER_RENAME"));

    return "<SCRIPT>comboWriteFolder(\"" + m_rights + "\", \"" + folderUser + "\", \"" + folderName + "\", "
            + JSHelper.toJSON(paramMap) + ");</SCRIPT>\n";
  }

  /**
   * LUSR is encoded once and then decoded twice, which gives one real decode of the stored value:
   * a stored %23staff becomes %2523staff, then %23staff, then #staff.
   */
  private String getListContent(Session session, Result result) {
    // LUSR and LLST are returned with complete URL Encoded String (%25 for %)
    String listUsrNoURL = Helper
            .URLDecodeUTF8(Helper.URLDecodeUTF8(Helper.URLEncodeUTF8(result.getValue(session, "LUSR", ""))));
    // For the client the owner is URL-encoded twice, while the list name goes through encodeByRty
    // and, separately, jsEscape.
    String listUser = Helper.URLEncodeUTF8(Helper.URLEncodeUTF8(result.getValue(session, "LUSR", "")));
    String listNameEnc = Helper.encodeByRty(result.getValue(session, "LLST", ""));
    String listName = result.getValue(session, "LLST", "");

    Map<String, Object> paramMap = new HashMap<>();
    paramMap.put("strDelete", LocalizedMessage.getSimpleMessage("OPER_DELETE"));
    paramMap.put("strRename", LocalizedMessage.getSimpleMessage("OPER_RENAME"));
    paramMap.put("strOverride", LocalizedMessage.getSimpleMessage("OPER_OVERRIDE"));
    paramMap.put("strSemLocked", LocalizedMessage.getSimpleMessage("OPER_SEMLOCKED"));

    boolean isDeletable = true;
    try {
      // A list reported as contained by ListDbToolbox.isContained is not deletable; if the check
      // throws EPException the list stays deletable.
      isDeletable = !ListDbToolbox.isContained(listUsrNoURL, listName);
    } catch (EPException e) {
      // keep default
    }
    String rightsTemp = m_rights;
    // Owners starting with "#" are group lists. Without the "G" right, the rights sent are
    // replaced by "w" alone; with it, "w" is appended only when the profile user's AGROUP matches
    // the group, such as user group staff for list owner #staff.
    if (listUsrNoURL.startsWith("#")) {
      if (m_rights.indexOf("G") == -1) {
        rightsTemp = "w";
      } else {
        String stmnt = "SELECT AGROUP FROM " + IMEnvBase.getEnv("ACCESSTBL") + " WHERE USERID=?";
        try {
          PreparedStatement ps = EPDBConnector.tl_instance().getDB().prepareStatement(stmnt);
          ps.setString(1, session.getProfileUser().getUserId());
          ResultSet rs = ps.executeQuery();
          if (rs.next() && listUsrNoURL.equals("#" + rs.getString("AGROUP"))) {
            rightsTemp += "w";
          }
        } catch (SQLException e1) {
          Helper.defaultCatch(e1);
        }
      }
    }

    // For a personal list, "o" is appended when the owner's group has no list of the same name and
    // list type; lookup failures are logged and leave the rights as they were.
    if (!listUsrNoURL.startsWith("#")) {
      String stmnt = "SELECT AGROUP FROM " + IMEnvBase.getEnv("ACCESSTBL") + " WHERE USERID=?";
      try {
        PreparedStatement ps = EPDBConnector.tl_instance().getDB().prepareStatement(stmnt);
        ps.setString(1, listUsrNoURL);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
          try {
            if (!ListDbToolbox.existsList(ListType.getForLegacyType(listType), "#" + rs.getString("AGROUP"), listName)) {
              rightsTemp += "o";
            }
          } catch (Exception e) {
            Helper.defaultCatch(e);
          }

        }
      } catch (SQLException e1) {
        Helper.defaultCatch(e1);
      }

    }

    // The rights, the double-encoded owner, the raw and encoded list names, and the deletable flag
    // go to comboWriteList in this order.
    return "<SCRIPT>comboWriteList(\"" + rightsTemp + "\", \"" + listUser + "\", \"" + jsEscape(listName) + "\", \"" + jsEscape(listNameEnc)
            + "\", " + isDeletable + ", " + JSHelper.toJSON(paramMap) + " );</SCRIPT>\n";
  }

}
