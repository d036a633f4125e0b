package com.calretro.pacs.store;

import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.SQLException;

/**
 *	Provides per-thread access to the registration database tables.
 */
public class RegistrationDBConnector implements AutoCloseable
{
    /**
     * Holds one connector per thread; the initial value is null so instance(false) can report that
     * none exists yet without creating one.
     */
    private static ThreadLocal<RegistrationDBConnector> TL_REGDBCONNECTOR = ThreadLocal.withInitial(() -> null);

	private ObjectDB	objectDB=null;
	private StudyDB		studyDB=null;
	private ReportDB	reportDB=null;
	private ConfigDB	configDB=null;
	private LockDB		lockDB=null;
	private RefCountDB	refcountDB=null;
	private StudyActivityDB activityDB = null;
	private String taskName;

    public static RegistrationDBConnector instance() { return instance(true); }
    public static RegistrationDBConnector instance(boolean doCreate) {
		RegistrationDBConnector rdbc = null;

		// An existing connector is returned whatever doCreate says, so the flag only matters
		// before the thread's first creation.
		rdbc = TL_REGDBCONNECTOR.get();
		if (rdbc != null) {
            return rdbc;
        }
        // With doCreate false and no connector yet, null is returned and nothing is stored for
        // this thread.
        if (doCreate) {
			// The thread name is taken once here and used only as a label in log lines.
			rdbc = new RegistrationDBConnector(Thread.currentThread().getName());
            TL_REGDBCONNECTOR.set(rdbc);
        }
		return rdbc;
	}

	private RegistrationDBConnector(String taskName) {
		this.taskName = taskName;
		Helper.DEBUG("REG_DB_CONN INITIALIZED PERSISTENT " + taskName);
	}

	/**
	 *	Releases the DB table handlers of this connector.
	 */
	public void resetConnection() {
		Helper.INFOLOG("REG_DB_CONN DB CONNECITON RESET " + taskName);
		// The table handlers stay assigned after closing, so later oDB()/sDB() calls return the
		// same closed objects.
		releaseDBHandlers();
	}
	
	/**
	 *	Gets the Object DB table.
	 * @return	ObjectDB object.
	 */
	public ObjectDB oDB() { if(null==objectDB) objectDB=new ObjectDB(this); return objectDB; }
	/**
	 *	Gets the Study DB table.
	 * @return	StudyDB object.
	 */
	public StudyDB  sDB() { if(null==studyDB)  studyDB =new StudyDB(this); return studyDB; }
	/**
	 *	Gets the Report DB table.
	 * @return	ReportDB object.
	 */
	public ReportDB  rDB() { if(null==reportDB)  reportDB= new ReportDB (this); return reportDB; }
	/**
	 *	Gets the Config DB table.
	 * @return	ConfigDB object.
	 */
	public ConfigDB  cDB() { if(null==configDB)  configDB= new ConfigDB(this); return configDB; }
	/**
	 *	Gets the Lock DB table.
	 * @return	LockDB object.
	 */
	public LockDB  lDB() { if(null==lockDB)  lockDB= new LockDB(this); return lockDB; }
	/**
	 * Created lazily on first use, like the other table accessors; no synchronization is needed
	 * because each instance belongs to one thread.
	 */
	public RefCountDB rcDB() { if(null==refcountDB)  refcountDB= new RefCountDB(this); return refcountDB; }
	public StudyActivityDB asDB() { if(null==activityDB) activityDB= new StudyActivityDB (this); return activityDB; }
	
	/**
	 *	Releases DB table handlers.
	 */
	private void releaseDBHandlers()
	{
		// Each handler is closed in its own try so that one failing close does not stop the rest
		// from being released.
		if(null!=objectDB) { try{objectDB.close();}catch(Throwable e){;}}
		if(null!=studyDB) { try{studyDB.close();}catch(Throwable e){;}}
		if(null!=reportDB) { try{reportDB.close();}catch(Throwable e){;}}
		if(null!=configDB) { try{configDB.close();}catch(Throwable e){;}}
		if(null!=lockDB) { try{lockDB.close();}catch(Throwable e){;}}
		if(null!=refcountDB) { try{refcountDB.close();}catch(Throwable e){;}}
		if(null!=activityDB) { try{activityDB.close();}catch(Throwable e){;}}
	}

	/**
	 * This is the call that actually releases the handlers; close() leaves them open.
	 */
	public void releaseResource() {
		releaseDBHandlers();
	}
	
	/**
	 *	Does nothing; handlers are released through releaseResource().
	 */
	public void close() {
	}
	
	/**
	 * The connection itself comes from the thread's EPDBConnector; this connector only groups the
	 * table handlers.
	 */
	public NativeConnection nativeDB() {
		return EPDBConnector.tl_instance().getNativeDB();
	}

	public Connection getDB() throws SQLException {
		return EPDBConnector.tl_instance().getDB();
	}
}
