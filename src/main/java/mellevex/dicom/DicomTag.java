/*
 * Represents a DICOM tag as a group and element pair. It parses the pair from hexadecimal text
 * such as "(0009,0060)" and orders tags by group, then element.
 */
package mellevex.dicom;

import java.io.Serializable;

public class DicomTag implements Comparable<DicomTag>, Serializable {
	private static final long serialVersionUID = 1L;
	int m_group;
	int m_element;
	public DicomTag () {
		m_group = 0;
		m_element = 0;
	}
	public DicomTag (int group, int element) {
		m_group   = group;
		m_element = element;
	}
	public int getGroup() {
		return m_group;
	}
	public int getElement() {
		return m_element;
	}
	/*
	 * Expected format: "(0009,0060)"
	 */
	public int read (String line) {
		if (line == null || "".equals(line)) return -1;
		int offset = 0;
		int len = line.length();
		char c = line.charAt(offset);
		while (Character.isWhitespace(c) && offset < len-1) c = line.charAt(++offset);
		if (offset == len-1 || c != '(') return -1;
		int pos = line.indexOf (')',offset);
		if (pos == -1) return -1;
		int pcomma = line.indexOf (',',offset);
		if (pcomma == -1 || pcomma > pos) return -1;
		String group = line.substring (offset+1, pcomma);
		String element =  line.substring (pcomma+1, pos);
		try {
			int nGroup = Integer.parseInt(group,16);
			int nElement = Integer.parseInt(element,16);			
			m_group = nGroup;
			m_element = nElement;
			return offset; 
		} catch (NumberFormatException nfEx) {
			return -1;
		}
	}
	
	@Override
	public int compareTo(DicomTag tag) {
		if (tag.getGroup() == m_group) {
			return m_element - tag.getElement();
		}
		return m_group - tag.getGroup();
	}
	
	public boolean equals(DicomTag tag) {
		if (tag == null) return false;
		return tag.getGroup() == m_group && tag.getElement() == m_element;
	}
	@Override
	public boolean equals(Object object) { 
		try {
			return equals((DicomTag)object);
		} catch (ClassCastException e) {
			return false;
		}
	}
	public String toString() {
		// Prints decimal values, so tag (0009,0060) appears as DicomTag(9, 96).
		return "DicomTag("+m_group+", "+m_element+")";
	}
	
}
