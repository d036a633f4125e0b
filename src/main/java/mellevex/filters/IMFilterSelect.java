package mellevex.filters;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.IMStringTokenizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
* This is the class for select box querfields.
*
* @see IMFilterSearchSelect
*/
public class IMFilterSelect extends IMFilter
{ 
  //-- constructors ----------------------------------------------------------
  /**
  * Creates new instance.
  */
  public IMFilterSelect (int filterMode)
  { super (filterMode);
  }// IMFilterSelect

  //-- selectBox -------------------------------------------------------------
  /**
  * Add the actual select box.
  */
  static String selectBox (Session session, String colid, String vr, String[] optValues, List<String> selValues)
  { // extract strictness from queryfield
    // Stays -1 when nothing is selected, so no checkbox is ticked. Otherwise it is 3 for a negated
    // value and 0 for a plain one.
    int checkedCB = -1;
    if ((selValues!=null) && (!selValues.isEmpty()))
    { String strVal = selValues.get(0);
      if (strVal.startsWith("!"))
      { checkedCB = 3;
        // This changes the caller's list in place; "!" is removed so the first value can match an
        // option below.
        selValues.set (0, strVal.substring(1));
      } else
        checkedCB = 0;
    }
    // This name must match the prefix that process2 reads from the request parameters.
    String selName = "f"+colid+"sel";
    StringBuilder html = new StringBuilder ("<table border = 0>\n<tr><td nowrap>\n");
    html.append (getCBPart ("sel", colid, checkedCB));
    html.append ("</td>\n<td>");
    html.append ("<SELECT name=\""+selName+"\" MULTIPLE size=3 onFocus='activatedFilter(\""+colid+"\", false)'\">\n");
    if (optValues!=null)
    { for (int i=0; i<optValues.length; i++)
      { String  val = optValues[i];
        // Only the option text is shaped by the column type; the option value is HTML-encoded from
        // the raw string.
        String disp = IMType.getTypeFor (colid, vr).displayText (session, optValues[i]);
		String dVal = Helper.htmlEncode (val);
		// Matching is exact on the raw string, so a selected value that is not among the options
		// is silently dropped.
		String strSelected = ( ((selValues!=null) && selValues.contains(val) )?" SELECTED":"");
        html.append (" <OPTION value=\""+dVal+"\""+strSelected+"> "+disp+"\n");
      }
    }
    html.append ("</SELECT></td></tr>\n");
    html.append ("</table>\n");
    return html.toString();
  }// selectBox

  //-- input -----------------------------------------------------------------
  /**
  * Outputs HTML for queryfield input.
  */
  public String input (Session session, String colid, String vr, String value, Properties extraPar)
  { // change value into list of strings
    List<String> selectedValues = null;
    if (value != null) {
    	selectedValues = new ArrayList<String>();

    	IMFilterString fs = new IMFilterString();
    	try {
    		// We try to convert first the String into a FilterString
    		fs.parseFilterString (value);
    		SharedFilterStringPart[] fsps = fs.getFilterStringParts();
    		if (fsps.length > 0) {
    			selectedValues.add ((fs.isNegated()?"!":"")+fsps[0].getContent(true,false));
    			for (int i=1; i<fsps.length; i++)
    				selectedValues.add (fsps[i].getContent(true,false));
    		}
    	} catch (EPException ime) {
    		// this is an unstructured String so we used the normal one
    		IMStringTokenizer qfItems = new IMStringTokenizer (value, ';');
    		while (qfItems.hasMoreTokens()) {
    			selectedValues.add (qfItems.nextToken());
    		}
    	}
    }
    
    String optCounter = extraPar.getProperty ("OptionsCounter");
    int optNum;
    try
    { optNum = Integer.parseInt (optCounter);
    } catch (Throwable t)
    { optNum = 0;
    }
    String[] optVals = new String[optNum];
    for (int i=0; i<optNum; i++)
    { optVals[i] = extraPar.getProperty ("Option_"+String.valueOf (i),"");
    }
    String uiName = Helper.htmlEncode (extraPar.getProperty("UIName"), true);
    
    return "\n<TR>\n"+
            "<TD class=BgContrast>&nbsp;&nbsp;" + uiName + " </TD>\n  "+
            "<TD class=BgShadow colspan=3 nowrap>\n" +
            selectBox (session, colid, vr, optVals, selectedValues) +
            getRegisterFilterScript (colid) +
            "</TD>\n</TR>\n";
  }// input
  
  //-- process2 --------------------------------------------------------------
  /**
  * Processes querfield input.
  * Returns the generated filter string, or an empty string if the filter
  * is not in use or nothing is selected.
  */
  public static String process2 (String colid, Map<String,String[]> reqPar, Properties extraPar)
  { // get strictness
    // When isStrict is absent, strict matching is assumed.
    boolean isStrict = ("true".equals(extraPar.getProperty ("isStrict","true")));
    int strictMode = -1;
    // The first checkbox found in the request sets the mode, and the search stops there. If none
    // is present the filter is unused, even if options were selected.
    for (int i=0; i<CBNAMES.length; i++)
    { if (reqPar.containsKey (getCBName ("sel",colid,i)))
      { strictMode = i;
        break;
      }
    }
    if (strictMode == -1)
    { return "";          // filter for this column not in use
    }
    String prefix = "f"+colid+"sel";
    String[] selVals = reqPar.get (prefix);
    if ((selVals!=null) && (selVals.length!=0))
    { // now the selVals here are a whole bunch of the selected values in the
      // selectbox without any specification about how to treat it : for that
      // we have to use the strictMode var
      IMFilterString fs = new IMFilterString();
      // Checkbox indices above 2 mean the whole filter is negated; this matches the 3 that
      // selectBox ticks for a leading "!".
      fs.setNegated (strictMode>2);
      for (int i=0; i<selVals.length; i++)
      { IMFilterStringPart fsp = new IMFilterStringPart (fs);
        // Each selected option becomes its own part, so several choices are joined as alternatives
        // with OR in the SQL clause.
        fsp.setContent (selVals[i], isStrict);
        fs.addFilterStringPart (fsp);
      }
      return fs.generateFilterString ();
    }
    return "";              // select for this column in use but nothing selected
  }// process2

  //-- process ---------------------------------------------------------------
  /**
  * Stores this filter's strictness in extraPar and calls
  * {@link #process2(String,Map,Properties) process2}.
  */
  public String process (String colid, Map<String,String[]> reqPar, Properties extraPar)
  { extraPar.setProperty ("isStrict", ""+m_bIsStrict);
    return process2 (colid, reqPar, extraPar);
  }// process

  private boolean m_bIsStrict = true;
  public void setNonStrict() {m_bIsStrict = false;}
}// IMFilterSelect
