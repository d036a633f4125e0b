/*
 * Base for sources that supply field values to a layout. getValue first answers built-in system
 * fields for the session user, the client and radar settings, and only then asks the subclass
 * through getValue_. Subclasses also provide repeat counters per source, form input names and
 * editability checks, while the JspSession overloads forward to their Session forms. Column sets
 * and ID fields for a table are fetched from the table broker obtained through Connector.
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

abstract public class LayoutDataSource {
    public interface InterpretationDataSource {
        boolean isFinal(Session session);
    }

    protected String m_layoutType = null;
    public void setLayoutType(String layoutType) { m_layoutType = layoutType; }
    public String getLayoutType() { return m_layoutType; }

    protected final Session m_session;

    public Session getSession() { return m_session; }

    public LayoutDataSource(Session session) {
        m_session = session;
    }

    /**
     * Handles only the SystemUser and SystemMisc sources; any other source or unknown SystemMisc
     * field gives null. Unknown SystemUser fields return the first value of the user property with
     * that field id.
     */
    public String getSystemValue(FieldPointer field) {
        if (field == null || field.m_source == null) return null;
        if ("SystemUser".equals(field.m_source.m_stable)) {
            if ("USID".equals(field.m_sfieldID))
                return m_session.getUser().getUserId();
            else if ("SSID".equals(field.m_sfieldID))
                return m_session.getSessionId();
            else if ("SIPA".equals(field.m_sfieldID))
                return m_session.getClientAddress().getHostAddress();
            else
                return m_session.getUserProps().getUserPropVals(field.m_sfieldID)[0];
        }
        else if ("SystemMisc".equals(field.m_source.m_stable)) {
            if ("RadarJSON".equals(field.m_sfieldID))
                return RadarElement.getAuthJSON(m_session, this, field.m_container);
            else if ("RadarPSK".equals(field.m_sfieldID))
                return IMEnv.getConfigProperty(IMEnv.ENV_CONF + "/radar.conf", "preSharedKey");
            else if ("RadarAccount".equals(field.m_sfieldID))
                return IMEnv.getConfigProperty(IMEnv.ENV_CONF + "/radar.conf", "account");
            else if ("RadarUrlBase".equals(field.m_sfieldID))
                return RadarElement.getRadarUrlBase();
        }
        return null;
    }

    /**
     * A null system value, including one from a system field, falls through to the subclass
     * lookup.
     */
    public final String getValue(FieldPointer field) {
        String value = getSystemValue(field);
        if (value != null) return value;
        return getValue_(field);
    }

    public String getHtmlValue(Session session, FieldPointer field) {
        return null;
    }

    /**
     * By default the original value is the same as the current value.
     */
    public String getOriginalValue(Session session, FieldPointer field) {
        return getValue(field);
    }

    public final String getOriginalValue(JspSession js, FieldPointer field) {
        return getOriginalValue(js.m_session, field);
    }

    abstract public String getValue_(FieldPointer field);

    public final String getValue(FieldPointer field, String defValue) {
        String result = getValue(field);
        if (result == null) return defValue;
        return result;
    }

    public final String getValue(JspSession js, FieldPointer field, String defValue) {
        return getValue(field, defValue);
    }

    abstract public int getRepeatCount(SourcePointer source);

    abstract public int getRepeatPointer(SourcePointer source);

    abstract public void setRepeatPointer(SourcePointer source, int pointer);

    abstract public String getFormInputName(Session session, FieldPointer field);

    public final String getFormInputName(JspSession js, FieldPointer field) {
        return getFormInputName(js.m_session, field);
    }

    abstract public boolean isEditable(Session session, FieldPointer field);

    public final boolean isEditable(JspSession js, FieldPointer field) {
        return isEditable(js.m_session, field);
    }

    abstract public boolean isEditable(SourcePointer source);

    /**
     * All or nothing: returns null as soon as any field has no value; an empty field list gives an
     * empty list.
     */
    public List<String> getValues(List<FieldPointer> fields) {
        List<String> res = new Vector<String>();
        for (FieldPointer field : fields) {
            String val = getValue(field);
            if (val == null) return null;
            res.add(val);
        }
        return res;
    }

    public Set<String> getColidSet(String table) {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        return tb.getColidSet(table);
    }

    /**
     * Wraps each ID column name the table broker reports in a pointer to the given table, keeping
     * the broker's order.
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
     * The base source reports no joined tables, so record trees built on it have no children to
     * walk.
     */
    public Set<String> getJoinTablesFor(String table) {
        return new HashSet<String>();
    }
}
