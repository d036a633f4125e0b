package mellevex.dicom;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

/**
 * A Dicom element that contains a sequence of items.
 * Single Dicom element that is sequence contains 0 or more DicomItems
 * (class DicomItem).
 * 
 * @see DicomElement, DicomItem
 **/
public class DicomSequence extends DicomElement {
	private static final long serialVersionUID = 2L;
	
	/**
	 * A collection of items that forms this sequence.
	 **/
	Vector<DicomItem> m_items = new Vector<DicomItem>();
	
	/**
	 * Dicom tag for sequence item start.
	 **/
	static final DicomTag ITEM = new DicomTag(0xfffe, 0xe000);
	
	/**
	 * Constructs Dicom sequence with given tag.
	 * 
	 * @param tag Dicom tag for new sequence
	 **/
	public DicomSequence(DicomTag tag) {
		super(tag, "SQ", null);
	}
	
	/**
	 * Constructs Dicom sequence with given tag.
	 * 
	 * @param group Group of a tag that this element exists for
	 * @param element Element of a tag that this element exists for
	 **/
	public DicomSequence(int group, int element) {
		super(group, element, "SQ", null);
	}
	
	/**
	 * Reads and parses sequence from DICOM part 10 format.
	 * 
	 * Proper way to fill object is to call this method with BufferedReader
	 * initialized on a part of Dicom file that contains Dicom dataset.
	 * 
	 * @param br BufferedReader that reads a Dicom dataset that contains this sequence
	 * @return true if the closing sequence tag was found, false if input ended first
	 * @throws IOException if something goes wrong on IO
	 **/
	public boolean read(BufferedReader br) throws IOException {
		String line = null;
		// Lines that carry no parsable tag are skipped, so free text between items does not end
		// the sequence.
		while (null != (line = br.readLine())) {
			DicomTag tag = new DicomTag();
			int offset = tag.read(line);
			if (offset == -1)
				continue;
			// A line with this sequence's own tag closes it; reaching end of input without that
			// line returns false.
			if (tag.equals(m_tag))
				return true;
			// Only item-start tags begin a new item; other tags at this level are ignored. The
			// item's read consumes lines up to its own end before the loop continues.
			if (tag.equals(ITEM)) {
				DicomItem item = new DicomItem();
				item.read(br);
				m_items.add(item);
			}
		}
		return false;
	}
	
	/**
	 * Reads and parses sequence from DICOM JSON format.
	 * 
	 * @param jsonArray JSON array whose elements are the items of this sequence
	 * @return true
	 * @throws IllegalStateException if an element of the JSON array is not a JSON object
	 **/
	public boolean readJson(JsonArray jsonArray) throws IllegalStateException {
        for(int i = 0; i < jsonArray.size(); i++) {
            // getAsJsonObject throws IllegalStateException for a non-object element; items added
            // before that point stay in m_items.
            JsonObject jsonObjects = jsonArray.get(i).getAsJsonObject();
            DicomItem item = new DicomItem();
            item.readJson(jsonObjects);
            m_items.add(item);
        }
        return true;
	}
	
	/**
	 * Gets all items in sequence.
	 * 
	 * @return vector of items that form this sequence
	 **/
	public Vector<DicomItem> getItems() {
		// Returns the live vector, so changes made by the caller affect this sequence.
		return m_items;
	}
	
	/**
	 * Gets a collection of items that filter pattern matches.
	 * filterPattern can be in following forms:
	 * - NUMBER matches NUMBERth item in sequence (-1 matches last)
	 * - ==(TAG_PATH,VALUE)
	 * TAG_PATH is a sequence of (ggggeeee) hex groups and elements for items.
	 * IMPORTANT: TAG_PATH doesn't begin from a parent tag that owns a sequence.
	 * eg. ==("005108C0/0020000E",'1.3.51.0.7.602841616353.612.612.9')"
	 * matches all items that contains an item with tag (0051,08c0) that
	 * contains an item with tag (0020,000e) that equals the given value
	 * eg. "==(00080060,DX)" matches all items that contain tag (0008,0060)
	 * whose value exactly equals value "DX"
	 * 
	 * If the pattern is null or the sequence is empty, all items are returned.
	 * 
	 * @param filterPattern expression of pattern to match
	 * @return items that match given pattern
	 **/
	public Collection<DicomItem> getMatchingItems(String filterPattern) {
		// The live item vector is returned here, while every other path returns a fresh vector.
		if (filterPattern == null || m_items.isEmpty())
			return m_items;
		Vector<DicomItem> items = new Vector<DicomItem>();

		try {
			// A purely numeric pattern selects by position. An index out of range yields an empty
			// result, and negative values other than -1 also yield an empty result.
			int ndx = Integer.parseInt(filterPattern);
			if (ndx == -1)
				items.add(m_items.lastElement());
			else
				try {
					items.add(m_items.elementAt(ndx));
				} catch (IndexOutOfBoundsException iEx) {
				}
			return items;
		} catch (NumberFormatException nfEx) {
			// ok, there's no number
		}

		// A pattern that is neither a number nor starts with "==(" matches nothing and returns an
		// empty vector.
		if (filterPattern.startsWith("==(")) {
			int tagPathBeginPos = 3;
			int valueBeginPos, valueEndPos;
			int tagPathEndPos = tagPathBeginPos;
			int level = 0;
			// Scans for the first comma outside nested parentheses. A pattern with no such comma
			// runs past the end and throws StringIndexOutOfBoundsException.
			while (true) {
				char ch = filterPattern.charAt(tagPathEndPos);
				if (ch == ',') {
					if (level == 0)
						break;
				} else if (ch == '(')
					level++;
				else if (ch == ')')
					level--;
				tagPathEndPos++;
			}
			String tagPath = filterPattern.substring(tagPathBeginPos,
					tagPathEndPos);
			valueBeginPos = tagPathEndPos + 1;
			char endSep = ')';
			boolean isQuoted = false;
			// An opening quote changes the value terminator to the matching quote, so an unquoted
			// value ends at the first ')' and cannot contain one.
			char firstChar = filterPattern.charAt(valueBeginPos);
			if (firstChar == '"') {
				isQuoted = true;
				endSep = '"';
				valueBeginPos++;
			} else if (firstChar == '\'') {
				isQuoted = true;
				endSep = '\'';
				valueBeginPos++;
			}
			valueEndPos = valueBeginPos;
			while (true) {
				char ch = filterPattern.charAt(valueEndPos);
				if (ch == endSep)
					break;
				valueEndPos++;
			}
			if (isQuoted) {
				// For example, ==(00080060,'DX') gives a value of DX with its closing quote at
				// index 15; index 16 must be ')', and the length must be 17.
				if (filterPattern.charAt(valueEndPos + 1) != ')')
					throw new RuntimeException(
							"Unenclosed item filter pattern");
				if (filterPattern.length() != valueEndPos + 2)
					throw new RuntimeException("Invalid item filter"
							+ ": extra characters at the end: " + tagPath);
			} else if (filterPattern.length() != valueEndPos + 1)
				throw new RuntimeException("Invalid item filter"
						+ ": extra characters at the end: " + tagPath);
			String tagValue = filterPattern.substring(valueBeginPos,
					valueEndPos);
			for (DicomItem i : m_items) {
				String v = i.getValueForTagPath(tagPath);
				// tagValue is never null, so an item with no value at the path (v null) simply
				// does not match.
				if (tagValue.equals(v))
					items.add(i);
			}
		}
		return items;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append(DicomItem.ToStringIndent() + "DicomSequence(\n");

		// The indent level is a shared static field, so nested items print one level deeper;
		// concurrent toString calls would interleave the level.
		DicomItem.ToStringIndentLevel++;
		for (DicomItem item : m_items)
			sb.append(item.toString());
		DicomItem.ToStringIndentLevel--;
		sb.append(DicomItem.ToStringIndent() + ")\n");
		return sb.toString();
	}
}
