/*
 * Implements the retrieve action type on top of BaseAction, pairing the shared common part with an
 * ActionRetrieveEntity spec part that holds one forceLocal flag. Saving casts the incoming edit
 * data to the retrieve form, reuses the old action when one is given or creates a new one, fills
 * the common fields, copies forceLocal into the spec part and passes the action to
 * saveAndLogAction. Edit data is built either blank for a user and list, or from the stored spec
 * row found by the common entity's id. In both cases the forceLocal option is shown only to
 * sessions with admin rights.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.internals.action.DcRetrieve;
import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionRetrieveEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.usermanager.client.Session;

import java.sql.SQLException;

public class ActionRetrieve extends BaseAction<ActionRetrieveEntity> {
    public ActionRetrieve() {
        super(ActionType.RETRIEVE);
    }

    @Override
    public ActionRetrieveEntity createNewSpecPart() {
        return new ActionRetrieveEntity();
    }

    @Override
    public BaseAction<ActionRetrieveEntity> duplicateSettings() {
        ActionRetrieve ret = new ActionRetrieve();
        ret.setCommonPart(getCommonPart().duplicateSettings());
        ret.setSpecPart(getSpecPart().duplicateSettings());

        return ret;
    }

    @Override
    public void appendChangedSpec(AutoActionEvent event, BaseAction<?> oldAction) {
        // Change logging runs only when the old action's spec part is also a retrieve entity; with
        // any other spec type nothing is appended and no cast is attempted.
        if (oldAction.getSpecPart() instanceof ActionRetrieveEntity)
            getSpecPart().appendChanged(event, (ActionRetrieveEntity) oldAction.getSpecPart());
    }

    @Override
    public DcAction getDcAction() {
        return new DcRetrieve();
    }

    @Override
    public void saveActionEditData(ActionEditData actionEditData, BaseAction<? extends ActionSpecPart> oldAction,
                                   BaseAction<? extends ActionSpecPart> oldActionForLog, Session session) throws EPException {
        // The cast requires that only retrieve edit data is routed here; any other subclass raises
        // ClassCastException.
        ActionRetrieveEditData editData = (ActionRetrieveEditData) actionEditData;

        ActionRetrieve action;
        // A given old action is edited in place, so the caller's object is the one changed and
        // saved; only without one is a new action created.
        if (oldAction != null) {
            action = (ActionRetrieve) oldAction;
        } else {
            action = new ActionRetrieve();
        }

        // Common fields are filled first, then the spec flag, and the whole action is handed on in
        // one call at the end.
        fillCommon(session, action, actionEditData);

        ActionRetrieveEntity specPart = action.getSpecPart();
        specPart.setForceLocal(editData.isForceLocal());

        saveAndLogAction(action, actionEditData, oldActionForLog, session);
    }

    @Override
    public ActionEditData createEditData(String userName, String listName, Session session) {
        ActionRetrieveEditData action = new ActionRetrieveEditData(userName, listName);
        fillRetrieveData(action, session);

        return action;
    }

    @Override
    public ActionEditData createEditData(ActionCommonEntity commonEntity, Session session) throws SQLException {
        ActionRetrieveEditData action = new ActionRetrieveEditData();
        setCommonActionEditPart(action, commonEntity);

        // A missing spec row leaves forceLocal unset on the edit data instead of failing, and the
        // admin-visibility flag below is still filled.
        ActionRetrieveEntity entity = retrieveMan.getEntityById(commonEntity.getId());
        if (entity != null) {
            action.setForceLocal(entity.isForceLocal());
        }
        fillRetrieveData(action, session);
        return action;
    }

    private void fillRetrieveData(ActionRetrieveEditData action, Session session) {
        // Only whether the option is shown depends on admin rights; the stored value is loaded for
        // every session.
        action.setForceLocalDisplayable(session.getRights().hasAdminRight());
    }
}
