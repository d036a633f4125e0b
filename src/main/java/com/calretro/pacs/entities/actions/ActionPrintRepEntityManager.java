/*
 * Reads and inserts report-printing spec rows through BaseEntityIdManager, storing the image flag
 * as "Y"/"N" and the printers string as it is.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityIdManager;
import com.calretro.pacs.entities.SQLBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ActionPrintRepEntityManager extends BaseEntityIdManager<ActionPrintRepEntityEnum, ActionPrintRepEntity, String> {

	public ActionPrintRepEntityManager() {
		super(ActionPrintRepEntityEnum.class);
	}

	@Override
	protected ActionPrintRepEntity fillInEntity(ResultSet rs) throws SQLException {
		ActionPrintRepEntity entity = new ActionPrintRepEntity();
		entity.setActionId(rs.getString(ActionPrintRepEntityEnum.actionid.getFieldName()));
		// Only an exact "Y" means true; "N", null or "y" read as false.
		entity.setPrintImages("Y".equals(rs.getString(ActionPrintRepEntityEnum.printimages.getFieldName())));
		// A null printers column gives a null printers string.
		entity.setPrinters(rs.getString(ActionPrintRepEntityEnum.printers.getFieldName()));
		return entity;
	}

	@Override
	public void updateEntity(ActionPrintRepEntity entity) throws SQLException {
	}

	@Override

	public void insertEntity(ActionPrintRepEntity entity) throws SQLException {
		SQLBuilder sqlBuilder = new SQLBuilder(tableName);
		// The key comes from getId, which returns actionId for this entity.
		sqlBuilder.addParam(ActionPrintRepEntityEnum.actionid.getFieldName(), entity.getId());
		// The flag is written as "Y" or "N", which fillInEntity reads back as the same boolean.
		sqlBuilder.addParam(ActionPrintRepEntityEnum.printimages.getFieldName(), entity.isPrintImages()?"Y":"N");
		sqlBuilder.addParam(ActionPrintRepEntityEnum.printers.getFieldName(), entity.getPrinters());
		sqlBuilder.execute();
	}

}
