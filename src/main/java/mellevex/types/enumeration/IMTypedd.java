/*
 * Defines an enumeration field whose allowed values are the yes, no and hidden access labels from
 * AttachmentManager. inputField either returns JavaScript that presets an existing select named
 * qe_<field> in the form object f, or returns the HTML select, optionally preceded by the
 * old-value markup. convertNewValue reads the submitted value back from the same qe_ parameter.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.jsputil.AttachmentManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;

public final class IMTypedd extends IMTypeEnum
{
    /**
     * The array order is the option order in the select; unlike the other access enumerations,
     * this one has no default entry.
     */
    public static final String[] values = new String[]
		{
    		AttachmentManager.ACCESS.YES.getLabel(),
    		AttachmentManager.ACCESS.NO.getLabel(),
    		AttachmentManager.ACCESS.HIDDEN.getLabel()
		};

    public IMTypedd() {

    }

     public String[] enumValues() {
    		return values;     	
    }
     
    /**
     * This method creates a JS code portion to init fields (if they applies)<BR>
     * It also creates the HTML code for an edit field.
     */
    @Override
    public String inputField(String field, String value, Properties extraPar,
                             IMBaseFieldManager manager, boolean doJS, Session s) throws IOException
    {
        // The snippet first marks every option whose value equals the escaped value as selected,
        // and then also assigns the field value directly.
        if (doJS)  return
            "for (i = 0 ; i < f.qe_"+field+".options.length; i++)\n{\n  if (f.qe_"+field+".options[i].value == '"+jsConvert(value)+"')\n    f.qe_"+field+".options[i].selected = true;\n}\nf.qe_"+field+".value='"+jsConvert(value)+"';\n";
        // "EmptyInit" suppresses the inputOldValue markup, so only the bare select is returned.
        if (extraPar!=null && extraPar.containsKey("EmptyInit") ) return this.inputSelect(field,value,values,extraPar,false,false).toString();
        StringBuffer html = new StringBuffer ( this.inputOldValue(field,value,extraPar,false) );
        html.append (this.inputSelect(field,value,values,extraPar,false,false));
        return html.toString();
    }

    /**
     * HTML generation when a search page is generated.
     */
    @Override
    public void printSelectField(PrintWriter out,String name,String table,String accessFilterClause,IMBaseFieldManager fm) throws IOException { out.print("&nbsp;"); }

	@Override
	public String convertNewValue(Session s, Map<String, String[]> parameters,String colid) throws IMException {
		// Uses the same qe_ prefix as the generated select, so the submitted value maps back to
		// this column.
		String newVal = MahagoniToolbox.getValue(parameters, "qe_" + colid);
		return newVal;
	}
}
