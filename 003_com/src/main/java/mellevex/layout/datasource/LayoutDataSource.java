/*
 * Abstract base that gives a layout its field values, row iteration, form input names and
 * editability. getValue first resolves "SystemUser" and "SystemMisc" fields from the session or
 * configuration. Only when that yields null does it call the subclass hook getValue_. The
 * JspSession overloads unwrap m_session and forward to the Session versions. Subclasses implement
 * the repeat methods to walk repeated rows, and other methods build on getValue or query the table
 * broker.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.jsputil.JspSession;
import mellevex.layout.RadarElement;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public abstract class LayoutDataSource {

	protected String m_layoutType = null;

	public void setLayoutType(String layoutType) {
		m_layoutType = layoutType;
	}

	public String getLayoutType() {
		return m_layoutType;
	}

	/**
	 * Returns null for a null field or source. For "SystemUser", USID, SSID and SIPA map to the
	 * user id, session id and client IP, and any other field ID is read as a user property. For
	 * "SystemMisc", only the four radar IDs are answered. Every other case gives null, which
	 * getValue reads as "not a system field".
	 */
	public String getSystemValue(Session session, FieldPointer field) {
		if (field == null || field.m_source == null) {
			return null;
		}
		if ("SystemUser".equals(field.m_source.m_stable)) {
			if ("USID".equals(field.m_sfieldID)) {
				return session.getUser().getUserId();
			} else if ("SSID".equals(field.m_sfieldID)) {
				return session.getSessionId();
			} else if ("SIPA".equals(field.m_sfieldID)) {
				return session.getClientAddress().getHostAddress();
			} else {
				String[] vals = session.getUserProps().getUserPropVals(field.m_sfieldID);
				// An empty property array gives null, so getValue falls through to the subclass
				// lookup.
				return vals.length > 0 ? vals[0] : null;
			}
		} else if ("SystemMisc".equals(field.m_source.m_stable)) {
			if ("RadarJSON".equals(field.m_sfieldID)) {
				return RadarElement.getAuthJSON(session, this, field.m_container);
			} else if ("RadarPSK".equals(field.m_sfieldID)) {
				return IMEnv.getConfigProperty(IMEnv.ENV_CONF + "/radar.conf", "preSharedKey");
			} else if ("RadarAccount".equals(field.m_sfieldID)) {
				return IMEnv.getConfigProperty(IMEnv.ENV_CONF + "/radar.conf", "account");
			} else if ("RadarUrlBase".equals(field.m_sfieldID)) {
				return RadarElement.getRadarUrlBase();
			}
		}
		return null;
	}

	/**
	 * Final, so system fields are always checked before getValue_ in every subclass; a non-null
	 * system value cannot be replaced by the subclass.
	 */
	public final String getValue(Session session, FieldPointer field) {
		String value = getSystemValue(session, field);
		if (value != null) {
			return value;
		}
		return getValue_(session, field);
	}

	public final String getValue(JspSession js, FieldPointer field) {
		return getValue(js.m_session, field);
	}

	public String getHtmlValue(Session session, FieldPointer field) {
		return null;
	}

	/**
	 * By default the original value is the same as the current value; this method is not final, so
	 * a subclass can override it.
	 */
	public String getOriginalValue(Session session, FieldPointer field) {
		return getValue(session, field);
	}

	public final String getOriginalValue(JspSession js, FieldPointer field) {
		return getOriginalValue(js.m_session, field);
	}

	public abstract String getValue_(Session session, FieldPointer field);

	/**
	 * A null from both the system lookup and getValue_ becomes defValue; an empty string is
	 * returned as is.
	 */
	public final String getValue(Session session, FieldPointer field, String defValue) {
		String result = getValue(session, field);
		if (result == null)
			return defValue;
		else
			return result;
	}

	public final String getValue(JspSession js, FieldPointer field, String defValue) {
		return getValue(js.m_session, field, defValue);
	}

	public abstract int getRepeatCount(Session session, SourcePointer repeatType);

	public abstract int getRepeatPointer(SourcePointer repeatType);

	public abstract void setRepeatPointer(Session session, SourcePointer repeatType, int pointer);

	public abstract String getFormInputName(Session session, FieldPointer field);

	public final String getFormInputName(JspSession js, FieldPointer field) {
		return getFormInputName(js.m_session, field);
	}

	public abstract boolean isEditable(Session session, FieldPointer field);

	public final boolean isEditable(JspSession js, FieldPointer field) {
		return isEditable(js.m_session, field);
	}

	public abstract boolean isEditable(Session session, SourcePointer source);

	/**
	 * Fails as a whole: if any field resolves to null, null is returned and earlier values are
	 * dropped. For example, fields [a, b, c] with b unresolved give null, not [a, c].
	 */
	public List<String> getValues(Session session, List<FieldPointer> fields) {
		List<String> res = new Vector<String>();
		for (FieldPointer field : fields) {
			String val = getValue(session, field);
			if (val == null)
				return null;
			res.add(val);
		}
		return res;
	}

	public Set<String> getColidSet(String table) {
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		return tb.getColidSet(table);
	}

	/**
	 * Wraps each ID column name the broker reports for the table in a FieldPointer on that same
	 * table, keeping the broker's order.
	 */
	public List<FieldPointer> getIDField(String table) {
		List<FieldPointer> result = new Vector<FieldPointer>();
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		List<String> idLst = tb.getIDField(table);
		for (String id : idLst) {
			result.add(new FieldPointer(table, id));
		}
		return result;
	}

	/**
	 * By default a table has no join tables; a new mutable set is returned on each call.
	 */
	public Set<String> getJoinTablesFor(String table) {
		return new HashSet<String>();
	}

	public interface InterpretationDataSource {
		public boolean isFinal(Session session);
	}

}
