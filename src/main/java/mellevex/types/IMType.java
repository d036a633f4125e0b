package mellevex.types;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.result.ConfigFileResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.interfaces.table.SQLFilter;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesEnum;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.DicomFieldConfigEnum;
import com.calretro.pacs.toolbox.ListDbToolbox;
import com.calretro.pacs.toolbox.ListToolbox;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.filters.IMFilter;
import mellevex.filters.IMFilterSearch;
import mellevex.filters.IMFilterSearchSelect;
import mellevex.filters.IMFilterString;
import mellevex.filters.IMFilterStringPart;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LDSRecord;
import mellevex.types.code.IMTypeRQPC;
import mellevex.types.date.IMTypeDA;
import mellevex.types.date.IMTypeDATE2;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.types.date.IMTypeDA_TMColoredNoSeconds;
import mellevex.types.date.IMTypeDt;
import mellevex.types.date.IMTypePDOB;
import mellevex.types.date.IMTypeTM;
import mellevex.types.date.IMTypeTM_NoSeconds;
import mellevex.types.enumeration.IMTypeACTN;
import mellevex.types.enumeration.IMTypeACTV;
import mellevex.types.enumeration.IMTypeBRDS;
import mellevex.types.enumeration.IMTypeBoolean;
import mellevex.types.enumeration.IMTypeCHGD;
import mellevex.types.enumeration.IMTypeCPT4;
import mellevex.types.enumeration.IMTypeCVTP;
import mellevex.types.enumeration.IMTypeDOCT;
import mellevex.types.enumeration.IMTypeGRAT;
import mellevex.types.enumeration.IMTypeGRTZ;
import mellevex.types.enumeration.IMTypeICD9;
import mellevex.types.enumeration.IMTypeISTI;
import mellevex.types.enumeration.IMTypeLACS;
import mellevex.types.enumeration.IMTypeLOTZ;
import mellevex.types.enumeration.IMTypeMODA;
import mellevex.types.enumeration.IMTypeMODI;
import mellevex.types.enumeration.IMTypeNSTY;
import mellevex.types.enumeration.IMTypeOHUB;
import mellevex.types.enumeration.IMTypePPRE;
import mellevex.types.enumeration.IMTypePRST;
import mellevex.types.enumeration.IMTypePSEX;
import mellevex.types.enumeration.IMTypeRPST;
import mellevex.types.enumeration.IMTypeRSRC;
import mellevex.types.enumeration.IMTypeRTVD;
import mellevex.types.enumeration.IMTypeRightKey;
import mellevex.types.enumeration.IMTypeSPID;
import mellevex.types.enumeration.IMTypeSTAT;
import mellevex.types.enumeration.IMTypeSTRL;
import mellevex.types.enumeration.IMTypeTLVL;
import mellevex.types.enumeration.IMTypeTTYP;
import mellevex.types.enumeration.IMTypeUGRP;
import mellevex.types.enumeration.IMTypeUSAT;
import mellevex.types.enumeration.IMTypeUTMZ;
import mellevex.types.enumeration.IMTypeac;
import mellevex.types.enumeration.IMTypebe;
import mellevex.types.enumeration.IMTypebv;
import mellevex.types.enumeration.IMTypeclac;
import mellevex.types.enumeration.IMTyped2;
import mellevex.types.enumeration.IMTyped3;
import mellevex.types.enumeration.IMTypedc;
import mellevex.types.enumeration.IMTypedd;
import mellevex.types.enumeration.IMTypede;
import mellevex.types.enumeration.IMTypedlac;
import mellevex.types.enumeration.IMTypeds;
import mellevex.types.enumeration.IMTypeflac;
import mellevex.types.enumeration.IMTypeglac;
import mellevex.types.enumeration.IMTypegr;
import mellevex.types.enumeration.IMTypehs;
import mellevex.types.enumeration.IMTypehu;
import mellevex.types.enumeration.IMTypeit;
import mellevex.types.enumeration.IMTypell;
import mellevex.types.enumeration.IMTypels;
import mellevex.types.enumeration.IMTypemcac;
import mellevex.types.enumeration.IMTypeni;
import mellevex.types.enumeration.IMTypensac;
import mellevex.types.enumeration.IMTypeolac;
import mellevex.types.enumeration.IMTypeos;
import mellevex.types.enumeration.IMTypepr;
import mellevex.types.enumeration.IMTypeps;
import mellevex.types.enumeration.IMTypepv;
import mellevex.types.enumeration.IMTypepx;
import mellevex.types.enumeration.IMTypeqrac;
import mellevex.types.enumeration.IMTypequ;
import mellevex.types.enumeration.IMTypere;
import mellevex.types.enumeration.IMTyperlac;
import mellevex.types.enumeration.IMTypesi;
import mellevex.types.enumeration.IMTypest;
import mellevex.types.enumeration.IMTypesu;
import mellevex.types.enumeration.IMTypetf;
import mellevex.types.enumeration.IMTypetlac;
import mellevex.types.enumeration.IMTypetz;
import mellevex.types.enumeration.IMTypeulac;
import mellevex.types.enumeration.IMTypeut;
import mellevex.types.enumeration.IMTypewlac;
import mellevex.types.enumeration.IMTypeyd;
import mellevex.types.enumeration.IMTypeyn;
import mellevex.types.flag.IMTypeGRGT;
import mellevex.types.flag.IMTypeURGT;
import mellevex.types.flag.IMTypeod;
import mellevex.types.flag.IMTypeur;
import mellevex.types.number.IMTypeAM;
import mellevex.types.number.IMTypeATNM;
import mellevex.types.number.IMTypeDateTimeInterval;
import mellevex.types.number.IMTypeIMSZ;
import mellevex.types.number.IMTypeImageNumber;
import mellevex.types.number.IMTypeNumber;
import mellevex.types.number.IMTypeSSIZ;
import mellevex.types.number.IMTypeUL;
import mellevex.types.number.IMTypeUS_US;
import mellevex.types.number.IMTypetj;
import mellevex.types.number.IMTypetn;
import mellevex.types.quicksearch.IMTypeQSRC;
import mellevex.types.report.IMTypeCode;
import mellevex.types.report.IMTypeINIS;
import mellevex.types.report.IMTypesr;
import mellevex.types.string.IMType0UPI;
import mellevex.types.string.IMTypeFLDR;
import mellevex.types.string.IMTypeLDSP;
import mellevex.types.string.IMTypeLLST;
import mellevex.types.string.IMTypeLT;
import mellevex.types.string.IMTypeMODY;
import mellevex.types.string.IMTypePAID;
import mellevex.types.string.IMTypePANM;
import mellevex.types.string.IMTypePN;
import mellevex.types.string.IMTypeString;
import mellevex.types.string.IMTypeUI;
import mellevex.types.string.IMTypeUSID;
import mellevex.types.string.IMTypeci;
import mellevex.types.string.IMTypeeh;
import mellevex.types.string.IMTypefw;
import mellevex.types.string.IMTypeiS;
import mellevex.types.string.IMTypelO;
import mellevex.types.string.IMTypemg;
import mellevex.types.string.IMTypepw;
import mellevex.types.string.IMTypetd;
import mellevex.types.string.IMTypeti;
import mellevex.types.string.IMTypevl;
import mellevex.types.string.IMTypewa;
import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.IMStringTokenizer;
import mellevex.util.LocalizedMessage;
import mellevex.util.Syslog;
import mellevex.util.ValTokenizer;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * This class allows the formatting of single tokens to be displayed and input
 * in a Mahagony application according to the format specified by a type code.
 * By extending this class various implementations allow the formatting of a
 * string.
 * 
 * This class also contains information for a data field like length, min value
 * or max value. This information can be retrieved with the help of the
 * IMBaseFieldManager using a column id (colid) contained in the
 * PACS database. By calling <i>getTypeFor(colid, vr)</i>, an IMType instance can be obtained which handles the
 * de-/formatting of the value content of this column.
 * 
 */
public class IMType {
	/**
	 * Interface for types which display multiple values of a field.
	 */
	public interface MultiValueDisplayer {
		String display(Session session, String[] values, String colid, Result row,
				Properties extraParams);
	}
	/**
	 * Marker interface for types which display empty values themselves.
	 */
	public interface EmptyValueDisplayer {
	}

	/** This class contains the original and modified value of a field */
	public static class FldValue {
		String m_value;
		boolean m_isChanged;

		public FldValue( String origValue) {
			m_value = origValue;
			m_isChanged = false;
		}

		public String getValue() {
			return m_value;
		}

		public boolean isChanged() {
			return m_isChanged;
		}

		public void setValue(String newValue) {
			if (newValue == null) {
				m_isChanged = (m_value != null);
			} else {
				m_isChanged = !newValue.equals(m_value);
				m_value = newValue;
			}
		}
	}

	public enum RESULTCODE {
		OK, ERROR, WARNING
	};

	/*
	 * This class contains the result code and the messages for a field
	 */
	public static class FldResult {
		RESULTCODE m_code;
		Vector<String> m_errors;
		Vector<String> m_warnings;

		public FldResult() {
			m_code = RESULTCODE.OK;
			m_errors = new Vector<String>();
			m_warnings = new Vector<String>();
		}

		public FldResult(RESULTCODE code, String message) {
			this();
			if (code == RESULTCODE.ERROR) {
				addError(message);
			} else if (code == RESULTCODE.WARNING) {
				addWarning(message);
			}
		}

		public void addError(String message) {
			m_errors.add(message);
			m_code = RESULTCODE.ERROR;
		}

		public void addWarning(String message) {
			m_warnings.add(message);

			if (m_code == RESULTCODE.OK)
				m_code = RESULTCODE.WARNING;

		}

		public RESULTCODE getCode() {
			return m_code;
		}

		public Vector<String> getErrorMessages() {
			return m_errors;
		}

		public Vector<String> getWarningMessages() {
			return m_warnings;
		}
	}

	
	public IMFilter getFilter(int filterMode) {
		if (filterMode == -20) {
			return new IMFilterSearch(filterMode);
		} else
		{
			return new IMFilterSearchSelect(filterMode);
		}
	}

	// Caching all types for efficiency.
	static Map<String, IMType> TYPE_CACHE = Collections.synchronizedMap(new HashMap<String, IMType>());
	static Map<String, Class<?>> TYPES = Collections.synchronizedMap(new HashMap<String, Class<?>>());
	static {
		TYPES.put("PANM", IMTypePANM.class);
		TYPES.put("PAID", IMTypePAID.class);
		TYPES.put("LLST", IMTypeLLST.class);
		TYPES.put("MODY", IMTypeMODY.class);
		TYPES.put("FLDR", IMTypeFLDR.class);
		TYPES.put("SSIZ", IMTypeSSIZ.class);
		TYPES.put("OSIZ", IMTypeSSIZ.class);
		TYPES.put("ATNM", IMTypeATNM.class);
		TYPES.put("ATNO", IMTypeATNM.class);
		TYPES.put("p001", IMTypeATNM.class);
		TYPES.put("IMSZ", IMTypeIMSZ.class);
		TYPES.put("CPT4", IMTypeCPT4.class);
		TYPES.put("ICD9", IMTypeICD9.class);
		TYPES.put("MODA", IMTypeMODA.class);
		TYPES.put("MODI", IMTypeMODI.class);
		TYPES.put("PPRE", IMTypePPRE.class);
		TYPES.put("PSEX", IMTypePSEX.class);
		TYPES.put("RPST", IMTypeRPST.class);
		TYPES.put("RTVD", IMTypeRTVD.class);
		TYPES.put("STAT", IMTypeSTAT.class);
		TYPES.put("STRL", IMTypeSTRL.class);
		TYPES.put("RSRC", IMTypeRSRC.class);
		TYPES.put("OHUB", IMTypeOHUB.class);
		TYPES.put("BRDS", IMTypeBRDS.class);
		TYPES.put("CHGD", IMTypeCHGD.class);
		TYPES.put("ACTV", IMTypeACTV.class);
		TYPES.put("TLVL", IMTypeTLVL.class);
		TYPES.put("ACTN", IMTypeACTN.class);
		TYPES.put("TTYP", IMTypeTTYP.class);
		TYPES.put("SPID", IMTypeSPID.class);
		TYPES.put("CVTP", IMTypeCVTP.class);
		TYPES.put("DOCT", IMTypeDOCT.class);

		TYPES.put("DA", IMTypeDA.class);
		TYPES.put("TM", IMTypeTM.class);
		TYPES.put("DA_TM", IMTypeDA_TM.class);
		TYPES.put("DATE", IMTypeDATE2.class);

		TYPES.put("PDOB", IMTypePDOB.class);
		TYPES.put("Dt", IMTypeDt.class);
		TYPES.put("Du", IMTypeDt.class);
		TYPES.put("tz", IMTypetz.class);
		TYPES.put("LOTZ", IMTypeLOTZ.class);
		TYPES.put("UTMZ", IMTypeUTMZ.class);
		TYPES.put("GRTZ", IMTypeGRTZ.class);
		TYPES.put("ac", IMTypeac.class);
		TYPES.put("wl", IMTypewlac.class);
		TYPES.put("ol", IMTypeolac.class);
		TYPES.put("fl", IMTypeflac.class);
		TYPES.put("gl", IMTypeglac.class);
		TYPES.put("rl", IMTyperlac.class);
		TYPES.put("cr", IMTypeclac.class);
		TYPES.put("ce", IMTypeclac.class);
		TYPES.put("ua", IMTypeulac.class);
		TYPES.put("qr", IMTypeqrac.class);
		TYPES.put("do", IMTypedlac.class);
		TYPES.put("mc", IMTypemcac.class);
		TYPES.put("tl", IMTypetlac.class);
		TYPES.put("ns", IMTypensac.class);
		TYPES.put("si", IMTypesi.class);
		TYPES.put("gr", IMTypegr.class);
		TYPES.put("pr", IMTypepr.class);
		TYPES.put("PRST", IMTypePRST.class);
		TYPES.put("ISTI", IMTypeISTI.class);
		TYPES.put("MSTI", IMTypeISTI.class);
		TYPES.put("st", IMTypest.class);
		TYPES.put("ni", IMTypeni.class);
		TYPES.put("INIS", IMTypeINIS.class);
		TYPES.put("ur", IMTypeur.class);
		TYPES.put("GRGT", IMTypeGRGT.class);
		TYPES.put("re", IMTypere.class);
		TYPES.put("URGT", IMTypeURGT.class);
		TYPES.put("UGRP", IMTypeUGRP.class);
		TYPES.put("USID", IMTypeUSID.class);
		TYPES.put("pw", IMTypepw.class);
		TYPES.put("px", IMTypepx.class);
		TYPES.put("pv", IMTypepv.class);
		TYPES.put("ut", IMTypeut.class);
		TYPES.put(ColidEnum.NSTY.name(), IMTypeNSTY.class);

		TYPES.put("US_US", IMTypeUS_US.class);
		TYPES.put("iS", IMTypeiS.class);
		TYPES.put("PN", IMTypePN.class);
		TYPES.put("UI", IMTypeUI.class);
		TYPES.put("LT", IMTypeLT.class);
		TYPES.put("lO", IMTypelO.class);
		TYPES.put("UL", IMTypeUL.class);
		TYPES.put("ul", IMTypeUL.class);
		TYPES.put("IS", IMTypeImageNumber.class);
		TYPES.put("US", IMTypeNumber.class);
		TYPES.put("FL", IMTypeNumber.class);
		TYPES.put("FD", IMTypeNumber.class);

		TYPES.put("as", IMTypeNumber.class);
		TYPES.put("Is", IMTypeNumber.class);
		TYPES.put("ss", IMTypeNumber.class);
		TYPES.put("0UPI", IMType0UPI.class);
		TYPES.put("0SEX", IMTypePSEX.class);
		TYPES.put("0ZSS", IMTypeDA_TMColoredNoSeconds.class);
		TYPES.put("0ZSE", IMTypeDA_TMColoredNoSeconds.class);
		TYPES.put("0ZAS", IMTypeDA_TMColoredNoSeconds.class);
		TYPES.put("0ZAE", IMTypeDA_TMColoredNoSeconds.class);
		TYPES.put("0LSS", IMTypeDA_TMColoredNoSeconds.class);
		TYPES.put("0LSE", IMTypeDA_TMColoredNoSeconds.class);
		TYPES.put("0LAC", IMTypeACTN.class);
		TYPES.put("vl", IMTypevl.class);
		TYPES.put("yn", IMTypeyn.class);
		TYPES.put("os", IMTypeos.class);
		TYPES.put("o2", IMTypeos.class);
		TYPES.put("od", IMTypeod.class);
		TYPES.put("hs", IMTypehs.class);
		TYPES.put("TN", IMTypeTM_NoSeconds.class);
		TYPES.put("wa", IMTypewa.class);

		TYPES.put("xn", IMTypeNumber.class);
		TYPES.put("xs", IMTypeString.class);
		TYPES.put("xd", IMTypeDA_TM.class);
		TYPES.put("xi", IMTypeDateTimeInterval.class);
		TYPES.put("xb", IMTypeBoolean.class);
		TYPES.put("xz", IMTypeSSIZ.class);
		TYPES.put("bb", IMTypeBoolean.class);
		TYPES.put("AM", IMTypeAM.class);
		TYPES.put("tj", IMTypetj.class);
		TYPES.put("tn", IMTypetn.class);
		TYPES.put("ti", IMTypeti.class);
		TYPES.put("td", IMTypetd.class);
		TYPES.put("qu", IMTypequ.class);
		TYPES.put("tr", IMTypeDateTimeInterval.class);
		TYPES.put("ci", IMTypeci.class);
		TYPES.put("de", IMTypede.class);
		TYPES.put("ll", IMTypell.class);
		TYPES.put("ls", IMTypels.class);
		TYPES.put("be", IMTypebe.class);
		TYPES.put("dc", IMTypedc.class);
		TYPES.put("dd", IMTypedd.class);
		TYPES.put("d2", IMTyped2.class);
		TYPES.put("d3", IMTyped3.class);
		TYPES.put("hu", IMTypehu.class);
		TYPES.put("sn", IMTypeUL.class);
		TYPES.put("yd", IMTypeyd.class);
		TYPES.put("eh", IMTypeeh.class);
		TYPES.put("e2", IMTypeeh.class);
		TYPES.put("ds", IMTypeds.class);
		TYPES.put("fw", IMTypefw.class);
		TYPES.put("bv", IMTypebv.class);
		TYPES.put("it", IMTypeit.class);
		TYPES.put("su", IMTypesu.class);
		TYPES.put("sr", IMTypesr.class);
		TYPES.put("l1", IMTypeNumber.class);

		TYPES.put("", IMType.class);

		TYPES.put("QSRC", IMTypeQSRC.class);
		TYPES.put("MTCH", IMTypeMTCH.class);
		TYPES.put("MCAP", IMTypeMCAP.class);
		TYPES.put("mg", IMTypemg.class);
		TYPES.put("LDSP", IMTypeLDSP.class);

		TYPES.put("USAT", IMTypeUSAT.class);
		TYPES.put("GRAT", IMTypeGRAT.class);
		TYPES.put("ITAI", IMTypeCode.class);
		TYPES.put("IAPI", IMTypeCode.class);
		TYPES.put("ITPI", IMTypeCode.class);
		TYPES.put("RGHT", IMTypeRightKey.class);
		TYPES.put("RQPC", IMTypeRQPC.class);
		TYPES.put("ps", IMTypeps.class);
		
		//NS - Nuked Studies
		TYPES.put(NukedStudiesEnum.NSDT.name(), IMTypeDt.class);
		TYPES.put(NukedStudiesEnum.NSNM.name(), IMTypePN.class);
		TYPES.put(NukedStudiesEnum.NSDR.name(), IMTypeImageNumber.class);
		TYPES.put(NukedStudiesEnum.NSFR.name(), IMTypeImageNumber.class);
		TYPES.put(NukedStudiesEnum.NSTR.name(), IMTypeImageNumber.class);
		TYPES.put(NukedStudiesEnum.NSDS.name(), IMTypeyn.class);
		
		TYPES.put(ColidEnum.LACS.name(), IMTypeLACS.class);
		
		TYPES.put("p101" , IMTypetf.class);
	}
	protected static Set<String> STRING_ARRAY_TYPES = new HashSet<String>();

	public static Map<String, Class<?>> getTypes() {return TYPES;}
	
	public static String getColidForType(IMType type) {
		for(Map.Entry<String,IMType> localEntry : TYPE_CACHE.entrySet())
			if (localEntry.getValue().getClass() == type.getClass())
				return localEntry.getKey(); 
		return null;
	}
	
	protected static final boolean DEBUG = false;


	protected static Syslog m_logger = new Syslog("IMType", 0,
			IMEnvBase.getEnv("LOG_FACILITY"));

	protected void debug(String msg) {
	}

	protected static void DEBUG(String msg) {
	}

	public static IMType getTypeForColid(String colid) {
		return getTypeFor(colid,IMBaseFieldManagerImpl.staticGetVR(colid));
	}
	public static IMType getTypeFor(String colid, String vr) {
		if (vr == null) {
			// some recs are defined without any type!?!
			vr = "";
		}
		IMType result = TYPE_CACHE.get(colid);
		if (result != null){
			return result;
		}
		try {
			if (TYPES.containsKey(colid)) {
				result = (IMType)TYPES.get(colid).newInstance();
				TYPE_CACHE.put(colid, result);
				return result;
			}
		} catch (Exception e) {Helper.defaultCatch(e);}
		return getTypeFor(vr);
	}

	public static IMType getTypeFor(String vr) {
		IMType result = TYPE_CACHE.get(vr);
		if (result != null)
			return result;
		try {
			if (!TYPES.containsKey(vr)) {
				try (
					SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams("select * from Dctypes where VR=?", vr);
					ResultSet rs = sps.executeQuery();
				) {
					if (rs.next()) {
						String DBType = rs.getString("DBTYPE");
						if ( "INT".equals(DBType) || "FLOAT".equals(DBType) || "BIGINT".equals(DBType) || DBType.startsWith("DECIMAL"))
							TYPES.put(vr, IMTypeNumber.class);
						else
							TYPES.put(vr, IMType.class);
					} else {
						Helper.ERRORLOG("Unrecognised VR: " + vr);
					}
				}
			}
			result = (IMType)TYPES.get(vr).newInstance();
			TYPE_CACHE.put(vr, result);
			return result;
		} catch (Exception dontCare) {Helper.defaultCatch(dontCare);}
		return new IMType();
	}
	
	public static String getDefVal(String vr) throws SQLException {
		try (
			SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams("select * from Dctypes where VR=?", vr);
			ResultSet rs = sps.executeQuery();
		){
			if(rs.next()) {
				String defval = rs.getString("DEFVAL");
				String dbtype = rs.getString("DBTYPE");
				String valueSeparator = (dbtype.contains("CHAR") || "DATETIME".equals(dbtype)) ? "'" : "";
				if("NULL".equals(defval))
					return defval;
				return valueSeparator+defval+valueSeparator;
			} else {
				Helper.ERRORLOG("No default value found for the VR:"+ vr);
				return "";
			}
		}
	}
	
	public String displayText(Session session, String value) {
		return value == null ? "" : value;
	}

	public String displayReport(Session session, String value) {
		return display(session, value); // for the time being
	}

	public String display(Session session, String value) {
		return Helper.htmlEncode(displayText(session, value));
	}

	public String displayProcessable(String value, Session session) {
		return Helper.encodeProcessable(value);
	}

	public String displayFieldText(Session session, String value,
			String colid, Properties extraParams) {
		return displayText(session, value);
	}

	public String displayField(String value, String colid, Result row,
			Properties extraParams, Session session) {
		return Helper.htmlEncode(displayFieldText(session, value, colid, extraParams));
	}

	public String displayLongText(Session session, String value) {
		return displayText(session, value);
	}

	public String displayLong(Session session, String value) {
		return Helper.htmlEncode(displayLongText(session, value));
	}

	/**
	 * General purpose method for full formatted display of a value. This is
	 * done by HTML-encoding the value.
	 * 
	 */
	public String displayFullFormatted(String value) {
		if (value == null) {
			return "";
		}
		return Helper.htmlEncode(value, false, true);
	}

	/**
	 * Canonize a single field value for compare according to that field's type.
	 * Subclasses may overwrite this method.
	 * 
	 * @param value
	 *       canonizeSingleNull should be used with single a value from a group.
	 *       No group separators are expected.
	 */
	public String canonizeSingleNull(String value) {
		return value;
	}

	/**
	 * 
	 * @param value
	 *      to canonize
	 * @return
	 *      the value with each part canonized, empty parts and duplicates removed,
	 *      or null if value is null
	 */
	public final String canonizeNull(String value) {
		if (value == null)
			return null;

		if (value.indexOf("\\") == -1)
			return canonizeSingleNull(value);

		HashSet<String> valueSet = new HashSet<String>();
		StringBuilder sb = new StringBuilder(value.length() + 16);
		StringTokenizer st = new StringTokenizer(value, "\\");
		while (st.hasMoreTokens()) {
			String canonic = canonizeSingleNull(st.nextToken());
			if (canonic != null && valueSet.add(canonic)) {
				sb.append("\\").append(canonic);
			}
		}
		return (sb.length() == 0) ? "" : sb.substring(1);
	}

	/**
	 * Canonize a single field value for compare according to that field's type.
	 * Subclasses may overwrite this method. Does no trailing \ removal nor
	 * deduplication.
	 * 
	 * @param value
	 *      canonizeSingle should be used with single a value from a group.
	 *      No group separators are allowed.
	 */
	public String canonizeSingle(String value) {
		return (value == null) ? "" : value;
	}

	/**
	 * 
	 * @param value
	 *      to canonize
	 * @return 
	 *      the value with each part canonized, empty parts and duplicates removed
	 */
	public final String canonize(String value) {
		if (value == null)
			return "";

		if (value.indexOf("\\") == -1)
			return canonizeSingle(value);

		HashSet<String> valueSet = new HashSet<String>();
		StringBuilder sb = new StringBuilder(value.length() + 16);
		StringTokenizer st = new StringTokenizer(value, "\\");
		while (st.hasMoreTokens()) {
			String canonic = canonizeSingle(st.nextToken());
			if (valueSet.add(canonic)) {
				sb.append("\\").append(canonic);
			}
		}
		return (sb.length() == 0) ? "" : sb.substring(1);
	}

	/**
	 * Collapses multiple values by removing duplicates. Test is only based
	 * on string comparison.
	 */
	public String collapse( String value) {
		ValTokenizer tokenizer = new ValTokenizer( value, '\\');
		StringBuffer result = new StringBuffer("\\");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if (result.toString().indexOf("\\" + token + "\\") == -1) {
				result.append(token + "\\");
			}
		}
		return result.substring(1, result.length() - 1);
	}

	/**
	 * Gets the input form field in HTML code for the value content of this
	 * field. Subclasses can overwrite this method to provide their own
	 * implementation of an input form.
	 * If no own implementation is provided, this method must return a 'null'
	 * value, so that the default one line text field is used.
	 */
	public String input(String name, String value, boolean doJS,
			Session session, Properties extraPars) throws IOException {
		return null;
	}
	
	public final String input(String name, String value, Session session) throws IOException {
		return input(name, value, false, session, EMPTYPROPS);
	}

	public static String convertInput(Map<String, String[]> requestParams, String name) throws IMException{
		String[] values = (requestParams).get(name);
		if(null == values)
			return null;
		else
			return values[0];
	}
	/**
	 * Extracts the new value for the input field which was created from this
	 * IMType class instance. 
	 * 
	 * @param prp
	 *      all form parameters of the 'active'  form
	 * @return
	 *      the new value of the input field or 'null' if no value is set
	 * @throws IMException
	 */
	public String convertInput(Properties prp) throws IMException {
		return null;
	}

	/**
	 * Converts a value into a string suitable for appearance in an SQL statement.
	 *
	 * @param value A value from the Properties extracted by convertInput.
	 * @return The SQL representation.
	 */
	public String convertSQL(String value) {
		return value;
	}

	public String inputOldValue(String name, String value,
			Properties extraPar, boolean emptyInit) throws IOException {
		if (emptyInit)
			return "";
		String origValue = extraPar.getProperty("origValue");
		if (origValue != null)
			value = origValue; // prefer the original value if one is given
		String encVal = Helper.htmlEncode(value);
		return "<INPUT type=hidden name=\"qo_" + name +
				"\" value=\"" + encVal + "\">";
	}
	
	public static final String convertOldValue(Map<String, String[]> requestParams, String name) {
		String[] values = (requestParams).get("qo_" + name);
		if(null == values)
			return null;
		else
			return values[0];
	}

  protected final static  String jsConvert(String value) {
		return Helper.replace(Helper.replace(value, "\\", "\\\\"), "'", "\\'");
	}

	public final String inputField(String name, String value, IMBaseFieldManager fm,
			boolean doJS, Session session)
			throws IOException {
		return inputField(name, value, fm, EMPTYPROPS, doJS, session);
	}
	
	public static final int getInputLength(String colid, IMBaseFieldManager fm) {
		if(fm == null )
			fm = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER;
		int nMax = fm.getMaxLen(colid);

		int nLen = 32;
		try {
			nLen = Integer.parseInt(fm.getLength(colid));
		} catch (Throwable e) {}
		if(nMax > 0 ) {
			nLen = ( nMax < nLen ? nMax : nLen);
		}
		return nLen;
	}
	
  public final String inputField(String name, String value, IMBaseFieldManager fm,
      Properties extraPar, boolean doJS, Session session)
      throws IOException {
    String ret = input("qi_" + name, value, doJS, session, extraPar);
    if (ret != null)
      return ret;
    // default version, not doing anything special
    String colid = DBLayoutDataSource.field2COLID(name);
    String out = "";
    int nLen = getInputLength(colid, fm);
    String dispLen = extraPar.getProperty("inputLength",""+nLen);
    String maxDispLen = extraPar.getProperty("maxInputLength");
    if( maxDispLen != null) {
      try {
       int dl = Integer.parseInt(dispLen);
       int mdl = Integer.parseInt(maxDispLen);
       dispLen = ""+Math.min(dl,mdl);
      } catch (NumberFormatException e) {}
    }
    long maxLen = nLen;
    try {
      maxLen = Long.parseLong(extraPar.getProperty("maxValueLength"));
    }
    catch (Throwable e) {
    }

    String onChangePart = "";
    if (extraPar.containsKey("onChangeUrl"))
      onChangePart =
          " onChange=\"" + extraPar.getProperty("onChangeUrl") + "\"";
    maxLen = Math.min(nLen, maxLen);
    String encVal = Helper.htmlEncode(value);
    if (doJS) {
      out += "f.qe_" + name + ".value='" + jsConvert(value) + "';";
    }
    else {
      out += "<INPUT type=text name=\"qe_" + name + "\"" +
          getOnKeyDownPart("qe_" + name) +
          onChangePart +
          " id=\"qe_" + name + "\" value=\"" +
          encVal + "\" size=\"" + dispLen +"\" maxlength=\"" + maxLen +
          "\"><script language=javascript>registerInput(\"" + name +
          "\", \"simpleQE\");</script>";
    }
    return out;
  }
	public String getInputFocusID(String name)
	{
		return "qe_"+name;
	}

	protected String getOnKeyDownPart(String fieldName) {
		return "";
	}

  public final String inputField(String name, String value, IMBaseFieldManager fm, Session session)
      throws IOException {
    return inputField(name, value, fm, EMPTYPROPS, false, session);
  }

	/**
	 * This method makes it possible to attach input forms which are not type
	 * specific to the formatted text input. So for example a calendar chooser
	 * for date fields and a chooser window for the crossreference fields like
	 * pers_ids or the status-field can be attached. The value could be changed
	 * explicitly.
	 * 
	 * doJS
	 * true, the method <i> inputField (String, String, IMBaseFieldManager, boolean)</i>
	 * must return an java script command, or an empty string, but not
	 * a null-value!
	 */
	public String inputField(String field, String value,
			Properties extraPar, IMBaseFieldManager fm, boolean doJS, Session session)
			throws IOException {
		String ret = "";
		if (!doJS)
			ret = inputOldValue(field, value, extraPar, extraPar
					.containsKey("EmptyInit"));
		return ret + inputField(field, value, fm, extraPar, doJS, session);
	}
	/**
	 * Only issues a deprecation warning.
	 *
	 * @deprecated use
	 * printSelectField(Writer out, String name, ConfigFileResult range)
	 */
	@Deprecated
	public void printSelectField(PrintWriter out, String name, String table,
			String accessFilterClause, IMBaseFieldManager fm)
			throws IOException {
		Helper.deprecationWarning();
	}

	/**
	 * Only issues a deprecation warning.
	 *
	 * @param out is the writer to write the generated tags to.
	 * @param name is the name of the generated SELECT field.
	 * @param range containing possible entries for the <SELECT> field.
	 */
	public void printSelectField(Writer out, String name, ConfigFileResult range)
			throws IOException {
		Helper.deprecationWarning();
	}

	/**
	 * Converts the input field from HTML formular parameters. The result is one
	 * of the following:
	 * <OL>
	 * <LI>If the old value ("qo_"+colID) and the new value
	 * ("qs_"+colID/"qe_"+colID) are the same, a null value is returned.
	 * <LI>Otherwise, the new value is returned.
	 * </OL>
	 * <P> The input value from the form can be additionally adapted by
	 * overwriting this method.
	 *  
	 */
	public String convertInputField(Map<String, String[]> parameters, String colid,
			boolean isIface) throws IMException {
		String oldVal = convertOldValue(parameters, colid);
		String newVal = convertNewValue(null, parameters, colid);
		if (isIface && (oldVal == null) && (newVal != null))
			return newVal;
		if (canonize(newVal).equals(canonize(oldVal)))
			return null;
		if (newVal == null)
			return "";
		return newVal;
	}
	
	protected final static String getFieldComponentValue(HttpServletRequest request, String colid, String component) {
		String val = request.getParameter("qi_"+colid+"_"+component);
		return (val==null?"":val);
	}

	public static String getFieldValue(Map<String, String[]> requestParams, String colid) throws IMException {
		return convertInput(requestParams,"qe_" + colid);
  }

  /** The values returned by this method should be used for
	 * converting to database values! 
	 */
	public String convertNewValue(Session session, Map<String, String[]> requestParameters, String formInputName) throws IMException
	{
		String[] values = (requestParameters).get("qs_" + formInputName);
		if(null == values)	
			return null;
		String selectValue = (String)values[0];
		if ( (null == selectValue) || ("[-]".equals(selectValue))) 
			return getFieldValue(requestParameters,formInputName);
		
		return selectValue;
	}
	
	protected final String createSQLFieldUpdateClause(String dbname, String value, String separator) {
		if (dbname == null || "".equals(dbname) || value == null)
			return "";

		if (separator == null) {
			separator = "";
		}

		String val = convertSQL(value);

		String vs = Helper.replace(val, "\\", "\\\\");
		vs = Helper.replace(vs, "'", "\\'");
		return dbname + "=" + "" + separator + vs + separator + "";
	}
	
	public String createUpdateClause(String colid, String value, IMBaseFieldManager fm) {
		String returnVal = "";
		try {
			String dbName = fm.getDbName(colid);
			String separator = "";
			boolean isString = fm.isChar(colid);
			if (isString) {
				separator = "'";
				String strLen = fm.getLength(colid);
				if (strLen != null && -1 == strLen.indexOf(",")) {
					int length = Integer.parseInt(strLen);
					int maxLength = fm.getMaxLen(colid);
					if (maxLength > 0 && (length == 0 || maxLength < length))
						length = maxLength;
					if (value != null && length > 0 && (value.length() > length)) {
						value = value.substring(0, length);
					}
				}
			}
			else if (this instanceof IMTypeDt)
			{
				separator = "'";
			}
			returnVal = createSQLFieldUpdateClause(dbName, value, separator);
		} catch (Throwable e) {
			// empty
		}
		return returnVal;
	}

	protected String createModFileTag(String tag, String vr, String value) {
		if (tag == null || vr == null || value == null)
			return "";

		String vs = Helper.replace(value, "\\", "\\\\");
		vs = Helper.replace(vs, "\"", "\\\"");
		return "-t \"(" + tag + ")\" -r " + vr + " -v \"" + vs + "\"\n";
	}

	public String createModFileEntry(String colid, String value, IMBaseFieldManager fm) {
		String returnVal = "";
		String tag = fm.getDicomTag(colid);
		String vr = fm.getVR(colid);
		returnVal += createModFileTag(tag, vr, value);
		return returnVal;
	}
	
	/**
	 * Escapes a String str for dump files.
	 * @param out
	 * @param str
	 * @param delim
	 * @throws IOException
	 */
	public static void writeEscapeDSString(Writer out, String str, char delim) throws IOException
	{
		if (str == null)	return;
		for(char c : str.toCharArray())	{
			if (c=='\\' || c==delim)
				out.write('\\');
			out.write(c);
		}
	}
	
	
	private static String getDSTag(String tag, int ndx)
	{
		if(tag.startsWith("(")) {
			String[] tags = tag.split("\\|");
			return Helper.replace(tags[ndx], "f215,10", "f215,\"PB group A\",");
		} else if( tag.startsWith("<")) {
			String[] tags = tag.split("\\|");
			return tags[ndx];
		} else {
			return "(" + Helper.replace(tag, "f215,10", "f215,\"PB group A\",") + ")";
		}
	}
	
	protected String getDSTag(String colid, String tag) {
		return getDSTag(tag,0);
	}
	
	protected void writeDSModTag(Writer out, String tag, String vr) throws IOException {
		out.write("[R] ");
		out.write (tag);
		if (tag.startsWith("("))
		{
			out.write(" ");
			out.write(vr);
		}
	}
	
	protected String getDicomVR(String colid, IMBaseFieldManager fm) {
		return fm.getVR(colid);
	}

	/**
	 * Writes the modEntry for file containing modification entries for
	 * ds-based (DcmDs) audit-trail IO.
	 * @param out - Writer to write to.
	 * @param colid - COLID of the changed attribute.
	 * @param value - Current value of the changed attribute. 
	 * @param fm - FieldManager holding the definition of the COLID.
	 * @param record - Supplies all needed specific attributes.
	 * @throws IOException if an error occurs.
	 */
	public void writeDSModEntry(Writer out, String colid, String value, IMBaseFieldManager fm, LDSRecord record)
			throws IOException {
		String tag = fm.getDicomTag(colid);

		if(tag != null && ! "".equals(tag)){
			writeDSModTag(out, getDSTag(colid, tag), getDicomVR(colid, fm));
			out.write(" [");
			writeEscapeDSString(out, value, ']');
			out.write("] # ");
			out.write(colid);
			out.write("\n");
		} else {
			String fieldName = fm.getCustomField(colid);
			if (fieldName != null && ! "".equals(fieldName)) {
				out.write("[R] { \"");
				writeEscapeDSString(out, fieldName, '\"');
				out.write("\" : \"");
				writeEscapeDSString(out, value, '\"');
				out.write("\" } # "); // Json-Style
				out.write(colid);
				out.write("\n");
			} else {
				out.write("# Neither DICOM Tag nor Custom Field Name was found for colid ");
				out.write(colid);
				out.write("\n");
			}
		}
	}

	/**
	 * Create a line to be added to modProperties file in each entry, identifying
	 * a custom field to be added or overwritten.
	 * @param name The name of the custom field property
	 * @param value value to be set in the custom field property
	 * @return Created text line using ModFile syntax.
	 */
	protected final String createModEntryForCustomField(String name, String value) {
		StringBuilder modPrp = new StringBuilder(64);
		modPrp.append("-p \"").append(name).append("\"");
		if (value == null) {
			modPrp.append(" -d");
		} else {
			String vs = Helper.replace(value, "\\", "\\\\");
			vs = Helper.replace(vs, "\"", "\\\"");
			modPrp.append(" -v \"").append(vs).append("\"");
		}
		modPrp.append("\n");
		return modPrp.toString();
	}
	

	/**
	 * Returns a line to be added to modProperties file in each entry for custom
	 * field update.
	 * @param colid The colid of the field which makes the modification.
	 * @param value value to be set in fields custom property
	 * @param fm field Manager containing colid's field
	 * @return Created text line using ModFile syntax or empty String if
	 *         custom property can not be determined for given colid
	 */
	public String createCustomFieldModEntry(String colid, String value, IMBaseFieldManager fm) {
		String propName = fm.getCustomField(colid);
		if (propName == null)
			return "";
		return createModEntryForCustomField(propName, value);
	}

	
	protected String displayFilter1(Session session, String pattern)
	{
		if (pattern != null && pattern.startsWith("!"))
			return "! " + display(session,pattern.substring(1));
		return display(session,pattern);
	}
	public String displayFilter(Session session,String patternList) {
		return displayFilter(session,patternList,false);
	}
	public String displayFilter(Session session,String patternList, boolean longFormat) {
		IMFilterString fs = new IMFilterString();
		try {
			fs.parseFilterString(patternList);
			if (!fs.isInUse()) {
				return "";
			}
			if (IMFilterString.isFilterSearchStyle(patternList))
			{
				boolean shouldCaret = EPTypeShared.CBSIGNS[fs.getStrictness()]
						.length() > 0;
				String result="<b>"
						+ (fs.isNegated() ? "!" : "")
						+ EPTypeShared.CBSIGNS[fs.getStrictness()]
						+ (shouldCaret ? "(" : "");
				SharedFilterStringPart[] fsps = fs.getFilterStringParts();
				boolean isFirst = true;
				for (int j = 0; j < fsps.length; j++) {
					if (!isFirst)
						result += " "
								+ LocalizedMessage.getSimpleMessage(
										"MELLEVEX_IMFILTER_OR").toUpperCase()
								+ " ";
					isFirst = false;
					// TODO empty filter should be not allowed! in parsing.
					String content = Helper.htmlEncode(fsps[j].getContent(false, false));
					if ( fsps[j].getContent(true, false) == null || "".equals(fsps[j].getContent(true, false)) ) {
						content += "<i>" + LocalizedMessage.getSimpleMessage("termEMPTY") + "</i>"; 
					}
					result += "</b>" + content + "<b>";					
				}
				result+=(shouldCaret ? ")" : "")+"</b>";
				return result;
			}
			else
			{
				StringBuffer result = new StringBuffer();
				SharedFilterStringPart[] fsps = fs.getFilterStringParts();
				for (int i = 0; i < fsps.length; i++) {
					if (result.length() > 0)
						result.append(";");
					// TODO empty filter should be not allowed! in parsing.
					String content = fsps[i].getContent(false, false);
					if ( fsps[i].getContent(true, false) == null || "".equals(fsps[i].getContent(true, false)) ) {
						content = Helper.replace(content,"~","") + "<i>" + LocalizedMessage.getSimpleMessage("termEMPTY") + "</i>"; 
					}
					else
					{
						if (longFormat)
							content = displayLong(session,content);
						else
							content = display(session,content);
						content = Helper.htmlEncode(content);
					}
					result.append(content);
				}
				if (fs.isNegated())
					return "!("+result.toString()+")";
				return result.toString();
			}
		} catch (EPException ime)
		{
			Helper.DEBUG("IMType.displayFilterLong", Helper.throwable2String(ime));
			String disp = "";
			IMStringTokenizer st = new IMStringTokenizer(patternList,';');
			while (st.hasMoreTokens()) {
				String pattern = st.nextToken();
				if(longFormat)
					disp += "; "+displayFilterLong1(session, pattern);
				else
					disp += "; "+displayFilter1(session, pattern);
			}
			if (!disp.equals(""))
				disp = disp.substring(2);
			return disp;
		}

	}

	/**
	 * If the operator is not specified, which one should be used.
	 */
	public int getDefaultSearchFilterMode() {
		return 0;
	}
	
	protected String displayFilterLong1(Session session, String pattern)
	{
		return displayLong(session, pattern);
	}
	
	public String displayFilterLong(Session session, String patternList) {
		return displayFilter(session,patternList,true);
	}
	
	public static String inputFilter(String colid, String initVal, Properties extraPar) {
		return "";
	}


	public String filterSQLClauseAND(Session session, String vr, String dbNames,
			String patternList, boolean isCalcField) {
		
		boolean isMultipleType = STRING_ARRAY_TYPES.contains(this.getClass().toString()); 
		IMFilterString fs = new IMFilterString();
		try {
			fs.parseFilterString(patternList);
		} catch (EPException ime)
		{
			Helper.DEBUG("IMType.filterSQLClauseAND", ime.getMessage());
			try {
				fs.parseFilterString("\"" + patternList + "\"");
			} catch (EPException e)
			{
				// TODO: This should't really happen.
			}
		}
		return fs.getSQLClause(session, vr, dbNames, isMultipleType);
	}
	
	/** Creates a filter mask, which exactly defines the given value.
	 * 
	 *  @param session is unused in the generic case.
	 */
	public String mkExactMatchingFilter(Session session, String value) {
		if (value == null)
			throw new NullPointerException("Value is null");
		return IMFilterStringPart.mkExactMatchingFilter(value, false);
	}
	
	public String createQRClause(Session session, String tag, String pattern){
		if (pattern==null)
			return "";
		
		boolean isMultipleType = STRING_ARRAY_TYPES.contains(this.getClass().toString()); 
		IMFilterString fs = new IMFilterString();
		try {
			fs.parseFilterString(pattern);
		} catch (EPException ime)
		{
			Helper.DEBUG("IMType.filterSQLCloseAND", ime.getMessage());
			try {
				fs.parseFilterString("\"" + pattern + "\"");
			} catch (EPException e)
			{
				// TODO: This should't really happen.
			}
		}
		return fs.getQRClause(tag, isMultipleType);
	}
	
	/**
	 * Decides, about whether a filter mask contains a wild card
	 * @param pattern - Mask, which shall be analyzed.
	 * @return <b>true</b>, if an unescaped '*' or '?' occurs.
	 */
	protected final static boolean containsWildCard(String pattern){
		if (pattern==null)	return false;
		
		int lp = pattern.length();
		for(int cp = 0;cp < lp; ++cp){
			char chp = pattern.charAt(cp); 
			if (chp == '\\'){
				++cp;
			} else if (chp == '*' || chp == '?'){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Matches a value against a pattern with the wild cards '*' and '?';
	 * '\' escapes the following character.
	 * 
	 * @return false, if pattern or value is null
	 */
	protected final static boolean isWildCardMatching(String pattern, String value){
		if (value==null || pattern==null)	return false;
		
		//Fast and easy special case.
		if ("*".equals(pattern))	return true;
				
		int patLen = pattern.length();
		int valLen = value.length();
		int patPos = 0;
		int valPos = 0;
		while (patPos<patLen && valPos<valLen) {
			char patChr = pattern.charAt(patPos);
			char valChr = value.charAt(valPos);
			if (patChr == '\\') { // escaped character
				if (++patPos >= patLen)
					break;
				
				patChr = pattern.charAt(patPos);
				if (patChr != valChr)
					return false; // Should have matched
				patPos += 1;
				valPos += 1;
			} else if (patChr == '*') {	// Wild card
				int nwc = patPos;
				//skip all consecutive stars. (* is like **)
				while (++nwc < patLen && pattern.charAt(nwc) == '*') {
				}
				
				if (nwc >= patLen)
					return true; // a trailing star wildcards all rest.

				char nextpch = pattern.charAt(nwc);
				if (nextpch == '\\' && nwc+1 == patLen)
					return true; // a trailing backslash matches all rest of string.

				// the case "\*" keeps nextpch the star
				boolean isAny = false;
				if (nextpch == '\\')	{
					nwc += 1; // eat escaped char and maybe, a star
					nextpch = pattern.charAt(nwc);
				} else if (nextpch == '?') {
					isAny = true;
				}

				for ( int i = valPos; i < valLen; ++i ) {
					if ( (value.charAt(i) == nextpch || isAny )
							&& isWildCardMatching(pattern.substring(nwc), value.substring(i)) )	{
						return true;
					}
				}
				return false;
			} else if ((patChr == '?') || (patChr == valChr)) {//OK. still same
				patPos += 1;
				valPos += 1;
			} else {
				//Un-Escaped unmatching
				return false;
			}
		}

		//At least one string is at its end.

		if (patPos == patLen && valPos == valLen) {
			return true; //Both strings empty simultaneously: match
		} else if (patPos < patLen) {
			for (;patPos < patLen; ++patPos)	{
				if (pattern.charAt(patPos) != '*'){
					return false; //There remain chars which should match.
				}
				/*
				 * Remaining stars match the empty rest of the value.
				 */
			}
			return true;		
		}
		
		return false; // strings are not at the end, but unmatching.
	}
	/**
	 * Generic field filter decision, regarding field content value.
	 * Checks whether the given db-content value fits to the given filter definition
	 * in <code>pattern</code> in format of "(~|!)(search-term)".
	 *
	 * @param session - current calling session
	 * @param pattern - given filter definition
	 * @param value - the DB value of the current date field or null, if missing.
	 * @param acceptNull - true, if missing fields should be displayed
	 * @return true, if the DB-content values fits to the filter criteria
	 */
	protected boolean isMatching1(Session session, String pattern,
			String value, boolean acceptNull) {
		if (pattern == null)
			return true;
		
		if (value==null)
			value="";
		
		boolean isWildCard = containsWildCard(pattern);
		
		boolean isNegated=false;
		if (pattern.startsWith("!")) {
			isNegated=true;
			pattern=pattern.substring(1);
		} else if (pattern.startsWith("~!")) {
			isNegated=true;
			pattern="~"+pattern.substring(2);
		}
		if (pattern.startsWith("~")) {
			isWildCard = true;
			pattern = pattern.substring(1);
			if( ! containsWildCard(pattern) ){
				pattern = "*" + pattern + "*";
			}
		}
		
		//Do parameter substitution
		String[] pats = IMFilterStringPart.doSubstitution(pattern, ListToolbox.manageSessionUserProps(session));
		if (pats.length==1) {
			pattern=pats[0];
			if( pattern.equals("(empty)")) {
				pattern ="";
			}
			if (STRING_ARRAY_TYPES.contains(this.getClass().toString()))
			{
				// Make space for start and end ...
				pattern = "\\"+pattern+"\\";
				value = "\\"+value+"\\";
				boolean result;
				if(isWildCard)
				{
					result = isNegated ^ 
						isWildCardMatching(
								("*"+Helper.replace(pattern,"\\","<backslash!!!>")+"*").toLowerCase(), 
								Helper.replace(value.toLowerCase(),"\\","<backslash!!!>"));
				}
				else
				{
					result = isNegated ^ 
						(value.toLowerCase().indexOf(pattern.toLowerCase()) > -1);
				}
				return result;
			}
			if(isWildCard)
			{
				return isNegated ^ isWildCardMatching(pattern.toLowerCase(),
						value.toLowerCase());
			}
			return isNegated ^ (value.toLowerCase().equals(pattern.toLowerCase()));
		}
		for (int i=0; i<pats.length; i++) {
			if ( isMatching1(session, pats[i], value, acceptNull) )
				return !isNegated;
		}
		return isNegated;
	}

	/**
	 * Decides whether a DB-value fits to a complex filter phrase.
	 * The formless pattern string may contain complex filter conditions seperated
	 * by ";" conjunction.
	 * @see IMType#isMatching(Session, String, boolean, IMFilterString)
	 * @param session - the calling session
	 * @param patternList - complex filter definition
	 * @param value - DB value
	 * @param acceptNull - true accepts missing value
	 * @return true, if db-content values match to the filter rule
	 */
	public boolean isMatching(Session session, String patternList,
			String value, boolean acceptNull) {
		IMFilterString fs = new IMFilterString();
		try {
			fs.parseFilterString(patternList);
			return isMatching(session, value, acceptNull, fs);
		} catch (EPException e) {
			// Just try the old parsing method ...
			Helper.DEBUG("IMType.isMatching", Helper.throwable2String(e));
			if (patternList == null)
				return true;
			boolean isNegate=false;
			if (patternList.startsWith("!")) {
				isNegate=true;
				patternList=patternList.substring(1);
			}
			boolean match = false;
			StringTokenizer st = new StringTokenizer(patternList, ";");
			while (st.hasMoreElements()) {
				String pattern = (String) st.nextElement();
				match |= isMatching1(session, pattern, value, acceptNull);
			}
			return isNegate ^ match;
		}
	}

	/**
	 * Decides whether a DB-value fits to a parsed filter string. The value
	 * matches if any of the filter string parts matches; a negated filter
	 * string inverts the result.
	 * @param session - the calling server session
	 * @param value - the comparison value of the current DB field
	 * @param acceptNull - true, if null values in the db fields are permitted
	 * @param fs -  IMFilterString configuration to define the filtering
	 * @return true, if the value matches, or if the filter is not in use
	 */
	public boolean isMatching(Session session, String value,
			boolean acceptNull, IMFilterString fs) {
		if (!fs.isInUse()) {
			return true;
		}
		boolean match=false;
		

		SharedFilterStringPart [] fsps=fs.getFilterStringParts();
		
		for(int i=0; i < fsps.length ; i++)
		{
			/*
			 * ExcludeMode strictness must not be used in the generic case.
			 */
			String pattern = fsps[i].getContent(false,true);
			boolean res = isMatching1(session, pattern, value,acceptNull);
			match |= res;
		}
		if(fs.isNegated())
			match=!match;
		return match;
	}
	
	protected static String getParameterValue(Map<String, String[]> parameters, String name, String mod) {
		String val = MahagoniToolbox.getValue(parameters,"qi_" + name + "_" + mod);
		return val==null?"":val;
	}
	

	/**
	 * Builds up a display representation of the DB value of a colid.
	 * @param session the current session.
	 * @param rs the ResultSet to read from.
	 * @param colid the colid to get.
	 * @return a human-readable representation of the DB field.
	 * @throws SQLException if the colid is not in the rs.
	 */
	public static String getValueDispFromRS(Session session, ResultSet rs, String colid)
			throws SQLException {
		String val = getValueFromRS(rs, IMBaseFieldManagerImpl
				.staticGetDbName(colid));
		return IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.displayText(session,
				val, colid);
	}

	private static enum DbType {
		DATE, OTHER
	}

	public static String getValueFromRSByColid(ResultSet rs, String colid)
			throws SQLException {
		return getValueFromRS(rs, IMBaseFieldManagerImpl.staticGetDbName(colid),(getTypeForColid(colid) instanceof IMTypeDt)?DbType.DATE:DbType.OTHER);
	}

	/**
	 * Gets the SQL value from the current reading position of a result set. Be
	 * aware, that the value returned from this function must not displayed by
	 * the getDB display functions for this type, because the return value is a
	 * representation of the SQL value!
	 * 
	 * @param rs
	 *        the rs to get the content from.
	 * @param dbname
	 *        the DB-Name of the SQL representation.
	 */
	public static String getValueFromRS(ResultSet rs, String dbname) throws SQLException {
		return getValueFromRS(rs,dbname,DbType.OTHER);
	}
	public static String getValueFromRS(ResultSet rs, String dbname, DbType dbType) throws SQLException {
		if (dbname.indexOf(',') < 0)
			switch (dbType) {
			case DATE:
				Timestamp ts = rs.getTimestamp(dbname);
				return ts==null ? null : IMTypeDt.toSqlStr(ts);
			default:
				return rs.getString(dbname);
			}

		StringBuffer result = new StringBuffer();
		StringTokenizer st = new StringTokenizer(dbname, ",");

		while (st.hasMoreTokens()) {
			String valPart = rs.getString(st.nextToken());
			if (valPart == null) {
				if (result.length() == 0) {
					return null;
				} else {
					valPart = "";
				}
			}
			result.append("_" + valPart);
		}
		return result.substring(1);
	}

	/**
	 * Creates the SQL SET part to update a field in the database.
	 * Returns an empty string if the colid has no DB name.
	 * @param colid
	 *            the colid to update.
	 * @param value
	 *            the value to set into.
	 */
	public static String createSQLUpdateCommandFromColid(String colid, String value) {
		String update = "";
		String dbname= IMBaseFieldManagerImpl.staticGetDbName(colid);
		if (dbname == null)
			return update;
		
		int pos = dbname.indexOf(',');
		if (pos < 0) {
    		update += ", " + dbname + "='" + escapeSQLString(value) + "'";
		}
		else {
		    // time & date
		    String[] datetime = IMTypeDA_TM.parseDateTime(value);
		    String dbDate=dbname.substring(0, pos);
		    String dbTime=dbname.substring(pos+1);
		    
		    update += ", " + dbDate + "='" + escapeSQLString(datetime[0]) + "'";
    		update += ", " + dbTime + "='" + escapeSQLString(datetime[1]) + "'";
		}
		return update;
	}

	private static String escapeSQLString(String value) {
		if (value == null)
			return value;
		String vs = Helper.replace(value, "\\", "\\\\");
		return Helper.replace(vs, "'", "\\'");
	}
	public static StringBuffer inputSelect(String fid, String value,
			String[] valueRange, Properties extraPar, boolean hasIgnoredOption, boolean multiple) {
		return inputSelect(fid, value, valueRange, valueRange, extraPar, hasIgnoredOption, multiple);
	}

	public static StringBuffer inputSelect(String fid, String value,
			String[] valueRange, String[] dispValueRange, Properties extraPar, boolean hasIgnoredOption, boolean multiple) {
		/*
		 * create hashtable with the keys we allow
		 */
		Properties selVals = new Properties();
		if (value != null) {
			if(-1 == value.indexOf ('\\'))
				selVals.setProperty(value, "");
			else {
				StringTokenizer valueTokenizer = new StringTokenizer(value, "\\");
				while(valueTokenizer.hasMoreTokens())
					selVals.setProperty(valueTokenizer.nextToken(), "");
				
			}
		}

		String onChangePart = "";
		if (extraPar != null && extraPar.containsKey("onChangeUrl"))
			onChangePart = " onChange=\"" + extraPar.getProperty("onChangeUrl") + "\"";
		String fieldName = "qe_" + fid;
		StringBuffer html = new StringBuffer ("\n<SELECT" + onChangePart +
				" id='" + fieldName +"' name='");
		html.append (fieldName).append (multiple ? "' MULTIPLE SIZE=2>\n" : "'>\n");

		if (hasIgnoredOption)
			html
					.append(" <OPTION value=''"
							+ (selVals.containsKey("") ? " SELECTED" : "")
							+ ">- - -\n");

		for (int i = 0; i < valueRange.length; i++) {
			if (selVals.containsKey(valueRange[i]))
				selVals.setProperty(valueRange[i], "ok");
			html
					.append(
							" <OPTION VALUE='").append(Helper.htmlEncode(valueRange[i])).append(
							(selVals.containsKey(valueRange[i]) ? "' SELECTED> "
									: "'> ")).append(
							Helper.htmlEncode(dispValueRange[i], true))
					.append('\n');
		}
		if( (extraPar == null) || ( ! "true".equals(extraPar.getProperty("strictRange")))) {
			Enumeration<?> svEnum = selVals.keys();
			while (svEnum.hasMoreElements()) {
				String selVal = (String) svEnum.nextElement();
				if (!selVals.getProperty(selVal).equals("ok")
						&& selVal.length() > 0 && !"".equals(selVal))
					html.append(" <OPTION VALUE='").append(Helper.htmlEncode(selVal))
							.append("' SELECTED> ").append(
									Helper.htmlEncode(selVal, true)).append('\n');
			}
		}
		html.append("</SELECT>\n<script language=javascript>registerInput(\""+fid
				+ "\", \"selectQE\");</script>\n");
		return html;
	}
	
	/**
	 * @param fid
	 *       field id
	 * @param value
	 *      input form value
	 * @param size
	 *      display size of the input field
	 * @param maxLen
	 *      maximum input length
	 * @param doJS
	 *      JavaScript
	 * @return
	 *      HTML code to render the TEXT input
	 */
	public static String inputTextEdit(String fid, String value, String size,
			String maxLen, boolean doJS) {
		if (doJS)
			return "f.qe_" + fid + ".value='" + jsConvert(value) + "';\n";

		return "<INPUT TYPE=TEXT id='qe_" + fid + "' NAME='qe_" + fid +
			"' VALUE='" + Helper.htmlEncode(value) +
			"' SIZE='" + size + "' MAXLENGTH='" + maxLen + "'" + 
			"><script language=javascript>registerInput(\""+fid	+ "\", \"simpleQE\");</script>\n"; 
	}
	
	public static String inputRadio(String fid, String value,
			String[] valueRange, String[] dispValueRange,
			String defVal) {
		StringBuffer html = new StringBuffer();
		String inPrefix = "<INPUT TYPE=RADIO NAME=\"qe_" + fid + "\" VALUE=\""; 

		String checked = value;
		if(defVal != null){
			checked = null;
			for (int i = 0; i < valueRange.length; i++) {
				String act = valueRange[i];
				if (act.equals(value)) {
					checked = act;
					break;
				}
			}
			if(checked==null) checked = defVal;
		}
		for (int i = 0; i < valueRange.length; i++) {
			String act = valueRange[i]; 
			html.append (inPrefix).append (act+"\""
					+ (act.equals(checked) ? " CHECKED " : "")
					+ " id=\"qe_" + fid + "_R"+ i+"\">" + dispValueRange [i] + "&nbsp;\n");
		}
		html.append("<SCRIPT language=\"JavaScript\">registerInput('" + fid + "', 'radioQE');</SCRIPT>\n\n");
		return html.toString();
	}

	// TODO: should go to SQLFilter.java / should also be generated in
	// AuditTrail.java
	public static String createFilterClause(Session session, Properties filterProp,
			String fieldsTable) {
		String filterAnds = "";
		Enumeration<?> eFilter = filterProp.propertyNames();
		while (eFilter.hasMoreElements()) {
			String colid = (String) eFilter.nextElement();
			String filter = filterProp.getProperty(colid);
			IMType it = IMType.getTypeForColid(colid); //TODO is colid or colidexpression?
			filterAnds += it.filterSQLClauseAND(session, IMBaseFieldManagerImpl.staticGetVR(colid),
					IMBaseFieldManagerImpl.staticGetDbName(colid),filter,IMBaseFieldManagerImpl.staticIsCalculated(colid));
		}
		return filterAnds;
	}
	
	public static String createFilterClause(Session session, Properties[] filterProps,
			String fieldsTable) {
		StringBuffer filterAnds = new StringBuffer();
		for (int i=0; i < filterProps.length; i++) {
			String part = createFilterClause(session, filterProps[i], fieldsTable);
			if ((part != null) && (part.length() > 5)) {
				part = part.substring(5);//remove first " AND "
				if (filterAnds.length() > 0)
					filterAnds.append(" OR ");
				else
					filterAnds.append(" AND (");
				filterAnds.append("("+part+")");
			}
		}
		if (filterAnds.length() > 0)
			filterAnds.append(")");
		return filterAnds.toString();
	}


	
	
	/**
	 * Creates a filter clause using a SQLFilter.
	 * 
	 * @param session
	 *        the acting session.
	 * @param filterProp
	 *        contains pairs colid/pattern.
	 * @param fieldManager
	 *        SQLFilter to create clause from.
	 */
	public static String createFilterClause(Session session, Properties filterProp,
			SQLFilter fieldManager) {
		StringBuffer filterAnds = new StringBuffer("");
		try {
			Enumeration<?> eFilter = filterProp.propertyNames();
			while (eFilter.hasMoreElements()) {
				String colid = (String) eFilter.nextElement();
				String filter = filterProp.getProperty(colid);
				filterAnds.append(fieldManager.getFilterAndClause(session, filter,
						colid));
			}
		} catch (Throwable e) {}
		return filterAnds.toString();
	}	

	public static final String createFilterClause(Session session, String listFileName, FieldManager fm) {
		IMBaseFieldManager ibfm = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER; //TODO: Instead of that, take fm as default.
		if( fm != null && fm instanceof IMBaseFieldManager)
			ibfm = (IMBaseFieldManager) fm;
		if (listFileName != null && (new File(listFileName)).exists()) {
			StringBuffer whereClause=new StringBuffer();
			IMProperties listParam = new IMProperties();
			listParam.recRead(listFileName);

			for ( Enumeration<?> e = listParam.keys() ; e.hasMoreElements() ;) {
				String parName = (String) e.nextElement();
				if (!parName.startsWith("qf_"))
				{
					continue;
				}
				String filter = listParam.getProperty(parName);
				String colid = parName.substring(3);
				IMType it = IMType.getTypeFor(colid, ibfm.getVR(colid));
		
				whereClause.append(it.filterSQLClauseAND(session, 
						IMBaseFieldManagerImpl.staticGetVR(colid),
						ibfm.getDbName(colid), 
						filter, 
						IMBaseFieldManagerImpl.staticIsCalculated(colid)));
			}
			return whereClause.toString();
		}
		return "";
	}
	/**
	 * Creates a SQL filter clause based on a list configuration.
	 * The produced SQL does not care about access rights.
	 *
	 * @param session the <code>Session</code> of the acting user.
	 * @param listFileName the path of the List configuration.
	 * @return an array containing the filter clause and the ';'-separated table names.
	 */
	 public static String [] createFilterClauseWithTables(Session session, String listFileName) {
		String [] result = new String[2];
		result[0] = "";
		result[1] = "";
		if (listFileName != null && (new File(listFileName)).exists()) {
			StringBuffer whereClause=new StringBuffer();
			StringBuffer tables=new StringBuffer();
			IMProperties listParam = new IMProperties();
			listParam.recRead(listFileName);

			for (Enumeration<?> e = listParam.keys() ; e.hasMoreElements() ;) {
				String parName = (String) e.nextElement();
				if (!parName.startsWith("qf_"))
				{
					continue;
				}
				String filter = listParam.getProperty(parName);
				String colid = parName.substring(3);
				String dbname= IMBaseFieldManagerImpl.staticGetDbName(colid);
				String vr= IMBaseFieldManagerImpl.staticGetVR(colid);
				Set<String> tableSet = IMBaseFieldManagerImpl.staticGetTableNames(colid);
				Iterator<String> tabIter = tableSet.iterator();
				while (tabIter.hasNext())
					tables.append (";" + tabIter.next());

				IMType it = IMType.getTypeFor(colid, vr);
		
				whereClause.append(it.filterSQLClauseAND(session, 
						vr,
						dbname, 
						filter,
						IMBaseFieldManagerImpl.staticIsCalculated(colid)
						));
			}
			result[0] = whereClause.toString();
			result[1] = tables.toString();
			return result;
		}
		return result;
	}

	/**
	 * Decodes the HTML entities &amp;lt; and &amp;gt; in a filter value.
	 * 
	 * @param filterValue is an actual filter criterion
	 * @return the decoded filter value
	 */
	public static String getDecodedFilterValue(String filterValue){
		if( filterValue == null ){
			return null;
		} else {
			return filterValue.replaceAll("&lt;","<").replaceAll("&gt;",">");
		}
	}
	static final String getAndFilterClause( Session session, List<FilterElem> filters) {
		if( filters == null ){
			return "";
		} else {
			IMBaseFieldManagerImpl fm = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER;
			StringBuilder andClause = new StringBuilder();
			for( FilterElem filter : filters){
				String colid = filter.getColId();
				String filterValue = getDecodedFilterValue(filter.getValue());
			    IMType it = IMType.getTypeFor(colid, fm.getVR(colid));
			    andClause.append(it.filterSQLClauseAND(session, 
						IMBaseFieldManagerImpl.staticGetVR(colid),
						fm.getDbName(colid), 
						filterValue, 
						IMBaseFieldManagerImpl.staticIsCalculated(colid)));
			}
			return andClause.toString();
		}
		
		
	}
	public static String getFilterClause(Session session, ListElem listElem) throws OwnXMLParseException {
		if (listElem ==null) return "";
		String user = listElem.getOwner();
		StringBuilder result = new StringBuilder(1024);
		List<String> compounds = listElem.getCompoundLists();
		if (!compounds.isEmpty()) {
			StringBuilder compoundResult = new StringBuilder(1024);
			for (String chList : compounds) {
				if (chList == null) {
					continue;
				}
				String compoundOwner = user;
				String compoundList = chList;
				int p = chList.indexOf('/');
				if (p != -1) {
					compoundOwner = chList.substring(0, p);
					compoundList = chList.substring(p + 1);
				}
				try {
					ListElem compoundElem = ListDbToolbox.loadListElem( listElem.getListType(), compoundOwner, compoundList);
					String childResult = getFilterClause(session, compoundElem);
					// Strip off possible leading " AND"
					if (childResult.startsWith(" AND") || childResult.startsWith("AND "))
						childResult = childResult.substring(4).trim();

					if (childResult.length() > 0)
						compoundResult.append(" OR (").append(childResult).append(")");
				} catch (EPException e) {
					Helper.EXCEPTIONLOG(e);
				}
			}
			// strip the leading " OR" of the compound parts
			if (compoundResult.length() > 0)
				result.append("(").append(compoundResult.substring(3).trim()).append(")");
		}
		
		String thisPart = getAndFilterClause( session, listElem.getFilters()).trim();
		
		// Strip off possible leading " AND"
		if (thisPart.startsWith(" AND") || thisPart.startsWith("AND "))
			thisPart = thisPart.substring(4).trim();

		if ((thisPart.length() > 0) && (result.length() > 0)) {
			result.append(" AND ").append(thisPart);
		}
		else {
			result.append(thisPart);
		}
		if (result.length() > 0) {
			return " AND "+result;
		}
		return "";

	}
	public static UserFile getDashletDirectory(String user) {
		return new UserDir(user).getUserFile("dashlets");
	}
	public static UserFile getInboxDirectory(String user) {
		return new UserDir(user).getUserFile("messages");
	}
	/** The path of the user's dashlet directory, null when it cannot be resolved. */
	public static String getDashletDirectoryName(String user) {
		return getDashletDirectory(user).toString();
	}
	/** The path of the user's message inbox directory, null when it cannot be resolved. */
	public static String getInboxDirectoryName(String user) {
		return getInboxDirectory(user).toString();
	}

	public static final String MAXINPUTLENGTH = "maxInputLength";
	private static final Properties EMPTYPROPS = new Properties();
	public static final String ENFORCEVALUELIST = DicomFieldConfigEnum.enforceValueList.name();
	public static final String ISSTRICTENUM = DicomFieldConfigEnum.isStrictEnum.name();
	public static final String OPTIONSLIMIT = DicomFieldConfigEnum.optLimit.name();
	public static void setFieldConfProperties(String colid, IMProperties newProps) {
		String fileName = IMEnvBase.getEnv("CONF")+"/types/"+colid+".cfg";
		IMProperties    props = new IMProperties();
		props.setUseGenericHeader(true);
		for ( Iterator<Map.Entry<Object, Object>> iter = newProps.entrySet().iterator() ; iter.hasNext() ; ) {
		    Map.Entry<Object, Object> entry = iter.next();
			String key = (String)entry.getKey();
			String value = (String)entry.getValue();
			props.setProperty(key, value);
		}
		props.recWrite(fileName);
		IMEnv.invalidateConfingFileCache(fileName);
	}
	/**
	 * Simple property modification for field config, to be used by admin Interfaces
	 * Now a shortcut to IMProperties.setValueInFile()
	 */
	public static void setFieldConfProperty(String colid, String propName, String propValue){
		String fname = IMEnvBase.getEnv("CONF")+"/types/"+colid+".cfg";
		IMProperties.setValueInFile(fname, propName, propValue);
		IMEnv.invalidateConfingFileCache(fname);
	}
	public static String getFieldConfProperty(String colid, String propName){
		return getFieldConfProperty(colid, propName, null);
	}
	public static String getFieldConfProperty(String colid, String propName, String defValue){
		IMProperties typeProps = IMEnv.getConfigProperties(
			IMEnvBase.getEnv("CONF")+"/types/"+colid+".cfg",
			IMEnvBase.getEnv("CLASSES_HOME")+"/mellevex/types/config/"+colid+".cfg");
		return typeProps.getProperty(propName, defValue);
	}

	/**
	 * Sets given value in recordValues for the given field
	 * 
	 * @param recordValues :  field values of the record
	 * @param field : identifier of the field
	 * @param newValue : new value to be set for field
	 * @return FldResult ( code, errors, warnings )
	 */
	public FldResult setValue( Map<String, FldValue> recordValues, String field, String newValue ) {
		FldValue fldValue = recordValues.get( field);
		if( fldValue == null ) {
			fldValue =  new FldValue( null );
			recordValues.put( field, fldValue );
		}
		fldValue.setValue( newValue );
		return new FldResult( RESULTCODE.OK, "OK");
	}
	/**
	 * The given value is processed by the field and modifies 
	 * the current value according to the input.  
	 * 
	 * @param recordValues : field values of the record
	 * @param field : identifier of the field
	 * @param modValue : input value that is used to change current field value
	 * @return FldResult (code, errors, warnings)
	 */
	public FldResult modifyValue( Map<String, FldValue> recordValues, String field, String modValue ) {
		return setValue( recordValues, field, modValue );
	}
	/** returns true if values of a field can contain multiple components, separated with \
	 */
	public boolean isMultipleType() {
		return STRING_ARRAY_TYPES.contains(this.getClass().toString()); 
	}
}
