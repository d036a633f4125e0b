/*
 * Implements the COMPRESS action on top of BaseAction by pairing the common action row with an
 * ActionCompressEntity that holds the compress mode. createEditData builds the form data, either
 * with a default mode for a new action or from the stored spec row. Both forms list every
 * DcCompress.CompressMode with a localized label. saveActionEditData writes the edited mode back
 * before the base class saves and logs, and getDcAction returns a new DcCompress.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.internals.action.DcCompress;
import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionCompressEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dicom.DicomParser;
import mellevex.util.LocalizedMessage;

import java.sql.SQLException;

public class ActionCompress extends BaseAction<ActionCompressEntity> {

    public ActionCompress() {
        super(ActionType.COMPRESS);
    }

    @Override
    public ActionCompressEntity createNewSpecPart() {
        return new ActionCompressEntity();
    }

    @Override
    public BaseAction<ActionCompressEntity> duplicateSettings() {
        // Builds a fresh ActionCompress and gives it the duplicateSettings results of both the
        // common part and the spec part.
        ActionCompress ret = new ActionCompress();
        ret.setCommonPart(getCommonPart().duplicateSettings());
        ret.setSpecPart(getSpecPart().duplicateSettings());
        return ret;
    }

    @Override
    public void appendChangedSpec(AutoActionEvent event, BaseAction<?> oldAction) {
        // The instanceof check skips the comparison when the old action carries another spec type,
        // so no change entries are added in that case.
        if (oldAction.getSpecPart() instanceof ActionCompressEntity) {
            getSpecPart().appendChanged(event, (ActionCompressEntity) oldAction.getSpecPart());
        }
    }

    @Override
    public DcAction getDcAction() {
        return new DcCompress();
    }

    @Override
    public void saveActionEditData(ActionEditData actionEditData, BaseAction<? extends ActionSpecPart> oldAction, BaseAction<? extends ActionSpecPart> oldActionForLog, Session session) throws EPException {
        // The cast assumes edit data of this action type; any other type throws
        // ClassCastException. An existing action is changed in place, otherwise a new one is made.
        // The order matters: fillCommon runs first, then the compress mode is set, and
        // saveAndLogAction persists the result last.
        ActionCompressEditData editData = (ActionCompressEditData) actionEditData;
        ActionCompress action;
        if (oldAction != null) {
            action = (ActionCompress) oldAction;
        } else {
            action = new ActionCompress();
        }

        fillCommon(session, action, actionEditData);
        ActionCompressEntity specPart = action.getSpecPart();
        specPart.setCompressMode(editData.getCompressMode());
        saveAndLogAction(action, actionEditData, oldActionForLog, session);
    }

    @Override
    public ActionEditData createEditData(String userName, String listName, Session session) {
        ActionCompressEditData action = new ActionCompressEditData(userName, listName);
        // Defaults to CW3 when the DicomParser CW3IMAGES compression flag is set, and to CW1
        // otherwise.
        action.setCompressMode(DicomParser.CompressionFlag.CW3IMAGES.isSet() ? DcCompress.CompressMode.CW3.toString() : DcCompress.CompressMode.CW1.toString());
        fillCompressModes(action);
        return action;
    }

    private void fillCompressModes(ActionCompressEditData action) {
        // Maps each mode's toString value, the same form that is stored as the mode, to its
        // localized display text.
        for (DcCompress.CompressMode cm : DcCompress.CompressMode.values()) {
            action.getCompressModes().put(cm.toString(), LocalizedMessage.getSimpleMessage(cm.getDisplayResource()));
        }
    }

    @Override
    public ActionEditData createEditData(ActionCommonEntity commonEntity, Session session) throws SQLException {
        ActionCompressEditData action = new ActionCompressEditData();
        setCommonActionEditPart(action, commonEntity);

        // The spec row is loaded with the common row's id, so both parts of one action share that
        // id.
        ActionCompressEntity entity = compMan.getEntityById(commonEntity.getId());

        action.setCompressMode(entity.getCompressMode());

        fillCompressModes(action);
        return action;
    }

}
