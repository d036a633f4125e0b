/*
 * Holds one DICOM element as a tag, a VR string and a value string. Ordering and equality use the
 * tag alone, so the TreeSet in DicomItem keeps at most one element per tag and finds elements in
 * tag order.
 */
package mellevex.dicom;

import java.io.Serializable;

public class DicomElement implements Comparable<DicomElement>, Serializable {

	private static final long serialVersionUID = 1L;
	
	DicomTag m_tag;
	String m_vr;
	String m_value;
	
    @Override
    public String toString() {
        return (DicomItem.ToStringIndent() +
                "DicomElement(" + m_tag + "/" + m_vr + "->" + m_value + ")\n");
    }
	
	/**
	 * Builds a probe with null VR and value, which DicomItem.getElement passes to tailSet to reach
	 * the element with a given tag.
	 */
	DicomElement(DicomTag tag) {
		m_tag = tag;
		m_vr = null;
		m_value = null;
	}
	
	public DicomElement(DicomTag tag, String vr, String value) {
		m_tag = tag;
		m_vr = vr;
		m_value = value;
	}
	
	public DicomElement(int group, int element, String vr, String value) {
		m_tag = new DicomTag(group, element);
		m_vr = vr;
		m_value = value;
	}
	
	public DicomTag getTag() {
		return m_tag;
	}
	
	public String getVR() {
		return m_vr;
	}
	
	public String getValue() {
		return m_value;
	}
	
	public int compareTo(DicomElement dicomObject) {
		return m_tag.compareTo(dicomObject.getTag());
	}

	// elements are equal when their tags are equal
	public boolean equals(DicomTag tag) {
		if (tag == null) return false;
		return m_tag.equals(tag);
	}

	public boolean equals(DicomElement element) {
		if (element == null) return false;
		return this.equals(element.getTag());
	}

	// accepts either a DicomTag or a DicomElement
	public boolean equals(Object object) {
		// A null object reaches equals(DicomElement) and gives false; any type other than tag or
		// element fails the cast and gives false.
		try {
			if (object instanceof DicomTag) {
				return equals((DicomTag)object);
			}
			return equals((DicomElement)object);
		}
		catch (ClassCastException cce) {
			return false;
		}
		catch (NullPointerException npe) {
			return false;
		}
	}

}
