/*
 * For each saved list, looks up a map of action types through ActionDbToolbox using the list's
 * owner and name. These maps are collected from this device and from PC-type peers. The error mode
 * is LOGONLY, so a failing peer is logged and is simply absent from the merged result.
 */
package com.calretro.rmisubstitute.call.datacollector;

import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.list.SavedList;
import com.calretro.pacs.toolbox.ActionDbToolbox;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ListActionsCollector extends AbstractDataCollectorByPeerType<HashMap<SavedList, HashMap<String, HashSet<ActionType>>>> {

	public static final String CALLNAME = CALLPREFIX + "ListActions";
	private static final long serialVersionUID = 1L;

	private final List<SavedList> m_lists;

	public ListActionsCollector( List<SavedList> lists )
	{
		m_lists = lists;
	}

	@Override
	public Set<RmiPeerType> getDevTypesToCall() {
		return RmiPeerType.PC;
	}

	@Override
	protected HashMap<SavedList, HashMap<String, HashSet<ActionType>>> runSingle( RMIContext context ) throws Exception {
		HashMap<SavedList, HashMap<String, HashSet<ActionType>>> ret = new HashMap<SavedList, HashMap<String, HashSet<ActionType>>>();
		// An empty list yields an empty map, which is still non-null and so is stored under this
		// device's id. Lists that are equal under SavedList.equals keep only the last lookup.
		for( SavedList list : m_lists )
		{
			ret.put( list, ActionDbToolbox.getAllActionTypesFor( list.getListOwner(), list.getListName() ) );
		}
		return ret;
	}

	@Override
	public String getCallName()
	{
		return CALLNAME;
	}

	@Override
	protected ErrorMode getErrorMode() {
		return ErrorMode.LOGONLY;
	}
}
