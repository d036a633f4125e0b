/*
 * Handles an object-file reference whose value is exactly dcreg. Recovery can queue a Dcreg task
 * for the study and object. findTasks gathers existing tasks through collectTasks with no device,
 * passing the STUDY and OBJECT macros.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;

import mellevex.exception.IMException;
import mellevex.util.CreateTaskFile;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Properties;

/**
 * Reference counting error for an object file having a "dcreg" reference.
 * Recovery is done by creating a Dcreg task for the object.
 */
public class DcRegReferenceError extends ReferenceError implements Serializable {
	private static final long serialVersionUID = -6081969919401100623L;

	public DcRegReferenceError(final String study, final String object,
			final Reference reference) throws IMException {
		super(study, object, reference);
	}

	@Override
	void checkReference() throws IMException {
		if (!"OBJECTFILE".equals(m_reference.getType())) {
			throw new IMException(
					"Invalid reference counter type was passed to Dcreg Reference Error: "
							+ m_reference.getType());
		}
		// Unlike the commit references, this value must equal dcreg exactly rather than just start
		// with it.
		if (!"dcreg".equals(m_reference.getReference())) {
			throw new IMException(
					"Invalid reference was passed to Dcreg Reference Error: "
							+ m_reference.getReference());
		}
	}

	@Override
	int createTask() throws IOException {
		DEBUG("Create Dcreg task for a DcReg Reference");
		// The queued command is "cases.Dcreg -s <study> -f <object> -r", filed as a JavaClass task
		// with normal timing and collapse type. The method always returns 0, so failures surface
		// only as IOException.
		final String cmd = "cases.Dcreg -s " + m_study + " -f " + m_object
				+ " -r";
		CreateTaskFile.createTask("DCREG", cmd, TaskType.JavaClass, new TimeType(
				TimeType.TimeMode.normal), TaskCollapseType.Normal,
				"DELTA_DCREG_CHECKINTEGRITY");
		return 0;
	}

	@Override
	List<Task> findTasks() throws IOException {
		final Properties macros = new Properties();
		macros.setProperty("STUDY", m_study);
		macros.setProperty("OBJECT", m_object);
		return collectTasks(null, macros);
	}

	/**
	 * Matches only when device id, study and object all equal the given values.
	 */
	boolean isMatchingTo(final String deviceId, final String study,
			final String object) {
		if (!m_deviceId.equals(deviceId)) {
			return false;
		}
		if (!m_study.equals(study)) {
			return false;
		}
		return m_object.equals(object);
	}
}
