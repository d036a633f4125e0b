/*
 * Builds a URL from the macro's absUrl or relUrl property, prefixing a relative one with the
 * request host, and fills its placeholders from the data source. For a notify data source
 * $$listname$$ is replaced first, then each $$field$$ is looked up through a FieldPointer and
 * written URL-encoded. checkProperties rejects a macro that has neither property.
 */
package mellevex.layout.macro.url;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.NotifyDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.util.Helper;

public class GenericURLMacro
	extends URLMacro
{
	private static final String RELATIVEURL="relUrl";
	private static final String ABSOLUTEURL="absUrl";
	
	/**
	 * Replaces every $$field$$ placeholder in the text with the URL encoded value of the field.
	 */
	public static String substituteFieldsURLEncUtf8(Session session, LayoutPart container, String text, LayoutDataSource dataSource)
	{
		if(text == null) return(null);
		StringBuffer txt = new StringBuffer(64);
		int pos=0;
		
		try
		{
			int p;
			int q;
			// Each pass copies the text between the last placeholder and this one, then the
			// encoded value; e.g. "a$$X$$b" gives p=1, q=4 and field "X", appends "a" and the
			// value, sets pos=6, and the tail "b" is added after the loop.
			while(-1 != (p = text.indexOf("$$", pos)))
			{
				q = text.indexOf("$$", p+2);
				String fld = text.substring(p+2, q);
				FieldPointer fp = new FieldPointer(container, fld);
				String val = dataSource.getValue(session, fp); 
				txt.append(text.substring(pos, p));
				// A null value drops the placeholder entirely instead of writing any text for it.
				if(val != null)
					txt.append(Helper.URLEncodeUTF8(val));
				pos = q+2;
			}
		}
		catch(Throwable th)
		{
			// Other throwables end the scan quietly; the text from pos onward, placeholders
			// included, is still appended below.
			if(th instanceof RuntimeException) throw((RuntimeException)th);
		}
		if(pos < text.length())
			txt = txt.append(text.substring(pos));
		return(txt.toString());
	}	

	@Override
	public void checkProperties(JspSession js)
		throws IMException
	{
		String id = getID();
		if(id == null)
			id = "";
		else
			id = " " + id;
		String url = getUrl(null);
		if(url == null)
			throw(new IMException(
				"Required property \"" + ABSOLUTEURL + "\" or \"" + RELATIVEURL + 
					"\" missing in GenericURLMacro " + id + "!"));
	}
	
	public String getUrl(String host)
	{
		String url = getProperty(ABSOLUTEURL);
		if(url == null)
		{
			url = getProperty(RELATIVEURL);
			if(url != null && host != null)
				url = host + url;
		}
		return(url);
	}

	public GenericURLMacro(LayoutPart parent)
	{
		super(parent);
	}

	public String getCompiledUrl(Session session, LayoutDataSource dataSource, String host)
	{
		String url = getUrl(host);
		//substitute the $$listname$$ in case of NotifyDataSource
		if(dataSource instanceof NotifyDataSource)
		{
			// Replaced before field substitution so the loop below never looks up a field named
			// listname.
			if(url.contains("$$listname$$"))
				url = Helper.replace(url, "$$listname$$", Helper.URLEncodeUTF8(((NotifyDataSource)dataSource).getList()));
		}
		return(substituteFieldsURLEncUtf8(session, this, url, dataSource));
	}

	@Override
	protected LayoutPart createCloneInstance(LayoutPart parent)
	{
		return(new GenericURLMacro(parent));
	}

	@Override
	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource,String renderID)
	{
		return(getCompiledUrl(js.m_session, dataSource, getURLHost(js)));
	}
	
}
