/*
 * Stores each user's dashboard widgets (dashlets) as .rec property files in a per-user, per-device
 * directory, and tracks pinned worklists in a worklist.links file in that directory. The links
 * file holds a count and indexed listnameN/ownernameN pairs that are kept contiguous from 0.
 * loadDashlet turns a .rec file into the matching DashletBase subclass, the updateDashlet
 * overloads write edits back, and getUserDashlets lists a device directory and creates defaults
 * when it holds no dashlets. pinWorklist and the delete methods edit the links file, and
 * getWorklistLinks reassigns the owner of each link before a worklist dashlet is built.
 * updateDashBoard works out live values for each requested dashlet from the table broker, the
 * messaging backend, the task daemon or DashletUpdater. Every method rereads the files it needs,
 * so no state is kept between calls.
 */
package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.common.descriptors.settings.dashlet.DashletBase;
import com.calretro.pacs.common.descriptors.settings.dashlet.DashletBaseRefresh;
import com.calretro.pacs.common.descriptors.settings.dashlet.DashletGenericTable;
import com.calretro.pacs.common.descriptors.settings.dashlet.DashletMessages;
import com.calretro.pacs.common.descriptors.settings.dashlet.DashletStat;
import com.calretro.pacs.common.descriptors.settings.dashlet.DashletStatFloatValue;
import com.calretro.pacs.common.descriptors.settings.dashlet.DashletTasks;
import com.calretro.pacs.common.descriptors.settings.dashlet.DashletTest;
import com.calretro.pacs.common.descriptors.settings.dashlet.DashletTwitter;
import com.calretro.pacs.common.descriptors.settings.dashlet.DashletWebpage;
import com.calretro.pacs.common.descriptors.settings.dashlet.DashletWorklist;
import com.calretro.pacs.common.descriptors.settings.dashlet.DashletWorklistElement;
import com.calretro.pacs.common.descriptors.settings.dashlet.UpdateParams;
import com.calretro.pacs.common.descriptors.settings.dashlet.UpdateParamsMessages;
import com.calretro.pacs.common.descriptors.settings.dashlet.UpdateParamsWorklist;
import com.calretro.pacs.common.descriptors.settings.dashlet.UpdateResult;
import com.calretro.pacs.common.descriptors.settings.dashlet.UpdateResultMessages;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultTasks;
import com.calretro.pacs.common.descriptors.settings.dashlet.UpdateResultWorklist;
import com.calretro.pacs.common.descriptors.settings.dashlet.editor.DashletParameter;
import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskQueue;
import com.calretro.pacs.common.descriptors.usermanager.Session;
import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.settings.client.messaging.MessagingBackend;
import com.calretro.pacs.services.settings.service.messaging.MessagingFileBackend;
import com.calretro.pacs.viewer.reader.configs.ConfigIOLists;
import com.calretro.pacs.viewer.xml.parse.OwnXMLParseException;

import mellevex.exception.IMGeneralException;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashletToolbox {
	
	/**
	 * Width of the layout grid, used to split the single "size" index from the editor into columns
	 * and rows.
	 */
	private static final int row = 8;
	private static final int minx = 2;
	private static final int miny = 2;

	/**
	 * Resolves both paths to canonical form, which collapses ".." and follows links, and accepts
	 * name only if the result lies strictly below dir. For example "../other/x.rec" resolves
	 * outside and "." resolves to dir itself, so both give false, as do a null name and any
	 * IOException.
	 */
	private static boolean isInsideDir(String dir, String name) {
		if (name == null)
			return false;
		try {
			File base = new File(dir).getCanonicalFile();
			File f = new File(base, name).getCanonicalFile();
			return f.toPath().startsWith(base.toPath()) && !f.equals(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Does nothing when the name resolves outside the device directory. The boolean from
	 * File.delete is ignored, so a missing file raises no error.
	 */
	public static void deleteDashlet(int deviceType, String rec_name, Session session) {
		String deviceDir = getDashletDir(session)+"/"+getDeviceString(deviceType);
		if (!isInsideDir(deviceDir, rec_name))
			return;
		String recFileName = deviceDir + "/" + rec_name;
		File f = new File(recFileName);
		f.delete();
	}
	
	/**
	 * Only caption, geometry, tab and visibility are overwritten, plus the script for TWITTER or
	 * the URL for WEBPAGE. Other keys, such as the type or the stat settings, come through from
	 * the file as read. String.valueOf turns a null caption or URL into the text "null".
	 */
	public static void updateDashlet(int deviceType, DashletBase dashlet, Session session) {
		String deviceDir = getDashletDir(session)+"/"+getDeviceString(deviceType);
		if (!isInsideDir(deviceDir, dashlet.getRecFileName()))
			return;
		IMProperties props = new IMProperties();
		String recFileName = deviceDir + "/" + dashlet.getRecFileName();
		// Reading the existing file before setting values is what keeps the keys that this method
		// does not touch.
		props.recRead(recFileName);
		props.setProperty(DashletBase.Properties.CAPTION.toString(), String.valueOf(dashlet.getCaption()));
		props.setProperty(DashletBase.Properties.POS_X.toString(), String.valueOf(dashlet.getPosition().getX()));
		props.setProperty(DashletBase.Properties.POS_Y.toString(), String.valueOf(dashlet.getPosition().getY()));
		props.setProperty(DashletBase.Properties.SIZE_X.toString(), String.valueOf(dashlet.getSize().getX()));
		props.setProperty(DashletBase.Properties.SIZE_Y.toString(), String.valueOf(dashlet.getSize().getY()));
		props.setProperty(DashletBase.Properties.TAB.toString(), String.valueOf(dashlet.getTab()));
		props.setProperty(DashletBase.Properties.VISIBLE.toString(), String.valueOf(dashlet.isVisible()));
		
		if (dashlet.getContentType() == DashletBase.Type.TWITTER) {
			props.setProperty(DashletTwitter.Properties.SCRIPT.toString(), String.valueOf(((DashletTwitter)dashlet).getScript()));
		} else if (dashlet.getContentType() == DashletBase.Type.WEBPAGE) {
			props.setProperty(DashletWebpage.Properties.URL.toString(), String.valueOf(((DashletWebpage)dashlet).getUrl()));

		}
		
		props.recWrite(recFileName);
	}

	/**
	 * Each editor parameter is stored under its save_name as given, except "size", which is
	 * decoded into size_x and size_y. Parameters are applied in list order, so a later duplicate
	 * key wins.
	 */
	public static void updateDashlet(int deviceType, String rec_name, List<DashletParameter> params, Session session) {
		String deviceDir = getDashletDir(session)+"/"+getDeviceString(deviceType);
		if (!isInsideDir(deviceDir, rec_name))
			return;
		IMProperties props = new IMProperties();
		String recFileName = deviceDir + "/" + rec_name;
		props.recRead(recFileName);
		
		for (int i=0; i<params.size(); i++) {
			if (params.get(i).save_name.equals("size")) {
				// Example: s = 11 gives size_x = 11 % 8 + 1 = 4 and size_y = 11 / 8 + 1 = 2. A
				// non-numeric value throws NumberFormatException before anything is written.
				int s = Integer.parseInt(params.get(i).value);

				// the size index encodes columns and rows of a grid that is row cells wide
				props.setProperty("size_x", ""+(s%row+1));
				props.setProperty("size_y", ""+(s/row+1));
			} else
				props.setProperty(params.get(i).save_name, params.get(i).value);
		}
		
		props.recWrite(recFileName);		
	}
	
	/**
	 * An admin editing a user whose id does not start with "#" works in that user's directory;
	 * everyone else uses the profile user's. The "/" appended to the id is stripped again, so the
	 * directory name is built from the bare id.
	 */
	public static String getDashletDir(Session session) {
		String m_user = session.getProfileUser().getUserId();
		String dashletUser = session.getUser().getUserId();
		String nameP;
		if(session.getRights().hasAdminRight() && !dashletUser.startsWith("#"))
			nameP = dashletUser + "/";
		else
			nameP = m_user+"/";
		return IMType.getDashletDirectoryName(nameP.substring(0, nameP.length()-1));
	}
	
	/**
	 * type is appended directly to the user directory, so it must carry its own leading "/", as
	 * getUserDashlets passes "/desktop". Returns null when the file has no dashlet type; otherwise
	 * the subclass gets its own settings, and then the shared tab, group, caption, geometry and
	 * visibility are filled in.
	 */
	public static DashletBase loadDashlet(String type, String name, Session session) {
		IMProperties props = new IMProperties();
		props.recRead(getDashletDir(session)+type+"/"+ name);
		String typeString = props.getProperty(DashletBase.Properties.DASHLET_TYPE.toString());
		DashletBase o = null;
		if (typeString == null || typeString.isEmpty())
			return o;
		// The stored type is matched case-insensitively by upper-casing it; an unknown name makes
		// valueOf throw IllegalArgumentException, which is not caught here.
		DashletBase.Type dashletType = DashletBase.Type.valueOf(typeString.toUpperCase());
        switch (dashletType) {
            case WORKLIST:
            	// The pinned lists come from worklist.links in the same device directory, with
            	// owners resolved against the session user and their primary group. The result is
            	// null when that file is missing or its count is 0.
            	o = new DashletWorklist();
    			((DashletWorklist)o).setListNames(getWorklistLinks(session.getUser().getUserId(), 
    							getDashletDir(session)+type, "worklist.links", session.getUser().getPrimaryGroup().getId()));
            	break;
            case TWITTER:
            	o = new DashletTwitter();
            	
            	((DashletTwitter)o).setScript(props.getProperty(DashletTwitter.Properties.SCRIPT.toString()));
            	break;
            case WEBPAGE:
            	o = new DashletWebpage();
            	((DashletWebpage)o).setUrl(props.getProperty(DashletWebpage.Properties.URL.toString()));
            	break;
            // The DashletStat made first is always replaced by the inner switch: CPU and memory
            // usage get DashletStatFloatValue, USERS also reads an activity timeout (default 0),
            // and any other stat type gets a plain DashletStat.
            case STAT: {
            	o = new DashletStat();
            	DashletStat.StatType enum_type;
            	String stat_type;
				stat_type = props.getProperty(DashletStat.Properties.STAT_TYPE.toString(),"none");
				enum_type = DashletStat.StatType.valueOf(stat_type.toUpperCase());
				switch (enum_type) {
					case CPU_USAGE:
						o = new DashletStatFloatValue();
						break;
					case MEMORY_USAGE:
						o = new DashletStatFloatValue();
						break;
					
					case USERS: {
						o = new DashletStat();
						int time;
						time = Integer.parseInt(props.getProperty(DashletStat.Properties.ACTIVITY_TIMEOUT.toString(), "0"));
						((DashletStat) o).setActivityTimeout(time);
						} break;
					default:
						o = new DashletStat();
						break;
				}
				((DashletStat)o).setStatType(enum_type);
            	
            	// The display mode defaults to "none" and is upper-cased before the enum lookup,
            	// as the stat type is.
            	String display_s = props.getProperty(DashletStat.Properties.DISPLAY_TYPE.toString(), "none");
            	DashletStat.Display display_e = DashletStat.Display.valueOf(display_s.toUpperCase());
            	((DashletStat)o).setDisplay(display_e);
            	
            	// The refresh time defaults to 60 and the history length to -1; non-numeric text
            	// throws NumberFormatException.
            	int refresh = Integer.parseInt(props.getProperty(DashletStat.Properties.REFRESH_TIME.toString() , "60"));
            	((DashletStat)o).setRefreshTime(refresh);
            	
            	int hlength = Integer.parseInt(props.getProperty(DashletStat.Properties.HISTORY_LENGTH.toString() , "-1"));
            	((DashletStat)o).setHistoryLength(hlength);
            	
            	break;
            }
            // The defaults are a refresh time of 60, a history length of 25 and an expiration of
            // 25; the expiration is parsed into the same local used for the history length.
            case MESSAGES:
            	o = new DashletMessages();

            	int refresh = Integer.parseInt(props.getProperty(DashletMessages.Properties.REFRESH_TIME.toString() , "60"));
            	((DashletMessages)o).setRefreshTime(refresh);
            	
            	int hlength = Integer.parseInt(props.getProperty(DashletMessages.Properties.HISTORY_LENGTH.toString() , "25"));
            	((DashletMessages)o).setHistoryLength(hlength);

            	hlength = Integer.parseInt(props.getProperty(DashletMessages.Properties.EXPIRATION.toString() , "25"));
            	((DashletMessages)o).setExpiration(hlength);

            	break;

            case TASKS:
            	o = new DashletTasks();
            	break;
            // The query is passed on as stored and stays null when the key is absent.
            case GENERIC_TABLE:
            	o = new DashletGenericTable();
            	int refresh1 = Integer.parseInt(props.getProperty(DashletBaseRefresh.Properties.REFRESH_TIME.toString() , "60"));
            	((DashletBaseRefresh)o).setRefreshTime(refresh1);
            	
            	String query = props.getProperty(DashletGenericTable.Properties.QUERY.toString(), null);
            	((DashletGenericTable)o).setQuery(query);
            	break;
            case TEST:
            	o = new DashletTest();
            	break;
            // Any other type constant yields a plain DashletBase with only the shared settings
            // below.
            default:
            	o = new DashletBase();
        }
        
		// Unlike most numeric keys above, a malformed tab is logged and treated as tab 0 instead
		// of aborting the load.
		int tab;
		try {
			tab = Integer.parseInt(props.getProperty(DashletBase.Properties.TAB.toString(), "0"));
		} catch (NumberFormatException e) {
			Helper.ERRORLOG("Dashlet tab value error "+e.getMessage());
			tab = 0;
		}
		o.setTab(tab);
		// A group is kept only when GROUP_POS is present and numeric; a missing or malformed
		// position clears the group back to null.
		String tmp = props.getProperty(DashletBase.Properties.GROUP.toString());
		if (tmp != null) {
			o.setGroup(tmp);
			tmp = props.getProperty(DashletBase.Properties.GROUP_POS.toString());
			if(tmp == null)
				o.setGroup(null);
			else {
				try {
					int pos = Integer.parseInt(tmp);
					o.setGroupPos(pos);
				} catch (NumberFormatException e) {
					o.setGroup(null);
				}
			}
		}

        o.setCaption(props.getProperty(DashletBase.Properties.CAPTION.toString()));
        
        // A missing position key gives -1 and a malformed X gives 0. A malformed Y keeps its
        // initial 0, because the exception fires before the assignment. Example: no POS_X and
        // POS_Y = "abc" gives position (-1, 0).
        int pxf = 0;
		try {
			pxf = props.getProperty(DashletBase.Properties.POS_X.toString())==null ?
							-1 : Integer.valueOf(props.getProperty(DashletBase.Properties.POS_X.toString()));
        } catch (NumberFormatException e) {
        	pxf = 0;
        }
        int pyf = 0;
        try {
        	pyf = props.getProperty(DashletBase.Properties.POS_Y.toString())==null ?
						-1 : Integer.valueOf(props.getProperty(DashletBase.Properties.POS_Y.toString()));
        } catch (NumberFormatException e) {
        }

        // Sizes default to 1 both when the key is missing and when it is not numeric.
        int sxf = 1;
        try {
        	sxf = props.getProperty(DashletBase.Properties.SIZE_X.toString())==null ?
						1 : Integer.valueOf(props.getProperty(DashletBase.Properties.SIZE_X.toString()));
        } catch (NumberFormatException e) {
        }
        int syf = 1;
        try {
        	syf = props.getProperty(DashletBase.Properties.SIZE_Y.toString())==null ?
						1 : Integer.valueOf(props.getProperty(DashletBase.Properties.SIZE_Y.toString()));
        } catch (NumberFormatException e) {
        }
        // The default is "true"; Boolean.valueOf reads any other text than "true" (ignoring case)
        // as false.
        boolean visible = Boolean.valueOf(props.getProperty(DashletBase.Properties.VISIBLE.toString(), "true"));
        o.setSize(new Coord(sxf, syf));
        o.setPosition(new Coord(pxf, pyf));
        // Only the bare file name is stored, which the update and delete methods later resolve
        // against the device directory.
        o.setRecFileName(name);
        o.setVisible(visible);
		return o;
	}
	
	public static boolean isDashletExists(int type, String owner, String text, Session session){
		return isDashletExists(session.getUser().getUserId(), 
				getDashletDir(session)+"/"+getDeviceString(type), 
				owner, text);
	}
	
	/**
	 * Returns false when worklist.links does not exist, and logs any exception and returns false.
	 * Reading the links can also rewrite the file, because readWLinks fills in missing owners.
	 */
	public static boolean isDashletExists(String userid, String path, String owner, String text){
		try {
			String wlinks = path+"/worklist.links"; 
			if(!new File(wlinks).exists())
				return false;
			List<DashletWorklistElement> listNames = readWLinks(userid, wlinks);
			return listNames.contains(new DashletWorklistElement(owner, text));
		} catch (Exception e) {
			Helper.DEBUG("isDashletExists exception happened");
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Reads count entries in order. An entry with no owner is given userid, and the file is
	 * written back once if any were filled. listname values are added as read, null included, and
	 * a non-numeric count throws.
	 */
	private static List<DashletWorklistElement> readWLinks(String userid, String wlinks) {
		IMProperties props = new IMProperties();
		List<DashletWorklistElement> ret = new ArrayList<DashletWorklistElement>();
		props.recRead(wlinks);
		int cnt = Integer.parseInt(props.getProperty("count", "0"));
		boolean save = false;
		for(int i=0; i<cnt; i++) {
			String owner = props.getProperty("ownername"+i);
			String lname = props.getProperty("listname"+i);
			if (owner == null) {
				owner = userid;
				props.setProperty("ownername"+i, owner);
				save = true;
			}
			ret.add(new DashletWorklistElement(owner, lname));
		}
		if (save)
			props.recWrite(wlinks);
		return ret;
	}
	
	/**
	 * Copies each later entry one slot down, starting at pos, and stores size-1 as the count.
	 * Example: size 3, pos 0 moves slots 1 and 2 to 0 and 1 and sets the count to 2. The old last
	 * slot stays in the file beyond the count.
	 */
	private static void removeList(String user, String lName, IMProperties props, int size, int pos) {
		for(int i=pos; i<size-1; i++) {
			props.setProperty("listname"+i,  props.getProperty("listname"+(i+1)));
			props.setProperty("ownername"+i,  props.getProperty("ownername"+(i+1)));
		}
		props.setProperty("count", ""+(size-1));
	}
	
	private static String findSubOwner(String user, String lName, String pgroup) {
		if (user.startsWith("@"))
			return null;
		if (user.startsWith("#")) {
			String rec = IMEnvBase.getEnv("USERS_DATA")+"/@system/filters/"+lName+".rec";
			if(new File(rec).exists())
				return "@system";
		} else {
			String rec = IMEnvBase.getEnv("USERS_DATA")+"/"+pgroup+"/filters/"+lName+".rec";
			if(new File(rec).exists())
				return pgroup;
			rec = IMEnvBase.getEnv("USERS_DATA")+"/@system/filters/"+lName+".rec";
			if(new File(rec).exists())
				return "@system";			
		}
		return null;
	}
	
	/**
	 * Moves the link at pos to the broader owner if one exists; otherwise the link is removed and
	 * the entries behind it shift down.
	 */
	private static void downgradeList(String user, String lName, IMProperties props, int size, int pos, String pgroup) {
		String sub = findSubOwner(user, lName, pgroup);
		if (sub != null) {
			props.setProperty("ownername"+pos, sub);
		} else {
			removeList(user, lName, props, size, pos);
		}
	}
	
	/**
	 * pos must equal the current count, because the count becomes pos+1 and any slot in between
	 * would be lost.
	 */
	private static void addList(String owner, String lName, IMProperties props, int pos) {
		props.setProperty("listname"+pos, lName);
		props.setProperty("ownername"+pos, owner);
		props.setProperty("count", ""+(pos+1));			
	}

	/**
	 * Returns false when the links file is missing or (owner, listName) is not in it. readWLinks
	 * runs before props is read, so that any owners it filled in and wrote back are already in
	 * props when the entry is downgraded.
	 */
	private static boolean deleteWorklistDashlet(String userid, String owner, String wlinks, String listName,
			String pgroup) {
		IMProperties props = new IMProperties();

		List<DashletWorklistElement> listNames;
		if(!new File(wlinks).exists()) {
			Helper.ERRORLOG("Error: wlinks file does not exist!");
			return false;
		}
		listNames = readWLinks(userid, wlinks);
		int pos = listNames.indexOf(new DashletWorklistElement(owner, listName));
		if (pos == -1)
			return false;
		props.recRead(wlinks);

		downgradeList(owner, listName, props, listNames.size(), pos, pgroup);

		props.recWrite(wlinks);
		return true;
	}

	/**
	 * Always uses the session user's own directory, unlike deleteWorklistDashlet below, which goes
	 * through getDashletDir; it also returns whether an entry was found.
	 */
	public static boolean deleteWorklistDashletForUser(int type, String listName, String owner, Session session) {
		String wlinks = IMType.getDashletDirectoryName(session.getUser().getUserId())+ "/"+getDeviceString(type) + "/worklist.links";
		return deleteWorklistDashlet(session.getUser().getUserId(), owner, wlinks, listName, session.getUser().getPrimaryGroup().getId());
	}

	/**
	 * The found-or-not result is dropped.
	 */
	public static void deleteWorklistDashlet(int type, String owner, String listName, Session session) {
		String wlinks = getDashletDir(session)+ "/"+getDeviceString(type) + "/worklist.links";
		deleteWorklistDashlet(session.getUser().getUserId(), owner, wlinks, listName, session.getUser().getPrimaryGroup().getId());
	}

	/**
	 * Toggles a pin. A new (owner, listName) is appended and true is returned; an existing one is
	 * removed and false is returned. A missing links file is first written with count 0 so that it
	 * can be read back.
	 */
	public static boolean pinWorklist(int type, String owner, String listName, Session session) {
		String wlinks = getDashletDir(session)+ "/"+getDeviceString(type) + "/worklist.links";
		IMProperties props = new IMProperties();
		List<DashletWorklistElement> listNames;
		if(!new File(wlinks).exists()) {
			props.setProperty("count", "0");
			props.recWrite(wlinks);
			listNames = new ArrayList<DashletWorklistElement>();
		} else {
			listNames = readWLinks(session.getUser().getUserId(), wlinks);
		}
		props.recRead(wlinks);

		int pos = listNames.indexOf(new DashletWorklistElement(owner, listName));
		if (pos == -1) {
			// listNames holds exactly count entries, so its size is the next free slot.
			addList(owner, listName, props, listNames.size());		
			// A hidden worklist dashlet is made visible again; a new one is created only when the
			// device directory has none.
			if (!checkForWorklistDashlet(type, session)) { 
				makeWorklistDashlet(getDashletDir(session)+"/"+getDeviceString(type));
			}
			props.recWrite(wlinks);
			return true;
		} else {
			removeList(owner, listName, props, listNames.size(), pos);
		}
		props.recWrite(wlinks);
		return false;
	}

    /**
     * Maps the device code to its subdirectory name: 0 to desktop, 1 to tablet, 2 to phone, and
     * anything else to "unknown".
     */
    public static String getDeviceString(int type) {
    	switch (type) {
    		case 0:
    			return "desktop";
    		case 1:
    			return "tablet";
    		case 2: 
    			return "phone";
    		default:
    			return "unknown";
    	}
    }
    
	/**
	 * Copies slot j+1 into slot j for j from i up to cnt-2 and stores cnt itself as the count.
	 * Callers in getWorklistLinks decrement cnt before calling.
	 */
	private static void removeOldLink(IMProperties props, int i, int cnt) {
		for (int j=i; j< cnt-1; j++) {
			props.setProperty("listname"+j, props.getProperty("listname"+(j+1)));
			props.setProperty("ownername"+j, props.getProperty("ownername"+(j+1)));
		}
		props.setProperty("count", ""+cnt);
	}

	private static void cleanupLinksList(IMProperties props, List<DashletWorklistElement> list) {
		for (int i=0; i<list.size(); i++) {
		}
	}
	
	/**
	 * Returns true only when s1 starts with "#" and s2 starts with neither "#" nor "@"; an s1
	 * starting with "@" and a plain s1 both give false.
	 */
	private static boolean compareOwner(String s1, String s2) {
		if (!s1.startsWith("#") && s1.startsWith("@"))
			return false;
		if (s1.startsWith("#"))
			if (!s2.startsWith("#") && !s2.startsWith("@"))
				return true;
			else
				return false;
		if (s1.startsWith("@"))
			if (s2.startsWith("@"))
				return false;
			else
				return true;
		return false;
	}
	
	/**
	 * Appends (owner, lName) and returns true when no earlier element has the same name. On a
	 * shared name, a refused owner change returns false at once; an allowed one first gives the
	 * earlier element the new owner, in the list and in props, then returns false. Either false
	 * makes the caller drop the current slot.
	 */
	private static boolean add2LinksList(IMProperties props, List<DashletWorklistElement> list, String owner, String lName) {
		for (int i=0; i<list.size(); i++) {
			if (list.get(i).Name().equals(lName)) {
				if (!compareOwner(list.get(i).Owner(), owner)) {
					return false;
				} else {
					int cnt = Integer.parseInt(props.getProperty("count", "0"));
					for (int j=0; j< cnt; j++){
						if (props.getProperty("listname"+j).equals(lName)) {
							props.setProperty("ownername"+i, owner);
							list.get(i).setOwner(owner);
							return false;
						}
					}
				}
			}
		}
		list.add(new DashletWorklistElement(owner, lName));
		return true;
	}
	
	/**
	 * A list counts as existing when ConfigIOLists finds the worklist for that owner; an XML parse
	 * error is logged and treated as not existing.
	 */
	private static boolean existsList(String owner, String listName) {
		try {
			return ConfigIOLists.INSTANCE.loadUserTagById(ListType.WORKLIST, owner, listName) != null;
		} catch (OwnXMLParseException e) {
			Helper.DEBUG(e);
			return false;
		}
	}
	
	private static List<DashletWorklistElement> getWorklistLinks(String userid, String path, String name, String pgroup) {
		if (!new File(path+"/"+name).exists())
			return null;
		IMProperties props = new IMProperties();

		props.recRead(path+"/"+name);
		int cnt = Integer.parseInt(props.getProperty("count", "0"));
		if (cnt == 0)
			return null;
		List<DashletWorklistElement> lNames = new ArrayList<DashletWorklistElement>();
		boolean save = false;
		// i only advances when the link is kept; removing a link shifts the following ones down
		int i = 0;
		while (i<cnt) {
			String lname = props.getProperty("listname"+i); 
			String owner = props.getProperty("ownername"+i);
			if (owner==null) {
				owner = userid;
				save = true;
				props.setProperty("ownername"+i, owner);
			}
			// Example: a plain owner whose list was deleted but which exists under the primary
			// group is switched to pgroup, and the entry stays at the same slot.
			if (!existsList(owner, lname)) {
				if (owner.startsWith("@")) {
					cnt--;
					removeOldLink(props, i, cnt);
					save = true;
					continue;
				}
				if (owner.startsWith("#")) {
					if(!existsList("@system", lname)) {
						cnt--;
						removeOldLink(props, i, cnt);
						save = true;
						continue;
					} else {
						owner = "@system";
						props.setProperty("ownername"+i, owner);
					}
				} else {
					if(!existsList(pgroup, lname)) {
						if(!existsList("@system", lname)) {
							cnt--;
							removeOldLink(props, i, cnt);
							save = true;
							continue;
						} else {
							owner = "@system";
							props.setProperty("ownername"+i, owner);
						}
					} else {
						owner = pgroup;
						props.setProperty("ownername"+i, owner);
					}					
				}
			}
			// Once the list is known to exist, the owner is narrowed: a "#" owner becomes the user
			// if the user has a list of that name, and an "@" owner becomes the user, or else the
			// primary group.
			if (owner.startsWith("#")) {
				if (existsList(userid, lname)) {
					owner = userid;
					props.setProperty("ownername"+i, owner);
					save = true;
				}
			}
			if (owner.startsWith("@")) {
				if (existsList(userid, lname)) {
					owner = userid;
					props.setProperty("ownername"+i, owner);
					save = true;
				} else {
					if (existsList(pgroup, lname)) {
						owner = pgroup;
						props.setProperty("ownername"+i, owner);
						save = true;
					}
				}
			}
			// A rejected duplicate is removed from props and i stays put, so the entry shifted
			// into slot i is examined next.
			if (add2LinksList(props, lNames, owner, lname))
				i++;
			else {
				cnt--;
				removeOldLink(props, i, cnt);
				save = true;
			}
		}
		return lNames;
	}

	/**
	 * Creates the device directory with a single-level mkdir when it is missing. It keeps names
	 * ending in ".rec" that do not start with ".", and passes on null if File.list fails.
	 */
	private static String[] getDashletFileNames(Session session, int deviceType) {
		String sDir = getDashletDir(session);
        sDir = sDir+"/"+getDeviceString(deviceType);
        
        File dashletDir = new File(sDir);
        if (!dashletDir.exists())
        	dashletDir.mkdir();
        
      	FilenameFilter filter = new FilenameFilter(){
    		@Override
    		public boolean accept(File dir, String name){
    			return (name.endsWith(".rec") && !name.startsWith("."));
    		}
    	}; 

    	String[] list = dashletDir.list(filter);
    	return list;
	}
	
	/**
	 * Returns true as soon as one worklist dashlet is visible. Otherwise it sets every hidden
	 * worklist dashlet to visible and returns true if there was any, and false if the directory
	 * holds none. Each file must carry a dashlet type and a visible key.
	 */
	private static boolean checkForWorklistDashlet(int deviceType, Session session) {
		String[] list = getDashletFileNames(session, deviceType);
		if (list == null) 
			return false;
		IMProperties props = new IMProperties();
		List<String> toShow = new ArrayList<String>();
		for(int i=0; i<list.length; i++) {
			props.recRead(getDashletDir(session)+"/"+getDeviceString(deviceType) + "/" + list[i]);
			String typeString = props.getProperty(DashletBase.Properties.DASHLET_TYPE.toString());
	        DashletBase.Type dashletType = DashletBase.Type.valueOf(typeString.toUpperCase());
	        if (dashletType == DashletBase.Type.WORKLIST) {
	        	if (props.getProperty(DashletBase.Properties.VISIBLE.toString()).equals("true"))
	        		return true;
	        	else
	        		toShow.add(getDashletDir(session)+"/"+getDeviceString(deviceType) + "/" + list[i]);
	        }
		}
		
		if(toShow.size() > 0) {
			for(int i=0; i<toShow.size(); i++) {
				props.recRead(toShow.get(i));
				props.setProperty(DashletBase.Properties.VISIBLE.toString(), "true");
				props.recWrite(toShow.get(i));
			}
			return true;
		}
		return false;
	}
	
	/**
	 * The file name is WORKLIST_ followed by the localized header with spaces turned into
	 * underscores. The file is written with a 2x2 size, position -1,-1 and tab 0, and no visible
	 * key, which loadDashlet then reads as visible.
	 */
	private static void makeWorklistDashlet(String dir) {
		String name = LocalizedMessage.getSimpleMessage("EPSERV_WORKLISTPANEL_HEADER");
		dir = dir + "/WORKLIST_"+name.replaceAll(" ", "_")+".rec";
		IMProperties props = new IMProperties();
		props.setProperty(DashletBase.Properties.TAB.toString(), "0");
		props.setProperty(DashletWorklist.Properties.SIZE_X.toString(), "2");
		props.setProperty(DashletWorklist.Properties.SIZE_Y.toString(), "2");
		props.setProperty(DashletWorklist.Properties.POS_X.toString(), "-1");
		props.setProperty(DashletWorklist.Properties.POS_Y.toString(), "-1");
		
		props.setProperty(DashletWorklist.Properties.CAPTION.toString(), name);
		props.setProperty(DashletBase.Properties.DASHLET_TYPE.toString(), DashletBase.Type.WORKLIST.toString().toLowerCase());
		props.recWrite(dir);
	}

	/**
	 * Files without a dashlet type load as null and are skipped. An empty device directory gets
	 * the default dashlets and is listed again; a null file list returns an empty result.
	 */
	public static List<DashletBase> getUserDashlets(int deviceType, Session session) {
		String[] list = getDashletFileNames(session, deviceType);

    	List<DashletBase> result = new ArrayList<DashletBase>();
    	
    	if (list != null) { 
	    	for (int i=0; i<list.length; i++) {
	    		DashletBase d = loadDashlet("/"+getDeviceString(deviceType), list[i], session);
	    		if (d != null)
	    			result.add(d);
		    }
	
	    	if (list.length == 0) {
	    		DashletDefaults.createDefaultDashlets(deviceType, session);
	    		return getUserDashlets(deviceType, session);
	    	}
    	}
    	
        return result;
	}
	
	/**
	 * Builds one result per request key, keyed the same way. Request types not handled in the
	 * switch get no entry, and STAT and GENERIC_TABLE are delegated to DashletUpdater, which puts
	 * into the same map.
	 */
	public static Map<String, UpdateResult> updateDashBoard(int deviceType, String server, Session session, Map<String, UpdateParams> updateParamsMap) throws EPException {
		Map<String, UpdateResult> result = new HashMap<String, UpdateResult>();
		
		for (Map.Entry<String, UpdateParams> entry : updateParamsMap.entrySet()) {
			switch (entry.getValue().getType()) {
			case WORKLIST:
				TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);				
				UpdateResultWorklist urw = new UpdateResultWorklist();
				try {

					List<Integer> values = new ArrayList<Integer>();
					List<DashletWorklistElement> names = ((UpdateParamsWorklist) entry.getValue()).getWorklistNames();
					if (names != null) {
						for (int i=0; i<names.size(); i++) {
							// Counts the current elements of each pinned list through the table
							// broker. An IMGeneralException from any list leaves this dashlet out
							// of the result entirely.
							values.add(Integer.valueOf(tb.countUserListElements(session, tb.getListDescriptor(0, names.get(i).Owner(),  names.get(i).Name()))));
						}
					}
					urw.setCounterValues(values);
					result.put(entry.getKey(), urw);
				} catch(IMGeneralException e) {
				}
				break;
			case STAT:
				DashletUpdater.updateStat(DashletToolbox.getDeviceString(deviceType), server, session, entry, result);
				break;
			case MESSAGES:
				UpdateResultMessages urm = new UpdateResultMessages();
				MessagingBackend messaging = new MessagingFileBackend(session);
				UpdateParamsMessages upm = (UpdateParamsMessages)entry.getValue(); 
				// The admin flag selects the query for the user named in the request instead of
				// the session's own messages; both use the client's last message date, expiration
				// and history length.
				if (upm.admin) {
			    	urm.newMessages = messaging.getNewMessagesAdmin(upm.userid, upm.lastMessageDate, upm.expiration, upm.history_length);
				} else {
					urm.newMessages = messaging.getNewMessages(upm.lastMessageDate, upm.expiration, upm.history_length);
				}
				result.put(entry.getKey(), urm);
				break;
			case TASKS:
				Job ti = null;
				UpdateResultTasks urt = new UpdateResultTasks();
				try {
					ti = ((TaskdFacade)Connector.getInstance().get(TaskdFacade.Caller)).getTotalCount();
				} catch (ConnectorException ce) {
					result.put(entry.getKey(), urt);
					break;
				}

				// Copies the size of each task queue (completed, scheduled, failed, retry,
				// suspended, delayed) into the result.
				urt.setCompletedTasks(ti.getTaskCountInQueue(TaskQueue.COMPLETED));
				urt.setScheduledTasks(ti.getTaskCountInQueue(TaskQueue.SCHEDULED));
				urt.setFailedTasks(ti.getTaskCountInQueue(TaskQueue.FAILED));
				urt.setRetryTasks(ti.getTaskCountInQueue(TaskQueue.RETRY));
				urt.setSuspendedTasks(ti.getTaskCountInQueue(TaskQueue.SUSPENDED));
				urt.setDelayedTasks(ti.getTaskCountInQueue(TaskQueue.DELAY));
				result.put(entry.getKey(), urt);
				break;
			case GENERIC_TABLE:
				DashletUpdater.updateGenericTable(DashletToolbox.getDeviceString(deviceType), session, entry, result);
				break;
			}
						
		}

    	return result;
	}

}
