/*
 * Names the two columns of the group visible-groups table, a group id and a visible group id. Each
 * constant fetches its database column name from the table broker when the enum is initialised.
 * toString gives that column name, so constants can be put straight into SQL text.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum GroupVisibleGroupsEntityEnum implements EntityIdEnum, DVCLEntityEnum {

	groupId(ColidEnum.GRID),
	visibleGroupId(ColidEnum.GRVG);
	
    private static final TableEnum TABLE = TableEnum.GROUPVISIBLEGROUPSTBL;
		
	//------------------------------------------------------------------------
	private String fieldName;

	/**
	 * Runs when the enum class loads, so the Connector must already provide the table broker the
	 * first time this enum is touched.
	 */
	GroupVisibleGroupsEntityEnum(ColidEnum colid) {
		TableBrokerFacade tb = (TableBrokerFacade)(Connector.getInstance().get(TableBrokerFacade.Caller));
		fieldName = tb.getDbName(colid.toString());
        this.colid = colid.toString();
	}
    private String colid;

    /** The column id the table broker names this column by. */
    @Override
    public String getColid() {
        return colid;
    }

    /** The database column name, as getFieldName gives it. */
    @Override
    public String getDbName() {
        return getFieldName();
    }

	
	public String getFieldName() {
		return fieldName;
	}
	
	@Override
	public String getTableEnvName() {
		return TABLE.getTableEnvKey();
	}

	@Override
	public String getIdFieldName() {
		// The key is composite: both column names joined by &&, so columns a and b give "a&&b".
		return groupId.getFieldName() + "&&" + visibleGroupId.getFieldName();
	}
	
	@Override
	public String toString()
	{
		return getFieldName();
	}
	
	public static String tbl() {
		return TABLE.getTableSQLName();
	}
	
}
