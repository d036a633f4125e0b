/*
 * Maps device category attributes to database column names, each resolved once through the table
 * broker when the enum loads; toString yields that column name so constants can be concatenated
 * into SQL, and tbl gives the table's SQL name.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum DeviceCategoryEntityEnum implements EntityIdEnum{
	id(ColidEnum.DCID),
	parentId(ColidEnum.DCPA),
	resourceNo(ColidEnum.DCRN),
	name(ColidEnum.DCNA),;
	
	private static final TableEnum TABLE = TableEnum.DEVICECATTBL;
	private String fieldName;
	/**
	 * Enum constructors run during class initialization, so the broker from Connector must be
	 * available before any constant is first used.
	 */
	private DeviceCategoryEntityEnum(ColidEnum colid){
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		this.fieldName = tb.getDbName(colid.toString());
	}
	@Override
	public String getFieldName() {
		return this.fieldName;
	}
	@Override
	public String getTableEnvName() {
		return TABLE.getTableEnvKey();
	}
	@Override
	public String getIdFieldName() {
		return id.getFieldName();
	}
	public String toString(){
		return this.getFieldName();
	}
	public static String tbl(){
		return TABLE.getTableSQLName();
	}
}
