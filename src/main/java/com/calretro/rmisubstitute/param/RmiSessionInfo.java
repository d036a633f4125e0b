/*
 * Serializable session record of seven fields that can also round-trip through a text form.
 * strEncode URL-encodes each field, turning dates into epoch milliseconds and null into a marker,
 * and joins them with semicolons. strDecode splits on semicolons and rebuilds the fields in the
 * same order, parsing numbers back into Integer and Date.
 */
package com.calretro.rmisubstitute.param;

import com.calretro.rmisubstitute.call.proliferate.ProliferateItem;

import java.io.Serializable;
import java.util.Date;

public class RmiSessionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public final String m_sessionId;
	public final String m_userId;
	public final Integer m_locationId;
	public final Date m_signOn;
	public final Date m_lastSeen;
	public final String m_signStat;
	public final String m_timeZoneID;
	public RmiSessionInfo(String sessionId, String userId,
			Integer locationId, Date signOn, Date lastSeen,
			String signStat, String timeZoneID) {
		m_sessionId = sessionId;
		m_userId = userId;
		m_locationId = locationId;
		m_signOn = signOn;
		m_lastSeen = lastSeen;
		m_signStat = signStat;
		m_timeZoneID = timeZoneID;
	}
	private final static String NULL = "@NULL@";
	public static String myEnc( Object obj) {
		if ( obj == null) return NULL;
		// A Date is encoded by its millisecond value; for example, a Date 1000 ms after the epoch
		// becomes "1000".
		if ( obj instanceof Date) obj = ((Date)obj).getTime();
		return ProliferateItem.URLEncodeUTF8(obj.toString());
	}
	public static String myDec( final String enc) {
		return (NULL.equals(enc))?null:ProliferateItem.URLDecodeUTF8(enc);
	}
	private static Long myDecLong( final String enc) {
		final String str = myDec(enc);
		// Long.decode also accepts hex and leading-zero octal forms. The encoder writes plain
		// decimal from toString, so its own output parses back unchanged.
		return (str == null)?null:Long.decode(str);
	}
	private static Integer myDecInt( final String enc) {
		final String str = myDec(enc);
		return (str == null)?null:Integer.decode(str);
	}
	private static Date myDecDate( final String enc) {
		final Long l = myDecLong(enc);
		return (l == null)?null:new Date(l);
	}
	public String strEncode() {
		return myEnc(m_sessionId)
				+";"+myEnc(m_userId)
				+";"+myEnc(m_locationId)
				+";"+myEnc(m_signOn)
				+";"+myEnc(m_lastSeen)
				+";"+myEnc(m_signStat)
				+";"+myEnc(m_timeZoneID);
	}
	public static RmiSessionInfo strDecode(final String enc) {
		// split drops trailing empty strings, and any position past the end decodes to null. An
		// empty field in the middle is still passed to the decoder rather than treated as null.
		final String[] parts = enc.split(";");
		int i=0;
		final String sessionId = (i<parts.length)?myDec(parts[i++]):null;
		final String userId = (i<parts.length)?myDec(parts[i++]):null;
		final Integer locationId = (i<parts.length)?myDecInt(parts[i++]):null;
		final Date signOn = (i<parts.length)?myDecDate(parts[i++]):null;
		final Date lastSeen = (i<parts.length)?myDecDate(parts[i++]):null;
		final String signStat = (i<parts.length)?myDec(parts[i++]):null;
		final String timeZoneID = (i<parts.length)?myDec(parts[i++]):null;
		return new RmiSessionInfo(sessionId, userId, locationId, signOn,
				lastSeen, signStat, timeZoneID);
	}

}
