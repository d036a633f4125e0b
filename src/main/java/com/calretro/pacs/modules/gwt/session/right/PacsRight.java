/*
 * Enumerates the PACS rights as Right values, each with a one-character letter code and a public
 * flag. getId builds the textual id that getValue parses back. The flag splits the rights into
 * public ones and the private set returned by getPrivateRights.
 */
package com.calretro.pacs.modules.gwt.session.right;

import java.util.HashSet;
import java.util.Set;

/**
 * An enum of the PACS rights, each with a letter code.
 *
 * ALL letter codes are meaningful and must be unique .
 *
 */
public enum PacsRight implements Right {
	/**
	 * A right built with one argument is public; Developer, UserManage, Support and
	 * SupportRightForSupportUser are given false and so form the private set.
	 */
	Admin('A'),
	Billing('B'),
	Copy('C'),
	Delete('D'),
	Edit('E'),
	Developer('~',false),
	ForwardExport('F'),
	SetStatus('G'),
	Scheduling('H'),
	ListSaving('I'),
	Dictate('J'),
	Note('K'),
	Login('L'),
	ImportCD('M'),
	Scan('N'),
	Open('O'),
	DicomPrint('P'),
	Correction('Q'),
	Report('R'),
	Archive('S'),
	Transcribe('T'),
	Dump('U'),
	AllowMultipleSessions('V'),
	BreakLock('1'),
	EditOverlay('2'),
	EditPrefetch('3'),
	EditMemory('4'),
	EditAdvanced('5'),
	UseRadar('6'),
	UserManage('7',false),
	RestrictedQuery('8'),
	Support('@', false),
	SupportRightForSupportUser('X', false),
	DeleteReport('Y'),
	ViewModify('W'),
	SeeLog('l'),
	SearchOutsideScope('[');

	public static final String PACS_RIGHT_PREFIX="PACS-";

	private final char letterCode;
	private final boolean publicRight;

	PacsRight(char letterCode) {
		this(letterCode,true);
	}

	PacsRight(char letterCode,boolean publicRight) {
		this.letterCode = letterCode;
		this.publicRight=publicRight;
	}

	public char letter() {
		return this.letterCode;
	}

	public String letterString() {
		return ""+this.letterCode;
	}

	/**
	 * Prefix plus enum name, e.g. Admin gives "PACS-Admin".
	 */
	@Override
	public String getId() {
		return PACS_RIGHT_PREFIX+name();
	}

	@Override
	public RightType getType() {
		return RightType.PACS;
	}

	/**
	 * Linear scan against getId, so only the prefixed form matches: "PACS-Admin" gives Admin,
	 * while "Admin" or null gives null.
	 */
	public static PacsRight getValue(String text) {
		if (text == null) {
			return null;
		}
		for (PacsRight r : values()) {
			if (text.equals(r.getId())) {
				return r;
			}
		}
		return null;
	}

	public boolean isPublic() {
	  return this.publicRight;
	}

	/**
	 * Rights not intended to be modified from outside, only by initialization
	 */
	public static Set<PacsRight> getPrivateRights() {
	  Set<PacsRight> privateRights = new HashSet<>();
	  for(PacsRight right : PacsRight.values()) {
	    if(!right.isPublic()) {
	      privateRights.add(right);
	    }
	  }
	  return privateRights;
	}

	/**
   * Rights that are positive
   */
  public static PacsRight[] getPositiveRights() {
    // Collects every right except SupportRightForSupportUser through a HashSet, so the returned
    // array is not in declaration order.
    Set<PacsRight> positiveRights = new HashSet<>();
    for(PacsRight right : PacsRight.values()) {
      if(!PacsRight.SupportRightForSupportUser.equals(right)) {
        positiveRights.add(right);
      }
    }

    return positiveRights.toArray(new PacsRight[positiveRights.size()]);
  }

}
