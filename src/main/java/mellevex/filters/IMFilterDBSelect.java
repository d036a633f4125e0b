/*
 * Renders one HTML table row for a multi-select filter whose options are the distinct values of a
 * database column. input first turns the preset value into a set of selected values and a negation
 * flag. It then emits the mode checkboxes from getCBPart, a SELECT filled by querying m_table, and
 * the script that registers the column's filter handler. An option is marked SELECTED when its raw
 * column value is in the preset set.
 */
package mellevex.filters;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.util.Helper;
import mellevex.util.IMStringTokenizer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Properties;

/** 
 * Multi Select aus Inhalten einer DB-Tabelle
 * Benoetigt m_table, m_valueField, m_displayField;
 * alles weitere in IMFilterSelect

 * 
 * 
 */
public class IMFilterDBSelect extends IMFilterSelect
{
	
    /**
     * Table and column names are pasted directly into the query text.
     */
    String m_table;
    String m_valueField;
    /**
     * May be null; the value column is then used for both display and ordering.
     */
    String m_displayField;
	
    public IMFilterDBSelect(int filterMode, String table, String valueField, String displayField) {
        super(filterMode);
        m_table = table;
        m_valueField = valueField;
        m_displayField = displayField;
    }
    
    public String input(Session session, String colid, String vr, String initValue, Properties extraPar) {
        HashSet<String> selectedValues = null;
        boolean isNegated = false;
        // A null preset leaves selectedValues null, so no option is selected and no mode checkbox
        // is checked.
        if( initValue != null ) {
            selectedValues = new HashSet<String>();
            IMFilterString fs = new IMFilterString();
            try {
                fs.parseFilterString( initValue );
                SharedFilterStringPart[] fsps = fs.getFilterStringParts();
                isNegated = fs.isNegated();                
                for(int i=0; i<fsps.length; ++i) {
                    selectedValues.add( fsps[i].getContent(true,false) );
                }
            } catch (EPException ime)
            {
                // Fallback when the preset is not a structured filter string: a leading "!" sets
                // negation and is stripped, and the rest is split on ';'. For example, "!a;b"
                // gives negated {a, b}.
                if( initValue.startsWith("!") ) {
                    isNegated = true;
                    initValue = initValue.substring(1);
                }
                IMStringTokenizer qfItems = new IMStringTokenizer(initValue, ';');
                while (qfItems.hasMoreTokens()) {
                    selectedValues.add( qfItems.nextToken() );
                }
            }
        }
        
        StringBuilder sb = new StringBuilder(1024);
        
        String uiName = Helper.htmlEncode(extraPar.getProperty("UIName"), true);
        sb.append( "\n<TR>\n<TD class=BgContrast>&nbsp;&nbsp;" );
        sb.append(uiName);
        sb.append("</TD>\n" );
        sb.append("<TD class=BgShadow colspan=3 nowrap>\n");                
        
        // The checked mode is 3 (is not) when negated, 0 (is) otherwise, and -1 when nothing is
        // preselected. For type "sel", getCBPart renders only modes 0 and 3.
        int checkedCB = -1;
        if( selectedValues != null && !selectedValues.isEmpty() ) {
        	if( isNegated )
        		checkedCB = 3;
        	else
        		checkedCB = 0;
        };
        
        // For colid "202" the select is named "f202sel", matching getCBName's f<colid><type>
        // pattern.
        String selName = "f"+colid+"sel";
        sb.append("<table border = 0>\n<tr><td nowrap>\n"); 
        sb.append( getCBPart("sel", colid, checkedCB) );
		sb.append( "</td>\n<td>" );
        sb.append( "<SELECT name=\"" + selName + "\" MULTIPLE size=3  onFocus='activatedFilter(\"" + colid + "\", false)'\">\n" );
        
        String displayField = m_displayField;
        String query;
	    if (m_displayField != null)
		    query = "select distinct " + m_valueField + ", " + m_displayField + " from " + m_table + " order by " + m_displayField;
	    else
	    {
		    displayField = m_valueField;
		    query = "select distinct " + m_valueField + " from " + m_table + " order by " + m_valueField;
	    }
        // Try-with-resources closes both the statement and the result set, even when reading rows
        // fails.
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query);
                ResultSet rs = sps.executeQuery()) { 
            String value;
            String display;

            while (rs.next()) {
                value = rs.getString(m_valueField);
                display = rs.getString(displayField);
                
                sb.append(" <OPTION value=\"").append(Helper.htmlEncode(value)).append("\"");
                // Matching uses the raw, unencoded value, as stored in the preset set.
                if( selectedValues != null && selectedValues.contains(value) ) {
                    sb.append(" SELECTED");
                }                    
                sb.append("> ").append(Helper.htmlEncode(display)).append("</OPTION>\n");
            }
        } catch (SQLException sqlEx) {
            // SQL errors are only logged. The SELECT is still closed with whatever options were
            // appended, so the row renders, possibly empty.
            Helper.ERRORLOG("IMFilterDBSelect", Helper.throwable2String(sqlEx));
        } 
        
        
        sb.append("</SELECT></td></tr>\n");
        sb.append("</table>\n");
        
        // Registers the column's default search mode with the page script after the checkbox
        // markup exists.
        sb.append( getRegisterFilterScript(colid) );
        
        sb.append("</TD>\n");
        sb.append("</TR>\n");
        return sb.toString();
    }

}
