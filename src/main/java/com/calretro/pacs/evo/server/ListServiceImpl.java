/*
 * Serves the server side of the list screen's remote calls: saved and default lists, folders,
 * study locks, forwarding and media burning, study and order editing, splitting, merging, deleting
 * studies, objects, series and reports, priors, moves and list actions. Most methods take the
 * caller's Session and HTTP request from the EPRemoteService thread-local accessors and hand the
 * work to toolboxes, facades and RMI calls. Checked failures are turned into EPException or a
 * localized UserlandException for the client, and several operations first check a PacsRight. The
 * class keeps no per-call fields, so state between calls travels as values the client sends back.
 * Lock IDs from the lock methods feed saveEditData, saveSeriesEdit, deleteReport and the unlock
 * methods, and the id from initWorklistExport ties exportWorklistData to cleanupExportWorklist.
 */
package com.calretro.pacs.evo.server;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.editstudy.StudyEditStates;
import mellevex.exception.IMMultipleMountException;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TableParamsImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMSQLFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistTableParamsImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.reportdelete.DeleteReportsResult;
import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.actions.ActionProvider;
import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.SchedulerLogEntity;
import com.calretro.pacs.entities.SchedulerLogEntityManager;
import com.calretro.pacs.evo.client.ListService;
import com.calretro.pacs.evo.shared.ExportHeaderList;
import com.calretro.pacs.evo.shared.LogDetail;
import com.calretro.pacs.mcs.creator.TriBool;
import com.calretro.pacs.mcs.iface.MediaCreatorBase;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.datastructure.list.ViewerContext;
import com.calretro.pacs.modules.gwt.datastructure.table.GenericRecord;
import com.calretro.pacs.modules.gwt.datastructure.table.GenericTable;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionMainData;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionTextData;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.BaseActionData;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockState;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.image.KeyImg;
import com.calretro.pacs.modules.gwt.descriptors.list.AcknowledgementKey;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.Order;
import com.calretro.pacs.modules.gwt.descriptors.list.OrderGroupSelection;
import com.calretro.pacs.modules.gwt.descriptors.list.QCMergeChanges;
import com.calretro.pacs.modules.gwt.descriptors.list.QCMergeData;
import com.calretro.pacs.modules.gwt.descriptors.list.SavedList;
import com.calretro.pacs.modules.gwt.descriptors.list.TableRecord;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.descriptors.list.params.ListParams;
import com.calretro.pacs.modules.gwt.descriptors.list.params.WorkListParams;
import com.calretro.pacs.modules.gwt.descriptors.prior.PatientFolder;
import com.calretro.pacs.modules.gwt.descriptors.prior.PriorRec;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsEditDicomField;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.NewObjectsResult;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.delete.DeleteStudyParams;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.delete.DeleteWidgetData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.deleteReport.DeleteReportData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.doctype.DoctypeEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.editstudy.LayoutType;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.editstudy.StudyEditStuff;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.ForwardStudyParams;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.ForwardStudyRetval;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.ForwardWidgetData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.DicomBurningInfo;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.DicomBurningResult;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.merge.MergeWidgetData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy.MoveStudyParams;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy.MoveStudyResult;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy.MoveStudyWidgetData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy.RetrieveLocation;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.retrieve.RetrieveResult;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.split.StudyFragment;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.ObjectData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.SeriesData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.StudyData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.StudyRecordRow;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.TechViewData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.modules.gwt.exception.TooManyRowsException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.services.EPRemoteService;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyWebViewEvent;
import com.calretro.pacs.services.hermes.client.SessionedAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.GetPriorDetailsMessage;
import com.calretro.pacs.services.hermes.client.descriptors.HermesAnswer;
import com.calretro.pacs.services.hermes.service.runners.GetPriorDetailsRunner;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ActionDbToolbox;
import com.calretro.pacs.toolbox.CustLabelsToolbox;
import com.calretro.pacs.toolbox.DashletToolbox;
import com.calretro.pacs.toolbox.DeleteToolbox;
import com.calretro.pacs.toolbox.ForwardToolbox;
import com.calretro.pacs.toolbox.ListDbToolbox;
import com.calretro.pacs.toolbox.ListToolbox;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.OutsideScopeToolbox;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.generate.generatedFiles.ServerConfig;
import com.calretro.pacs.viewer.reader.ServerConfigReader;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.call.singlestudy.CommitStudyCall;
import com.calretro.rmisubstitute.call.singlestudy.GetReportLastModifiedCall;
import com.calretro.rmisubstitute.call.studybatch.BatchStudyCaller;
import com.calretro.rmisubstitute.call.studybatch.StudyForwarderExecutable;
import com.calretro.rmisubstitute.param.RmiLockResult;
import com.calretro.rmisubstitute.param.StudyLockMode;
import com.calretro.rmisubstitute.param.archive.ForceMode;
import com.calretro.rmisubstitute.param.dotcom.RmiObjectData;

import mellevex.dcprocessing.StudyRemover;
import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.dotcom.multihub.MHSelectTargetTask;
import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager;
import mellevex.jsputil.DoctypeToolbox;
import mellevex.jsputil.FolderToolbox;
import mellevex.jsputil.JspSession;
import mellevex.jsputil.MergeStudies;
import mellevex.jsputil.OperToolbox;
import mellevex.jsputil.PriorToolbox;
import mellevex.jsputil.QCMerge;
import mellevex.jsputil.QuickViewImages;
import mellevex.jsputil.ReportToolbox;
import mellevex.jsputil.Splitter;
import mellevex.jsputil.StudyToolbox;
import mellevex.jsputil.WorklistToolbox;
import mellevex.layout.Element;
import mellevex.layout.LayoutPart;
import mellevex.layout.LayoutRoot;
import mellevex.layout.cache.LayoutCache;
import mellevex.layout.datasource.DcmLDSEntry;
import mellevex.layout.datasource.DcmLDSRecord;
import mellevex.layout.datasource.LDSEntry;
import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.SingleStudyDataSource;
import mellevex.layout.datasource.StudyLDSRecord;
import mellevex.layout.macro.Macro;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;

/**
 * Holds no per-request fields; every call reads its Session and request through the base class
 * accessors, so a method's result depends only on its arguments, that session and the stores the
 * toolboxes reach.
 */
public class ListServiceImpl extends EPRemoteService implements ListService {

    /**
     * Source name stamped on the log events this class creates: the StudyWebViewEvent sent per
     * opened study and the userland error built when a log entry cannot be read.
     */
    private static final String LOG_IDENTIFICATION = "ListService";

    /**
     * The envelope-manager session id is read from the current request and response before the
     * patient folder data is fetched for the study. Any exception is printed and swallowed, and an
     * empty map comes back, so the client sees no priors instead of an error.
     */
    @Override
    public Map<String, PriorRec> getStudyPriors(String syui) throws EPException {
        String sessionId = UserRequestResponseToolbox.getEnvelopeManagerSessionId(getThreadLocalRequest(), getThreadLocalResponse());
        try {
            return new ListToolbox().getPatientFolderData(getCurrentSession(), sessionId, new RequestInfo(
                    getThreadLocalRequest()), syui, false);
        } catch ( Exception e ) {
            e.printStackTrace();
            return new HashMap<>();
        }

    }

    /**
     * Builds the list rows through ListToolbox.getList. Lock states are collected into the same
     * TableRecord only for WORKLIST lists whose params ask for them. The cast to WorkListParams
     * relies on worklist params being of that type. exportWorklistData also calls this method, so
     * an export gets the same rows, and the same lock states, as the screen.
     */
    @Override
    public TableRecord getTableFields(ListElem listElem, ListParams listParams) throws EPException {
        TableRecord out = new ListToolbox().getList(getCurrentSession(), listElem, listParams);
        if ( ListType.WORKLIST.equals(listParams.getListType()) && ((WorkListParams) listParams).isCollectLockStates() ) {
            new ListToolbox().collectLockStates(getCurrentSession(), out);
        }
        return out;
    }

    /**
     * Returns a map keyed by the given study UIDs; getStudyEditStates reuses it for the edit
     * dialog.
     */
    @Override
    public Map<String, LockState> getLockStates(List<String> uids) throws EPException {
        return new ListToolbox().getLockStates(getCurrentSession(), uids);
    }

    /**
     * Looks up the table broker through the Connector and counts the elements of the list found by
     * owner and name. An IMGeneralException is printed and turned into -1, so callers must treat a
     * negative count as a failed lookup rather than an empty list.
     */
    @Override
    public int getUserListCount(String listName, String listOwner) throws EPException {
        try {
            TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
            return tb.countUserListElements(getCurrentSession(), tb
                    .getListDescriptor(0, listOwner, listName));
        } catch ( IMGeneralException e ) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * Shortcut that saves without re-running the query qualifiers.
     */
    @Override
    public String saveList(ListType listType, String listName, String userName, ListElem worklistElem, Map<String, Map<String, Map<ActionType, List<Boolean>>>> applies) throws EPException {
        return saveList(listType, listName, userName, worklistElem, applies, false);
    }

    /**
     * When needsQueryQualifier is set on a WORKLIST, the stored descriptor is loaded and the
     * client's filters are decoded onto fresh worklist table params, then the query is qualified
     * on the server. Any exception from that pass stops the method before ListDbToolbox writes
     * anything. For other list types, or without the flag, the list is saved directly.
     */
    @Override
    public String saveList(ListType listType, String listName, String userName, ListElem listElem, Map<String, Map<String, Map<ActionType, List<Boolean>>>> applies, boolean needsQueryQualifier) throws EPException {
        Session session = getCurrentSession();
        if ( needsQueryQualifier && ListType.WORKLIST.equals(listType) ) {
            // apply again query qualifiers on server
            TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
            // The descriptor is found by the type, owner and name carried in listElem, not by the
            // listName and userName arguments of this method.
            ListDescriptor ld = tb.getListDescriptor(listElem.getListType().getLegacyType(), listElem.getOwner(), listElem.getName());
            WorklistTableParams tparams = tb.getWorklistTableParams(ld, session);
            Properties filters = ListToolbox.getDecodedFilterProperties(listElem.getFilters(), "ListServiceImpl.saveList");
            tparams.setFilters(filters);
            WorklistToolbox.qualifyQueryThrowEx(session, tparams, false);
        }
        // Reached for every list type; the qualifier pass above only decides whether the save may
        // go ahead.
        String ret = ListDbToolbox.saveList(getCurrentSession(), listType, listName, userName, listElem, applies);
        return ret;
    }

    /**
     * Deleting saved lists needs the ListSaving right. Without it the attempt is written to the
     * error log with the user id and a localized UserlandException is thrown before any list is
     * touched.
     */
    @Override
    public List<SavedList> delLists(List<SavedList> lists) throws EPException {
        Helper.DEBUG("delete dellists called");
        boolean createViewRight = getCurrentSession().getRights().hasRight(PacsRight.ListSaving);
        Helper.DEBUG("delete dellists called, right:" + createViewRight);
        if ( !createViewRight ) {
            Helper.ERRORLOG("User " + getCurrentSession().getUser().getUserId()
                    + " tried to delete lists without Create View right!");
            throw new UserlandException(LocalizedMessage.getSimpleMessage(
                    "EXCEPTION_LISTOP_YOU_HAVE_NO_RIGHTS_TO_DELETE_LIST"));
        }
        return ListDbToolbox.delLists(getCurrentSession(), lists, true);
    }

    /**
     * The toolbox takes owner before list name, the reverse of this method's own parameter order,
     * so both names are swapped on the way through.
     */
    @Override
    public ListElem loadList(ListType listType, String listName, String owner) {
        return ListDbToolbox.loadList(getCurrentSession(), listType, owner, listName);
    }

    @Override
    public ListElem loadDefaultList(ListType listType) throws EPException {
        return ListToolbox.getDefaultList(getCurrentSession(), listType);
    }

    @Override
    public String substituteMacros(String filterDisplay) {
        return ListToolbox.substituteMacros(getCurrentSession(), filterDisplay);
    }

    /**
     * The rename is delegated with the fixed flag true; the returned string comes straight from
     * ListDbToolbox.renWorklist.
     */
    @Override
    public String renList(SavedList list, String newName) throws EPException {
        return ListDbToolbox.renWorklist(getCurrentSession(), list, newName, true);
    }

    /**
     * One StudyWebViewEvent is built and sent per study UID before the URLs are built, so each
     * view is logged even if building the URLs then fails. Each event needs its own StudyLogInfo
     * lookup, so the logging costs one lookup per study. The URLs are built for the host taken
     * from the request's RequestInfo.
     */
    @Override
    public List<String> getStudyBatchOpenURL(String[] parGrArray) throws EPException {
        String sessionId = UserRequestResponseToolbox.getEnvelopeManagerSessionId(getThreadLocalRequest(), getThreadLocalResponse());

        // Logging.
        String userId = getCurrentSession().getUser().getUserId();
        for ( String studyUID : parGrArray ) {
            StudyLogInfo logInfo = LogToolbox.loadStudyLogInfo(getCurrentSession(), studyUID);
            StudyWebViewEvent event = StudyWebViewEvent.createWebViewEvent(LOG_IDENTIFICATION, userId, sessionId, logInfo);
            LogToolbox.sendEvent(event);
        }

        return new ListToolbox().getStudyBatchOpenURL(getCurrentSession(), sessionId, new RequestInfo(
                getThreadLocalRequest()).getHttpxHost(), parGrArray);
    }

    /**
     * Pins the list as a dashlet for the calling user; the boolean result comes from
     * DashletToolbox.pinWorklist.
     */
    @Override
    public boolean saveListAsDashlet(int type, String owner, String listName) throws EPException {
        return DashletToolbox.pinWorklist(type, owner, listName, getCurrentSession().getUser().getUserId());
    }

    /**
     * Deleting the own dashlet passes both the caller's user id and primary group id to the
     * toolbox.
     */
    @Override
    public void deleteListDashlet(int type, String owner, String listName) throws EPException {
        DashletToolbox.deleteWorklistDashlet(type, owner, listName, getCurrentSession().getUser().getUserId(),
                getCurrentSession().getUser().getPrimaryGroupId());
    }

    /**
     * Removes the dashlet of another user, named by userid; the caller's id and primary group are
     * passed along for the toolbox's own checks.
     */
    @Override
    public boolean deleteListDashletForUser(int type, String listName, String userid) throws EPException {
        return DashletToolbox.deleteWorklistDashletForUser(type, listName, userid, getCurrentSession().getUser()
                .getUserId(), getCurrentSession().getUser().getPrimaryGroupId());
    }

    /*	Folder Operations. */

    @Override
    public boolean addFolder(String folderUser, String folderName) throws EPException {
        // A null folderUser means a folder of the calling user. A named owner other than the
        // caller is only allowed for admins, and anyone else gets a localized no-rights message
        // that names both users. The folder path is built as owner, slash, folder name, for
        // example "u1/Reports". An IMException from creating the folder reaches the user as its
        // message text.
        boolean isAdmin = getCurrentSession().getRights().hasAdminRight();

        if ( null == folderUser ) {
            folderUser = getCurrentSession().getUser().getUserId();
        } else {
            // Checked before the empty test below, so a non-admin passing "" as folderUser gets
            // the no-rights error, while an admin passing "" goes on and gets the
            // missing-parameter error.
            if ( !isAdmin && !folderUser.equals(getCurrentSession().getUser().getUserId()) ) {
                throw new UserlandException(LocalizedMessage.getCompoundMessage(
                        "EXCEPTION_CASES_FOLDERS_NO_RIGHTS",
                        new Format[] { null, null },       // LocalizedMessage formats (text);
                        new Object[] { getCurrentSession().getUser().getUserId(), folderUser }, // actual args
                        // to format above
                        true));
            }
        }

        // Runs after defaulting, so only an explicit empty owner or a missing or empty folder name
        // can fail here.
        if ( folderUser == null || folderUser.length() == 0 || folderName == null || folderName.length() == 0 ) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("GENERAL_MISSING_PARAMETER") + "!");
        } else {
            String parFolder = folderUser + "/" + folderName;

            try {
                FolderToolbox.createFolder(getCurrentSession(), parFolder);
                return true;
            } catch ( IMException ime ) {
                throw new UserlandException(ime.getMessage());
            }
        }
    }

    /**
     * Uses the same owner/name path as addFolder. SQL and IM failures are logged and wrapped in
     * EPException, so the method returns true or throws and never returns false.
     */
    @Override
    public boolean deleteFolder(String folderUser, String folderName) throws EPException {
        try {
            FolderToolbox.deleteFolder(getCurrentSession(), folderUser + "/" + folderName);
            return true;
        } catch ( SQLException | IMException e ) {
            Helper.defaultCatch(e);
            throw new EPException(e);
        }
    }

    /**
     * Only the old location is built as owner/name; newName is passed on bare. An IMException
     * becomes a UserlandException carrying its message for the user, while an SQLException is
     * logged and wrapped as a generic EPException.
     */
    @Override
    public boolean renameFolder(String folderUser, String folderName, String newName) throws EPException {
        try {
            FolderToolbox.renameFolder(getCurrentSession(), folderUser + "/" + folderName, newName);
            return true;
        } catch ( IMException ime ) {
            // give out reason for failure to user
            throw new UserlandException(ime.getMessage());
        } catch ( SQLException e ) {
            Helper.defaultCatch(e);
            throw new EPException(e);
        }
    }

    /**
     * Lists the study UIDs of the folder at owner/name; no session is passed, so no per-user
     * filtering happens in this method.
     */
    @Override
    public List<String> getStudiesInFolder(String folderUser, String folderName) throws EPException {
        try {
            return FolderToolbox.listFolder(folderUser + "/" + folderName);
        } catch ( SQLException e ) {
            Helper.defaultCatch(e);
            throw new EPException(e);
        }
    }

    /**
     * Order grouping methods pass the session and the client's selection straight to ListToolbox
     * and return its result.
     */
    @Override
    public List<Order> getGroupedOrders(String ptsyuid) throws EPException {
        return new ListToolbox().getGroupedOrders(getCurrentSession(), ptsyuid);
    }

    @Override
    public boolean ungroupOrders(OrderGroupSelection selection, boolean reGroup) throws EPException {
        return new ListToolbox().ungroupOrders(getCurrentSession(), selection, reGroup);
    }

    @Override
    public boolean groupOrders(OrderGroupSelection selection) throws EPException {
        return new ListToolbox().groupOrders(getCurrentSession(), selection);
    }

    /**
     * Like getStudyPriors, the envelope-manager session id and request info are handed on so the
     * toolbox can build image links for this client.
     */
    @Override
    public List<KeyImg> getKeyImages(String studyUID) throws EPException {
        String sessionId = UserRequestResponseToolbox.getEnvelopeManagerSessionId(getThreadLocalRequest(), getThreadLocalResponse());
        return new ListToolbox().getKeyImages(getCurrentSession(), sessionId, new RequestInfo(getThreadLocalRequest()), studyUID);
    }

    /* Delete Studies. */
    @Override
    public DeleteWidgetData getDeleteWidgetData(List<String> studyList, String folder) throws EPException {
        // The right to delete is checked for the given studies and folder before anything is
        // loaded, so a refused user causes no database work. The delete infos are gathered first
        // and then turned into the widget table, each step wrapping SQL, IO and IM failures in
        // EPException after logging them. The locks from the infos are copied into a new HashMap
        // so the widget data holds its own map.
        if ( !DeleteToolbox.canUserDelete(getCurrentSession(), studyList, folder) ) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_DELETE_NO_RIGHTS"));
        }

        DeleteToolbox.Infos infos = null;
        try {
            infos = DeleteToolbox.getDeleteInfos(getCurrentSession(), studyList);
        } catch ( SQLException | IOException | IMException e ) {
            Helper.defaultCatch(e);
            throw new EPException(e);
        }

        DeleteWidgetData wd;
        try {
            wd = infos.getStudiesTable(getCurrentSession(), folder, false);
        } catch ( IOException | SQLException | IMException e ) {
            Helper.defaultCatch(e);
            throw new EPException(e);
        }
        wd.setLocks(new HashMap<>(infos.getLocks()));
        return wd;
    }

    /**
     * Deleting studies needs the Delete right; without it the attempt is written to the error log
     * and a localized error is thrown before DeleteToolbox runs.
     */
    @Override
    public String deleteStudies(DeleteStudyParams dsp) throws EPException {
        boolean hasDeleteRight = getCurrentSession().getRights().hasRight(PacsRight.Delete);
        if ( !hasDeleteRight ) {
            Helper.ERRORLOG("User " + getCurrentSession().getUser().getUserId()
                    + " tried to delete studies without delete right!");
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_DELETE_NO_RIGHTS"));
        }
        return new DeleteToolbox().deleteStudies(getCurrentSession(), dsp);
    }

    /* Forward Studies. */
    @Override
    public ForwardWidgetData getForwardWidgetData(List<String> studyList, boolean partial) throws EPException {
        // A null or empty study list is rejected with a localized message before the toolbox
        // builds the forward dialog data.
        if ( (studyList == null) || studyList.isEmpty() ) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_FORWARD_NO_STUDIES"));
        }
        ForwardWidgetData fwd = ForwardToolbox.getWidgetData(getCurrentSession(), studyList, partial);
        return fwd;
    }

    /**
     * Folder lists are read for the given userId, not for the session's user.
     */
    @Override
    public List<SimpleEntry<String, String>> getFolderDropDownData(String userId) {
        return FolderToolbox.getFolderDropDownData(userId);
    }

    @Override
    public List<String> getFolders(String userId) {
        return FolderToolbox.getFolders(userId);
    }

    /**
     * Forwarding needs the ForwardExport right. The operation then selects the work. FOLDER links
     * or copies the studies into a folder. FORWARD starts one combined batch forward to DICOM
     * devices and, optionally, task jobs for web service targets. DICOM is rejected with an
     * EPException, since burning has its own dicomBurning_ methods here. Any other operation value
     * returns null. Every result carries the collected job IDs and the AmICWL flag.
     */
    @Override
    public ForwardStudyRetval forwardStudies(ForwardStudyParams fsp) throws EPException {

        boolean hasForwardRight = getCurrentSession().getRights().hasRight(PacsRight.ForwardExport);
        if ( !hasForwardRight ) {
            Helper.ERRORLOG("User " + getCurrentSession().getUser().getUserId()
                    + " tried to forward studies without forward right!");
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_FORWARD_NO_RIGHTS"));
        }

        // Shared by both branches; the FOLDER branch adds nothing, so its result always has an
        // empty job list.
        List<String> jobIDs = new ArrayList<>();
        boolean AmICWL = false;
        // Reading the own device is best effort: any Throwable is logged and AmICWL stays false,
        // so the forward itself is not blocked by a config problem.
        try {
            DotcomDevice self = DotcomConfig.selfDevice();
            AmICWL = self.isDbOnly();
            Helper.DEBUG("AmICWL (buu) =" + AmICWL);
        } catch ( Throwable th ) {
            Helper.defaultCatch(th);
        }

        switch ( fsp.getOperation() ) {
            case DICOM:
                throw new EPException("DicomBurning: Should not get here!");
            case FOLDER: {
                // This worklist result is only used to check, study by study, that the calling
                // user may access each UID.
                TableDescriptorImpl tdesc = new TableDescriptorImpl();
                tdesc.setTableParams(new WorklistTableParamsImpl(getCurrentSession().getUser().getUserId()));
                WorklistResultImpl impl = new WorklistResultImpl(getCurrentSession(), tdesc);
                String folderUser = (null == fsp.getFolderUser()) ? getCurrentSession().getUser().getUserId()
                        : fsp.getFolderUser();
                String folderUN = null;
                String targetFolder = fsp.getFolderName();
                // The target folder name picks one of three cases. "__WORKLIST__" passes a null
                // folder to addToFolder. "__ADD_NEW__" first creates owner/newFolderName and
                // aborts the whole call if that fails, with a message pluralized by the study
                // count. Any other name is used as an existing folder under the owner.
                if ( "__WORKLIST__".equals(targetFolder) ) {
                    folderUN = null;
                } else if ( "__ADD_NEW__".equals(targetFolder) ) {
                    folderUN = folderUser + "/" + fsp.getNewFolderName();
                    try {
                        FolderToolbox.createFolder(getCurrentSession(), folderUN);
                    } catch ( IMException re ) {
                        Format[] msgFormat = { LocalizedMessage.getStudyPluralChoice() };
                        Object[] msgArgs = { fsp.getStudies().size() };
                        throw new UserlandException(LocalizedMessage.getCompoundMessage(
                                "EXCEPTION_CASES_LINK_FOLDERCREATION_FAILED",
                                msgFormat, msgArgs,
                                true));
                    }
                } else {
                    folderUN = folderUser + "/" + fsp.getFolderName();
                }
                // Studies outside the user's access list are skipped with only an error-log line
                // and never show up as warnings. A RuntimeException from one study is collected
                // and the loop goes on. Example: with three studies where the second throws, the
                // first and third are still linked and then the call fails with the second's
                // message.
                StringBuffer warning = new StringBuffer();
                // COPY selects copying; any other folder operation is passed to addToFolder as
                // false.
                boolean isCopy = (fsp.getFolderOperation() == ForwardStudyParams.FolderOper.COPY);
                for ( String studyUid : fsp.getStudies() ) {
                    if ( !impl.isInAccessList(studyUid) ) {
                        Helper.ERRORLOG("Study to be forwarded (to folder): " + studyUid
                                + " is not accessible by user: " + getCurrentSession().getUser().getUserId());
                        continue;
                    }
                    try {
                        FolderToolbox.addToFolder(getCurrentSession(), folderUN, studyUid, isCopy, null);
                    } catch ( RuntimeException re ) {
                        warning.append(re.getMessage());
                        continue;
                    }
                }
                Format[] msgFormat = { LocalizedMessage.getStudyPluralChoice() };
                Object[] msgArgs = { fsp.getStudies().size() };

                // Any collected warning turns the call into a UserlandException, although the
                // other studies have already been added.
                if ( warning.length() > 0 ) {
                    throw new UserlandException(LocalizedMessage.getSimpleMessage(
                            "CASES_FORWARD_LINK_COMPLETED_WITH_WARNINGS_MESSAGE")
                            + warning.toString());
                }

                return new ForwardStudyRetval(LocalizedMessage.getSimpleMessage("CASES_FORWARD_LINK_COMPLETED_TITLE"),
                        jobIDs, AmICWL);
            }
            // At least one DICOM device or web service target is required, otherwise a localized
            // no-target error is thrown.
            case FORWARD: {
                if ( fsp.getDevices().isEmpty() && fsp.getWebservices().isEmpty() ) {
                    throw new UserlandException(LocalizedMessage
                            .getSimpleMessage("EXCEPTION_CASES_FORWARD_NO_TARGET"));
                }
                // Per-device flags keyed by device name: ksuMap carries each device's updates flag
                // and roMap its reportOnly flag. devArray keeps the order of the client's device
                // list.
                HashMap<String, Boolean> ksuMap = new HashMap<>();
                HashMap<String, Boolean> roMap = new HashMap<>();

                String[] devArray = new String[fsp.getDevices().size()];
                // Device names joined by ", " for the result message, for example devices A and B
                // give "A, B".
                StringBuffer targetList = new StringBuffer();
                for ( int i = 0; i < fsp.getDevices().size(); i++ ) {
                    String devId = fsp.getDevices().get(i).name;
                    targetList.append(devId);
                    if ( i < fsp.getDevices().size() - 1 ) {
                        targetList.append(", ");
                    }
                    devArray[i] = devId;
                    ksuMap.put(devId, fsp.getDevices().get(i).updates);
                    roMap.put(devId, fsp.getDevices().get(i).reportOnly);
                }

                try {
                    Helper.DEBUG("forwardStudies runs, seriesuids:" + Helper.toString(fsp.getSeriesUIDs())
                            + " objectfilenames:" + Helper.toString(fsp.getObjectFileNames()));
                    // One combined batch call runs a StudyForwarderExecutable over all study UIDs,
                    // with the series UIDs and object file names for partial forwards. The
                    // returned job IDs are cast to a HashSet and added to jobIDs. Any failure is
                    // converted with EPException.toEPException. The call also runs when only web
                    // service targets were chosen, with an empty device array.
                    HashSet<String> res = (HashSet<String>) BatchStudyCaller.makeCallCombined(
                            RMISubstitute.createContext(getCurrentSession()),
                            fsp.getStudies().toArray(new String[fsp.getStudies().size()]),
                            new StudyForwarderExecutable(devArray, getCurrentSession().getUser().getUserId(),
                                    ksuMap, false, roMap, false, fsp.getSeriesUIDs(), fsp.getObjectFileNames()));
                    jobIDs.addAll(res);
                } catch ( Exception e ) {
                    throw EPException.toEPException(e);
                }

                Format[] msgFormat = { LocalizedMessage.getStudyPluralChoice(), null };
                Object[] msgArgs = { fsp.getStudies().size(), targetList.toString() };

                // send order/report notifications to webservice targets
                if ( fsp.getWebservices().size() > 0 ) {
                    TableDescriptorImpl tdesc = new TableDescriptorImpl();
                    tdesc.setTableParams(new WorklistTableParamsImpl(getCurrentSession().getUser().getUserId()));
                    WorklistResultImpl impl = new WorklistResultImpl(getCurrentSession(), tdesc);

                    for ( int i = 0; i < fsp.getWebservices().size(); i++ ) {
                        targetList.append(fsp.getWebservices().get(i).name);
                        ForwardStudyParams.WebserviceParams device = fsp.getWebservices().get(i);
                        ForwardStudyParams.WebserviceOper oper = device.oper;
                        String deviceId = device.name;
                        for ( String study : fsp.getStudies() ) {
                            if ( !impl.isInAccessList(study) ) {
                                Helper.ERRORLOG("Study to be forwarded (to webservice): " + study
                                        + " is not accessible by user: " + getCurrentSession().getUser().getUserId());
                                continue;
                            }
                            switch ( oper ) {
                                case ORDER: {
                                    // The task command line has the form
                                    // "com.calretro.iface.task.SendOrder -H <device> -s <study> -M
                                    // \"<msgId>\"". It runs as a SEND_WS_MESSAGE child task in a
                                    // new IMScriptContext whose job ID is returned to the client.
                                    StringBuilder cmd = new StringBuilder(256);
                                    cmd.append("com.calretro.iface.task.SendOrder");
                                    cmd.append(" -H ").append(deviceId);
                                    cmd.append(" -s ").append(study);
                                    // The message id is the own device id, the current time in
                                    // milliseconds and Helper's counter, joined by dots.
                                    String
                                            msgId =
                                            DotcomConfig.selfId() + "." + System.currentTimeMillis() + "."
                                                    + Helper.getCounter();

                                    cmd.append(" -M \"").append(msgId).append("\"");
                                    IMScriptContext
                                            taskContext =
                                            new IMScriptContext(new IMScriptContext.JobInfo(null,
                                                    "Sending order notification to WebService device"));
                                    taskContext.createChildTask("SEND_WS_MESSAGE", cmd.toString());
                                    jobIDs.add(taskContext.getJobId());
                                    break;
                                }
                                case REPORT: {
                                    // Report ids come from the table named by the REPORTTBL
                                    // environment value, matched on SRCSTUDY, and the Set drops
                                    // duplicates. The ResultSet is closed together with its
                                    // statement by the try-with-resources, as JDBC specifies. On
                                    // an SQLException the error is logged and continue moves on to
                                    // the next study, so that study gets no report jobs.
                                    Set<String> reportIds = new HashSet<>();

                                    try ( PreparedStatement ps = EPDBConnector.tl_instance().getDB().prepareStatement(
                                            "SELECT INTSOPIUID FROM " + IMEnvBase.getEnv("REPORTTBL")
                                                    + " WHERE SRCSTUDY=?") ) {
                                        ps.setString(1, study);
                                        ResultSet rs = ps.executeQuery();
                                        while ( rs.next() ) {
                                            reportIds.add(rs.getString("INTSOPIUID"));
                                        }
                                    } catch ( SQLException ex ) {
                                        Helper.EXCEPTIONLOG(ex);
                                        continue;
                                    }
                                    // One SendReport task per report id, with the same -H, -s and
                                    // -M options as orders plus -r for the report.
                                    for ( String reportId : reportIds ) {
                                        StringBuilder cmd = new StringBuilder(256);
                                        cmd.append("com.calretro.iface.task.SendReport");
                                        cmd.append(" -H ").append(deviceId);
                                        cmd.append(" -s ").append(study);
                                        cmd.append(" -r ").append(reportId);
                                        String
                                                msgId =
                                                DotcomConfig.selfId() + "." + System.currentTimeMillis() + "."
                                                        + Helper.getCounter();
                                        cmd.append(" -M \"").append(msgId).append("\"");
                                        IMScriptContext
                                                taskContext =
                                                new IMScriptContext(new IMScriptContext.JobInfo(null,
                                                        "Sending report notification to WebService device"));
                                        taskContext.createChildTask("SEND_WS_MESSAGE", cmd.toString());
                                        jobIDs.add(taskContext.getJobId());
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                // The final message uses the study count and targetList, which at this point also
                // holds the web service names appended above.
                msgFormat = new Format[] { LocalizedMessage.getStudyPluralChoice(), null };
                msgArgs = new Object[] { fsp.getStudies().size(), targetList.toString() };
                return new ForwardStudyRetval(LocalizedMessage.getCompoundMessage("CASES_FORWARD_STARTED_MSG",
                        msgFormat, msgArgs, true), jobIDs, AmICWL);
            }
            default:
                return null;
        } // switch
    }

    /**
     * Runs only the media creator's start precondition, so the client can check it before
     * collecting burn options; nothing is added or started.
     */
    @Override
    public void dicomBurning_Check() throws EPException {
        MediaCreatorBase mediaCreator = MediaCreatorBase.getForNew(getCurrentSession());
        mediaCreator.canStartNew();
    }

    /**
     * The order matters: the start precondition is checked first, the chosen options are stored as
     * user defaults when setAsDefault is set, content is added, and only then are the media
     * settings applied and the job started. When both seriesUIDs and sopIUIDs are null, whole
     * studies are burned. Otherwise only the first study is used and the listed series and objects
     * are added to it. Example: studies [A, B] with seriesUIDs [s1] burns only series s1 of A.
     */
    @Override
    public DicomBurningInfo dicomBurning_Start(String[] studies, String mediaType, String compression,
            boolean addViewer, boolean omitSR, String profileUser, boolean setAsDefault, List<String> seriesUIDs, Set<String> sopIUIDs) throws EPException {
        MediaCreatorBase mediaCreator = MediaCreatorBase.getForNew(getCurrentSession());
        mediaCreator.canStartNew();

        if ( setAsDefault ) {
            // The defaults go into the caller's user preferences: they are saved and then passed
            // into the current session with proliferate, so later dialogs in this session see
            // them.
            PreferenceManager
                    pm =
                    PreferenceManager.loadUserPreferences(getCurrentSession().getUser().getUserId(), getCurrentSession()
                            .getUser().getPrimaryGroupId(), false);
            pm.set(PreferenceEnum.BURN_MEDIA_TYPE, mediaType);
            pm.set(PreferenceEnum.BURN_COMPRESSION, compression);
            // Boolean options are stored as the strings "true" and "false".
            pm.set(PreferenceEnum.BURN_ADD_VIEWER, addViewer ? "true" : "false");
            pm.set(PreferenceEnum.BURN_OMIT_SR, omitSR ? "true" : "false");
            pm.save();
            pm.proliferate(getCurrentSession());
        }

        try {
            if ( seriesUIDs == null && sopIUIDs == null ) {
                mediaCreator.addStudies(studies);
            } else {
                // A partial burn without any study is refused. This EPException is thrown inside
                // the try, so it reaches the client wrapped in a second EPException.
                if ( studies == null || studies.length <= 0 ) {
                    Helper.ERRORLOG("there is no study for partial burning!");
                    throw new EPException("there is no study for partial burning!");
                }
                String study = studies[0];
                if ( seriesUIDs != null ) {
                    for ( String ser : seriesUIDs ) {
                        Helper.DEBUG("adding series to media creator, study:" + study + " ,series;" + ser);
                        mediaCreator.addSeries(study, ser);
                    }
                }
                if ( sopIUIDs != null ) {
                    for ( String sopi : sopIUIDs ) {
                        Helper.DEBUG("adding object to media creator, study:" + study + " ,object SOPI:" + sopi);
                        mediaCreator.addObject(study, sopi);
                    }
                }
            }

            mediaCreator.setMediaType(mediaType);
            mediaCreator.setCompression(compression);
            mediaCreator.setViewer(addViewer, profileUser);
            // omitSR maps to report mode TriBool.FALSE, otherwise TriBool.TRUE.
            mediaCreator.setReportMode(omitSR ? TriBool.FALSE : TriBool.TRUE);

            return mediaCreator.start();
        } catch ( Exception ex ) {
            // Every failure while filling or starting the job is logged through log4j and wrapped
            // in EPException.
            LogManager.getLogger(this.getClass()).catching(ex);
            throw new EPException(ex);
        }
    }

    /**
     * Progress and delete look up an existing media job by its id for the current session; any
     * failure is wrapped in EPException.
     */
    @Override
    public DicomBurningResult dicomBurning_Progress(String id) throws EPException {
        try {
            return MediaCreatorBase.getForExisting(getCurrentSession(), id).progress();
        } catch ( Exception ex ) {
            throw new EPException(ex);
        }
    }

    @Override
    public void dicomBurning_Delete(String id) throws EPException {
        try {
            MediaCreatorBase.getForExisting(getCurrentSession(), id).delete();
        } catch ( Exception ex ) {
            throw new EPException(ex);
        }
    }

    /* Edit Order. */
    @Override
    public String saveEditData(List<String> rowIDs, Map<String, String> lockIDs, Map<String, String> newValues, boolean isNew, boolean isShred, boolean isApplyToShortcut) throws EPException {
        // Two modes. With isNew, a new order is built from newValues on the "pacsStudyEdit.Order"
        // data source, committed, and the first row id of the new record is returned. Otherwise
        // each row ID is edited on its own. The method waits for a pending report, loads the
        // stored record, applies newValues, attaches that study's lock id and edit flags, and
        // commits. In that case "none" is returned, and a failure on one study leaves earlier
        // studies already committed.
        try {
            Session session = getCurrentSession();

            // The new-order path ignores rowIDs and lockIDs entirely.
            if ( isNew ) {
                SingleStudyDataSource dataSource = new SingleStudyDataSource(session, "pacsStudyEdit.Order");
                DcmLDSEntry ldsEntry = new DcmLDSEntry(session, dataSource);
                StudyLDSRecord studyRecord = ldsEntry.addStudyRecord(null);
                studyRecord.initFromMap(newValues);
                ldsEntry.commit();
                return studyRecord.getRecPointer().m_rowIDs.get(0);
            }

            for ( String parStudy : rowIDs ) {
                // verify if report retrieval is complete
                if ( !DotcomConfig.isDeviceDbOnly(DotcomConfig.selfId()) ) {
                    String proxyID = Dotcom.getProxyID(parStudy, false);
                    if ( proxyID != null ) {
                        GetReportLastModifiedCall.Result
                                lmResult =
                                (GetReportLastModifiedCall.Result) RMISubstitute.invokeThere(RMISubstitute
                                        .createContext(session), proxyID, new GetReportLastModifiedCall(parStudy, null));
                        String lastModified = lmResult.getLastModified();
                        if ( lastModified != null ) {
                            // 30000 ms in 50 ms steps gives at most 600 checks, about half a
                            // minute per study before giving up.
                            int nWaitTime = 30000;
                            int nElapsed = 0;
                            while ( ReportToolbox.hasNewerReport(session, lastModified, parStudy) && nElapsed < nWaitTime ) {
                                Thread.sleep(50);
                                nElapsed += 50;
                            }
                            if ( ReportToolbox.hasNewerReport(session, lastModified, parStudy) ) {
                                throw new UserlandException(LocalizedMessage
                                        .getSimpleMessage("EXCEPTION_CASES_STUDY_MODIFIED_HASNT_ARRIVED"));
                            }
                        }
                    }
                }
                SingleStudyDataSource dataSource = new SingleStudyDataSource(session, "pacsStudyEdit.Order");
                DcmLDSEntry ldsEntry = new DcmLDSEntry(session, dataSource);
                StudyLDSRecord studyRecord = ldsEntry.addStudyRecord(null);
                // The stored values are loaded before newValues are applied, and both steps come
                // before the lock id and edit flags are set on the record.
                studyRecord.initFromExisting(LDSEntry.asList(parStudy));
                studyRecord.initFromMap(newValues);
                studyRecord.setLockID(lockIDs.get(parStudy));
                // isShred selects the HARD edit mode, otherwise SOFT; isApplyToShortcut is passed
                // on as the edit-shortcut flag.
                studyRecord.setEditMode(isShred ? CommitStudyCall.EditMode.HARD : CommitStudyCall.EditMode.SOFT);
                studyRecord.setEditShortcut(isApplyToShortcut);
                studyRecord.setUnlock(true);
                ldsEntry.commit();
            }
        } catch ( EPException e ) {
            throw e;
        } catch ( Exception e ) {
            e.printStackTrace();
            throw new EPException(e);
        }
        String ret = "none";
        return ret;
    }

    /* Lock functions. */
    @Override
    public String lockStudy(String syui) throws EPException {
        // Returns the lock id the client must keep for later edits and unlocks. When the failure
        // is caused by an RMIException, that cause is logged as well, and the same exception is
        // rethrown either way.
        try {
            return AkacFacade.lockStudy(getCurrentSession(), syui);
        } catch ( EPException e ) {
            Throwable cause = e.getCause();
            if ( cause instanceof RMIException ) {
                Helper.defaultCatch(cause);
            }
            throw e;
        }
    }

    @Override
    public void lockStudy(String syui, String lockId) throws EPException {
        try {
            AkacFacade.lockStudy(getCurrentSession(), syui, lockId);
        } catch ( EPException e ) {
            Throwable cause = e.getCause();
            if ( cause instanceof RMIException ) {
                Helper.defaultCatch(cause);
            }
            throw e;
        }
    }

    @Override
    public String unlockStudy(String studyID, String lockID) throws EPException {
        // Any failure surfaces as the facade's exception; "OK" is only returned after the unlock
        // call returns.
        AkacFacade.unlockStudy(getCurrentSession(), studyID, lockID);
        return "OK";
    }

    @Override
    public String breakStudyLock(String studyID, boolean doNotLockStudy) throws EPException {
        return AkacFacade.breakStudyLock(getCurrentSession(), studyID, doNotLockStudy);
    }

    @Override
    public void removeStudyLock(String studyID, String lockID) throws EPException {
        // Uses the four-argument unlock with true, unlike unlockStudy, and returns nothing.
        AkacFacade.unlockStudy(getCurrentSession(), studyID, lockID, true);
    }

    /* Locks functions for worklist format */
    @Override
    public Map<String, String> lockStudies(List<String> studyList) throws EPException {
        // All or nothing: every study is locked in LOCK mode in one facade call. The id of each
        // successful lock is kept. If any study failed, the locks already gained are released,
        // ignoring any error from that release, and a localized unavailable error is thrown.
        // Example: A locks and B does not, so A is unlocked again and the client gets the error.
        // On success the map goes from study UID to lock id and is meant to be sent back to
        // unlockStudies or releaseLocks.
        Map<String, RmiLockResult> res;
        try {
            res = AkacFacade.lockStudies(getCurrentSession(), studyList.toArray(new String[studyList.size()]),
                    StudyLockMode.LOCK);
        } catch ( Exception e ) {
            // EPException passes through unchanged; any other exception is wrapped.
            if ( e instanceof EPException ) {
                throw (EPException) e;
            } else {
                throw new EPException(e);
            }
        }

        Map<String, String> lockIdMap = new HashMap<>();
        boolean lockFailed = false;
        for ( String study : studyList ) {
            RmiLockResult lr = res.get(study);
            if ( lr.isOK() ) {
                lockIdMap.put(study, lr.m_lockID);
            } else {
                lockFailed = true;
            }
        }
        if ( lockFailed ) {
            try {
                AkacFacade.unlockStudies(getCurrentSession(), lockIdMap);
            } catch ( Exception e ) {
                // ignore
            }
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_LOCK_UNAVAILABLE"));
        }
        return lockIdMap;
    }

    @Override
    public String unlockStudies(Map<String, String> lockIds) throws EPException {
        try {
            AkacFacade.unlockStudies(getCurrentSession(), lockIds);
            return "OK";
        } catch ( Exception e ) {
            if ( e instanceof EPException ) {
                throw (EPException) e;
            } else {
                throw new EPException(e);
            }
        }
    }

    /* Toolbar. */
    @Override
    public ToolBar getListToolbar(ListType listType) throws EPException {
        // The toolbar comes from the ActionProvider chosen by list type, which gets the session
        // and the current request.
        return ActionProvider.getTypeForList(listType).getToolbar(getCurrentSession(), getThreadLocalRequest());
    }

    /* Split Studies. */
    @Override
    public StudyData getStudySplitData(String syui) throws EPException {
        // The split dialog data comes from Splitter, and its total object count is added here.
        // Each series of the study's QuickViewImages contributes its object count, for example two
        // series of 10 and 5 objects give 15. One RMI context serves both calls, and failures are
        // logged and wrapped.
        try {
            RMIContext context = RMISubstitute.createContext(getCurrentSession());
            StudyData result = Splitter.getStudyData(context, syui);

            int sumObjects = 0;
            QuickViewImages qvImagesTmp = QuickViewImages.rmiCollectForAPI(context, syui, syui);
            Vector<QuickViewImages.QuickViewSeries> qvSeriesTmp = qvImagesTmp.getSeries();
            for ( QuickViewImages.QuickViewSeries series : qvSeriesTmp ) {
                sumObjects += series.getObjectCount();
            }
            result.setTotalObjectCount(sumObjects);

            return result;
        } catch ( SQLException | IOException | ClassNotFoundException | IMException | RMIException e ) {
            Helper.defaultCatch(e);
            throw new EPException(e);
        }
    }

    /* Tech View. */
    @Override
    public TechViewData getTechViewData(ListElem listElem, ListParams listParams, String syui, String studyKey, boolean convertSerNumDisplay) throws EPException {
        // Both flags passed as true and the study key and serial-number option are handed to
        // ListToolbox together with request info for the client.
        return new ListToolbox().getTechViewData(listElem, listParams, syui, getCurrentSession(), true, true, studyKey, convertSerNumDisplay,
                new RequestInfo(getThreadLocalRequest()));
    }

    @Override
    public List<List<ObjectData>> getPurgePreviewObjectData(String syui, Map<String, String> filters) {
        // Remote object data is tried first; a non-null answer is converted from its RMI form and
        // returned. Any Throwable on that path is logged and yields an empty list, and only a null
        // answer falls through to the local purge preview.
        try {
            ArrayList<ArrayList<RmiObjectData>>
                    res =
                    ListToolbox.checkAndGetRemoteObjectData(getCurrentSession(), syui, filters);
            if ( res != null ) {
                Helper.DEBUG("listserviceimpl convert needed, res:" + Helper.toString(res));
                return ListToolbox.convertObjectDataFromRMI(res);
            }
        } catch ( Throwable th ) {
            Helper.defaultCatch(th);
            return new ArrayList<>();
        }

        return ListToolbox.getPurgePreviewObjectData(getCurrentSession(), syui, filters);
    }

    @Override
    public boolean splitStudy(String syui, List<StudyFragment> fragments) throws EPException {
        // Splitting runs over an RMI context from the session; the boolean result is Splitter's.
        return Splitter.splitStudy(RMISubstitute.createContext(getCurrentSession()), syui, fragments);
    }

    @Override
    public String initWorklistExport() {
        // The returned id must be passed to exportWorklistData and later to cleanupExportWorklist.
        return WorklistExportToolbox.generateExportId();
    }

    @Override
    public String exportWorklistData(String exportId, String listName, ListElem worklistElem, ExportHeaderList headerParam, ListParams listParams)
            throws EPException {
        // The rows are loaded through getTableFields, so the export sees the same data and lock
        // states as the list on screen.
        TableRecord out = getTableFields(worklistElem, listParams);
        // The export name depends on the list type. The fixed list types listed here replace the
        // given name with the type's toString. WORKLIST drops a single leading "#", for example
        // "#Today" becomes "Today". Any other type keeps the given name.
        switch ( listParams.getListType() ) {
            case FOLDERS:
            case DOCTYPES:
            case OTHERLISTS_WORKLIST:
            case OTHERLISTS_ARCHIVE:
            case OTHERLISTS_CORRECTIONS_EXPIRED:
            case OTHERLISTS_FOLDERS:
            case OTHERLISTS_GROUPORDERS:
            case OTHERLISTS_GROUPS:
            case OTHERLISTS_LOGS:
            case OTHERLISTS_MCS:
            case OTHERLISTS_NUKEDSTUDIES:
            case OTHERLISTS_USERS:
            case GROUPORDERS:
            case CORRECTIONS_EXPIRED:
            case LOGS:
            case USERS:
            case GROUPS:
            case ARCHIVE:
            case MCS:
            case NUKEDSTUDIES:
                listName = listParams.getListType().toString();
                break;
            case WORKLIST:
                // strip leading #
                if ( listName.startsWith("#") ) {
                    listName = listName.substring(1);
                }
                break;
            default:
                break;
        }
        return WorklistExportToolbox.exportWorklistData(exportId, listName, out, headerParam);
    }

    @Override
    public void cleanupExportWorklist(String exportId) {
        WorklistExportToolbox.cleanup(exportId);
    }

    /* Merge studies. */
    @Override
    public MergeWidgetData getMergeWidgetData(List<String> studyList, Map<String, String> lockIdMap) throws EPException {
        // A merge needs at least two studies and access to all of them. checkMerge runs before the
        // table is built, and its SQL or IM failures are logged and wrapped. The widget table is
        // built around the first study of the list with the flag true.
        if ( studyList.size() < 2 ) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_MERGE_AT_LEAST_TWO"));
        }

        MergeStudies merge = new MergeStudies(new Vector<>(studyList), getCurrentSession());

        if ( !merge.checkAccessList() ) {
            throw new UserlandException(LocalizedMessage
                    .getSimpleMessage("EXCEPTION_CASES_MERGE_NO_RIGHT_THESE_STUDIES"));
        }

        Vector<String> vOrders = new Vector<>();
        Vector<String> vStudies = new Vector<>();

        MergeWidgetData result = null;

        try {
            merge.checkMerge(vOrders, vStudies);
        } catch ( SQLException | IMException e ) {
            Helper.defaultCatch(e);
            throw new EPException(e);
        }

        try {
            result = merge.getTable(studyList.get(0), true);
        } catch ( IOException | IMException e ) {
            Helper.defaultCatch(e);
            throw new EPException(e);
        }

        return result;
    }

    @Override
    public boolean mergeStudies(MergeWidgetData data, Map<String, String> lockIds) throws EPException {
        // The study list is rebuilt from the rows of the widget data, so the checks below apply to
        // exactly the studies being merged.
        List<String> studyList = new ArrayList<>();
        for ( StudyRecordRow srr : data.getStudyTable() ) {
            studyList.add(srr.getSyui());
        }

        // The same size, access and checkMerge checks as in getMergeWidgetData are repeated before
        // doMerge runs.
        if ( studyList.size() < 2 ) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_MERGE_AT_LEAST_TWO"));
        }

        MergeStudies merge = new MergeStudies(new Vector<>(studyList), getCurrentSession());

        if ( !merge.checkAccessList() ) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage(
                    "EXCEPTION_CASES_MERGE_NO_RIGHT_THESE_STUDIES"));
        }

        Vector<String> vOrders = new Vector<>();
        Vector<String> vStudies = new Vector<>();

        try {
            merge.checkMerge(vOrders, vStudies);
        } catch ( SQLException | IMException e ) {
            Helper.defaultCatch(e);
            throw new EPException(e);
        }

        // The merge keeps the client's chosen primary study and keeps all reports only when that
        // option was set.
        return merge.doMerge(data.getPrimaryStudy(), data.isKeepAllReports());
    }

    @Override
    public String deleteSeries(String studyUid, String seriesUid, int objSum, boolean isInvalidate) throws EPException {
        // Only study, series, object count and isInvalidate come from the caller; the other
        // arguments are the fixed values shown.
        return StudyToolbox.deleteSeries(RMISubstitute.createContext(getCurrentSession()),
                studyUid, seriesUid, objSum, null, null, null, 0, false, null, isInvalidate);
    }

    @Override
    public String deleteObject(String studyUid, String file, int objSum, boolean isInvalidate) throws EPException {
        // Object deletion needs the Delete right and a usable object count. An objSum of -1 is
        // treated as an error, and deleting the last object is refused. Example: objSum 1 gives 0
        // remaining and is refused, while objSum 2 leaves one and is allowed. The single file is
        // removed through StudyRemover with a fixed reason text, and a false result is reported as
        // a localized error.
        boolean hasDeleteRight = getCurrentSession().getRights().hasRight(PacsRight.Delete);
        if ( !hasDeleteRight ) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_DELOBJECT_NO_RIGHTS"));
        }

        if ( objSum == -1 ) {
            Helper.ERRORLOG("delObject", "The parSumObj variable's value is " + objSum);
            throw new UserlandException(LocalizedMessage
                    .getSimpleMessage("EXCEPTION_CASES_DELOBJECT_AN_ERROR_OCURRED"));
        } else if ( (objSum - 1) <= 0 ) { // no more objects after deleting this one
            Helper.DEBUG("deleteObject", "Unable to delete the last object in study.");
            throw new UserlandException(LocalizedMessage
                    .getSimpleMessage("CASES_DELOBJECT_DELETE_LAST_OBJECT"));
        }

        Vector<String> vFile = new Vector<>();
        vFile.add(file);

        Helper.INFOLOG("Deleting " + studyUid + "/" + vFile + ", immediate: " + isInvalidate);
        try {
            if ( !StudyRemover.rmiRemoveFiles(RMISubstitute.createContext(getCurrentSession()), studyUid, getCurrentSession()
                    .getUser().getUserId(), vFile, "Delete user selected object(s)", true, isInvalidate) ) {
                throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_DELOBJECT_AN_ERROR_OCURRED"));
            }
        } catch ( ClassNotFoundException | SQLException | IMException | IOException | RMIException e ) {
            Helper.defaultCatch(e);
            throw new EPException(e);
        }

        return LocalizedMessage.getSimpleMessage("CASES_DELOBJECT_HAS_BEEN_DELETED");
    }

    @Override
    public NewObjectsResult getTechViewUpdate(String syui, Date lastUpdate) throws EPException {
        // The taskd facade is fetched before the check, but a null lastUpdate returns an empty
        // result without asking for new objects.
        TaskdFacade taskd = (TaskdFacade) Connector.getInstance().get(TaskdFacade.Caller);

        if ( lastUpdate == null ) {
            return new NewObjectsResult();
        }
        NewObjectsResult result = taskd.getNewObjectsForStudy(syui, lastUpdate);
        return result;
    }

    @Override
    public QCMergeData getQCMergeData(String studyUid, String orderUid) throws EPException {
        // QCMerge is built per call from the session and both UIDs and returns the dialog data.
        QCMerge qcMerge = new QCMerge(getCurrentSession(), studyUid, orderUid);
        return qcMerge.getQCMergeData();
    }

    @Override
    public void doQCMerge(String studyUid, String orderUid, QCMergeChanges changes) throws EPException {
        // Same pass-or-wrap handling as the lock methods: EPException unchanged, anything else
        // wrapped.
        try {
            ListToolbox.doQCMerge(getCurrentSession(), studyUid, orderUid, changes);
        } catch ( Exception e ) {
            if ( e instanceof EPException ) {
                throw (EPException) e;
            } else {
                throw new EPException(e);
            }
        }
    }

    @Override
    public void releaseLocks(Map<String, String> locks) throws EPException {
        try {
            AkacFacade.unlockStudies(getCurrentSession(), locks);
        } catch ( Exception e ) {
            if ( e instanceof EPException ) {
                throw (EPException) e;
            } else {
                throw new EPException(e);
            }
        }
    }

    @Override
    public RetrieveResult retrieve(Map<String, RetrieveLocation> studies, String target, boolean isForced)
            throws UserlandException {
        // isForced maps to ForceMode.LOCAL, otherwise ForceMode.NONE; the other arguments are
        // passed as null.
        return new ListToolbox().retrieve(getCurrentSession(), null, studies, target, isForced ? ForceMode.LOCAL
                : ForceMode.NONE, null);
    }

    @Override
    public List<String> getMoveTargets() {
        DotcomConfig dotcomConfig = DotcomConfig.getConfig();
        String[] devices = dotcomConfig.getMoveTargetDevices();
        // Arrays.asList returns a fixed-size list backed by the device array, so callers cannot
        // add or remove targets from it.
        return Arrays.asList(devices);
    }

    @Override
    public boolean isOrder(String studyId) {
        return StudyToolbox.isOrder(studyId);
    }

    @Override
    public ViewerContext createViewerOpenContextForPrevNext(List<String> studyIds, ListElem theList, boolean openRelev,
            boolean createAccessKeys) {
        // The final true and the client's openRelev and createAccessKeys flags are passed
        // unchanged to ListToolbox.
        return ListToolbox.createViewerOpenContext(getCurrentSession(),
                studyIds,
                theList,
                openRelev,
                createAccessKeys,
                true);
    }

    @Override
    public void updateListLayout(String name, String layout) throws EPException {
        try {
            RootServerConfig conf;
            conf = ServerConfigReader.load(UserType.USER, null, getCurrentSession().getUser().getUserId(), false, false);

            // A missing stored config of the user is replaced by a fresh RootServerConfig in
            // memory, and a missing ServerConfig inside it likewise; any failure is wrapped in
            // EPException.
            if ( conf == null ) {
                conf = new RootServerConfig();
            }

            ServerConfig serverConfig = conf.getServerConfig();

            if ( serverConfig == null ) {
                conf.setServerConfig(serverConfig = new ServerConfig());
            }
        } catch ( Exception e ) {
            throw new EPException(e);
        }
    }

    @Override
    public void saveSeriesEdit(SeriesData seriesData, String lockID) throws EPException {
        // An IMGeneralException becomes a UserlandException wrapping it. An SQLException is logged
        // and reported only as a generic database error message. EPException passes through
        // unchanged.
        try {
            StudyToolbox.saveSeriesData(getCurrentSession(), seriesData, lockID);
        } catch ( IMGeneralException e ) {
            throw new UserlandException(e);
        } catch ( SQLException e ) {
            Helper.defaultCatch(e);
            throw new EPException("Database error occurred.");
        } catch ( EPException e ) {
            throw e;
        }
    }

    @Override
    public boolean existsSeries(String studyUid, String seriesUid) throws EPException {
        try {
            // Any failure is logged and converted with EPException.toEPException.
            return StudyToolbox.existsSeries(RMISubstitute.createContext(getCurrentSession()), studyUid, seriesUid);
        } catch ( Exception e ) {
            Helper.defaultCatch(e);
            throw EPException.toEPException(e);
        }
    }

    @Override
    public String deleteOrderAttachment(String studyUid, String attName) throws EPException {
        // Deleting an order attachment needs the Delete right. The attachment is looked up by name
        // in scheduler storage for the study and deleted in the caller's name. A false result
        // becomes an EPException with a localized text. After a successful delete the study's
        // attachment counts are updated with setAttachmentCounts.
        boolean hasDeleteRight = getCurrentSession().getRights().hasRight(PacsRight.Delete);
        if ( !hasDeleteRight ) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_DELOBJECT_NO_RIGHTS"));
        }

        Helper.INFOLOG("Deleting order attachment:" + studyUid + "/" + attName);

        try {
            AttachmentManager.Attachment att = AttachmentManager.getAttachment(getCurrentSession(), studyUid,
                    true, attName, AttachmentManager.STORAGE_TYPE.SCHEDULER.name());
            if ( !att.deleteAttachment(getCurrentSession(), getCurrentSession().getUser().getUserId(), "order") ) {
                throw new EPException(LocalizedMessage.getSimpleMessage("DELETE_ATTACHMENT_DElETE_FAILED"));
            }
            AttachmentManager.setAttachmentCounts(studyUid, true);
        } catch ( ClassNotFoundException | SQLException | IMException | IOException | RMIException e ) {
            Helper.defaultCatch(e);
            throw new EPException(e);
        }
        return LocalizedMessage.getSimpleMessage("DELETE_ATTACHMENT_DELETED");
    }

    @Override
    public void acknowledgeQuery(AcknowledgementKey key) {
        // The acknowledgement key is handed to OutsideScopeToolbox with the session; nothing is
        // returned.
        OutsideScopeToolbox.acknowledgeQuery(getCurrentSession(), key);
    }

    @Override
    public void deleteDoctype(String docID) throws EPException {
        // Deleting a doctype needs the Delete right; any failure of the delete itself is logged
        // and wrapped.
        boolean hasDeleteRight = getCurrentSession().getRights().hasRight(PacsRight.Delete);
        if ( !hasDeleteRight ) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_DELOBJECT_NO_RIGHTS"));
        }

        try {
            DoctypeToolbox.deleteDoctype(getCurrentSession(), docID);
        } catch ( Exception e ) {
            Helper.defaultCatch(e);
            throw new EPException(e);
        }
    }

    @Override
    public boolean saveDoctype(String docID, DoctypeEditData doctypeEditData, boolean add) throws EPException {
        try {
            DoctypeToolbox.saveDoctype(getCurrentSession(), docID, doctypeEditData, add);
            return true;
        } catch ( Exception e ) {
            Helper.defaultCatch(e);
            throw new EPException(e);
        }
    }

    @Override
    public DoctypeEditData getDoctypeEditData(String doctypeId) throws EPException {
        try {
            return DoctypeToolbox.getDoctypeEditData(getCurrentSession(), doctypeId);
        } catch ( Exception e ) {
            Helper.defaultCatch(e);
            throw new EPException(e);
        }
    }

    @Override
    public Map<String, String> validateDoctype(String docID, DoctypeEditData doctypeEditData) throws EPException {
        try {
            return DoctypeToolbox.validateDoctype(getCurrentSession(), docID, doctypeEditData);
        } catch ( Exception e ) {
            Helper.defaultCatch(e);
            throw new EPException(e);
        }
    }

    /**
     * Maps the edit layout type to the layout part name. The isOrder check is made first, so a
     * type that reports both order and batch gets the order layout. Batch-only types get
     * "pacsStudyEditBatch", and all others get "pacsStudyEdit".
     */
    private static String getLayoutPartFor(LayoutType layoutType) {
        return layoutType.isOrder() ? "pacsStudyEdit.Order"
                                    : (layoutType.isBatch())
                                            ? "pacsStudyEditBatch"
                                            : "pacsStudyEdit";
    }

    /**
     * Collects column ids depth-first in layout order. Each Element adds the "colid" property of
     * each of its macros that has one, and an Element whose ID contains "ThinWhiteLine" also adds
     * "----" as a separator. Non-Element parts are searched recursively, while an Element's own
     * children are not. Example: an element with macros PANM and PAID followed by a ThinWhiteLine
     * element gives [PANM, PAID, ----].
     */
    private void traverseLayoutTree(LayoutPart currentRoot, List<String> result) {
        for ( LayoutPart part : currentRoot.getChildren() ) {
            if ( part instanceof Element ) {
                for ( Macro macro : ((Element) part).getMacros() ) {
                    if ( macro.getProperty("colid") != null ) {
                        result.add(macro.getProperty("colid"));
                    }
                }
                if ( ((Element) part).getID().contains("ThinWhiteLine") ) {
                    result.add("----");
                }
            } else {
                traverseLayoutTree(part, result);
            }
        }
    }

    /**
     * The layout file is resolved for the calling user and loaded through a JspSession on the
     * current request. Any exception is printed and the list gathered so far, possibly empty, is
     * returned instead of an error.
     */
    private List<String> getEditColIds(String layoutPart) throws EPException {
        List<String> result = new ArrayList<>();

        try {
            JspSession js = new JspSession(getCurrentSession(), getThreadLocalRequest());
            String layoutName = LayoutCache.getResolvedUserLayoutXmlName(layoutPart, getCurrentSession().getUser().getUserId());
            LayoutRoot root = LayoutCache.getLayout(js, layoutPart, layoutName);
            traverseLayoutTree(root, result);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Prepares the edit dialog. The default edit mode and shortcut flag come from edit.cfg, and
     * the layout type is chosen from the selection. The editable column ids are read from the
     * matching layout and modality ids are normalized. A single study's current values are loaded
     * as prefill, and enum values are gathered from the database for eligible columns.
     */
    @Override
    public StudyEditStuff getStudyEditStuff(List<String> uids, boolean isNewOrder) throws EPException {
        StudyEditStuff result = new StudyEditStuff();

        IMProperties editModePrp = new IMProperties();
        // The file is read from the IFACE_VAR directory; a missing EditMode falls back to
        // "UserSoft" and a missing EditShortcut to "true".
        editModePrp.recRead(IMEnvBase.getEnv("IFACE_VAR") + "/edit.cfg");
        String editMode = editModePrp.getProperty("EditMode", "UserSoft");
        // Only the exact, case-sensitive string "true" enables shortcuts, so "TRUE" counts as
        // false.
        boolean shortcutMode = "true".equals(editModePrp.getProperty("EditShortcut", "true"));

        result.setDefaultEditMode(editMode);
        result.setEditShortcut(shortcutMode);

        LayoutType layoutType = LayoutType.ORDER;
        // A new order keeps the ORDER default.
        if ( isNewOrder ) {
            // nothing to determine
        } else if ( uids.size() > 1 ) { // batch editing
            boolean hasOrder = false;
            boolean hasStudy = false;
            List<Map<String, String>> table = new LinkedList<>();
            String[] displayColids = new String[] { "SYUI", "SSUI", "PANM", "PAID", "MODA", "STAT", "DATE" };
            StringBuilder uidFilter = new StringBuilder();
            // Each UID is prefixed with ";" and substring(1) drops the first one, so [u1, u2]
            // becomes "u1;u2".
            for ( String uid : uids ) {
                uidFilter.append(";").append(uid);
            }

            TableDescriptorImpl tdesc = new TableDescriptorImpl();
            TableParamsImpl
                    tparams =
                    new WorklistTableParamsImpl(new ListDescriptorImpl(), getCurrentSession());
            tparams.setDefaultFields(displayColids);
            Properties filtersProp = new Properties();
            filtersProp.setProperty("SYUI", uidFilter.substring(1));
            tparams.setFilters(filtersProp);
            tparams.setPageSize(-1);
            IMSQLFieldManagerImpl fm =
                    new IMSQLFieldManagerImpl("Dcfields", "Dctypes", new String[] { "Dcstudy" });
            tdesc.setFieldManager(fm);
            tdesc.setTableParams(tparams);
            WorklistResultImpl wr = new WorklistResultImpl(getCurrentSession(), tdesc);
            tdesc.setResult(wr);
            wr.generateResult(getCurrentSession());
            // Each row copies its non-null display values. Rows whose SYUI differs from SSUI,
            // which the code treats as shortcuts, go into the shortcut table. Each row also marks
            // the selection as holding an order or a study.
            while ( wr.next(getCurrentSession()) ) {
                HashMap<String, String> record = new HashMap<>();
                for ( String colid : displayColids ) {
                    String val = wr.getValue(getCurrentSession(), colid);
                    if ( val != null ) {
                        record.put(colid, val);
                    }
                }
                String syui = record.get("SYUI");
                String ssui = record.get("SSUI");
                if ( !syui.equals(ssui) ) { // shortcut case
                    table.add(record);
                }
                if ( StudyToolbox.isOrder(syui) ) {
                    hasOrder = true;
                } else {
                    hasStudy = true;
                }
            }
            if ( !table.isEmpty() ) {
                result.setShortcutList(table);
            }

            // Orders and studies mixed gives BATCH_CONFLICT and disables the STAT field with a
            // localized reason. Only studies gives BATCH_STUDY. Only orders gives BATCH_ORDER,
            // which is also the result when the query returned no rows.
            if ( hasStudy ) {
                if ( hasOrder ) { // orders and studies mixed in the selection
                    layoutType = LayoutType.BATCH_CONFLICT;
                    result.disableField("STAT", LocalizedMessage.getSimpleMessage("ALT_TEXT_STATUS_BATCH_EDIT_CONFLICT"));
                } else {
                    layoutType = LayoutType.BATCH_STUDY;
                }
            } else {
                layoutType = LayoutType.BATCH_ORDER;
            }
        } else {
            // A single UID gets ORDER or STUDY depending on whether it is an order.
            String study = uids.get(0);
            if ( StudyToolbox.isOrder(study) ) {
                layoutType = LayoutType.ORDER;
            } else {
                layoutType = LayoutType.STUDY;
            }
        }
        result.setLayoutType(layoutType);
        String layoutPart = getLayoutPartFor(layoutType);
        List<String> colidList = getEditColIds(layoutPart);

        // MODA, MODY and MODI are rewritten in the column list to MODI for order layouts and to
        // MODY otherwise. mapColids records the original id against its replacement, for example
        // MODA to MODY for a study layout.
        HashMap<String, String> mapColids = new HashMap<>(); // mapping needed for edit display mode
        for ( int i = 0; i < colidList.size(); ++i ) {
            String colid = colidList.get(i);
            if ( colid.equals("MODA") || colid.equals("MODY") || colid.equals("MODI") ) {
                if ( layoutType.isOrder() ) {
                    colidList.set(i, "MODI");
                    mapColids.put(colid, "MODI");
                } else {
                    colidList.set(i, "MODY");
                    mapColids.put(colid, "MODY");
                }
            }
        }

        // Prefill only happens for exactly one UID. The stored record is opened with the same
        // layout part as the dialog. "----" separators are skipped, and only non-null values are
        // stored. A value is also stored under the mapped id when mapColids maps its id to a
        // different one.
        if ( uids != null && uids.size() == 1 ) {
            SingleStudyDataSource dataSource;
            HashMap<String, String> data;
            List<String> studyRowId;
            dataSource = new SingleStudyDataSource(getCurrentSession(), layoutPart);
            data = new HashMap<>();

            studyRowId = new LinkedList<>();
            studyRowId.add(uids.get(0));

            try {
                DcmLDSEntry
                        ldsEntry =
                        DcmLDSEntry.createEntryFromExisting(layoutPart, studyRowId, getCurrentSession());
                dataSource.setEntry(ldsEntry);
                LDSRecord studyRecord = ldsEntry.getRootRecord();

                for ( String colid : colidList ) {
                    if ( "----".equals(colid) ) {
                        continue;
                    }
                    String value = studyRecord.getCurrentValue(colid, null);
                    if ( value != null ) {
                        data.put(colid, value);
                        String mapColid = mapColids.get(colid);
                        if ( mapColid != null && !mapColid.equals(colid) ) {
                            data.put(mapColid, value);
                        }
                    }
                }
                String syui = studyRecord.getCurrentValue("SYUI", null);
                String ssui = studyRecord.getCurrentValue("SSUI", null);
                // For a single shortcut the shortcut table holds one record that carries only
                // SYUI.
                if ( !syui.equals(ssui) ) { // shortcut case
                    Map<String, String> record = new TreeMap<>();
                    record.put("SYUI", syui);
                    List<Map<String, String>> table = new LinkedList<>();
                    table.add(record);
                    result.setShortcutList(table);
                }
            } catch ( Exception e1 ) {
                e1.printStackTrace();
            }
            result.setSanitizedShortcut(dataSource.isSanitizedShortcut());
            result.setPrefillData(data);
        }
        result.setColidList(colidList);

        // Column customization is looked up under "pacsStudy" whatever layout type was chosen.
        String layoutText = "pacsStudy";
        // values of editable enum fields that may be taken from the database
        Map<String, Set<String>> dynamicEnumValues = new HashMap<>();

        // A column gets database values only if it is editable, has an indexing table, and is an
        // enum or enforces a value list. It must also not be a strict enum, and must permit enum
        // values from the database. When the query reports too many rows, the column is still put
        // into the map, with a null value set.
        for ( String colId : colidList ) {
            if ( CustLabelsToolbox.isFieldEditable(colId) ) {
                String
                        indexingTable =
                        CustLabelsToolbox.getIndexedColIdTable(getCurrentSession(),
                                layoutText, colId);
                if ( indexingTable != null ) {
                    CustLabelsEditDicomField
                            typeFilterValues =
                            CustLabelsToolbox.loadEditDicomField(indexingTable, colId);
                    if ( (typeFilterValues.isEnum() || typeFilterValues.isEnforceValueList()) && !typeFilterValues
                            .isStrictEnum() && typeFilterValues.isEnumFromDbPermitted() ) {
                        Set<String> values = null;
                        try {
                            values =
                                    CustLabelsToolbox.getSelectFilterDbList(getCurrentSession(),
                                            layoutText, null, colId);
                        } catch ( TooManyRowsException e ) {
                            // leave values empty
                        }
                        dynamicEnumValues.put(colId, values);
                    }
                }
            }
        }
        result.setDynamicEnumValues(dynamicEnumValues);
        return result;
    }

    @Override
    public LogDetail getLogDetails(String logId) throws UserlandException {
        try {
            // Copies the scheduler log entry's fields into a LogDetail for the client.
            LogDetail detail = new LogDetail();
            SchedulerLogEntityManager logman = new SchedulerLogEntityManager();
            SchedulerLogEntity se = logman.getEntityById(logId);
            detail.setId(se.getId());
            detail.setDate(se.getLogDateTime());
            detail.setLevel(se.getLevel());
            detail.setUserid(se.getUserid());
            detail.setInfo(se.getInformation());
            detail.setAction(se.getAction());
            detail.setPatient(se.getPatientName());
            detail.setHost(se.getLogHost());
            return detail;
        } catch ( SQLException e ) {
            Session session = getCurrentSession();
            String executorUserId = session.getUser().getUserId();
            String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_GETLOG");
            throw LogToolbox.createUserlandError(LOG_IDENTIFICATION,
                                                executorUserId,
                                                session.getSessionId(),
                                                messageToUser + " " + e.getMessage(),
                                                messageToUser);
        }
    }

    /**
     * Reads the field's raw value, using "" when absent, and formats it through the result's own
     * field manager for display.
     */
    private String getDisplayValue(Session session, Result result, String field) {
        return result.getFieldManager().displayText(session, result.getFieldValue(session, field, ""),
                field, result, null);
    }

    @Override
    public DeleteReportData getReportList(String study) throws UserlandException {
        // The study row is read first and its SSUI is used to find the reports. A missing study or
        // a study without reports ends in a localized error. One pass over the reports only checks
        // whether any is final. The result is then reset, so a second pass can fill the report
        // table, while the study table holds seven fixed columns of the study row. Example: a
        // draft and a final report give hasFinal true.
        Session session = getCurrentSession();
        WorklistResult wlr = DcmLDSRecord.staticGetWLR(session, study);
        if ( !wlr.next(session) ) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_NO_SUCH_STUDY"));
        }
        String sourceStudy = wlr.getValue(session, "SSUI");
        DeleteReportsResult result = new DeleteReportsResult(sourceStudy);
        result.checkAndGenerateResult(session);
        if ( result.countAll(session) == 0 ) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("DELETE_REPORTS_NO_REPORTS"));
        }
        boolean hasFinal = false;
        while ( result.next(session) ) {
            hasFinal |= result.isFinalReport();
        }
        // Without this reset the second loop below would start at the end of the result and
        // produce an empty report table.
        result.reset();
        DeleteReportData data = new DeleteReportData();
        data.setFinal(hasFinal);
        GenericTable studyTable = new GenericTable();
        GenericRecord studyRecord = new GenericRecord();
        for ( String fld : new String[] { "PANM", "PAID", "PSEX", "ACCN", "DATE", "MODY", "DSCR" } ) {
            studyTable.addField(fld, wlr.getFieldManager().getHeaderName(fld));
            studyRecord.put(fld, getDisplayValue(session, wlr, fld));
        }
        studyTable.add(studyRecord);
        data.setStudyData(studyTable);

        GenericTable reportTable = new GenericTable();
        // Report columns and their header names follow the table params of the report result, so
        // both loops use the same field order.
        for ( String fld : result.getTableParams().getFields() ) {
            reportTable.addField(fld, result.getFieldManager().getHeaderName(fld));
        }
        while ( result.next(session) ) {
            GenericRecord reportRecord = new GenericRecord();
            for ( String fld : result.getTableParams().getFields() ) {
                reportRecord.put(fld, getDisplayValue(session, result, fld));
            }
            reportTable.add(reportRecord);
        }
        data.setReportData(reportTable);
        return data;
    }

    @Override
    public void deleteReport(String study, String lockID, String reason) throws UserlandException {
        // The checks run in a fixed order: the DeleteReport right, then a lock id that is still
        // valid for the study, then a non-empty reason. Then the SSUI of the study is resolved and
        // all reports of that source study are deleted over RMI with the reason and the caller's
        // id. UserlandException passes through, and every other exception becomes a generic
        // localized failure. The finally block releases the lock in every case, including refused
        // rights or failed checks.
        Session session = getCurrentSession();
        try {
            if ( !session.getRights().hasRight(PacsRight.DeleteReport) ) {
                throw new UserlandException(LocalizedMessage.getSimpleMessage("DELETE_REPORTS_NO_RIGHTS"));
            }
            if ( lockID == null || !AkacFacade.isLockIdValid(session, study, lockID) ) {
                throw new LockException(LocalizedMessage.getSimpleMessage("EXCEPTION_STUDY_LOCK_LOST"));
            }
            if ( reason == null || reason.isEmpty() ) {
                throw new LockException(LocalizedMessage.getSimpleMessage("DELETE_REPORTS_NO_REASON_PROVIDED"));
            }
            Helper.INFOLOG("delete report of " + study + "; reason: " + reason);
            WorklistResult wlr = DcmLDSRecord.staticGetWLR(session, study);
            if ( !wlr.next(session) ) {
                throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_NO_SUCH_STUDY"));
            }
            String sourceStudy = wlr.getValue(session, "SSUI");
            // A false answer from StudyRemover is reported as the same localized failure as an
            // exception.
            if ( !StudyRemover.rmiDeleteReports(RMISubstitute.createContext(session)
                    , sourceStudy
                    , reason
                    , session.getUser().getUserId()) ) {
                throw new UserlandException(LocalizedMessage.getSimpleMessage("DELETE_REPORTS_FAILED"));
            }
        } catch ( UserlandException uex ) {
            throw uex;
        } catch ( Exception e ) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("DELETE_REPORTS_FAILED"));
        } finally {
            AkacFacade.unlockStudyNoEx(session, study, lockID);
        }
    }

    // prior

    @Override
    public PatientFolder getPatientFolder(String baseStudy, String httpXHost) throws EPException {
        try {
            // Both false flags are passed unchanged; an IMException is logged and wrapped.
            return PriorToolbox.getPatientFolder(getCurrentSession(), baseStudy, httpXHost, false, false);
        } catch ( IMException e ) {
            Helper.EXCEPTIONLOG(e);
            throw new EPException(e);
        }
    }

    @Override
    public PriorRec getPriorDetails(String syui) {
        // Runs the prior-details runner directly in this thread. The request message is wrapped in
        // a HermesAnswer and a SessionedAnswer bound to the session, and the result is read back
        // from the returned answer's message. The cast assumes that message is still a
        // GetPriorDetailsMessage.
        GetPriorDetailsRunner gpdr = new GetPriorDetailsRunner();
        GetPriorDetailsMessage gpdm = new GetPriorDetailsMessage(syui);
        HermesAnswer ha = new HermesAnswer(gpdm);
        SessionedAnswer sessionedAnswer = new SessionedAnswer(getCurrentSession(), ha);
        SessionedAnswer answer = gpdr.run(sessionedAnswer);

        return ((GetPriorDetailsMessage) answer.getAnswer().getMessage()).getResult();
    }

    /* Move studies. */

    @Override
    public MoveStudyWidgetData getMoveStudyWidgetData(List<String> studyList) throws EPException {
        try {
            // Only an IOException is caught here and wrapped in EPException.
            return OperToolbox.getMoveStudyWidgetData(getCurrentSession(), studyList);
        } catch ( IOException e ) {
            throw new EPException(e);
        }
    }

    @Override
    public MoveStudyResult moveStudies(MoveStudyParams params) throws EPException {
        // Each study gets its own IMScriptContext and MHSelectTargetTask for the target, so one
        // job is created per study and the job ids come back in study order. The result message is
        // a fixed English text, not a localized one.
        Session session = getCurrentSession();
        MoveStudyResult result = new MoveStudyResult();
        String target = params.getTarget();
        List<String> jobIds = new LinkedList<>();
        for ( String study : params.getStudies() ) {
            Helper.INFOLOG("MoveStudy " + study + " target");

            IMScriptContext taskContext = new IMScriptContext();
            MHSelectTargetTask.createTask(taskContext, study, target, session.getUser().getUserId());
            jobIds.add(taskContext.getJobId());
        }
        result.setMessage("Moving study/studies to " + target + " has been started");
        result.setJobIds(jobIds);
        return result;
    }

    @Override
    public Map<String, Map<String, Set<ActionType>>> getListsWithActions(String user, String listName)
            throws EPException {
        // The actions of the worklist of that owner and name on each server, by server.
        SavedList list = new SavedList(ListType.WORKLIST, listName, user);
        Map<String, Map<String, Set<ActionType>>> result = new HashMap<>();
        // collectListsWithActions is asked about this one list. For each server the inner per-list
        // maps are merged with putAll, so a key present in several lists would keep the last one
        // merged.
        for ( Map.Entry<String, HashMap<SavedList, HashMap<String, HashSet<ActionType>>>> server :
                ActionDbToolbox.collectListsWithActions(getCurrentSession(), Collections.singletonList(list)).entrySet() ) {
            Map<String, Set<ActionType>> actions = new HashMap<>();
            for ( HashMap<String, HashSet<ActionType>> listActions : server.getValue().values() ) {
                actions.putAll(listActions);
            }
            result.put(server.getKey(), actions);
        }
        return result;
    }

    @Override
    public boolean hasMacroAndAction(ListElem elem) throws EPException {
        // Only worklists qualify, and a list without filters is false. True needs both a macro
        // among the filters and at least one non-empty set of action types for the list's owner
        // and name. An SQLException is wrapped in EPException.
        if ( !ListType.WORKLIST.equals(elem.getListType()) ) {
            return false;
        }
        try {
            List<FilterElem> filters = elem.getFilters();
            if ( filters == null ) {
                return false;
            }
            if ( ListToolbox.hasMacro(filters) ) {
                Map<String, ? extends Set<ActionType>>
                        actionTypes =
                        ActionDbToolbox.getAllActionTypesFor(elem.getOwner(), elem.getName());
                for ( Set<ActionType> types : actionTypes.values() ) {
                    if ( types != null && types.size() > 0 ) {
                        return true;
                    }
                }
            } else {
                return false;
            }
        } catch ( SQLException th ) {
            throw new EPException(th);
        }
        return false;
    }

    @Override
    public void validateCompound(List<SavedList> compList) throws EPException {
        // Stops at the first compound list with a localized EPException, so a compound list may
        // only contain non-compound lists.
        for ( SavedList savedList : compList ) {
            if ( ListDbToolbox.isCompound(savedList.getListOwner(), savedList.getListName()) ) {
                throw new EPException(LocalizedMessage.getSimpleMessage("OTHERLIST_COMPOUND_ERROR_ONLY_NON_COMPOUND"));
            }
        }
    }

    @Override
    public List<ListElem> getCompoundListsById(List<String> compoundIds) {
        // Each id is split at its first "/" into owner and list name, for example "u1/Daily/Late"
        // gives owner "u1" and list "Daily/Late". An id without "/" gets owner "" and is used
        // whole as the name. Lists that fail to load are logged and left out, so the result can be
        // shorter than the input, and null input gives an empty list.
        List<ListElem> ret = new ArrayList<>();
        if ( compoundIds == null ) {
            return ret;
        }
        for ( String compId : compoundIds ) {
            String compoundOwner = "";
            String compoundList = compId;
            int p = compId.indexOf('/');
            if ( p != -1 ) {
                compoundOwner = compId.substring(0, p);
                compoundList = compId.substring(p + 1);
            }
            try {
                ret.add(ListDbToolbox.loadListElem(ListType.WORKLIST, compoundOwner, compoundList));
            } catch ( EPException e ) {
                Helper.defaultCatch(e);
            }
        }
        return ret;
    }

    @Override
    public void validateMegre(List<String> studyList) throws Exception {
        // Collects the distinct owner hubs of the studies, counting a null or empty hub as "no
        // hub". More than one distinct value refuses the merge and lists the hubs in the message.
        // Example: hubs H1 and none give {H1, no hub} and the error. An SQLException is logged and
        // rethrown unchanged.
        Set<String> hubs = new HashSet<>();

        try {
            for ( String hub : StudyToolbox.getStudiesDistinctOwnerHub(studyList) ) {
                hubs.add((hub == null || hub.isEmpty()) ? "no hub" : hub);
            }
            if ( hubs.size() > 1 ) {
                throw new EPException(LocalizedMessage.getCompoundMessage(
                        "WORKLIST_MERGE_MULTI_HUB_ERROR",
                        new Format[] { null }, new Object[] { String.join(", ", hubs) },
                        false));
            }

        } catch ( SQLException e ) {
            Helper.defaultCatch(e);
            throw e;
        }
    }

    @Override
    public ActionEditData getActionEditData(String colId, String userName, String listName)
            throws EPException {
        // The column id must map to an ActionType; an unknown id is logged and rejected with
        // EPException.
        ActionType actionType = ActionType.getByColId(colId);
        if ( actionType != null ) {
            return ActionDbToolbox.getActionEditData(actionType, userName, listName, getCurrentSession());
        } else {
            Helper.ERRORLOG("No action type for colid: " + colId);
            throw new EPException("No action type for colid: " + colId);
        }
    }

    @Override
    public Set<String> getSelectFilterDbList(String layoutType, ListType listType, String colId) throws EPException {
        // Loads the distinct database values for the column, for the given layout and list type.
        return CustLabelsToolbox.getSelectFilterDbList(getCurrentSession(), layoutType, listType, colId);
    }

    @Override
    public void deleteAction(String actionId) throws EPException {
        ActionDbToolbox.deleteAction(actionId, getCurrentSession());
    }

    @Override
    public void saveActionEditData(ActionEditData action) throws EPException {
        ActionDbToolbox.saveActionEditData(getCurrentSession(), action);
    }

    @Override
    public StudyEditStates getStudyEditStates(List<String> studyUids) throws EPException {
        // Combines the lock state of each study with one flag that is set when any of them is
        // multiply mounted.
        StudyEditStates states = new StudyEditStates();
        states.setLockStates(getLockStates(studyUids));
        states.setMultipleMount(!getMultipleMountStudies(studyUids).isEmpty());
        return states;
    }

    @Override
    public List<String> getMultipleMountStudies(List<String> studyUids) throws EPException {
        // Each study is checked in the DICOM repository; a study is collected when the check
        // throws IMMultipleMountException, and the result keeps input order.
        List<String> result = new ArrayList<>();
        for ( String study : studyUids ) {
            try {
                StudyRepositoryWrapper.checkMultipleMount(Repository.DICOM, study);
            } catch ( IMMultipleMountException e ) {
                result.add(study);
            }
        }
        return result;
    }

    @Override
    public void prepareStudies(String[] studyUids) throws EPException {
        // Passes the envelope-manager session id and the request's host so the toolbox can prepare
        // the studies for this client.
        String sessionId = UserRequestResponseToolbox.getEnvelopeManagerSessionId(getThreadLocalRequest(), getThreadLocalResponse());
        new ListToolbox().prepareStudies(getCurrentSession(), sessionId,
                new RequestInfo(getThreadLocalRequest()).getHttpxHost(), studyUids);
    }

    /**
     * The common action settings the action popup shows, named like the keys of the action export.
     */
    private static final String[] ACTION_TABLE_KEYS = { "SCHEDULE", "SCHTIME", "CHUNKSIZE", "PRIORS" };

    @Override
    public BaseActionData getActionTableData(String colId, String listFqn) throws EPException {
        // The action edit data of the list's action, its common settings one text field each.
        ActionEditData edit = getActionEditData(colId, ListElem.getUserNameFromFQNwithPrefix(listFqn), ListElem.getListNameFromFQN(listFqn));
        // getActionEditData above has already rejected an unknown column id, so getByColId cannot
        // return null at this point.
        ActionMainData data = new ActionMainData(ActionType.getByColId(colId).name());
        // Values are index-aligned with ACTION_TABLE_KEYS: schedule, schedule hour, chunk size and
        // priors. Objects.toString with a null default keeps an unset number null instead of the
        // text "null", so hour 7 becomes "7". A new key needs its value at the same index.
        String[] values = { edit.getSchedule(), Objects.toString(edit.getScheduleHour(), null),
                Objects.toString(edit.getChunkSize(), null), edit.getPriors() };
        for ( int i = 0; i < ACTION_TABLE_KEYS.length; i++ ) {
            ActionTextData text = new ActionTextData(ACTION_TABLE_KEYS[i]);
            text.setValue(values[i]);
            data.addElem(text);
        }
        return data;
    }

    @Override
    public void processActionTableData(String colId, String listFqn, ActionMainData actionData) throws EPException {
        // The sent values replace the common settings of the action's edit data, which is saved
        // as the action edit popup saves it; an empty field clears the setting.
        ActionEditData edit = getActionEditData(colId, ListElem.getUserNameFromFQNwithPrefix(listFqn), ListElem.getListNameFromFQN(listFqn));
        // Elements that are not text fields or have no name are skipped, and unknown names are
        // ignored. A value is trimmed, and blank becomes null. SCHTIME and CHUNKSIZE are parsed
        // with Integer.valueOf, so " 12 " becomes 12 while "abc" stops the call with an
        // EPException naming the field.
        for ( BaseActionData elem : actionData.getContent() ) {
            if ( !(elem instanceof ActionTextData) || elem.getName() == null ) {
                continue;
            }
            String value = ((ActionTextData) elem).getValue();
            value = (value == null || value.trim().isEmpty()) ? null : value.trim();
            try {
                switch ( elem.getName() ) {
                    case "SCHEDULE": edit.setSchedule(value); break;
                    case "SCHTIME": edit.setScheduleHour(value == null ? null : Integer.valueOf(value)); break;
                    case "CHUNKSIZE": edit.setChunkSize(value == null ? null : Integer.valueOf(value)); break;
                    case "PRIORS": edit.setPriors(value); break;
                    default: break;
                }
            } catch ( NumberFormatException e ) {
                throw new EPException(elem.getName() + " is not a number: " + value);
            }
        }
        // Only reached when every field was accepted, so a bad number leaves the stored action
        // unchanged.
        saveActionEditData(edit);
    }
}
