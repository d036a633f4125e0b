/*
 * Lists the column identifiers the client knows and marks the leading block, UDF1 through _0RU3,
 * as legacy user-defined fields. At class load the legacy constants are gathered into two lookup
 * sets of their display names: one plain and one wrapped in single quotes. The static checks test
 * raw strings against those sets, or against a leading "9" for custom fields. Display names are
 * constant names with underscores removed, so every lookup must use that stripped form.
 */
package com.calretro.pacs.modules.gwt.descriptors;

import java.util.HashSet;
import java.util.Set;

/**
 * Constants built with true are legacy; all others fall back to false through the no-argument
 * constructor.
 */
public enum ColidEnum
{
	// User-defined fields:
	UDF1(true),
	UDF2(true),
	UDF3(true),
	UDF4(true),
	UDF5(true),
	UDF6(true),
	UDF7(true),
	UDF8(true),
	UDF9(true),
	UDF0(true),
	_0PU1(true),
	_0PU2(true),
	_0PU3(true),
	_0PU4(true),
	_0PU5(true),
	_0PU6(true),
	_0PU7(true),
	_0PU8(true),
	_0PU9(true),
	_0DU1(true),
	_0DU2(true),
	_0DU3(true),
	_0DU4(true),
	_0DU5(true),
	_0DU6(true),
	_0DU7(true),
	_0DU8(true),
	_0DU9(true),
	_0FU1(true),
	_0FU2(true),
	_0FU3(true),
	_0FU4(true),
	_0FU5(true),
	_0FU6(true),
	_0FU7(true),
	_0FU8(true),
	_0FU9(true),
	_0HU1(true),
	_0HU2(true),
	_0HU3(true),
	_0HU4(true),
	_0HU5(true),
	_0HU6(true),
	_0HU7(true),
	_0HU8(true),
	_0HU9(true),
	_0IU1(true),
	_0IU2(true),
	_0IU3(true),
	_0IU4(true),
	_0IU5(true),
	_0IU6(true),
	_0IU7(true),
	_0IU8(true),
	_0IU9(true),
	_0ZU1(true),
	_0ZU2(true),
	_0ZU3(true),
	_0ZU4(true),
	_0ZU5(true),
	_0ZU6(true),
	_0ZU7(true),
	_0ZU8(true),
	_0ZU9(true),
	_0XU1(true),
	_0XU2(true),
	_0XU3(true),
	_0XU4(true),
	_0XU5(true),
	_0XU6(true),
	_0XU7(true),
	_0XU8(true),
	_0XU9(true),
	_0BU1(true),
	_0BU2(true),
	_0BU3(true),
	_0BU4(true),
	_0BU5(true),
	_0BU6(true),
	_0BU7(true),
	_0BU8(true),
	_0BU9(true),
	_0QU1(true),
	_0QU2(true),
	_0QU3(true),
	_0QU4(true),
	_0QU5(true),
	_0QU6(true),
	_0QU7(true),
	_0QU8(true),
	_0QU9(true),
	_0RU1(true),
	_0RU2(true),
	_0RU3(true),// end of user-defined fields
	/**
	 * From here on no argument is passed, so these constants are not legacy and never appear in
	 * the legacy sets.
	 */
	USID,
	UPWD,
	UMAC,
	UMAT,
	UNAM,
	MAIL,
	EMA2, EMA3,
	ADDR,
	UPH1,
	UPH2,
	UPEX,
	UPXD,
	UPRV,
	UPMC,
	UDAT,
	ULOC,
	UMUL,
	UTMZ,
	UGRP,
	ULCK, ULCT,
	UFAI, UAUL, UAU2,
	URGT, UNOT, USAT, URAI, UFLG, UACS, UACW,
	UVER,
	UDEV,
	UCOD,
	URLE,
	URES,
	UTYP,
	UCRE,
	UASC,
	DCID,
	DCPA,
	DCRN,
	DCNA,
	DUID,
	DUDT,
	DUNA,
	DUA1,
	DUA3,
	DUA4,
	DUA5,
	DUA8,
	DGID,
	DGDT,
	DGAC,
	DGNA,
	DGA3,
	DGA4,
	DGA5,
	DGA8,
	GRID,
	GRGT,
	GVER,
	GRLE,
	GRTZ,
	GRAT,
	GFAI,
	GAUL,
	GDEV,
	RGHT,
	ACCT,
	GRVG,
	LDID,
	LDSU,
	LDSB,
	LDSD,
	LDSP,
	LDSV,
	LDUF,
	M101,
	M102,
	M103,
	M104,
	M105,
	M106,
	M131,
	M132,
	M028, M111, M021, M011, M023, M024, M025, M026, M027, M071, M072, M091,
	M094, M092, M093, M095,
	M081, M061, M012, M013, M041, M042, M051,
	_0LID,
	_0LED,
	_0LUI,
	_0LAC,
	_0LTA,
	_0LII,
	_0LIN,
	_0LPI,
	_0LFA,
	_0LOI,
	_0LRI,
	_0LEI,
	_0LDI,
	_0LST,
	_0LRE,
	_0L9I,
	_0LHO,
	_0LTY,
	_0LCV,
	_0LLS,
	_0LLD,
	_0LLP,
	_0LLA,
	_0LTD,
	_0LTP,
	_0LDE,
	_0LPA,
	_0LPD,
	_0LDS,
	_0LMO,
	_0LBP,
	_0LSD,
	_0LLI,
	_0LYI,
	_0LCN,
	AK01,
	AK02,
	AK03,
	SSGS,
	SIPA,
	SWSI,
	SSID,
	SSON,
	SSOF,
	SLSE,
	SOTH,
	SLOC,
	STMZ,
	DVID,
	DVIP,
	DVNM,
	DVPT,
	DVAE,
	DVTY,
	DVPR,
	DVRT,
	DVST,
	DVCT,
	DVRN,
	DVRD,
	DVRH,
	DVRR,
	DVRB,
	DVWS,
	DVRI,
	DVRO,
	DVNO,
	UGUI,
	UGGI,
	ULID,
	ULUI,
	ULLI,
	ULDU,
	UPID,
	UPUI,
	UPPI,
	UWIP,
	UWUA,
	UWCC,
	UWSO,
	WVUI,
	WVC0,
	WVC1,
	WVC2,
	WVC3,
	WVC4,
	WVC5,
	WVC6,
	WVC7,
	WVB0,
	WVB1,
	WVB2,
	WVB3,
	WVO0,
	WVO1,
	WVO2,
	WVO3,
	SYUI,
	ACCN,
	PANM,
	PAID,
	PDOB,
	SYDT,
	MODY,
	DSCR,
	STAT,
	INSN,
	NIMG,
	COID,
	BGCO,
	LIID,
	LDTY,
	LINA,
	LISH,
	LILA,
	CREA,
	DBST,
	UGID,
	LSOR,
	LSDI,
	LFVA,
	LCBI,
	LBID,
	ULCB,
	NSDL,
	NSDT,
	NSUI,
	NSNM,
	NSDR,
	NSFR,
	NSTR,
	NSTY,
	NSDS,
	CBID,
	CBUR,
	CBFT,
	CBFL,
	CBDT,
	CBLI,
	CBAF,
	LUSR,
	FLDR,
	LITM,
	OLVW,
	OLRN,
	OLDL,
	LFQN,
	LLST,
	HMAC,
	FWTA,
	LNAC,
	LLMD,
	LACS,
	APRN,
	AFWD,
	ARET,
	APRF,
	DCPR,
	ACMP,
	ACPY,
	AEDI,
	ASSU,
	NOTF,
	ADEL;

	/**
	 * Java initialises static fields after all enum constants exist, so values() already holds
	 * every constant here; for example _0PU1 contributes "0PU1".
	 */
	public final static Set<String> legacyColidSet = getLegacyColidSet(false);

	/**
	 * Same members as legacyColidSet but quoted, so _0PU1 contributes "'0PU1'".
	 */
	public final static Set<String> legacyQuotedColidSet = getLegacyColidSet(true);

	/**
	 * Is this a legacy field?
	 */
	private boolean legacy = false;

	/**
	 * Delegates to the boolean constructor so that every unflagged constant is non-legacy.
	 */
	private ColidEnum()
	{
		this(false);
	}

	private ColidEnum(final boolean legacy)
	{
		this.legacy = legacy;
	}

	/**
	 * Walks values() in declaration order and keeps only legacy constants, using toString so
	 * underscores are dropped before any quoting.
	 */
	private static Set<String> getLegacyColidSet(final boolean quoted)
	{
		Set<String> result = new HashSet<String>();

		for (ColidEnum colid : values())
		{
			if (colid.isLegacy())
			{
				String colidString = colid.toString();

				if (quoted)
				{
					// Quotes are added after the underscore strip, giving "'UDF1'" rather than
					// "'_UDF1'".
					colidString = "'" + colidString + "'";
				}

				result.add(colidString);
			}
		}

		return result;
	}

	/**
	 * Is it a user-defined field?
	 */
	public static boolean isCustomField(final String colid)
	{
		// Only the first character is checked: "9" alone is a custom field, while an empty string
		// or null is not.
		return (colid != null) && (colid.length() >= 1) && colid.startsWith("9");
	}

	public static boolean isQuotedCustomField(final String colid)
	{
		// Only the opening quote is checked; the rest goes to isCustomField, so both "'9A'" and
		// "'9A" pass.
		return (colid != null) && (colid.length() >= 2) && colid.startsWith("'") && isCustomField(colid.substring(1));
	}

	/**
	 * Is it a legacy field?
	 *
	 * @param colid
	 * @return
	 */
	public static boolean isLegacyField(final String colid)
	{
		// Needs an exact match on the stripped name: "0PU1" is found, but "_0PU1" and "'0PU1'" are
		// not, and null gives false.
		return legacyColidSet.contains(colid);
	}

	public static boolean isQuotedLegacyField(final String colid)
	{
		return legacyQuotedColidSet.contains(colid);
	}

	/**
	 * Is it a user-defined field, or legacy field?
	 *
	 * @param colid
	 * @return
	 */
	public static boolean isUserDefinedCustomField(final String colid)
	{
		// Accepts either form of custom column: the "9" prefix or a listed legacy name.
		return isCustomField(colid) || isLegacyField(colid);
	}

	public static boolean isQuotedUserDefinedCustomField(final String colid)
	{
		// Quoted counterpart of isUserDefinedCustomField, so input must carry the leading quote
		// (and, for legacy names, the trailing one).
		return isQuotedCustomField(colid) || isQuotedLegacyField(colid);
	}

	public boolean isLegacy()
	{
		return legacy;
	}

	@Override
	public String toString()
	{
		// Every underscore is removed, so for constants such as _0LID, valueOf(toString()) throws
		// instead of returning the constant.
		return name().replace("_", "");
	}
}
