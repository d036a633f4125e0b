/*
 * Renders and processes the person-name filter. Depending on configuration and on the initial
 * value, it either hands off to a plain legacy filter or draws five name-part text boxes beside a
 * strictness checkbox group, optionally followed by a select list of options. Static tables map a
 * display position and a database position to two-letter part ids, and the two orders differ only
 * in that prefix and last name swap places. process works out which form was submitted from the
 * fields that are present, then delegates to the legacy filter or to IMFilterSelect, or else
 * builds an IMFilterPNString from the five submitted name fields.
 */
package mellevex.filters;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.IMStringTokenizer;
import mellevex.util.LocalizedMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** IMFilter specific substitute for PersonName filtering.
 */
public class IMFilterPersonName extends IMFilter {

	/**
	 * Maps each two-letter part id to the short name that getNamePartName and getNamePartNameDB
	 * return.
	 */
	private static Properties ID2NAME_MAP  = new Properties();
  private static String[] PART_ID_LIST;
  private static String[] DBPART_ID_LIST;
  static {ID2NAME_MAP.put("pr", "Pref");
          ID2NAME_MAP.put("fr", "First");
          ID2NAME_MAP.put("mi", "Middle");
          ID2NAME_MAP.put("la", "Last");
          ID2NAME_MAP.put("su", "Suf");
          PART_ID_LIST   = new String[]{"pr", "fr", "mi", "la", "su"};
          // Stored order: index 0 is last name and index 3 is prefix, the reverse of the display
          // order above.
          DBPART_ID_LIST = new String[]{"la", "fr", "mi", "pr", "su"};
  }

	private final IMFilter	m_legacyFilter; // perform filtering on a semicolon list / trivial text string.
	/**
	 * True when the property is "false" or absent, since the default is "false".
	 */
	private final boolean m_buseLegacy;
  /**
   * True only for "true"; any other value leaves both flags false.
   */
  private final boolean m_buseFullForm;


	/**
	 *	0 1 2 3 4 -> "pr" "fr" "mi" "la" "su" i.e. PREFIX FIRST MIDDLE LAST SUFFIX.
	 */
	public static String getNamePartId(int displayNum) {
		// Valid display numbers are 0 to 4.
		if(displayNum >= PART_ID_LIST.length || displayNum < 0) throw new RuntimeException("IMFilterPersonName.getNamePartId called with invalid parameter: "+displayNum);
		return PART_ID_LIST[displayNum];
	}

	/** @see getNamePartId (int displayNum) */
	public static String getNamePartIdDB(int dbNum) {
		// The bound uses the display table's length, which equals the database table's length of
		// 5.
		if(dbNum >= PART_ID_LIST.length || dbNum < 0) throw new RuntimeException("IMFilterPersonName.getNamePartIdDB called with invalid parameter: "+dbNum);
		return DBPART_ID_LIST[dbNum];
	}
  /**
   * E.g. getNamePartName(1) gives "fr", then "First"; getNamePartNameDB(0) gives "la", then
   * "Last".
   */
  static public String getNamePartName(int displayNum) { return ID2NAME_MAP.getProperty(getNamePartId(displayNum)); }
  static public String getNamePartNameDB(int displayNum) { return ID2NAME_MAP.getProperty(getNamePartIdDB(displayNum)); }

	/**
	 *	Creates an IMFilterPersonName object
	 */
	public IMFilterPersonName(int filterMode) {
		super(filterMode);
		// Uses the filter of the type registered for "" in the same mode to handle values that are
		// not person-name style.
		m_legacyFilter = IMType.getTypeFor("").getFilter(filterMode);
		m_buseLegacy = "false".equals(IMEnv.getConfigProperty(IMEnv.GUI_CONF, "UsePersonNameFilter", "false"));
		m_buseFullForm = "true".equals(IMEnv.getConfigProperty(IMEnv.GUI_CONF, "UsePersonNameFilter", "false"));
	}


	/** PREF, MID and SUF name parts are hidden unless the full form is
		configured or one of them is restrictive.
	 */
	private String personNameBox(String colid, String value, int filterMode) {
		if(value == null)				 value = "";
		IMFilterPNString fs = new IMFilterPNString();
		try {
			fs.parseFilterString(value);
		} catch (EPException e) {
			try{
				// A value that does not parse is retried as one quoted string; if that fails too,
				// the box is drawn from whatever the filter holds.
				fs.parseFilterString("\""+value+"\"");
			} catch(EPException e1){}
		}
		String eventHandlers = " onFocus='activatedFilter(\""+colid+"\", true)'";
		StringBuffer html = new StringBuffer(4096);
    html.append("<table border=0>\n");
	  html.append("<tr><td nowrap>\n");
		// Checkbox index: strictness 0 to 2, plus 3 when negated, e.g. strictness 1 negated gives
		// 4; -1 ticks none when the value is not PN style.
		int checked = fs.getStrictness();
		if(!IMFilterPNString.isFilterPNStyle(value)) checked = -1;
		else if(fs.isNegated())	checked = checked + 3;
		html.append(getCBPart("src", colid, checked));

    // Stored indices 2, 3 and 4 are middle, prefix and suffix, so a restriction on any short part
    // forces the full form.
    boolean useFullForm = m_buseFullForm || fs.isRestrictive(2) || fs.isRestrictive(3) || fs.isRestrictive(4);
    Properties localizedPartNames = new Properties();

    localizedPartNames.put("pr",LocalizedMessage.getSimpleMessage("PN_PREFIX"));
    localizedPartNames.put("fr",LocalizedMessage.getSimpleMessage("PN_FIRSTNAME"));
    localizedPartNames.put("mi",LocalizedMessage.getSimpleMessage("PN_MIDDLENAME"));
		localizedPartNames.put("la",LocalizedMessage.getSimpleMessage("PN_LASTNAME"));
    localizedPartNames.put("su",LocalizedMessage.getSimpleMessage("PN_SUFIX"));


    for(int j = 0 ; j < 5 ; j++) {
      html.append("</td><td nowrap>");
	    String partName = localizedPartNames.getProperty( PART_ID_LIST[j] );
      // Display positions 0, 2 and 4 are prefix, middle and suffix.
      boolean shortPart = (j == 0 || j == 2 || j == 4);
      StringBuffer sb = new StringBuffer("");
      // display order -> stored part index (prefix and last name are swapped)
      int k = j;
      // Converts the display position to the stored index by swapping 0 and 3, e.g. display 3
      // (last name) reads stored index 0.
      if(k == 0 || k == 3) k = 3-k;
      SharedFilterStringPart[] fsps = fs.getFilterStringParts(k);
      for(int i = 0 ; i < fsps.length ; i++){
        // Several parts of one name part are shown joined by ";".
        if(sb.length() > 0)	sb.append(";");
        sb.append(fsps[i].getContent(false, false));
      }
      String strVal = Helper.htmlEncode(sb.toString());
      if(shortPart && !useFullForm) {
        // A hidden short part still submits "*" under its field name, so process always finds all
        // five fields.
        html.append("<INPUT type=hidden name=\"f"+colid+"pn"+PART_ID_LIST[j]+"\" value=\"*\">&nbsp;\n");
      } else {
        String sizePart = " size=\"12\"";
        if(shortPart) sizePart = " size=\"3\"";
        // The field name "f<colid>pn<id>" is what process reads back.
        html.append(partName+":<br><INPUT type=text name=\"f"+colid+"pn"+PART_ID_LIST[j]+"\" value=\""+strVal+"\""+eventHandlers+sizePart+">&nbsp;\n");
      }
    }

    html.append("</td></tr></table>\n");
    return html.toString();
	}


  // true when the value is to be handled by the legacy filter
	public boolean isLegacy(String initValue) {
		// Legacy is used when the value is null or in neither style and legacy is configured, or
		// whenever the value is search style but not PN style, because && binds tighter than ||.
		return (initValue == null ||
			(!IMFilterString.isFilterSearchStyle(initValue)
			&& !IMFilterPNString.isFilterPNStyle(initValue))) 
			&& m_buseLegacy
      		 || (initValue != null && !IMFilterPNString.isFilterPNStyle(initValue)
			&& IMFilterString.isFilterSearchStyle(initValue));
   }

    /** Builds the html code of the person name filter row.
    */
    public String input(Session session, String colid, String vr, String initValue, 
						Properties extraPar) {
      if(isLegacy(initValue)) {
		 return m_legacyFilter.input(session, colid, vr, initValue, extraPar) ;
	  }
	  String uiName = Helper.htmlEncode(extraPar.getProperty("UIName"), true);
	  StringBuffer result = new StringBuffer("\n<TR>\n");
      result.append("<TD class=BgContrast>&nbsp;&nbsp;"+uiName+" </TD>\n  ");
      // Option entries add an OR column with a select list; without them the name boxes span three
      // columns.
      boolean hasSelect = extraPar.containsKey("OptionsCounter");
      result.append("<TD class=BgShadow "+
                    (hasSelect?"":"colspan=3 ")+
                    "nowrap>\n  "+
                    getRegisterFilterScript(colid));
      result.append( personNameBox(colid, 
				IMFilterPNString.isFilterPNStyle(initValue) ? initValue:null, 
				m_filterMode)+
	  "</TD>\n");
      if(hasSelect)
        {
          result.append("<td align=\"center\" class=BgLight width=\"20\"><i>"+
                        LocalizedMessage.getSimpleMessage("termOR")+
                        "</i></td>\n");
          List<String> selVals = null;

          if (initValue != null)
            {
			   // A value that is not PN style is shown as selections in the list instead.
			   if (!IMFilterPNString.isFilterPNStyle(initValue))
				 {
					 selVals = new ArrayList<String>();
					 IMFilterString fs = new IMFilterString();
						try {
							fs.parseFilterString(initValue); 
							// initial value is going to be in the generatedFilterString format
							// e.g. ~'AV1' or X'ABCDEF01' or nothing (meaning all in the listbox, except for the ones already filtered)
							SharedFilterStringPart[] fsps = fs.getFilterStringParts();
							if(fsps.length > 0) {
								// Negation is carried as a "!" prefix on the first selected value
								// only.
								selVals.add((fs.isNegated()?"!":"")+fsps[0].getContent(true, false));
								for(int i = 1 ; i < fsps.length ; i++)
									selVals.add(fsps[i].getContent(true, false));
							}
						} catch(EPException ime) {
							// If the value does not parse as a filter string, it is split on ';'
							// into selections.
							IMStringTokenizer qfItems = new IMStringTokenizer(initValue, ';');
							while(qfItems.hasMoreTokens()) selVals.add(qfItems.nextToken());
						}
						initValue = null;
				 }
            }
          String optCounter = extraPar.getProperty("OptionsCounter");
          int optNum;
          // A missing or non-numeric counter yields 0 options, as Integer.parseInt's exception is
          // caught.
          try { optNum = Integer.parseInt(optCounter); }
          catch (Throwable t) {
            optNum = 0;
          }
          String[] optVals = new String[optNum];
          for (int i=0; i<optNum; i++)
            {
              // Reads Option_0 to Option_{n-1}; a missing entry becomes "".
              optVals[i] = extraPar.getProperty("Option_"+String.valueOf(i),"");
            }

	      result.append("<td class=BgShadow>"+
	                    IMFilterSelect.selectBox(session, colid, vr, optVals, selVals)+
	                    "</td>");
        } // if hasSelect
      result.append("</TR>\n");
      return result.toString();
    }

  /** derivs will analyze the result of the form submission. Was the default value modified ?
	@return the string to be used in the query, if modified; "" either.
  */
  public String process(String colid, Map<String, String[]> reqPar, Properties extraPar) {
    // The last-name field exists only when the name boxes were rendered, so without it the form
    // came from the legacy filter.
    if(!reqPar.containsKey("f"+colid+"pn"+DBPART_ID_LIST[0]))
      return m_legacyFilter.process(colid, reqPar, extraPar);
    int strictMode = -1;
    // The first ticked strictness box wins; indices above 2 mean negated, e.g. 4 gives negated
    // with strictness 1.
    for(int i = 0; i < IMFilter.CBNAMES.length; i++) {
      if(reqPar.containsKey(IMFilter.getCBName("src", colid, i))) { strictMode = i; break; }
    }
    // No strictness box means the select-list form was used.
    if(strictMode == -1) {
      Helper.DEBUG("IMFilterPersonName.process", "select style, redirecting to IMFilterSelect");
      String result = IMFilterSelect.process2(colid, reqPar, extraPar);
      Helper.DEBUG("IMFilterPersonName.process", "returning "+result);
      return result;
    }
    Helper.DEBUG("IMFilterPersonName.process", "search style");
	
    IMFilterPNString fs = new IMFilterPNString();
    boolean isNegated = (strictMode > 2);
    fs.setNegated(isNegated);
    fs.setStrict((isNegated)?(strictMode - 3):strictMode);
  
    // The loop index i follows the database order, so field ids and stored indices line up with
    // the display-to-stored mapping in personNameBox.
    for(int i = 0 ; i < 5 ; i++) {
      String prefix = "f"+colid+"pn"+DBPART_ID_LIST[i];
      // Takes the first value and expects all five fields to be present, which the hidden inputs
      // ensure.
      String qfVal = reqPar.get(prefix)[0];
      boolean initialized= false;
      // Runs at least once, so an empty field still adds one part; each pass consumes one unquoted
      // part and returns the rest.
      while(qfVal.length() > 0 || !initialized) {
        initialized = true;
        IMFilterStringPart fsp = new IMFilterStringPart(fs);
        qfVal = fsp.parseUnquotedFilterStringPart(qfVal);
        fs.addFilterStringPart( i, fsp );
      }
    }
    return fs.generateFilterString();
  }
	
}
