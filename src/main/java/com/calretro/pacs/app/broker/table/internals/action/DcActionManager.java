package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.common.interfaces.action.DcAction;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.tabs.TabBean;
import mellevex.util.Helper;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * A class for loading, managing, acquiring any actions.
 */
public class DcActionManager {

    /**
     * Both indexes map to class names, not instances; each lookup creates a new instance through
     * the no-arg constructor.
     */
    static Properties nameIndex = null;
    static Properties colIDindex = null;

    // Builds the name and column ID indexes on first use
    static boolean checkActionMap() {
        // The indexes are built once; the check is not synchronised, so concurrent first calls may
        // build them more than once.
        if (nameIndex != null && colIDindex != null)
            return true;
        try {
            // A license check failure throws, is logged, and leaves the indexes null so the next
            // call tries again.
            TabBean.checkLicense(true);
            DcAction[] temp = getActions();
            nameIndex = new Properties();
            colIDindex = new Properties();
            for (int i = 0; i < temp.length; i++) {
                String runTimeType = temp[i].getClass().getName();
                // Names and column ids must be unique across actions; a duplicate key keeps only
                // the class registered last.
                nameIndex.setProperty(temp[i].getName(), runTimeType);
                colIDindex.setProperty(temp[i].getFID(), runTimeType);
            }
            return true;
        } catch (Throwable th) {
            Helper.ERRORLOG("DcActionManager", Helper.toString(th));
            return false;
        }
    }

    /**
     * Returns the list of all group actions.
     */
    public static DcAction[] getGroupActions() {
        // The implementation is simple for now
        return getActions();
    }

    /**
     * Returns the list of all available actions, depending on the licenses and the device configuration. Please note that these are action
     * implementations which are available in general, the action in the activity table is actually an instance of an action implementation (i.e many
     * lines of the action table are instances of DcNotify).
     */
    public static DcAction[] getActions() {
        List<DcAction> theActions = new Vector<DcAction>();
        // The set of actions depends on licenses and on whether this device is database-only, so
        // the indexes reflect the conditions at first use only.
        if (TabBean.hasLicense(128)) {
            theActions.add(new DcNotify());
        }
        theActions.add(new DcDelete());
        boolean isDBOnly = false;
        try {
            // If the device configuration cannot be read the device is treated as not
            // database-only.
            if (DotcomConfig.selfDevice().isDbOnly())
                isDBOnly = true;
        } catch (IMException ex) {
            Helper.DEBUG("getActions()", ex.toString());
        }
        if (!isDBOnly) {
            theActions.add(new DcPrintRep());
            if (TabBean.hasLicense(4096)) {
            }
        }
        theActions.add(new DcForwardImpl());
        theActions.add(new DcRetrieve());
        theActions.add(new DcPrefetchImpl());
        if (!isDBOnly) {
            theActions.add(new DcCompress());
            theActions.add(new DcCompressData());
            theActions.add(new DcCopy());
            theActions.add(new DcEdit());
            theActions.add(new DcStopSendingUpdates());
        }
        return theActions.toArray(new DcAction[theActions.size()]);
    }

    /**
     * Gets an action for a given action name.
     */
    public static DcAction getActionForName(String name) {
        if (name == null)
            return null;
        try {
            if (checkActionMap() == false)
                return null;
            String cName = nameIndex.getProperty(name);
            if (cName == null)
                return null;
            // Any failure creating the instance, including a missing class or constructor, is
            // swallowed and gives null.
            DcAction action = (DcAction) Class.forName(cName).getDeclaredConstructor().newInstance();
            return action;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Same as getActionForName, but looks the action up by its column id.
     */
    public static DcAction getActionForColID(final String colID) {
        if (colID == null)
            return null;
        try {
            if (checkActionMap() == false)
                return null;
            String cName = colIDindex.getProperty(colID);
            if (cName == null)
                return null;
            DcAction action = (DcAction) Class.forName(cName).getDeclaredConstructor().newInstance();
            return action;
        } catch (Throwable e) {
        }
        return null;
    }

}
