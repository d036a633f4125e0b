/*
 * Edits a date and a time held in two fields of the same source as one input pair. checkProperties
 * parses content such as "SOURCE_Date+Time" into m_dateField and m_timeField. getHtml joins the
 * stored values into one string with "_" between date and time. In editable editing mode it splits
 * that string again with IMTypeDA_TM.parseDateTime and renders a date input and a time input, each
 * registered with client script. Otherwise it formats the string with the DA_TM type. Focus,
 * editability and the field name all use the date field.
 */
package mellevex.layout.macro.input;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDA;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.types.date.IMTypeTM;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DateTimeInputMacro extends InputMacro  {

	public DateTimeInputMacro(LayoutPart r) { super(r); }

	protected static final Map<String, Object> PROPERTYMAP = new HashMap<String, Object>();
	private FieldPointer m_dateField, m_timeField;

	/**
	 * Analyzes the reference property.
	 *
	 * @pre		content="BASICDATA_DatePerformed+TimePerformed"
	 * @post	m_dateField and m_timeField are initialized
	 */
	public void checkProperties(JspSession js) throws IMException {

		String id = getID();
		if (id == null) id = ""; else id = " " + id;

		String datalink = getProperty("content");
		if (datalink == null) {
			throw new IMException("Required property \"content\" missing in TextAreaInputMacro" + id + "!");
		}

		// With no underscore the source stays empty and the whole string is the field list.
		String source="", fields = datalink;

		// The split is at the first underscore, then at the first plus. For example,
		// "BASICDATA_DatePerformed+TimePerformed" gives source "BASICDATA", date "DatePerformed"
		// and time "TimePerformed". A missing plus throws.
		int p = datalink.indexOf("_");
		if( p>=0 ) { source = datalink.substring(0, p); fields = datalink.substring(p+1); }

		p = fields.indexOf("+");
		if( p<0 )
			throw new IMException("Property \"content\" is malformed in DateTimeInputMacro" + id + ": "+datalink);

		m_dateField = new FieldPointer(source, fields.substring(0,p));
		m_timeField = new FieldPointer(source, fields.substring(p+1));
	}

	public void init(JspSession js) throws IMException {

	}

	/** overrides Generate Html. */
	public String getHtml(JspSession js, String offset, OperatingMode operationMode,
			LayoutDataSource dataSource, String prefix) {

		// A missing date becomes an empty string. A null time is kept, so the "_" and time part
		// are then left out.
		String recDate = dataSource.getValue(m_dateField, "");
		String recTime = dataSource.getValue(m_timeField);

		String date =IMType.getTypeFor("DA" ).canonize( recDate );

		if( recTime != null  )
			date += "_"+ IMType.getTypeFor( "DA" ).canonize( recTime );

		// Editing has to be true while batch approving is excluded by strict match. Editability is
		// checked only on the date field, and the time input follows it.
		if (		operationMode.equals(EDITING) &&
				!operationMode.equalsStrict(BATCHAPPROVING) &&
				dataSource.isEditable(js.m_session, m_dateField)) {
			StringBuilder result = new StringBuilder();
			try {

				String format = "mm/dd/yyyy hh:mm";

				result.append("&nbsp;");

				// Element 0 fills the date input and element 1 the time input.
				String[] datetime = IMTypeDA_TM.parseDateTime(date);
				// The format text is only a hover hint on the wrapping anchor. It doesn't control
				// parsing.
				result.append( offset + "<a alt=\"" + format + "\" title=\"" + format + "\">" );

				result.append(
					((IMTypeDA)IMType.getTypeFor("DA")).inputShort(
						dataSource.getFormInputName(js.m_session, m_dateField),
						datetime[0],
						false, null
					) + "&nbsp;" +

					IMTypeTM.getReportTimeInput(
						dataSource.getFormInputName(js.m_session, m_timeField),
						datetime[1]
					)
				);

				result.append(offset + "</a>");
				// Both inputs are registered under their own form names, as types DA and TM.
				result.append("<script language=javascript>registerInput(\""+dataSource.getFormInputName(js.m_session, m_dateField)+"\",\"DA\");" +
						"registerInput(\""+dataSource.getFormInputName(js.m_session, m_timeField)+"\",\"TM\");</script>");


				return result.toString();

			}
			catch( IOException e) {}
		}

		// Read-only and non-editable output, which is the same combined string formatted for
		// reports.
		String reportDateTime = (  IMType.getTypeFor("DA_TM")).displayReport(js.m_session, date);

		return reportDateTime;
	}

	/**
	 * Returns the ID for to focus on
	 */
	public String getFocusID( JspSession js, DBLayoutDataSource	dataSource ) {
		if (dataSource.isEditable(js.m_session, m_dateField))
			return ((IMTypeDA)IMType.getTypeFor( "DA" )).getInputFocusID(
				dataSource.getFormInputName(js.m_session, m_dateField));

		return null;
	}

	/**
	 * Overrides.
	 */
	protected String getFieldName() {
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		return tb.getUiName(m_dateField.m_sfieldID);
	}

	/**
	 * Overrides.
	 */
	protected String getValue(JspSession js, LayoutDataSource dataSource) {
		// Joins the two raw values directly, without the "_" separator used in getHtml.
		return dataSource.getValue(m_dateField)+dataSource.getValue(m_timeField);
	}

	/**
     * Returns date field pointer.
     */
	public FieldPointer getFieldPointer() { return new FieldPointer(m_dateField); }

	/**
	 * Creates a new instance of this macro for cloning.
	 */
	protected LayoutPart createCloneInstance(LayoutPart newParent) {
		return new DateTimeInputMacro(newParent);
	}
}
