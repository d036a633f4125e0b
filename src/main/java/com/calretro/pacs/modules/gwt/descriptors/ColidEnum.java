/*
 * Enumerates column identifiers, with some flagged as legacy user-defined columns. toString drops
 * underscores, so _0PU1 reads as "0PU1". Two static sets of the legacy names, one plain and one
 * single-quoted, are built once from values() and back the legacy lookups. The custom-field checks
 * look only at whether a string starts with '9'.
 */
package com.calretro.pacs.modules.gwt.descriptors;

import java.util.HashSet;
import java.util.Set;

public enum ColidEnum 
{
	// Legacy user defined & custom columns
	UDF1(true), UDF2(true), UDF3(true), UDF4(true), UDF5(true), UDF6(true), UDF7(true), UDF8(true), UDF9(true), UDF0(true),
	/**
	 * The leading underscore makes names that start with a digit legal Java identifiers; toString
	 * removes it again.
	 */
	_0PU1(true), _0PU2(true), _0PU3(true), _0PU4(true), _0PU5(true), _0PU6(true), _0PU7(true), _0PU8(true), _0PU9(true),
	_0DU1(true), _0DU2(true), _0DU3(true), _0DU4(true), _0DU5(true), _0DU6(true), _0DU7(true), _0DU8(true), _0DU9(true),
	_0FU1(true), _0FU2(true), _0FU3(true), _0FU4(true), _0FU5(true), _0FU6(true), _0FU7(true), _0FU8(true), _0FU9(true),
	_0HU1(true), _0HU2(true), _0HU3(true), _0HU4(true), _0HU5(true), _0HU6(true), _0HU7(true), _0HU8(true), _0HU9(true),
	_0IU1(true), _0IU2(true), _0IU3(true), _0IU4(true), _0IU5(true), _0IU6(true), _0IU7(true), _0IU8(true), _0IU9(true),
	_0ZU1(true), _0ZU2(true), _0ZU3(true), _0ZU4(true), _0ZU5(true), _0ZU6(true), _0ZU7(true), _0ZU8(true), _0ZU9(true),
	_0XU1(true), _0XU2(true), _0XU3(true), _0XU4(true), _0XU5(true), _0XU6(true), _0XU7(true), _0XU8(true), _0XU9(true),
	_0BU1(true), _0BU2(true), _0BU3(true), _0BU4(true), _0BU5(true), _0BU6(true), _0BU7(true), _0BU8(true), _0BU9(true),
	_0QU1(true), _0QU2(true), _0QU3(true), _0QU4(true), _0QU5(true), _0QU6(true), _0QU7(true), _0QU8(true), _0QU9(true),
	_0RU1(true), _0RU2(true), _0RU3(true),
	
	/**
	 * Constants with no argument use the no-arg constructor and are therefore not legacy.
	 */
	USID, UPWD, UMAC, UMAT, UNAM, MAIL, EMA2, EMA3, ADDR, UPH1, 
	UPH2, UPEX, UPXD, UPRV, UPMC, UDAT, ULOC, UMUL, UTMZ, UGRP, 
	ULCK, ULCT, UFAI, UAUL, UAU2, URGT, UNOT, USAT, URAI, UFLG, 
	UACS, UACW, UVER, UDEV, UCOD, URLE, URES, UTYP, UCRE, UASC, 
	DCID, DCPA, DCRN, DCNA, DUID, DUDT, DUNA, DUA1, DUA3, DUA4, 
	DUA5, DUA8, DGID, DGDT, DGAC, DGNA, DGA3, DGA4, DGA5, DGA8, 
	GRID, GRGT, GVER, GRLE, GRTZ, GRAT, GFAI, GAUL, GDEV, RGHT, 
	ACCT, GRVG, LDID, LDSU, LDSB, LDSD, LDSP, LDUF, LDSV, M101, M102, 
	M103, M104, M105, M106, M131, M132, M028, M111, M021, M011, 
	M023, M024, M025, M026, M027, M071, M072, M091, M094, M092, 
	M093, M095, M081, M061, M012, M013, M041, M042, M051, _0LID, 
	_0LED, _0LUI, _0LAC, _0LTA, _0LII, _0LIN, _0LPI, _0LFA, _0LOI, 
	_0LRI, _0LEI, _0LDI, _0LST, _0LRE, _0L9I, _0LHO, _0LTY, _0LCV, _0LLS, 
	_0LLD, _0LLP, _0LLA, _0LTD, _0LTP, _0LDE, _0LPA, _0LPD, _0LDS, _0LMO, 
	_0LBP, _0LSD, _0LLI, _0LYI, _0LCN, AK01, AK02, AK03, SSGS, SIPA, SWSI, 
	SSID, SSON, SSOF, SLSE, SOTH, SLOC, STMZ, DVID, DVIP, DVNM, DVPT, DVAE, 
	DVTY, DVPR, DVRT, DVST, DVCT, DVRN, DVRD, DVRH, DVRR, DVRB, DVWS, DVRI, DVNO, ROID, RONM, ROST,
	DVRO, UGUI, UGGI, ULID, ULUI, ULLI, ULDU, UPID, UPUI, UPPI, UWIP, UWUA, 
	UWCC, UWSO, WVUI, WVC0, WVC1, WVC2, WVC3, WVC4, WVC5, WVC6, WVC7, WVB0, 
	WVB1, WVB2, WVB3, WVO0, WVO1, WVO2, WVO3, SYUI, ACCN, BDYP, PANM, PAID, 
	PDOB, SYDT, MODY, DSCR, STAT, INSN, NIMG, STDE, FNAM, SPUI, SSUI, ACID, ACMP, 
	ADDD, ASPR, RLRE, RLRS, RLLO, RLDC, TTID, TSTA, TANS, TDAT, WHQI, WHQT, 
	WHQD, WHQC, WHQP, RCID, RCTY, RCRE, RCCO, COID, BGCO, LIID, LDTY, LINA, 
	LISH, LILA, CREA, DBST, UGID, LSOR, LSDI, LFVA, LCBI, LBID, ACPC, ACRP, 
	ACRM, ACHO, ULCB, NSDL, NSDT, NSUI, NSNM, NSDR, NSFR, NSTR, NSTY, NSDS, 
	CBID, CBUR, CBFT, CBFL, CBDT, CBLI, CBAF, LUSR, FLDR, LITM, OLVW, OLRN, 
	OLDL, LFQN, LLST, HMAC, FWTA, LNAC, LLMD, LACS, APRN, AFWD, ARET, APRF, 
	DCPR, ACPY, AEDI, ASSU, AREH, NOTF, ADEL, WLWO, WLGO, WLWV, WLWD, WLWG;

	/**
	 * Static fields are set up after all enum constants exist, so values() is complete and each
	 * legacy flag is already set when these sets are built.
	 */
	public static final Set<String> legacyColidSet = getLegacyColidSet(false);
	public static final Set<String> legacyQuotedColidSet = getLegacyColidSet(true);

	private boolean legacy;

	private static Set<String> getLegacyColidSet(boolean quoted) 
	{
		Set<String> result = new HashSet<String>();
		
		for (ColidEnum colid : ColidEnum.values())
		{
			if (colid.isLegacy())
			{
				// Uses toString, so the sets store "0PU1" and not "_0PU1".
				String colidString = colid.toString();
				if (quoted)
					colidString = "'" + colidString + "'";	
				result.add(colidString);
			}
		}		

		return result;
	}

	ColidEnum() 
	{
		this(false);
	}

	ColidEnum(boolean legacy)
	{
	    this.legacy = legacy;
	}
	    
	/**
	 * True for any non-empty string whose first character is '9', for example "9AB". Null and ""
	 * give false, and the enum is not consulted.
	 */
	public static boolean isCustomField(String colid)
	{
		boolean result = colid != null && colid.length()>=1;
		if (result)
		{
			char key = colid.charAt(0);
			result = key == '9';
		}		
		return result;
	}
	
	public static boolean isQuotedCustomField(String colid)
	{
		// Needs at least two characters: an opening quote followed by a custom field, for example
		// "'9". Only the opening quote is checked.
		boolean result = colid != null && colid.length()>=2;
		if (result)
		{
			char c1 = colid.charAt(0);
			result = c1 == '\'' && isCustomField(colid.substring(1));			
		}
		return result;
	}
	
	public static boolean isLegacyField(String colid)
	{
		// A set lookup on the underscore-free names, so "0PU1" matches and "_0PU1" does not; null
		// gives false.
		return legacyColidSet.contains(colid);
	}
	
	public static boolean isQuotedLegacyField(String colid)
	{
		// Both quotes are needed, so "'UDF1'" matches and "'UDF1" does not.
		return legacyQuotedColidSet.contains(colid);
	}
	
	public static boolean isUserDefinedCustomField(String colid)
	{
		return isCustomField(colid) || isLegacyField(colid);
	}
		
	public static boolean isQuotedUserDefinedCustomField(String colid)
	{
		return isQuotedCustomField(colid) || isQuotedLegacyField(colid);
	}
	
	public boolean isLegacy() {
	    return this.legacy; 
	}
	    
	@Override
	public String toString() {
		// Every underscore is removed, not just the leading one. Enum.valueOf therefore cannot
		// turn "0PU1" back into _0PU1.
		return name().replace("_", "");
	}
}
