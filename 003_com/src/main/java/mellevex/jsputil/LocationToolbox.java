/*
 * Keeps per-user lists of locations for login and manages location records. logged appends each
 * chosen location id to a comma-separated history in the access table. getLocations counts those
 * ids and joins them with the user's linked, undeleted locations; getSortedLocations then orders
 * them by use count, default first, to pick the preselected entry for the login select box and for
 * getUpdatedLocationID. isLocationNeeded decides whether a user must choose a location at all,
 * checking the user, group and config settings in that order. The create, update, delete and
 * user-link methods change records through a layout data source entry, then write a scheduler log
 * row and proliferate the entry.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;
import com.calretro.rmisubstitute.RmiPeerType;

import mellevex.dotcom.proliferate.ProliferateEntry;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.scheduler.SchedulerInterface;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class LocationToolbox {

	/**
	 * Column ids that createNewLocation and updateLocation copy from request parameters named
	 * "qe_" plus the id; an id missing from the parameters leaves that field unchanged.
	 */
	public static String [] ifaceEditableLocFields ={
		"LOUI",
		"LONA",
		"LOSA",
		"LOCI",
		"LOST",
		"LOZI"};

	/**
	 * Id of the "Other" choice in the select box; logged ignores it, and getLocationData(Session)
	 * answers it with only a localized name.
	 */
	public static final String LOCID_OTHER="-1";

	/**
	 * Length limit of the remembered history; logged drops the oldest entry once an append goes
	 * past it, so the list it writes stays at 100.
	 */
	private static final int MAX_REMEMBERED_LOCS=100;

	/**
	 * Upper bound for the select box's size attribute; with 1 the list renders as a drop-down
	 * however many locations exist.
	 */
	private static final int SELECT_MAXSIZE=1;
	public static final int SELECT_MAXSIZE_CHANGE=10;

	/**
	 * Keys of the property sets built by fillLocationData; prop2colid maps each key to the column
	 * id whose value it carries.
	 */
	public static final String PROP_REGISTEREDID="PROP_REGISTEREDID";
	public static final String PROP_NAME="PROP_NAME";
	public static final String PROP_STREETADDRESS="PROP_STREETADDRESS";
	public static final String PROP_CITY="PROP_CITY";
	public static final String PROP_STATE="PROP_STATE";
	public static final String PROP_ZIP="PROP_ZIP";
	public static final String PROP_TIMEZONE="PROP_TIMEZONE";

	/**
	 * One location as offered to a user: its id, whether it is the user's default, its display
	 * name, its use count (or the boosted default count) and its registered id.
	 */
	public static class LocationDesc{
		private String m_id=null;
		private boolean m_isDefault= false;
		private int m_useCou=0;
		private String m_display=null;
		private String m_regid=null;
		LocationDesc(){}
		LocationDesc(String id,boolean isDefault,String display,int useCou,String regid){
			m_id=id;
			m_isDefault=isDefault;
			m_display=display;
			m_useCou=useCou;
			m_regid=regid;
		}
		/**
		 * Overwrites every field from other; getSortedLocations swaps entries this way, so the
		 * LocationDesc objects keep their list positions while their contents move.
		 */
		public void copy(LocationDesc other){
			m_id= other.getId();
			m_isDefault= other.isDefault();
			m_display= other.getDisplay();
			m_useCou= other.getUseCou();
			m_regid= other.getRegId();
		}
		public String getId(){
			return m_id;
		}
		public void setId(String id){
			m_id= id;
		}
		public String getRegId(){
			return m_regid;
		}
		public boolean isDefault(){return m_isDefault;}
		public void setDefault(boolean isDefault){m_isDefault = isDefault;}
		public int getUseCou(){return m_useCou;}
		public void setUseCou(int useCou){m_useCou = useCou;}
		public String getDisplay(){return m_display;}
	}

	/**
	 * Read only by fillLocationData; it also holds LOTZ, which is not in ifaceEditableLocFields,
	 * so timezone is read here but never written by create or update.
	 */
	private static IMProperties prop2colid = new IMProperties();
	static{
		prop2colid.setProperty(PROP_CITY,"LOCI");
		prop2colid.setProperty(PROP_NAME,"LONA");
		prop2colid.setProperty(PROP_REGISTEREDID,"LOUI");
		prop2colid.setProperty(PROP_STATE,"LOST");
		prop2colid.setProperty(PROP_STREETADDRESS,"LOSA");
		prop2colid.setProperty(PROP_ZIP,"LOZI");
		prop2colid.setProperty(PROP_TIMEZONE,"LOTZ");
	}
	/**
	 * Reads location.conf from the CONF directory and from cfg under CASES_HOME; this class reads
	 * only its "enabled" property, defaulting to "no".
	 */
	public static final DualPropsConfigReader LOCATION_CONF= 
		new DualPropsConfigReader(IMEnvBase.getEnv("CONF")+"/location.conf", IMEnvBase.getEnv("CASES_HOME")+"/cfg/location.conf");

	/**
	 * Nothing is recorded for a null id or LOCID_OTHER. Otherwise the history is read, appended
	 * to, trimmed and written back: with 100 remembered ids a new one makes 101, so the first
	 * (oldest) is removed. An id can appear many times, and getLocations counts those repeats.
	 */
	public static void logged(String userID,String locID) throws SQLException {
		Helper.DEBUG("logged called, userID:"+userID+" locid:"+locID);
		if (locID==null || LOCID_OTHER.equals(locID)) return;
		List<String> locs=readUsedLocs(userID);
		locs.add(locID);
		if (locs.size()>MAX_REMEMBERED_LOCS){
			locs.remove(0);
		}
		writeUsedLocs(userID,locs);
	}

	/**
	 * An id that is already chosen is returned as is. With none, null means no location is needed
	 * or the lookup failed, LOCID_OTHER means the user has no linked locations, and otherwise the
	 * top of the sorted list is used.
	 */
	public static String getUpdatedLocationID(String userID, String locID ){
		if (locID!=null) return locID;
		if (!isLocationNeeded(userID)) return null;
		List<LocationDesc> locs;
		try {
			locs = getSortedLocations(userID);
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			return null;
		}
		if (locs==null || locs.size()==0) return LOCID_OTHER;
		return locs.get(0).getId();
	}

	/**
	 * Sorts getLocations' list in place by selection sort and returns it; an empty or one-element
	 * list comes back unchanged because the outer loop never runs.
	 */
	public static List<LocationDesc> getSortedLocations(String userID) throws SQLException{
		List<LocationDesc> locs = getLocations(userID);
		//sort it
		for (int i=0;i<locs.size()-1;i++){
			int ind=i;
			int max = (locs.get(i)).getUseCou();
			String disp = (locs.get(i)).getDisplay().toLowerCase();
			for (int j=i+1;j<locs.size();j++){
				int actCou = (locs.get(j)).getUseCou();
				String actDisp = (locs.get(j)).getDisplay().toLowerCase();
				// A higher count wins, and on equal counts the name that sorts first in lower case
				// wins. Example: A(3,"b"), B(3,"a"), C(5,"c") orders as C, B, A. Display names are
				// not null here because getLocations replaces null with "".
				if (actCou>max || (actCou==max && actDisp.compareTo(disp)<0)){
					ind = j;
					max = actCou;
					disp = actDisp;
				}
			}
			if (ind!= i){
				//move max to position i
				LocationDesc temp = new LocationDesc();
				temp.copy(locs.get(i));
				(locs.get(i)).copy(locs.get(ind));
				(locs.get(ind)).copy(temp);
			}
		}
		return locs;
	}

	/**
	 * Returns two table cells: a label, and a select holding the user's locations in sorted order
	 * plus an "Other" option. When no location is needed, both cells are blank. The type "relogin"
	 * only changes the label cell's alignment.
	 */
	public static String createLocationSelectBox(String userID, String type){
		if (!isLocationNeeded(userID)) return "<TD>&nbsp;</TD><TD>&nbsp;</TD>";
		StringBuffer html = new StringBuffer();
		if ("relogin".equals(type)){
			html.append("<TD align=\"right\">");
		}else{
			html.append("<TD style = \"font-size: 12pt;\">");
		}
		html.append(LocalizedMessage.getSimpleMessage("INDEX_LOCATION_LABEL")+":</TD>"+
		"<TD align=\"left\" >");
		try{
			List<LocationDesc> locs = getSortedLocations(userID);
			// Counts the extra "Other" option before capping at SELECT_MAXSIZE.
			int size = locs.size()+1;
			if (size>SELECT_MAXSIZE){
				size = SELECT_MAXSIZE;
			}
			html.append("<SELECT class=\"loc\" id=\"reg_loc\" name=\"reg_loc\" size=\""+size+"\">");
			for (int i=0;i<locs.size();i++){
				// The first entry, the most used or the default location, is preselected; ids and
				// names are HTML-escaped because they come from the database.
				html.append("<OPTION value=\""+escapeHtml((locs.get(i)).getId())+"\""+(((i==0)?" selected ":""))+">"+escapeHtml((locs.get(i)).getDisplay())+"</OPTION>");
			}
			// "Other" is preselected only when the user has no locations, so exactly one option is
			// selected; its value is the constant and needs no escaping.
			html.append("<OPTION value=\""+LOCID_OTHER+"\""+((locs.size()==0)?" selected ":"")+">"+LocalizedMessage.getSimpleMessage("INDEX_LOCATION_OTHER")+"</OPTION>");
			html.append("</SELECT></TD>");
		}catch(Throwable th){
			html.append("ERROR");
			Helper.defaultCatch(th);
		}
		return html.toString();
	}

	/**
	 * Escapes the five characters significant in HTML text and attribute values; a null argument
	 * becomes the text "null" through String.valueOf.
	 */
	private static String escapeHtml(String text){
		String s = String.valueOf(text);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i=0;i<s.length();i++){
			char c = s.charAt(i);
			switch (c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Column names come from the table broker for ULUI and UMUL. The value of every matching row
	 * is split on commas and appended in order. Null values add nothing, and StringTokenizer skips
	 * empty pieces, so "a,,b" yields a and b.
	 */
	private static List<String> readUsedLocs(String userID) throws SQLException {
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		List<String> locs= new ArrayList<String>();
		String userIDdbname = tb.getDbName("ULUI");
		String useddbname = tb.getDbName("UMUL");
		//read old value
		String query= "select "+useddbname+
		" from "+IMEnvBase.getEnv("ACCESSTBL")+
		" where "+userIDdbname+"=?";
		Helper.DEBUG("query:"+query);
		PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
		ps.setString(1,userID);
		ResultSet rs = ps.executeQuery();
		while (rs.next()){
			String used = rs.getString(1);
			if (used!=null){
				StringTokenizer st = new StringTokenizer(used,",");
				while (st.hasMoreTokens()){
					String loc = st.nextToken();
					locs.add(loc);
				}
			}
		}
		return locs;
	}

	/**
	 * Joins the ids with commas and no trailing separator, so an empty list stores an empty
	 * string. Only existing rows for the user are updated; no row is inserted.
	 */
	private static void writeUsedLocs(String userID, List<String> locs) throws SQLException {
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		String userIDdbname = tb.getDbName("ULUI");
		String useddbname = tb.getDbName("UMUL");
		StringBuffer used = new StringBuffer();
		for (int i=0;i<locs.size();i++){
			String loc = locs.get(i);
			used.append(loc);
			if (i<locs.size()-1) used.append(",");
		}
		String update="update "+IMEnvBase.getEnv("ACCESSTBL")+
		" set "+useddbname+"=?"+
		" where "+userIDdbname+"=?";
		Helper.DEBUG("update:"+update);
		PreparedStatement ps = IMEnv.getDB().prepareStatement(update);
		ps.setString(1,used.toString());
		ps.setString(2,userID);
		ps.executeUpdate();
	}

	/**
	 * First counts how often each id appears in the history: for example, [7,3,7] gives 7→2 and
	 * 3→1.
	 */
	private static List<LocationDesc> getLocations(String userID) throws SQLException {
		List<String> usedLocs = readUsedLocs(userID);
		Map<String, Integer> locCounts = new HashMap<String, Integer>();
		for (int i=0;i<usedLocs.size();i++){
			String key = usedLocs.get(i);
			Integer value =0;
			if (locCounts.get(key)!=null){
				value= locCounts.get(key);
			}
			locCounts.put((key), value.intValue()+1);
		}

		// Then reads the user's links joined with their location rows, skipping locations whose
		// LODD is 'yes', and builds one LocationDesc for each row with a non-null id.
		List<LocationDesc> locs= new ArrayList<LocationDesc>();
		String locIDdbname = IMBaseFieldManagerImpl.staticGetDbName("ULLI");
		String userIDdbname = IMBaseFieldManagerImpl.staticGetDbName("ULUI");
		String defdbname = IMBaseFieldManagerImpl.staticGetDbName("ULDU");
		String namedbname = IMBaseFieldManagerImpl.staticGetDbName("LONA");
		String deleteddbname = IMBaseFieldManagerImpl.staticGetDbName("LODD");
		String regIDdbname = IMBaseFieldManagerImpl.staticGetDbName("LOUI");
		String query= "select * from "+IMEnvBase.getEnv("USERLOCATIONTBL")+
		" natural join "+IMEnvBase.getEnv("LOCATIONTBL")+
		" where "+userIDdbname+"=?"+
		" AND "+deleteddbname+" != 'yes'";
		Helper.DEBUG("query:"+query);
		PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
		ps.setString(1,userID);
		ResultSet rs = ps.executeQuery();
		while (rs.next()){
			String locID = rs.getString(locIDdbname);
			if (locID!=null){
				String def = rs.getString(defdbname);
				String disp = rs.getString(namedbname);
				// Null names become "" so the case-insensitive sort can lower-case them.
				if (disp==null) disp="";
				// Locations never chosen at login get count 0, so they sort by name after the used
				// ones.
				Integer cou = locCounts.get(locID);
				if (cou==null) cou=0;
				// A default location gets a count far above the 100 entries logged keeps, so it
				// sorts ahead of the counted ones.
				if ("yes".equals(def)){
					//default location
					cou = 10000000;
				}
				String regid = rs.getString(regIDdbname);
				if (regid==null) regid="";

				locs.add(new LocationDesc(locID,"yes".equals(def),disp,cou,regid));
			}
		}//end while
		return locs;
	}

	/**
	 * Reads the URLE column of the current row; isLocationNeededForAnyUser passes it on so that
	 * isLocationNeeded can skip its own query.
	 */
	public static String getUserEnable(ResultSet rsU) throws SQLException{
		return rsU.getString(IMBaseFieldManagerImpl.staticGetDbName("URLE"));
	}

	public static boolean isLocationNeeded(String userID) {
		return isLocationNeeded(userID,null);
	}
	/**
	 * uses ACCESS.URLE and GROUPS.GRLE and the "enabled" property of location.conf
	 * @param userID user to check
	 * @param userEnable the user's URLE value, or null to read it from the database
	 * @return true if the user has to choose a location
	 */
	public static boolean isLocationNeeded(String userID, String userEnable) {
		// These ids never need a location.
		if (userID==null || "".equals(userID) ||
			"@support".equals(userID) || "speedtester".equals(userID)){
			return false;
		}
		String userIDdbname = IMBaseFieldManagerImpl.staticGetDbName("USID");
		String queryU = "select * from "+IMEnvBase.getEnv("ACCESSTBL")+
		" where "+userIDdbname+"=?";
		Helper.DEBUG("query (U):"+queryU);
		// The user setting comes first: the first access row with URLE "yes" or "no" decides. Any
		// other value, or a passed value that is neither, falls through to the group check. A SQL
		// error answers false.
		if (userEnable==null){
			try {
				PreparedStatement psU = IMEnv.getDB().prepareStatement(queryU);
				psU.setString(1,userID);
				ResultSet rsU = psU.executeQuery();
				while (rsU.next()){
					String enable = getUserEnable(rsU);
					if ("yes".equals(enable)){
						return true;
					}else if ("no".equals(enable)){
						return false;
					}
				}
			} catch (SQLException e) {
				Helper.defaultCatch(e);
				return false;
			}
		}else if ("yes".equals(userEnable)) return true;
		else if ("no".equals(userEnable)) return false;
		// The group setting comes next, read the same way from GRLE of the user's group; a user
		// without a group skips this step, and a SQL error answers false.
		String group = MelviLorToolbox.getUserGroup(userID);
		if (group!=null){
			String groupIDdbname = IMBaseFieldManagerImpl.staticGetDbName("GRID");
			String query = "select * from "+IMEnvBase.getEnv("GROUPSTBL")+" where "+groupIDdbname+"=?";
			Helper.DEBUG("query:"+query);
			try {
				PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
				ps.setString(1,group);
				ResultSet rs = ps.executeQuery();
				while (rs.next()){
					String enable = rs.getString(IMBaseFieldManagerImpl.staticGetDbName("GRLE"));
					if ("yes".equals(enable)){
						return true;
					}else if ("no".equals(enable)){
						return false;
					}
				}
			} catch (SQLException e) {
				Helper.defaultCatch(e);
				return false;
			}
		}

		// Last comes location.conf's "enabled" property; only "yes" enables, and a missing value
		// counts as "no".
		String enable=  LOCATION_CONF.getProperty("enabled","no");
		if ("yes".equals(enable)) return true;
		else return false;
	}

	/**
	 * Scans every access row and stops at the first user who needs a location; rows with a null
	 * user id are skipped. Group and config are still checked per user, and a row whose URLE is
	 * null makes isLocationNeeded query that user again. A SQL error answers false.
	 */
	public static boolean isLocationNeededForAnyUser(){
		String userIDdbname = IMBaseFieldManagerImpl.staticGetDbName("USID");
		String queryU = "select * from "+IMEnvBase.getEnv("ACCESSTBL");
		try {
			ResultSet rsU = IMEnv.getDB().createStatement().executeQuery(queryU);
			while (rsU.next()){
				String userID= rsU.getString(userIDdbname);
				if (userID==null) continue;
				if (isLocationNeeded(userID,getUserEnable(rsU))){
					return true;
				}
			}
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			return false;
		}
		return false;
	}

	/**
	 * Copies each mapped column of the current row into a property set keyed by the PROP_
	 * constants. A property whose column id has no database name, or whose value is null, is left
	 * out, so callers must expect missing keys.
	 */
	static IMProperties fillLocationData(ResultSet rs) throws SQLException{
		IMProperties props = new IMProperties();
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		Enumeration<?> e = prop2colid.keys();
		while (e.hasMoreElements()){
			String prop = (String)e.nextElement();
			String colid = prop2colid.getProperty(prop);
			if (colid == null) continue;
			String dbname = tb.getDbName(colid);
			if (dbname == null) continue;
			String value = rs.getString(dbname);
			if (value != null){
				props.setProperty(prop, value);
			}
		}
		return props;
	}

	/**
	 * Reads the row of the session's location by its LOID column and returns its fields, or null
	 * when no row matches.
	 */
	public static IMProperties getLocationData(Session session) throws SQLException {
		String locID = Integer.toString(session.getLocation().getId());
		if (locID == null){
			if (isLocationNeeded(session.getUser().getUserId())){
				Helper.ERRORLOG("No location ID found, sid="+session.getSessionId());
			}
			return null;
		}
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		IMProperties props= null;
		// LOCID_OTHER has no table row, so only PROP_NAME is returned, set to the localized Other
		// label.
		if (LOCID_OTHER.equals(locID)){
			//other, just shows this
			props = new IMProperties();
			props.setProperty(PROP_NAME, LocalizedMessage.getSimpleMessage("INDEX_LOCATION_OTHER"));
			return props;
		}
		String locIDdbname = tb.getDbName("LOID");
		String query ="select * from "+IMEnvBase.getEnv("LOCATIONTBL")+
		" where "+locIDdbname+"="+locID;
		Helper.DEBUG("query:"+query);
		ResultSet rs = IMEnv.getDB().createStatement().executeQuery(query);
		if (rs.next()){
			props = fillLocationData(rs);
		}
		rs.close();
		return props;
	}

	/**
	 * Looks up a location by its LOUI value. When none exists, existingOnly true gives null, while
	 * false gives a set holding just PROP_REGISTEREDID and PROP_NAME, both equal to the registered
	 * id; for example, "X12" yields a location named X12.
	 */
	public static IMProperties getLocationData(String registeredID, boolean existingOnly)throws NullPointerException, SQLException{
		if (registeredID==null) throw new NullPointerException("Registered ID passed to getLocationData() is null");
		IMProperties props=null;
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		String locIDdbname = tb.getDbName("LOUI");
		String query ="select * from "+IMEnvBase.getEnv("LOCATIONTBL")+
		" where "+locIDdbname+"=?";
		PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
		ps.setString(1,registeredID);
		ResultSet rs = ps.executeQuery();
		if (rs.next()){
			props = fillLocationData(rs);
		}else{
			if (!existingOnly){
				props = new IMProperties();
				props.setProperty(PROP_REGISTEREDID,registeredID);
				props.setProperty(PROP_NAME,registeredID);
			}
		}
		rs.close();
		return props;
	}

	/**
	 * Returns the LOCATIONID of the first row whose LOCATIONUSERID and LOCATIONNAME both match,
	 * and throws IMException when none does; these column names are literal, not mapped through
	 * the broker.
	 */
	public static String getInnerID(String locID, String label) throws Exception{
		String query = "select LOCATIONID from "+IMEnvBase.getEnv("LOCATIONTBL")+
		" where LOCATIONUSERID=? and LOCATIONNAME=?";
		Helper.DEBUG("query:"+query);
		PreparedStatement st=IMEnv.getDB().prepareStatement(query);
		st.setString(1,locID);
		st.setString(2,label);
		ResultSet rs = st.executeQuery();
		if (rs.next()){
			return rs.getString(1);
		}else throw new IMException("Location record with this id:'"+locID+"' and name:'"+label+"' doesn't exist!");
	}

	/**
	 * Requires qe_LOUI and qe_LONA, and refuses when any row already has that registered id or
	 * that name; the check ignores LODD, so locations marked deleted also block reuse.
	 */
	public static String createNewLocation(Session session, Map<String,String[]> parameters) throws Exception{
		String regID = MahagoniToolbox.getValue(parameters,"qe_LOUI");
		if (regID==null) throw new IMException("Required parameter missing:qe_LOUI");
		String name = MahagoniToolbox.getValue(parameters,"qe_LONA");
		if (name==null) throw new IMException("Required parameter missing:qe_LONA");

		String query = "select * from "+IMEnvBase.getEnv("LOCATIONTBL")+
		" where LOCATIONUSERID=? or LOCATIONNAME=?";
		Helper.DEBUG("query:"+query);
		PreparedStatement st=IMEnv.getDB().prepareStatement(query);
		st.setString(1,regID);
		st.setString(2,name);
		ResultSet rs = st.executeQuery();
		if (rs.next()){
			throw new IMException("A Location with this Registered Location ID or Name already exists!");
		}

		//create and insert record
		DBLayoutDataSource dblds= EntryLayoutFactory.getDefaultDBLDS("location",session);
		DBLDSEntry entry = new DBLDSEntry(dblds);
		dblds.setEntry(session,entry);
		// The root record of a new entry in the location layout gets each editable field present
		// in the parameters.
		LDSRecord rootRec = entry.addRecord(dblds.getTable(), null);
		String value;
		for (String colid:ifaceEditableLocFields){
			value = MahagoniToolbox.getValue(parameters,"qe_"+colid);
			if (value!=null){
				rootRec.setNewValue(colid,value);
			}
		}
		// Committing writes the record; the new id is read from the root record's row id only
		// after this.
		Set<FieldInstancePointer> changedFIPs = entry.commit(session);
        // The log row holds action "Create", then the changed fields, then the location's fields,
        // and is written to the log table; finally the entry is proliferated to peers of type PCB,
        // and the new location id is returned.
        Properties logFields = new Properties();
        String locID = entry.getRootRecord().m_rowID.get(0);
        logFields.setProperty ("0LAC","Create");
        SchedulerInterface.logChangedFields(changedFIPs, logFields ,entry);
        SchedulerInterface.makeLogFieldsFromLocation(session, locID, logFields);
        SchedulerInterface.logIntoTable(session, logFields);
        ProliferateEntry pro = new ProliferateEntry(entry, RmiPeerType.PCB);
        pro.proliferateOnly(session);
        return locID;
	}

	/**
	 * Loads the existing location and refuses one the entry reports deleted. A new registered id
	 * or name is rejected if any location with another LOCATIONID already has it; parameters that
	 * are absent are neither checked nor changed.
	 */
	public static void updateLocation(Session is, Map<String,String[]> parameters, String locID) throws Exception{
		DBLayoutDataSource dblds= EntryLayoutFactory.getDefaultDBLDS("location");
		DBLDSEntry entry = new DBLDSEntry(dblds);
		dblds.setEntry(is,entry);
		entry.initFromExisting(is,locID);
		if (entry.getRootRecord().isDeleted())
			throw new IMException("Location record with this id:'"+locID+"' doesn't exist!");

		String regID = MahagoniToolbox.getValue(parameters,"qe_LOUI");
		String name = MahagoniToolbox.getValue(parameters,"qe_LONA");

		if (regID!=null || name!=null){
			if (regID!=null){
				String query = "select * from "+IMEnvBase.getEnv("LOCATIONTBL")+
				" where LOCATIONUSERID=? and LOCATIONID != ?";
				Helper.DEBUG("query:"+query);
				PreparedStatement st=IMEnv.getDB().prepareStatement(query);
				st.setString(1,regID);
				st.setString(2,locID);
				ResultSet rs = st.executeQuery();
				if (rs.next())
					throw new IMException("Another Location with this Registered Location ID already exists!");
			}
			if (name!=null){
				String query = "select * from "+IMEnvBase.getEnv("LOCATIONTBL")+
				" where LOCATIONNAME=? and LOCATIONID != ?";
				Helper.DEBUG("query:"+query);
				PreparedStatement st=IMEnv.getDB().prepareStatement(query);
				st.setString(1,name);
				st.setString(2,locID);
				ResultSet rs = st.executeQuery();
				if (rs.next())
					throw new IMException("Another Location with this Name already exists!");
			}
		}

		String value;
		for (String colid:ifaceEditableLocFields){
			value = MahagoniToolbox.getValue(parameters,"qe_"+colid);
			if (value!=null){
				entry.getRootRecord().setNewValue(colid,value);
			}
		}
		// Commits, logs "Edit" with the changed fields and proliferates, in the same order as
		// createNewLocation.
		Set<FieldInstancePointer> changedFIPs = entry.commit(is);
        Properties logFields = new Properties();
        logFields.setProperty ("0LAC","Edit");
        SchedulerInterface.logChangedFields(changedFIPs, logFields,entry );
        SchedulerInterface.makeLogFieldsFromLocation(is,locID , logFields);
        SchedulerInterface.logIntoTable(is, logFields);
        ProliferateEntry pro = new ProliferateEntry(entry, RmiPeerType.PCB);
        pro.proliferateOnly(is);
	}

	/**
	 * Refuses locations the entry reports deleted and those whose LODD is already "yes". Removes
	 * the record through SchedulerInterface and then every user link to it, logs "Delete", and
	 * proliferates the entry loaded before the removal.
	 */
	public static void deleteLocation(Session is, String locID) throws Exception{
		//get and check exists
		DBLayoutDataSource dblds= EntryLayoutFactory.getDefaultDBLDS("location");
		DBLDSEntry entry = new DBLDSEntry(dblds);
		dblds.setEntry(is,entry);
		entry.initFromExisting(is,locID);
		if (entry.getRootRecord().isDeleted())
			throw new IMException("Location record with this id:'"+locID+"' doesn't exist!");
		if (entry.getRootRecord().getCurrentValue("LODD", "").equals("yes"))
			throw new IMException("Location record with this id:'"+locID+"' has already been deleted");
        SchedulerInterface.deleteRecord (IMEnvBase.getEnv("LOCATIONTBL"), "LOID", locID);
        String del= "delete from "+IMEnvBase.getEnv("USERLOCATIONTBL")+
        " where LOCATIONID=?";
        Helper.DEBUG("delete:"+del);
        PreparedStatement st =IMEnv.getDB().prepareStatement(del);
        st.setString(1,locID);
        st.executeUpdate();
        Properties logFields = new Properties();
        logFields.setProperty ("0LAC","Delete");
        SchedulerInterface.makeLogFieldsFromLocation(is,locID , logFields);
        SchedulerInterface.logIntoTable(is, logFields);
        ProliferateEntry pro = new ProliferateEntry(entry, RmiPeerType.PCB);
        pro.proliferateOnly(is);
	}

	/**
	 * Links the user to an existing location by adding a USERLOCATIONTBL record under the
	 * location's root record. ULDU is set to "yes" only for a default, which getLocations then
	 * ranks first. The log text names the user and whether the link is a default.
	 */
	public static void addToUser(Session is, String user, String locID, boolean isDefault) throws Exception{
		DBLayoutDataSource dblds= EntryLayoutFactory.getDefaultDBLDS("location");
		DBLDSEntry entry = new DBLDSEntry(dblds);
		dblds.setEntry(is,entry);
		entry.initFromExisting(is,locID);
		if (entry.getRootRecord().isDeleted())
			throw new IMException("Location record with this id:'"+locID+"' doesn't exist!");
		LDSRecord userLoc = entry.addRecord(IMEnvBase.getEnv("USERLOCATIONTBL"),entry.getRootRecord());
		userLoc.setValue("ULUI",user);
		userLoc.setValue("ULLI",locID);
		if (isDefault) userLoc.setValue("ULDU","yes");
		entry.commit(is);
        Properties logFields = new Properties();
        logFields.setProperty ("0LAC","Edit");
        logFields.setProperty ("0LIN","Location was added to the user "+user+((isDefault)?" as a default Location":""));
        SchedulerInterface.makeLogFieldsFromLocation(is,locID , logFields);
        SchedulerInterface.logIntoTable(is, logFields);
        ProliferateEntry pro = new ProliferateEntry(entry, RmiPeerType.PCB);
        pro.proliferateOnly(is);
	}

	/**
	 * Deletes the user's link to the location; other users' links stay.
	 */
	public static void removeFromUser(Session is, String user, String locID, boolean deleteAlso) throws Exception{
		DBLayoutDataSource dblds= EntryLayoutFactory.getDefaultDBLDS("location");
		DBLDSEntry entry = new DBLDSEntry(dblds);
		dblds.setEntry(is,entry);
		entry.initFromExisting(is,locID);
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

		if (entry.getRootRecord().isDeleted())
			throw new IMException("Location record with this id:'"+locID+"' doesn't exist!");

		String update="delete from "+IMEnvBase.getEnv("USERLOCATIONTBL")+
		" where "+tb.getDbName("ULUI")+"=? and "+tb.getDbName("ULLI")+"=?";
		Helper.DEBUG("update:"+update);
		PreparedStatement st = IMEnv.getDB().prepareStatement(update);
		st.setString(1,user);
		st.setString(2,locID);
		st.execute();
		boolean delLoc=false;
		// With deleteAlso, and only when no user still links the location, the location is marked
		// LODD='yes' rather than removed, so getLocations stops offering it.
		if (deleteAlso){
			String query="select * from "+IMEnvBase.getEnv("USERLOCATIONTBL")+
			" where "+tb.getDbName("ULLI")+"=?";
			Helper.DEBUG("check query:"+query);
			st.close();
			st = IMEnv.getDB().prepareStatement(query);
			st.setString(1,locID);
			ResultSet rs = st.executeQuery();
			if (!rs.next()){
				update="update "+IMEnvBase.getEnv("LOCATIONTBL")+
				" set "+tb.getDbName("LODD") +"='yes'"+
				" where "+tb.getDbName("LOID")+"=?";
				Helper.DEBUG("location delete:"+update);
				st.close();
				st = IMEnv.getDB().prepareStatement(update);
				st.setString(1,locID);
				st.execute();
				delLoc=true;
			}
		}
		st.close();
		// The entry is loaded again after the direct SQL changes, before it is logged and
		// proliferated.
		entry.initFromExisting(is,locID);
        Properties logFields = new Properties();
        logFields.setProperty ("0LAC","Edit");
        logFields.setProperty ("0LIN","Location was removed from the user "+user+
        		((delLoc)?". Location was also deleted.":""));
        SchedulerInterface.makeLogFieldsFromLocation(is,locID , logFields);
        SchedulerInterface.logIntoTable(is, logFields);
        ProliferateEntry pro = new ProliferateEntry(entry, RmiPeerType.PCB);
        pro.proliferateOnly(is);
	}

	/**
	 * Returns the registered id of the top sorted location, which is "" when none is stored for
	 * it. Returns null for a null user, a SQL error or a user with no linked locations.
	 */
	public static String getMostUsedRegisteredID(String userid){
	    if (userid==null) return null;
	    List<LocationDesc> locs;
		try {
			locs = getSortedLocations(userid);
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			return null;
		}
		if (locs.size()==0) return null;
	    LocationDesc ld = locs.get(0);
	    if (ld==null) return null;
	    return ld.getRegId();
	}



}
