/*
 * Static constants and enums for series hanging: descriptor slot indices, calculated property
 * indices with printable names, pixel-intent codes, secondary-capture identifier strings and list
 * types. It also keeps two show-all flags, both 1, and a lazily created CSeriesDescriptor shared
 * by all callers of GetSDMatcher.
 */
package com.calretro.epvlib.hanging;

import com.calretro.epvlib.view.ERViewApp;

public class HGlobals {
	static int m_nShowAllLocalizers = 1;
	static int m_nShowAllHashMarks = 1;

	public static int GetAllLocalizers() {
		return m_nShowAllLocalizers;
	}

	public static int GetAllHashMarks() {
		return m_nShowAllHashMarks;
	}

	public static enum DESCRIPTOR_TYPES {
		/**
		 * Each value is the index of that descriptor's slot in SRawSerieDescriptor, and
		 * NUM_DESCRIPTOR_TYPES (7) is the slot count.
		 */
		DESC_REGURAL(0), DESC_MAMMO(1), DESC_LOCALIZER(2), DESC_ORIENTATION(3), DESC_ATTACHEMENT(4), DESC_FORPROCESSING(5), DESC_FORPRESENTATION(6), NUM_DESCRIPTOR_TYPES(7);
		public int value;

		private DESCRIPTOR_TYPES(int value) {
			this.value = value;
		}
	}

	public static enum CALCULATED_PROPERTIES {
		/**
		 * value indexes the keyword table in SRawSerieDescriptor; CP_AXIAL to CP_SAGITAL (0 to 2)
		 * are the orientation results.
		 */
		CP_AXIAL(0, "CP_AXIAL"), CP_CORONAL(1, "CP_CORONAL"), CP_SAGITAL(2, "CP_SAGITAL"), CP_LOCALIZER(
				3, "CP_LOCALIZER"), CP_ATTACHEMENT(4, "CP_ATTACHEMENT"), CP_FORPROCESSING(5,
				"CP_FORPROCESSING"), CP_FORPRESENTATION(6, "CP_FORPRESENTATION"), NUM_CALCULATED_PROPERTIES(
				7, "NUM_CALCULATED_PROPERTIES");
		public String name;
		public int value;

		private CALCULATED_PROPERTIES(int value, String n) {
			name = n;
			this.value = value;
		}

	}

	public static int PIT_FOR_UNDEFINED = 0;
	public static int PIT_FOR_PRESENTATION = 1;
	public static int PIT_FOR_PROCESSING = 2;
	public static int PIT_FOR_MIXED = 3;

	public static String[] strSecondaryCapture = { "1.2.840.10008.5.1.4.1.1.7",
			"1.2.840.10008.5.1.4.1.1.7.1", "1.2.840.10008.5.1.4.1.1.7.2",
			"1.2.840.10008.5.1.4.1.1.7.3", "1.2.840.10008.5.1.4.1.1.7.4" };

	public static final String undefinedAttachement = "0";

	public static enum LIST_TYPES {
		SERIES_WORDS(0), VIEW_POSITION(1), IMAGE_LATERALITY(2);
		public int value;

		private LIST_TYPES(int value) {
			this.value = value;
		}

	}

	// lazily created shared matcher
	private static CSeriesDescriptor matcher;

	/**
	 * Not synchronized; the first caller's app builds the matcher, and app arguments in later
	 * calls are ignored.
	 */
	public static CSeriesDescriptor GetSDMatcher(ERViewApp app) {
		if (matcher == null)
			matcher = new CSeriesDescriptor(app);
		return matcher;
	}
}
