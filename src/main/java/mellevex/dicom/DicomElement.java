/*
 * Holds one DICOM element as a tag, a value representation string and a value. Ordering and
 * equality go by tag alone, so elements with the same tag but different values are equal, and an
 * element also equals a matching bare DicomTag.
 */
package mellevex.dicom;

import java.io.Serializable;

/**
 * Class abstracting a DICOM element
 */
public class DicomElement implements Comparable<DicomElement>, Serializable {
	private static final long serialVersionUID = 1L;

	DicomTag  m_tag;
    String  m_vr;
    String  m_value;

    @Override
    public String toString(){
	return new
	    StringBuilder().append("DicomElement(").append(m_tag).append("/").append(m_vr).append("->").append(m_value).append(")").toString();
    }

    /**
     * Leaves the VR and value null, so getVR and getValue return null.
     */
    DicomElement(DicomTag tag) {
	m_tag   = tag;
	m_vr    = null;
	m_value = null;
    }

    public DicomElement(DicomTag tag, String vr, String value) {
	m_tag   = tag;
	m_vr    = vr;
	m_value = value;
    }

    public DicomElement(int group, int element, String vr, String value) {
	m_tag   = new DicomTag(group, element);
	m_vr    = vr;
	m_value = value;
    }

    public DicomTag getTag() { return m_tag; }
    public String getVR() { return m_vr; }
    public String getValue() { return m_value; }

    @Override
    public int compareTo(DicomElement dicomObject) {
	return (m_tag.compareTo(dicomObject.getTag()));
    }

    public boolean equals(DicomTag tag) {
	if (tag == null) return false;
	return m_tag.equals(tag);
    }

    public boolean equals(DicomElement element) {
	if (element == null) return false;
	return equals(element.getTag());
    }

    /**
     * Any type other than DicomTag or DicomElement fails the cast and gives false. A null argument
     * reaches the element overload, which also returns false.
     */
    @Override
    public boolean equals(Object object) {
	try {
	    if (object instanceof DicomTag) return equals( (DicomTag)object);
	    return equals((DicomElement)object);
	} catch (ClassCastException cce) {
	    return false;
	} catch (NullPointerException npe) {
	    return false;
	}
    }
}
