/*
 * Handles per-user folder lists stored as GuiList tags under "serverConfig/guiformat/folderlist",
 * shared through INSTANCE. Lookups by list name go through loadUserTagById, and getListDescription
 * builds on it. The compound, container, filter and sort getters each reload the list that way and
 * read one part of its ListDescription. getFilterProperties then turns a filter list into
 * column-id to filter-value pairs. getUserLists and getLists read the same path but cast the
 * element to Lists instead of GuiList.
 */
package com.calretro.pacs.viewer.reader.configs;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.generate.generatedFiles.GuiList;
import com.calretro.pacs.viewer.generate.generatedFiles.ListDescription;
import com.calretro.pacs.viewer.generate.generatedFiles.Lists;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.generate.generatedFiles.WlFilter;
import com.calretro.pacs.viewer.generate.generatedFiles.WlSort;
import com.calretro.pacs.viewer.reader.ServerConfigReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ConfigIOFolderlist extends ConfigIOBase<GuiList>{

	/**
	 * The constructor is private, so other classes reach this path through this field.
	 */
	public static ConfigIOFolderlist INSTANCE = new ConfigIOFolderlist();

	private ConfigIOFolderlist() {
		super("serverConfig/guiformat/folderlist");
	}

	/**
	 * Loads the single user GuiList whose id matches name and passes doNotCache on to the reader.
	 * This is the base of every by-name getter below.
	 */
	public GuiList loadUserTagById(String user, String name, boolean doNotCache) throws OwnXMLParseException {
		return (GuiList)ServerConfigReader.loadUserTagById(user, CONFIG_TAG_PATH, name, doNotCache);
	}

	@Override
	public void saveUserTag(String user, GuiList value, boolean doNotCache) throws OwnXMLParseException {
		ServerConfigReader.saveUserTag(user, CONFIG_TAG_PATH, value, doNotCache);
	}

	@Override
	public boolean deleteTag(String user, String idValue, boolean doNotCache) {
		return ServerConfigReader.deleteTag(user, CONFIG_TAG_PATH, idValue,doNotCache);
	}

	@Override
	public void deleteTag(RootServerConfig root, String idValue) throws OwnXMLParseException {
		TagRoot.deleteTag(root, CONFIG_TAG_PATH, idValue);
	}

	@Override
	public GuiList getTag(RootServerConfig root, String idValue) throws OwnXMLParseException {
		return getTag(root, false, idValue);
	}

	@Override
	public GuiList getTag(RootServerConfig root, boolean createPath, String idValue) throws OwnXMLParseException {
		return (GuiList)root.getTag(CONFIG_TAG_PATH, createPath, idValue, false);

	}

	@Override
	public void updateTag(RootServerConfig root, TagBase value) throws OwnXMLParseException {
		ServerConfigReader.updateTag(root, CONFIG_TAG_PATH, value);
	}

	public Lists getUserLists(String user, boolean doNotCache) throws OwnXMLParseException {
		// The result is cast to Lists, not GuiList, so a different stored type throws
		// ClassCastException here.
		Lists ret = (Lists)ServerConfigReader.loadUserTag(user, CONFIG_TAG_PATH, doNotCache);
		return ret;

	}

	public Lists getLists(RootServerConfig root, boolean createPath) throws OwnXMLParseException {
		// Unlike getTag, this passes no id value and casts the result to Lists.
		Lists ret = (Lists)root.getTag(CONFIG_TAG_PATH, createPath, null, false);
		return ret;
	}

	/**
	 * @return list of existing folder names for the user
	 */
	public List<String> getNameList(String user, boolean doNotCache) throws OwnXMLParseException {
		// Returns an empty list, not null, when the user has no stored lists. Entries that are not
		// GuiList are skipped.
		List<String> ret = new ArrayList<String>();
		List<TagBase> wlList = ServerConfigReader.loadUserTagList(user, CONFIG_TAG_PATH, doNotCache);
		if (wlList != null) {
			for (TagBase tag : wlList) {
				if (tag instanceof GuiList) {
					ret.add(((GuiList)tag).getName());
				}
			}
		}
		return ret;
	}

	/**
	 * @return list description of the list with name listName, or null if there is none
	 */

	public ListDescription getListDescription(String user, String listName, boolean doNotCache) throws OwnXMLParseException {
		// Each call reloads the list by name. If no list has that name, the result is null.
		GuiList wl = loadUserTagById(user, listName, doNotCache);
		if (wl != null) {
			ListDescription ld = wl.getListdescription();
			return ld;
		}
		return null;
	}
	public String getListName(String user, String listName, boolean doNotCache) throws OwnXMLParseException {
		// Returns the stored name of the list found for listName, or null when no list is found.
		GuiList wl = loadUserTagById(user, listName, doNotCache);
		if (wl != null) {
			return wl.getName();
		}
		return null;
	}

	/**
	 * @return compound entries of the list with name listName, or null if there are none
	 */

	public String[] getCompoundArray(String user, String listName, boolean doNotCache) throws OwnXMLParseException {
		ListDescription desc = null;
		List<String> compList = null;
		// Assignments inside the condition rely on short-circuit evaluation, so desc is only read
		// when it is non-null. A compound list ["a","b"] becomes a two-element array, while an
		// empty or missing list gives null, not an empty array.
		if ( (desc = getListDescription(user, listName, doNotCache)) != null
		&& (compList = desc.getCompoundListString()) != null && compList.size() > 0) {
			String[] ret = compList.toArray(new String[]{});
			return ret;
		}
		return null;
	}
	public String[] getContainerArray(String user, String listName, boolean doNotCache) throws OwnXMLParseException {
		ListDescription desc = null;
		List<String> containerList = null;
		if ( (desc = getListDescription(user, listName, doNotCache)) != null
		&& (containerList = desc.getContainerListString()) != null && containerList.size() > 0) {
			String[] ret = containerList.toArray(new String[]{});
			return ret;
		}
		return null;
	}

	public List<WlFilter> getFilters(String user, String listName, boolean doNotCache) throws OwnXMLParseException {
		ListDescription desc = null;
		// Unlike the array getters, this returns the description's filter list as it is, empty or
		// not.
		if ((desc = getListDescription(user, listName, doNotCache)) != null) {
			return desc.getFilterList();
		}
		return null;

	}

	public List<WlSort> getSorts(String user, String listName, boolean doNotCache) throws OwnXMLParseException {
		ListDescription desc = null;
		if ((desc = getListDescription(user, listName, doNotCache)) != null) {
			return desc.getSortList();
		}
		return null;

	}

	public Properties getFilterProperties(String user, String listName, boolean doNotCache) throws OwnXMLParseException {
		return getFilterProperties(getFilters(user, listName, doNotCache));
	}

	public Properties getFilterProperties(List<WlFilter> filters) throws OwnXMLParseException {
		if (filters == null) {
			return null;
		}
		// Keys are column ids, so a later filter with the same colid overwrites an earlier one.
		// For example, (colA,"x") then (colA,"y") leaves colA=y. Properties rejects null keys and
		// values with NullPointerException.
		Properties ret = new Properties();
		for (WlFilter wlFilter : filters) {
			ret.setProperty(wlFilter.getColid(), wlFilter.getFilterValue());
		}
		return ret;
	}

}
