package mellevex.layout.datasource.pointer;

import mellevex.exception.IMException;
import mellevex.layout.LayoutPart;

/**
 * This class keeps track of exact location where a field refenced by this pointer is supposed to
 * get data from. Specifically, it stores reference to the Layout Part to which this field Pointer
 * "belongs" ("container"). In contrast, in the generic FieldPointer "container" is not a required
 * field.
 */
public class StrictFieldPointer extends FieldPointer {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Container is checked after the super call, so a null container fails only once FieldPointer
	 * has already parsed the content.
	 */
	public StrictFieldPointer(LayoutPart container, String content) throws IMException {
		super(container, content);
		if (container == null) {
			throw new RuntimeException(
					"Invalid instantiation of StrictFieldPointer: container is null.");
		}
	}

	/**
	 * Keeps the container of the copied pointer; a copy whose container is null is rejected.
	 */
	public StrictFieldPointer(FieldPointer orig) {
		super(orig);
		if (m_container == null) {
			throw new RuntimeException(
					"Invalid instantiation of StrictFieldPointer: container is null.");
		}
	}

	// //// equals//////////////////////////////

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof StrictFieldPointer) {
			StrictFieldPointer other = (StrictFieldPointer) obj;
			// Containers are compared by ID only, so pointers in two distinct parts with the same
			// ID count as equal.
			return egaal(m_sAggregateFunction, other.m_sAggregateFunction)
					&& egaal(m_source, other.m_source) && egaal(m_smacroID, other.m_smacroID)
					&& egaal(m_sfieldID, other.m_sfieldID)
					&& m_container.getID().equals(other.m_container.getID());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Starts from the container ID to agree with equals; null fields are skipped rather than
		// hashed, e.g. with only a field ID set the result is id*10 + field hash.
		int result = m_container.getID().hashCode();
		if (m_source != null) {
			result = result * 10 + m_source.hashCode();
		}
		if (m_sAggregateFunction != null) {
			result = result * 10 + m_sAggregateFunction.hashCode();
		}
		if (m_smacroID != null) {
			result = result * 10 + m_smacroID.hashCode();
		}
		if (m_sfieldID != null) {
			result = result * 10 + m_sfieldID.hashCode();
		}
		return result;
	}

}
