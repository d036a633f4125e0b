/*
 * Handles a reference error whose reference must be an OBJECTFILE reference named archive;
 * checkReference rejects any other reference with an IMException. createTask queues an ARCHIVE_PUT
 * Java task that runs the archive Put command for the study and object. findTasks looks up
 * existing tasks through the inherited collectTasks, keyed by STUDY and OBJECT macros.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.util.CreateTaskFile;
import mellevex.util.Helper;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Properties;

public class ArchiveReferenceError extends ReferenceError implements Serializable {
	private static final long serialVersionUID = 5663096926236054350L;
	
	public ArchiveReferenceError(final String study, final String object, final Reference reference) throws IMException {
		super(study, object, reference);
	}
	
	/**
	 * Both the type and the reference must match exactly, and case counts.
	 */
	@Override
	void checkReference() throws IMException {
		if (!"OBJECTFILE".equals(m_reference.getType()))
			throw new IMException("Invalid reference counter type was passed to Archive Reference Error: " + m_reference.getType());
		if (!"archive".equals(m_reference.getReference()))
			throw new IMException("Invalid reference was passed to Archive Reference Error: " + m_reference.getReference());
	}
	
    @Override
    int createTask() throws IOException {
        DEBUG("Create task for an Archive Reference");
        // For study S and object O this gives the converted ARCHIVE_HOME path followed by ".Put -s
        // S -f O"; the values are joined with spaces and not quoted.
        String cmd = Helper.convertPathForJavaTask(IMEnvBase.getEnv("ARCHIVE_HOME")) + ".Put -s " + m_study + " -f " + m_object;
        CreateTaskFile.createTask("ARCHIVE_PUT", cmd, TaskType.JavaClass, new TimeType(TimeType.TimeMode.normal), TaskCollapseType.Normal, "DELTA_ARCHIVE_PUT_CHECKINTEGRITY");
		// Always returns 0 once the task is created; an IOException from creating it propagates
		// instead.
		return 0;
    }

    @Override
    List<Task> findTasks() throws IOException {
        // Macro values used by collectTasks to find tasks for this study and object.
        Properties macros = new Properties();
       	macros.setProperty("STUDY", m_study);
       	macros.setProperty("OBJECT", m_object);
    	
    	return collectTasks(null, macros);
    }
}
