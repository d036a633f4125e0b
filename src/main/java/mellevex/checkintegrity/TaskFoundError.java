/*
 * Records a queued task that still refers to a study object or reference, picks a recovery from
 * configuration and applies it to the task. calcRecoveryMethod must run before recover, because
 * recover acts only on the m_recoveryMethod it leaves behind. "remove" deletes the task and
 * "reschedule" requeues it, while "removeIfArchived" is resolved to "remove" or to no action by
 * ArchiveChecker. compareTo orders these errors by study, object, reference and task after the
 * base ordering.
 */
package mellevex.checkintegrity;

public class TaskFoundError extends IntegrityError implements java.io.Serializable {

	private static final long serialVersionUID = 7892732976176811086L;

    String    m_study; 	 
    String    m_object; 	 
    Reference m_reference;
    Task      m_task;
    
    public TaskFoundError(
        String    study, 
        String    object, 
        Reference reference,
        Task      task
    ) {
        m_study         = study;
        m_object        = object;
        m_reference     = reference;
        m_task          = task;
    }

    public String toString() {
        return "task found (reference: " + m_reference.toString() + "); task name: " + m_task.m_taskName;
    }


    public int calcRecoveryMethod( ErrorList errorList )
    throws java.io.IOException, java.sql.SQLException, mellevex.exception.IMException {
        m_task.setDebugOutput( m_debugOut );
        
        DEBUG( "TaskFoundError:: scriptName of the task is: " + m_task.m_scriptName );

        // The setting key joins the reference's prefix with the task's script name; for a prefix P
        // and the script archive.Put it is "P.TaskFound.archive.Put".
        m_settingName = m_reference.getConfigPrefix() + ".TaskFound." + m_task.m_scriptName;


        // A task whose queue is not recognised gets no valid settings and no recovery method, and
        // 2 is returned as on every path here that gives up.
        if ( m_task.m_queue == null ) {
            DEBUG( "TaskFoundError:: tasks in unrecognized queues ("+m_task.m_unrecognizedQueue+") are not handled" );
            return 2;
        }
        m_validSettings.add("remove");
        // "reschedule" is offered only for tasks not already in the scheduled queue, while
        // "remove" is always offered.
        if ( !mellevex.taskd.Queue.SCHEDULED.equals( m_task.m_queue ) )
        m_validSettings.add("reschedule");

        // Removal based on the archive needs an object to check, so it is offered only when an
        // object is known.
        if(m_object != null)
            m_validSettings.add("removeIfArchived");

        m_settingValue = errorList.getSetting( m_settingName, m_validSettings );
        if ( "removeIfArchived".equals( m_settingValue ) ) {
            ArchiveChecker archiveChecker = new ArchiveChecker( errorList, m_debugOut, m_study, m_object );

            if ( archiveChecker.isArchived() ) {
                m_recoveryMethod = "remove";
            } else { //isArchived()
            	// Study might still be on disk, doing nothing.
                DEBUG( "Study is not archived, doing nothing." );
                // Clearing the method makes a later recover call return 2 without touching the
                // task.
                m_recoveryMethod = null;
                return 2;
            } //isArchived()

        } else {
            m_recoveryMethod = m_settingValue;
        }

        return 0;
    }
    
    
    
    public int recover( com.calretro.pacs.services.usermanager.client.Session session )
    throws java.io.IOException, mellevex.exception.IMException {
        DEBUG("Recovering TaskFoundError started. Recovery method is " + m_recoveryMethod);
        if ( m_recoveryMethod == null )
            return 2;
        else if ( "remove".equals(m_recoveryMethod) ) {
            // remove and reschedule report failure as false, which becomes 2; success gives 0.
            if ( ! m_task.remove() ) {
                DEBUG( "Removing task failed" );
                return 2;
            }
            return 0;
        } else if ( "reschedule".equals(m_recoveryMethod) ) {
            if ( !m_task.reschedule() ) {
                DEBUG( "Rescheduling task failed" );
                return 2;
            }
            return 0;
        } else {
            DEBUG( "Invalid recovery method for Task Found Error: " + m_recoveryMethod );
            return 2;
        }
    }
    
    
    public int compareTo( IntegrityError object )
    throws ClassCastException {
        int res = super.compareTo(object);
        if( res != 0 )
            return res;
        
        TaskFoundError error = (TaskFoundError) object;
        // m_study must be non-null here, because equals is called on it.
        if ( ! m_study.equals( error.m_study ) )
            return m_study.compareTo( error.m_study );
        
        // A null object sorts before any non-null one; when both are null the comparison falls
        // through to the reference.
        if ( m_object == null ) {
            if ( error.m_object != null ) {
                return -1;
            }
        } else if ( error.m_object == null ) {
            return 1;
        } else if ( ! m_object.equals( error.m_object ) ) {
            return m_object.compareTo( error.m_object );
        }
        
        res = m_reference.compareTo( error.m_reference );
        if ( res != 0 )
            return res;
        return m_task.compareTo( error.m_task );
    }

}
