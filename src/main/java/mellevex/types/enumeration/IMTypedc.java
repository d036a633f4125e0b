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

/**
 * This class is one of the subclasses of IMField.
 * It holds enumeration dcs.
 * dc being representative of QRights: GROUPS Right definition.
 * dc={default;yes;no;hidden} etc.
 *
 */
public final class IMTypedc extends IMTypeEnum
{
    /**
     * Four ACCESS labels in option order; stored values must equal one of them.
     */
    public static final String[] values = new String[]
		{
    		AttachmentManager.ACCESS.DEFAULT.getLabel(),
    		AttachmentManager.ACCESS.YES.getLabel(),
    		AttachmentManager.ACCESS.NO.getLabel(),
    		AttachmentManager.ACCESS.HIDDEN.getLabel()
		};

    public IMTypedc() {
    }

    public String[] enumValues() { return values;}

    /**
     * This method creates a JS code portion to init fields (if they applies)<BR>
     * It also creates the HTML code for an edit field.
     */
    @Override
    public String inputField(String field, String value, Properties extraPar,
                             IMBaseFieldManager manager, boolean doJS, Session s) throws IOException
    {
        // Sets the matching option and the select value on client form f; the control name is qe_
        // plus the field.
        if (doJS)  return
            "for (i = 0 ; i < f.qe_"+field+".options.length; i++)\n{\n  if (f.qe_"+field+".options[i].value == '"+jsConvert(value)+"')\n    f.qe_"+field+".options[i].selected = true;\n}\nf.qe_"+field+".value='"+jsConvert(value)+"';\n";
        // EmptyInit returns just the select, with no old value copy.
        if (extraPar!=null && extraPar.containsKey("EmptyInit") ) return this.inputSelect(field,value,values,extraPar,false,false).toString();
        // The previous value goes out first so both old and new values are submitted.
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
		// Reads the qe_ prefixed parameter produced by inputField.
		String newVal = MahagoniToolbox.getValue(parameters, "qe_" + colid);
		return newVal;
	}
}
