/*
 * Four-valued coded field: "1" no, "2" possibly, "3" yes, "4" unknown. "4" is the default for
 * empty or unrecognised input, both in display and SQL conversion. A select box is rendered for
 * input. Posted selections are joined into a backslash-separated value that counts only if it
 * changed. The value is written as a modification-file tag with VR US.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class IMTypePPRE extends IMTypeEnum {

    /**
     * Option order in the select box, with unknown first.
     */
    private static final String[] m_VALID_VALUES = { "4", "1", "2", "3" };

    private static Properties m_DISPLAY_NAMES = new Properties();

    private static final String m_DEFAULT_VALUE = "4";

    static {
        m_DISPLAY_NAMES.setProperty( "1", "no" );
        m_DISPLAY_NAMES.setProperty( "2", "possibly" );
        m_DISPLAY_NAMES.setProperty( "3", "yes" );
        m_DISPLAY_NAMES.setProperty( "4", "unknown" );
    }

    @Override
    public String displayText(Session session, String value) {
        if (null != value && value.length() != 0) {
            // Trimmed before lookup; an unknown code displays as "unknown".
            return m_DISPLAY_NAMES.getProperty(value.trim(), m_DISPLAY_NAMES.getProperty("4"));
        }
        return m_DISPLAY_NAMES.getProperty("4");
    }

    @Override
    public String getDefaultValue() {
        return m_DEFAULT_VALUE;
    }

    /**
     * Create a modfile tag string
     */
    @Override
    protected String createModFileTag(String tag, String vr, String value)
    {
        // The vr argument is ignored; the output always uses US.
        if (null == tag || null == value) return "";


        // Example: tag "T", value "3" gives -t "(T)" -r US -v "3" plus a newline.
        return "-t \"("+tag+")\" -r US -v \"" + value + "\"\n";
    }

    @Override
    public String[] enumValues() {
        return m_VALID_VALUES;
    }

    /**
     * Builds the select box offering the valid values.
     *
     * @return Generated HTML code
     */
    private String inputSelect(String field, String value)
    {
        if( value == null ) {
            value = "";
        }

        StringBuffer html = new StringBuffer( 256 );
        html.append( "\n<SELECT name=\"qe_" + field + "\">\n" );

        // Make sure the value in the DB is proper.
        String realValue = m_DISPLAY_NAMES.getProperty( value ) == null ? m_DEFAULT_VALUE : value;
        // Emits HTML comments with the raw and the effective value into the page.
        html.append( "<!-- value: [" + value + "]; realValue: [" + realValue + "]; -->\n" );
        for( int i = 0; i < m_VALID_VALUES.length; i++ ) {
            String iValue = m_VALID_VALUES[i];
            html.append( "<!-- iValue: [" + iValue + "]; -->\n" );
            html.append(" <OPTION value=\"").append(iValue).append("\"");
            if( realValue.equals( iValue ) )
                html.append( " SELECTED" );
            html.append( "> ");
            html.append(m_DISPLAY_NAMES.getProperty(iValue));
            html.append("\n");
        }
        html.append( "</SELECT>\n" );
        return html.toString();
    }

    /**
     * Return a edit field for embedding in a query-input
     *
     * @param field
     * @param value
     * @param extraPar is a Properties object containing extra parameters
     * @param manager  an IMBaseFieldManager object for this row
     * @return Generated HTML code
     */
    @Override
    public String inputField(String field, String value, Properties extraPar,
                             IMBaseFieldManager manager, boolean doJS, Session session) throws IOException {
        // With EmptyInit no old-value field is written before the select box.
        if (extraPar.containsKey("EmptyInit"))
            return inputSelect( field, value );
        else {

            if (value == null)
                value = "";
            StringBuffer html = new StringBuffer(inputOldValue(field, value, extraPar, false));
            html.append(inputSelect( field, value ));
            return html.toString();
        }
    }

    @Override
    public String convertInputField(Map<String, String[]> parameters, String field, boolean isIface)
            throws IMException {

        /* returns a backslash(\) separated string */
        String newVals[] = Helper.sortCaseInSensitive( MahagoniToolbox.getValues( parameters, "qe_" + field ) );
        if( newVals == null ) {
            return null;
        }
        int num = newVals.length;
        // No selection or a lone "*" means clear, reported as null.
        if( num == 0 || ( num == 1 && "*".equals( newVals[0] ) ) ) {
            /* nothing selected --> interpret as a 'clear' */
            return null;
        }
        StringBuffer newValSB = new StringBuffer();
        for( int i = 0; i < num; i++ )
            if( !"*".equals( newVals[i] ) )
                newValSB.append( '\\').append( newVals[i] );
        String newVal = newValSB.deleteCharAt( 0 ).toString();

        // The original value is posted as "qo_" plus the field; a match with it returns null,
        // meaning unchanged.
        String oldVal = MahagoniToolbox.getValue(parameters,"qo_"+field);

        /* if unchanged, return 'null' */
        if( oldVal != null && ( newVal == null || newVal.equals( oldVal ) ) ) { return null; }
        return newVal;
    }

    @Override
    public String convertSQL(String value) {
        // Null or empty is stored as "4".
        if( value == null || "".equals( value ) ) {
          return m_DEFAULT_VALUE;
        }
        return value;
    }

}
