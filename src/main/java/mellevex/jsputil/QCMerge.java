/*
 * Loads a study and an order side by side for a manual QC merge, then applies the user's per-field
 * choices. The constructor checks both UIDs, maps their object tables and reads the report-tag
 * set. getQCMergeData uses createWorklistResult to fetch one row per UID and marks, for each
 * field, whether it can be edited and whether it defaults to the study. doMerge turns the returned
 * choices into hard-merge lists, soft-merge lists and tag edit properties for Merge.mergeStudies,
 * then dispatches a manual StudyCorrectedEvent. The report-tag set drives both the defaults and
 * the deletion of study values.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistTableParamsImpl;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.CorrectionType;
import com.calretro.pacs.modules.gwt.descriptors.list.FieldOrder;
import com.calretro.pacs.modules.gwt.descriptors.list.QCMergeChanges;
import com.calretro.pacs.modules.gwt.descriptors.list.QCMergeData;
import com.calretro.pacs.modules.gwt.descriptors.list.TableRecord;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyCorrectedEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.util.ServerCfg;

import mellevex.dcprocessing.Merge;
import mellevex.dcprocessing.MergeFlag;
import mellevex.imsession.IMEnvBase;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.StudyEventList;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class QCMerge {
    Session session;
    String studyUid;
    String orderUid;
    /**
     * Report tags are read once per instance by readReportTagConfig; both getQCMergeData and
     * doMerge test field tags against this set through isInSet.
     */
    Set<String> set;

    /**
     * fields compared when merging a study to an order
     */
    public static final String[] mergeFields = new String[]{"PAID",	"PANM", "PDOB", "PSEX", "ACCN",
                    "PRST", "MODA", "PHRF", "PHRD", "PHPR", "PHRR",
                    "BDYP", "DSCR", "INSN", "INSA"};

    public QCMerge(Session session, String studyUid, String orderUid)throws UserlandException {
		// Null or empty UIDs are rejected before any table mapping happens.
		if(studyUid==null || studyUid.isEmpty() || orderUid==null || orderUid.isEmpty()){
			throw new UserlandException(LocalizedMessage.getSimpleMessage("GENERAL_MISSING_PARAMETER"));
        }
        ObjectDB.mapObjectTable(studyUid);
        ObjectDB.mapObjectTable(orderUid);
        this.orderUid = orderUid;
        this.studyUid = studyUid;
        this.session = session;
        set = readReportTagConfig();
    }

    /**
     * Instance field initializers run before the constructor body, so this array captures
     * ObjectDB.MAPPEDOBJTABLE as it stands before the constructor's mapObjectTable calls.
     */
    final String[] tables = {IMEnvBase.getEnv("STUDYTBL"), ObjectDB.MAPPEDOBJTABLE };
    /**
     * This one field manager is shared by both worklist reads and by the merger in doMerge.
     */
    IMFieldManagerImpl fm = new IMFieldManagerImpl(IMEnvBase.getEnv("FIELDSTBL"), IMEnvBase.getEnv("TYPESTBL"), tables);

    public QCMergeData getQCMergeData() throws UserlandException{
        QCMergeData data = new QCMergeData();
        String[] fields = mergeFields;
        Merge merge = new Merge();

        WorklistResult rs = createWorklistResult(studyUid, fm, fields, session);
        WorklistResult ro = createWorklistResult(orderUid, fm, fields, session);
        // Each filtered result must yield at least one row, and only that first row of each is
        // read below.
        if (!rs.next(session) || !ro.next(session)) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CORRECTION_READING_STUDY_ORDER"));
        }

		// get the showfree flag from the merge misc config
		// default value = yes
		String showFree = "yes";

		DualPropsConfigReader mergeMiscCfg = new DualPropsConfigReader(ServerCfg.MERGEMISC.pathString(),
				ServerCfg.MERGEMISC.builtinPathString());
		Properties mergeProps = mergeMiscCfg.getProperties();
		// An absent key gives "yes"; any other value turns showFree off.
		showFree = mergeProps.getProperty("showfree","yes");

		data.setShowFree("yes".equals(showFree));

        TableRecord recordStudy = new TableRecord();
        TableRecord recordOrder = new TableRecord();

        recordStudy.setData(Arrays.asList(rs.getFldsVal(session, Arrays.asList(fields), "")));
        recordOrder.setData(Arrays.asList(ro.getFldsVal(session, Arrays.asList(fields), "")));

        recordStudy.setColIdOrder(new FieldOrder(fields));
        recordOrder.setColIdOrder(new FieldOrder(fields));

        Map<String, Boolean> canEditField = new HashMap<>();
		Map<String, Boolean> studyDefaultField = new HashMap<>();
        boolean canEdit;
		boolean studyDefault;
        // Fields whose tag is null, empty or "_" are skipped and get no entry in either map. INSA
        // is never looked up, so it is always kept with rTag false. Soft fields are neither
        // editable nor study-defaulted; hard fields and report-tag fields stay editable but are
        // not study-defaulted; all others are both.
        for(int i=0; i<fields.length; i++){
			boolean rTag = false;
			if(!"INSA".equals(fields[i])) {
				String tag = fm.getDicomTag(fields[i]);
				if(tag == null || "".equals(tag) || "_".equals(tag))
					continue;
				rTag = isInSet(tag, set);
			}
            canEdit = true;
			studyDefault = true;
			if(merge.isSoftField(fields[i])) {
				canEdit = false;
				studyDefault = false;
			} else if(merge.isHardField(fields[i]) || rTag) {
				studyDefault = false;
			}

            canEditField.put(fields[i], canEdit);
			studyDefaultField.put(fields[i], studyDefault);
        }

        data.setCanEditField(canEditField);
		data.setStudyDefaultField(studyDefaultField);

        data.setStudyData(recordStudy);
        data.setOrderData(recordOrder);
        return data;
    }

    /**
     * Builds a broker query over the given fields. A non-null UID restricts it to rows whose SYUI
     * matches, while null sets no default filter.
     */
    WorklistResult createWorklistResult(String study, IMFieldManager fm, String[] fields, Session session){
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        TableDescriptor desc = tb.getTableDescriptor();
        WorklistTableParamsImpl params = new WorklistTableParamsImpl(tb.getListDescriptor(), session);
        params.setDefaultFields(fields);

		if(study != null) {
			Properties filters = new Properties();
			filters.setProperty("SYUI", study);
			params.setDefaultFilters(filters);
		}

		desc.setTableParams(params);
		desc.setFieldManager(fm);
		return tb.getWorklistResult(session, desc);
    }


    /**
     * Each line starting with "(" adds its characters at positions 1 to 9, so "(gggg,eeee) name"
     * adds "gggg,eeee". Shorter such lines are skipped and other lines are ignored. Any read
     * failure returns what was collected so far, which is empty when the file is missing.
     */
    Set<String> readReportTagConfig(){
      Set<String> set = new HashSet<String>();
      try{
          String fileName = IMEnvBase.getEnv("QC_VAR") + "/reporttag.cfg";
          BufferedReader br = new BufferedReader(new FileReader(fileName));
          String line = null;

          while(null != (line = br.readLine())){
              if(!line.startsWith("(")){
                  continue;
              }
              try{
                  set.add(line.substring(1, 10));
              }catch(Throwable t){
              }
          }
          br.close();
      }catch(Throwable t){
      }
		 return set;
    }

	boolean isInSet(String tag, Set<String> set) {
		// A compound tag is looked up by its part from the first underscore onward, underscore
		// included, so "T1_T2" checks "_T2".
		int pos = tag.indexOf("_");
		if (pos == -1) {
			return set.contains(tag);
		} else {
			return set.contains(tag.substring(pos));
		}
	}

    public void doMerge(QCMergeChanges changes) throws SQLException, UserlandException, EPException {
		Vector<String> hardMergeVector = new Vector<>();
		Vector<String> softMergeVector = new Vector<>();
        IMProperties editMod = new IMProperties();
		String[] fields = mergeFields;
		// changes must hold an entry for every merge field; a missing one leaves fieldData null
		// and getSource throws.
		Map<String, QCMergeChanges.QCFieldData> changeData = changes.getData();
		for(int i = 0; i < fields.length; i++) {
			QCMergeChanges.QCFieldData fieldData = changeData.get(fields[i]);
			switch (fieldData.getSource()) {
				case NEW:
					addModTag(fields[i], fieldData.getValue(), editMod);
					break;
				case ORDER:
					hardMergeVector.add(fields[i]);
					break;
                case STUDY: {
                    // A study value whose tag is a report tag, or whose merge flag forces it
                    // empty, is written as a deletion; other STUDY fields add nothing here.
                    if (isInSet(IMBaseFieldManagerImpl.staticGetDicomTag(fields[i]), set)) {
                        addDeleteModTag(fields[i], editMod);
                    } else {
                        MergeFlag mf = Merge.getMergeFlag(fields[i]);
                        if (mf != null && mf.isForceEmpty())
                            addDeleteModTag(fields[i], editMod);
                    }
                    break;
                }
				default:
					softMergeVector.add(fields[i]);
					break;
			}
		}

		String[] hardMergeFields = null;
		String[] softMergeFields = null;

        // Empty lists are handed to Merge as null arrays, not empty ones.
        if (!hardMergeVector.isEmpty()) {
            hardMergeFields  = hardMergeVector.toArray(new String[0]);
        }
        if (!softMergeVector.isEmpty()) {
            softMergeFields = softMergeVector.toArray(new String[0]);
        }

        Merge merger = new Merge(hardMergeFields, softMergeFields);

        String orderNum = null;
        String priority = null;
        // Only the order's PRIORITY is read. orderNum stays null for the Merge.Order, and priority
        // stays null when no order row is found.
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
                "select PRIORITY from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?", orderUid);
             ResultSet rs = sps.executeQuery()) {
            if (rs.next()) {
                priority = rs.getString("PRIORITY");
            }
        }


        Syslog logger = new Syslog("merge", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
        Vector<Merge.Order> orders = new Vector<>();
        orders.add(new Merge.Order(orderUid, orderNum, priority));

        // A false result aborts with a localized error, so the correction event below is sent only
        // after a successful merge.
        if(!merger.mergeStudies(studyUid, orders, fm, logger, editMod, session)) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CORRECTION_MERGING_STUDY_TO_ORDER"));
        }
        StudyCorrectedEvent event = new StudyCorrectedEvent(studyUid, CorrectionType.MANUAL);
        StudyEventList.dispatchEvent(studyUid, event, null, false, StudyEventList.SyncMode.ANY_PARENT);
    }

	/**
	 * A simple tag yields one d(tag) entry; a compound tag is split on underscores and yields one
	 * d(part) entry per part, each set to "--". Any exception, such as a null tag, is swallowed
	 * and may leave no entry.
	 */
	void addDeleteModTag(String field, IMProperties prp) {
		try {
			String tag = IMBaseFieldManagerImpl.staticGetDicomTag(field);
			int poz = tag.indexOf("_");
			if(poz == -1) {
				prp.setProperty("d(" + tag + ")", "--");
				return;
			}

			StringTokenizer stTag = new StringTokenizer(tag, "_");

			while(stTag.hasMoreTokens()) {
				String t = stTag.nextToken();
				prp.setProperty("d(" + t + ")", "--");
			}
		} catch (Throwable t) {}
	}

    /**
     * Value parts pair with tag parts in order, so tag "T1_T2" with value "Doe_Ann" sets h(T1)=Doe
     * and h(T2)=Ann. If the value has fewer parts, nextToken throws, the error is swallowed and
     * the pairs already set remain; extra value parts are ignored.
     */
    void addModTag(String field, String value, IMProperties prp) {
        if(value == null) {
            return;
        }
	    try {
            String tag = IMBaseFieldManagerImpl.staticGetDicomTag(field);
			int poz = tag.indexOf("_");
			if(poz == -1) {
				prp.setProperty("h(" + tag + ")", value);
				return;
			}

			StringTokenizer stTag = new StringTokenizer(tag, "_");
			StringTokenizer stVal = new StringTokenizer(value, "_");

			while(stTag.hasMoreTokens()) {
				String t = stTag.nextToken();
				String v = stVal.nextToken();
				prp.setProperty("h(" + t + ")", v);
			}
	    } catch (Throwable t) {}
    }

}
