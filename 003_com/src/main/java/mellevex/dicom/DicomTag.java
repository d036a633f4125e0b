package mellevex.dicom;

import java.io.Serializable;

/**
 * <p>
 * An object that encompasses a group number and element number for
 * a single Dicom element in a Dicom stream.
 * </p>
 * 
 * @see DicomElement
 **/
public class DicomTag implements Comparable<DicomTag>, Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * First number of DICOM tag.
	 **/
	int m_group;

	/**
	 * Second number of DICOM tag.
	 **/
	int m_element;
	
	/**
	 * Creates "empty" Dicom tag with 0000 for group number and
	 * 0000 for element number.
	 **/
	public DicomTag() {
		m_group = 0;
		m_element = 0;
	}
	
	/**
	 * Creates Dicom tag with defined group and element numbers.
	 * There are no checks for group/element numbers.
	 * 
	 * @param group number for new tag (number is "raw" Dicom tag group)
	 * @param element number for new tag (number is "raw" Dicom tag element)
	 **/
	public DicomTag(int group, int element) {
		m_group = group;
		m_element = element;
	}
	
	/**
	 * Gets group number of this Dicom tag.
	 * 
	 * @return group number of this tag
	 **/
	public int getGroup() {
		return m_group;
	}
	
	/**
	 * Gets element number of this Dicom tag.
	 * 
	 * @return element number of this tag
	 **/
	public int getElement() {
		return m_element;
	}
	
	/**
	 * Reads Dicom tag from a line of a DICOM PART 10 text dump
	 * (for example: "(0008,0060) CS [DX] #2, 1 Modality\0\0").
	 * 
	 * If successful it returns the offset from the beginning of the string
	 * where the Dicom tag begins, else it returns -1.
	 * 
	 * @param line containing a Dicom tag
	 * @return offset to where DICOM tag begins, or -1.
	 **/
	public int read(String line) {
		// Returns -1 for null or empty input, and m_group and m_element stay unchanged on every
		// failed parse.
		if (line == null || "".equals(line))
			return -1;
		int offset = 0;
		int len = line.length();

		char c = line.charAt(offset);
		// Stops at the last character so that the charAt call never goes past the end of a line
		// made entirely of whitespace.
		while (Character.isWhitespace(c) && offset < len - 1) {
			offset++;
			c = line.charAt(offset);
		}

		// reached the last character or no opening parenthesis
		if (offset == len - 1 || c != '(')
			return -1;

		// validate it's a Dicom tag
		int pos = line.indexOf(')', offset);
		if (pos == -1)
			return -1;
		int pcomma = line.indexOf(',', offset);
		// A comma after the closing parenthesis belongs to the rest of the line, not to the tag.
		if (pcomma == -1 || pcomma > pos)
			return -1;

		String group = line.substring(offset + 1, pcomma);
		String element = line.substring(pcomma + 1, pos);
		try {
			// Both parts are parsed as hex, so "(0008,0060)" gives group 8 and element 0x60.
			// Parsing both before assigning either keeps a half-updated tag from being stored.
			int nGroup = Integer.parseInt(group, 16);
			int nElement = Integer.parseInt(element, 16);
			m_group = nGroup;
			m_element = nElement;
			return offset;
		} catch (NumberFormatException nfEx) {
			return -1;
		}
	}
	
	/**
	 * Compares Dicom tag for ordering.
	 * 
	 * @param tag DicomTag to be compared to this tag
	 * @return positive value if this tag is positioned after given tag
	 *  with regard to BE data ordering (group is most important value of
	 *  tag).
	 **/
	public int compareTo(DicomTag tag) {
		if (tag.getGroup() == m_group) {
			// Subtraction works as an ordering because tag numbers are 16-bit values and cannot
			// overflow an int.
			return m_element - tag.getElement();
		} else
			return m_group - tag.getGroup();
	}
	
	/**
	 * Tests if given tag is same as this tag.
	 * 
	 * @param tag DicomTag to be tested
	 * @return true if tags are same, false otherwise
	 **/
	public boolean equals(DicomTag tag) {
		// This overload is chosen only when the static type of the argument is DicomTag; otherwise
		// equals(Object) runs.
		if (tag == null)
			return false;
		return (tag.getGroup() == m_group && tag.getElement() == m_element);
	}
	
	/**
	 * Tests if given object is Dicom tag and if it is then tests it
	 * for equality with this object.
	 * 
	 * @param object supposed to be Dicom tag to be tested
	 * @return true if object is Dicom tag and tags are same, false otherwise
	 **/
	public boolean equals(Object object) {
		try {
			// A null object is cast without error and reaches the null check, giving false; any
			// other type returns false through ClassCastException.
			return equals((DicomTag) object);
		} catch (ClassCastException cEx) {
			return false;
		}
	}
	
	/**
	 * Gets string representation of Dicom tag for debug purposes.
	 * 
	 * @return string representation of Dicom tag
	 **/
	public String toString() {
		return String.format("DicomTag(%04x%04x)", m_group, m_element);
	}
}
