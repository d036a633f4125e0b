/*
 * Supplies the forwarding-target choices for a string column and formats stored selections for
 * display. A stored value holds one entry per line, and displayText replaces each entry that is a
 * special code from plusCodes with its localized label. The static helpers query target,
 * device-service and category tables named by environment settings. They return target ids,
 * label/value pairs or per-category device sets, each built from fresh queries on every call.
 * plusCodes, plusResources and m_plusProps share one index order and are set up once at class
 * load.
 */
package mellevex.types.string;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedfw;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class IMTypefw extends IMTypeString {

	public IMTypefw(){}

	@Override
	public String displayText(Session session, String exc) {
		if(exc==null) return("");
		String ret = "";
		// StringTokenizer skips empty lines, and each entry is trimmed before lookup. For example,
		// "X\n Y " gives "X; Y" when neither entry is a special code.
		StringTokenizer st = new StringTokenizer(exc,"\n");
		while (st.hasMoreTokens()) {
			String thisExc = st.nextToken().trim();
			if (m_plusProps.getProperty(thisExc)!=null) {
				ret += LocalizedMessage.getSimpleMessage(m_plusProps.getProperty(thisExc));
			} else {
				ret+= thisExc;
			}
			if (st.hasMoreTokens()) {
				ret +="; ";
			}
		}
		return ret;
	}

	public static String plusOptions() {
		StringBuffer html = new StringBuffer();
		// Options follow the order of plusCodes, each labelled by the resource key at the same
		// index.
		for (int i=0;i<plusCodes.length;i++) {
			html.append("<OPTION VALUE=\""+plusCodes[i]+"\">");
			String displayValue = LocalizedMessage.getSimpleMessage(plusResources[i]);
			html.append(displayValue+"</OPTION>");
		}
		return(html.toString());
	}

	public static TreeSet<String> getNormalTargets() {
		// Ids that differ only in case collapse into one entry, and iteration is alphabetical
		// ignoring case.
		TreeSet<String> allTargets = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		String qTarget = "select * from "+IMEnvBase.getEnv("TARGETTBL") + "," + IMEnvBase.getEnv("DEVSERVTBL")+" WHERE ID=DEVICE AND SERVICE='StrP' order by ID";
		String qTarget2 = "select * from "+IMEnvBase.getEnv("TARGETTBL")+" WHERE TYPE='V' order by ID";
		try(
			SmartPreparedStatement sps = EPDBConnector.getCachedSps(qTarget);
			ResultSet resultTarget = sps.executeQuery();
			final SmartPreparedStatement sps2 = EPDBConnector.getCachedSps(qTarget2);
			final ResultSet resultTarget2 = sps2.executeQuery();
		){
			while (resultTarget.next()) {
					// When only the parent database is in use, rows of type P from the first query
					// are left out. The TYPE 'V' rows of the second query are added unfiltered.
					if (DotcomConfig.isParentDbOnly() && "P".equals(resultTarget.getString("TYPE"))) {
						continue;
					}
					String targetID = resultTarget.getString("ID");
					if (targetID != null) {
						allTargets.add(targetID);
					}
			}
			while (resultTarget2.next()) {
				String targetID = resultTarget2.getString("ID");
				if (targetID!=null) {
					allTargets.add(targetID);
				}
			}
		} catch (Throwable t) {
			// Any failure in either query yields null rather than a partial set, so callers must
			// handle null.
			Helper.defaultCatch(t);
			return null;
		}
		return allTargets;
	}

	public static TreeSet<String> getWebserviceTargets() {
		TreeSet<String> allTargets = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		String qOther = "select * from "+IMEnvBase.getEnv("TARGETTBL")+" WHERE TYPE='W' order by ID";
		try(
			SmartPreparedStatement sps = EPDBConnector.getCachedSps(qOther);
			ResultSet resultTarget = sps.executeQuery();
		){
			while (resultTarget.next()) {
				String targetID = resultTarget.getString("ID");
				if (targetID!=null) {
					allTargets.add(targetID);
				}
			}
		} catch (Throwable t) {
			Helper.defaultCatch(t);
			return null;
		}
		return allTargets;
	}

	/**
	 * Returns pairs [displayName, internalValue]
	 */
	public static KeyValueList<String, String> getGroupingSpecials(boolean forGroup) {
		KeyValueList<String, String> res = new KeyValueList<String, String>();
		res.add(LocalizedMessage.getSimpleMessage("MELVILOR_USERS_FORWARD_ALL"), EPTypeSharedfw.ALLDEVS);
		// The use-group entry is offered only when the list is not for a group itself. The
		// all-targets entry always comes first.
		if (!forGroup) {
			res.add(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_USE_GROUP"), EPTypeSharedfw.USEGROUP);
		}
		Helper.DEBUG("getGroupingSpecials result:"+Helper.toString(res));
		return res;
	}

	/**
	 * Returns pairs [displayName, internalValue]
	 */
	public static KeyValueList<String, String> getSpecials() {
	    KeyValueList<String, String> res = new KeyValueList<String, String>();
		res.add(LocalizedMessage.getSimpleMessage("MELVILOR_USERS_FORWARD_FOLDER"), EPTypeSharedfw.FOLDER);
		res.add(LocalizedMessage.getSimpleMessage("MELVILOR_USERS_FORWARD_DICOM"), EPTypeSharedfw.MEDIA);
		Helper.DEBUG("getSpecials result:"+Helper.toString(res));
		return res;
	}

	/**
	 * Returns pairs [displayName, internalValue]
	 */
	public static KeyValueList<String, String> getCategories() {
		KeyValueList<String, String> res = new KeyValueList<String, String>();
		String query = "select * from "+IMEnvBase.getEnv("DEVICECATTBL");
		try(
			SmartPreparedStatement sps = EPDBConnector.getCachedSps(query);
			ResultSet resultTarget = sps.executeQuery();
		){
			String IDname = IMBaseFieldManagerImpl.staticGetDbName("DCID");
			String dispName = IMBaseFieldManagerImpl.staticGetDbName("DCNA");
			while (resultTarget.next()) {
				String catID = resultTarget.getString(IDname);
				String display = resultTarget.getString(dispName);
				// Each category becomes a pair of a label (the localized category word, a colon
				// and its name) and a value of CATEGORY_PREFIX plus the id. Rows missing either
				// column are skipped.
				if (catID != null && display != null) {
					res.add(LocalizedMessage.getSimpleMessage("MELVILOR_DICOM_CATEGORY")+": "+display, EPTypeSharedfw.CATEGORY_PREFIX + catID);
				}
			}
		} catch (Throwable t) {
			// Unlike the target queries, an error here is logged and the pairs read so far are
			// still returned.
			Helper.defaultCatch(t);
		}
		Helper.DEBUG("getCategories  result:"+Helper.toString(res));
		return res;
	}

	public static Map<String, HashSet<String>> getTargetsByCategories() {
		Map<String, HashSet<String>> map = new HashMap <String, HashSet<String>>(); 
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		String query = "select * from "+IMEnvBase.getEnv("DEVICECATTBL");
		try(
			SmartPreparedStatement sps = EPDBConnector.getCachedSps(query);
			ResultSet resultTarget = sps.executeQuery();
		){
			String IDname = IMBaseFieldManagerImpl.staticGetDbName("DCID");
			while (resultTarget.next()) {
				String catID = resultTarget.getString(IDname);
				if (catID != null) {
					// Each category gets its own set, passed empty to
					// MelviLorToolbox.handleCategory and stored under the same prefixed key that
					// getCategories uses as a value.
					HashSet<String> catDev = new HashSet<String>();
				    MelviLorToolbox.handleCategory(tb, catDev, catID);
				    map.put(EPTypeSharedfw.CATEGORY_PREFIX + catID, catDev);
				    Helper.DEBUG("put to map id:"+(EPTypeSharedfw.CATEGORY_PREFIX + catID) +" value:"+ Helper.toString(catDev));
				}
			}
		} catch (Throwable t) {
			Helper.defaultCatch(t);
		}
		Helper.DEBUG("getTargetsByCategories  result:"+Helper.toString(map));
		return map;
	}
	public static String[] plusCodes = new String[] {
		EPTypeSharedfw.ALLDEVS,
		EPTypeSharedfw.FOLDER,
		EPTypeSharedfw.MEDIA
	};
	public static String[] plusResources = new String[] {
        "MELVILOR_USERS_FORWARD_ALL",
        "MELVILOR_USERS_FORWARD_FOLDER",
		"MELVILOR_USERS_FORWARD_DICOM"
	};
	public static IMProperties m_plusProps = new IMProperties();
	static {
		// This block must stay below both arrays, since static initializers run in textual order.
		// It maps each code to the resource key at the same index.
		for (int i=0;i<plusCodes.length;i++) {
			m_plusProps.setProperty(plusCodes[i], plusResources[i]);
		}
	}
}
