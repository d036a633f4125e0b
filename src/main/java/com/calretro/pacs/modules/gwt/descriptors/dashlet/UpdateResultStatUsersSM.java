/*
 * Stores user rows column by column in five parallel lists, so index i across userid, username,
 * group, address and time forms one row. add appends one value to each list so they stay the same
 * length, and the indexed getters read row i back, throwing IndexOutOfBoundsException outside 0 to
 * size()-1. The whole table converts to and from a HashMap keyed by column name.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class UpdateResultStatUsersSM implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String USERID = "userid";
	private static final String USERNAME = "username";
	private static final String GROUP = "group";
	private static final String ADDRESS = "address"; 
	private static final String TIME = "time"; 

	public HashMap<String, ArrayList<String>> toRmiCompatible()
	{
		// Puts the live lists into the map without copying, so later adds show up in a map already
		// returned.
		HashMap<String, ArrayList<String>> res = new HashMap<String, ArrayList <String>>();
		res.put(USERID, userid);
		res.put(USERNAME, username);
		res.put(GROUP, group); 
		res.put(ADDRESS, address);
		res.put(TIME, time);
		return res;
	}
	
	public static UpdateResultStatUsersSM fromRmiCompatible(HashMap<String, ArrayList<String>> rmiRes)
	{
		UpdateResultStatUsersSM res = new UpdateResultStatUsersSM();
		
		// A key missing from the map leaves that column null, and a later add or getter on it
		// throws NullPointerException.
		res.userid = rmiRes.get(USERID);
		res.username = rmiRes.get(USERNAME);
		res.group = rmiRes.get(GROUP); 
		res.address = rmiRes.get(ADDRESS);
		res.time = rmiRes.get(TIME);
	
		return res;
	}
	
	
	private ArrayList<String> userid = new ArrayList<String> ();
	private ArrayList<String> username = new ArrayList<String> ();
	private ArrayList<String> group = new ArrayList<String> ();
	private ArrayList<String> address = new ArrayList<String> ();
	private ArrayList<String> time = new ArrayList<String> ();
	
	public void add(String id, String n, String g, String addr, String t)
	{
		userid.add(id);
		username.add(n);
		group.add(g);
		address.add(addr);
		time.add(t);
	}
	
	public String getUserid(int i)
	{
		return userid.get(i);
	}
	
	public String getUsername(int i)
	{
		return username.get(i);
	}
	
	public String getGroup(int i)
	{
		return group.get(i);
	}
	
	public String getAddr(int i)
	{
		return address.get(i);
	}
	
	public String getTime(int i)
	{
		return time.get(i);
	}
	
	public int size()
	{
		return userid.size();
	}
}
