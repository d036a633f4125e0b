/*
 * Renders and processes a query field that pairs a free-text search box with an optional
 * multi-select list, delegating the HTML and filter-string work to a search filter and a select
 * filter created in the constructor. In input, an initial value that is not search-style is routed
 * to the select list as preselected options, and the search box starts empty. process joins the
 * select result and the search result, in that order.
 */
package mellevex.filters;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;
import mellevex.util.IMStringTokenizer;
import mellevex.util.LocalizedMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
* This is the class for search fields that have a select box next to them.
*
* @see IMFilterSearch
* @see IMFilterSelect
*/
public class IMFilterSearchSelect extends IMFilter
{ 
  private final IMFilterSearch         m_searchFilter;
  private final IMFilterSelect         m_selectFilter;

  //-- constructors ----------------------------------------------------------
  /**
  * Creates new instance.
  */
  public IMFilterSearchSelect (int filterMode)
  { super (filterMode);
    m_searchFilter = new IMFilterSearch (filterMode);
    m_selectFilter = new IMFilterSelect (0);
  }// IMFilterSearchSelect

  //-- input -----------------------------------------------------------------
  /**
  * Outputs HTML for queryfield input.
  */
  public String input (Session session, String fid, String vr, String initVal, Properties extraPar)
  { List<String> selVals = null;
    // A parsed filter string gives one entry per part, with "!" prefixed to the first when
    // negated; selectBox reads that "!" to tick its negated checkbox. If parsing throws, the raw
    // value is split on ';', so "A;B" gives [A, B].
    if ((initVal!=null) && (!IMFilterString.isFilterSearchStyle (initVal)))
    { selVals = new ArrayList<String>();
      IMFilterString fs = new IMFilterString();
      try
      { fs.parseFilterString (initVal);
        SharedFilterStringPart[] fsps = fs.getFilterStringParts();
        if (fsps.length > 0)
        { selVals.add ((fs.isNegated()?"!":"")+fsps[0].getContent(true,false));
          for (int i=1; i<fsps.length; i++)
            selVals.add (fsps[i].getContent(true,false));
        }
      } catch (EPException ime)
      { IMStringTokenizer qfItems = new IMStringTokenizer (initVal, ';');
        while (qfItems.hasMoreTokens())
        { selVals.add (qfItems.nextToken());
        }
      }
      // Clearing the value keeps the search box empty, so a value shown as selected options is not
      // repeated as search text.
      initVal = null;
    }
    // choose selectbox for multi-value fields only
    String optCounter = extraPar.getProperty ("OptionsCounter");
    int optNum;
    // A missing or non-numeric OptionsCounter (parseInt of null also throws) yields zero options,
    // and then no select column is rendered.
    try
    { optNum = Integer.parseInt (optCounter);
    } catch (Throwable t)
    { optNum = 0;
    }
    String[] optVals = new String[optNum];
    // Options come from Option_0 to Option_(n-1); a missing key becomes an empty string.
    for (int i=0; i<optNum; i++)
    { optVals[i] = extraPar.getProperty ("Option_"+String.valueOf (i),"");
    }
    boolean hasSelect = (optNum>0);
    String uiName = Helper.htmlEncode (extraPar.getProperty("UIName"), true);

    StringBuffer html = new StringBuffer();
    html.append ("\n<TR>\n  ");
    html.append ("<TD class=BgContrast>&nbsp;&nbsp;").append(uiName+getRegisterFilterScript (fid)).append(" </TD>\n  ");
    html.append ("<TD class=BgShadow nowrap>\n  ");
    html.append (IMFilterSearch.searchBox (fid, initVal, m_filterMode));
    html.append ("</TD>\n");
    if (hasSelect)
    { html.append ("<TD class=BgLight width=20 align=center><I>"+LocalizedMessage.getSimpleMessage ("MELLEVEX_IMFILTER_OR")+"</I></TD>\n  ");
      html.append ("<TD class=BgShadow nowrap>\n  ");
      html.append (IMFilterSelect.selectBox (session, fid, vr, optVals, selVals));
      html.append ("</TD>\n");
    }
    html.append ("</TR>\n");
    return html.toString();
  }// input

  /**
  * Returns the select filter result followed by the search filter result.
  */
  public String process (String fid, Map<String,String[]> reqPar, Properties extraPar)
  { return m_selectFilter.process (fid, reqPar, extraPar) + m_searchFilter.process (fid, reqPar, extraPar);
  }// process
}// IMFilterSearchSelect
