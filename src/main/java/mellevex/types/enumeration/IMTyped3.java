package mellevex.types.enumeration;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.jsputil.AttachmentManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;

/**
 * This class is one of the subclasses of XAXIMField.
 * It holds enumeration d3s.
 * d3 being representative of QRights: GROUPS Right definition.
 * d3={default;yes;no} etc.
 *
 */
public final class IMTyped3 extends IMTypeEnum
{
    /**
     * Order decides option order; DEFAULT comes first, ahead of yes and no.
     */
    public static final String[] values=new String[] {
    		AttachmentManager.ACCESS.DEFAULT.getLabel(),
    		AttachmentManager.ACCESS.YES.getLabel(),
    		AttachmentManager.ACCESS.NO.getLabel() };

    public IMTyped3() {}

    public String[] enumValues() { return values;}

    @Override
	public String input (String name,String value,boolean doJS, Session s,Properties extraPars) throws IOException {		
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        // Drops the three character name prefix, for example qe_d3 becomes d3, because inputField
        // adds qe_ back itself.
        return this.inputField(name.substring(3),value,extraPars,
        		tb.getDefaultFieldManager(),doJS, s);
    }

    /**
     * This method creates a JS code portion to init fields (if they applies)<BR>
     * It also creates the HTML code for an edit field.
     */
    @Override
    public String inputField(String field, String value, Properties extraPar,
                             IMBaseFieldManager manager, boolean doJS, Session s) throws IOException
    {
        // The script selects the option equal to the value and sets the control value, so it needs
        // form f and a control named qe_ plus the field.
        if (doJS)  return
            "for (i = 0 ; i < f.qe_"+field+".options.length; i++)\n{\n  if (f.qe_"+field+".options[i].value == '"+jsConvert(value)+"')\n    f.qe_"+field+".options[i].selected = true;\n}\nf.qe_"+field+".value='"+jsConvert(value)+"';\n";
        // With EmptyInit only the select is emitted, with no old value copy.
        if (extraPar!=null && extraPar.containsKey("EmptyInit") ) return this.inputSelect(field,value,values,extraPar,false,false).toString();
        // The old value is written before the select so both values reach the server.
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
		// Reads the parameter under the same qe_ name that inputField used.
		String newVal = MahagoniToolbox.getValue(parameters, "qe_" + colid);
		return newVal;
	}
	
}
