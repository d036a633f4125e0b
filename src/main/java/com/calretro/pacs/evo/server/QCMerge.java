package com.calretro.pacs.evo.server;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.app.broker.table.TableBrokerFacade;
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

import mellevex.dcprocessing.Merge;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.StudyEventList;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class for accessing study and order object fields, and merging them.
 *
 */
public class QCMerge {
    
    Session session;
	String studyUid;
	String orderUid;
    Set<String> set;

    /**
     * This order is the column order of both table records, and the key set of the edit and
     * default maps. Study and order rows are read with the same list, so their columns line up.
     */
    final String[] mergeFields = { "PAID", "PANM", "PDOB", "PSEX", "ACCN", "PRST", "MODA", "PHRF", "PHRD", "PHPR", "PHRR", "BDYP", "DSCR", "INSN", "INSA" };


    /**
     * The field manager is built once per instance over the study and object tables. It resolves
     * each field name to its DICOM tag for the maps and the modified tags.
     */
    final String[] tables = { IMEnvBase.getEnv("STUDYTBL"), IMEnvBase.getEnv("OBJECTTBL") };
    IMFieldManagerImpl fm = new IMFieldManagerImpl(IMEnvBase.getEnv("FIELDSTBL"),
                                                   IMEnvBase.getEnv("TYPESTBL"),
                                                   tables);
	
	/**
	 * Constructor initializes the members.
	 * 
	 * @param session SSO session
     * @param studyUid the StudyUID to select
	 * @param orderUid the OrderUID to select
	 */
	public QCMerge(Session session, String studyUid, String orderUid)
			throws UserlandException {
		// Both UIDs must be non-empty. The session is not checked here.
		if (studyUid == null || studyUid.isEmpty() || orderUid == null
				|| orderUid.isEmpty()) {
			throw new UserlandException(LocalizedMessage.getSimpleMessage(
					"GENERAL_MISSING_PARAMETER"));
		}

		this.orderUid = orderUid;
		this.studyUid = studyUid;
		this.session = session;
        // If the file is missing or unreadable, the set is empty and no field counts as a report
        // tag.
        set = readReportTagConfig();
	}

	
	/**
	 * Collects study and order information about the fields that must be
	 * merged.
	 * 
	 * @return QCMergeData object to be interpreted on the client side
	 */
	public QCMergeData getQCMergeData() throws UserlandException {
		QCMergeData result = new QCMergeData();

        String[] fields = mergeFields;
        // used to find out which field is a hard/soft merge field.
        Merge merge = new Merge();
        // Each query filters SYUI by the given UID, the order UID included, and reads the same
        // field list.
        WorklistResult resultStudy = createWorklistResult ( studyUid, fm, fields, session );
        WorklistResult resultOrder = createWorklistResult ( orderUid, fm, fields, session);

        // Both queries must return a row. The order result is not advanced when the study has
        // none.
        if( !resultStudy.next(session) || !resultOrder.next(session) ) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage(
                        "EXCEPTION_CORRECTION_READING_STUDY_ORDER"));
        }

        //read the merge options from mergemisc.conf
        DualPropsConfigReader mergeMiscCfg = new DualPropsConfigReader( IMEnvBase.getEnv("CONF")+"/mergemisc.conf", IMEnvBase.getEnv("CASES_HOME")+"/cfg/mergemisc.conf");
        Properties  mergeProps = mergeMiscCfg.getProperties();
        //This property indicates whether the option "Use as a free field" appears in the QC Merge module
        String showFree = mergeProps.getProperty("showfree", "yes");
        // A missing property means "yes". Any other value, including "Yes", hides the option.
        result.setShowFree(  "yes".equals( showFree ) );

        // setup table record data
        TableRecord studyRecord = new TableRecord();
        TableRecord orderRecord = new TableRecord();
        studyRecord.setData( Arrays.asList( resultStudy.getFldsVal(session, Arrays.asList(fields), "") ) );
        orderRecord.setData( Arrays.asList( resultOrder.getFldsVal(session, Arrays.asList(fields), "") ) );
        studyRecord.setColIdOrder( new FieldOrder( fields ) );
        orderRecord.setColIdOrder( new FieldOrder( fields ) );

        // setup the canEdit, studyDefault maps
        Map<String, Boolean> canEditField = new HashMap<String, Boolean>();
        Map<String, Boolean> studyDefaultField = new HashMap<String, Boolean>();
        for (int i=0; i<fields.length; i++) {
            boolean rTag = false;
            // INSA skips the tag lookup and never counts as a report tag. Other fields whose tag
            // is null, empty or "_" get no entry in either map.
            if( !"INSA".equals( fields[i] ) ) {
                String tag = fm.getDicomTag( fields[i] );
                if( tag == null || "".equals( tag ) || "_".equals(tag) )
                    continue;
                rTag = isInSet( tag, set );
            }
            boolean canEdit = true;
            boolean studyDefault = true;
            // Soft fields are checked first and win. A hard field or report tag stays editable
            // with the order as default. Everything else is editable with the study as default.
            if( merge.isSoftField( fields[i] ) ) {
              // Soft field. Can not edit.
              canEdit = false;
              studyDefault = false;
            } else if( merge.isHardField( fields[i] ) || rTag ) {
              // Hard field. Order is the default
              studyDefault = false;
            }
            canEditField.put( fields[i], canEdit);
            studyDefaultField.put( fields[i], studyDefault);
        }
		result.setCanEditField( canEditField );
		result.setStudyDefaultField( studyDefaultField );
		result.setStudyData( studyRecord );
		result.setOrderData( orderRecord );
		
		return result;
	}

    /* create worklistResult which holds our data */
    WorklistResult createWorklistResult ( String study, IMFieldManager fm, String[] fields, Session session ) {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        TableDescriptor desc = tb.getTableDescriptor();
        WorklistTableParamsImpl params = new WorklistTableParamsImpl(tb.getListDescriptor(), session);
        params.setDefaultFields( fields );
        // With a null UID no filter is set.
        if( study != null ) {
            Properties filters = new Properties(); filters.setProperty("SYUI",  study );
            params.setDefaultFilters(filters);
        }
        desc.setTableParams(params);
        desc.setFieldManager(fm);
        return tb.getWorklistResult( session, desc);
    }

    /* read in the reporttag.cfg file */
    Set<String> readReportTagConfig() {
        Set<String> set = new HashSet<String>();
        try {
            String fileName = IMEnvBase.getEnv("QC_VAR") + "/reporttag.cfg";
            BufferedReader br = new BufferedReader(new FileReader(fileName));
            String line = null;

            while( null != (line=br.readLine() ) ){
                    // Only lines starting with "(" count. Characters 1 to 9 are kept, so
                    // "(gggg,eeee) x" adds "gggg,eeee". Lines shorter than 10 characters throw and
                    // are skipped.
                    if( line.startsWith("(") ) {
                        try {
                            set.add( line.substring(1,10) );
                        } catch( Throwable e ) {
                            // ignore
                        }
                    }
            }
            br.close();
        } catch( Throwable e ) {
            // ignore
        }
        return set;
    }

    boolean isInSet( String tag, Set<String> set ) {
        // For a composite tag "A_B", the lookup is for "_B", underscore included.
        int pos = tag.indexOf("_");
        if( pos == -1 )
            return set.contains( tag );
        else {
            return set.contains( tag.substring(pos) );
        }
    }


    /**
     * Takes the changes, modified tags, selected studies and edit history to
     * initiate a QC merge.
     * 
     * @param changes The qc merge changes
     */
    public void doMerge(QCMergeChanges changes) throws SQLException, UserlandException, EPException {
        // Hard field: overwrited by Order.
        Vector<String> hardMergeVector = new Vector<String>();
        // Soft field: existing or order value? (may exclude it from merge?)
        Vector<String> softMergeVector = new Vector<String>();
        // modifed tags, from edit history
        IMProperties editMod = new IMProperties();

        String[] fields = mergeFields;
        Map<String, QCMergeChanges.QCFieldData> changeData = changes.getData();
        // Every merge field must have an entry in changes. NEW writes header tags, ORDER makes a
        // hard merge field, STUDY keeps the study value, and any other source makes a soft merge
        // field.
        for (int i=0; i<fields.length; i++) {
            QCMergeChanges.QCFieldData fieldData = changeData.get(fields[i]);
            switch (fieldData.getSource()) {
                
                case NEW:
                    addModTag(fields[i], fieldData.getValue(), fm, editMod);
                    break;
                
                case ORDER:
                    hardMergeVector.add(fields[i]);
                    break;
                
                case STUDY:
                    // if it is a report tag, add a delete ("--") tag
                    if( isInSet( fm.getDicomTag(fields[i]), set ) )
                        addDeleteModTag(fields[i], fm, editMod);
                    break;
                
                default:
                    softMergeVector.add(fields[i]);
                    break;
            }
        }

		String[] hardMergeFields = null;
		String[] softMergeFields = null;
        // An empty list is passed to Merge as null, not as an empty array.
        if( !hardMergeVector.isEmpty() )
            hardMergeFields = hardMergeVector.toArray(new String[0]);
        if( !softMergeVector.isEmpty() )
            softMergeFields = softMergeVector.toArray(new String[0]);

        Merge merger = new Merge(hardMergeFields, softMergeFields);

        String orderNum = null;
        String priority = null;
        // The order number and priority come from the study table row whose STYIUID is the order
        // UID. Without such a row both stay null.
        PreparedStatement ps = EPDBConnector.tl_instance().getDB().prepareStatement("select ORDERNUM,PRIORITY from "+IMEnvBase.getEnv("STUDYTBL")+" where STYIUID=?");
        ps.setString(1, orderUid);
        ResultSet rs = ps.executeQuery();
        if( rs.next() ) {
            orderNum = rs.getString("ORDERNUM");
            priority = rs.getString("PRIORITY");
        }
        rs.close();

        Syslog logger = new Syslog( "merge", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY") );
        Vector<Merge.Order> orders = new Vector<Merge.Order>();
        orders.add( new Merge.Order( orderUid, orderNum, priority) );
        // On failure no correction event is dispatched.
        if (!merger.mergeStudies(studyUid, orders, fm, logger, editMod, session)) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage(
                        "EXCEPTION_CORRECTION_MERGING_STUDY_TO_ORDER"));
        }

        // dispatch immediate study corrections
        StudyCorrectedEvent event = new StudyCorrectedEvent( studyUid, CorrectionType.MANUAL );
        StudyEventList.dispatchEvent( studyUid, event, null, false, StudyEventList.SyncMode.ANY_PARENT );
    }

    /**
     * Adds the specified field to the modified tags. The tags value will be added as a
     * double dash ("d(...)").
     *
     * @param field The field to add.
     * @param fm The IMFieldManager to do the field->tag conversion.
     * @param prp Map of modified tags and their values.
     */
    void addDeleteModTag( String field, IMFieldManagerImpl fm, IMProperties prp ) {
        // Composite tags are split on "_", and each part gets its own entry: "A_B" gives d(A)=--
        // and d(B)=--. A failed lookup adds nothing.
        try {
            String tag = fm.getDicomTag(field);
            StringTokenizer stTag;
            String t;

            int pos = tag.indexOf("_");
            if( pos == -1 ) {
                prp.setProperty( "d("+tag+")", "--" );
            } else {
                stTag = new StringTokenizer(tag,"_");
                while( stTag.hasMoreTokens() ) {
                    t = stTag.nextToken();
                    prp.setProperty( "d("+t+")", "--" );
                }
            }
        } catch( Throwable e ) {
            // ignore
        }
    }

    /**
     * Adds the specified field to the modified tags. The tags value will be added as a
     * header tag ("h(...)").
     *
     * @param field The field to add.
	 * @param value The value of the field
     * @param fm The IMFieldManager to do the field->tag conversion.
     * @param prp Map of modified tags and their values.
     */
    void addModTag( String field, String value, IMFieldManagerImpl fm, IMProperties prp ) {
        // A null value adds no tag at all.
        if( value == null )
            return;

        try {
            String tag = fm.getDicomTag(field);
            StringTokenizer stTag;
            StringTokenizer stVal;
            String t;
			String v;

            int pos = tag.indexOf("_");
            if( pos == -1 ) {
                prp.setProperty( "h("+tag+")", value );
            } else {
                // Tag parts and value parts pair in order: tag "A_B" with value "x_y" gives h(A)=x
                // and h(B)=y. Extra value parts are ignored. If the value has fewer parts, the
                // exception is swallowed after the earlier parts are set.
                stTag = new StringTokenizer(tag,"_");
                stVal = new StringTokenizer(value,"_");
                while( stTag.hasMoreTokens() ) {
                    t = stTag.nextToken();
					v = stVal.nextToken();
                    prp.setProperty( "h("+t+")", v );
                }
            }
        } catch( Throwable e ) {
            // ignore
        }
    }

}
