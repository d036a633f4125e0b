/*
 * Holds one XML element whose children are all GuiList entries, each filed under one of 27 fixed
 * child tag names. The constructor registers those names with the superclass TagComplex, each
 * typed "GuiList". getNewTagClass turns an accepted name into a new GuiList and rejects any other
 * name with OwnXMLParseException. getClone rebuilds the element through a private constructor and
 * clones each child in turn. Each name then gets five typed accessors: single get, single set,
 * lookup by id, list get and list set. They cast between TagBase and GuiList around the inherited
 * getFirst, add, getFirstById, getList and addList calls.
 */
package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * The class declares no fields of its own; every child lives in the superclass, keyed by its tag
 * name string, and the id, validFields, wrapTag and list used by getClone are inherited members.
 */
public class Lists extends TagComplex
{
	public Lists()
	{
		// Each of the 27 TagType entries pairs a child name with the type name "GuiList" and the
		// same two flags, true and false. A name added here also needs a case in getNewTagClass
		// and its own accessors, because the switch and the string literals below repeat each name
		// exactly. For example, "otherlists_nukedstudies" and "nukestudies" are different
		// spellings, and each one must stay as it is.
		super(new TagType[]{new TagType("worklist", "GuiList", true, false), new TagType("otherlists_worklist", "GuiList", true, false), new TagType("otherlists_corrections_expired", "GuiList", true, false), new TagType("otherlists_corrections_matching", "GuiList", true, false), new TagType("otherlists_grouporders", "GuiList", true, false), new TagType("otherlists_folders", "GuiList", true, false), new TagType("otherlists_logs", "GuiList", true, false), new TagType("otherlists_doctypes", "GuiList", true, false), new TagType("otherlists_users", "GuiList", true, false), new TagType("otherlists_groups", "GuiList", true, false), new TagType("otherlists_archive", "GuiList", true, false), new TagType("otherlists_mcs", "GuiList", true, false), new TagType("otherlists_nukedstudies", "GuiList", true, false), new TagType("otherlists_tasks", "GuiList", true, false), new TagType("corrections_expired", "GuiList", true, false), new TagType("corrections_more", "GuiList", true, false), new TagType("corrections_matching", "GuiList", true, false), new TagType("grouporders", "GuiList", true, false), new TagType("folders", "GuiList", true, false), new TagType("logs", "GuiList", true, false), new TagType("doctypes", "GuiList", true, false), new TagType("users", "GuiList", true, false), new TagType("groups", "GuiList", true, false), new TagType("archive", "GuiList", true, false), new TagType("mcs", "GuiList", true, false), new TagType("tasks", "GuiList", true, false), new TagType("nukestudies", "GuiList", true, false)});
	}

	/**
	 * Maps a child tag name to a new GuiList. Each call builds a fresh instance, so two children
	 * with the same name never share one object.
	 */
	public TagBase getNewTagClass(String tagName) throws OwnXMLParseException
	{
		// A String switch compares with equals, so matching is exact and case-sensitive:
		// "Worklist" misses every case and reaches the exception. A null tagName throws
		// NullPointerException here rather than OwnXMLParseException.
		switch (tagName)
		{
		case "worklist":
			return new GuiList();
		case "otherlists_worklist":
			return new GuiList();
		case "otherlists_corrections_expired":
			return new GuiList();
		case "otherlists_corrections_matching":
			return new GuiList();
		case "otherlists_grouporders":
			return new GuiList();
		case "otherlists_folders":
			return new GuiList();
		case "otherlists_logs":
			return new GuiList();
		case "otherlists_doctypes":
			return new GuiList();
		case "otherlists_users":
			return new GuiList();
		case "otherlists_groups":
			return new GuiList();
		case "otherlists_archive":
			return new GuiList();
		case "otherlists_mcs":
			return new GuiList();
		case "otherlists_nukedstudies":
			return new GuiList();
		case "otherlists_tasks":
			return new GuiList();
		case "corrections_expired":
			return new GuiList();
		case "corrections_more":
			return new GuiList();
		case "corrections_matching":
			return new GuiList();
		case "grouporders":
			return new GuiList();
		case "folders":
			return new GuiList();
		case "logs":
			return new GuiList();
		case "doctypes":
			return new GuiList();
		case "users":
			return new GuiList();
		case "groups":
			return new GuiList();
		case "archive":
			return new GuiList();
		case "mcs":
			return new GuiList();
		case "tasks":
			return new GuiList();
		case "nukestudies":
			return new GuiList();
		}
		// Reached only when no case matched. The message wraps the rejected name in angle
		// brackets, so an input of "foo" gives "Invalid tag name: <foo>".
		throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
	}

	/**
	 * Called only by getClone. It hands the existing id and validFields references to the
	 * superclass, instead of building the 27 TagType entries again as the public constructor does.
	 */
	private Lists(String id, TagType[] validFields)
	{
		super(id, validFields);
	}

	/**
	 * Builds a new Lists with the same id, allowed names and wrap tag, then re-adds every child
	 * pair in the order the inherited list yields them.
	 */
	public TagBase getClone() throws OwnXMLParseException
	{
		Lists ret = new Lists(id, validFields);
		ret.setWrapTag(wrapTag);
		for (NameTagPair elem : list)
		{
			TagBase tag = elem.getTag();
			// A pair whose tag is null keeps its name and stays null in the copy. Any other tag is
			// added as the result of its own getClone, not as the original object. An exception
			// from any child's clone propagates, and the partly built copy is abandoned.
			ret.add(elem.getName(), tag == null ? null : tag.getClone());
		}
		return ret;
	}


	public GuiList getWorklist()
	{
		// The cast turns the inherited TagBase result into a GuiList. If a child stored under
		// "worklist" is some other TagBase type, this line throws ClassCastException; a null
		// result passes through the cast as null.
		return (GuiList) getFirst("worklist");
	}

	public void setWorklist(GuiList worklist) throws OwnXMLParseException
	{
		add("worklist", worklist);
	}

	public GuiList getWorklistById(String id)
	{
		return (GuiList) getFirstById("worklist", id);
	}

	public List<GuiList> getWorklistList()
	{
		// A new ArrayList is filled on every call. Adding to or removing from the returned list
		// leaves the stored children as they were, but its elements are the same GuiList instances
		// that stay stored.
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("worklist"))
			list.add((GuiList) tag);
		return list;
	}

	public void setWorklistList(List<GuiList> worklistList) throws OwnXMLParseException
	{
		// The copy into a List<TagBase> is needed because Java generics are invariant: a
		// List<GuiList> cannot be passed where addList expects a List<TagBase>. Elements keep the
		// caller's order, and null elements are copied as they are.
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : worklistList)
			list.add(tag);
		addList("worklist", list);
	}

	public GuiList getOtherlists_worklist()
	{
		// When several otherlists_worklist children exist, only the one that getFirst selects
		// comes back. Use getOtherlists_worklistList to reach all of them.
		return (GuiList) getFirst("otherlists_worklist");
	}

	public void setOtherlists_worklist(GuiList otherlists_worklist) throws OwnXMLParseException
	{
		add("otherlists_worklist", otherlists_worklist);
	}

	public GuiList getOtherlists_worklistById(String id)
	{
		return (GuiList) getFirstById("otherlists_worklist", id);
	}

	public List<GuiList> getOtherlists_worklistList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("otherlists_worklist"))
			list.add((GuiList) tag);
		return list;
	}

	public void setOtherlists_worklistList(List<GuiList> otherlists_worklistList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		// A null otherlists_worklistList throws NullPointerException at this loop, before addList
		// runs, so the stored children are not touched.
		for (GuiList tag : otherlists_worklistList)
			list.add(tag);
		addList("otherlists_worklist", list);
	}

	public GuiList getOtherlists_corrections_expired()
	{
		return (GuiList) getFirst("otherlists_corrections_expired");
	}

	public void setOtherlists_corrections_expired(GuiList otherlists_corrections_expired) throws OwnXMLParseException
	{
		// This literal must match the constructor's entry character for character. A typo would
		// file the child under a name that is absent from the allowed names.
		add("otherlists_corrections_expired", otherlists_corrections_expired);
	}

	public GuiList getOtherlists_corrections_expiredById(String id)
	{
		// The id is passed on unchanged, and the inherited getFirstById decides which child
		// matches. The result gets the same GuiList cast as the plain getter.
		return (GuiList) getFirstById("otherlists_corrections_expired", id);
	}

	public List<GuiList> getOtherlists_corrections_expiredList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("otherlists_corrections_expired"))
			list.add((GuiList) tag);
		return list;
	}

	public void setOtherlists_corrections_expiredList(List<GuiList> otherlists_corrections_expiredList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : otherlists_corrections_expiredList)
			list.add(tag);
		addList("otherlists_corrections_expired", list);
	}

	public GuiList getOtherlists_corrections_matching()
	{
		return (GuiList) getFirst("otherlists_corrections_matching");
	}

	public void setOtherlists_corrections_matching(GuiList otherlists_corrections_matching) throws OwnXMLParseException
	{
		add("otherlists_corrections_matching", otherlists_corrections_matching);
	}

	public GuiList getOtherlists_corrections_matchingById(String id)
	{
		return (GuiList) getFirstById("otherlists_corrections_matching", id);
	}

	public List<GuiList> getOtherlists_corrections_matchingList()
	{
		// Each element is cast as it is copied. A wrongly typed child stops the loop partway with
		// ClassCastException, and no list is returned.
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("otherlists_corrections_matching"))
			list.add((GuiList) tag);
		return list;
	}

	public void setOtherlists_corrections_matchingList(List<GuiList> otherlists_corrections_matchingList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : otherlists_corrections_matchingList)
			list.add(tag);
		addList("otherlists_corrections_matching", list);
	}

	public GuiList getOtherlists_grouporders()
	{
		return (GuiList) getFirst("otherlists_grouporders");
	}

	public void setOtherlists_grouporders(GuiList otherlists_grouporders) throws OwnXMLParseException
	{
		// Any OwnXMLParseException raised by the inherited add reaches the caller unchanged,
		// because this method neither catches nor wraps it.
		add("otherlists_grouporders", otherlists_grouporders);
	}

	public GuiList getOtherlists_groupordersById(String id)
	{
		return (GuiList) getFirstById("otherlists_grouporders", id);
	}

	public List<GuiList> getOtherlists_groupordersList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("otherlists_grouporders"))
			list.add((GuiList) tag);
		return list;
	}

	public void setOtherlists_groupordersList(List<GuiList> otherlists_groupordersList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : otherlists_groupordersList)
			list.add(tag);
		addList("otherlists_grouporders", list);
	}

	public GuiList getOtherlists_folders()
	{
		return (GuiList) getFirst("otherlists_folders");
	}

	public void setOtherlists_folders(GuiList otherlists_folders) throws OwnXMLParseException
	{
		add("otherlists_folders", otherlists_folders);
	}

	public GuiList getOtherlists_foldersById(String id)
	{
		return (GuiList) getFirstById("otherlists_folders", id);
	}

	public List<GuiList> getOtherlists_foldersList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("otherlists_folders"))
			list.add((GuiList) tag);
		return list;
	}

	public void setOtherlists_foldersList(List<GuiList> otherlists_foldersList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : otherlists_foldersList)
			list.add(tag);
		// With an empty otherlists_foldersList the loop adds nothing, and addList still runs with
		// an empty list; the call is not skipped.
		addList("otherlists_folders", list);
	}

	public GuiList getOtherlists_logs()
	{
		return (GuiList) getFirst("otherlists_logs");
	}

	public void setOtherlists_logs(GuiList otherlists_logs) throws OwnXMLParseException
	{
		add("otherlists_logs", otherlists_logs);
	}

	public GuiList getOtherlists_logsById(String id)
	{
		return (GuiList) getFirstById("otherlists_logs", id);
	}

	public List<GuiList> getOtherlists_logsList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("otherlists_logs"))
			list.add((GuiList) tag);
		return list;
	}

	public void setOtherlists_logsList(List<GuiList> otherlists_logsList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		// The new list holds the caller's GuiList references, not copies, so addList receives the
		// very objects that were passed in.
		for (GuiList tag : otherlists_logsList)
			list.add(tag);
		addList("otherlists_logs", list);
	}

	public GuiList getOtherlists_doctypes()
	{
		// All five accessors of this group and the switch above spell "otherlists_doctypes" the
		// same way; renaming it means changing every one of those literals together.
		return (GuiList) getFirst("otherlists_doctypes");
	}

	public void setOtherlists_doctypes(GuiList otherlists_doctypes) throws OwnXMLParseException
	{
		add("otherlists_doctypes", otherlists_doctypes);
	}

	public GuiList getOtherlists_doctypesById(String id)
	{
		return (GuiList) getFirstById("otherlists_doctypes", id);
	}

	public List<GuiList> getOtherlists_doctypesList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("otherlists_doctypes"))
			list.add((GuiList) tag);
		return list;
	}

	public void setOtherlists_doctypesList(List<GuiList> otherlists_doctypesList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : otherlists_doctypesList)
			list.add(tag);
		addList("otherlists_doctypes", list);
	}

	public GuiList getOtherlists_users()
	{
		return (GuiList) getFirst("otherlists_users");
	}

	public void setOtherlists_users(GuiList otherlists_users) throws OwnXMLParseException
	{
		add("otherlists_users", otherlists_users);
	}

	public GuiList getOtherlists_usersById(String id)
	{
		return (GuiList) getFirstById("otherlists_users", id);
	}

	public List<GuiList> getOtherlists_usersList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		// Worked case: if getList yields three GuiList children, the loop returns a three-element
		// list in that same order.
		for (TagBase tag : getList("otherlists_users"))
			list.add((GuiList) tag);
		return list;
	}

	public void setOtherlists_usersList(List<GuiList> otherlists_usersList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : otherlists_usersList)
			list.add(tag);
		addList("otherlists_users", list);
	}

	public GuiList getOtherlists_groups()
	{
		return (GuiList) getFirst("otherlists_groups");
	}

	public void setOtherlists_groups(GuiList otherlists_groups) throws OwnXMLParseException
	{
		// Passing null forwards a null tag to add. getClone above is written to handle pairs whose
		// tag is null and copies them as null.
		add("otherlists_groups", otherlists_groups);
	}

	public GuiList getOtherlists_groupsById(String id)
	{
		return (GuiList) getFirstById("otherlists_groups", id);
	}

	public List<GuiList> getOtherlists_groupsList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("otherlists_groups"))
			list.add((GuiList) tag);
		return list;
	}

	public void setOtherlists_groupsList(List<GuiList> otherlists_groupsList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : otherlists_groupsList)
			list.add(tag);
		addList("otherlists_groups", list);
	}

	public GuiList getOtherlists_archive()
	{
		return (GuiList) getFirst("otherlists_archive");
	}

	public void setOtherlists_archive(GuiList otherlists_archive) throws OwnXMLParseException
	{
		add("otherlists_archive", otherlists_archive);
	}

	public GuiList getOtherlists_archiveById(String id)
	{
		return (GuiList) getFirstById("otherlists_archive", id);
	}

	public List<GuiList> getOtherlists_archiveList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("otherlists_archive"))
			list.add((GuiList) tag);
		return list;
	}

	public void setOtherlists_archiveList(List<GuiList> otherlists_archiveList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : otherlists_archiveList)
			list.add(tag);
		// As in every list setter here, the whole batch goes to addList in one call rather than
		// through add once per element.
		addList("otherlists_archive", list);
	}

	public GuiList getOtherlists_mcs()
	{
		// The cast depends on the pairing set up above: the constructor types every name
		// "GuiList", and getNewTagClass builds only GuiList. A name given another type there would
		// break this cast.
		return (GuiList) getFirst("otherlists_mcs");
	}

	public void setOtherlists_mcs(GuiList otherlists_mcs) throws OwnXMLParseException
	{
		add("otherlists_mcs", otherlists_mcs);
	}

	public GuiList getOtherlists_mcsById(String id)
	{
		return (GuiList) getFirstById("otherlists_mcs", id);
	}

	public List<GuiList> getOtherlists_mcsList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("otherlists_mcs"))
			list.add((GuiList) tag);
		return list;
	}

	public void setOtherlists_mcsList(List<GuiList> otherlists_mcsList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : otherlists_mcsList)
			list.add(tag);
		addList("otherlists_mcs", list);
	}

	public GuiList getOtherlists_nukedstudies()
	{
		return (GuiList) getFirst("otherlists_nukedstudies");
	}

	public void setOtherlists_nukedstudies(GuiList otherlists_nukedstudies) throws OwnXMLParseException
	{
		add("otherlists_nukedstudies", otherlists_nukedstudies);
	}

	public GuiList getOtherlists_nukedstudiesById(String id)
	{
		return (GuiList) getFirstById("otherlists_nukedstudies", id);
	}

	public List<GuiList> getOtherlists_nukedstudiesList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("otherlists_nukedstudies"))
			list.add((GuiList) tag);
		return list;
	}

	public void setOtherlists_nukedstudiesList(List<GuiList> otherlists_nukedstudiesList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : otherlists_nukedstudiesList)
			list.add(tag);
		// addList receives a List<TagBase> built during this call. The caller can reuse or clear
		// otherlists_nukedstudiesList afterwards without changing the list that was passed on.
		addList("otherlists_nukedstudies", list);
	}

	public GuiList getOtherlists_tasks()
	{
		return (GuiList) getFirst("otherlists_tasks");
	}

	public void setOtherlists_tasks(GuiList otherlists_tasks) throws OwnXMLParseException
	{
		add("otherlists_tasks", otherlists_tasks);
	}

	public GuiList getOtherlists_tasksById(String id)
	{
		// Matching by id is done entirely by the inherited getFirstById; this method adds only the
		// cast, which lets a null result through.
		return (GuiList) getFirstById("otherlists_tasks", id);
	}

	public List<GuiList> getOtherlists_tasksList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("otherlists_tasks"))
			list.add((GuiList) tag);
		return list;
	}

	public void setOtherlists_tasksList(List<GuiList> otherlists_tasksList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : otherlists_tasksList)
			list.add(tag);
		addList("otherlists_tasks", list);
	}

	public GuiList getCorrections_expired()
	{
		// This reads "corrections_expired", not "otherlists_corrections_expired", so a child
		// stored under the prefixed name is not returned here.
		return (GuiList) getFirst("corrections_expired");
	}

	public void setCorrections_expired(GuiList corrections_expired) throws OwnXMLParseException
	{
		add("corrections_expired", corrections_expired);
	}

	public GuiList getCorrections_expiredById(String id)
	{
		return (GuiList) getFirstById("corrections_expired", id);
	}

	public List<GuiList> getCorrections_expiredList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("corrections_expired"))
			list.add((GuiList) tag);
		return list;
	}

	public void setCorrections_expiredList(List<GuiList> corrections_expiredList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : corrections_expiredList)
			list.add(tag);
		addList("corrections_expired", list);
	}

	public GuiList getCorrections_more()
	{
		return (GuiList) getFirst("corrections_more");
	}

	public void setCorrections_more(GuiList corrections_more) throws OwnXMLParseException
	{
		// corrections_more has no otherlists_ counterpart among the 27 names, so this is the only
		// group that stores under it.
		add("corrections_more", corrections_more);
	}

	public GuiList getCorrections_moreById(String id)
	{
		return (GuiList) getFirstById("corrections_more", id);
	}

	public List<GuiList> getCorrections_moreList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("corrections_more"))
			list.add((GuiList) tag);
		return list;
	}

	public void setCorrections_moreList(List<GuiList> corrections_moreList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : corrections_moreList)
			list.add(tag);
		addList("corrections_more", list);
	}

	public GuiList getCorrections_matching()
	{
		return (GuiList) getFirst("corrections_matching");
	}

	public void setCorrections_matching(GuiList corrections_matching) throws OwnXMLParseException
	{
		add("corrections_matching", corrections_matching);
	}

	public GuiList getCorrections_matchingById(String id)
	{
		return (GuiList) getFirstById("corrections_matching", id);
	}

	public List<GuiList> getCorrections_matchingList()
	{
		// Worked case: if getList yields a GuiList and then another GuiList, the result is a
		// two-element list in the same order. A single non-GuiList among them throws instead.
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("corrections_matching"))
			list.add((GuiList) tag);
		return list;
	}

	public void setCorrections_matchingList(List<GuiList> corrections_matchingList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : corrections_matchingList)
			list.add(tag);
		addList("corrections_matching", list);
	}

	public GuiList getGrouporders()
	{
		return (GuiList) getFirst("grouporders");
	}

	public void setGrouporders(GuiList grouporders) throws OwnXMLParseException
	{
		add("grouporders", grouporders);
	}

	public GuiList getGroupordersById(String id)
	{
		return (GuiList) getFirstById("grouporders", id);
	}

	public List<GuiList> getGroupordersList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("grouporders"))
			list.add((GuiList) tag);
		return list;
	}

	public void setGroupordersList(List<GuiList> groupordersList) throws OwnXMLParseException
	{
		// The temporary list is typed List<TagBase> only to satisfy addList. Its elements are
		// still GuiList instances, which is what the cast in getGroupordersList expects when it
		// reads them back.
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : groupordersList)
			list.add(tag);
		addList("grouporders", list);
	}

	public GuiList getFolders()
	{
		// Like every single getter here, this returns at most one child, and it returns the stored
		// object itself, not a copy.
		return (GuiList) getFirst("folders");
	}

	public void setFolders(GuiList folders) throws OwnXMLParseException
	{
		add("folders", folders);
	}

	public GuiList getFoldersById(String id)
	{
		return (GuiList) getFirstById("folders", id);
	}

	public List<GuiList> getFoldersList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("folders"))
			list.add((GuiList) tag);
		return list;
	}

	public void setFoldersList(List<GuiList> foldersList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : foldersList)
			list.add(tag);
		addList("folders", list);
	}

	public GuiList getLogs()
	{
		return (GuiList) getFirst("logs");
	}

	public void setLogs(GuiList logs) throws OwnXMLParseException
	{
		// The argument goes to add as it is; a GuiList built in code is accepted the same way as
		// one created through getNewTagClass.
		add("logs", logs);
	}

	public GuiList getLogsById(String id)
	{
		// For a lookup by id, the name "logs" narrows the search the inherited method performs.
		// Passing the id of a child stored under "otherlists_logs" is a separate matter left to
		// getFirstById.
		return (GuiList) getFirstById("logs", id);
	}

	public List<GuiList> getLogsList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("logs"))
			list.add((GuiList) tag);
		return list;
	}

	public void setLogsList(List<GuiList> logsList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : logsList)
			list.add(tag);
		addList("logs", list);
	}

	public GuiList getDoctypes()
	{
		return (GuiList) getFirst("doctypes");
	}

	public void setDoctypes(GuiList doctypes) throws OwnXMLParseException
	{
		add("doctypes", doctypes);
	}

	public GuiList getDoctypesById(String id)
	{
		return (GuiList) getFirstById("doctypes", id);
	}

	public List<GuiList> getDoctypesList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		// The loop variable is typed TagBase, so the explicit cast is the only place where the
		// GuiList type is enforced when reading.
		for (TagBase tag : getList("doctypes"))
			list.add((GuiList) tag);
		return list;
	}

	public void setDoctypesList(List<GuiList> doctypesList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : doctypesList)
			list.add(tag);
		addList("doctypes", list);
	}

	public GuiList getUsers()
	{
		return (GuiList) getFirst("users");
	}

	public void setUsers(GuiList users) throws OwnXMLParseException
	{
		// Because every group stores GuiList, a single GuiList object could be handed to several
		// setters; this method does not check for that.
		add("users", users);
	}

	public GuiList getUsersById(String id)
	{
		return (GuiList) getFirstById("users", id);
	}

	public List<GuiList> getUsersList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("users"))
			list.add((GuiList) tag);
		return list;
	}

	public void setUsersList(List<GuiList> usersList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : usersList)
			list.add(tag);
		// The name literal is the only thing separating this setter from setOtherlists_usersList,
		// which passes "otherlists_users" to the same addList.
		addList("users", list);
	}

	public GuiList getGroups()
	{
		return (GuiList) getFirst("groups");
	}

	public void setGroups(GuiList groups) throws OwnXMLParseException
	{
		add("groups", groups);
	}

	public GuiList getGroupsById(String id)
	{
		return (GuiList) getFirstById("groups", id);
	}

	public List<GuiList> getGroupsList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("groups"))
			list.add((GuiList) tag);
		// The returned list is independent of the stored children, so sorting or filtering it for
		// display changes nothing in this element.
		return list;
	}

	public void setGroupsList(List<GuiList> groupsList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : groupsList)
			list.add(tag);
		addList("groups", list);
	}

	public GuiList getArchive()
	{
		return (GuiList) getFirst("archive");
	}

	public void setArchive(GuiList archive) throws OwnXMLParseException
	{
		// Calling getArchive afterwards reads through getFirst, so the value read back is
		// whichever "archive" child getFirst picks, not necessarily this argument.
		add("archive", archive);
	}

	public GuiList getArchiveById(String id)
	{
		return (GuiList) getFirstById("archive", id);
	}

	public List<GuiList> getArchiveList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("archive"))
			list.add((GuiList) tag);
		return list;
	}

	public void setArchiveList(List<GuiList> archiveList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : archiveList)
			list.add(tag);
		addList("archive", list);
	}

	public GuiList getMcs()
	{
		return (GuiList) getFirst("mcs");
	}

	public void setMcs(GuiList mcs) throws OwnXMLParseException
	{
		// This passes the same name that getNewTagClass accepts as "mcs". Children made by parsing
		// and children set here share one name, and the same accessors reach both.
		add("mcs", mcs);
	}

	public GuiList getMcsById(String id)
	{
		return (GuiList) getFirstById("mcs", id);
	}

	public List<GuiList> getMcsList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("mcs"))
			list.add((GuiList) tag);
		return list;
	}

	public void setMcsList(List<GuiList> mcsList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : mcsList)
			list.add(tag);
		addList("mcs", list);
	}

	public GuiList getTasks()
	{
		return (GuiList) getFirst("tasks");
	}

	public void setTasks(GuiList tasks) throws OwnXMLParseException
	{
		add("tasks", tasks);
	}

	public GuiList getTasksById(String id)
	{
		return (GuiList) getFirstById("tasks", id);
	}

	public List<GuiList> getTasksList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("tasks"))
			list.add((GuiList) tag);
		return list;
	}

	public void setTasksList(List<GuiList> tasksList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : tasksList)
			list.add(tag);
		// A list containing a null element hands that null to addList; reading it back through
		// getTasksList would then add null to the result, since casting null succeeds.
		addList("tasks", list);
	}

	public GuiList getNukestudies()
	{
		// "nukestudies" is spelled without the "d" used in "otherlists_nukedstudies". Each
		// spelling matches its own constructor entry, so the two groups stay separate.
		return (GuiList) getFirst("nukestudies");
	}

	public void setNukestudies(GuiList nukestudies) throws OwnXMLParseException
	{
		add("nukestudies", nukestudies);
	}

	public GuiList getNukestudiesById(String id)
	{
		return (GuiList) getFirstById("nukestudies", id);
	}

	public List<GuiList> getNukestudiesList()
	{
		List<GuiList> list = new ArrayList<GuiList>();
		for (TagBase tag : getList("nukestudies"))
			list.add((GuiList) tag);
		return list;
	}

	public void setNukestudiesList(List<GuiList> nukestudiesList) throws OwnXMLParseException
	{
		List<TagBase> list = new ArrayList<TagBase>();
		for (GuiList tag : nukestudiesList)
			list.add(tag);
		// This is the last of the 27 list setters. A name added to the constructor needs this same
		// five-method block, with its literal spelled the same in each method.
		addList("nukestudies", list);
	}

}
