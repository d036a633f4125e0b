/*
 * Stores saved list definitions as versioned rows in a database and reads them back. Each save
 * writes a new description row under a fresh UUID, with its sort, conditional background, filter,
 * compound, cell and cell-format child rows, then demotes the previous version to HISTORY and
 * promotes the new one to ACTIVE. Reads, renames and deletes find a list through its active id,
 * looked up by type, owner and name. A read-write lock keyed by "owner/name" guards each list, and
 * compound lists referenced by a list being saved are read-locked during the save. After a change
 * the code sends ModifyOtherListEvent or AutoActionEvent log events and can proliferate the change
 * to other nodes through ProliferateListsItem.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.list.StudyList;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.actions.BaseAction;
import com.calretro.pacs.entities.listdescriptions.ListCellEntity;
import com.calretro.pacs.entities.listdescriptions.ListCellEntityEnum;
import com.calretro.pacs.entities.listdescriptions.ListCellEntityManager;
import com.calretro.pacs.entities.listdescriptions.ListCellFormatEntity;
import com.calretro.pacs.entities.listdescriptions.ListCellFormatEntityEnum;
import com.calretro.pacs.entities.listdescriptions.ListCellFormatEntityManager;
import com.calretro.pacs.entities.listdescriptions.ListComplexDBManager;
import com.calretro.pacs.entities.listdescriptions.ListCompoundEntity;
import com.calretro.pacs.entities.listdescriptions.ListCompoundEntityEnum;
import com.calretro.pacs.entities.listdescriptions.ListCompoundEntityManager;
import com.calretro.pacs.entities.listdescriptions.ListCondBgEntity;
import com.calretro.pacs.entities.listdescriptions.ListCondBgEntityEnum;
import com.calretro.pacs.entities.listdescriptions.ListCondBgEntityManager;
import com.calretro.pacs.entities.listdescriptions.ListDescEntityEnum;
import com.calretro.pacs.entities.listdescriptions.ListDescEntityManager;
import com.calretro.pacs.entities.listdescriptions.ListDescription;
import com.calretro.pacs.entities.listdescriptions.ListFilterEntity;
import com.calretro.pacs.entities.listdescriptions.ListFilterEntityEnum;
import com.calretro.pacs.entities.listdescriptions.ListFilterEntityManager;
import com.calretro.pacs.entities.listdescriptions.ListSortEntity;
import com.calretro.pacs.entities.listdescriptions.ListSortEntityEnum;
import com.calretro.pacs.entities.listdescriptions.ListSortEntityManager;
import com.calretro.pacs.modules.gwt.datastructure.StringValidator;
import com.calretro.pacs.modules.gwt.descriptors.EvoDefaults;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.action.EntityStatus;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.SavedList;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ListXmlData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.types.InputFormat;
import com.calretro.pacs.modules.gwt.types.ModifyListEnum;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyOtherListEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ShowNotifyEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.viewer.generate.generatedFiles.GuiList;
import com.calretro.pacs.viewer.generate.generatedFiles.Lists;
import com.calretro.pacs.viewer.reader.configs.ConfigIOLists;
import com.calretro.rmisubstitute.call.proliferate.ProliferateListsItem;
import com.calretro.rmisubstitute.call.proliferate.ProliferateListsItem.OPER;
import com.calretro.rmisubstitute.param.lists.ListParam;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.exception.IMListFileReadException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.RWLockProvider;

import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * Static-only helper: all state it holds is the shared static entity managers and the lock
 * provider declared below.
 */
public class ListDbToolbox {

    /**
     * One manager per table; the child managers select and delete rows by descid, the description
     * manager by id, and every method of this class shares these instances.
     */
    private static ListDescEntityManager descMan = new ListDescEntityManager();
    private static ListSortEntityManager sortMan = new ListSortEntityManager();
    private static ListCondBgEntityManager condBgMan = new ListCondBgEntityManager();
    private static ListFilterEntityManager filterMan = new ListFilterEntityManager();
    private static ListCompoundEntityManager compMan = new ListCompoundEntityManager();
    private static ListCellEntityManager cellMan = new ListCellEntityManager();
    private static ListCellFormatEntityManager cellFormatMan = new ListCellFormatEntityManager();

    /**
     * Lock ids are "owner/listName" strings from getLockId. Saves, deletes and renames take write
     * locks, while loads and the filter, sort and compound reads take read locks.
     */
    private static final RWLockProvider RWLP = new RWLockProvider();

    /**
     * Used both as the log tag and as the source identifier passed into the events built here.
     */
    private static final String LOG_IDENTIFICATION = "ListDbToolbox";

    /**
     * Throws UserlandException when the session is null, when the user lacks ListSaving, when the
     * owner is someone else and the user lacks Admin, or when the name begins with a dot and the
     * user lacks Admin. For example, user "u1" saving "u2/x" with ListSaving but without Admin
     * fails at the owner check. Every failure except the dot-name check is logged first.
     */
    public static void checkSaveListRights(final String logId, final Session session, final String owner,
                    final String listName) throws UserlandException {
            if (session == null) {
                    Helper.ERRORLOG(LOG_IDENTIFICATION, "Someone tried to create list " +
                                    owner + "/" + listName + " with null session!");
                    throw new UserlandException(LocalizedMessage.getSimpleMessage(
                                    "EXCEPTION_LISTOP_YOU_HAVE_NO_RIGHTS_TO_CREATE_LIST"));
            }

            // Past the null check, the session's user and rights are dereferenced without further
            // checks.
            final String executorUserId = session.getUser().getUserId();

            final boolean createViewRight = session.getRights().hasRight(PacsRight.ListSaving);
            final boolean adminRight = session.getRights().hasRight(PacsRight.Admin);
            if (!createViewRight) {
                    Helper.ERRORLOG(LOG_IDENTIFICATION, "User " + executorUserId + " tried to create list " +
                                    owner + "/" + listName + " without Create View right!");
                    throw new UserlandException(LocalizedMessage.getSimpleMessage(
                                    "EXCEPTION_LISTOP_YOU_HAVE_NO_RIGHTS_TO_CREATE_LIST"));
            }
            // Admin lets a user save lists on behalf of another owner.
            if (!executorUserId.equals(owner)) {
                    if (!adminRight) {
                            Helper.ERRORLOG(LOG_IDENTIFICATION, "User " + executorUserId +
                                            " tried to create list " + owner + "/" + listName + " without Admin right!");
                            throw new UserlandException(LocalizedMessage.getSimpleMessage(
                                            "EXCEPTION_LISTOP_YOU_HAVE_NO_RIGHTS_TO_CREATE_LIST"));
                    }
            }
            // Names beginning with a dot need Admin even when the caller owns the list.
            if (listName.startsWith(".") && !adminRight) {
                    throw new UserlandException(LocalizedMessage.getSimpleMessage(
                            "EXCEPTION_LISTS_ADMIN_RIGHT"));
            }
    }

    /**
     * Convenience overload that always proliferates the saved list to other nodes.
     */
    public static String saveList(final Session session, final ListType listType, final String listName,
            final String userName, final ListElem listElem,
            Map<String, Map<String, Map<ActionType, List<Boolean>>>> applies) throws EPException {
        return saveList(session, listType, listName, userName, listElem, true, applies);
    }

    /**
     * Save path for a ListElem edited in the UI. Validation failures come back as ModifyListEnum
     * names, rights and view-validation failures are thrown, and SQLException becomes
     * EPException.generalError. The rights check runs before anything else, so a null element
     * still needs valid rights.
     */
    public static String saveList(final Session session, final ListType listType, final String listName,
            final String userName, ListElem listElem, boolean doProliferate,
            Map<String, Map<String, Map<ActionType, List<Boolean>>>> applies) throws EPException {
        checkSaveListRights(LOG_IDENTIFICATION, session, userName, listName);

        try {
            // A null element counts as a successful no-op once the rights check has passed.
            if (listElem == null) {
                return ModifyListEnum.OK.toString();
            }

            if (StringValidator.hasInvalidChar(listName,
                InputFormat.LISTNAME_INVALID_CHARACTERS) == true) {
                    return ModifyListEnum.INVALID_CHARACTERS.toString();
            }

            // Compound entries are "owner/name" strings. Each must begin with the saving owner and
            // must not name the list being saved. For example, saving "all" for u1 with the
            // compound entry "u1/all" returns COMPOUND_SAME_NAME.
            if (listElem.getCompoundLists() != null) {
                for (String compItem : listElem.getCompoundLists()) {
                    if (!compItem.startsWith(userName)) {
                        return ModifyListEnum.COMPOUND_WRONG_OWNER.toString();
                    }
                    if (compItem.equals(userName + "/" + listName)) {
                        return ModifyListEnum.COMPOUND_SAME_NAME.toString();
                    }
                }
            }

            // Existence is checked and the old element loaded before the save, because the save
            // replaces the active version and the modify event needs both the old and the new
            // element.
            boolean isNew = !existsList(listType, userName, listName);
            ListElem oldListElem = null;
            if (!isNew) {
                oldListElem = loadListElem(listType, userName, listName);
            }

            // Runs before anything is written, so a validation failure leaves the stored list
            // unchanged.
            ViewModifyValidator.validateSave(session, listType, listElem);

            Helper.INFOLOG(LOG_IDENTIFICATION,
                    "Starting " + (isNew ? "creating " : "modifying ") +
                    listElem.getListType().toString() + " list " + listName + " of user " + userName +
                    " initiated by user " + session.getUser().getUserId());

            // Delegates to the entity-level save with the compound check enabled, so compounds
            // naming deleted worklists are rejected.
            saveList(session, new ListDescription(listName, listType, userName, listElem), doProliferate,
                    true, applies);

            String executorUserId = session.getUser().getUserId();

            // The event is built only after the save has succeeded; a thrown save skips logging.
            ModifyOtherListEvent event = null;
            if (isNew) {
                event = ModifyOtherListEvent.createNewListEvent(LOG_IDENTIFICATION,
                        executorUserId, session.getSessionId(), userName, listName, listElem);
            }
            else{
                event = ModifyOtherListEvent.createModifyListEvent(LOG_IDENTIFICATION,
                        executorUserId, session.getSessionId(), userName, listName, oldListElem, listElem);
            }
            LogToolbox.sendEvent(event);
        } catch (SQLException e) {
            Helper.defaultCatch(e);
            throw EPException.generalError();
        }
        return ModifyListEnum.OK.toString();
    }

    /**
     * Bulk save for imported ListXmlData. There is no rights or compound check and no action
     * handling, the events name "UserImport" as executor, and all lists are proliferated in one
     * batch after the loop. A null set does nothing.
     */
    public static void saveList(ListType listType, Session session, String userId,
            Set<ListXmlData> list) throws EPException {
        try{
            if (list != null) {
                ArrayList<ListParam> params = new ArrayList<ListParam>();
                for (ListXmlData data : list) {
                    // Must be read before the save, since afterwards the list always exists.
                    boolean isNew = !existsList(listType, userId, data.getName());
                    saveList(session, new ListDescription(listType, userId, data), false,
                            false, null);
                    params.add(new ListParam(listType.name(), userId, data.getName()));

                    ModifyOtherListEvent event = null;
                    if (isNew) {
                        event = ModifyOtherListEvent.createNewListEvent(LOG_IDENTIFICATION, "UserImport",
                                session.getSessionId(), userId, listType, data);
                    }
                    else{
                        event = ModifyOtherListEvent.createModifyListEvent(LOG_IDENTIFICATION, "UserImport",
                                session.getSessionId(), userId, listType, data);
                    }
                    LogToolbox.sendEvent(event);
                }

                // Called once per import with every saved list, even when the set was empty.
                proliferateList(session, OPER.CREATE, params);
            }
        } catch (SQLException e) {
            Helper.defaultCatch(e);
            throw EPException.generalError();
        }
    }

    /**
     * Lock key "owner/listName", the same form as compound ids, so compound ids map directly to
     * lock keys.
     */
    private static String getLockId(String user, String listName) {
        return user + "/" + listName;
    }

    private static String getLockId(SavedList sl) {
        return getLockId(sl.getListOwner(), sl.getListName());
    }

    /**
     * Builds read-lock ids from the compound ids. Each id must contain "/": the text before the
     * first slash is the owner and the segment after it the name, so "u1/night" yields the lock id
     * "u1/night". Segments after a second slash are not used.
     */
    private static String[] getCompLockIds(ListDescription entity) {
        ArrayList<String> res = new ArrayList<String>();

        for (ListCompoundEntity compound : entity.getCompounds()) {
            String[] parts = compound.getCompoundid().split("/");
            String user = parts[0];
            String listName = parts[1];

            res.add(getLockId(user, listName));
        }

        return res.toArray(new String[0]);
    }

    /**
     * Core save. It checks filter lengths, locks the list and its compounds, optionally confirms
     * that the compounds are still active worklists, inserts the new version, prunes old history
     * and swaps statuses. Then, outside the locks, it updates worklist actions from applies and
     * proliferates. The session is used only in those last two steps, so callers pass null only
     * with applies null and doProliferate false.
     */
    public static void saveList(Session session, ListDescription entity, boolean doProliferate,
            boolean isCompCheckNeeded, Map<String, Map<String, Map<ActionType, 
            List<Boolean>>>> applies) throws SQLException, UserlandException {
        // A new id is generated for every save; description rows are not updated in place, so each
        // save creates a version.
        final String descId = UUID.randomUUID().toString();
        final String baseUserId = entity.getDesc().getUserid();
        final String baseListName = entity.getDesc().getName();

        // Checked before any lock or insert, so an overlong filter value fails with nothing
        // written. A value one character longer than the field length is rejected, and a null
        // value passes.
        for (ListFilterEntity filter : entity.getFilters()) {
            if ((filter.getValue() != null) && (filter.getValue().length()
                    > ListFilterEntityEnum.value.getFieldLength())) {

                Helper.INFOLOG(filter.getColid() + " filter value is too long (" +
                        filter.getValue().length() + "). Maximum database field length is " +
                        ListFilterEntityEnum.value.getFieldLength() + " characters.");

                // The table broker turns the colid into a column header name for the user-facing
                // message.
                TableBrokerFacade tableBroker =
                        (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
                String headerName =
                    tableBroker.getIMBaseFieldManager().getHeaderName(filter.getColid());

                String localizedErrorMessage = LocalizedMessage.getCompoundMessage(
                        "LISTDB_SAVELIST_TOOLONG", new Format[] {null, null},
                        new Object[] {headerName, ListFilterEntityEnum.value.getFieldLength()},
                        false);
                throw new UserlandException(localizedErrorMessage);
            }
        }

        final String listLockId = getLockId(baseUserId, baseListName);
        String oldId;
        // Write lock on the saved list and read locks on every list it compounds. delLists and
        // renWorklist take write locks, so those compounds cannot be deleted or renamed while they
        // are verified and referenced. Try-with-resources releases both locks on any exit.
        try (RWLockProvider.EPLocker epl = RWLP.doWriteLock(listLockId);
            RWLockProvider.EPLocker epl2 = RWLP.doReadLocks(getCompLockIds(entity))) {
            // Only UI saves request this check; imports, migrations and copies skip it.
            if (isCompCheckNeeded) {
                for (ListCompoundEntity compound : entity.getCompounds()) {
                    try {
                            String[] parts = compound.getCompoundid().split("/");
                            String user = parts[0];
                            String listName = parts[1];

                            // Compound members are always looked up as WORKLIST lists.
                            String id = descMan.getIdForActive(ListType.WORKLIST.name(), user, listName);

                            if (id == null) {
                                throw new UserlandException(
                                        LocalizedMessage.getSimpleMessage("OTHERLIST_COMPOUND_ERROR_LIST_DELETED"));
                            }
                    } catch (UserlandException e) {
                        // Keeps the deleted-list message. Every other failure, such as a compound
                        // id without a slash, is logged and reported as the generic compound save
                        // error.
                        throw e;
                    } catch (Throwable th) {
                        Helper.defaultCatch(th);
                        throw new UserlandException(
                                LocalizedMessage.getSimpleMessage("OTHERLIST_COMPOUND_SAVE_ERROR"));
                    }
                }
            }

            // Read before the insert; it stays null for a list saved for the first time and then
            // skips the history handling below.
            oldId = descMan.getIdForActive(entity.getDesc().getType(), baseUserId, baseListName);

            // The description row goes in first, and each child row then receives its descid. The
            // new version is marked ACTIVE only at the final changeStatus call.
            entity.getDesc().setId(descId);
            entity.getDesc().setCreationTime(new Date());
            descMan.insertEntity(entity.getDesc());
            for (ListSortEntity sortEntity : entity.getSorts()) {
                sortEntity.setDescid(descId);
                sortMan.persist(sortEntity);
            }
            for (ListCondBgEntity condBg : entity.getCondBgs()) {
                condBg.setDescid(descId);
                condBgMan.insertEntity(condBg);
            }
            for (ListFilterEntity filter : entity.getFilters()) {
                filter.setDescid(descId);
                filterMan.insertEntity(filter);
            }
            for (ListCompoundEntity compound : entity.getCompounds()) {
                compound.setDescid(descId);
                compMan.insertEntity(compound);
            }
            for (ListCellEntity cell : entity.getCells()) {
                cell.setDescid(descId);
                cellMan.insertEntity(cell);
            }
            for (ListCellFormatEntity cellFormat : entity.getCellFormats()) {
                cellFormat.setDescid(descId);
                cellFormatMan.insertEntity(cellFormat);
            }

            // Only with a previous version: history versions picked by BackupManagerToolbox from
            // the id-to-date map are removed with all their child rows, then the old active
            // version becomes HISTORY.
            if (oldId != null) {
                Map<String, Date> histories = descMan.getHistoryForDelete(entity.getDesc().getType(), baseUserId, baseListName);
                for (String historyListId : BackupManagerToolbox.collectBackupsToDelete(histories)) {
                    deleteListForever(historyListId);
                }

                descMan.changeStatus(oldId, EntityStatus.HISTORY);
            }
            // Both status changes happen under the write lock, so readers holding the read lock
            // see either the old or the new active version.
            descMan.changeStatus(descId, EntityStatus.ACTIVE);
        }

        // applies is keyed by node id, then by "owner/list", then by ActionType, and ends in a
        // list of three flags. Lookups fall back to "UNREACHABLE" for the node and the list and to
        // ActionType.UNKNOWN for the action. This block runs after the locks are released, and its
        // failures are logged without undoing the save.
        if (applies != null) {
            try {
                // The keys of this map are split on "/" below, so they are expected in
                // "owner/name" form.
                final Map<String, HashSet<ActionType>> actionTypesList =
                    ActionDbToolbox.getAllActionTypesFor(baseUserId, baseListName);
                if (actionTypesList != null) {
                    Map<String, Map<ActionType, List<Boolean>>> appliesLists = null;
                    // Entries for this node take precedence; the "UNREACHABLE" entry serves as the
                    // default.
                    appliesLists = applies.get(DotcomConfig.selfId());
                    if (appliesLists == null) {
                        appliesLists = applies.get("UNREACHABLE");
                    }

                    for (String listName : actionTypesList.keySet()) {
                        Set<ActionType> actionTypes = actionTypesList.get(listName);
                        // Lists without actions need no instructions and are skipped silently;
                        // missing instructions for lists that do have actions are logged.
                        if ((actionTypes == null) || actionTypes.isEmpty()) {
                            continue;
                        }
                        if (appliesLists == null) {
                            Helper.ERRORLOG("There are actions for the worklist (" + listName +
                                            ") but no data found how to handle them during worklist update(1)");
                            continue;
                        }

                        Map<ActionType, List<Boolean>> appliesActionTypes = appliesLists.get(listName);
                        if (appliesActionTypes == null) {
                            appliesActionTypes = appliesLists.get("UNREACHABLE");
                        }
                        if (appliesActionTypes == null) {
                            Helper.ERRORLOG("There are actions for the worklist (" + listName +
                                            ") but no data found how to handle them during worklist update(2)");
                            continue;
                        }

                        for (ActionType actionType : actionTypes) {
                            List<Boolean> appliesBools = appliesActionTypes.get(actionType);
                            if (appliesBools == null) {
                                appliesBools = appliesActionTypes.get(ActionType.UNKNOWN);
                            }
                            if (appliesBools == null) {
                                Helper.ERRORLOG("No data found how to handle the action (" + actionType +
                                                ") on the worklist (" + listName + ") during worklist update");
                                continue;
                            }

                            try {
                                // Flag order is fixed: index 0 is applyToCurrent, 1 deleteQueue, 2
                                // disableAction. A list shorter than three elements throws here
                                // and is logged by the catch below, skipping only this action.
                                boolean applyToCurrent = appliesBools.get(0).booleanValue();
                                boolean deleteQueue = appliesBools.get(1).booleanValue();
                                boolean disableAction = appliesBools.get(2).booleanValue();

                                String[] parts = listName.split("/");
                                final String actionUserName = parts[0];
                                final String actionListName = parts[1];

                                BaseAction<?> action = ActionDbToolbox.loadAction(actionType, actionUserName,
                                    actionListName);
                                final String actionId = action.getCommonPart().getId();
                                // disableAction wins over the other flags: the action is deleted
                                // and a disable event sent. Otherwise deleteQueue clears the add
                                // queue and rebuilds from the current state, with applyToCurrent
                                // choosing addAddStudyIds over addStudyIds with false.
                                if (disableAction) {
                                    ActionDbToolbox.deleteAction(actionId, session);

                                    AutoActionEvent event = AutoActionEvent.createDisableEvent(
                                        LOG_IDENTIFICATION, session.getUser().getUserId(), session.getSessionId(),
                                        listName, actionType.getName());
                                    LogToolbox.sendEvent(event);
                                }
                                else {
                                    if (deleteQueue) {
                                        ActionDbToolbox.removeAllAddStudyIds(actionId);
                                        StudyList newStudyList = ActionDbToolbox.getCurrentState(session, action);
                                        if (applyToCurrent) {
                                            ActionDbToolbox.addAddStudyIds(actionId, newStudyList.getList());
                                        }
                                        else {
                                            ActionDbToolbox.addStudyIds(actionId, newStudyList.getList(), false);
                                        }
                                    }
                                    else {
                                        // Keeping the queue: with applyToCurrent the current
                                        // state, after mergeTo with the state computed for the old
                                        // version, goes to addAddStudyIds. Without it the old
                                        // version's state is queued and the current state goes to
                                        // addStudyIds with false.
                                        if (applyToCurrent) {
                                            StudyList newStudyList = ActionDbToolbox.getCurrentState(session, action);
                                            // oldId is the version that became HISTORY above, so
                                            // this state reflects the list's filters before the
                                            // save.
                                            StudyList historyStudyList = getCurrentStateForHistoryList(session,
                                                action, oldId, listLockId);
                                            newStudyList.mergeTo(historyStudyList);
                                            ActionDbToolbox.addAddStudyIds(actionId, newStudyList.getList());
                                        }
                                        else {
                                            StudyList newStudyList = ActionDbToolbox.getCurrentState(session, action);
                                            StudyList historyStudyList = getCurrentStateForHistoryList(session,
                                                action, oldId, listLockId);
                                            ActionDbToolbox.addAddStudyIds(actionId, historyStudyList.getList());
                                            ActionDbToolbox.addStudyIds(actionId, newStudyList.getList(), false);
                                        }
                                    }

                                    AutoActionEvent event = AutoActionEvent.createUpdateEvent(LOG_IDENTIFICATION,
                                        session.getUser().getUserId(), session.getSessionId(), listName,
                                        actionType.getName(), applyToCurrent, deleteQueue);
                                    LogToolbox.sendEvent(event);
                                }
                            } catch (Throwable th) {
                                // Each action is handled on its own: a failure is logged and the
                                // loop moves on to the next action.
                                Helper.EXCEPTIONLOG(th);
                            }
                        }
                    }
                }
            } catch (EPException ex) {
                // EPException from listing the action types is logged only; the saved list stays
                // saved.
                Helper.EXCEPTIONLOG(ex);
            }
        }

        // Proliferation failures are logged, not thrown, because the local save has already been
        // committed. The applies map is forwarded as is, node keys included.
        if (doProliferate) {
            try {
                proliferateList(session, OPER.CREATE, new ListParam(
                        entity.getDesc().getType(), entity.getDesc().getUserid(), entity.getDesc().getName()),
                        applies);
            } catch (Exception e) {
                Helper.EXCEPTIONLOG(e);
            }
        }
    }

    /**
     * Takes the list's write lock again, which the save released earlier, while ActionDbToolbox
     * computes the study state for the given history description id.
     */
    private static StudyList getCurrentStateForHistoryList(Session session, BaseAction<?> action,
            String historyId, String listLockId) throws SQLException, EPException {
        try (RWLockProvider.EPLocker epl = RWLP.doWriteLock(listLockId)) {
            return ActionDbToolbox.getCurrentState(session, action, historyId);
        }
    }

    /**
     * Assembles the active version with all child rows under the list's read lock. It returns null
     * when descMan.exists does not confirm the active id, for example when no active version
     * exists.
     */
    public static ListDescription getListDescComplexEntity(ListType listType, String owner, String listName)
            throws SQLException {
        ListDescription entity = null;
        try (RWLockProvider.EPLocker epl = RWLP.doReadLock(getLockId(owner, listName))) {

            final String descId = descMan.getIdForActive(listType.name(), owner, listName);
            if (descMan.exists(descId)) {
                entity = new ListDescription();
                entity.setDesc(descMan.getEntityById(descId));
                // A null layout is replaced by an empty string, so later code always gets a
                // string.
                if (entity.getDesc().getLayout() == null) {
                    entity.getDesc().setLayout("");
                }
                // Sorts and cells use the three-argument lookup, which also takes order and cellid
                // respectively; the other child tables are selected by descid alone.
                entity.setSorts(sortMan.getEntitiesByField(ListSortEntityEnum.order,
                        ListSortEntityEnum.descid, descId));
                entity.setCondBgs(condBgMan.getEntitiesByField(ListCondBgEntityEnum.descid, descId));
                entity.setFilters(filterMan.getEntitiesByField(ListFilterEntityEnum.descid, descId));
                entity.setCompounds(compMan.getEntitiesByField(ListCompoundEntityEnum.descid, descId));
                entity.setCells(cellMan.getEntitiesByField(ListCellEntityEnum.cellid,
                        ListCellEntityEnum.descid, descId));
                entity.setCellFormats(cellFormatMan.getEntitiesByField(
                        ListCellFormatEntityEnum.descid, descId));
            }
        }

        return entity;
    }

    /**
     * Session-less load: deviceType 0, and with a null session the dashlet flag is not computed.
     */
    public static ListElem loadListElem(final ListType listType, final String owner, final String listName)
            throws EPException {
        return loadListElem(null, 0, listType, owner, listName);
    }

    public static ListElem loadList(Session session, ListType listType, String owner, String listName) {
        ListElem result = null;
        try {
            result = loadListElem(session, 0, listType, owner, listName);
        } catch (EPException e) {
            Helper.defaultCatch(e);
        }

        if (result == null && ListType.WORKLIST.equals(listType) && "@system".equals(owner)) {
            // DEFAULT_LISTNAMES and DEF_WORKLIST_ELEMS are paired by index: a name found at index
            // 2 returns element 2 of the defaults.
            for (int i = 0; i < EvoDefaults.DEFAULT_LISTNAMES.length; i++) {
                if (EvoDefaults.DEFAULT_LISTNAMES[i].equals(listName)) {
                    result = EvoDefaults.DEF_WORKLIST_ELEMS[i];
                    result.setHiddenFields(new ArrayList<String>());
                    result.setOwner("@system");
                    break;
                }
            }
        }

        return result != null ? result : ListToolbox.getDefaultList(session, listType);
    }

    /**
     * Returns null when no active version exists. The dashlet flag needs a session, and worklists
     * get a hint when their filters use object-table columns on a device without an object table.
     * SQLException and IMException become EPException.generalError.
     */
    public static ListElem loadListElem(Session session, int deviceType, final ListType listType,
            final String owner, final String listName) throws EPException {
        try {
            ListDescription entity = getListDescComplexEntity(listType, owner, listName);
            if (entity == null) {
                return null;
            }

            ListElem elem = entity.getListElem(session);

            if (session != null) {
                elem.setHasDashlet(DashletToolbox.isDashletExists(deviceType, owner, listName,
                        session.getUser().getUserId()));
            }

            if (ListType.WORKLIST.equals(listType) && isObjectInObjectless(owner, listName)) {
                elem.setUnavailableHint(LocalizedMessage.getSimpleMessage("HINT_SAVED_LIST_ON_OBJECTLESS"));
            }

            return elem;
        } catch (SQLException | IMException e) {
            Helper.defaultCatch(e);
            throw EPException.generalError();
        }
    }

    /**
     * Soft-deletes the given lists and returns those actually deleted. Lists the caller may not
     * touch are skipped without an event. Worklists still used by active compounds are kept and
     * named in a notification, except when only one list was requested, which throws instead. All
     * deletions are proliferated in one batch.
     */
    public static List<SavedList> delLists(Session session, List<SavedList> lists,
            boolean doProliferate) throws EPException {
        try {
            final boolean isAdmin = session.getRights().hasAdminRight();

            String executorUserId = session.getUser().getUserId();

            List<SavedList> successFullyDeleted = new ArrayList<SavedList>();
            StringBuilder notDeletedCompMessage = new StringBuilder();

            ArrayList<ListParam> params = new ArrayList<ListParam>();
            for (SavedList list : lists) {
                // Allowed when the caller is admin, when the owner is null, which means the
                // session user, or when the caller owns the list.
                if (isAdmin
                        || (list.getListOwner() == null || (list.getListOwner() != null
                        && list.getListOwner().equals(session.getUser().getUserId())))) {
                    final String user = list.getListOwner() == null ? session.getUser().getUserId()
                            : list.getListOwner();
                    try (RWLockProvider.EPLocker epl = RWLP.doWriteLock(getLockId(list))) {
                        // Checked inside the lock; continue leaves the try block, so the lock is
                        // released.
                        if (!isAdmin && ".access".equals(list.getListName())) {
                                Helper.ERRORLOG("The user:" + session.getUser().getUserId() +
                                                " tried to delete an access list without Admin right");
                                continue;
                        }

                        if (ListType.WORKLIST.equals(list.getListType())) {
                            List<String> compLists = ListComplexDBManager
                                    .getActiveContainingCompoundLists(user,
                                            list.getListName());
                            // The localized prefix is added once, then each kept name with a
                            // leading space. Deleting "a" and "b" when both are compounded gives
                            // the prefix followed by " a b". With a single requested list the
                            // method throws instead.
                            if (compLists.size() > 0) {
                                if (notDeletedCompMessage.length() == 0) {
                                    if (lists.size() == 1) {
                                        throw new UserlandException(
                                                        LocalizedMessage.getSimpleMessage("OTHERLIST_CANNOT_DELETE_LIST_COMPOUND"));
                                    }
                                    notDeletedCompMessage
                                            .append(LocalizedMessage.getSimpleMessage("OTHERLIST_CANNOT_DELETE_LISTS_COMPOUND"));
                                }
                                notDeletedCompMessage.append(" " + list.getListName());
                                continue;
                            }
                        }

                        String id = descMan.getIdForActive(list.getListType().name(), user,
                                list.getListName());

                        // Soft delete: the rows stay with status DELETED, and only worklists get
                        // the action cleanup that follows.
                        descMan.changeStatus(id, EntityStatus.DELETED);
                        if (ListType.WORKLIST.equals(list.getListType())) {
                            ActionDbToolbox.handleDeleteWorklist(user, list.getListName());
                        }
                    }
                    // Recorded after the lock is released, together with its proliferation
                    // parameter and success event.
                    successFullyDeleted.add(list);
                    params.add(new ListParam(list.getListType().name(), user, list.getListName()));

                    ModifyOtherListEvent event = ModifyOtherListEvent.createDeleteSuccEvent(LOG_IDENTIFICATION,
                            executorUserId, session.getSessionId(), user, list.getListName());
                    LogToolbox.sendEvent(event);
                }
            }

            if (doProliferate && params.size() > 0) {
                proliferateList(session, OPER.DELETE, params);
            }

            // The notification goes to the caller's session and lists every worklist kept because
            // of compounds.
            if (notDeletedCompMessage.length() > 0) {
                LogToolbox.sendEvent(new ShowNotifyEvent(
                        notDeletedCompMessage.toString(), session.getSessionId(), null));
            }

            return successFullyDeleted;
        } catch (SQLException e) {
            Helper.defaultCatch(e);
            throw EPException.generalError();
        }
    }

    /**
     * Renames a list and returns a ModifyListEnum name. Checks run in order: empty name gives
     * ERROR, another owner without admin gives NO_RIGHT, a dot name on either side without admin
     * gives NO_RIGHT_TO_HIDDEN, and invalid characters give INVALID_CHARACTERS. For worklists,
     * actions and compound references are renamed too.
     */
    public static String renWorklist(final Session session, final SavedList list, final String newName,
            boolean doProliferate) {
        final boolean isAdmin = session.getRights().hasAdminRight();

        ModifyListEnum state = ModifyListEnum.OK;
        if (newName == null || newName.isEmpty()) {
            state = ModifyListEnum.ERROR;
        } else if (!isAdmin && list.getListOwner() != null && !list.getListOwner().equals(session.getUser().getUserId())) {
            // unauthorized
            state = ModifyListEnum.NO_RIGHT;
        } else if (!isAdmin && (newName.startsWith(".") || list.getListName().startsWith("."))) {
            state = ModifyListEnum.NO_RIGHT_TO_HIDDEN;
        } else if (!StringValidator.hasInvalidChar(newName,
                InputFormat.LISTNAME_INVALID_CHARACTERS)) {
            final String user = list.getListOwner() == null ? session.getUser().getUserId() : list.getListOwner();
            final String originalListName = list.getListName();
            final String listType = list.getListType().name();

            try {
                // Both the old and the new name are write-locked at once, so no concurrent save
                // can create the target name during the rename.
                try (RWLockProvider.EPLocker epl = RWLP.doWriteLocks(getLockId(user, originalListName),
                        getLockId(user, newName))) {
                    // The target name is checked first, so renaming to a taken name returns EXISTS
                    // even when the source is missing.
                    String id = descMan.getIdForActive(listType, user, newName);
                    if (id != null) {
                        return ModifyListEnum.EXISTS.toString();
                    }

                    id = descMan.getIdForActive(listType, user, originalListName);
                    if (id == null) {
                        return ModifyListEnum.NOT_FOUND.toString();
                    }

                    descMan.changeName(listType, user, originalListName, newName);
                    if (ListType.WORKLIST.equals(list.getListType())) {
                        ActionDbToolbox.handleRenameWorklist(user, originalListName, newName);
                        // Updates the compound rows that refer to the old name, so containing
                        // compounds keep pointing at the renamed worklist.
                        compMan.handleRenameWorklist(user, originalListName, newName);
                    }
                }
            } catch (SQLException e) {
                Helper.EXCEPTIONLOG(e);
                state = ModifyListEnum.ERROR;
            }

            String executorUserId = session.getUser().getUserId();

            ModifyOtherListEvent event = ModifyOtherListEvent.createRenameSuccEvent(LOG_IDENTIFICATION,
                    executorUserId, session.getSessionId(), user, originalListName);
            // The event records the name change as old value to new value.
            event.appendChangedValue(ChangedValueKey.LISTNAME, originalListName, newName);
            LogToolbox.sendEvent(event);

            if (doProliferate) {
                proliferateListRename(session, new ListParam(ListType.WORKLIST.name(), user, originalListName),
                        newName);
            }
        } else {
            state = ModifyListEnum.INVALID_CHARACTERS;
        }
        return state.toString();
    }

    /**
     * Resolves the active id under a read lock; a missing list throws IMListFileReadException. The
     * existence check is then skipped because the id was just found.
     */
    public static List<String> getCompoundList(ListType listType, String user, String listName)
            throws SQLException {
        try (RWLockProvider.EPLocker epl = RWLP.doReadLock(getLockId(user, listName))) {
            return getCompoundList(getActiveIdForExisting(listType, user, listName), false);
        }
    }

    /**
     * The UUID form checks that the description exists when no compound rows are found.
     */
    public static List<String> getCompoundList(final String listUUID) throws SQLException {
        return getCompoundList(listUUID, true);
    }

    /**
     * An empty result is ambiguous: the list may have no compounds, or the id may be unknown. With
     * doCheckExists the description is then queried, and an unknown id throws while a known one
     * yields an empty list.
     */
    private static List<String> getCompoundList(final String listUUID, boolean doCheckExists)
            throws SQLException {
        List<ListCompoundEntity> compounds = 
                compMan.getEntitiesByField(ListCompoundEntityEnum.descid, listUUID);
        if ((compounds.size() == 0) && doCheckExists && !descMan.exists(listUUID)) {
            throw new IMListFileReadException("List missing: " + listUUID);
        }

        List<String> ret = new ArrayList<String>();
        for (ListCompoundEntity compEntity : compounds) {
            ret.add(compEntity.getCompoundid());
        }
        return ret;
    }

    /**
     * Returns false both for an unknown id and on a database error, which is logged.
     */
    public static boolean existsListByUUID(String listUUID) {
        try {
            return descMan.exists(listUUID);
        } catch (SQLException e) {
            Helper.defaultCatch(e);
            return false;
        }
    }

    /**
     * The raw variants throw SQLException; existsList and getActiveUUID wrap it in
     * EPException.generalError.
     */
    public static boolean existsListRaw(ListType type, String owner, String listName)
            throws SQLException {
        return descMan.getIdForActive(type.name(), owner, listName) != null;
    }

    public static boolean existsList(ListType type, String owner, String listName)
            throws EPException {
        try {
            return existsListRaw(type, owner, listName);
        } catch (SQLException e) {
            Helper.defaultCatch(e);
            throw EPException.generalError();
        }
    }

    public static String getActiveUUIDRaw(ListType type, String owner, String listName)
            throws SQLException {
        return descMan.getIdForActive(type.name(), owner, listName);
    }

    public static String getActiveUUID(ListType type, String owner, String listName)
            throws EPException {
        try {
            return descMan.getIdForActive(type.name(), owner, listName);

        } catch (SQLException e) {
            Helper.defaultCatch(e);
            throw EPException.generalError();
        }
    }

    /**
     * Unlike getActiveUUIDRaw, a missing list throws IMListFileReadException instead of returning
     * null. Callers run it under the list's read lock.
     */
    public static String getActiveIdForExisting(ListType type, String owner, String listName)
            throws SQLException {
        String id = descMan.getIdForActive(type.name(), owner, listName);
        if (id == null) {
            String msg = "List missing: " + type.name() + ", " + owner + "/" + listName;
            Helper.debugTrace(msg);
            throw new IMListFileReadException(msg);
        }
        return id;
    }

    /**
     * Name-based form: resolves the active id under a read lock, then reads filters without a
     * second existence check.
     */
    public static Properties getFilterProperties(ListType type, String owner, String listName)
            throws SQLException {
        try  (RWLockProvider.EPLocker epl = RWLP.doReadLock(getLockId(owner, listName))) {
            return getFilterProperties(getActiveIdForExisting(type, owner, listName), false);
        }
    }

    public static Properties getFilterProperties(String listUUID) throws SQLException {
        return getFilterProperties(listUUID, true);
    }

    /**
     * Only filters without a conditional-background id become properties, mapping colid to value;
     * filters attached to a condBg are left out. A repeated colid keeps the value read last. With
     * no filter rows and doCheckExists, an unknown id throws IMListFileReadException.
     */
    public static Properties getFilterProperties(String listUUID, boolean doCheckExists)
            throws SQLException {

        List<ListFilterEntity> filters = 
                filterMan.getEntitiesByField(ListFilterEntityEnum.descid, listUUID);
        if ((filters.size() == 0) && doCheckExists && !descMan.exists(listUUID)) {
            throw new IMListFileReadException("List missing: " + listUUID);
        }

        Properties ret = new Properties();
        for (ListFilterEntity filterEntity : filters) {
            if (filterEntity.getCondBgid() == null) {
                ret.setProperty(filterEntity.getColid(), filterEntity.getValue());
            }
        }
        return ret;
    }

    /**
     * Names of the owner's active lists of the given type.
     */
    public static List<String> getListNames(ListType type, String owner) throws EPException {
        try {
            return descMan.getActiveListNames(type.name(), owner);
        } catch (SQLException e) {
            Helper.defaultCatch(e);
            throw EPException.generalError();
        }
    }

    /**
     * Name-based sort lookup under the list's read lock; a missing list throws
     * IMListFileReadException.
     */
    public static List<String> getSorts(ListType listType, String user, String listName)
            throws SQLException {
        try (RWLockProvider.EPLocker epl = RWLP.doReadLock(getLockId(user, listName))) {
            return getSorts(getActiveIdForExisting(listType, user, listName), false);
        }
    }

    public static List<String> getSorts(String listUUID) throws SQLException {
        return getSorts(listUUID, true);
    }

    /**
     * Each string is a sort entity's toString, in the order of the ordered lookup. Like the other
     * child readers, it only checks existence when no rows are found.
     */
    private static List<String> getSorts(String listUUID, boolean doCheckExists)
            throws SQLException {

        List<ListSortEntity> sorts = sortMan.getEntitiesByField(ListSortEntityEnum.order,
            ListSortEntityEnum.descid, listUUID);
        if ((sorts.size() == 0) && doCheckExists && !descMan.exists(listUUID)) {
            throw new IMListFileReadException("List missing: " + listUUID);
        }

        List<String> ret = new ArrayList<String>();
        for (ListSortEntity sortEntity : sorts) {
            ret.add(sortEntity.toString());
        }
        return ret;
    }

    /**
     * True when at least one active compound list contains this worklist.
     */
    public static boolean isContained(String owner, String listName) throws EPException {
        try {
            return ListComplexDBManager.getActiveContainingCompoundLists(owner, listName).size() > 0;
        } catch (SQLException e) {
            Helper.defaultCatch(e);
            throw EPException.generalError();
        }
    }

    public static List<String> getActiveContainingCompoundLists(String owner, String listName)
            throws EPException {
        try {
            return ListComplexDBManager.getActiveContainingCompoundLists(owner, listName);
        } catch (SQLException e) {
            Helper.defaultCatch(e);
            throw EPException.generalError();
        }
    }

    /**
     * Every ListType gets a key, with an empty list when the user has none of that type. Each
     * description is loaded under its own read lock, so a list deleted after its name was read
     * appears as a null element.
     */
    public static Map<ListType, List<ListDescription>> getUserLists(String usedId)
            throws EPException {
        Map<ListType, List<ListDescription>> ret = new HashMap<ListType, List<ListDescription>>();
        try {
            for (ListType type : ListType.values()) {
                List<ListDescription> list = new ArrayList<ListDescription>();
                for (String listName : descMan.getActiveListNames(type.name(), usedId)) {
                    list.add(getListDescComplexEntity(type, usedId, listName));
                }
                ret.put(type, list);
            }
            return ret;
        } catch (SQLException e) {
            Helper.defaultCatch(e);
            throw EPException.generalError();
        }
    }

    /**
     * Delegates to descMan.hasList and wraps SQLException in EPException.generalError.
     */
    public static boolean hasUserList(String userId) throws EPException {
        try {
            return descMan.hasList(userId);
        } catch (SQLException e) {
            Helper.defaultCatch(e);
            throw EPException.generalError();
        }
    }

    /**
     * Migrates a user's lists from the XML configuration into the database, one ListType per call.
     * Returns false when the configuration has no lists for the user. Saves use a null session, no
     * compound check and no proliferation.
     */
    public static boolean moveDataToDb(String userId, boolean doNotCacheConfig)
            throws OwnXMLParseException, SQLException {
        Lists lists = ConfigIOLists.INSTANCE.getUserLists(userId, doNotCacheConfig);
        if (lists == null) {
            return false;
        }

        moveListsToDb(lists.getWorklistList(), ListType.WORKLIST, userId);
        moveListsToDb(lists.getCorrections_expiredList(), ListType.CORRECTIONS_EXPIRED, userId);
        moveListsToDb(lists.getCorrections_moreList(), ListType.CORRECTIONS_MORE, userId);
        moveListsToDb(lists.getGroupordersList(), ListType.GROUPORDERS, userId);
        moveListsToDb(lists.getFoldersList(), ListType.FOLDERS, userId);
        moveListsToDb(lists.getDoctypesList(), ListType.DOCTYPES, userId);
        moveListsToDb(lists.getLogsList(), ListType.LOGS, userId);
        moveListsToDb(lists.getUsersList(), ListType.USERS, userId);
        moveListsToDb(lists.getGroupsList(), ListType.GROUPS, userId);
        moveListsToDb(lists.getArchiveList(), ListType.ARCHIVE, userId);
        moveListsToDb(lists.getTasksList(), ListType.TASKS, userId);
        moveListsToDb(lists.getOtherlists_worklistList(), ListType.OTHERLISTS_WORKLIST, userId);
        moveListsToDb(lists.getOtherlists_corrections_expiredList(),
                ListType.OTHERLISTS_CORRECTIONS_EXPIRED, userId);
        moveListsToDb(lists.getOtherlists_groupordersList(), ListType.OTHERLISTS_GROUPORDERS,
                userId);
        moveListsToDb(lists.getOtherlists_foldersList(), ListType.OTHERLISTS_FOLDERS, userId);
        moveListsToDb(lists.getOtherlists_logsList(), ListType.OTHERLISTS_LOGS, userId);
        moveListsToDb(lists.getOtherlists_usersList(), ListType.OTHERLISTS_USERS, userId);
        moveListsToDb(lists.getOtherlists_groupsList(), ListType.OTHERLISTS_GROUPS, userId);
        moveListsToDb(lists.getOtherlists_archiveList(), ListType.OTHERLISTS_ARCHIVE, userId);
        moveListsToDb(lists.getMcsList(), ListType.MCS, userId);
        moveListsToDb(lists.getOtherlists_mcsList(), ListType.OTHERLISTS_MCS, userId);
        moveListsToDb(lists.getNukestudiesList(), ListType.NUKEDSTUDIES, userId);
        moveListsToDb(lists.getOtherlists_nukedstudiesList(), ListType.OTHERLISTS_NUKEDSTUDIES,
                userId);
        return true;
    }

    /**
     * A UserlandException, such as an overlong filter value, is logged and that list skipped;
     * SQLException stops the migration.
     */
    private static void moveListsToDb(List<GuiList> lists, ListType listType, String userId)
            throws SQLException, OwnXMLParseException {
        for (GuiList list : lists) {
            try{
                saveList(null, new ListDescription(list.getName(), listType, userId,
                        ListToolbox.convertGuiListToListElem(list, listType, userId)),
                        false, false, null);
            } catch (UserlandException e) {
                Helper.defaultCatch(e);
            }
        }
    }

    /**
     * True when any description row exists, whatever its status or owner.
     */
    public static boolean hasConfig() throws SQLException {
        return descMan.getEntitiesCount() > 0;
    }

    /**
     * Permanent removal of one version: child rows first, then the description row, so no child
     * row is left pointing at a missing description.
     */
    private static void deleteListForever(final String historyListId) throws SQLException {
        cellFormatMan.deleteEntitiesByField(ListCellFormatEntityEnum.descid, historyListId);
        cellMan.deleteEntitiesByField(ListCellEntityEnum.descid, historyListId);
        compMan.deleteEntitiesByField(ListCompoundEntityEnum.descid, historyListId);
        filterMan.deleteEntitiesByField(ListFilterEntityEnum.descid, historyListId);
        condBgMan.deleteEntitiesByField(ListCondBgEntityEnum.descid, historyListId);
        sortMan.deleteEntitiesByField(ListSortEntityEnum.descid, historyListId);

        descMan.deleteEntitiesByField(ListDescEntityEnum.id, historyListId);
    }

    /**
     * Three proliferation forms: a single list with the applies map, a batch of lists, and a
     * rename. Each runs through a context built from the session.
     */
    public static void proliferateList(Session session, OPER oper, ListParam param,
            Map<String, Map<String, Map<ActionType, List<Boolean>>>> appliesRmi) {
        new ProliferateListsItem(oper, param, appliesRmi).proliferateOnly(
                RMISubstitute.createContext(session));
    }

    public static void proliferateList(Session session, OPER oper, ArrayList<ListParam> params) {
        new ProliferateListsItem(oper, params).proliferateOnly(RMISubstitute.createContext(session));
    }

    public static void proliferateListRename(Session session, ListParam param, String newName) {
        new ProliferateListsItem(param, newName).proliferateOnly(RMISubstitute.createContext(
                session));
    }

    /**
     * Copies every active list of one user to another as new versions owned by the target. A
     * compound entry beginning with the source id has its first occurrence of that id replaced, so
     * copying u1 to u2 turns "u1/night" into "u2/night". Per-list SQL errors are logged, and the
     * successful copies are proliferated in one batch.
     */
    public static void copyUserLists(Session session, String fromUserId, String userId) throws EPException {
        Map<ListType, List<ListDescription>> lists = getUserLists(fromUserId);

        ArrayList<ListParam> params = new ArrayList<ListParam>();

        if (lists != null) {
            for (ListType listType : lists.keySet()) {
                List<ListDescription> descs = lists.get(listType);
                if (descs != null) {
                    for (ListDescription entity : descs) {
                        try{
                            // The freshly loaded entity is changed in place before saving;
                            // saveList then gives it a new id.
                            entity.getDesc().setUserid(userId);
                            List<ListCompoundEntity> compounds = entity.getCompounds();
                            if (compounds != null) {
                                for (ListCompoundEntity compound : compounds) {
                                    String id = compound.getCompoundid();
                                    if (id.startsWith(fromUserId)) {
                                        compound.setCompoundid(id.replaceFirst(fromUserId, userId));
                                    }
                                }
                            }
                            saveList(session, entity, false, false, null);
                            params.add(new ListParam(listType.name(), userId, entity.getDesc().getName()));
                        } catch (SQLException e) {
                            Helper.EXCEPTIONLOG(e);
                        }
                    }
                }
            }

            proliferateList(session, OPER.CREATE, params);
        }
    }

    /**
     * Sends a CREATE proliferation for every active list of the user, of every type, in one batch.
     */
    public static void proliferateUserLists(Session session, String userId) throws EPException {
        ArrayList<ListParam> params = new ArrayList<ListParam>();
        for (ListType listType : ListType.values()) {
            List<String> names = getListNames(listType, userId);
            if (names != null) {
                for (String name : names) {
                    params.add(new ListParam(listType.name(), userId, name));
                }
            }
        }

        proliferateList(session, OPER.CREATE, params);
    }

    public static void removeUserLists(Session session, String userId) throws EPException {
        removeUserLists(session, userId, true);
    }

    /**
     * Collects every active list of the user and passes them to delLists. That method's rights
     * filter and compound rules apply, so a non-admin session deletes only its own lists.
     */
    public static void removeUserLists(Session session, String userId, boolean doProliferate)
            throws EPException {
        ArrayList<SavedList> lists = new ArrayList<SavedList>();
        for (ListType listType : ListType.values()) {
            List<String> names = getListNames(listType, userId);
            if (names != null) {
                for (String name : names) {
                    lists.add(new SavedList(listType, name, userId));
                }
            }
        }

        delLists(session, lists, doProliferate);
    }

    /**
     * Uses loadList, so a missing list is checked through its built-in or default fallback.
     */
    public static boolean hasMacro(Session session, String owner, String listName) throws EPException, IMException {
        ListElem listElem = loadList(session, ListType.WORKLIST, owner, listName);
        return ListToolbox.hasMacro(listElem.getFilters());
    }

    /**
     * True only for an active worklist with at least one compound row; a missing list returns
     * false.
     */
    public static boolean isCompound(String owner, String listName) throws EPException {
        try {
            try (RWLockProvider.EPLocker epl = RWLP.doReadLock(getLockId(owner, listName))) {
                String id = descMan.getIdForActive(ListType.WORKLIST.name(), owner, listName);
                if (id == null) {
                        return false;
                }
                List<ListCompoundEntity> list = 
                        compMan.getEntitiesByField(ListCompoundEntityEnum.descid, id);
                return list.size() > 0;
            }
        } catch (SQLException e) {
            Helper.defaultCatch(e);
            throw EPException.generalError();
        }
    }

    /**
     * Only on devices without an object table: true when any filter of the active worklist uses a
     * column that resolves to the object table. A missing worklist throws IMListFileReadException.
     * The read lock covers only the id lookup.
     */
    public static boolean isObjectInObjectless(String owner, String listName)
            throws IMException, SQLException {
        if (DotcomConfig.selfDevice().isNoObjectTable()) {
            String listUUID;
            try  (RWLockProvider.EPLocker epl = RWLP.doReadLock(getLockId(owner, listName))) {
                listUUID = getActiveIdForExisting(ListType.WORKLIST, owner, listName);
            }
            for (ListFilterEntity filter : 
                    filterMan.getEntitiesByField(ListFilterEntityEnum.descid, listUUID)) {
                if (isObjectInObjectless(filter.getColid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A plain column is tested by its own table. A calculated column, which has depending colids,
     * is true as soon as one of them lives in the object table. On devices with an object table
     * the result is always false.
     */
    public static boolean isObjectInObjectless(String colid) throws IMException {
        if (DotcomConfig.selfDevice().isNoObjectTable()) {
            DBLayoutDataSource dataSource = EntryLayoutFactory.getDefaultDBLDS("pacsStudy");
            Set<String> calcColids = IMBaseFieldManagerImpl.staticGetDependingColids(colid);
            if (calcColids == null) {
                return EntryLayoutFactory.objectTable.equals(dataSource.getTableFor(colid));
            }

            for (Iterator<String> depColids = calcColids.iterator(); depColids.hasNext();) {
                if (EntryLayoutFactory.objectTable.equals(dataSource.getTableFor(depColids.next()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Delegates to ListComplexDBManager.getListsHavingColidInFilter.
     */
    public static List<SavedList> getListsHavingColidInFilter(String colid) throws SQLException {
        return ListComplexDBManager.getListsHavingColidInFilter(colid);
    }
}
