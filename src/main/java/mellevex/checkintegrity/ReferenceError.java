package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Mother class for all references reported by study integrity checker.
 * Each error has a study id and an object id (may be null).
 */
public abstract class ReferenceError extends IntegrityError {

	private static final long serialVersionUID = -8619342636848694403L;
	String m_study;
    String m_object;
    Reference m_reference;

    /**
     * A study-level error has no object id.
     */
    public ReferenceError( String study, Reference reference) throws IMException {
        this( study, null, reference);
    }

    public ReferenceError( String study, String object, Reference reference) throws IMException {
        m_study = study;
        m_object = object;
        m_reference = reference;
        // Runs the subclass check during construction, before subclass fields are assigned;
        // checkReference must rely only on fields set here.
        checkReference();
    }

    public String toString() {
        return "reference ["+m_reference.toString()+"] found on study "+m_study;
    }

    List<Task> collectTasks( String targetDevice, Properties macros) throws IOException {
        TaskFinder tf = new TaskFinder( m_debugOut, targetDevice);
        return tf.findTaskForReference( m_reference.getType(), m_reference.getReference(), macros);
    }

    /**
     * Return codes across recovery: 0 success or method chosen, 1 handled elsewhere, 2 nothing
     * done or failed.
     */
    int createTask() throws IOException, IMException {
        DEBUG("createTask was called for a Reference Error where it is not implemented");
        return 2;
    }

    protected int removeReference() throws IOException {
        DEBUG("Removing reference: "+m_reference.toString());
        if( !m_reference.removeAll()) {
            DEBUG("Reference could not be removed");
            return 2;
        }
        return 0;
    }

    /**
     * A null result means the reference kind is not recognised, which selects the ".unrecognized"
     * setting.
     */
    List<Task> findTasks() throws IOException, IMException {
        return null;
    }

    abstract void checkReference() throws IMException;

    public int calcRecoveryMethod( ErrorList errorList) throws IOException, SQLException, IMException {
        // each task found for the reference gives rise to a TaskFoundError
        List<Task> tasks = findTasks();
        // With the default findTasks this branch is always taken, so subclasses that don't
        // override it are configured through ".unrecognized".
        if( tasks == null) {
            m_settingName = m_reference.getConfigPrefix()+".unrecognized";
        }
        else if( !tasks.isEmpty()) {
            Iterator<Task> i = tasks.iterator();
            while( i.hasNext()) {
                DEBUG("Task found for reference, create new TaskFoundError");
                Task task = i.next();
                errorList.add( new TaskFoundError( m_study, m_object, m_reference, task));
            }
            DEBUG("new TaskFoundError: failed task");
            // Returning 1 hands the work to the added TaskFoundErrors instead of recovering this
            // error directly.
            return 1;
        }
        else {
            m_settingName = m_reference.getConfigPrefix()+".NoTask";
        }

        if( m_settingName == null) {
            DEBUG("This kind of error is not yet handled");
            return 2;
        }

        m_validSettings.add("createTask");
        m_validSettings.add("removeReference");
        // Removal conditioned on archiving is only offered when there is an object to check.
        if( m_object != null)
            m_validSettings.add("removeReferenceIfArchived");
        m_settingValue = errorList.getSetting( m_settingName, m_validSettings);

        // sets the recovery method
        if( "removeReferenceIfArchived".equals(m_settingValue)) {
            // only when the object is archived can reference be removed
            ArchiveChecker archiveChecker = new ArchiveChecker( errorList, m_debugOut, m_study, m_object);
            if( !archiveChecker.isArchived()) {
                DEBUG("Object is not archived, doing nothing.");
                return 2;
            }
            // Mapped to plain removal so recover needs no separate branch for the archived case.
            m_recoveryMethod = "removeReference";
        }
        else {
            m_recoveryMethod = m_settingValue;
        }
        return 0;
    }
    
    public int recover( Session session) throws IOException, SQLException, IMException {
        DEBUG("Recovering ReferenceError started. Recovery method is "+m_recoveryMethod);
        if( m_recoveryMethod == null)
            return 2;

        if( "createTask".equals(m_recoveryMethod))
            return createTask();
        else if( "removeReference".equals(m_recoveryMethod))
            return removeReference();
        else {
            DEBUG("Invalid recovery method for Reference Error: "+m_recoveryMethod);
            return 2;
        }
    }

    /**
     * Compares a reference error with another one,
     * using study id, object id and reference for comparison.
     * @param object the reference error to compare with.
     * @return a negative integer, zero, or a positive integer as this
     * error is less than, equal to, or greater than the specified error.
     * @throws ClassCastException if the specified error's type
     * prevents it from being compared to this error.
     */
    public int compareTo( IntegrityError object) throws ClassCastException {
        int res = super.compareTo( object);
        if( res != 0)
            return res;
        
        ReferenceError error = (ReferenceError)object;

        if( !m_study.equals(error.m_study))
            return m_study.compareTo(error.m_study);

        // A null object id sorts before any non-null one, so study-level errors come first.
        if( m_object == null) {
            if( error.m_object != null)
                return -1;
        }
        else if( error.m_object == null) {
            return 1;
        }
        else if( !m_object.equals(error.m_object)) {
            return m_object.compareTo(error.m_object);
        }

        return m_reference.compareTo(error.m_reference);
    }
}
