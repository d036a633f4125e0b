/*
 * Gives each peer role a one-character code and maps in both directions between roles and codes.
 * It also maps each role to the role at the other end of a link, and encodes sets of roles as
 * strings of codes. The static block fills the maps and builds fixed role sets named after their
 * members' codes.
 */
package com.calretro.rmisubstitute;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public enum RmiPeerType {
	BACKUP_SOURCE('S'), 
	BACKUP_TARGET('B'),
	CHILD('C'),
    HUB('H'),
	PARENT('P'),
	MEDIA_CREATOR('M'),
	MEDIA_PACS('A');

	/**
	 * HUB and CHILD both invert to PARENT, while PARENT inverts to CHILD, so inverting twice turns
	 * HUB into CHILD.
	 */
	private static Map<RmiPeerType, RmiPeerType> PEER_TYPE_INVERTER;
	private static Map<Character, RmiPeerType> CHAR_RPT_MAP;
	public static final Set<RmiPeerType> PCB, HB, H, B, C, PC, PM, A; 

	/**
	 * Every constant has an inverter entry. Example: BACKUP_SOURCE maps to BACKUP_TARGET, giving
	 * 'B'.
	 */
	public static Character getInvertedPeerType(RmiPeerType rpt) {
		return PEER_TYPE_INVERTER.get(rpt).code;
	}

	/**
	 * An unknown code makes forCode return null, the inverter lookup then returns null, and
	 * reading its code throws NullPointerException.
	 */
	public static Character getInvertedPeerType(Character rpt) {
		return getInvertedPeerType(forCode(rpt));
	}

	/**
	 * The characters follow the set's iteration order, so a HashSet of PARENT and CHILD may encode
	 * as "PC" or "CP".
	 */
	public static String setToString(Set<RmiPeerType> types) {
		StringBuilder sb = new StringBuilder(types.size());
		for(RmiPeerType rpt : types) {
			sb.append(rpt.getCode());
		}
		return sb.toString();
	}

	/**
	 * Repeated characters collapse to one member; an unknown character adds a null element.
	 */
	public static Set<RmiPeerType> stringToSet(String encoded) {
		Set<RmiPeerType> res = new HashSet<RmiPeerType>();
		char[] chars = encoded.toCharArray();
		for(char c : chars) {
			res.add(forCode(c));
		}
		return res;
	}
	
	public static RmiPeerType forCode(Character c) {
		return CHAR_RPT_MAP.get(c);
	}
	
	static {
		// The static block runs after every constant is constructed, so each code is already set
		// here.
		PEER_TYPE_INVERTER = new HashMap<RmiPeerType, RmiPeerType>();
		PEER_TYPE_INVERTER.put(CHILD, PARENT);
        PEER_TYPE_INVERTER.put(HUB, PARENT);
		PEER_TYPE_INVERTER.put(PARENT, CHILD);
		PEER_TYPE_INVERTER.put(BACKUP_TARGET, BACKUP_SOURCE);
		PEER_TYPE_INVERTER.put(BACKUP_SOURCE, BACKUP_TARGET);
		PEER_TYPE_INVERTER.put(MEDIA_CREATOR, MEDIA_PACS);
		PEER_TYPE_INVERTER.put(MEDIA_PACS, MEDIA_CREATOR);

		CHAR_RPT_MAP = new HashMap<Character, RmiPeerType>();
		CHAR_RPT_MAP.put(BACKUP_SOURCE.code, BACKUP_SOURCE);
		CHAR_RPT_MAP.put(BACKUP_TARGET.code, BACKUP_TARGET);
		CHAR_RPT_MAP.put(CHILD.code, CHILD);
		CHAR_RPT_MAP.put(HUB.code, HUB);
		CHAR_RPT_MAP.put(PARENT.code, PARENT);
		CHAR_RPT_MAP.put(MEDIA_CREATOR.code, MEDIA_CREATOR);
		CHAR_RPT_MAP.put(MEDIA_PACS.code, MEDIA_PACS);

		// Each set's name spells its members' codes; for example PCB holds PARENT, CHILD and
		// BACKUP_TARGET. Wrapping makes any attempt to modify them throw.
		PCB = Collections.unmodifiableSet(new HashSet<RmiPeerType>(Arrays
				.asList(new RmiPeerType[] { PARENT, CHILD, BACKUP_TARGET })));
		HB = Collections.unmodifiableSet(new HashSet<RmiPeerType>(Arrays
				.asList(new RmiPeerType[] { HUB, BACKUP_TARGET })));
		H = Collections.unmodifiableSet(new HashSet<RmiPeerType>(Arrays
				.asList(new RmiPeerType[] { HUB })));
		B = Collections.unmodifiableSet(new HashSet<RmiPeerType>(Arrays
				.asList(new RmiPeerType[] { BACKUP_TARGET })));
		C = Collections.unmodifiableSet(new HashSet<RmiPeerType>(Arrays
				.asList(new RmiPeerType[] { CHILD })));
		PC = Collections.unmodifiableSet(new HashSet<RmiPeerType>(Arrays
				.asList(new RmiPeerType[] { PARENT, CHILD })));
		PM = Collections.unmodifiableSet(new HashSet<RmiPeerType>(Arrays
				.asList(new RmiPeerType[] { PARENT, MEDIA_CREATOR})));
		A = Collections.unmodifiableSet(new HashSet<RmiPeerType>(Arrays
				.asList(new RmiPeerType[] { MEDIA_PACS })));
	}


	private char code;
		

	private RmiPeerType(char code) {
		this.code = code;
	}
	
	public char getCode() {
		return code;
	}
	

}
