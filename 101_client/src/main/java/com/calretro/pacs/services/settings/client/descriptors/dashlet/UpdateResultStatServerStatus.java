package com.calretro.pacs.services.settings.client.descriptors.dashlet;

import java.util.ArrayList;

/** A part of stat dashlet. Contains parameters describing the target chart/grid. <BR>
 */
public class UpdateResultStatServerStatus extends UpdateResultStat
{
	/**
	 * Keeps four parallel lists in step with one entry per call, so the same index refers to the
	 * same server in every getter. The arrays are stored as passed, not copied.
	 */
	public void add(String n, String[] s, String[] u, String su)
	{
		names.add(n);
		status.add(s);
		uptimes.add(u);
		uptime.add(su);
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
	/** Index starts with 0 */
	public String[] status(int i)
	{
		return status.get(i);
	}
	/** Index starts with 0 */
	public String[] uptimes(int i)
	{
		return uptimes.get(i);
	}
	/** Index starts with 0
	 *
	 * Uptime.
	 */
	public String uptime(int i)
	{
		// Returns the single uptime string, not the array that uptimes(i) returns.
		return uptime.get(i);
	}

	/* <b> List<String> </b> */
	private ArrayList<String> uptime = new ArrayList<String>();
	/* <b>  List<String> </b> */
	private ArrayList<String> names = new ArrayList<String>();
	/* <b>  List<String[]> </b> */
	private ArrayList<String[]> status = new ArrayList<String[]>();
	/* <b>  List<String[]> </b> */
	private ArrayList<String[]> uptimes = new ArrayList<String[]>();
}
