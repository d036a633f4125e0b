/*
 * Renders a Back link that navigates to the request's cBack URL when that URL passes
 * isNavigableUrl, and otherwise calls history.back(). The target is escaped for a single-quoted
 * JavaScript string inside an HTML attribute. Linux browsers get a javascript: href, while others
 * get a "#" href with an onClick that returns false.
 */
package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

public class BackButtonMacro extends ButtonMacro
{
	public BackButtonMacro(LayoutPart parent)
	{
		super(parent);
	}
	
	// Escapes a value for a single-quoted JavaScript string inside an HTML attribute
	private static String escapeJsInAttribute(String value)
	{
		// Backslashes are doubled before quotes are escaped, so the backslash added for ' is not
		// doubled again. HTML entities are then applied with & first.
		String js=value.replace("\\","\\\\").replace("'","\\'");
		return js.replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;");
	}
	
	// Accepts relative URLs and absolute http(s) URLs as navigation targets
	private static boolean isNavigableUrl(String url)
	{
		// Scans until the first '/', '?', '#' or ':'. If a path, query or fragment character comes
		// first there is no scheme, so "/cases/x" and "page?a=1:2" pass. If ':' comes first,
		// characters at or below space are dropped and the rest lowercased, so " HTTPS:" passes
		// but "javascript:" fails. A string with none of these characters passes.
		for(int i=0;i<url.length();i++)
		{
			char c=url.charAt(i);
			if(c=='/' || c=='?' || c=='#')
				return true;
			if(c==':')
			{
				StringBuilder scheme=new StringBuilder();
				for(int j=0;j<i;j++)
				{
					char s=url.charAt(j);
					if(s>' ')
						scheme.append(s);
				}
				String name=scheme.toString().toLowerCase();
				return "http".equals(name) || "https".equals(name);
			}
		}
		return true;
	}
	
	public void init(JspSession js) throws IMException
	{
	}
	
	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID)
	{
		String cancel="";
		String backURL= js.getRequestVal("cBack");
		if(backURL!=null && backURL.length()>0 && isNavigableUrl(backURL))
		{
		    cancel = "document.location='" + escapeJsInAttribute(backURL) + "'";
		}
		else
	 	{
	 	    cancel="history.back()";
	 	}
		    
		
		StringBuilder result=new StringBuilder();
 		if (js.m_browserInfo.isLinux())
		{
 			// In the href form, % is encoded as %25 so that the browser's URL decoding of the
 			// javascript: URL gives back the original text.
 			result.append(prefix+"<A href=\"javascript:" + cancel.replace("%","%25") + "\" ");
 		}
		else
		{
 			result.append(prefix+"<A href=\"#\" onClick=\"" + cancel + "; return false;\" ");
		}
		result.append("onMouseOver=\"window.status='Back'; return true;\">");
 				
 		if(getRoot().preferGraphicButtons())
		{
			result.append(prefix+JSHelper.getJsButton(js.m_browserInfo,"/art/b/backButton.gif",LocalizedMessage.getSimpleMessage("BUTTON_BACK_TITLE")));
		}
		else
		{
			result.append(JSHelper.getJsLocalizedButton( "BUTTON_BACK","BUTTON_BACK_TITLE", false));
		}
		result.append("</A>\n");
		
		return result.toString();
	}

	
 	
	public void checkProperties( JspSession js ) throws IMException
	{
	}
 	
	protected LayoutPart createCloneInstance(LayoutPart parent)
	{
		return new BackButtonMacro(parent);
	}
	
}
