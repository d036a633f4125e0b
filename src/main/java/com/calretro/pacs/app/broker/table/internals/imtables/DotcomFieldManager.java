/*
 * Field manager over the tables named by the FIELDSTBL and TYPESTBL environment settings, in which
 * RSRC cannot be sorted and an ARCS filter of 0: applies whenever the caller gives none.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;

import java.util.Properties;

public class DotcomFieldManager
	extends IMFieldManagerImpl
{

	public DotcomFieldManager(String table)
	{
		super(
			IMEnvBase.getEnv("FIELDSTBL"), IMEnvBase.getEnv("TYPESTBL"),
			table, new String[] { "RSRC" });
		m_filterMode = -10;
	}


	@Override
	public boolean isSortable(String field)
	{
		return !"RSRC".equals(field);
	}
	
	@Override
	public String createFilterClause(
		Session sess,
		Properties filterProp,
		String[] tables)
	{
		boolean wasFilterPropHacked = false;
		// The default goes in only for the parent's call and is removed after it, so the caller's
		// properties end as they began; an ARCS value the caller supplied is left untouched.
		if(!filterProp.containsKey("ARCS"))
		{
			wasFilterPropHacked = true;
			filterProp.setProperty("ARCS", "0:");
		}
		
		String filterAnds =
			super.createFilterClause(sess, filterProp, tables);
			
		if(wasFilterPropHacked)
		{
			filterProp.remove("ARCS");
		}
		return filterAnds;
	}
}
