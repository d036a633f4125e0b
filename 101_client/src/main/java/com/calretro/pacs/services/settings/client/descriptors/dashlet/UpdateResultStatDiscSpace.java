/*
 * Disc space result for the stat dashlet, held in two separate forms: data with its label, set and
 * read whole, and three parallel lists of names, frees and alls filled one entry at a time by add.
 * The two forms do not feed each other; add never touches data.
 */
package com.calretro.pacs.services.settings.client.descriptors.dashlet;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.util.ArrayList;
import java.util.List;

/** Disc space values for stat dashlet. <BR>
 */
public class UpdateResultStatDiscSpace extends UpdateResultStat
{
	public List<KeyValueList<String, Long>> getData()
	{
		return data;
	}

	public void setData(List<KeyValueList<String, Long>> data)
	{
		this.data = data;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	private List<KeyValueList<String, Long>> data;
	private String label;

	/**
	 * Appends to all three lists in one step, so index i in names, frees and alls always refers to
	 * the same entry; size counts names, and an index at or past it throws
	 * IndexOutOfBoundsException.
	 */
	public void add(String n, long f, long a)
	{
		names.add(n);
		frees.add(f);
		alls.add(a);
	}
	public int size()
	{
		return names.size();
	}
	/** Index starts with 0 */
	public String name(int i)
	{
		return names.get(i);
	}
	public List<String> getNames()
	{
		return names;
	}
	/** Index starts with 0 */
	public long free(int i)
	{
		return frees.get(i);
	}
	public long all(int i)
	{
		return alls.get(i);
	}

	/* <b> List<String> </b> */
	private List<String> names = new ArrayList<String>();
	/* <b>  List<Long> </b>*/
	private List<Long> frees = new ArrayList<Long>();
	/* <b>  List<Long> </b> */
	private List<Long> alls = new ArrayList<Long>();
}
