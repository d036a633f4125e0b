/*
 * Field manager contract that redeclares inherited lookups and adds getIMDbType, mapping an
 * internal field name to a database type string.
 */
package com.calretro.pacs.common.interfaces.result;

import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.List;
import java.util.Properties;

public interface UserFolderFieldManager extends IMFieldManager {

    @Override
    public String[] getFields();

    @Override
    public List<String> getQuickSearchFields();

    public String getIMDbType(String internalField);

    @Override
    public String getTableName(String internalField);

    @Override
	public String display(String internalField, String value, Result array, Properties map, Session session);

    /**
     * Array overload of display, taking several fields at once instead of one.
     */
    @Override
    public String display(String[] fields, String value, Result array, Properties map, Session session);

}
