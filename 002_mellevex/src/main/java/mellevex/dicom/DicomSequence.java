/*
 * Holds the items of one DICOM sequence and fills them from a text dump read line by line. A line
 * carrying the sequence's own tag closes the sequence, and each item-tag line hands the same
 * reader to a new DicomItem. getMatchingItems then selects items either by position or by
 * comparing, in each item, the value at a tag path with a literal.
 */
package mellevex.dicom;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

public class DicomSequence extends DicomElement {
	private static final long serialVersionUID = 2L;
	Vector<DicomItem> m_items = new Vector<DicomItem>();
	
	/**
	 * Item tag (FFFE,E000); a line starting with it opens a new item.
	 */
	static final DicomTag ITEM = new DicomTag (0xfffe, 0xe000);
	
	public DicomSequence (DicomTag tag) {
		super (tag,"SQ",null);
	}
	public DicomSequence (int group, int element) {
		super (group,element,"SQ",null);
	}
	/**
	 * Returns true when the closing line with this sequence's own tag is seen, and false if the
	 * reader ends first. Lines that DicomTag.read rejects, and tag lines other than these two, are
	 * skipped.
	 */
	public boolean read(BufferedReader br) throws IOException {
		String line = null;
		while (null!=(line=br.readLine())) {
			DicomTag tag = new DicomTag();
			int offset = tag.read(line); 
			if (offset == -1) continue;
			if (tag.equals(m_tag)) return true;    /* sequence processing end */
			if (tag.equals(ITEM)) {
				DicomItem item = new DicomItem();
				item.read(br);
				m_items.add(item);
			}
		}
		return false;
	}
	public Vector<DicomItem> getItems() {
		return m_items;
	}
	
	public Collection<DicomItem> getMatchingItems (String filter) {
		// A null filter or an empty sequence returns the live list itself, not a copy. A numeric
		// filter picks one item, with -1 meaning the last: "2" on five items yields the third, and
		// an index such as 7 or -3 yields an empty result. A non-numeric filter without the "==("
		// prefix also yields an empty result.
		if (filter == null || m_items.isEmpty()) return m_items;
		Vector<DicomItem> items = new Vector<DicomItem>();
		try {
			int ndx = Integer.parseInt(filter);
			if (ndx == -1) {
				items.add (m_items.lastElement());
			} else {
				try {
					items.add (m_items.elementAt(ndx));
				} catch (IndexOutOfBoundsException e) {/* skip */}
			}			
		} catch (NumberFormatException e1) {
			/* filter by value */
			if (filter.startsWith("==(")) {
				/* == oper */
				int tagPathBeginPos = 3;
				int tagPathEndPos = tagPathBeginPos;
				// Commas inside parentheses belong to the tag path, and only a comma at level 0
				// ends it. So in "==((0008,0060),CT)" the path is "(0008,0060)" and the value is
				// CT.
				int level = 0; /* nesting level of sequences path */
				while (true) {
					char ch = filter.charAt(tagPathEndPos);
					if (ch == ',') {
						if (level == 0) {
							String tagPath = filter.substring (tagPathBeginPos, tagPathEndPos);
							/* continue to value */
							int valueBeginPos = tagPathEndPos + 1;
							// A value starting with a quote runs to the matching quote, which must
							// be followed by a final ')'. An unquoted value ends at the first ')',
							// which must be the last character. So "==(p,'A)B')" keeps A)B intact.
							char endSep = ')'; boolean isQuoted = false;
							char firstChar = filter.charAt(valueBeginPos); 
							if (firstChar == '"') {
								isQuoted = true; endSep = '\"';
								valueBeginPos ++;
							} else if (firstChar == '\'') {
								isQuoted = true; endSep = '\'';
								valueBeginPos ++;
							}
							int valueEndPos = valueBeginPos;
							while (true) {
								char ch1 = filter.charAt(valueEndPos);
								if (ch1 == endSep) {
									if (isQuoted) {
										if (filter.charAt(valueEndPos+1) != ')') {
											throw new RuntimeException ("Unenclosed item filter pattern");
										} 
										if (filter.length() != valueEndPos+2) {
											throw new RuntimeException ("Invalid item filter: extra characters at the end: "+tagPath);
										}
									} else {
										if (filter.length() != valueEndPos+1) {
											throw new RuntimeException ("Invalid item filter: extra characters at the end: "+tagPath);
										}
									}
									String tagValue = filter.substring(valueBeginPos, valueEndPos);
									for (DicomItem i : m_items) {
										String v = i.getValueForTagPath(tagPath);
										if (tagValue.equals(v)) items.add(i);
									}
									return items;
								}
								valueEndPos ++;
							}
						}
					} else if (ch == '(') {
						level ++;
					} else if (ch == ')') {
						level --;
					}
					tagPathEndPos ++;
				}
			}
			
		}
		return items;
	}	
}
