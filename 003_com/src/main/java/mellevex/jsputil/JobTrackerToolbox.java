package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.OperLogEntry;
import mellevex.util.Syslog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class JobTrackerToolbox {
	
	
	public enum ProblemType {
		NONE(""),                           // for success and failures not related to problems.
		TEMP("Temporary Problem"),          // used when the job failed because of temporary problems.
		NOTEXIST("Dicom File Not Existing");// used when the job failed because of a missing dicom file.
		String m_value;
		ProblemType(String inc){
			m_value=inc;
		}
		public String getValue(){
			return m_value;
		}
	}

	
	public static void
	updateFields(String jobid, Properties fields)
	//! update the passed fields (only non-null values)
	{
		if (jobid==null){
			Helper.ERRORLOG("jobid is null!");
			return;
		}
		try{
			String update="update "+IMEnvBase.getEnv("JOBTRACKERTBL")+" set ";
			String set="";
			List<String> values=new ArrayList<>();
			Set<String> keys=fields.stringPropertyNames();
			for (String key:keys){
				String value=fields.getProperty(key);
				if (value!=null){
					set+=","+IMBaseFieldManagerImpl.staticGetDbName(key)+"=? ";
					values.add(value);
				}
			}
			if (set.length()>0) {
				update+=set.substring(1);
				update+=" where "+IMBaseFieldManagerImpl.staticGetDbName("JTJI")+"=?";
				Helper.DEBUG("update:"+update);
				PreparedStatement st=IMEnv.getDB().prepareStatement(update);
				for (int i=0;i<values.size();i++){
					st.setString(i+1,values.get(i));
				}
				st.setString(values.size()+1,jobid);
				st.execute();
				st.close();
			}
		}catch (SQLException e){ 
			Helper.defaultCatch(e);
		}
	}

	public static void
	addOneToField(String jobid,String field)
	// add one to a field. No problem type involved.
	{
		addOneToField(jobid,field,ProblemType.NONE);
	}
	

	public static void
	addOneToField(String jobid,String field, ProblemType problemType)
	//! add one to passed field of the row with the given job id and problem type.
	{
		
		String prob=problemType.getValue();
		Helper.DEBUG("addOneToField jobid:"+jobid+" ,field:"+field+", prob:"+prob);
		if (jobid==null){
			Helper.ERRORLOG("jobid is null!");
			return;
		}
		try{
			String fielddb=IMBaseFieldManagerImpl.staticGetDbName(field);
			String update="update "+IMEnvBase.getEnv("JOBTRACKERTBL")+
			              " set "+fielddb+"="+fielddb+"+1 "+
			              " where "+
			              IMBaseFieldManagerImpl.staticGetDbName("JTJI")+"=?"+
			              " AND "+
			              IMBaseFieldManagerImpl.staticGetDbName("JTPT")+"=?";
			Helper.DEBUG("update:"+update);
			PreparedStatement st=IMEnv.getDB().prepareStatement(update);
			st.setString(1,jobid);
			st.setString(2,prob);
			st.execute();
			st.close();
		}catch (SQLException e){ 
			Helper.defaultCatch(e);
		}
	}

	public static final String problemsynch="synch";

	public static void
	logError(Session sess, Syslog logger, OperLogEntry logEntry, String jobid, boolean failed, ProblemType problemType)
	// log an error to the jobtracker table, counted per job id and problem type.
	{
		String prob=problemType.getValue();
		String jobidDB=IMBaseFieldManagerImpl.staticGetDbName("JTJI");
		String problemtypeDB=IMBaseFieldManagerImpl.staticGetDbName("JTPT");
		boolean found=false;
		synchronized(problemsynch){ // necessary to correctly count if there are several transfers running in parallel. 
			                        // It can happen that a transfer does not find a row and then creates it, and in the meanwhile another transfer already did it!
			try{
				String query="select * from "+IMEnvBase.getEnv("JOBTRACKERTBL")+
				             " where "+jobidDB+"=?"+
				             " AND "+problemtypeDB+"=?";
				Helper.DEBUG("query:"+query);
				PreparedStatement st=IMEnv.getDB().prepareStatement(query);
				st.setString(1,jobid);
				st.setString(2,prob);
				ResultSet  rs=st.executeQuery();
				while (rs.next()){
					found=true;
					break;
				}
			}catch (SQLException e){ 
				Helper.defaultCatch(e);
			}
			if (found){
				Helper.DEBUG("FOUND");
				addOneToField(jobid, (failed?"JTNF":"JTNR"), problemType); 
			}else{
				Helper.DEBUG("NOT FOUND");
				// no row yet: log this error with the operation log,
				// presetting jobid, the problem description
				// and the proper field JTNR or JTNF
				// depending on if this is a failure or temporary problem.
				logEntry.setLevel(OperLogEntry.LEVEL.STUDY);
				logEntry.setField(OperLogEntry.FIELD.JOBID,jobid);
				logEntry.setField(OperLogEntry.FIELD.TASKSPROBLEM,prob);
				if (failed){
					logEntry.setField(OperLogEntry.FIELD.TASKSFAIL,"1");
				}else{
					logEntry.setField(OperLogEntry.FIELD.TASKSRETRY,"1");
				}
				logEntry.log(sess,logger,3);
			}
		}
	}

}
