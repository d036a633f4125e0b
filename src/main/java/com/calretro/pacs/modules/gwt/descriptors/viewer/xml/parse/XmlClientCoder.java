package com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 	client xml coder class
 *
 */
public class XmlClientCoder {
	/** patterns for decoding special characters from xml code */
	private static Map<String, String> decoder = new HashMap<String, String>();
	static {
		decoder.put("&quot;", "\"");
		decoder.put("&amp;", "&");
		decoder.put("&#39;", "'");
		decoder.put("&apos;", "'");
		decoder.put("&lt;", "<");
		decoder.put("&gt;", ">");
	}
	/** patterns for encoding special characters to xml code */
	private static Map<String, String> encoder = new LinkedHashMap<String, String>();
	static {
		// "&" has to be encoded first (LinkedHashMap keeps this order), or the '&' in entities
		// added later would be escaped again.
		encoder.put("&", "&amp;");
		encoder.put("\"", "&quot;");
		encoder.put("'", "&apos;");
		encoder.put("<", "&lt;");
		encoder.put(">", "&gt;");
	}
	
	/** decode special symbols in a string from a xml code */
	public static String decode(String source) {
		if(source == null)
			return null;
		
		// HashMap order is unspecified; since "&amp;" may be replaced before or after the others,
		// "&amp;lt;" can decode to "&lt;" or "<".
		for(String spec : decoder.keySet()) {
			source = source.replaceAll(spec, decoder.get(spec));
		}
		return source;
	}

	/** encode special symbols in a string to a xml code */
	public static String encode(String source) {
		if(source == null)
			return null;
		
		// Decoding first keeps encoding idempotent: "&amp;" decodes to "&" and encodes back to
		// "&amp;" rather than "&amp;amp;".
		source = decode(source);	// first step - decode string
		for(String spec : encoder.keySet()) {	// next steps - encode string
			// replaceAll treats the key as a regular expression; these keys contain no regex
			// metacharacters.
			source = source.replaceAll(spec, encoder.get(spec));
		}
		return source;
	}

	public static void main(String[] args) {
		System.out.println("encode null characters to " + encode(null));

		String special = "' \" & < >";
		String encoded = encode(special);
		System.out.println("encode " + special + " characters to " + encoded);
		System.out.println("decode them back to " + decode(encoded));
		System.out.println("encode encoded '" + encoded + "' to '" + encode(encoded) + "'");
	}
}
