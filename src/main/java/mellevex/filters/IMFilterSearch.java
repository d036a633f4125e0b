/*
 * Free-text search filter that renders a strictness checkbox group next to one text field, and
 * rebuilds a search-style filter string from the submitted form. searchBox parses an initial
 * filter string to decide which box to tick and which text to show. process reads the same "src"
 * checkbox names and the "f<colid>src" field that searchBox emits.
 */
package mellevex.filters;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.util.Map;
import java.util.Properties;

public class IMFilterSearch extends IMFilter {


	/**
	 *	Creates an IMFilterSearch object
	 */
	public IMFilterSearch(int filterMode) {
		super(filterMode);
	}


	static String searchBox (String colid, String value, int filterMode) {
		if(value == null)				 value = "";
		IMFilterString fs = new IMFilterString();
		try {
			fs.parseFilterString(value);
		} catch (EPException e) {
			try{
				// A value that does not parse is retried as one quoted string; a second failure is
				// ignored.
				fs.parseFilterString("\""+value+"\"");
			} catch(EPException e1){}
		}
		String eventHandlers = " onFocus='activatedFilter(\""+colid+"\", true)'";
		StringBuffer html = new StringBuffer(4096);
    html.append("<table border=0>\n");
	  html.append("<tr><td nowrap>\n");
		// Strictness 0 to 2, plus 3 when negated; a value that is not search style or is empty
		// ticks no box.
		int checked = fs.getStrictness();
		if(fs.isNegated())	checked = checked + 3;
		if(!IMFilterString.isFilterSearchStyle(value) || value == null || "".equals(value))
			checked = -1;
		html.append(IMFilter.getCBPart("src", colid, checked));
		html.append("</td><td nowrap>\n");
		String strVal = "";
	    StringBuffer sb = new StringBuffer("");
	    SharedFilterStringPart[] fsps = fs.getFilterStringParts();
	    for(int i = 0 ; i < fsps.length ; i++){
	      // Multiple parts are shown joined by ";".
	      if(i > 0)	sb.append(";");
	      sb.append(fsps[i].getContent(false, false));
	    }
	    if(sb.length() > 0)	strVal = Helper.htmlEncode(sb.toString());
	    html.append("<INPUT type=text name=\"f"+colid+"src\" value=\""+strVal+"\""+eventHandlers +">\n");
    html.append("</td></tr></table>\n");
    return html.toString();
	}


	/** Builds the search dialog and returns its html code */
	public String input (Session session, String colid, String vr, String initValue,
				 Properties extraPar) {
    String uiName = Helper.htmlEncode(extraPar.getProperty("UIName"), true);
		return
            "\n<TR>\n  "
						+ "<TD class=BgContrast>&nbsp;&nbsp;"+uiName+" </TD>\n  "
						+ "<TD class=BgShadow colspan=3 nowrap>\n  "
						+ searchBox(colid, initValue, m_filterMode)
						+ getRegisterFilterScript(colid)
            +"</TD>\n"
						+"</TR>\n";
  }

	/** derivs will analyze the result of the form submission. Was the default value modified ?
		@return the string to be used in the query, if modified; "" either.
	 */
	public String process(String colid, Map<String, String[]> reqPar,
						  Properties extraPar) {
		int strictMode = -1;
    for(int i = 0; i < IMFilter.CBNAMES.length; i++) {
      if(reqPar.containsKey(IMFilter.getCBName("src", colid, i))) { strictMode = i; break; }
    }
    // No ticked box means the filter is not in use, reported as "".
    if(strictMode == -1) return "";
		IMFilterString fs = new IMFilterString();
		fs.setSelectStyle(false);
		// E.g. box 5 gives negated with strictness 2.
		boolean negated = (strictMode > 2);
		fs.setNegated(negated);
		if (negated)
			strictMode -= 3;
		fs.setStrict( strictMode );
		String qfVal = reqPar.get("f"+colid+"src")[0];
		if(qfVal == null) qfVal = "";
		boolean initialized= false;
		// Runs at least once, so an empty field still adds one part; each pass consumes one
		// unquoted part and keeps the rest.
		while(qfVal.length() > 0 || !initialized) {
			initialized = true;
			IMFilterStringPart fsp = new IMFilterStringPart(fs);
			qfVal = fsp.parseUnquotedFilterStringPart(qfVal);
			fs.addFilterStringPart( fsp);
		}
		return fs.generateFilterString();
    }
}
