package com.calretro.pacs.services.settings.client.descriptors.dashlet;

import java.util.ArrayList;

/** A part of stat dashlet. Contains parameters describing the target chart/grid. <BR>
 */
public class UpdateResultStatUsers extends UpdateResultStat
{
	/**
	 * Appends one entry across five parallel lists. Every getter called with the same index
	 * returns fields of that one entry.
	 */
	public void add(String id, String n, String g, String addr, String t)
	{
		userid.add(id);
		username.add(n);
		group.add(g);
		address.add(addr);
		time.add(t);
	}
	/** Index starts with 0 */
	public String getUserid(int i)
	{
		return userid.get(i);
	}
	/** Index starts with 0 */
	public String getUsername(int i)
	{
		return username.get(i);
	}
	/** Index starts with 0 */
	public String getGroup(int i)
	{
		return group.get(i);
	}
	/** Index starts with 0 */
	public String getAddr(int i)
	{
		return address.get(i);
	}
	/** Index starts with 0 */
	public String getTime(int i)
	{
		return time.get(i);
	}
	/**
	 * Counts userid only. This matches the other lists as long as entries are added only through
	 * add.
	 */
	public int size()
	{
		return userid.size();
	}

	/* <b> List<String> </b> */
	private ArrayList<String> userid = new ArrayList<String>();
	/* <b>  List<String> </b> */
	private ArrayList<String> username = new ArrayList<String>();
	/* <b>  List<String> </b> */
	private ArrayList<String> group = new ArrayList<String>();
	/* <b>  List<String> </b> */
	private ArrayList<String> address = new ArrayList<String>();
	/* <b>  List<String> </b> */
	private ArrayList<String> time = new ArrayList<String>();
}
