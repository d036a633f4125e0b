package mellevex.dicom;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**

	Represents a set of DICOM elements, each made of:
		(gggg,eeee) Tag
		VR
		{Value | Sequence of items}
*/

public class DicomItem extends TreeSet<DicomElement> implements Serializable {

    private static final long serialVersionUID = 2L;

    public static final String PB_PRIVATE_GROUP_A = "PB group A";
    public static final int PB_GROUP = 0xf215;
    
    boolean m_isDataset;
    static final DicomTag ITEM_DELIMITER = new DicomTag(0xfffe, 0xe000);
    
	int m_pbBlock;

	Properties m_customFields;
    

	public DicomItem() {
		super();
		m_isDataset = false;
		m_pbBlock = 0;
		m_customFields = null;
	}

	public DicomItem(boolean isDataset) {
		super();
		m_isDataset = isDataset;
		m_pbBlock = 0;
		m_customFields = null;
	}
	
	String unescapeNewLines(String text) {
		if (text == null) {
			return "";
		}
		StringBuffer result = new StringBuffer(256);
		
		try {
			for (int i=0; i<text.length(); i++) {
				char c = text.charAt(i);
				// A backslash escapes the next character; only r and n are translated, any other
				// escaped character is kept as is.
				if (c == '\\') {
					i++;
					// A trailing lone backslash runs past the end; the catch below then turns the
					// whole text into an empty string.
					c = text.charAt(i);
					if (c == 'r') c = '\r';
					else if (c == 'n') c = '\n';
				}
				result.append(c);
			}
		}
		catch (Throwable th) {
			Helper.ERRORLOG("unescapeNewLines", Helper.throwable2String(th));
			return "";
		}
		return result.toString();
	}

	/**
	 * Reads text lines of the form "(gggg,eeee) VR value" until the item delimiter or end of
	 * stream.
	 */
	public boolean read(BufferedReader br) throws IOException {
		String line = null;
		while (null != (line = br.readLine())) {
			DicomTag tag = new DicomTag();
			int offset = tag.read(line);
			// Lines without a parsable tag are skipped.
			if (offset == -1) {
				continue;
			}
			if (tag.equals(ITEM_DELIMITER)) {
				// an item ends at the delimiter; for a dataset this is reported as false
				return (m_isDataset) ? false : true;
			}
			// VR and value sit at fixed columns after the tag offset: VR is two characters at
			// offset+12, value starts at offset+15.
			String vr = line.substring(offset+12, offset+14);
			if (vr.equals("SQ")) {
				DicomSequence dicomSequence = new DicomSequence(tag);
				dicomSequence.read(br);
				add(dicomSequence);
				
				// check for custom field sequence, which follows slightly different format
				if (tag.equals(new DicomTag(PB_GROUP, 0xa0 | m_pbBlock))) {
					readCustomFields(dicomSequence);
				}
				continue;
			}
					
			String value = line.substring(offset+15);
			// The literal "Empty Value" marks an empty value in this text format.
			if ("Empty Value".equals(value)) {
				value = "";
			}
			
            value = unescapeNewLines(value);
            
			DicomElement dicomObject = new DicomElement(tag, vr, value);
			// Adding an element whose tag is already present leaves the first one in place.
			if (contains(dicomObject)) {
			}
			if (!add(dicomObject)) {
			}
			
			/* The private creator record looks like
			 *  
			 *  (f215,00xx)	LO	PB group A
			 *  
			 *  and its low byte selects the block of the private elements */
			if (tag.getGroup() == PB_GROUP && ((tag.getElement() & 0xff00)==0) && PB_PRIVATE_GROUP_A.equals(value)) {
				// Element 0x0010 with the creator text gives block 0x1000, so private element 0xa0
				// becomes 0x10a0.
				m_pbBlock = (tag.getElement() & 0x00ff) << 8;
			}
		}
		// End of stream without a delimiter returns true only for a dataset, the opposite of the
		// delimiter case.
		return m_isDataset;
	}

	/**
	 * Flattens a DICOM JSON value into one string; arrays join their members with a double
	 * backslash, nested arrays recursively.
	 */
	public static String JsonDicomValue (JsonElement jsonValue) {
		if (jsonValue.isJsonArray()) {
			JsonArray jsonArray = jsonValue.getAsJsonArray();
			if (jsonArray.size() == 0) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			sb.append(JsonDicomValue(jsonArray.get(0)));
			for (int i=1; i<jsonArray.size(); i++) {
				sb.append("\\\\");
                                sb.append(JsonDicomValue(jsonArray.get(i)));
			}
			return sb.toString();
		}
		else if (jsonValue.isJsonPrimitive()) {
			JsonPrimitive jsonPrim = jsonValue.getAsJsonPrimitive();
			if (jsonPrim.isString()) {
				return jsonPrim.getAsString();
			}
			return jsonPrim.toString();
		}
		else if (jsonValue.isJsonObject()) {
			JsonObject jsonObject = jsonValue.getAsJsonObject();
			// Person names are objects; only the alphabetic form is kept.
			if (jsonObject.has("Alphabetic")) {
				return JsonDicomValue(jsonObject.get("Alphabetic"));
			}
			return jsonObject.toString();
		}
		else if (jsonValue.isJsonNull()) {
			// A JSON null becomes the text "null", not an empty string.
			return "null";
		}
		else {
			return "";
		}
	}

	/**
	 * JSON keys must be eight hex digits, group then element; a shorter key or non-hex text
	 * throws.
	 */
	public boolean readJson(JsonObject jsonDicom) throws IllegalStateException {
		
		for(Map.Entry<String,JsonElement> item : jsonDicom.entrySet()) {
			String dicomTagAsString = item.getKey();
			
			DicomTag tag = new DicomTag(Integer.parseInt(dicomTagAsString.substring(0,4), 16), 
										Integer.parseInt(dicomTagAsString.substring(4,8), 16));
			
			JsonObject jsonDicomValue = item.getValue().getAsJsonObject();
			
			String vr = jsonDicomValue.get("vr").getAsString();
			// An SQ entry without "Value" is skipped entirely, as is any entry without "Value".
			if ((0 == vr.compareToIgnoreCase("SQ")) && jsonDicomValue.has("Value")) {
				DicomSequence dicomSequence = new DicomSequence(tag);
				dicomSequence.readJson(jsonDicomValue.get("Value").getAsJsonArray());
				add(dicomSequence);
				
				// check for custom field sequence, which follows slightly different format
				if (tag.equals(new DicomTag(PB_GROUP, 0xa0 | m_pbBlock))) {
					readCustomFields(dicomSequence);
				}
				continue;
			}
			
			if (jsonDicomValue.has("Value")) {
				String value = JsonDicomValue(jsonDicomValue.get("Value"));
				
				// Values pass the same unescaping as text input, so a backslash in JSON text is
				// consumed as an escape.
				value = unescapeNewLines(value);

				DicomElement dicomObject = new DicomElement(tag, vr, value);
				add(dicomObject);
				
				/* private creator record - see comment in read() */
				if (tag.getGroup() == PB_GROUP && ((tag.getElement() & 0xff00)==0) && PB_PRIVATE_GROUP_A.equals(value)) {
					m_pbBlock = (tag.getElement() & 0x00ff) << 8;
				}
			}
		}
		
		return m_isDataset;
	}
	
	/* Collects name/value pairs from the items of the custom field sequence */
	void readCustomFields(DicomSequence dicomSequence) {
		// Replaces any earlier custom fields; items lacking a name or value are skipped.
		m_customFields = new Properties();
		Helper.DEBUG("DicomItem", "readCustomFields start");
		Vector<DicomItem> items = dicomSequence.getItems();
		Iterator<DicomItem> iter = items.iterator();
		while (iter.hasNext()) {
			DicomItem dicomItem = iter.next();
			Helper.DEBUG("DicomItem", "NEXT ITEM");
			// These tags are remapped through m_pbBlock by getElement, so lookups depend on the
			// item's own creator block.
			String name = dicomItem.getElementValue(PB_GROUP, 0x10a1);
			if (name == null) {
				Helper.DEBUG("DicomItem", "  Name is NULL");
				continue;
			}
			String value = dicomItem.getElementValue(PB_GROUP, 0x10a2);
			Helper.DEBUG("DicomItem", "  Name: [" + name + "] Value [" + value + "]");
			if (value != null) {
				m_customFields.setProperty(name, value);
			}
		}
		Helper.DEBUG("DicomItem", "readCustomFields end");
	}

	public DicomElement getElement(DicomTag tag) {
		try {
			DicomTag realTag = tag;
			// Private-group lookups take their low byte from the caller and the high byte from the
			// creator block read earlier.
			if (tag.getGroup() == PB_GROUP && m_pbBlock != 0) {
				// change tag accordingly, so that we get the correct entry from the TreeSet
				realTag = new DicomTag(PB_GROUP, m_pbBlock | (tag.getElement() & 0x00ff));
			}
			// tailSet(...).first() finds the smallest tag not below the key; a tag mismatch means
			// absence, and an empty tail throws and yields null.
			DicomElement elem = tailSet(new DicomElement(realTag)).first();
			if (!elem.equals(realTag)) return null; 
			return elem;
		}
		catch (Throwable e) {
			return null;
		}
	}
	

	/**
	 * Searches this item first, then depth-first through every sequence item, returning the first
	 * match.
	 */
	public DicomElement getElementRecursively(DicomTag tag) {
		DicomElement elem = getElement(tag);
		if (elem != null) return elem;
		
		Iterator<DicomElement> i = iterator();
		while (i.hasNext()) {
			DicomElement cur = i.next();
			if (!(cur instanceof DicomSequence)) continue;
			
			Vector<DicomItem> items = ((DicomSequence)cur).getItems(); 
			if (items == null) continue;
			
			Iterator<DicomItem> j = items.iterator();
			while (j.hasNext()) {
				elem = j.next().getElementRecursively(tag);
				if (elem != null) return elem;
			}
		}
		return null;		
	}
	
	public DicomElement getElement(int group, int element) {
		return getElement(new DicomTag(group, element));
	}
	
	public DicomElement getElementRecursively(int group, int element) {
		return getElementRecursively(new DicomTag(group, element));
	}

	public String getElementValue(DicomTag tag) {
		DicomElement elem = getElement(tag);
		if (elem == null) return null;
		return elem.getValue();
	}
	
        public String getElementValueRecursively(DicomTag tag) {
                DicomElement elem = getElementRecursively(tag);
                if (elem == null) return null;
                return elem.getValue();
        }

	public String getElementValue(int group, int element) {
		return getElementValue(new DicomTag(group, element));
	}
	
        public String getElementValueRecursively(int group, int element) {
                return getElementValueRecursively(new DicomTag(group, element));
        }

	public String getElementValue(DicomTag tag, String defaultValue) {
		String value = getElementValue(tag);
		return (value == null) ? defaultValue : value;
	}
	
	public String getElementValueRecursively(DicomTag tag, String defaultValue) {
		String value = getElementValueRecursively(tag);
		return (value == null) ? defaultValue : value;
	}
	
	public String getElementValue(int group, int element, String defaultValue) {
		return getElementValue(new DicomTag(group, element), defaultValue);
	}
	
	public String getElementValueRecursively(int group, int element, String defaultValue) {
		return getElementValueRecursively(new DicomTag(group, element), defaultValue);
	}
	
	public String getCustomField(String fieldName) {
		if (m_customFields == null) {
			return null;
		}
		return m_customFields.getProperty(fieldName);
	}
	
	/**
	 * Tags are exactly four hex digits, a comma and four hex digits, without parentheses.
	 */
	static Pattern tagPattern = Pattern.compile("^(\\p{XDigit}{4}),(\\p{XDigit}{4})$");

	DicomElement getDicomElem(String tag) {

		Matcher m = tagPattern.matcher(tag);
		if (!m.matches()) {
			throw new RuntimeException("Tag is not in gggg,eeee format: " + tag);
		}
		
		int group = Integer.parseInt(m.group(1), 16);
		int elem = Integer.parseInt(m.group(2), 16);

		return getElement(group, elem);
	}
	

	/**
	 * Retrieves the value list for a multi-tag element:
	 * gggg,eeee_gggg,eeee ... <BR>
	 * All tags are resolved locally and must not refer to a sequence.
	 * Values are joined with "_"; collection stops at the first missing tag or value. <br> 
	 * See {@link #getValueForTagPath}.
	 * @param tags the tags separated by "_"
	 * @return the joined values, or null if none was found
	 */
	String getMultiTagValue(String tags) {
		
		StringBuilder sb = new StringBuilder(256);
		StringTokenizer st = new StringTokenizer(tags, "_");
		while (st.hasMoreTokens()) {
			String tag = st.nextToken();
			
			DicomElement dcelem = getDicomElem(tag);
			if (dcelem == null) {
				break;
			}
			
			// must not be a sequence
			if (dcelem instanceof DicomSequence) {
				throw new RuntimeException("Invalid tag path: Sequence element in multi-tag value: " + tags);  
			}
			
			// A null value ends collection like a missing tag, so later tags are ignored even if
			// present.
			if (null == dcelem.getValue()) break;
			else sb.append("_").append(dcelem.getValue());
		}
		
		if (sb.length() == 0) {
			return null;
		}
		// Drops the leading separator; e.g. values "A" and "B" give "_A_B", returned as "A_B".
		return sb.substring(1);
	}
	
	/**
	 * Resolves a tag path and returns the associated Dicom element value.
	 * 
	 * <p>
	 * A tag path starts with a hex tag enclosed in parens, as in <tt>(0018,0010)</tt>.
	 * A non-sequence tag must end the path; its value is returned.<br>
	 * See {@link #getMultiTagValue} regarding the multi-tag form: <tt>(1234,5678_9abc,def0)</tt>,
	 * which must also end the path.
	 * </p> 
	 * 
	 * <p>
	 * A sequence tag must not end the path. It may be followed by an item filter in brackets,
	 * as in <tt>(gggg,eeee)[filter]</tt>, and then by a '.' and the rest of the path,
	 * which is resolved in each matching item until a non-null value is found.
	 * </p>
	 * 
	 * @param tagPath the tag path
	 * @return the tag element value, null if it is not found
	 */
	public String getValueForTagPath(String tagPath) {
		if (!tagPath.startsWith("(")) {
			throw new RuntimeException("Invalid tag path; does not start with opening paren: " + tagPath);
		}
		// Searching from index 1 skips the opening paren.
		int posEnd = tagPath.indexOf(')', 1);
		if (posEnd == -1) {
			throw new RuntimeException("Invalid tag path: missing closing paren for tag: " + tagPath + "; posEnd: " + posEnd);
		} 
		
		String tag = tagPath.substring(1, posEnd);
        // A tag with an underscore is a multi-tag list and must be the last path segment.
        if (tag.indexOf('_') != -1) {
        	if (tagPath.length() != posEnd+1) {
        		throw new RuntimeException("Invalid tag path: Multi-tag element at a not final tag position: " + tagPath);
        	}
        	return getMultiTagValue(tag);
        }
		DicomElement dcelem = getDicomElem(tag);
		if (dcelem == null) {
			return null;
		}
		
		if (!(dcelem instanceof DicomSequence)) {
			if (tagPath.length() != posEnd+1) {
				throw new RuntimeException("Invalid tag path: Non-sequence element at a not final tag position: " + tagPath);
			}
			return dcelem.getValue();
		}
		
		// a sequence must not be the final tag
		if (tagPath.length() == posEnd+1) {
			throw new RuntimeException("Invalid tag path: Path ends with a sequence element: " + tagPath);
		}
		
		DicomSequence dcseq = (DicomSequence)dcelem;
		String filter = null;
		// A sequence alone cannot end the path, so posEnd+1 is a valid index here.
		if (tagPath.charAt(posEnd+1) == '[') {
			int posFilterStart = posEnd+1;
			posEnd = tagPath.indexOf(']', posFilterStart+1);
			if (posEnd == -1) {
				throw new RuntimeException("Invalid tag path; No closing bracket for item identifier: " + tagPath);
			}
			filter = tagPath.substring(posFilterStart+1, posEnd); 
		}
		// the sequence must be followed by the path separator
		if (tagPath.charAt(posEnd+1) != '.') {
			throw new RuntimeException("Invalid tag path: Sequence element is not followed by path separator: " + tagPath);
		}
		
		// for each matching element (could be one), 
		//   get its value for the further path and exit with a non-null value
		Collection<DicomItem> items = dcseq.getMatchingItems(filter);
		// The remainder after '.' must itself start with '('.
		String newPath = tagPath.substring(posEnd+2);
		for (DicomItem i : items) {
			String v = i.getValueForTagPath(newPath);
			if (v != null) {
				return v;
			}
		}
		return null;
	}
	

	/**
	 * Shared mutable indent for all toString output; not per instance or per thread.
	 */
	public static int ToStringIndentLevel = 0;
	
	public static String ToStringIndent() {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<ToStringIndentLevel; i++) {
			sb.append("  ");
		}
		return sb.toString();
	}
	
        public String toString() {
                StringBuilder sb = new StringBuilder();
                for (DicomElement el : this) {
                        sb.append(el.toString());
                }
                return sb.toString();
        }
}
