package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;

/**
 * This class is one of the subclasses of IMField.
 * It holds enumeration bes.
 * be={Document;Image}.
 *
 */
public final class IMTypebe extends IMTypeEnum
{
    public static final String[] values=new String[] { "Document","Image" };

    public IMTypebe() {}

    public String[] enumValues() { return values; }

    /**
     * This method creates a JS code portion to init fields (if they applies)<BR>
     * It also creates the HTML code for an edit field.
     */
    @Override
    public String inputField(String field, String value, Properties extraPar,
                             IMBaseFieldManager manager, boolean doJS, Session s) throws IOException
    {
        // The script selects the option whose value matches and then sets the select's value, so
        // the stored value is shown on the client side; the form is expected in variable f with
        // controls named qe_ plus the field.
        if (doJS)  return
            "for (i = 0 ; i < f.qe_"+field+".options.length; i++)\n{\n  if (f.qe_"+field+".options[i].value == '"+jsConvert(value)+"')\n    f.qe_"+field+".options[i].selected = true;\n}\nf.qe_"+field+".value='"+jsConvert(value)+"';\n";
        // With EmptyInit only the select is returned, without the hidden copy of the old value.
        if (extraPar!=null && extraPar.containsKey("EmptyInit") ) return this.inputSelect(field,value,values,extraPar,false,false).toString();
        // The old value goes out ahead of the select, so the submitted form carries both the
        // previous and the new value.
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
		// Reads the qe_ prefixed parameter that inputField named the select with; both prefixes
		// must match.
		String newVal = MahagoniToolbox.getValue(parameters, "qe_" + colid);
		return newVal;
	}

}
