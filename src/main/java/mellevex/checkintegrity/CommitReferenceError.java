/*
 * Handles object-file references of the form commit_<device>, except commit_dev_ ones, which
 * CommitDevReferenceError handles. findTasks takes the device name from the reference and gathers
 * recovery tasks for it through the inherited collectTasks. It passes DEVICE, STUDY and OBJECT as
 * macros.
 */
package mellevex.checkintegrity;

import mellevex.exception.IMException;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Properties;

public class CommitReferenceError extends ReferenceError implements
		Serializable {
	private static final long serialVersionUID = 4951398165985889256L;

	public CommitReferenceError(final String study, final String object,
			final Reference reference) throws IMException {
		super(study, object, reference);
	}

	@Override
	void checkReference() throws IMException {
		if (!"OBJECTFILE".equals(m_reference.getType())) {
			throw new IMException(
					"Invalid reference counter type was passed to Commit Reference Error: "
							+ m_reference.getType());
		}
		final String ref = m_reference.getReference();
		if (ref == null || !ref.startsWith("commit_")) {
			throw new IMException(
					"Invalid reference was passed to Commit Reference Error: "
							+ m_reference.getReference());
		}
		// A commit_dev_ reference also starts with commit_, so it has to be rejected separately
		// after the prefix check.
		if (ref.startsWith("commit_dev_")) {
			throw new IMException(
					"A commit_dev_ reference was passed to Commit Reference Error: "
							+ m_reference.getReference()
							+ ". Commit Dev references are not yet handled");
		}
	}

	@Override
	List<Task> findTasks() throws IOException, IMException {
		final String reference = m_reference.getReference();
		if (reference.startsWith("commit_dev_")) {
			// // commit_dev_ references are handled by CommitDevReferenceError
			throw new IMException(
					"commit_dev_ reference was passed to CommitReferenceError. CommitDevReferenceError should be used.");
		}
		// // It is assumed that reference is in "commit_<devicename>" form
		final String refDevice = reference
				.substring(reference.indexOf("_") + 1);
		if (refDevice == null || "".equals(refDevice)) {
			// Without a device there is nothing to look tasks up by, so null is returned instead
			// of a task list.
			DEBUG("Reference contains no device, error could not be recovered");
			return null;
		}
		final Properties macros = new Properties();
		macros.setProperty("DEVICE", refDevice);
		macros.setProperty("STUDY", m_study);
		macros.setProperty("OBJECT", m_object);
		return collectTasks(refDevice, macros);
	}
}
