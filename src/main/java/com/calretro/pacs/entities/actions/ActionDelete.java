/*
 * Links the delete action type to its ActionDeleteEntity settings and to a list of
 * ActionFilterEntity filters, each a field id paired with a value. saveActionEditData copies the
 * delete options from the edit data into the given action or a new one. It also rebuilds the
 * filter list, which is filled only when purging objects is on. The createEditData methods produce
 * edit data for a new action or for a stored one read through deleteMan and filterMan. Both finish
 * with fillDeleteData, which sets the rights-based mark-only flag and the sorted object field
 * names.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.internals.action.DcDelete;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionDeleteEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionDeleteFilterEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.usermanager.client.Session;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActionDelete extends BaseAction<ActionDeleteEntity> {
	/**
	 * Created lazily by getFilterEntities; null and empty both mean no filters.
	 */
	protected List<ActionFilterEntity> filters;

	public ActionDelete() {
		super(ActionType.DELETE);
	}

	public List<ActionFilterEntity> getFilterEntities() {
		if (filters == null) {
			filters = new ArrayList<ActionFilterEntity>();
		}
		return filters;
	}

	public void setFilterEntities(List<ActionFilterEntity> filters) {
		this.filters = filters;
	}

	/**
	 * The column id is stored as the filter id. Duplicates are not checked, so adding the same
	 * pair twice keeps both entries.
	 */
	public void addFilter(String filterColid, String filterValue) {
		ActionFilterEntity filter = new ActionFilterEntity();
		filter.setFilterId(filterColid);
		filter.setFilterValue(filterValue);
		getFilterEntities().add(filter);
	}

	@Override
	public ActionDeleteEntity createNewSpecPart() {
		return new ActionDeleteEntity();
	}

	@Override
	public BaseAction<ActionDeleteEntity> duplicateSettings() {
		ActionDelete ret = new ActionDelete();
		ret.setCommonPart(getCommonPart().duplicateSettings());
		ret.setSpecPart(getSpecPart().duplicateSettings());
		// Each filter is rebuilt through addFilter. The copy therefore gets new filter entities
		// carrying only the filter id and value, and shares none with this action.
		if (filters != null) {
			for (ActionFilterEntity filter : filters) {
				ret.addFilter(filter.getFilterId(), filter.getFilterValue());
			}
		}
		return ret;
	}

	@Override
	public void appendChangedSpec(AutoActionEvent event, BaseAction<?> oldAction) {
		if (oldAction.getSpecPart() instanceof ActionDeleteEntity) {
			getSpecPart().appendChanged(event,
					(ActionDeleteEntity) oldAction.getSpecPart());
		}
	}

	@Override
	public void clearSettings() {
		super.clearSettings();
		// Dropping the list means the next getFilterEntities call starts a fresh, empty one.
		filters = null;
	}

	@Override
	public DcAction getDcAction() {
		return new DcDelete();
	}

	@Override
	public void saveActionEditData(ActionEditData actionEditData,
			BaseAction<? extends ActionSpecPart> oldAction,
			BaseAction<? extends ActionSpecPart> oldActionForLog,
			Session session) throws EPException {
		ActionDeleteEditData editData = (ActionDeleteEditData) actionEditData;
		ActionDelete action;
		if (oldAction != null) {
			action = (ActionDelete) oldAction;
		} else {
			action = new ActionDelete();
		}
		fillCommon(session, action, actionEditData);
		ActionDeleteEntity specPart = action.getSpecPart();

		specPart.setImmediate(editData.isImmediate());
		specPart.setDeleteMode(editData.getDeleteMode());
		specPart.setKeepReport(editData.isKeepReport());
		specPart.setMarkOnly(editData.isMarkOnly());
		specPart.setPurgeObjects(editData.isPurgeObjects());
		// The old filters are cleared first, so when purging is off the saved action ends up with
		// no filters at all.
		action.getFilterEntities().clear();
		if (editData.isPurgeObjects()) {
			for (ActionDeleteFilterEditData filter : editData.getFilters()) {
				action.addFilter(filter.getFilterId(), filter.getFilterValue());
			}
		}
		saveAndLogAction(action, actionEditData, oldActionForLog, session);
	}

	@Override
	public ActionEditData createEditData(String userName, String listName,
			Session session) {
		ActionDeleteEditData action = new ActionDeleteEditData(userName,
				listName);
		fillDeleteData(action, session);
		return action;	
	}

	private void fillDeleteData(ActionDeleteEditData action,
			Session session) {
		action.setMarkOnlyDisplayable(DcDelete
				.isMarkOnlyCheckboxDisplayable(session.getRights()
						.hasAdminRight()));
		// Arrays.asList gives a fixed-size view, so the sorted names are copied into an ArrayList
		// that the edit data can grow or shrink.
		action.setObjectFields(new ArrayList<String>(Arrays
				.asList(IMBaseFieldManagerImpl.sortFieldsByUiName(DcDelete
						.getObjectFields()))));
	}

	@Override
	public ActionEditData createEditData(ActionCommonEntity commonEntity,
			Session session) throws SQLException {
		ActionDeleteEditData action = new ActionDeleteEditData();
		setCommonActionEditPart(action, commonEntity);
		ActionDeleteEntity entity = deleteMan.getEntityById(commonEntity
				.getId());
		action.setImmediate(entity.isImmediate());
		action.setDeleteMode(entity.getDeleteMode());
		action.setKeepReport(entity.isKeepReport());
		action.setMarkOnly(entity.isMarkOnly());
		action.setPurgeObjects(entity.isPurgeObjects());
		// Filters are fetched by action id, the same id used to read the spec part.
		for (ActionFilterEntity filter : filterMan.getEntitiesByField(
				ActionFilterEntityEnum.actionid, commonEntity.getId())) {
			action.getFilters().add(
					new ActionDeleteFilterEditData(filter.getFilterId(),
							filter.getFilterValue()));
		}
		fillDeleteData(action, session);		
		return action;
	}

}
