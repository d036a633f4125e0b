/*
 * Field type for right keys. displayText resolves a stored right to a readable name, through
 * PacsRight and the IMTypeur.RIGHTS localization table when PacsRight knows the value, otherwise
 * through the user manager service obtained from Connector. enumValues returns whatever array the
 * constructor received, which is null with the no-argument constructor. The input select, by
 * contrast, is always built from the fixed valueRange list. isMatching tests a backslash-separated
 * multi-valued right against a filter list split on Const.FILTER_OR.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.list.Const;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.types.flag.IMTypeur;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class IMTypeRightKey extends  IMTypeEnum {
	/**
	 * These are the options of inputField's select, independent of the values given to the
	 * constructor.
	 */
	static String[] valueRange = { "AVI",
			"PACS-Support", "PACS-Billing" };

	/**
	 * Set only by the one-argument constructor, and returned by enumValues as held.
	 */
	private String[] values = null;
	
	public IMTypeRightKey() {

	}

	public IMTypeRightKey(String[] values) {
		this.values = values;
	}

	public String[] enumValues(){
		return values;
	}

	
	public String displayText(Session session, String value) {
		
		if(value == null) return "";
		
		// A null result means PacsRight does not know the value, so the user manager is asked for
		// the right's display name instead. If that lookup throws NotFoundException or
		// SessionException, the stack trace is printed and the raw value is returned.
		PacsRight modernRight = PacsRight.getValue(value);
		
		if(modernRight == null){
	  	  	UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
		  	  
			try{
				Right extra = um.findRight(session.getEnvelope(), value);
				RightDescription desc = um.getRightInfo(session.getEnvelope(), extra, null);
				return desc.getDisplayName();
			}
			catch(NotFoundException e){
				e.printStackTrace();
			}
			catch(SessionException e){
				e.printStackTrace();
			}
			
		    return value;
		}

		// A known right is localized by its letter string; without a RIGHTS entry for it, the raw
		// value is returned.
		String localizationCode = IMTypeur.RIGHTS.getProperty(modernRight.letterString() );
	    
	    if(localizationCode == null){
	    	return(value);
	    }
	    
	    return LocalizedMessage.getSimpleMessage(localizationCode);
		
	}

	public String inputField(String field, String value, Properties extraPar, IMBaseFieldManager manager, boolean doJS, Session session) throws IOException {

		Helper.DEBUG("IMTypeRightKey.inputField","called");

		// With doJS the result is script that selects the option of f.qe_<field> matching the
		// value and then sets the value directly.
		if (doJS) return("for (i = 0 ; i < f.qe_" + field + ".options.length; i++)\n" +
								"{\n  if (f.qe_" + field + ".options[i].value == '" + jsConvert(value) + "')\n" +
								"    f.qe_" + field + ".options[i].selected = true;\n}\n" +
								"f.qe_" + field + ".value='" + jsConvert(value) + "';\n");

		// EmptyInit drops the inputOldValue prefix; both branches call inputSelect with the same
		// valueRange and flags.
		if (extraPar!=null && extraPar.containsKey("EmptyInit"))
			return(inputSelect(field, value, valueRange, extraPar, true, false).toString());
		else
		{
			StringBuffer html=new StringBuffer(inputOldValue(field,value,extraPar,false));
			html.append(inputSelect(field, value, valueRange, extraPar, true, false));
			return(html.toString());
		}
	}

	public void printSelectField(PrintWriter out, String name, String table, String accessFilterClause, IMBaseFieldManager fm) throws IOException {
		out.print("&nbsp;");
	}

	public String convertNewValue(Session session, Map<String,String[]> parameters, String fieldName) throws IMException {
	    String newVal = MahagoniToolbox.getValue(parameters, "qe_"+fieldName);
	    return(newVal);
	}
	
	public boolean isMatching(Session session, String patternList, String value, boolean acceptNull) {
		// A null filter list or null value never matches; acceptNull is not read by this method.
		if(patternList == null || value == null) return false;

		// Set.of throws IllegalArgumentException on duplicate elements, so a filter list that
		// repeats a pattern fails here instead of matching.
		Set<String> filterSet = Set.of(patternList.split(Const.FILTER_OR));
		
		// Multivalued right is a backslash separated list
		String[] values = value.split("\\\\");
		
		// Matching is exact per element: the value A\B matches when B is one of the filter
		// entries, while a partial string such as A\BC does not match B.
		for(String right : values) {
			if(filterSet.contains(right)) return true;
		}

		return false;
	}

}
