/*
 * Produces a URL from a configured property and fills in field placeholders from a data source.
 * getUrl takes the absolute property if it is set; otherwise it takes the relative one and puts
 * the host in front. getCompiledUrl replaces the list placeholder for notification sources and
 * passes the rest to substituteFieldsURLEncUtf8, which URL-encodes each field value.
 * checkProperties only checks that one of the two properties exists.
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

public class GenericURLMacro  extends URLMacro {
	private static final String RELATIVEURL="relUrl";
	private static final String ABSOLUTEURL="absUrl";

	/**
	 * Copies the text between $$name$$ markers and replaces each marker with the UTF-8 URL-encoded
	 * value that the data source returns for that field, looked up relative to container. A null
	 * value drops the marker, so "a?x=$$f$$&y=1" with no value for f becomes "a?x=&y=1". Null text
	 * returns null.
	 */
	public static String substituteFieldsURLEncUtf8(Session session, LayoutPart container, String text, LayoutDataSource dataSource) {
		if (text==null) return null;

		StringBuffer txt=new StringBuffer(64);
		int p,q,pos=0;
		try {
			while (-1!=(p=text.indexOf("$$",pos))) {
				q=text.indexOf("$$",p+2);
				String fld=text.substring(p+2, q);

				FieldPointer fp=new FieldPointer(container, fld);

				String val=dataSource.getValue(fp);

				txt.append(text.substring(pos, p));
				if (val!=null) {
					txt.append(Helper.URLEncodeUTF8(val));
				}

				// Moves pos past the closing marker so the next search starts after the field that
				// was just handled.
				pos=q+2;
			}
		} catch (Throwable th) {
			/*
			 * Runtime exceptions bubble up to the caller; any other
			 * throwable is swallowed.
			 */
			if (th instanceof RuntimeException) {
				throw (RuntimeException)th;
			}
		}
		// Appends the text after the last marker, or the whole text when it had no markers.
		if (pos<text.length()) {
			txt=txt.append(text.substring(pos));
		}

		return txt.toString();
	}
	
	public void checkProperties(JspSession js) throws IMException {
		String id=getID();
		if (id==null) id="";
		else id=" "+id;
		
		// A null host adds no prefix, so this only tests whether either property is present.
		String url=getUrl(null);
		if (url==null) {
			throw new IMException("Required property \""+ABSOLUTEURL+"\" or \""+RELATIVEURL+"\" missing in GenericURLMacro "+id+"!");
		}
	}

	public String getUrl(String host) {
		String url=getProperty(ABSOLUTEURL);
		if (url==null) {
			url=getProperty(RELATIVEURL);
			if (url!=null && host != null) {
				url=host+url;
			}
		}
		return url;
	}

	public GenericURLMacro(LayoutPart parent) {
		super(parent);
	}

	public String getCompiledUrl(Session session, LayoutDataSource dataSource, String host) {
		String url=getUrl(host);
		if (dataSource instanceof NotifyDataSource) {
			// Replaced here before the generic pass, so the field lookup never sees $$listname$$
			// as a field.
			if (url.contains("$$listname$$")) {
				url=Helper.replace(url,"$$listname$$",Helper.URLEncodeUTF8(((NotifyDataSource)dataSource).getList()));
			}
		}
		return substituteFieldsURLEncUtf8(session, this, url, dataSource);
	}

	protected LayoutPart createCloneInstance(LayoutPart parent) {
		return new GenericURLMacro(parent);
	}

	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode,	LayoutDataSource dataSource, String renderID) {
		return getCompiledUrl(js.m_session, dataSource, getURLHost(js));
	}
}
