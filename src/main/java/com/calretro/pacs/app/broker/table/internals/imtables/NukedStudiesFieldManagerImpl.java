/*
 * Registers a field descriptor under its column id for each NukedStudiesEnum constant, using blank
 * database metadata. It keeps the column ids in enum declaration order for getFields. Only the
 * NSDL column is excluded from sorting and filtering.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.imtables.descriptor.DBFieldDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesEnum;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesTableEnum;

import mellevex.imsession.IMEnvBase;
import mellevex.util.LocalizedMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class NukedStudiesFieldManagerImpl extends IMFieldManagerImpl implements NukedStudiesFieldManager
{
    private String[] m_fid;
	
	public NukedStudiesFieldManagerImpl()
	{
        super (IMEnvBase.getEnv("FIELDSTBL"), IMEnvBase.getEnv("TYPESTBL"), NukedStudiesTableEnum.MAIN_TABLE.getTableName());
        // Every field gets the same blank metadata, length "64" and maximum length 0; only the id,
        // label and VR vary.
        final String dbname = "";
        final String dbtype = "";
        final String dicomtag = "";
        final String defsort = "";
        final String modflag = "";
        final Set<String> tables = new HashSet<String>();
        tables.add(NukedStudiesTableEnum.MAIN_TABLE.getTableName());
        final String length = "64";
        final int maxlen = 0;

        final List<String> fidList = new Vector<String>();
        DBFieldDescriptor fd;

        for (NukedStudiesEnum field : NukedStudiesEnum.values())
        {
			fd = new DBFieldDescriptor(field.getColId(), dbname, dbtype, LocalizedMessage.getSimpleMessage(field.getLocalizedMessageKey()), 
					                   field.getVr(), dicomtag, "", defsort, modflag, tables, length, maxlen);
			// Each descriptor goes into the inherited map keyed by column id, so a repeated id
			// would replace the earlier entry.
			m_fieldDescriptors.put(field.getColId(), fd);
			fidList.add(field.getColId());
        }
        // Holds the ids in the order of NukedStudiesEnum.values().
        m_fid = fidList.toArray(new String[fidList.size()]);
	}
	
    public String[] getFields()
    {
        return m_fid;
    }
    
    /**
     * Every field other than NSDL is sortable.
     */
    public boolean isSortable(String field)
    {
        return !NukedStudiesEnum.NSDL.getColId().equals(field);
    }
    
    /**
     * Every field other than NSDL is filterable.
     */
    public boolean isFilterable(String field)
    {
        return !NukedStudiesEnum.NSDL.getColId().equals(field);
    }
}
