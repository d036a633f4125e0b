/*
 * Stores, loads and refreshes a user's dashboard widgets ("dashlets"). Each dashlet is a property
 * file ending in .rec under the user's dashlet directory, in a desktop, tablet or phone
 * subdirectory picked by an int device code. Loading reads each file and builds a typed descriptor
 * from its type property, falling back to per-type defaults. Saving merges new values into the
 * existing file, so keys that are not touched survive. A separate worklist.links file in each
 * device directory holds numbered listname/ownername pairs plus a count; the pin, delete and load
 * paths read it and reassign owners when a list can no longer be found. updateDashBoard computes
 * live values for each dashlet on screen, and hasRight filters dashlets by session rights.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.messaging.MessagingBackend;
import com.calretro.pacs.messaging.MessagingFileBackend;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBaseRefresh;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletGenericTable;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletLogTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletLogViewer;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletMessages;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletMonitorData;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletProperties;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStat;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStatDisplayEnum;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStatFloatValue;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStatTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTasks;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTest;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTwitter;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletVersion;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWebpage;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWorklist;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWorklistElement;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.MonitorDashletCreatorParams;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.ServerInfoVersionEnum;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParams;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParamsMessages;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParamsMonitor;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParamsWorklist;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResult;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultMessages;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultWorklist;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.editor.DashletParameter;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingKeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMultiChoice;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitorCategoryEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitorEnum;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMGeneralException;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.types.IMType;
import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DashletToolbox
{
    /**
     * Tag used as the source name for error logs and for the audit events built in logQuerySave.
     */
    private static final String LOG_IDENTIFICATION = "DashletToolbox";

    /**
     * Removes one dashlet record from the device subdirectory. The resolved path must stay inside
     * that subdirectory: a rec_name such as "../other.rec" is refused without a message. A missing
     * file is also a silent no-op, and the result of delete() is not checked.
     */
    public static void deleteDashlet(int deviceType, String rec_name, String userId)
    {
        UserFile dashletFile = getDashletDir(userId).resolve(
                getDeviceString(deviceType) + "/" + rec_name);
        // Containment guard against names that climb out of the device directory; updateDashlet
        // repeats the same check before it writes.
        if(!isInsideDir(getDashletDir(userId).resolve(getDeviceString(deviceType)), dashletFile)) {
            return;
        }
        if(dashletFile.exists()) {
            dashletFile.toFile().delete();
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the prefix test.
     * A separator is appended to the base so that "/d/desktop" does not match "/d/desktop2/x.rec".
     * Because of that separator, the directory itself ("/d/desktop") is not counted as inside. Any
     * IOException while resolving gives false, so the caller treats the path as outside.
     */
    private static boolean isInsideDir(UserFile dir, UserFile file)
    {
        try {
            String base = dir.toFile().getCanonicalPath();
            String target = file.toFile().getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch(IOException e) {
            return false;
        }
    }

    /**
     * Saves layout changes (caption, position, size, tab and visibility) for a dashlet already
     * held in memory. The target file is taken from the dashlet's rec file name, which loadDashlet
     * records.
     */
    public static void updateDashlet(int deviceType, Session session, DashletBase dashlet, String userId)
    {
        IMProperties props = new IMProperties();
        UserFile dashletFile = getDashletDir(userId).resolve(
                getDeviceString(deviceType) + "/" + dashlet.getRecFileName());
        if(!isInsideDir(getDashletDir(userId).resolve(getDeviceString(deviceType)), dashletFile)) {
            return;
        }
        boolean fileExists = dashletFile.exists();
        if(fileExists) {
            // The old file is read first, so the type, query and other keys not set below are
            // written back unchanged.
            props.recRead(dashletFile.toString());
        }
        props.setProperty(DashletProperties.CAPTION.propertyKey(), String.valueOf(dashlet.getCaption()));
        props.setProperty(DashletProperties.POS_X.propertyKey(), String.valueOf(dashlet.getPosition().getX()));
        props.setProperty(DashletProperties.POS_Y.propertyKey(), String.valueOf(dashlet.getPosition().getY()));
        props.setProperty(DashletProperties.SIZE_X.propertyKey(), String.valueOf(dashlet.getSize().getX()));
        props.setProperty(DashletProperties.SIZE_Y.propertyKey(), String.valueOf(dashlet.getSize().getY()));
        props.setProperty(DashletProperties.TAB.propertyKey(), String.valueOf(dashlet.getTab()));
        props.setProperty(DashletProperties.VISIBLE.propertyKey(), String.valueOf(dashlet.isVisible()));
        // The merged properties are written only when prepareForWrite succeeds; otherwise the
        // update is dropped without any error.
        if(dashletFile.prepareForWrite()) {
            props.recWrite(dashletFile.toString());
        }
    }

    /**
     * Builds an audit event of type SAVE_GENTABLE_DASHLET that names both the acting user and the
     * dashlet owner, since one user may edit another's dashlet. The wording differs for an update
     * ("updated ... to query") and a creation ("created ... with query"). The event is handed to
     * LogToolbox.sendEvent.
     */
    public static void logQuerySave(String executorUserId, String sessionId, String dashletType, String dashletCaption, 
            String ownerUserId, String query, boolean update) 
    {
        LogToFileEvent logEvent = new LogToFileEvent(LOG_IDENTIFICATION, EventType.SAVE_GENTABLE_DASHLET, executorUserId, sessionId);
        if(update) {
            logEvent.setInformation("User " + executorUserId + " updated " + dashletType + " dashlet '"
                    + dashletCaption + "' of user " + ownerUserId + " to query '" + query
                    + "'");        
        } else {
            logEvent.setInformation("User " + executorUserId + " created " + dashletType + " dashlet '"
                    + dashletCaption + "' to user " + ownerUserId + " with query '" + query + "'");
        }
        LogToolbox.sendEvent(logEvent);
    }    
    
    /**
     * Applies editor parameters, keyed by their save_name, onto a dashlet file and creates the
     * file if it is absent. The file is read twice: props receives the edits, while oldProps keeps
     * the stored values so the query can be compared afterwards.
     */
    public static void updateDashlet(int deviceType, Session session, String rec_name, List<DashletParameter> params, String userId)
    {
        IMProperties oldProps = new IMProperties();
        IMProperties props = new IMProperties();
        UserFile dashletFile = getDashletDir(userId).resolve(
                getDeviceString(deviceType) + "/" + rec_name);
        if(!isInsideDir(getDashletDir(userId).resolve(getDeviceString(deviceType)), dashletFile)) {
            return;
        }
        boolean fileExists = dashletFile.exists();
        if(fileExists) {
            props.recRead(dashletFile.toString());
            oldProps.recRead(dashletFile.toString());
        }
        for(int i = 0; i < params.size(); i++) {
            // The "size" parameter is one cell index in a grid eight columns wide: width = s % 8 +
            // 1 and height = s / 8 + 1. For example, s = 10 gives SIZE_X 3 and SIZE_Y 2, and s = 0
            // gives 1 by 1. A value that is not a number throws NumberFormatException and nothing
            // is written.
            if(params.get(i).save_name.equals("size")) {
                int s = Integer.parseInt(params.get(i).value);
                props.setProperty(DashletProperties.SIZE_X.propertyKey(), "" + ((s % 8) + 1));
                props.setProperty(DashletProperties.SIZE_Y.propertyKey(), "" + ((s / 8) + 1));
            } else {
                String value = params.get(i).value;
                // A null parameter value is stored as an empty string rather than passed on to
                // setProperty.
                if(value == null) {
                    value = "";
                }
                props.setProperty(params.get(i).save_name, value);
            }
        }

        String caption = props.getProperty(DashletProperties.CAPTION.propertyKey());
        String type = props.getProperty(DashletProperties.DASHLET_TYPE.propertyKey());
        // The dashlet type must come from either the existing file or the parameters; a missing
        // type makes toUpperCase throw before the file is written. Only generic table dashlets go
        // through the query audit.
        if(DashletTypeEnum.GENERIC_TABLE.name().equals(type.toUpperCase())) {
            String query = props.getProperty(DashletProperties.QUERY.propertyKey());
            // A new file is always logged as a creation. For an existing file, an audit entry is
            // written only when the query text differs from the stored one, and fileExists is
            // passed on as the update flag.
            if(!fileExists) {              
                logQuerySave(session.getUser().getUserId(), session.getSessionId(), type, caption, userId, query, fileExists);                
            } else {
                String oldQuery = oldProps.getProperty(DashletProperties.QUERY.propertyKey());
                if(!query.equals(oldQuery)) {
                    logQuerySave(session.getUser().getUserId(), session.getSessionId(), type, caption, userId, query, fileExists);                    
                }
            }
        }
        
        if(dashletFile.prepareForWrite()) {
            props.recWrite(dashletFile.toString());
        }
    }

    /**
     * Every path in this class is built from this per-user root, followed by the device string and
     * then a file name.
     */
    public static UserFile getDashletDir(String userId)
    {
        return IMType.getDashletDirectory(userId);
    }

    /**
     * Returns the stored value, or the default that the dashlet's own type defines for this
     * property when the key is absent.
     */
    private static String getPropOrDef(IMProperties props, DashletBase base, DashletProperties property)
    {
        return props.getProperty(property.propertyKey(), base.getDefaultValue(property));
    }

    /**
     * Integer form of getPropOrDef. If both the stored value and the type default are missing or
     * not numeric, parseInt throws, the error is logged, and factoryDefaultValue is returned. For
     * example, REFRESH_TIME "abc" logs and gives 60 where callers pass 60. A null string also ends
     * up in the catch, because parseInt(null) throws NumberFormatException.
     */
    private static int getPropOrDefInt(String userId, IMProperties props, DashletBase base, DashletProperties property, int factoryDefaultValue)
    {
        String stringValue = getPropOrDef(props, base, property);

        try {
            return Integer.parseInt(stringValue);
        } catch(NumberFormatException nfe) {
            Helper.ERRORLOG(LOG_IDENTIFICATION, "User '" + userId + "' dashlet '" + base.getContentType().propertyValue()
                    + "' property '" + property.propertyKey() + "' value '" + stringValue + "' is not a number!");
            return factoryDefaultValue;
        }
    }

    /**
     * Builds a typed dashlet from one record file; callers pass the device string as type. It
     * returns null when the file is missing or has no type, so getUserDashlets can skip it. The
     * per-type switch sets content fields, and the common tail then sets tab, group, caption,
     * layout and visibility for every type.
     */
    public static DashletBase loadDashlet(Session session, String type, String name, String userId, String primaryGroupId)
    {
        IMProperties props = new IMProperties();
        UserFile dashletFile = getDashletDir(userId).resolve(type + "/" + name);
        if(dashletFile.exists()) {
            props.recRead(dashletFile.toString());
        }

        String typeString = props.getProperty(DashletProperties.DASHLET_TYPE.propertyKey());
        DashletBase result = null;
        if(typeString == null || typeString.isEmpty()) {
            return result;
        }

        // valueOf accepts only exact enum names after upper-casing. An unknown type throws
        // IllegalArgumentException, which is not caught here or in getUserDashlets.
        DashletTypeEnum dashletType = DashletTypeEnum.valueOf(typeString.toUpperCase());
        switch(dashletType) {
        // Worklist names do not come from the dashlet file itself; they come from the shared
        // worklist.links in the same device directory, after owner resolution in getWorklistLinks.
        case WORKLIST:
            result = new DashletWorklist();
            ((DashletWorklist) result).setListNames(getWorklistLinks(userId,
                    getDashletDir(userId).resolve(type).resolve("worklist.links"), primaryGroupId));
            break;
        case TWITTER:
            result = new DashletTwitter();
            ((DashletTwitter) result).setScript(props.getProperty(DashletProperties.SCRIPT.propertyKey()));
            break;
        case WEBPAGE:
            result = new DashletWebpage();
            ((DashletWebpage) result).setUrl(props.getProperty(DashletProperties.URL.propertyKey()));
            ((DashletWebpage) result)
                    .setBgColor(props.getProperty(DashletProperties.BACKGROUNDCOLOR.propertyKey()));
            break;
        case LOGVIEWER:
            // LOG_TYPE is passed to valueOf without upper-casing, so the stored text must match
            // the enum name's case exactly.
            DashletLogViewer dashlet = new DashletLogViewer();
            DashletLogTypeEnum logType = DashletLogTypeEnum.valueOf(getPropOrDef(props, dashlet,
                    DashletProperties.LOG_TYPE));
            dashlet.setLogType(logType);
            result = dashlet;
            break;
        case STAT:
            // This first DashletStat exists only so getPropOrDef can read stat defaults for
            // STAT_TYPE. The inner switch then replaces it: CPU_USAGE and MEMORY_USAGE get the
            // float-value class, and every other stat type gets a fresh DashletStat. USERS also
            // reads ACTIVITY_TIMEOUT with a fallback of 0.
            result = new DashletStat();
            String stat_type = getPropOrDef(props, result, DashletProperties.STAT_TYPE);
            DashletStatTypeEnum enum_type = DashletStatTypeEnum.valueOf(stat_type.toUpperCase());
            switch(enum_type) {
            case USERS:
                result = new DashletStat();
                int time = getPropOrDefInt(userId, props, result, DashletProperties.ACTIVITY_TIMEOUT, 0);
                ((DashletStat) result).setActivityTimeout(time);
                break;
            case CPU_USAGE:
                result = new DashletStatFloatValue();
                break;
            case MEMORY_USAGE:
                result = new DashletStatFloatValue();
                break;
            default:
                result = new DashletStat();
                break;
            }
            ((DashletStat) result).setStatType(enum_type);
            // Dotcom settings are read only for stat types that report themselves as dotcom types.
            // The dropdown variant stores the raw string; the other variant stores a boolean that
            // is true only for "true", ignoring case.
            if(((DashletStat) result).isDotcomType()) {
                if(((DashletStat) result).isDotcomDropdownType()) {
                    String dotcom = getPropOrDef(props, result, DashletProperties.DOTCOM_DD);
                    ((DashletStat) result).setDotcomDropdown(dotcom);
                } else {
                    boolean dotcom = Boolean.valueOf(getPropOrDef(props, result, DashletProperties.DOTCOM));
                    ((DashletStat) result).setDotcom(dotcom);
                }
            }
            String display_s = getPropOrDef(props, result, DashletProperties.DISPLAY_TYPE);
            DashletStatDisplayEnum display_e = DashletStatDisplayEnum.valueOf(display_s.toUpperCase());
            ((DashletStat) result).setDisplay(display_e);
            // Display type is upper-cased before valueOf. The refresh time falls back to 60 when
            // neither the stored value nor the default is numeric.
            int refresh = getPropOrDefInt(userId, props, result, DashletProperties.REFRESH_TIME, 60);
            ((DashletStat) result).setRefreshTime(refresh);
            break;
        case MESSAGES:
            result = new DashletMessages();
            // Fallbacks used only when both the stored value and the type default fail to parse:
            // refresh 60, history length 25, expiration 90.
            refresh = getPropOrDefInt(userId, props, result, DashletProperties.REFRESH_TIME, 60);
            ((DashletMessages) result).setRefreshTime(refresh);
            int hlength = getPropOrDefInt(userId, props, result, DashletProperties.HISTORY_LENGTH, 25);
            ((DashletMessages) result).setHistoryLength(hlength);
            int expiration = getPropOrDefInt(userId, props, result, DashletProperties.EXPIRATION, 90);
            ((DashletMessages) result).setExpiration(expiration);
            break;
        case TASKS:
            result = new DashletTasks();
            break;
        case GENERIC_TABLE:
            // Generic table dashlets carry a refresh time and a query; the query falls back to the
            // type default when the file has none.
            result = new DashletGenericTable();
            refresh = getPropOrDefInt(userId, props, result, DashletProperties.REFRESH_TIME, 60);
            ((DashletBaseRefresh) result).setRefreshTime(refresh);
            String query = getPropOrDef(props, result, DashletProperties.QUERY);
            ((DashletGenericTable) result).setQuery(query);
            break;
        case MONITOR:
            // MONITOR_TYPE must match a SettingMonitorEnum name exactly. The label key is a fixed
            // prefix plus that name, the same scheme getMonitorSelectorLabels uses, so both show
            // the same text. History length falls back to 60 here, not the 25 used by messages.
            DashletMonitorData dmon = new DashletMonitorData();
            dmon.setMonitorType(SettingMonitorEnum.valueOf(getPropOrDef(props, dmon, DashletProperties.MONITOR_TYPE)));
            String localizedLabel = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_MONITOR_"
                    + dmon.getMonitorType().name());
            dmon.setLocalizedLabel(localizedLabel);
            dmon.setRefreshTime(getPropOrDefInt(userId, props, dmon, DashletProperties.REFRESH_TIME, 60));
            dmon.setHistoryLength(getPropOrDefInt(userId, props, dmon, DashletProperties.HISTORY_LENGTH, 60));
            result = dmon;
            break;
        case VERSION:
            // The selectable version groups include only the entries for which the session holds
            // at least one of the required rights. The stored VERSIONLIST value preselects choices
            // in that multi-choice setting.
            DashletVersion dashVersions = new DashletVersion();

            KeyValueList<String, String> versionGroup = new KeyValueList<>();
            for(ServerInfoVersionEnum version : ServerInfoVersionEnum.values()) {
                if(session.getRights().hasAnyOf(version.getRequiredRights())) {
                    versionGroup.add(version.name(), LocalizedMessage.getSimpleMessage(version.getLocalizationKey()));
                }
            }
            SettingMultiChoice mc = new SettingMultiChoice(DashletProperties.VERSIONLIST.name(), versionGroup, true);
            mc.setStringValue(getPropOrDef(props, dashVersions, DashletProperties.VERSIONLIST));
            dashVersions.setVersionSetting(mc);
            KeyValueList<ServerInfoVersionEnum, SettingKeyValueList> versionData = new KeyValueList<>();
            SettingKeyValueList item;
            // Version data is gathered for BUILD, SERVER, MYSQL, COMPONENT and DAPPS in that
            // order; each helper that returns null simply leaves its entry out.
            if((item = DicomSrvToolbox.getVersionInfoBuildData(session)) != null) {
                versionData.add(ServerInfoVersionEnum.BUILD, item);
            }
            if((item = DicomSrvToolbox.getVersionInfoServerData()) != null) {
                versionData.add(ServerInfoVersionEnum.SERVER, item);
            }
            if((item = DicomSrvToolbox.getVersionInfoMysqlData()) != null) {
                versionData.add(ServerInfoVersionEnum.MYSQL, item);
            }
            if((item = DicomSrvToolbox.getVersionInfoComponentData()) != null) {
                versionData.add(ServerInfoVersionEnum.COMPONENT, item);
            }
            if((item = DicomSrvToolbox.getVersionInfoDAPPSComponentData()) != null) {
                versionData.add(ServerInfoVersionEnum.DAPPS, item);
            }
            dashVersions.setVersionData(versionData);
            result = dashVersions;
            break;
        case TEST:
            result = new DashletTest();
            break;
        // Any type without its own case, such as EMPTY, becomes a plain base dashlet, so the
        // common tail below still has an object to fill.
        default:
            result = new DashletBase(DashletTypeEnum.EMPTY);
            break;
        }
        // Common tail, applied to whatever object the switch produced.
        result.setTab(getPropOrDefInt(userId, props, result, DashletProperties.TAB, 0));
        // A group is kept only when GROUP_POS is also present and numeric; otherwise the group is
        // reset to null. For example, GROUP=a with GROUP_POS="x" logs an error and leaves no
        // group, so a dashlet never has a group without a position.
        String tmp = props.getProperty(DashletProperties.GROUP.toString());
        if(tmp != null) {
            result.setGroup(tmp);
            tmp = props.getProperty(DashletProperties.GROUP_POS.toString());
            if(tmp == null) {
                result.setGroup(null);
            } else {
                try {
                    int pos = Integer.parseInt(tmp);
                    result.setGroupPos(pos);
                } catch(NumberFormatException e) {
                    Helper.ERRORLOG("Dashlet Group position value '" + tmp + "' is not a number");
                    result.setGroup(null);
                }
            }
        }
        result.setCaption(props.getProperty(DashletProperties.CAPTION.propertyKey()));

        // Factory fallbacks: position -1 on both axes and size 2 by 2, used only when the stored
        // value and the type default both fail to parse.
        int pxf = getPropOrDefInt(userId, props, result, DashletProperties.POS_X, -1);
        int pyf = getPropOrDefInt(userId, props, result, DashletProperties.POS_Y, -1);
        int sxf = getPropOrDefInt(userId, props, result, DashletProperties.SIZE_X, 2);
        int syf = getPropOrDefInt(userId, props, result, DashletProperties.SIZE_Y, 2);

        // Boolean.valueOf gives true only for "true", ignoring case; a missing value or any other
        // text hides the dashlet.
        boolean visible = Boolean.valueOf(getPropOrDef(props, result, DashletProperties.VISIBLE));

        result.setSize(new Coord(sxf, syf));
        result.setPosition(new Coord(pxf, pyf));
        // Stores the file name so the layout overload of updateDashlet writes back to this same
        // record.
        result.setRecFileName(name);

        result.setVisible(visible);
        return result;
    }

    public static boolean isDashletExists(int type, String owner, String text, String userId)
    {
        // Looks in the worklist.links of the given device subdirectory.
        return isDashletExists(userId, getDashletDir(userId).resolve(getDeviceString(type)), owner, text);
    }

    /**
     * Tells whether this owner and list name pair is pinned in the given directory's
     * worklist.links. Matching uses DashletWorklistElement equality. A missing file, or any
     * exception, gives false; exceptions are also printed. Reading may save owners that readWLinks
     * filled in.
     */
    public static boolean isDashletExists(String userid, UserFile path, String owner, String text)
    {
        try {
            UserFile wlinks = path.resolve("worklist.links");
            if(!wlinks.exists()) {
                return false;
            }

            List<DashletWorklistElement> listNames = readWLinks(userid, wlinks);
            return listNames.contains(new DashletWorklistElement(owner, text));
        } catch(Exception e) {
            Helper.DEBUG("isDashletExists exception happened");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads "count" and the numbered listname/ownername pairs; a missing count means no entries.
     * Entries without an owner are given userid, and the file is rewritten once at the end only if
     * at least one owner was filled in. A list name may come back null.
     */
    private static List<DashletWorklistElement> readWLinks(String userid, UserFile wlinks)
    {
        IMProperties props = new IMProperties();
        List<DashletWorklistElement> ret = new ArrayList<>();
        props.recRead(wlinks.toString());

        int cnt = Integer.parseInt(props.getProperty("count", "0"));
        boolean save = false;
        for(int i = 0; i < cnt; i++) {
            String owner = props.getProperty("ownername" + i);
            String lname = props.getProperty("listname" + i);
            if(owner == null) {
                owner = userid;
                props.setProperty("ownername" + i, owner);
                save = true;
            }
            ret.add(new DashletWorklistElement(owner, lname));
        }
        if(save) {
            props.recWrite(wlinks.toString());
        }
        return ret;
    }

    /**
     * Deletes the entry at pos by shifting every later pair down one slot and storing size - 1 as
     * the count. For example, with size 3 and pos 0, slot 1 moves to 0, slot 2 moves to 1, and
     * count becomes 2. The old last slot stays in the file but lies beyond the count, so it is
     * ignored.
     */
    private static void removeList(String user, String lName, IMProperties props, int size, int pos)
    {
        for(int i = pos; i < size - 1; i++) {
            props.setProperty("listname" + i, props.getProperty("listname" + (i + 1)));
            props.setProperty("ownername" + i, props.getProperty("ownername" + (i + 1)));
        }
        props.setProperty("count", "" + (size - 1));
    }

    private static String findSubOwner(String user, String lName, String pgroup)
    {
        if(user.startsWith("@")) {
            return null;
        }
        if(user.startsWith("#")) {
            UserFile rec = new UserDir("@system").getUserFile("filters/" + lName + ".rec");
            if(rec.exists()) {
                return "@system";
            }
        } else {
            UserFile rec = new UserDir(pgroup).getUserFile("filters/" + lName + ".rec");
            if(rec.exists()) {
                return pgroup;
            }
            rec = new UserDir("@system").getUserFile("filters/" + lName + ".rec");
            if(rec.exists()) {
                return "@system";
            }
        }
        return null;
    }

    /**
     * Keeps the entry in its slot under the fallback owner if findSubOwner finds one; otherwise
     * removes it and shortens the list.
     */
    private static void downgradeList(String user, String lName, IMProperties props, int size, int pos, String pgroup)
    {
        String sub = findSubOwner(user, lName, pgroup);
        if(sub != null) {
            props.setProperty("ownername" + pos, sub);
            return;
        }
        removeList(user, lName, props, size, pos);
    }

    /**
     * Writes the pair at pos and sets count to pos + 1; callers pass the current size, so the pair
     * is appended after the last entry.
     */
    private static void addList(String owner, String lName, IMProperties props, int pos)
    {
        props.setProperty("listname" + pos, lName);
        props.setProperty("ownername" + pos, owner);
        props.setProperty("count", "" + (pos + 1));
    }

    /**
     * Downgrades or removes one pinned pair. Returns false when the links file is missing or the
     * pair is absent, and true after rewriting the file.
     */
    private static boolean deleteWorklistDashlet(String userid, String owner, UserFile wlinks, String listName,
            String pgroup)
    {
        IMProperties props = new IMProperties();
        if(!wlinks.exists()) {
            return false;
        }
        List<DashletWorklistElement> listNames = readWLinks(userid, wlinks);
        int pos = listNames.indexOf(new DashletWorklistElement(owner, listName));
        if(pos == -1) {
            return false;
        }
        // Read only after readWLinks, so owners it filled in and saved are part of what gets
        // rewritten.
        props.recRead(wlinks.toString());
        downgradeList(owner, listName, props, listNames.size(), pos, pgroup);
        props.recWrite(wlinks.toString());
        return true;
    }

    /**
     * Resolves the device's worklist.links and reports whether a pair was found and changed.
     */
    public static boolean deleteWorklistDashletForUser(int type, String listName, String owner, String userId,
            String primaryGroupId)
    {
        UserFile wlinks = IMType.getDashletDirectory(userId).resolve(
                getDeviceString(type) + "/worklist.links");
        return deleteWorklistDashlet(userId, owner, wlinks, listName, primaryGroupId);
    }

    /**
     * Same path and work as deleteWorklistDashletForUser, but the result is discarded.
     */
    public static void deleteWorklistDashlet(int type, String owner, String listName, String userId,
            String primaryGroupId)
    {
        UserFile wlinks = getDashletDir(userId).resolve(getDeviceString(type) + "/worklist.links");
        deleteWorklistDashlet(userId, owner, wlinks, listName, primaryGroupId);
    }

    /**
     * Toggles a pin. If the pair is absent it is appended, a visible worklist dashlet is ensured,
     * and true is returned; if it is present it is removed and false is returned. A missing links
     * file is first created with count 0, so the recRead below has a file to read.
     */
    public static boolean pinWorklist(int type, String owner, String listName, String userId)
    {
        UserFile wlinks = getDashletDir(userId).resolve(getDeviceString(type) + "/worklist.links");
        IMProperties props = new IMProperties();
        List<DashletWorklistElement> listNames;
        if(!wlinks.exists()) {
            props.setProperty("count", "0");
            if(wlinks.prepareForWrite()) {
                props.recWrite(wlinks.toString());
            }
            listNames = new ArrayList<>();
        } else {
            listNames = readWLinks(userId, wlinks);
        }
        props.recRead(wlinks.toString());
        int pos = listNames.indexOf(new DashletWorklistElement(owner, listName));
        if(pos == -1) {
            addList(owner, listName, props, listNames.size());
            // checkForWorklistDashlet either finds a visible worklist dashlet or makes the hidden
            // ones visible; a new one is created only when the device has no worklist dashlet file
            // at all.
            if(!checkForWorklistDashlet(type, userId)) {
                makeWorklistDashlet(getDashletDir(userId).resolve(getDeviceString(type)));
            }
            props.recWrite(wlinks.toString());
            return true;
        } else {
            removeList(owner, listName, props, listNames.size(), pos);
        }
        props.recWrite(wlinks.toString());
        return false;
    }

    /**
     * Maps 0, 1 and 2 to desktop, tablet and phone. Every other code maps to the same "unknown"
     * subdirectory.
     */
    public static String getDeviceString(int type)
    {
        switch(type) {
        case 0:
            return "desktop";
        case 1:
            return "tablet";
        case 2:
            return "phone";
        }
        return "unknown";
    }

    /**
     * Shifts the pairs after slot i down one place, like removeList, but stores the cnt it
     * receives as the count. getWorklistLinks decrements its own loop bound after each call.
     */
    private static void removeOldLink(IMProperties props, int i, int cnt)
    {
        for(int j = i; j < cnt - 1; j++) {
            props.setProperty("listname" + j, props.getProperty("listname" + (j + 1)));
            props.setProperty("ownername" + j, props.getProperty("ownername" + (j + 1)));
        }
        props.setProperty("count", "" + (cnt));
    }

    private static boolean compareOwner(String first, String second)
    {
        if(!first.startsWith("#") && first.startsWith("@")) {
            return false;
        }
        if(first.startsWith("#")) {
            if(second.startsWith("#") || second.startsWith("@")) {
                return false;
            }
            return true;
        }
        if(first.startsWith("@")) {
            if(second.startsWith("@")) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Collects resolved links, allowing one entry per list name. If the name is already collected
     * and compareOwner does not allow the new owner, it returns false and the caller drops this
     * link. If the new owner is allowed, the existing entry and its stored ownername are updated,
     * and false is returned so the duplicate slot is still dropped. Otherwise the pair is appended
     * and true is returned.
     */
    private static boolean add2LinksList(IMProperties props, List<DashletWorklistElement> list, String owner, String lName)
    {
        for(int i = 0; i < list.size(); i++) {
            if(list.get(i).Name().equals(lName)) {
                if(!compareOwner(list.get(i).Owner(), owner)) {
                    return false;
                }
                int cnt = Integer.parseInt(props.getProperty("count", "0"));
                for(int j = 0; j < cnt; j++) {
                    if(props.getProperty("listname" + j).equals(lName)) {
                        props.setProperty("ownername" + i, owner);
                        list.get(i).setOwner(owner);
                        return false;
                    }
                }
            }
        }
        list.add(new DashletWorklistElement(owner, lName));
        return true;
    }

    /**
     * Checks the list database for a worklist with this owner and name. An EPException is only
     * debug-logged and reported as false, so a database failure looks the same as a missing list
     * to getWorklistLinks.
     */
    private static boolean existsList(String owner, String listName)
    {
        try {
            return ListDbToolbox.existsList(ListType.WORKLIST, owner, listName);
        } catch(EPException e) {
            Helper.DEBUG(e);
        }
        return false;
    }

    /**
     * Resolves the pinned worklists for display. It returns null, not an empty list, when the file
     * is missing or the count is 0. The index i advances only when an entry is kept; after a
     * removal, cnt shrinks and the same i is checked again, because later pairs have shifted into
     * that slot.
     */
    private static List<DashletWorklistElement> getWorklistLinks(String userid, UserFile dashletFile, String pgroup)
    {
        if(!dashletFile.exists()) {
            return null;
        }
        IMProperties props = new IMProperties();
        props.recRead(dashletFile.toString());
        int cnt = Integer.parseInt(props.getProperty("count", "0"));
        if(cnt == 0) {
            return null;
        }
        List<DashletWorklistElement> lNames = new ArrayList<>();
        boolean save = false;
        for(int i = 0; i < cnt;) {
            String lname = props.getProperty("listname" + i);
            String owner = props.getProperty("ownername" + i);
            // An entry without an owner is treated as belonging to the requesting user.
            if(owner == null) {
                owner = userid;
                save = true;
                props.setProperty("ownername" + i, owner);
            }

            // Runs when the list is not found under its current owner. "@" owners are dropped. "#"
            // owners move to "@system" if it has the list, or are dropped. Other owners move to
            // pgroup, then to "@system", or are dropped. For example, owner "alice" with list "CT"
            // found only under pgroup becomes pgroup.
            if(!existsList(owner, lname)) {
                if(owner.startsWith("@")) {
                    removeOldLink(props, i, cnt);
                    cnt--;
                    save = true;
                    continue;
                }
                if(owner.startsWith("#")) {
                    if(!existsList("@system", lname)) {
                        removeOldLink(props, i, cnt);
                        cnt--;
                        save = true;
                        continue;
                    }
                    owner = "@system";
                    props.setProperty("ownername" + i, owner);
                } else {
                    if(!existsList(pgroup, lname)) {
                        if(!existsList("@system", lname)) {
                            removeOldLink(props, i, cnt);
                            cnt--;
                            save = true;
                            continue;
                        }
                        owner = "@system";
                        props.setProperty("ownername" + i, owner);
                    } else {
                        owner = pgroup;
                        props.setProperty("ownername" + i, owner);
                    }
                }
            }
            // More specific owners are then preferred: a "#" owner becomes the user if the user
            // has the list. An "@" owner becomes the user, or else pgroup, if either has the list.
            // For example, "@system" with the list also under pgroup becomes pgroup.
            if(owner.startsWith("#") && existsList(userid, lname)) {
                owner = userid;
                props.setProperty("ownername" + i, owner);
                save = true;
            }
            if(owner.startsWith("@")) {
                if(existsList(userid, lname)) {
                    owner = userid;
                    props.setProperty("ownername" + i, owner);
                    save = true;
                } else if(existsList(pgroup, lname)) {
                    owner = pgroup;
                    props.setProperty("ownername" + i, owner);
                    save = true;
                }
            }
            // A second entry with the same list name is removed unless compareOwner lets it
            // replace the first.
            if(!add2LinksList(props, lNames, owner, lname)) {
                removeOldLink(props, i, cnt);
                cnt--;
                save = true;
                continue;
            }

            i++;
        }
        return lNames;
    }

    /**
     * Returns the .rec file names in the device directory, or null when that directory does not
     * exist. The suffix filter leaves out worklist.links, and the dot test leaves out hidden
     * files. The order follows File.list, which does not guarantee any order.
     */
    private static String[] getDashletFileNames(String userId, int deviceType)
    {
        UserFile dashletDir = getDashletDir(userId).resolve(getDeviceString(deviceType));
        if(!dashletDir.exists()) {
            return null;
        }
        FilenameFilter filter = new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.endsWith(".rec") && !name.startsWith(".");
            }
        };

        return dashletDir.toFile().list(filter);
    }

    /**
     * Returns true as soon as a visible WORKLIST file is found. If none is visible, every hidden
     * worklist file is switched to visible and true is returned. It returns false when there are
     * no worklist files or no directory. Each .rec file must carry a valid type, or valueOf fails.
     */
    private static boolean checkForWorklistDashlet(int deviceType, String userId)
    {
        String[] list = getDashletFileNames(userId, deviceType);
        if(list == null) {
            return false;
        }
        IMProperties props = new IMProperties();
        UserFile dashletDir = getDashletDir(userId).resolve(getDeviceString(deviceType));
        List<String> toShow = new LinkedList<>();
        for(int i = 0; i < list.length; i++) {
            String dashletFileName = dashletDir.resolve(list[i]).toString();
            props.recRead(dashletFileName);
            String typeString = props.getProperty(DashletProperties.DASHLET_TYPE.toString());
            DashletTypeEnum dashletType = DashletTypeEnum.valueOf(typeString.toUpperCase());
            if(dashletType == DashletTypeEnum.WORKLIST) {
                if(props.getProperty(DashletProperties.VISIBLE.toString(), "false").equals("true")) {
                    return true;
                }
                toShow.add(dashletFileName);
            }
        }
        if(toShow.size() > 0) {
            for(String dashletFile : toShow) {
                props.recRead(dashletFile);
                props.setProperty(DashletProperties.VISIBLE.toString(), "true");
                props.recWrite(dashletFile);
            }
            return true;
        }
        return false;
    }

    /**
     * Creates a worklist dashlet named after the localized panel header, with spaces turned into
     * underscores; a header of "Work list" gives WORKLIST_Work_list.rec. Layout comes from the
     * WORKLIST defaults. VISIBLE is not written, so loadDashlet falls back to the type default for
     * it.
     */
    private static void makeWorklistDashlet(UserFile dir)
    {
        String name = LocalizedMessage.getSimpleMessage("EPSERV_WORKLISTPANEL_HEADER");
        UserFile file = dir.resolve("WORKLIST_" + name.replaceAll(" ", "_") + ".rec");
        IMProperties props = new IMProperties();

        props.setProperty(DashletProperties.TAB.propertyKey(),
                DashletProperties.TAB.getDefaultValue(DashletTypeEnum.WORKLIST));
        props.setProperty(DashletProperties.SIZE_X.propertyKey(),
                DashletProperties.SIZE_X.getDefaultValue(DashletTypeEnum.WORKLIST));
        props.setProperty(DashletProperties.SIZE_Y.propertyKey(),
                DashletProperties.SIZE_Y.getDefaultValue(DashletTypeEnum.WORKLIST));
        props.setProperty(DashletProperties.POS_X.propertyKey(),
                DashletProperties.POS_X.getDefaultValue(DashletTypeEnum.WORKLIST));
        props.setProperty(DashletProperties.POS_Y.propertyKey(),
                DashletProperties.POS_Y.getDefaultValue(DashletTypeEnum.WORKLIST));
        props.setProperty(DashletProperties.CAPTION.propertyKey(), name);
        props.setProperty(DashletProperties.DASHLET_TYPE.propertyKey(), DashletTypeEnum.WORKLIST.propertyValue());

        if(file.prepareForWrite()) {
            props.recWrite(file.toString());
        }

    }

    /**
     * Decides whether the session may see a dashlet type, comparing names case-insensitively.
     * Messages, worklist, Twitter, webpage and test are open to everyone. Stat, logviewer, monitor
     * and version need Admin or Support. Generic table needs the support right. Every other type,
     * and every denied right, falls through to the error log and false.
     */
    public static boolean hasRight(Session session, String type)
    {
        if(DashletTypeEnum.MESSAGES.toString().equals(type.toUpperCase())
                || DashletTypeEnum.WORKLIST.toString().equals(type.toUpperCase())
                || DashletTypeEnum.TWITTER.toString().equals(type.toUpperCase())
                || DashletTypeEnum.WEBPAGE.toString().equals(type.toUpperCase())
                || DashletTypeEnum.TEST.toString().equals(type.toUpperCase())) {

            //default rights
            return true;

        } else if(DashletTypeEnum.STAT.toString().equals(type.toUpperCase())
                || DashletTypeEnum.LOGVIEWER.toString().equals(type.toUpperCase())
                || DashletTypeEnum.MONITOR.toString().equals(type.toUpperCase())
                || DashletTypeEnum.VERSION.toString().equals(type.toUpperCase())) {

            //admin and support rights
            if(session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
                return true;
            }
        } else if(DashletTypeEnum.GENERIC_TABLE.toString().equals(type.toUpperCase())) {

            if(session.getRights().hasSupportRight()) {
                return true;
            }
        }

        // Reached both for types not listed above and for listed types whose right check failed.
        Helper.ERRORLOG(LOG_IDENTIFICATION, "Unexpected dashlet type '" + type + "', define user rights!");
        return false;
    }

    /**
     * get user dashlets list
     */
    public static List<DashletBase> getUserDashlets(int deviceType, Session session, String userId, String primaryGroupId)
    {
        // Allows default dashlets to be created when the user has none.
        return getUserDashlets(deviceType, session, userId, primaryGroupId, true);
    }

    /**
     * Loads every record for the device, leaving out files without a type and dashlets the session
     * may not see.
     */
    public static List<DashletBase> getUserDashlets(int deviceType, Session session, String userId, String primaryGroupId,
            boolean createDefault)
    {
        String[] list = getDashletFileNames(userId, deviceType);
        List<DashletBase> result = new ArrayList<DashletBase>();
        if(list != null) {
            for(int i = 0; i < list.length; i++) {
                DashletBase d = loadDashlet(session, DashletToolbox.getDeviceString(deviceType), list[i], userId,
                        primaryGroupId);
                if(d != null) {
                    if(hasRight(session, d.getContentType().toString())) {
                        result.add(d);
                    }
                }
            }
            // Defaults are created only when the device directory exists but holds no .rec files;
            // a missing directory returns an empty list. The recursive call passes false, so at
            // most one round of defaults is created per call.
            if(list.length == 0 && createDefault) {
                Helper.INFOLOG(LOG_IDENTIFICATION, "User " + userId
                        + " has no dashlets. Called with createDefault=true. Creating default dashlets.");
                DashletDefaults.createDefaultDashlets(deviceType, session.getEnvelope(), userId);
                return getUserDashlets(deviceType, session, userId, primaryGroupId, false);
            }
        }
        return result;
    }

    /**
     * Builds live refresh values for each dashlet key in the request. A key whose type has no case
     * gets no entry in the result. STAT and GENERIC_TABLE are handed to DashletUpdater together
     * with the result map, which is expected to put their entries in.
     */
    public static Map<String, UpdateResult> updateDashBoard(int deviceType, Session session, Map<String, UpdateParams> updateParamsMap) throws EPException
    {
        Map<String, UpdateResult> result = new HashMap<String, UpdateResult>();
        for(Map.Entry<String, UpdateParams> entry : updateParamsMap.entrySet()) {

            switch(entry.getValue().getType()) {
            case WORKLIST: {

                // Worklist counters come back in the same order as the requested names. An
                // IMGeneralException leaves this key out of the result entirely, rather than
                // returning partial counts.
                TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
                UpdateResultWorklist urw = new UpdateResultWorklist();
                try {
                    List<Integer> values = new ArrayList<Integer>();
                    List<DashletWorklistElement> names = ((UpdateParamsWorklist) entry.getValue()).getWorklistNames();
                    if(names != null) {
                        for(int i = 0; i < names.size(); i++) {
                            values.add(tb.countUserListElements(
                                    session,
                                    tb.getListDescriptor(0, names.get(i).Owner(), names.get(i).Name())));
                        }
                    }
                    urw.setCounterValues(values);
                    result.put(entry.getKey(), urw);
                } catch(IMGeneralException e) {
                }
                break;
            }
            case STAT:
                DashletUpdater.updateStat(getDeviceString(deviceType), session, entry, result);
                break;
            case MESSAGES:
                UpdateResultMessages urm = new UpdateResultMessages();
                MessagingBackend messaging = new MessagingFileBackend(session);
                UpdateParamsMessages upm = (UpdateParamsMessages) entry.getValue();
                // The admin variant fetches messages for the user id given in the request rather
                // than for the session user.
                if(upm.admin) {
                    urm.newMessages = messaging.getNewMessagesAdmin(upm.userid, upm.lastMessageDate, upm.expiration, upm.history_length);
                } else {
                    urm.newMessages = messaging.getNewMessages(upm.lastMessageDate, upm.expiration, upm.history_length);
                }
                result.put(entry.getKey(), urm);
                break;
            case GENERIC_TABLE:
                DashletUpdater.updateGenericTable(getDeviceString(deviceType), session, entry, result);
                break;
            case MONITOR:
                // Monitor values depend only on the monitor type and history length; the session
                // is not passed on.
                UpdateParamsMonitor pmon = (UpdateParamsMonitor) entry.getValue();
                result.put(entry.getKey(), DashletUpdater.updateMonitor(pmon.getMonitorType(), pmon.getHistoryLength()));
                break;
            default:

                break;
            }
        }
        return result;
    }

    /**
     * Copies the whole dashlet tree, for every device, from one user's dashlet directory to
     * another's using Helper.copyAdvanced.
     */
    public static void copyUserDashlat(String fromUser, String toUser) throws IOException
    {
        Helper.copyAdvanced(getDashletDir(fromUser).toString(), getDashletDir(toUser).toString(), false, "r");
    }

    /**
     * Localizes every monitor category and monitor type for the creation dialog. The monitor keys
     * use the same prefix as loadDashlet, so the dialog and the loaded dashlet show the same
     * label.
     */
    public static MonitorDashletCreatorParams getMonitorSelectorLabels()
    {
        Map<SettingMonitorCategoryEnum, String> categoryLabelMap = new HashMap<SettingMonitorCategoryEnum, String>();
        for(SettingMonitorCategoryEnum category : SettingMonitorCategoryEnum.values()) {
            String localizedLabel = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_MONITOR_CATEGORY_"
                    + category.name());
            categoryLabelMap.put(category, localizedLabel);
        }

        Map<SettingMonitorEnum, String> monitorLabelMap = new HashMap<SettingMonitorEnum, String>();
        for(SettingMonitorEnum statEnum : SettingMonitorEnum.values()) {
            String localizedLabel = LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_MONITOR_"
                    + statEnum.name());
            monitorLabelMap.put(statEnum, localizedLabel);
        }

        return new MonitorDashletCreatorParams(categoryLabelMap, monitorLabelMap);
    }

}
