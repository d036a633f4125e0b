/*
 * Serves the list module's remote calls on the server: worklist and saved-list queries, folders,
 * order grouping, study locks, deletes, forwarding, media burning, study edit, split and merge,
 * CSV export and viewer contexts. Each method acts for the session returned by getCurrentSession
 * and mostly hands off to a toolbox or facade. Checked failures become EPException, while messages
 * meant for the user travel as UserlandException carrying localized text. Lock ids link the calls:
 * a client gets them from lockStudy or lockStudies, passes them to saveEditData or saveSeriesEdit,
 * and frees them with unlockStudy, unlockStudies or releaseLocks; deleteSeries takes and frees its
 * own lock. The class holds no fields, so all state lives in the session, the database and the
 * facades.
 */
package com.calretro.pacs.common.services.rpc.server;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.action.DcActionManager;
import com.calretro.pacs.app.broker.table.internals.imtables.IMFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistTableParamsImpl;
import com.calretro.pacs.common.actions.ActionProvider;
import com.calretro.pacs.common.descriptors.akac.LockDescriptor;
import com.calretro.pacs.common.descriptors.exception.EPException;
import com.calretro.pacs.common.descriptors.exception.UserlandException;
import com.calretro.pacs.common.descriptors.image.KeyImg;
import com.calretro.pacs.common.descriptors.list.ListType;
import com.calretro.pacs.common.descriptors.list.SavedList;
import com.calretro.pacs.common.descriptors.session.MergeWidgetData;
import com.calretro.pacs.common.descriptors.session.StudyRecordRow;
import com.calretro.pacs.common.descriptors.settings.params.DeleteStudyParams;
import com.calretro.pacs.common.descriptors.settings.settings.user.profile.UserType;
import com.calretro.pacs.common.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.common.descriptors.stuff.KeyValueList;
import com.calretro.pacs.common.descriptors.tabledata.ActionDummyData;
import com.calretro.pacs.common.descriptors.tabledata.ActionMainData;
import com.calretro.pacs.common.descriptors.tabledata.BaseActionData;
import com.calretro.pacs.common.descriptors.tabledata.SeriesData;
import com.calretro.pacs.common.descriptors.tabledata.StudyData;
import com.calretro.pacs.common.descriptors.tabledata.TechViewData;
import com.calretro.pacs.common.descriptors.taskd.NewObjectsResult;
import com.calretro.pacs.common.descriptors.usermanager.PacsRight;
import com.calretro.pacs.common.descriptors.usermanager.Session;
import com.calretro.pacs.common.descriptors.usermanager.User;
import com.calretro.pacs.common.descriptors.widgetdata.DeleteWidgetData;
import com.calretro.pacs.common.descriptors.widgetdata.DicomBurningInfo;
import com.calretro.pacs.common.descriptors.widgetdata.DicomBurningResult;
import com.calretro.pacs.common.descriptors.widgetdata.ForwardStudyParams;
import com.calretro.pacs.common.descriptors.widgetdata.ForwardWidgetData;
import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.common.libs.SessionStore;
import com.calretro.pacs.common.libs.ViewerOpenContext;
import com.calretro.pacs.common.modules.gwt.list.shared.ExportHeaderList;
import com.calretro.pacs.common.modules.gwt.list.shared.ExportHeaderRecord;
import com.calretro.pacs.common.modules.gwt.list.shared.LockState;
import com.calretro.pacs.common.modules.gwt.list.shared.LogDetail;
import com.calretro.pacs.common.modules.gwt.list.shared.StudyEditStuff;
import com.calretro.pacs.common.modules.gwt.list.shared.TableRecord;
import com.calretro.pacs.common.modules.gwt.list.shared.ToolBar;
import com.calretro.pacs.common.modules.gwt.list.shared.list.QCMergeChanges;
import com.calretro.pacs.common.modules.gwt.list.shared.prior.PriorRec;
import com.calretro.pacs.common.modules.gwt.list.shared.services.StudyFragment;
import com.calretro.pacs.common.modules.gwt.list.shared.types.Order;
import com.calretro.pacs.common.modules.gwt.list.shared.types.domain.elements.ListElem;
import com.calretro.pacs.common.modules.gwt.list.shared.types.list.AcknowledgementKey;
import com.calretro.pacs.common.modules.gwt.list.shared.types.list.ListParams;
import com.calretro.pacs.common.modules.gwt.list.shared.types.list.OrderGroupSelection;
import com.calretro.pacs.common.modules.gwt.list.shared.types.list.QCMergeData;
import com.calretro.pacs.common.modules.gwt.list.shared.types.list.WorkListParams;
import com.calretro.pacs.common.services.rpc.client.ListService;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.settings.service.entities.SchedulerLogEntity;
import com.calretro.pacs.services.settings.service.entitymanagers.SchedulerLogEntityManager;
import com.calretro.pacs.services.settings.service.toolbox.DashletToolbox;
import com.calretro.pacs.services.settings.service.toolbox.DeleteToolbox;
import com.calretro.pacs.services.settings.service.toolbox.ForwardToolbox;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.ListToolbox;
import com.calretro.pacs.toolbox.OutsideScopeToolbox;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.generate.generatedFiles.ServerConfig;
import com.calretro.pacs.viewer.reader.ServerConfigReader;

import mellevex.dcprocessing.EditStudy;
import mellevex.dcprocessing.StudyForwarder;
import mellevex.dcprocessing.StudyRemover;
import mellevex.dicom.DicomMediaCreator;
import mellevex.dicom.DicomMediaSession;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMCommonGUIException;
import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.http.rmi.RMIException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.http.rmi.StudyLockerExecutable;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager;
import mellevex.jsputil.Defs;
import mellevex.jsputil.DoctypeToolbox;
import mellevex.jsputil.EditToolbox;
import mellevex.jsputil.FolderToolbox;
import mellevex.jsputil.MergeStudies;
import mellevex.jsputil.QuickViewImages;
import mellevex.jsputil.ReportToolbox;
import mellevex.jsputil.Splitter;
import mellevex.jsputil.StudyToolbox;
import mellevex.layout.datasource.DcmLDSEntry;
import mellevex.layout.datasource.LDSEntry;
import mellevex.layout.datasource.SingleStudyDataSource;
import mellevex.layout.datasource.StudyLDSRecord;
import mellevex.types.string.IMTypePN;
import mellevex.util.Helper;
import mellevex.util.IMKey;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.OperLogEntry;
import mellevex.util.Syslog;
import mellevex.util.UserPreferences;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;

/**
 * Remote implementation of ListService on top of EPRemoteService; every method builds its helpers
 * per call, so concurrent requests share nothing through this object.
 */
public class ListServiceImpl extends EPRemoteService implements ListService {
    @Override
    public Map<String, PriorRec> getStudyPriors(String syui) throws EPException {
        // The envelope's session id travels alongside the session object, because the toolbox call
        // takes both.
        String sessionId = getEnvelopeManager().getSessionId();

        // Any exception, checked or runtime, is printed and swallowed, so the client never sees an
        // error from this call.
        try {
            return new ListToolbox().getPatientFolderData(
                getCurrentSession(), sessionId, new RequestInfo( getThreadLocalRequest() ), syui, false );
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        // Fallback after a failure: an empty map, which the client cannot tell apart from a study
        // that has no priors.
        return new HashMap<String, PriorRec>();
    }

    @Override
    public TableRecord getTableFields(ListElem listElem, ListParams listParams) throws EPException {
        // The list is built first; lock states are then added onto the same TableRecord, so the
        // returned object carries both.
        TableRecord out = new ListToolbox().getList( getCurrentSession(), listElem, listParams );
        // Lock states are gathered only for WORKLIST lists whose params ask for them; for that
        // list type the params must be a WorkListParams, or the cast throws ClassCastException.
        if ( ListType.WORKLIST.equals( listParams.getListType() ) && ((WorkListParams)listParams).isCollectLockStates() ) {
            new ListToolbox().collectLockStates(getCurrentSession(), out);
        }
        return out;
    }

    @Override
    public Map<String, LockState> getLockStates(List<String> uids) throws EPException {
        // Lock states for an explicit set of study uids, without loading a list.
        return new ListToolbox().getLockStates( getCurrentSession(), uids );
    }

    @Override
    public int getUserListCount(String listName, String listOwner) throws EPException {
        try {
            // The table broker is looked up through the connector on each call rather than held in
            // a field.
            TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
            // The list descriptor is resolved from owner and name, then its elements are counted
            // for the current session.
            return Integer.valueOf(tb.countUserListElements(getCurrentSession(), tb.getListDescriptor(0, listOwner, listName)));
        } catch ( IMGeneralException e ) {
            e.printStackTrace();
        }

        // -1 is returned only when the broker throws IMGeneralException, so callers must read a
        // negative count as unknown, not as an empty list.
        return -1;
    }

    @Override
    public String saveList(ListType listType, String listName, String userName, ListElem listElem) throws EPException {
        // The save is done by the toolbox for the session; its returned string is passed through
        // unchanged.
        return new ListToolbox().saveList( getCurrentSession(), listType, listName, userName, listElem );
    }

    @Override
    public List<SavedList> delLists(List<SavedList> lists) throws EPException {
        // The toolbox returns a list of SavedList objects, which is passed back to the client as
        // is.
        return new ListToolbox().delLists( getCurrentSession(), lists );
    }

    @Override
    public ListElem loadList(ListType listType, String listName, String owner) {
        // The toolbox takes the owner before the list name, the reverse of this method's parameter
        // order.
        return ListToolbox.loadList( getCurrentSession(), listType, owner, listName );
    }

    @Override
    public ListElem loadDefaultList(ListType listType) throws EPException {
        // Uses the static toolbox call that returns the session's default list for the given type.
        return ListToolbox.getDefaultList( getCurrentSession(), listType );
    }

    @Override
    public String renList(SavedList list, String newName) throws EPException {
        // Renaming is delegated to the toolbox's renWorklist, whatever the list's type.
        return new ListToolbox().renWorklist(getCurrentSession(), list, newName);
    }

    @Override
    public List<String> getStudyBatchOpenURL(String[] parGrArray) throws EPException {
        String sessionId = getEnvelopeManager().getSessionId();
        // Only the host part of the request info is used here, together with the session id, to
        // build the URLs.
        return new ListToolbox().getStudyBatchOpenURL( getCurrentSession(), sessionId, new RequestInfo( getThreadLocalRequest() ).getHttpxHost(), parGrArray );
    }

    @Override
    public boolean saveListAsDashlet(int type, String owner, String listName) throws EPException {
        // Pins the named list as a dashlet of the given type; the boolean result comes straight
        // from the toolbox.
        return DashletToolbox.pinWorklist(type, owner, listName, getCurrentSession());
    }

    @Override
    public void deleteListDashlet(int type, String owner, String listName) throws EPException {
        // Removes the caller's view of the dashlet; deleteListDashletForUser below targets a named
        // user instead.
        DashletToolbox.deleteWorklistDashlet(type, owner, listName, getCurrentSession());
    }

    @Override
    public boolean deleteListDashletForUser(int type, String listName, String userid) throws EPException {
        // Same removal, but for the user given by userid; the caller's session still goes along.
        return DashletToolbox.deleteWorklistDashletForUser(type, listName, userid, getCurrentSession());
    }

    @Override
    public boolean addFolder(String folderUser, String folderName) throws EPException {
        // The admin flag decides whether the caller may create a folder in another user's space.
        boolean isAdmin = getCurrentSession().getRights().hasAdminRight();

        // A null owner means the caller's own folder; a non-admin naming anyone else is refused
        // with a message holding both user ids.
        if ( null == folderUser )
            folderUser = getCurrentSession().getUser().getUserId();
        else if ( !isAdmin && !folderUser.equals(getCurrentSession().getUser().getUserId()) )
            throw new UserlandException(LocalizedMessage.getCompoundMessage("EXCEPTION_CASES_FOLDERS_NO_RIGHTS",
                new Format[]{ null, null }, new Object[]{getCurrentSession().getUser().getUserId(), folderUser }, true));

        // Checked after the defaulting above, so it catches empty strings and a session user with
        // no id.
        if ( null == folderUser ||  folderUser.length() == 0 || null == folderName || folderName.length() == 0 )
            throw new UserlandException(LocalizedMessage.getSimpleMessage("GENERAL_MISSING_PARAMETER") + "!");

        // Folder paths take the form owner/name, e.g. owner u1 and name Cases give "u1/Cases".
        String parFolder = folderUser + "/" + folderName;
        try {
            // IMException from folder creation carries a message meant for the user, so its text
            // is rewrapped as a UserlandException.
            FolderToolbox.createFolder(parFolder);
            return true;
        } catch ( IMException ime ) {
            throw new UserlandException(ime.getMessage());
        }
    }

    @Override
    public boolean deleteFolder(String folderUser, String folderName) throws EPException {
        try {
            // The owner is used as given here, with no null default; SQL failures are printed and
            // wrapped.
            FolderToolbox.deleteFolder(getCurrentSession(), folderUser + "/" + folderName);
            return true;
        } catch ( SQLException e ) {
            e.printStackTrace();
            throw new EPException(e);
        }
    }

    @Override
    public boolean renameFolder(String folderUser, String folderName, String newName) throws EPException {
        try {
            // Only the last path segment changes: the old folder is named by owner/name, the new
            // name is passed bare.
            FolderToolbox.renameFolder(getCurrentSession(), folderUser + "/" + folderName, newName);
            return true;
        } catch (IMException ime) {
            throw new UserlandException(ime.getMessage());
        } catch(SQLException e) {
            Helper.throwable2String(e);
            throw new EPException(e);
        }
    }

    @Override
    public List<Order> getGroupedOrders(String ptsyuid) throws EPException {
        // Orders grouped for the given patient-study uid, as returned by the toolbox.
        return new ListToolbox().getGroupedOrders( getCurrentSession(), ptsyuid );
    }

    @Override
    public boolean ungroupOrders(OrderGroupSelection selection, boolean reGroup) throws EPException {
        // The reGroup flag is passed straight to the toolbox together with the selection.
        return new ListToolbox().ungroupOrders( getCurrentSession(), selection, reGroup );
    }

    @Override
    public boolean groupOrders(OrderGroupSelection selection) throws EPException {
        // Groups the selected orders; the toolbox's boolean result is returned unchanged.
        return new ListToolbox().groupOrders( getCurrentSession(), selection );
    }

    @Override
    public List<KeyImg> getKeyImages(String studyUID) throws EPException {
        String sessionId = getEnvelopeManager().getSessionId();
        // Key images need the session id and request info too, as with priors.
        return new ListToolbox().getKeyImages( getCurrentSession(), sessionId, new RequestInfo( getThreadLocalRequest() ), studyUID );
    }

    @Override
    public BaseActionData getActionTableData(String colId, String listName) throws EPException {
        // Actions are looked up by column id; a column with no action yields an ActionDummyData
        // instead of an error.
        DcAction dcAction = DcActionManager.getActionForColID(colId);
        if ( dcAction != null ) {
            // listName is a fully qualified name: the user part (with its prefix) and the plain
            // list name are split out and set on the action before use.
            dcAction.setList(ListElem.getUserNameFromFQNwithPrefix(listName), ListElem.getListNameFromFQN(listName));
            try {
                // Reads the action's input data for the current session; an IOException is printed
                // and only its message is kept in the EPException.
                return dcAction.getInputData( getCurrentSession() );
            } catch ( IOException e ) {
                e.printStackTrace();
                throw new EPException(e.getMessage());
            }
        }

        return new ActionDummyData();
    }

    @Override
    public void processActionTableData(String colId, String listName, ActionMainData actionData) throws EPException {
        // Same column-to-action lookup as getActionTableData; an unknown column makes this call do
        // nothing at all.
        DcAction dcAction = DcActionManager.getActionForColID(colId);
        if ( dcAction != null ) {
            dcAction.setList(ListElem.getUserNameFromFQNwithPrefix(listName), ListElem.getListNameFromFQN(listName));
            try {
                // The user part of the qualified list name is passed again as the last argument;
                // any exception is printed and wrapped.
                dcAction.processInput( getCurrentSession(), actionData, ListElem.getUserNameFromFQNwithPrefix(listName) );
            } catch ( Exception e ) {
                e.printStackTrace();
                throw new EPException(e);
            }
        }
    }

    @Override
    public DeleteWidgetData getDeleteWidgetData(List<String> studyList, String folder) throws EPException {
        // The rights check runs before any data is loaded, so a refused user causes no database
        // work.
        if( !DeleteToolbox.canUserDelete( getCurrentSession(), studyList, folder ) )
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_DELETE_NO_RIGHTS"));

        DeleteToolbox.Infos infos = null;
        try {
            // Gathers the delete information for all studies at once; its failures are printed and
            // wrapped.
            infos = DeleteToolbox.getDeleteInfos( getCurrentSession(), studyList );
        } catch ( SQLException | IOException | IMException e ) {
            e.printStackTrace();
            throw new EPException(e);
        }

        DeleteWidgetData wd = null;
        try {
            // The widget table is built from the gathered infos for the given folder, with the
            // flag set to false.
            wd = infos.getStudiesTable( getCurrentSession(), folder, false );
        } catch( IOException | SQLException | IMException e ) {
            e.printStackTrace();
            throw new EPException(e);
        }

        // The locks are copied into a fresh HashMap, so the widget data holds its own map, apart
        // from the Infos object.
        wd.setLocks( new HashMap<>(infos.getLocks()) ) ;
        return wd;
    }

    @Override
    public String deleteStudies(DeleteStudyParams dsp) throws EPException {
        // The toolbox performs the delete from the params; its string result goes back to the
        // client.
        return new DeleteToolbox().deleteStudies( getCurrentSession(), dsp );
    }

    @Override
    public ForwardWidgetData getForwardWidgetData(List<String> studyList) throws EPException {
        // A null or empty selection is refused before the toolbox is called.
        if( null == studyList || studyList.isEmpty() )
            throw new UserlandException( LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_FORWARD_NO_STUDIES") );

        ForwardWidgetData fwd = ForwardToolbox.getWidgetData( getCurrentSession(), studyList );
        return fwd;
    }

    @Override
    public String forwardStudies(ForwardStudyParams fsp) throws EPException {
        // DICOM burning is served by the dicomBurning_ methods, so a DICOM operation here is an
        // error.
        switch ( fsp.getOperation() ) {
            case DICOM:
                throw new EPException("DicomBurning: Should not get here!");
            case FOLDER:
                // A missing folder user defaults to the caller, as in addFolder.
                String folderUser = null == fsp.getFolderUser() ? getCurrentSession().getUser().getUserId() : fsp.getFolderUser();
                String folderUN = null;
                String targetFolder = fsp.getFolderName();
                // "__WORKLIST__" leaves the target null and "__ADD_NEW__" creates a folder from
                // getNewFolderName; any other value names an existing folder, e.g. u1 and Cases
                // give "u1/Cases".
                if ( "__WORKLIST__".equals(targetFolder) ) {
                    folderUN = null;
                } else if ( "__ADD_NEW__".equals(targetFolder) ) {
                    folderUN = folderUser + "/" + fsp.getNewFolderName();
                    try {
                        FolderToolbox.createFolder(folderUN);
                    } catch ( IMException re ) {
                        Format[] msgFormat = new Format[]{ LocalizedMessage.getStudyPluralChoice() };
                        Object[] msgArgs = new Object[]{ fsp.getStudies().size() };
                        // A failed folder creation aborts the whole operation with a message
                        // pluralized by the study count.
                        throw new UserlandException(LocalizedMessage.getCompoundMessage("EXCEPTION_CASES_LINK_FOLDERCREATION_FAILED", msgFormat, msgArgs, true));
                    }
                } else {
                    folderUN = folderUser + "/" + fsp.getFolderName();
                }

                // Failures for single studies are gathered here rather than thrown, so the
                // remaining studies are still added.
                StringBuffer warning = new StringBuffer();
                // COPY against any other folder operation decides the copy flag passed for each
                // study.
                boolean isCopy = fsp.getFolderOperation() == ForwardStudyParams.FolderOper.COPY;

                for ( String studyUid : fsp.getStudies() ) {
                    try {
                        // Only RuntimeException is caught, so any other failure stops the loop at
                        // that study.
                        FolderToolbox.addToFolder(getCurrentSession(), folderUN, studyUid, isCopy, null);
                    } catch( RuntimeException re ) {
                        warning.append(re.getMessage());
                    }
                }

                // These variables are declared in the FOLDER case but stay in scope for the
                // FORWARD case below, which assigns them before its own use.
                Format[] msgFormat = new Format[]{ LocalizedMessage.getStudyPluralChoice() };
                Object[] msgArgs = new Object[]{ fsp.getStudies().size() };
                // Any gathered warning turns the outcome into an error whose text is the warnings
                // message followed by all the appended messages.
                if ( warning.length() > 0 )
                    throw new UserlandException( LocalizedMessage.getSimpleMessage("CASES_FORWARD_LINK_COMPLETED_WITH_WARNINGS_MESSAGE") + warning.toString());
                else
                    return LocalizedMessage.getSimpleMessage("CASES_FORWARD_LINK_COMPLETED_TITLE");
            case FORWARD:
                // At least one target device is required.
                if ( fsp.getDevices().isEmpty() ) {
                    throw new UserlandException( LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_FORWARD_NO_TARGET") );
                } else {
                    Defs casesDefs = new Defs( getCurrentSession() );
                    StringBuffer targetList = new StringBuffer();
                    // The target list is laid out for the message, e.g. devices A and B give
                    // "\n\nA\nB\n\n".
                    targetList.append("\n");
                    for ( int i = 0; i < fsp.getDevices().size(); i++ ) {
                        targetList.append("\n").append(fsp.getDevices().get(i).name);
                        // The per-device flags arrive as strings; only the exact lowercase "true"
                        // turns them on.
                        boolean keepSendingUpdates = "true".equals(fsp.getDevices().get(i).updates);
                        boolean reportOnly = "true".equals(fsp.getDevices().get(i).reportOnly);
                        // A separate forward task is created for each device, with all selected
                        // studies, in the user name taken from Defs.
                        StudyForwarder.createForwardTask(null, fsp.getStudies(), fsp.getDevices().get(i).name, casesDefs.getUser(), keepSendingUpdates, reportOnly);
                    }

                    targetList.append("\n\n");
                    msgFormat = new Format[]{ LocalizedMessage.getStudyPluralChoice(), null };
                    msgArgs = new Object[]{ fsp.getStudies().size(), targetList.toString() };
                    return LocalizedMessage.getCompoundMessage("CASES_FORWARD_STARTED_MSG", msgFormat, msgArgs, true);
                }
        }

        // Reached only when the operation matches none of the cases; the client then gets null.
        return null;
    }

    @Override
    public void dicomBurning_Check() throws EPException {
        // The license check comes first, so without the license no limits are looked at.
        if( !TabBean.hasLicense(8) ) {
            throw new EPException( LocalizedMessage.getSimpleMessage("EXCEPTION_CD_BURNCD_NO_LICENSE") );
        }

        DicomMediaSession.MCSResult limitResult = DicomMediaSession.checkLimits();
        // NONE means no limit is hit; any other type builds one message and fails.
        if( limitResult.getLimitType() != DicomMediaSession.MCSLimit.NONE ) {
            StringBuilder msg = new StringBuilder(256);
            if( limitResult.getLimitType() == DicomMediaSession.MCSLimit.RUNNING ) {
                // The running-session limit message is built in English, while the other two
                // branches use the localized variant.
                msg.append(LocalizedMessage.getEnglishCompoundMessage("CD_BURNCD_SESSION_RUNNING_LIMIT_EXCEEDED",
                        new Format[]{ null }, new Object[]{ DicomMediaSession.MAX_IN_PROCESS }, true ));
            } else if( limitResult.getLimitType() == DicomMediaSession.MCSLimit.COUNT ) {
                msg.append(LocalizedMessage.getCompoundMessage("CD_BURNCD_SESSION_TOTAL_LIMIT_EXCEEDED",
                        new Format[]{ null }, new Object[]{ DicomMediaSession.MAX_BURN }, true ));
            } else {
                // Every limit type other than RUNNING and COUNT falls to the disk-space message.
                msg.append(LocalizedMessage.getCompoundMessage("CD_BURNCD_DISK_LIMIT_EXCEEDED",
                        new Format[]{ null }, new Object[]{ DicomMediaSession.MAX_SPACE }, true ));
            }

            throw new EPException(msg.toString());
        }
    }

    @Override
    public DicomBurningInfo dicomBurning_Start(String[] studies, String mediaType, String compression, boolean addViewer, boolean omitSR, String profileUser, boolean setAsDefault) throws EPException {
        // The checks are repeated here so a start cannot skip the limits that dicomBurning_Check
        // tests.
        dicomBurning_Check();

        // Defaults are saved before the burn starts, so they persist even if the start then fails.
        if( setAsDefault ) {
            UserPreferences prefs = new UserPreferences( getCurrentSession().getUser().getUserId() );
            prefs.load();
            // Preference keys are stored lower-cased, e.g. "burn_media_type"; booleans are stored
            // as "true" or "false".
            prefs.setPreference( "BURN_MEDIA_TYPE".toLowerCase(), mediaType );
            prefs.setPreference( "BURN_COMPRESSION".toLowerCase(), compression );
            prefs.setPreference( "BURN_ADD_VIEWER".toLowerCase(), addViewer ? "true" : "false" );
            prefs.setPreference( "BURN_OMIT_SR".toLowerCase(), omitSR ? "true" : "false" );
            prefs.save();
        }

        try {
            // A null study array leaves vStudies null for the creator; otherwise the TreeMap holds
            // each uid once, in sorted order, with an empty StudySubSet.
            TreeMap<String, DicomMediaCreator.StudySubSet> vStudies = null;
            if ( null != studies) {
                vStudies = new TreeMap<>();
                for( String study : studies ){
                    vStudies.put( study, new DicomMediaCreator.StudySubSet() );
                }
            }

            // omitSR is inverted into the report setting: omitSR true gives IncludeReports.FALSE.
            DicomMediaCreator mediaCreator = new DicomMediaCreator(
                    getCurrentSession().getUser().getUserId(),
                    vStudies,
                    mediaType, compression, addViewer, omitSR ? DicomMediaCreator.IncludeReports.FALSE : DicomMediaCreator.IncludeReports.TRUE );

            // Only a non-null, non-empty profile user replaces the creator's default.
            if( profileUser != null && !"".equals(profileUser) ) {
                mediaCreator.setProfileUser( profileUser );
            }

            mediaCreator.start(getCurrentSession());

            String id = mediaCreator.getId();
            String ext = mediaCreator.getExtension();
            // The download path is built from the creator's id and extension, e.g. id 123 and
            // extension iso give "/cd/getiso.cgi/cd123.iso".
            String downloadUrl = "/cd/getiso.cgi/cd" + id + "." + ext;

            return new DicomBurningInfo( id, downloadUrl );
        } catch ( IOException | SQLException ex ) {
            throw new EPException(ex);
        }
    }

    @Override
    public DicomBurningResult dicomBurning_Progress(String id) throws EPException {
        // The session is rebuilt from its id on each poll, so no server state is held between
        // calls.
        DicomMediaSession dms = new DicomMediaSession(id);
        if( dms.isCompleted() ) {
            DicomMediaSession.Result result = dms.getResult();
            // A finished session always reports 100 percent, with its OK flag and error message.
            DicomBurningResult ret = new DicomBurningResult( true, result.isOK(), result.getErrorMessage(), 100 );
            return ret;
        } else {
            try {
                DicomMediaSession.ProgressInfo progressInfo = dms.calcProgress();
                double createPercent = progressInfo.getCreatePercent();
                double collectPerent = progressInfo.getConvertPercent();
                // Progress is the mean of the create and convert percentages, truncated, e.g. 33.3
                // and 50 give 41.65 and report 41.
                DicomBurningResult ret = new DicomBurningResult( false, false, "", (int) ( 0.5 * createPercent + 0.5 * collectPerent ) );
                return ret;
            } catch ( Exception ex ) {
                throw new EPException(ex);
            }
        }
    }

    @Override
    public void dicomBurning_Delete(String id) throws EPException {
        // Deletes the media session by id in the name of the calling user; IOException is printed
        // and wrapped.
        DicomMediaSession dms = new DicomMediaSession(id);
        try {
            dms.delete( getCurrentSession().getUser().getUserId() );
        } catch ( IOException e ) {
            e.printStackTrace();
            throw new EPException(e);
        }
    }

    @Override
    public String saveEditData(List<String> rowIDs, Map<String, String> lockIDs, Map<String, String> newValues, boolean isNew, boolean isShred, boolean isApplyToShortcut) throws EPException {
        try {
            Session session = getCurrentSession();

            // New-record path: one study record is built from newValues alone, rowIDs and lockIDs
            // are ignored, and the first row id of the new record is returned.
            if ( isNew ) {
                SingleStudyDataSource dataSource = new SingleStudyDataSource("pacsStudyEdit.Order");
                DcmLDSEntry ldsEntry = new DcmLDSEntry(dataSource, session);
                StudyLDSRecord studyRecord = ldsEntry.addStudyRecord( null );
                studyRecord.initFromMap( newValues );
                ldsEntry.commit( session );
                return (String) studyRecord.getRecPointer().m_rowIDs.get( 0 );
            }

            // Existing studies are edited one by one, each with its own entry and commit, so a
            // failure midway leaves the earlier studies already saved.
            for ( String parStudy : rowIDs ) {
                SingleStudyDataSource dataSource = new SingleStudyDataSource("pacsStudyEdit.Order");
                DcmLDSEntry ldsEntry = new DcmLDSEntry(dataSource, session);
                StudyLDSRecord studyRecord = ldsEntry.addStudyRecord( null );
                // The record is first loaded from the stored study and then overlaid with
                // newValues, so fields missing from the map keep their stored values.
                studyRecord.initFromExisting( LDSEntry.asList(parStudy) );
                studyRecord.initFromMap( newValues );
                // The lock id is looked up per study; a study with no entry in the map gets a null
                // lock id.
                studyRecord.setLockID( lockIDs.get(parStudy) );
                // isShred chooses HARD edit mode and otherwise SOFT; setUnlock(true) asks the
                // commit to release the lock.
                studyRecord.setEditMode( isShred ? EditStudy.EditMode.HARD : EditStudy.EditMode.SOFT );
                studyRecord.setEditShortcut( isApplyToShortcut );
                studyRecord.setUnlock( true );

                ldsEntry.commit( session );
            }
        } catch (EPException e) {
            throw e;
        } catch ( Exception e ) {
            e.printStackTrace();
            throw new EPException(e);
        }

        // The edit path always reports "none"; only the new-record path returns a row id.
        String ret = "none";

        return ret;
    }

    @Override
    public String lockStudy(String syui) throws EPException {
        try {
            // Returns the lock id from the facade; the caller must keep it for later saves and the
            // unlock.
            return AkacFacade.lockStudy( getCurrentSession(), syui );
        } catch (RMIException e) {
            Helper.defaultCatch(e);
            throw new EPException(e);
        }
    }

    @Override
    public void lockStudy(String syui, String lockId) throws EPException {
        try {
            // Overload that locks under a lock id supplied by the caller instead of returning a
            // new one.
            AkacFacade.lockStudy(getCurrentSession(), syui, lockId);
        } catch (RMIException e) {
            Helper.defaultCatch(e);
            throw new EPException(e);
        }
    }

    @Override
    public String unlockStudy(String studyID, String lockID) throws EPException {
        // "OK" is returned whenever the facade call returns without throwing.
        AkacFacade.unlockStudy(getCurrentSession(), studyID, lockID);
        return "OK";
    }

    @Override
    public String breakStudyLock(String studyID, boolean doNotLockStudy) throws EPException {
        return AkacFacade.breakStudyLock(getCurrentSession(), studyID, doNotLockStudy);
    }

    @Override
    public void removeStudyLock( String studyID, String lockID ) throws EPException {
        // Same facade call as unlockStudy, with an extra true flag, and no result returned.
        AkacFacade.unlockStudy(getCurrentSession(), studyID, lockID, true);
    }

    @Override
    public Map<String, String> lockStudies(List<String> studyList) throws EPException {
        Map<String, StudyLockerExecutable.LockResult> res = null;

        try {
            // The list is copied into an array for the facade; the false flag is passed unchanged.
            res = AkacFacade.lockStudies(getCurrentSession(), studyList.toArray( new String[studyList.size()] ), false);
        } catch( Exception e ) {
            // EPException is rethrown as is to keep its message; other exceptions are wrapped.
            if( e instanceof EPException )
                throw (EPException)e;
            throw new EPException(e);
        }

        Map<String, String> lockIdMap = new HashMap<>();
        // Each requested study is looked up in the facade's result; only successful locks enter
        // the map, so a missing key means that study was not locked, e.g. [a, b] with b refused
        // gives {a: id}.
        for ( String study : studyList ) {
            StudyLockerExecutable.LockResult lr = res.get( study );
            if ( lr.m_succeeded ) {
                lockIdMap.put( study, lr.m_lockId );
            }
        }

        return lockIdMap;
    }

    @Override
    public String unlockStudies(Map<String, String> lockIds) throws EPException {
        try {
            // The whole study-to-lock-id map is released in one facade call; "OK" comes back only
            // if it does not throw.
            AkacFacade.unlockStudies(getCurrentSession(), lockIds);
            return "OK";
        } catch( Exception e ) {
            if( e instanceof EPException )
                throw (EPException)e;
            throw new EPException(e);
        }
    }

    @Override
    public Map<String, LockState> getStudyLockInfo(List<String> studyIDs) throws EPException {
        // The user manager is needed only to turn another user's id into a display name.
        UserManagerFacade userManager = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);

        Map<String, LockDescriptor> ldMap = null;
        try {
            // Lock info for all studies is fetched in one call, then evaluated per study below.
            ldMap = AkacFacade.getLockInfo(getCurrentSession(), studyIDs.toArray( new String[ studyIDs.size() ]));
        } catch( Exception e ) {
            if( e instanceof EPException )
                throw (EPException)e;
            throw new EPException(e);
        }

        Map<String, LockState> lockStates = new HashMap<>();
        for ( String studyID : studyIDs ) {
            LockDescriptor lockDesc = ldMap.get( studyID );
            LockState ls;
            // isLockedEvenMe false means no lock at all, so no owner or name is recorded.
            if( !lockDesc.isLockedEvenMe() ){
                ls = new LockState( LockState.State.NOT_LOCKED, null, null );
            } else {
                String name = null;
                String locker = lockDesc.getLockOwner();
                LockState.State state;
                // A lock owned by the caller's own user id is LOCKED_BY_YOU; any other owner, or a
                // null one, counts as LOCKED_BY_OTHER.
                if ( null != locker && locker.equals( getCurrentSession().getUser().getUserId() ) ) {
                    state = LockState.State.LOCKED_BY_YOU;
                } else {
                    state = LockState.State.LOCKED_BY_OTHER;
                    User lockUser = null;
                    try {
                        // A failed lookup is printed and ignored, so the state is still reported.
                        lockUser = userManager.getUserByUserId(getCurrentSession().getEnvelope(), locker);
                    } catch (EPException e) {e.printStackTrace();}
                    if (lockUser != null)
                        name = lockUser.getFullName();
                    // A missing or empty full name falls back to the raw owner id.
                    if( null == name || name.length() == 0 )
                        name = locker;
                }

                ls = new LockState( state, locker, name );
                // The lock age is turned into a display message from its string form.
                ls.setLockAge( ReportToolbox.getLockAgeMessage(String.valueOf(lockDesc.getLockAge()) ) );
            }

            lockStates.put( studyID, ls );
        }

        return lockStates;
    }

    @Override
    public ToolBar getListToolbar(ListType listType) throws EPException {
        // The toolbar comes from the action type registered for the list type and is built with
        // the current request.
        return ActionProvider.getTypeForList( listType ).getToolbar( getCurrentSession(), getThreadLocalRequest() );
    }

    @Override
    public StudyData getStudySplitData(String syui) throws EPException {
        // The split data comes from the Splitter, and the total object count is added from the
        // quick-view series.
        Splitter splitter = new Splitter(syui);
        try {
            StudyData result = splitter.getStudyData(getCurrentSession());
            int sumObjects = 0;
            QuickViewImages qvImagesTmp = QuickViewImages.rmiCollectForAPI(null, syui, syui);
            Vector<QuickViewImages.QuickViewSeries> qvSeriesTmp = qvImagesTmp.getSeries();
            for ( QuickViewImages.QuickViewSeries series : qvSeriesTmp ) {
                // The total is the sum over all series, e.g. series of 10, 5 and 1 objects give
                // 16.
                sumObjects += series.getObjectCount();
            }
            result.setTotalObjectCount(sumObjects);

            return result;
        } catch ( SQLException | IOException | ClassNotFoundException | IMException e ) {
            e.printStackTrace();
            throw new EPException(e);
        }
    }

    @Override
    public TechViewData getTechViewData(ListElem listElem, ListParams listParams, String syui) throws EPException {
        // The table data is built for one study uid within the given list; both flags are passed
        // as true.
        return new ListToolbox().getTechViewData( listElem, listParams, syui, getCurrentSession(), true, true);
    }

    @Override
    public boolean splitStudy(String syui, List<StudyFragment> fragments) throws EPException {
        Splitter splitter = new Splitter(syui);
        // num is the fragment's zero-based position, passed to addSplit for each fragment.
        int num = 0;
        for ( StudyFragment stfr : fragments ) {
            // The fragment type picks the first addSplit argument: EXTRAS 2, OBJECT 1, SERIES 0;
            // any other type adds no split but still advances num.
            switch ( stfr.getType() ) {
                case EXTRAS:
                    splitter.addSplit( 2, stfr.getFrom(), stfr.getTo(), stfr.getFillSet(), stfr.getAccessionNo(), stfr.isCopyReports(), num );break;
                case OBJECT:
                    splitter.addSplit( 1, stfr.getFrom(), stfr.getTo(), stfr.getFillSet(), stfr.getAccessionNo(), stfr.isCopyReports(), num );break;
                case SERIES:
                    splitter.addSplit( 0, stfr.getFrom(), stfr.getTo(), stfr.getFillSet(), stfr.getAccessionNo(), stfr.isCopyReports(), num );break;
            }

            ++num;
        }

        // All splits are registered before load and doSplit run.
        splitter.load();
        boolean result = false;
        try {
            result = splitter.doSplit(getCurrentSession());
        } catch( IMCommonGUIException e ) {
            // GUI exceptions carry HTML meant for the user, so that text is rewrapped for the
            // client.
            throw new UserlandException(e.getHtmlMessage());
        }

        return result;
    }

    @Override
    public String exportWorklistData(String listName, ListElem worklistElem, ExportHeaderList headerParam, ListParams listParams ) throws EPException {
        // The data is reloaded through getTableFields, so worklist lock states are gathered here
        // as well when the params ask for them.
        TableRecord out = getTableFields(worklistElem, listParams);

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
            case OTHERLISTS_USERS:
            case GROUPORDERS:
            case CORRECTIONS_EXPIRED:
            case LOGS:
            case USERS:
            case GROUPS:
            case ARCHIVE:
            case MEDIAIMPORT :
                // For these list types the file is named after the list type, not the given name.
                listName = listParams.getListType().toString();
                break;
            case WORKLIST:
                // A leading "#" is dropped from worklist names, e.g. "#myList" gives "myList";
                // other types not listed keep the given name.
                if( listName.startsWith("#") )
                    listName = listName.substring(1);
                break;
        }

        return exportWorklistData(listName, out, headerParam);
    }

    @SuppressWarnings("resource")
    public String exportWorklistData(String listName, TableRecord tableRec, ExportHeaderList headerParam) throws EPException {
        String listFileName = null;
        if ( null != tableRec && null != tableRec.getData() && null != tableRec.getColIdOrder() ) {
            String localDir = IMEnvBase.getEnv( "DOCUMENT_ROOT" );
            // Slashes and backslashes become underscores so the name stays a single file, e.g.
            // "u1/Cases" gives "/u1_Cases.csv".
            listFileName = "/" + listName.replace("/", "_").replace("\\", "_") + ".csv";

            try {
                BufferedWriter out = new BufferedWriter(new FileWriter(localDir + listFileName));
                List<List<String>> data = tableRec.getData();

                StringBuffer sb = new StringBuffer();
                for ( ExportHeaderRecord rec : headerParam.getList() ) {
                    // Header columns that do not appear in the table are skipped; setNum stores
                    // each found index on the record for the data rows.
                    int num = tableRec.getColIdOrder().getIndex(rec.getColId());
                    if( -1 == num ) continue;
                    rec.setNum(num);

                    if ( sb.length() > 0 )
                        sb.append(",");
                    sb.append("\"").append(rec.getName()).append("\"");
                }

                sb.append("\n");
                out.write(sb.toString());

                // Data rows rely on the indexes stored by the header loop, so the header loop must
                // run first.
                for ( List<String> row : data ) {
                    sb = new StringBuffer();
                    for ( ExportHeaderRecord rec : headerParam.getList() ) {
                        // columns left out of the header row are left out of the data rows too
                        if( -1 == tableRec.getColIdOrder().getIndex(rec.getColId()) ) continue;

                        EPTypeShared sharedType = rec.getSharedType();

                        // Cells are read by the stored index, so each row must be as wide as the
                        // table's column order.
                        String text = row.get(rec.getNum());

                        if (sb.length() > 0)
                            sb.append(",");
                        sb.append("\"");

                        // A null cell is written as an empty quoted field; otherwise double quotes
                        // inside the text become single quotes so the quoting holds.
                        if( null != text ) {
                            text = text.replace("\"", "'");

                            String value = "";
                            String colId = rec.getColId();

                            // ISTI and MSTI cells hold several values split by backslashes; each
                            // is formatted on its own and joined with ";", e.g. "A\B" gives
                            // "fmt(A);fmt(B)".
                            if ( "ISTI".equals(colId) || "MSTI".equals(colId) ) {
                                // The Java literal is the regex \\, which matches one backslash.
                                String[] values = text.split("\\\\");
                                for( int i = 0; i < values.length; i++ )
                                    value += ";" + sharedType.displayText(values[i], rec.getFormatString() );
                                // Drops the leading ";" left by the join loop.
                                value = value.substring(1);
                            } else {
                                // Other columns are formatted once by their shared type and the
                                // record's format string.
                                value = sharedType.displayText(text, rec.getFormatString());
                            }
                            sb.append(value);
                        }
                        sb.append("\"");
                    }

                    sb.append("\n");
                    out.write(sb.toString());
                }

                out.close();
            } catch( FileNotFoundException e ) {
                // Write errors are only printed, so the file name is still returned even if the
                // file is incomplete.
                e.printStackTrace();
            } catch( IOException e ) {
                e.printStackTrace();
            }
        }

        return listFileName;
    }

    @Override
    public MergeWidgetData getMergeWidgetData(List<String> studyList, Map<String, String> lockIdMap) throws EPException {
        // A merge needs at least two studies; the access check follows.
        if( studyList.size() < 2 )
            throw new UserlandException( LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_MERGE_AT_LEAST_TWO") );

        MergeStudies merge = new MergeStudies( new Vector<>(studyList), getCurrentSession() );
        if( !merge.checkAccessList() )
            throw new UserlandException( LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_MERGE_NO_RIGHT_THESE_STUDIES") );

        Vector<String> vOrders = new Vector<>();
        Vector<String> vStudies = new Vector<>();

        try {
            // checkMerge validates the selection and fills both vectors; SQL and IM errors are
            // wrapped.
            merge.checkMerge( vOrders, vStudies );
        } catch (SQLException | IMException e) {
            e.printStackTrace();
            throw new EPException(e);
        }

        MergeWidgetData result = null;
        try {
            // The widget table is built with the first study in the list as reference.
            result = merge.getTable(studyList.get(0), true);
        } catch ( IOException | IMException e ) {
            e.printStackTrace();
            throw new EPException(e);
        }

        return result;
    }

    @Override
    public boolean mergeStudies(MergeWidgetData data, Map<String, String> lockIds) throws EPException {
        // The study uids are taken from the widget's rows, so the server repeats the same count
        // and access checks as getMergeWidgetData instead of relying on the earlier call.
        List<String> studyList = new ArrayList<>();
        for( StudyRecordRow srr : data.getStudyTable() ) {
            studyList.add( srr.getSyui() );
        }

        if( studyList.size() < 2 )
            throw new UserlandException( LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_MERGE_AT_LEAST_TWO") );

        MergeStudies merge = new MergeStudies( new Vector<>(studyList), getCurrentSession() );
        if( !merge.checkAccessList() )
            throw new UserlandException( LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_MERGE_NO_RIGHT_THESE_STUDIES") );

        Vector<String> vOrders = new Vector<>();
        Vector<String> vStudies = new Vector<>();

        try {
            merge.checkMerge( vOrders, vStudies );
        } catch (SQLException | IMException e) {
            e.printStackTrace();
            throw new EPException(e);
        }

        // The merge runs with the chosen primary study and the keep-all-reports choice.
        return merge.doMerge( data.getPrimaryStudy(), data.isKeepAllReports() );
    }

    @Override
    public String deleteSeries(String studyUid, String seriesUid, int objSum) throws EPException {
        // Steps, in order: rights, study access, series existence, edit permission, lock, lock
        // check, last-object guard, file removal, logging, unlock.
        TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
        Defs casesDefs = new Defs( getCurrentSession() );
        // The syslog facility comes from the environment variable LOG_OPER_FACILITY.
        Syslog slog = new Syslog("seriesDelete.jsp", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
        Connection IMDB;
        try {
            IMDB = IMEnv.getDB();
        } catch (SQLException e1) {
            e1.printStackTrace();
            throw new EPException(e1);
        }

        boolean hasDeleteRight = getCurrentSession().getRights().hasRight(PacsRight.Delete);
        // A refused attempt is still logged at the series level with the message "no rights"
        // before the error is thrown.
        if( !hasDeleteRight ) {
            OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.SERIES, "delete");
            logEntry.setField( OperLogEntry.FIELD.USER, casesDefs.getUser() );
            logEntry.setField( OperLogEntry.FIELD.STUDY, studyUid );
            logEntry.setField( OperLogEntry.FIELD.FNAME, seriesUid );
            logEntry.setField( OperLogEntry.FIELD.MESSAGE, "no rights" );
            logEntry.log(getCurrentSession(), slog, 3);

            Format[] msgFormat = new Format[]{ null };
            Object[] msgObject = new Object[]{ getCurrentSession().getUser().getUserId() };
            throw new UserlandException(LocalizedMessage.getCompoundMessage("EXCEPTION_CASES_SERIESDELETE_NO_RIGHTS", msgFormat, msgObject, true));
        }

        // The worklist query below is limited to the one study by its SYUI filter.
        String[] SQLtables = {"Dcstudy", "Dcobject"}; // tables to use in the SQL query
        IMFieldManagerImpl fm = new IMFieldManagerImpl("Dcfields", "Dctypes", SQLtables);
        TableDescriptorImpl tdesc = new TableDescriptorImpl();
        WorklistTableParamsImpl tparams = new WorklistTableParamsImpl(casesDefs.getFilterUser());

        tparams.setDefaults("/cases/index.jsp",
                tb.getListDescriptor(),
                getCurrentSession());
        Properties filters = new Properties();
        filters.setProperty("SYUI", studyUid);
        tparams.setFilters(filters);
        tdesc.setTableParams(tparams);
        tdesc.setFieldManager(fm);
        WorklistResultImpl result = new WorklistResultImpl(getCurrentSession(), tdesc);
        // Global mode is set on the result before next() and the access check run.
        result.setGlobal(true);

        // next() places the result on the study row; it must run before the getValue calls below,
        // and the study must also be in the caller's access list.
        if ( !result.next( getCurrentSession() ) || !result.isInAccessList(studyUid)) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_NO_SUCH_STUDY"));
        }

        String serModality;
        int serObjs = -1;

        // query for the series' modality and object count
        String seriesQuery = "select MIN(OMODALITY) as SMODY,  MIN(SERNUMBER) as SN, MIN(concat(SERDATE, '_', SERTIME)) as SDT, MAX(SERDESCR) as SDESCR, count(*) as SCOUNT, SUM(NOOFFRAMES) as SFRAMES from " + IMEnvBase.getEnv("OBJECTTBL") + " where STYIUID=? AND SERIUID=?";
        try {
            PreparedStatement pstSeries = IMDB.prepareStatement(seriesQuery);
            pstSeries.setString(1, studyUid);
            pstSeries.setString(2, seriesUid);
            ResultSet rsSeries = pstSeries.executeQuery();
            if (!rsSeries.next()) {
                throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_SERIESDELETE_NO_SUCH_SERIES"));
            }

            // Only the modality and the object count are read; the modality goes into the
            // operation log.
            serModality = rsSeries.getString("SMODY");
            serObjs = rsSeries.getInt("SCOUNT");
            if( serObjs == 0 ) {
                throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_SERIESDELETE_NO_SUCH_SERIES"));
            }
            rsSeries.close();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new EPException(e);
        }

        // The patient name is formatted for display and used in the edit check and the log entry.
        String patientName = IMTypePN.displayOrdinaryText(getCurrentSession(), result.getValue(getCurrentSession(), "PANM"));
        String studyDate = result.getValue(getCurrentSession(), "SYDT");

        // check if this person is allowed to edit this study
        try {
            // Fails with the exception's HTML message when the caller may not edit this study.
            EditToolbox.isStudyEditable(getCurrentSession(), studyUid, patientName, "");
        } catch (IMGeneralException imge) {
            throw new UserlandException(imge.getHtmlMessage());
        }

        // A null lock id means the study could not be locked, so the current lock owner is
        // reported.
        String lockID = AkacFacade.lockStudy(getCurrentSession(), studyUid);

        if (lockID == null) {
            // get lock owner there
            LockDescriptor lockDesc = AkacFacade.getLockInfo(getCurrentSession(), studyUid);
            String lockerName = lockDesc.getLockOwner();
            String lockAge = String.valueOf(lockDesc.getLockAge());
            // A lock with no owner name is shown as a generic other user; the age becomes a
            // readable message.
            lockerName = lockerName == null ? LocalizedMessage.getSimpleMessage("GENERIC_ANOTHER_USER") : IMTypePN.displayOrdinaryText(getCurrentSession(), lockerName);
            String lockMessage = "STUDY_LOCK_LOCKED_BY";

            Format[] msgFormat = new Format[]{ null, null };
            Object[] msgObject = new Object[]{ lockerName, ReportToolbox.getLockAgeMessage(lockAge) };

            // The BreakLock right only changes the message key, so users who can break the lock
            // get a different text.
            if (getCurrentSession().getRights().hasRight(PacsRight.BreakLock)) {
                lockMessage = "STUDY_LOCK_LOCKED_BY";
            } else {
                lockMessage = "STUDY_LOCK_LOCKED_BY_NO_BREAK";
            }

            String msg = LocalizedMessage.getCompoundMessage(lockMessage, msgFormat, msgObject, true);
            throw new UserlandException( msg );
        }

        // Collects the object file names of the series before removal; the new lock is then
        // checked once more before anything is deleted.
        Vector<String> files = new Vector<>();
        // Check lock here
        if (!AkacFacade.isLockIdValid(getCurrentSession(), studyUid, lockID)) {
            // get lock owner there
            LockDescriptor lockDesc = AkacFacade.getLockInfo(getCurrentSession(), studyUid);
            // The message names the new lock owner when one is known.
            String lockerName = lockDesc.getLockOwner();

            String msg = "";
            if (lockerName != null) {
                Format[] msgFormat = new Format[]{ null };
                Object[] msgObject = new Object[]{ IMTypePN.displayOrdinaryText(getCurrentSession(), lockerName) };
                msg = LocalizedMessage.getCompoundMessage("EXCEPTION_CASES_SERIESDELETE_STUDY_LOCK_LOST_LOCKED_BY", msgFormat, msgObject, true);
            } else {
                msg = LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_SERIESDELETE_STUDY_LOCK_LOST");
            }

            throw new UserlandException( msg );
        }

        // objSum is the study's total object count from the client; -1 goes to the else branch and
        // fails.
        if (objSum != -1) {
            // Deleting a series that holds all remaining objects is refused, e.g. objSum 12 and 12
            // in the series gives 0; with objSum 20 it goes ahead.
            if ((objSum - serObjs) <= 0) {
                AkacFacade.unlockStudy(getCurrentSession(), studyUid, lockID);
                Helper.DEBUG("seriesDelete", "Unable to delete the last objects in study.");
                String msg = LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_SERIESDELETE_ERROR_DELETE_LAST_OBJECTS");
                throw new UserlandException( msg );
            }

            try {
                // Every object file of the series is collected for removal.
                PreparedStatement pstObject = IMDB.prepareStatement("select FNAME from " + IMEnvBase.getEnv("OBJECTTBL") + " WHERE STYIUID=? AND SERIUID=?");
                pstObject.setString(1, studyUid);
                pstObject.setString(2, seriesUid);
                ResultSet rsObject = pstObject.executeQuery();

                while (rsObject.next()) {
                    files.add(rsObject.getString("FNAME"));
                }

                rsObject.close();
            } catch (SQLException sqlEx) {
                // On any failure from here on, the lock is released before the user error is
                // thrown.
                AkacFacade.unlockStudy(getCurrentSession(), studyUid, lockID);
                throw new UserlandException( LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_SERIESDELETE_SQL_ERROR_DELETE") );
            }

            // Files are removed as the calling user; a false result aborts after unlocking.
            if (!StudyRemover.removeFiles(getCurrentSession(), null, studyUid, null, getCurrentSession().getUser().getUserId(), files)) {
                AkacFacade.unlockStudy(getCurrentSession(), studyUid, lockID);
                throw new UserlandException( LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_SERIESDELETE_ERROR_DELETE") );
            }

            // mark the delete in the log
            OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.SERIES, "delete");
            // Logs the delete at series level, then the same entry again at study level.
            logEntry.setField( OperLogEntry.FIELD.USER, casesDefs.getUser() );
            logEntry.setField( OperLogEntry.FIELD.STUDY, studyUid );
            logEntry.setField( OperLogEntry.FIELD.FNAME, seriesUid );
            logEntry.setField( OperLogEntry.FIELD.PNAME, patientName );
            logEntry.setField( OperLogEntry.FIELD.MODALITY, serModality );
            logEntry.log(getCurrentSession(), slog, 6);

            // log series delete action also to study
            logEntry.setLevel( OperLogEntry.LEVEL.STUDY );
            // For the study-level entry the file name is cleared and PARTIAL marks one deleted
            // series.
            logEntry.setField( OperLogEntry.FIELD.FNAME, "" );
            logEntry.setField( OperLogEntry.FIELD.PARTIAL, "series[1]" );
            logEntry.setField( OperLogEntry.FIELD.STUDYDATE, studyDate );
            logEntry.log(getCurrentSession(), slog, 6);

            // remove the lock from the study if everything is ok
            AkacFacade.unlockStudy( getCurrentSession(), studyUid, lockID );

            // An empty string signals success after the unlock.
            return "";
        } else {
            AkacFacade.unlockStudy(getCurrentSession(), studyUid, lockID);
            Helper.ERRORLOG("seriesDelete", "The parSumObj variable's value is " + objSum );
            String msg = LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_SERIESDELETE_ERROR_DELETE");
            throw new UserlandException( msg );
        }
    }

    @Override
    public String deleteObject(String studyUid, String file, int objSum) throws EPException {
        // check if this person has the right for delete
        boolean hasDeleteRight = getCurrentSession().getRights().hasRight(PacsRight.Delete);
        // Only the Delete right is checked; unlike deleteSeries, no study lock is taken.
        if( !hasDeleteRight ) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_DELOBJECT_NO_RIGHTS"));
        }

        // objSum -1 is treated as a client error and logged.
        if( objSum == -1 ) {
            Helper.ERRORLOG("delObject", "The parSumObj variable's value is " + objSum );
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_DELOBJECT_AN_ERROR_OCURRED"));
        } else if( (objSum - 1) <= 0 ) {
            Helper.DEBUG("deleteObject", "Unable to delete the last object in study.");
            throw new UserlandException(LocalizedMessage.getSimpleMessage("CASES_DELOBJECT_DELETE_LAST_OBJECT"));
        }

        Vector<String> vFile = new Vector<>();
        vFile.add(file);

        // The study uid and the file vector are logged before removal.
        Helper.INFOLOG("Deleting " + studyUid + "/" + vFile);

        try {
            // remove object
            if ( !StudyRemover.rmiRemoveFiles( new RMISubstitute.RMIContext(getCurrentSession()), studyUid, getCurrentSession().getUser().getUserId(), vFile, "Delete user selected object(s)", true) ) {
                throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_DELOBJECT_AN_ERROR_OCURRED"));
            }

            // tell the user we are done
            return LocalizedMessage.getSimpleMessage("CASES_DELOBJECT_HAS_BEEN_DELETED");
        } catch ( ClassNotFoundException | SQLException | IMException | IOException e ) {
            e.printStackTrace();
            throw new EPException(e);
        }
    }

    @Override
    public NewObjectsResult getTechViewUpdate(String syui, Date lastUpdate) throws EPException {
        // The task facade is fetched before the null check, but a null lastUpdate returns an empty
        // result without calling it.
        TaskdFacade taskd = (TaskdFacade)Connector.getInstance().get(TaskdFacade.Caller);
        if( null == lastUpdate ) {
            return new NewObjectsResult();
        }

        NewObjectsResult result = taskd.getNewObjectsForStudy( syui, lastUpdate );
        return result;
    }

    @Override
    public QCMergeData getQCMergeData(String studyUid, String orderUid) throws EPException {
        // A new QCMerge is built for each call from the session, study and order.
        QCMerge qcMerge = new QCMerge( getCurrentSession(), studyUid, orderUid );
        return qcMerge.getQCMergeData();
    }

    @Override
    public void doQCMerge(String studyUid, String orderUid, QCMergeChanges changes) throws EPException {
        QCMerge qcMerge = new QCMerge( getCurrentSession(), studyUid, orderUid );
        try {
            // Applies the client's changes; SQLException is printed and wrapped.
            qcMerge.doMerge( changes );
        } catch ( SQLException e ) {
            e.printStackTrace();
            throw new EPException(e);
        }
    }

    @Override
    public void releaseLocks(Map<String, String> locks) throws EPException {
        try {
            // Same release as unlockStudies, without a result string.
            AkacFacade.unlockStudies(getCurrentSession(), locks);
        } catch( Exception e ) {
            if( e instanceof EPException )
                throw (EPException)e;
            throw new EPException(e);
        }
    }

    @Override
    public String retrieve(KeyValueList<String, String> studies, String target, boolean isForced) throws UserlandException {
        // The client's remote address goes to the toolbox together with the target and the force
        // flag.
        return new ListToolbox().retrieve(getCurrentSession(), studies, getThreadLocalRequest().getRemoteAddr(), target, isForced);
    }

    @Override
    public List<String> getMoveTargets() {
        // The list is a fixed-size view over the configured device array.
        DotcomConfig dotcomConfig = DotcomConfig.getConfig();
        String[] devices = dotcomConfig.getMoveTargetDevices();
        return Arrays.asList( devices );
    }

    @Override
    public boolean isOrder(String studyId) {
        // Answers from the study toolbox whether the given study id is an order.
        return StudyToolbox.isOrder( studyId );
    }

    @Override
    public String createViewerOpenContextForPrevNext(List<String> studyIds, ListElem theList, boolean openRelev, boolean createAccessKeys) {
        // The context is stored in the session store and only its id goes back to the client,
        // which then refers to the context by that id.
        SessionStore store = SessionStore.getInstance( getCurrentSession() );
        ViewerOpenContext viewerContext = new ViewerOpenContext();
        viewerContext.setOpenWithRelevants( openRelev );
        // Each call gets a random UUID, so contexts from earlier calls stay separate.
        viewerContext.setContextId( UUID.randomUUID().toString() );
        viewerContext.setStudyList( studyIds );
        viewerContext.setPrevNext( true );
        viewerContext.setTheList( theList );

        Map<String, String> accessMap = new HashMap<>();
        // With access keys off the map stays empty, never null; with them on each study gets a key
        // bound to this session id.
        if ( createAccessKeys ) {
            for ( String study : studyIds ) {
                accessMap.put( study, IMKey.genStudyKey(study, getCurrentSession().getSessionId()) );
            }
        }
        viewerContext.setAccessMap( accessMap );

        store.setViewerOpenContext( viewerContext );

        return viewerContext.getContextId();
    }

    @Override
    public void updateListLayout(String name, String layout) throws EPException {
        try {
            // Loads the current user's root server config, using a new RootServerConfig when none
            // is stored, and makes sure it carries a ServerConfig.
            RootServerConfig conf = (RootServerConfig) ServerConfigReader.load( UserType.USER, null, getCurrentSession().getUser().getUserId(), false );
            if( null == conf ) {
                conf = new RootServerConfig();
            }

            ServerConfig serverConfig = conf.getServerConfig();
            if( null == serverConfig ){
                conf.setServerConfig( serverConfig = new ServerConfig() );
            }
        } catch ( Exception e ) {
            throw new EPException(e);
        }
    }

    @Override
    public void saveSeriesEdit(SeriesData seriesData, String lockID) throws EPException {
        try {
            // The lock id passed in must be the one held on the study.
            StudyToolbox.saveSeriesData( getCurrentSession(), seriesData, lockID );
        } catch( IMGeneralException e ) {
            // IMGeneralException is shown to the user, SQLException is replaced by a generic
            // message without details, and EPException passes through.
            throw new UserlandException(e);
        } catch( SQLException e ) {
            throw new EPException("Database error occurred.");
        } catch (EPException e) {
            throw e;
        }
    }

    @Override
    public boolean existsSeries( String studyUid, String seriesUid ) throws EPException {
        // True unless the query returns no row; here the select is not an aggregate, so a series
        // that is not there really yields no row.
        boolean ret = true;

        Connection IMDB;
        try {
            IMDB = IMEnv.getDB();
        } catch( SQLException e1 ) {
            e1.printStackTrace();
            throw new EPException(e1);
        }

        // Study and series uids are bound as parameters; only the table name comes from the
        // environment.
        String seriesQuery = "select * from " + IMEnvBase.getEnv("OBJECTTBL") + " where STYIUID=? AND SERIUID=?";

        try {
            PreparedStatement pstSeries = IMDB.prepareStatement(seriesQuery);
            pstSeries.setString(1, studyUid);
            pstSeries.setString(2, seriesUid);
            ResultSet rsSeries = pstSeries.executeQuery();
            if (!rsSeries.next()) {
                ret = false;
            }

            rsSeries.close();

            // The result holds only whether at least one object row was found.
            return ret;
        } catch ( SQLException sqlEx ) {
            sqlEx.printStackTrace();
            throw new EPException(sqlEx);
        }
    }

    @Override
    public String deleteOrderAttachment(String studyUid, String attName) throws EPException {
        // check if this person has the right for delete
        boolean hasDeleteRight = getCurrentSession().getRights().hasRight(PacsRight.Delete);
        // The same Delete right and message as deleteObject guard attachment removal.
        if( !hasDeleteRight ) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_DELOBJECT_NO_RIGHTS"));
        }

        Helper.INFOLOG("Deleting order attachment:" + studyUid + "/" + attName );

        try {
            // The attachment is looked up in scheduler storage by study uid and name.
            AttachmentManager.Attachment att = AttachmentManager.getAttachment(getCurrentSession(), studyUid, true, attName, AttachmentManager.STORAGE_TYPE.SCHEDULER.name());
            // The delete runs as the calling user with kind "order"; a false result becomes an
            // error.
            if ( !att.deleteAttachment(getCurrentSession(), getCurrentSession().getUser().getUserId(), "order") ) {
                throw new EPException( LocalizedMessage.getSimpleMessage("DELETE_ATTACHMENT_DElETE_FAILED") );
            }

            // The attachment counts are updated only after a successful delete.
            AttachmentManager.setAttachmentCounts(studyUid, true);
        } catch ( ClassNotFoundException | SQLException | IMException | IOException e ) {
            Helper.defaultCatch(e);
            throw new EPException(e);
        }

        // tell the user we are done
        return LocalizedMessage.getSimpleMessage("DELETE_ATTACHMENT_DELETED");
    }

    @Override
    public void acknowledgeQuery(AcknowledgementKey key) {
        // Delegates to the toolbox with the current session and the acknowledgement key.
        OutsideScopeToolbox.acknowledgeQuery( getCurrentSession(), key );
    }

    @Override
    public void deleteDoctype(String docID) throws EPException {
        // check if this person has the right for delete
        boolean hasDeleteRight = getCurrentSession().getRights().hasRight(PacsRight.Delete);
        // Guarded by the Delete right; any failure in the delete goes through defaultCatch and is
        // wrapped.
        if( !hasDeleteRight ) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_DELOBJECT_NO_RIGHTS"));
        }

        try {
            DoctypeToolbox.deleteDoctype(getCurrentSession(), docID);
        } catch( Exception e ) {
            Helper.defaultCatch(e);
            throw new EPException(e);
        }
    }

    @Override
    public StudyEditStuff getStudyEditStuff(ListElem listElem, ListParams listParams) throws EPException {
        StudyEditStuff result = new StudyEditStuff();
        // Edit defaults come from edit.cfg under IFACE_VAR: EditMode falls back to "UserSoft", and
        // EditShortcut is on unless set to something other than the exact "true".
        IMProperties editModePrp = new IMProperties();
        editModePrp.recRead( IMEnvBase.getEnv("IFACE_VAR") + "/edit.cfg" );
        String editMode = editModePrp.getProperty("EditMode", "UserSoft");
        boolean shortcutMode = "true".equals(editModePrp.getProperty("EditShortcut", "true"));

        // The studies are loaded through getTableFields with the given list and params.
        TableRecord tr = getTableFields(listElem, listParams);
        result.setDefaultEditMode( editMode );
        result.setEditShortcut( shortcutMode );
        result.setStudyData( tr );

        // The sanitized-shortcut flag is checked only when exactly one study is loaded.
        if( tr.getData().size() == 1 ){
            SingleStudyDataSource dataSource = new SingleStudyDataSource( "pacsStudyEdit.Order" );

            List<String> studyRowId = new LinkedList<>();
            studyRowId.add( tr.getValueForField(0, "SYUI") );

            try {
                // Loading errors are printed and ignored, so the flag is read from the data source
                // even if the entry was not set.
                DcmLDSEntry ldsEntry = DcmLDSEntry.createEntryFromExisting( getCurrentSession(), "pacsStudyEdit.Order", studyRowId );
                dataSource.setEntry( getCurrentSession(), ldsEntry );
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            result.setSanitizedShortcut( dataSource.isSanitizedShortcut() );
        }

        // Rows whose SYUI differs from their SSUI are collected as shortcuts by their SYUI.
        for( int i = 0; i < tr.getData().size(); i++ ) {
            String syui = tr.getValueForField(i, "SYUI");
            if( !syui.equals(tr.getValueForField(i, "SSUI")) )
                result.addToShortcuts( syui );
        }

        return result;
    }

    @Override
    public LogDetail getLogDetails( String logId ) {
        LogDetail detail = new LogDetail();
        SchedulerLogEntityManager logman = new SchedulerLogEntityManager();
        // The entity is looked up by id and cast to SchedulerLogEntity before its fields are
        // copied.
        SchedulerLogEntity se = (SchedulerLogEntity) logman.getEntityById( logId );

        detail.setId( se.getId() );
        // Date and time are joined with an underscore into one field.
        detail.setDate( se.getLogdate() + "_" + se.getLogtime() );
        detail.setLevel( se.getLevel() );
        detail.setProcedure( se.getProcId() );
        detail.setInsurance( se.getInsProvId() );
        detail.setUserid( se.getUserid() );
        detail.setInfo( se.getInformation() );
        detail.setDevice( se.getDeviceId() );
        detail.setRefph( se.getRefPhysId() );
        detail.setAction( se.getAction() );
        detail.setPatient( se.getPatientName() );
        detail.setFacility( se.getFacilityId() );

        return detail;
    }
}
