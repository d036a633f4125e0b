/*
 * Implements the stop-sending-updates action type on top of BaseAction, with a spec part that
 * holds the chosen targets. Saving casts the edit data to this type's form, reuses the old action
 * or creates a new one, fills the common fields, copies the targets into the spec part and passes
 * the action to saveAndLogAction. Building edit data, blank or from the stored spec row, always
 * ends by filling the list of possible targets from DevicesToolbox. That lookup depends on whether
 * the session user owns the list.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.internals.action.DcStopSendingUpdates;
import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionStopSendingUpdatesEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.sql.SQLException;

public class ActionStopSendingUpdates extends BaseAction<ActionStopSendingUpdatesEntity> {
    public ActionStopSendingUpdates() {
        super(ActionType.STOP_SENDING_UPDATES);
    }

    @Override
    public ActionStopSendingUpdatesEntity createNewSpecPart() {
        return new ActionStopSendingUpdatesEntity();
    }

    @Override
    public BaseAction<ActionStopSendingUpdatesEntity> duplicateSettings() {
        ActionStopSendingUpdates ret = new ActionStopSendingUpdates();
        ret.setCommonPart(getCommonPart().duplicateSettings());
        ret.setSpecPart(getSpecPart().duplicateSettings());

        return ret;
    }

    @Override
    public void appendChangedSpec(AutoActionEvent event, BaseAction<?> oldAction) {
        // Logging of spec changes happens only when the old spec part has the same type; any other
        // type is skipped without a cast.
        if (oldAction.getSpecPart() instanceof ActionStopSendingUpdatesEntity)
            getSpecPart().appendChanged(event, (ActionStopSendingUpdatesEntity) oldAction.getSpecPart());
    }

    @Override
    public DcAction getDcAction() {
        return new DcStopSendingUpdates();
    }

    @Override
    public void saveActionEditData(ActionEditData actionEditData, BaseAction<? extends ActionSpecPart> oldAction,
                                   BaseAction<? extends ActionSpecPart> oldActionForLog, Session session) throws EPException {
        // The cast requires that this edit data is the stop-sending-updates form; any other
        // subclass raises ClassCastException.
        ActionStopSendingUpdatesEditData editData = (ActionStopSendingUpdatesEditData) actionEditData;
        ActionStopSendingUpdates action;
        // Passing an old action means it is changed in place rather than copied.
        if (oldAction != null) {
            action = (ActionStopSendingUpdates) oldAction;
        } else {
            action = new ActionStopSendingUpdates();
        }

        fillCommon(session, action, actionEditData);

        ActionStopSendingUpdatesEntity specPart = action.getSpecPart();
        // The targets from the edit data replace whatever the reused action held.
        specPart.setTargets(editData.getTargets());

        saveAndLogAction(action, actionEditData, oldActionForLog, session);
    }

    @Override
    public ActionEditData createEditData(String userName, String listName, Session session) {
        ActionStopSendingUpdatesEditData action = new ActionStopSendingUpdatesEditData(userName, listName);

        fillStopSendingUpdatesData(action, session);
        return action;
    }

    private void fillStopSendingUpdatesData(ActionStopSendingUpdatesEditData action, Session session) {
        try {
            // When the list belongs to someone other than the session user, forward targets are
            // looked up with both the owner and the current user id; when they match, the owner
            // alone is passed.
            if (!action.getListOwner().equals(session.getUser().getUserId())) {
                action.setPossibleTargets(DevicesToolbox.getForwardTargets(action.getListOwner(),
                        session.getUser().getUserId()));
            } else {
                action.setPossibleTargets(DevicesToolbox.getForwardTargets(action.getListOwner()));
            }
        } catch (SQLException e) {
            // An SQLException is logged and not rethrown, so the edit data is still returned, with
            // possible targets left unset.
            Helper.EXCEPTIONLOG(e);
        }
    }

    @Override
    public ActionEditData createEditData(ActionCommonEntity commonEntity, Session session) throws SQLException {
        ActionStopSendingUpdatesEditData action = new ActionStopSendingUpdatesEditData();
        setCommonActionEditPart(action, commonEntity);

        // A spec row must exist for this id, because the result is dereferenced on the next line
        // without a null check.
        ActionStopSendingUpdatesEntity entity = stopSendingUpdatesMan.getEntity(commonEntity.getId());

        action.setTargets(entity.getTargets());

        fillStopSendingUpdatesData(action, session);
        return action;
    }
}
