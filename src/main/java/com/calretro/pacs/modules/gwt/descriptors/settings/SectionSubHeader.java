package com.calretro.pacs.modules.gwt.descriptors.settings;

/**
 * The id is used as a fixed string plus a level-dependent prefix, with the unique part joined by a
 * space.
 */
public class SectionSubHeader extends SettingType {

	private static final long serialVersionUID = 1L;

	/**
	 * Which kind of subsubheader we want
	 */
	public enum HeaderLevel {
		HEADER1,
		HEADER2,
	}

	/**
	 * serialization constructor
	 */
	protected SectionSubHeader() {
		// for serialization
	}

	/**
	 * regular constructor
	 * @param localizedLabel
	 */
	public SectionSubHeader(String localizedLabel) {
		this.setLocalizedLabel(localizedLabel);
		// Every header made with this constructor gets the same id, so it cannot be told apart by
		// id.
		this.setId("settings-section-subheader");
	}

	/**
	 * constructor which assembles the id from a given unique part
	 * @param uniqueId the part of the string which makes it unique for its subsubheader
	 * @param localizedLabel
	 */
	public SectionSubHeader(String uniqueId, String localizedLabel) {
		// Defaults to HEADER1, the same as createHeader1.
		this(uniqueId, localizedLabel, HeaderLevel.HEADER1);
	}

	/**
	 * constructor which assembles the id from a given unique part
	 * @param uniqueId the part of the string which makes it unique for its subsubheader
	 * @param localizedLabel
	 */
	public SectionSubHeader(String uniqueId, String localizedLabel, HeaderLevel hl) {
		super();
		this.setLocalizedLabel(localizedLabel);
		// Any level other than HEADER1, null included, gives the subsubheader id.
		if (HeaderLevel.HEADER1.equals(hl)) {
			// Example: uniqueId "net" gives "settings-section-subheader net"; a null uniqueId
			// gives "... null".
			this.setId("settings-section-subheader " + uniqueId);
		} else {
			this.setId("settings-section-subsubheader " + uniqueId);
		}
	}


	/**
	 * Creates a subsubheader
	 * @param uniqueId the part of the string which makes it unique for its subsubheader
	 * @param localizedLabel
	 */
	public static SectionSubHeader createHeader1(String uniqueId, String localizedLabel) {
		return new SectionSubHeader(uniqueId, localizedLabel, HeaderLevel.HEADER1);
	}

	/**
	 * Creates a subsubheader
	 * @param uniqueId the part of the string which makes it unique for its subsubheader
	 * @param localizedLabel
	 */
	public static SectionSubHeader createHeader2(String uniqueId, String localizedLabel) {
		return new SectionSubHeader(uniqueId, localizedLabel, HeaderLevel.HEADER2);
	}
}
