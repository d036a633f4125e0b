/*
 * Renders a field that holds several values as HTML: a hidden input with the current value, a
 * hidden "qo_" input with the value as first loaded, a visible text box or textarea, a popup
 * button, and a script call that registers a client-side handler. checkProperties must run before
 * getHtml, because it sets the field pointer, the sizes, the separators and the range source that
 * rendering reads. Outside editing mode, or when the data source reports the field as not
 * editable, only the HTML-encoded value is returned.
 */
package mellevex.layout.macro.input;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.StudyDataSource;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.util.Button;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

public class MultiValueInputMacro extends InputMacro
{
	private static final String VALUESEPARATOR="valueseparator";
	private static final String DISPLAYSEPARATOR="displayseparator";
	private static final String ISUNIQUE="isunique";
	private static final String SELECTMAXSIZE="selectmaxsize";
	
	protected FieldPointer m_field=null;
	private int m_iSelectMaxSize=10;  // 10 is default
	
	/**
	 * checkProperties sets exactly one of these two, depending on whether the range starts with
	 * "FILE:" or "DB:"; the other stays null.
	 */
	private String m_sRangeFile=null;
	private String m_sRangeColid=null;
	/**
	 * A backslash is the default separator between stored values and a semicolon the default for
	 * display; checkProperties may replace either with a single character.
	 */
	private char   m_valueSeparator='\\';
	private char   m_displaySeparator=';';
	
	private int    m_iCols=35;
	private int    m_iRows=1;
	
	private boolean m_isUnique=true;

	public MultiValueInputMacro(LayoutPart parent)
	{
		super(parent);
	}
	
	protected String getValue(JspSession js, LayoutDataSource dataSource)
	{
		return dataSource.getValue(m_field);
	}

	public String getFocusID(JspSession js, DBLayoutDataSource dataSource)
	{
		// This ID must match the id given to the visible text box or textarea in getHtml.
		return dataSource.getFormInputName(js, m_field) + "_mviTxt";
	}

	protected String getFieldName() 
	{
		// Falls back to the raw field id when no UI name is found.
		String result=getFieldUIName(m_field.m_sfieldID);
		if (result!=null) return result;
		return m_field.m_sfieldID;
	}

	public FieldPointer getFieldPointer()
	{
		return new FieldPointer(m_field); 
	}

	public void checkProperties(JspSession js) throws IMException 
	{
		String id=getID();
		if (id==null) id=""; else id=" "+id;
		
		String dataLink=getProperty("content");
		if (dataLink==null)
			throw new IMException(
				"Required property \"content\" missing in "+
				this.getClass().getName()+" "+id+"!");
	
		try 
		{
			// If the content link cannot be resolved through this macro, it is split at the first
			// underscore, so "pat_name" gives source "pat" and field "name"; a link with no
			// underscore gets an empty source.
			m_field=new FieldPointer(this,dataLink);
		} catch (IMException e) {
			String src="";
			String fld=dataLink;
			int p=dataLink.indexOf("_");
			if (p>=0)
			{
				src=dataLink.substring(0,p);
				fld=dataLink.substring(p+1);
			}
			m_field=new FieldPointer(src,fld);
		}
		
		// A missing property makes parseInt throw NumberFormatException, so absent or non-numeric
		// cols, rows and selectmaxsize keep their defaults of 35, 1 and 10.
		try{ m_iCols=Integer.parseInt(getProperty("cols")); }
		catch(NumberFormatException nfe) {}

		try{ m_iRows=Integer.parseInt(getProperty("rows")); } 
		catch(NumberFormatException nfe) {}

		try{ m_iSelectMaxSize=Integer.parseInt(
				getProperty(SELECTMAXSIZE)); } 
		catch(NumberFormatException nfe) {} // just no SELECTMAXSIZE value found
		
		String sep=getProperty(VALUESEPARATOR); 
		if (sep!=null)
		{
			// A separator longer than one character is URL-decoded, so "%3B" becomes ";"; after
			// that it must be exactly one character, otherwise an IMException is thrown, and an
			// empty value also fails.
			if (sep.length()>1) sep=Helper.URLDecodeUTF8(sep);
			if (sep.length()!=1)
			
				throw new IMException("Invalid value \""+
					getProperty(VALUESEPARATOR)+"\" for property "+
					VALUESEPARATOR+" in "+
					this.getClass().getName()+" "+id+"!");
			else m_valueSeparator=sep.charAt(0); 
		}
		
		sep=getProperty(DISPLAYSEPARATOR); 
		if (sep!=null)
		{
			if (sep.length()>1) sep=Helper.URLDecodeUTF8(sep);
			if (sep.length()!=1)
			
				throw new IMException("Invalid value \""+
					getProperty(DISPLAYSEPARATOR)+"\" for property "+
					DISPLAYSEPARATOR+" in "+
					this.getClass().getName()+" "+id+"!");
			else m_displaySeparator=sep.charAt(0); 
		}
		
		// Uniqueness stays on only when the property is exactly "true"; a missing property turns
		// it off, even though the field starts as true.
		m_isUnique="true".equals(getProperty(ISUNIQUE));
		
		String range=getProperty("range");
		if (range==null || range.length()==0)
			throw new IMException(
				"The required property \"range\" is missing in "+
				this.getClass().getName()+id);
		if (range.startsWith("FILE:")) 
		{
			// An empty file name falls back to the field id, and ".lst" is added when missing, so
			// "FILE:codes" becomes "codes.lst".
			m_sRangeFile=range.substring(5);
			if (m_sRangeFile.length()<1) m_sRangeFile=m_field.m_sfieldID;
			if (!m_sRangeFile.endsWith(".lst")) m_sRangeFile+=".lst";
		}
		else if (range.startsWith("DB:"))
		{
			// An empty column after "DB:" uses the content field itself; the stored value is the
			// form input name composed for instance "x".
			m_sRangeColid=range.substring(3);
			FieldPointer rangeFP=m_field;
			if (m_sRangeColid.length()>0)
				rangeFP=new FieldPointer(this,m_sRangeColid,true);
			m_sRangeColid=
				new FieldInstancePointer(rangeFP,"x").composeFormInputName();
		}
		else 
			throw new IMException(
				"The required property \"range\" is malformed ("+range+
				") in "+
				this.getClass().getName()+id);
	}

	public void init(JspSession js) throws IMException {}

	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID)
	{
		if(!operatingMode.equals(EDITING) ||
		   !dataSource.isEditable(js, m_field))
			return Helper.htmlEncode(getValue(js, dataSource));
		
		StringBuilder result=new StringBuilder();
		
		String inputID=dataSource.getFormInputName(js, m_field);
                // For study data sources only the name gets the "qe_" prefix, while the id stays
                // unprefixed, so the script can still find the element by inputID.
                String inputNamePrefix = (dataSource instanceof StudyDataSource) ? "qe_" : ""; 
		result.append("<nobr><input type=hidden name='"+inputNamePrefix+inputID+"' value='"+
						   Helper.htmlEncode(getValue(js, dataSource))+"' id='"+inputID+"'>\n");
                // input to hold original value of input as it was loaded
                String origValue = getValue(js, dataSource);
                // Entry data sources supply the value as first loaded, with null turned into an
                // empty string; other sources reuse the current value.
                if (dataSource instanceof EntryLayoutDataSource) {
                     EntryLayoutDataSource elds = (EntryLayoutDataSource) dataSource;
                     origValue = elds.getOriginalValue(js, m_field);
                     if (origValue == null) {  // faking this nulls to empty string
                         origValue = "";
                     }
                }
                result.append("<input type=hidden name='qo_"+inputID+"' value='"+
                                        Helper.htmlEncode(origValue)+"'>\n");
		
		String onChangePart=" onchange=\"multiSelectHandlers['"+
		                    JSHelper.jsEncode(inputID)+
		                    "'].updateHidden(event)\"";
		
		// One row gives a single-line text input, more rows a textarea; both start empty.
		if(m_iRows==1)
			result.append(
				"<input type=text size='"+m_iCols+
				"' value='' id='"+inputID+"_mviTxt'"+onChangePart+">\n");
		else
			result.append(
				"<textarea cols='"+m_iCols+"' rows='"+m_iRows+
				"' id='"+inputID+"_mviTxt'"+onChangePart+"></textarea>\n");
		
		result.append(
			Button.getJsImage(js.m_browserInfo, "dotdot", 18, 18,				
				JSHelper.jsEncode(" align=top title=\""+
					LocalizedMessage.getSimpleMessage("SELECT_VALUES")+
					"\" onclick=\"multiSelectHandlers['"+
					JSHelper.jsEncode(inputID)+"'].showPopup(event)\""))); 
					
		// The arguments go in a fixed order: input id, range file, range column, value separator,
		// display separator, uniqueness flag, maximum list size. The onchange and button handlers
		// look up multiSelectHandlers by the same input id.
		result.append(
			"</nobr><SCRIPT language=\"JavaScript\">registerMSH( "+
			JSHelper.toJSON(inputID)+
			", "+JSHelper.toJSON(m_sRangeFile)+
			", "+JSHelper.toJSON(m_sRangeColid)+
			", "+JSHelper.toJSON(m_valueSeparator)+
			", "+JSHelper.toJSON(m_displaySeparator)+
			", "+m_isUnique+
			", "+m_iSelectMaxSize+
			");</SCRIPT>\n");
		return result.toString();
	}

	/** generate a clone of this instance. Please clone all properties and
	 *  complex instance members, but keep references to other instances 
	 *  pointing to their original targets.
	 *  @param parent new parent for cloned macro instance
	 *  @return clone of this instance with new parent set
	 */
	protected LayoutPart createCloneInstance(LayoutPart parent) 
	{
		return new MultiValueInputMacro(parent);
	}
}
