package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.Limited;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.taskd.TaskInfo;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Task result that asks the local task info service over RMI to write its data, then builds the
 * table through the superclass.
 */
public class TasksResult extends DBLDSWrapperNatSqlResultImpl implements Limited{
    private String m_subType;
    /**
     * Writer status: 1 means a partial result (isComplete turns false), 2 is set when the RMI call
     * fails.
     */
    public int m_infoResult;
    private String m_jobID;

    public TasksResult(User user,
    		TableDescriptor tableDescriptor, DBLayoutDataSource dblds, String stype, String jobID) throws IMException {
        super(tableDescriptor, dblds, user);
        m_subType = stype;
        m_infoResult = 0;
        m_jobID = jobID;
    }

    public boolean generateResult(Session session) {
        // A missing or non-numeric RMIREGISTRY_PORT throws here, outside the try, so
        // generateResult fails rather than setting status 2.
        int port =
        Integer.parseInt(IMEnvBase.getEnv("RMIREGISTRY_PORT"));
        Helper.DEBUG("JobWrite: subtype:"+m_subType+" Port:"+port);
        try {
            Registry registry =
            LocateRegistry.getRegistry("127.0.0.1",port);
            TaskInfo stub =
            (TaskInfo) registry.lookup("EradTaskInfo");
            // Only requested fields that are columns of the main table are sent to the writer; a
            // set is used so duplicates are dropped.
            Set<String> mainFields = IMBaseFieldManagerImpl.getColidSet(m_dataSource.getMainTable());
            List<String> actFields = new ArrayList<String>();
            Set<String> fields = new HashSet<String>();
            fields.addAll(Arrays.asList(m_descriptor.getFields()));
            if(m_requiredFields!=null){
                fields.addAll(Arrays.asList(m_requiredFields));
            }
            Iterator<String> fieldIter = fields.iterator();
            while(fieldIter.hasNext()){
                String field = fieldIter.next();
                if(mainFields.contains(field)){
                    actFields.add(field);
                }
            }
            // The return value is stored as the status that isComplete reads.
            m_infoResult =
            stub.writeInfo(session,
            		actFields.toArray(new String[0]),
            		m_subType, m_descriptor.getFilters(), m_jobID);

        } catch (Exception e) {
            Helper.ERRORLOG("generateResult exception:"+Helper.throwable2String(e));
            // Any failure is logged and the superclass still builds the result, so the table shows
            // whatever data exists.
            m_infoResult = 2;
        }
        
        return super.generateResult(session);
    }
    
    /*************************************************************
    * <code>Limited</code> interface implementation methods
    * ***********************************************************/

    /**
    * Returns the maximum number of query results.
    * 
    * @return int - maximum number of results
    */
    public int getLimit() {
    	// -1 means no row limit.
    	return -1;
    }

    /**
    * Return <code>false</code> if the task info writer reported
    * a partial result, otherwise <code>true</code>.
    * 
    * @return boolean
    */
    public boolean isComplete() {
		// Only status 1 counts as incomplete; an RMI failure (2) still reports complete.
		if (m_infoResult == 1) return false;
    	return true;
    }

    /**
    * Return the <code>true</code> or <code>false</code> depending
    * on wheather applying a limit should occur before (false) or
    * after (true) filtering/destringing.
    * 
    * @return boolean
    */
    public boolean isPostLimit() {
    	return false;
    }

    /**
    * Return the informative message to be appended to the table
    * if result is limited.
    * 
    * @return String - the 'out of range' warning.
    */
    public String partialMessage() {
    	String warning =  LocalizedMessage.getSimpleMessage("TABLE_PARTIAL_RESULTS_TASKS");
		return warning;
    }
}
