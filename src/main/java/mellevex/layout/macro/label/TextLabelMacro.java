/*
 * Renders one data-source field as text, formatted by its column type and escaped according to the
 * encoding property. checkProperties parses the required content property into a field pointer and
 * validates the encoding. init runs checkProperties and, for study, database and study-table
 * sources, derives the column type from the field's VR unless vr is "none". check adds
 * layout-level validation before calling init. getHtml relies on those calls having set the field
 * pointer and the encoding, and getValue and getText reuse getHtml in VIEWING mode.
 */
package mellevex.layout.macro.label;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.ReportDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.StrictFieldPointer;
import mellevex.layout.macro.Countable;
import mellevex.layout.macro.counter.CounterMacro;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDate;
import mellevex.types.date.IMTypeDt;
import mellevex.types.date.TimeStamp;
import mellevex.types.string.IMTypePN;
import mellevex.util.Helper;
import mellevex.util.JSHelper;

import java.util.HashSet;
import java.util.Set;

public class TextLabelMacro extends LabelMacro implements Countable {

    /**
     * The accepted encodings; checkProperties lowercases the property before testing it against
     * VALID_ENCODINGS, so "HTML" is accepted too.
     */
    private static final String ENCODE_NONE = "none";
    private static final String ENCODE_HTML = "html";
    private static final String ENCODE_JSON = "json";

    public TextLabelMacro(LayoutPart parent) {
        super(parent);
    }

    private static final Set<String> VALID_ENCODINGS;

    static {
        VALID_ENCODINGS = new HashSet<String>();
        VALID_ENCODINGS.add(ENCODE_NONE);
        VALID_ENCODINGS.add(ENCODE_HTML);
        VALID_ENCODINGS.add(ENCODE_JSON);
    }

    private static final String VR_NONE = "none";
    // property overriding the VR guessed from the field's table information
    protected static final String VR = "vr";

    protected static final String FORMAT = "format";
    protected static final String ENCODING = "encoding";

    /**
     * Set by checkProperties from the content property; null until then.
     */
    private FieldPointer m_field;
    /**
     * Type used to format the value; when null, the raw value is shown unchanged.
     */
    private IMType colType;
    private String m_encoding;

    /**
     * The VR from table information, before any vr property override; getHtml compares it with the
     * resolved type to decide on time zone conversion.
     */
    private String m_fieldVR = null;



    @Override
    public void init(JspSession js) throws IMException {
        checkProperties(js);

        if (!VR_NONE.equals(getProperty(VR))) {// vr=none skips the type lookup entirely
            if (m_field.m_source != null && ("study".equals(m_field.m_source.m_stable) ||
                "database".equals(m_field.m_source.m_stable) ||
                ReportDataSource.STUDYTBL.equals(m_field.m_source.m_stable))) {
                // The table VR is recorded before the vr property can override it, so colType may
                // differ from the field's table VR.
                String vr = IMBaseFieldManagerImpl.staticGetVR(m_field.m_sfieldID);
                m_fieldVR = vr;
                vr = m_properties.getProperty(VR, vr);
                colType = IMType.getTypeFor(vr);
            } else {
                // For other sources only an explicit vr property yields a type; without one,
                // colType stays null.
                if (getProperty(VR) != null)
                    colType = IMType.getTypeFor(getProperty(VR));
            }
        }
    }

    @Override
    public void check(JspSession js) throws IMException {
        // check ids uniqueness
        if ("generic".equals(getRoot().getLayoutType())) {
            // In generic layouts another part with the same ID is rejected, and this part's ID is
            // cleared before throwing.
            String id = getID();
            if (getRoot().getDescendant(id, this) != null) {
                setID(null);
                throw new IMException("Duplicate ID: \"" + id + "\".");
            }
        }

        // init runs after the ID check so the field pointer and column type exist for the source
        // checks below.
        init(js);

        if (m_field.m_source != null) {
            // External sources are allowed only inside an external-type block or in reportPart
            // layouts.
            if (m_field.m_source.m_stable.equals("external") && !isInType("external") && !"reportPart".equals(getRoot().getLayoutType())) {
                throw new IMException("TextLabelMacros that are not part of external-type blocks, can not use external-type source!");
            }

            // validate field name
            if ((m_field.m_source.m_stable.equals("database") ||
                 m_field.m_source.m_stable.equals("study") ||
                 m_field.m_source.m_stable.equals(ReportDataSource.STUDYTBL)) &&
                colType == null) {
                // A null colType for a study-type source means no type was found for the field,
                // which is treated as an invalid field name.
                throw new IMException("Invalid fieldName (" + m_field.m_sfieldID + ") for a study-source TextLabelMacro!");
            }
        }
    }

    @Override
    public String getHtml(JspSession js, final String prefix,
            OperatingMode operatingMode, LayoutDataSource dataSource, final String renderID) {
        String value = null;
        try {
            // Data source failures are rethrown unchecked, prefixed with the parent and own IDs,
            // so the failing label can be located.
            value = dataSource.getValue(m_field);
        }
        catch(Throwable th) {
            throw new RuntimeException("in "+m_parent.getID()+"/"+getID()+": " + Helper.toString(th));
        }
        // With html encoding, an HTML value supplied by the data source is returned as is,
        // bypassing type formatting and escaping.
        if (ENCODE_HTML.equals(m_encoding)) {
            String htmlValue = dataSource.getHtmlValue(js.m_session, m_field);
            if (htmlValue != null)
                return htmlValue;
        }

        String result = null;
        if (colType != null) {
            // Person-name values use the format property when it is non-empty, otherwise the
            // ordinary display.
            if (colType instanceof IMTypePN) {
                String format = getProperty(FORMAT);
                if (format != null && format.length() > 0) {
                    result = ((IMTypePN) colType).displayNameByFormat(js.m_session, value, format);
                } else {
                    result = IMTypePN.displayOrdinaryText(js.m_session, value);
                }
            } else if (colType instanceof IMTypeDate) {
                // When the table VR is Dt or Du but the resolved type is a plain date type, e.g.
                // through a vr override, the timestamp is converted to the user's time zone before
                // display; an invalid timestamp renders "".
                if (("Dt".equals(m_fieldVR) || "Du".equals(m_fieldVR)) && !(colType instanceof IMTypeDt)){
                    TimeStamp ts = new TimeStamp(value);

                    if (!ts.isValid()) {
                        return "";
                    }

                    if (js.m_session != null) {
                        String userTimeZone = js.m_session.getTimeZone();
                        if (userTimeZone != null)
                            ts.convertTo(userTimeZone);
                    }

                    result = colType.displayText(js.m_session, ts.getDA_TM());
                } else
                    result = colType.displayText(js.m_session, value);
            } else {
                // Other types get field-aware display text keyed by the field ID.
                result = colType.displayFieldText(js.m_session, value, m_field.m_sfieldID, null);
            }
        } else {
            if (value != null) {
                result = value;
            }
        }
        if (result == null)
            result = "";

        // html escapes the formatted text, none returns it unchanged, and json returns JSHelper's
        // JSON form of it.
        switch (m_encoding) {
        case ENCODE_HTML: return Helper.htmlEncode(result, false, true);
        case ENCODE_NONE: return result;
        case ENCODE_JSON: return JSHelper.toJSON(result);
        default:
            throw new RuntimeException("The property \"encoding\" contains invalid value: \"" + m_encoding + "\" in TextLabelMacro" + getID() + "!");
        }
    }


    @Override
    public void checkProperties(JspSession js) throws IMException {
        // The ID only labels error messages; an absent ID adds no suffix.
        String id = getID();
        if (id == null)
            id = "";
        else
            id = " " + id;
        String datalink = getProperty("content");
        if (datalink == null)
            throw new IMException("Required property \"content\" missing in TextLabelMacro" + id +"!");
        m_field = new FieldPointer(this, datalink);

        // The encoding defaults to html, and unknown values fail here during setup rather than at
        // render time.
        m_encoding = getProperty("encoding", "html").toLowerCase();
        if (!VALID_ENCODINGS.contains(m_encoding))
            throw new IMException("The property \"encoding\" contains invalid value: \"" + m_encoding + "\" in TextLabelMacro" + id + "!");
    }

    @Override
    public boolean isDataLink(String dl) {
        // Compares the raw content property string exactly, without parsing it into a pointer.
        String datalink = getProperty("content");
        return datalink.equals(dl);
    }

    @Override
    public void addCounter(CounterMacro macro) {
    }

    @Override
    public String getValue(JspSession js, LayoutDataSource dataSource, final String renderID) {
        // Uses an empty prefix and VIEWING mode, so the value and text forms equal the viewing
        // output, including its encoding.
        return getHtml(js, "", VIEWING, dataSource, renderID);
    }

    @Override
    public String getText(JspSession js, LayoutDataSource dataSource, final String renderID) {
        return getValue(js, dataSource, renderID);
    }

    @Override
    public Set<StrictFieldPointer> getContainedAggregates(Session session) {
        // Only a field with an aggregate function contributes; otherwise the returned set is
        // empty.
        Set<StrictFieldPointer> result = new HashSet<StrictFieldPointer>();
        if (m_field.m_sAggregateFunction != null) {
            result.add(new StrictFieldPointer(m_field));
        }
        return result;
    }

    @Override
    protected LayoutPart createCloneInstance(LayoutPart parent) {
        return new TextLabelMacro(parent);
    }
}
