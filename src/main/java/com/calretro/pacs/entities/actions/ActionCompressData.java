/*
 * Implements the COMPRESS_DATA action on BaseAction by pairing the common action row with an
 * ActionCompressDataEntity that holds the compression type, gain rate and override rule.
 * createEditData builds the edit form either from the DcCompressData defaults for a new list
 * action or from the stored spec row. In both cases it fills the selectable compression types and
 * override rules with localized labels. saveActionEditData copies the three edited values onto the
 * action and passes it to the base class to save and log, and getDcAction returns a new
 * DcCompressData.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.internals.action.DcCompressData;
import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionCompressDataEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.LocalizedMessage;

import java.sql.SQLException;

public class ActionCompressData extends BaseAction<ActionCompressDataEntity> {

    public ActionCompressData() {
        super(ActionType.COMPRESS_DATA);
    }

    @Override
    public ActionCompressDataEntity createNewSpecPart() {
        return new ActionCompressDataEntity();
    }

    @Override
    public BaseAction<ActionCompressDataEntity> duplicateSettings() {
        // Builds a fresh ActionCompressData from the duplicateSettings results of its common part
        // and spec part.
        ActionCompressData ret = new ActionCompressData();
        ret.setCommonPart(getCommonPart().duplicateSettings());
        ret.setSpecPart(getSpecPart().duplicateSettings());
        return ret;
    }

    @Override
    public void appendChangedSpec(AutoActionEvent event, BaseAction<?> oldAction) {
        // appendChanged needs both spec parts to be ActionCompressDataEntity; for any other spec
        // type nothing is appended.
        if (oldAction.getSpecPart() instanceof ActionCompressDataEntity) {
            getSpecPart().appendChanged(event, (ActionCompressDataEntity) oldAction.getSpecPart());
        }
    }

    @Override
    public DcAction getDcAction() {
        return new DcCompressData();
    }

    @Override
    public void saveActionEditData(ActionEditData actionEditData, BaseAction<? extends ActionSpecPart> oldAction, BaseAction<? extends ActionSpecPart> oldActionForLog, Session session) throws EPException {
        // Edit data of another class throws ClassCastException here, and a given oldAction must be
        // an ActionCompressData, which is then modified in place. The common fields are filled
        // before the three spec values, and saveAndLogAction runs last so it sees all of them.
        ActionCompressDataEditData editData = (ActionCompressDataEditData) actionEditData;
        ActionCompressData action;
        if (oldAction != null) {
            action = (ActionCompressData) oldAction;
        } else {
            action = new ActionCompressData();
        }

        fillCommon(session, action, actionEditData);
        ActionCompressDataEntity specPart = action.getSpecPart();
        specPart.setCompressionType(editData.getCompressionType());
        specPart.setGainRate(editData.getGainRate());
        specPart.setOverrideRule(editData.getOverrideRule());
        saveAndLogAction(action, actionEditData, oldActionForLog, session);
    }

    @Override
    public ActionEditData createEditData(String userName, String listName, Session session) {
        ActionCompressDataEditData action = new ActionCompressDataEditData(userName, listName);
        // A new action starts from the default compression type and override rule, while the gain
        // rate is left unset.
        action.setCompressionType(DcCompressData.CompressionType.getDefault().getValue());
        action.setOverrideRule(DcCompressData.OverrideRule.getDefault().getValue());
        fillCompressData(action);
        return action;
    }

    private void fillCompressData(ActionCompressDataEditData action) {
        // Keys are the getValue() strings, the same values held in the spec part, each mapped to
        // its localized label; the override rules below are filled the same way.
        for (DcCompressData.CompressionType ct : DcCompressData.CompressionType.values()) {
            action.getCompressionTypes().put(ct.getValue(), LocalizedMessage.getSimpleMessage(ct.getDisplayResource()));
        }

        for (DcCompressData.OverrideRule or : DcCompressData.OverrideRule.values()) {
            action.getOverrideRules().put(or.getValue(), LocalizedMessage.getSimpleMessage(or.getDisplayResource()));
        }

    }

    @Override
    public ActionEditData createEditData(ActionCommonEntity commonEntity, Session session) throws SQLException {
        ActionCompressDataEditData action = new ActionCompressDataEditData();
        setCommonActionEditPart(action, commonEntity);

        // compDataMan is inherited from BaseAction; the spec row is looked up by the common row's
        // id, and its three values replace the form's fields.
        ActionCompressDataEntity entity = compDataMan.getEntityById(commonEntity.getId());

        action.setCompressionType(entity.getCompressionType());
        action.setGainRate(entity.getGainRate());
        action.setOverrideRule(entity.getOverrideRule());

        fillCompressData(action);
        return action;
    }

}
