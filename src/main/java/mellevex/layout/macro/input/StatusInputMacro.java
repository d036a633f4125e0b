/*
 * Renders the status field of the "addendum" source together with hidden inputs for its sopiuid
 * and typeid fields, followed by a script block that registers those inputs with page-level
 * JavaScript. Outside EDITING mode, or when a report data source reports itself final, only the
 * prefix and a non-breaking space are returned. In batch-approving mode the status is carried by
 * two hidden inputs holding the value mapped by IMTypeISTI.getPBStatus. In every other mode the
 * ISTI type's own input widget is rendered and its onchange is wired to doChange. checkProperties
 * sets the horizontal flag that getHtml later passes to that widget.
 */
package mellevex.layout.macro.input;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.ReportDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.IMType;
import mellevex.types.enumeration.IMTypeISTI;

public class StatusInputMacro extends InputMacro
{
	public StatusInputMacro( LayoutPart parent )
	{
		super( parent );
	}

	/**
	 * All three pointers address the addendum source, and STATID is also the pointer this macro
	 * exposes through getFieldPointer.
	 */
	private static final FieldPointer SOPIUID = new FieldPointer( "addendum", "sopiuid" );
	private static final FieldPointer TYPEID  = new FieldPointer( "addendum", "typeid" );
	private static final FieldPointer STATID  = new FieldPointer( "addendum", "statid" );

	@Override
	public void checkProperties( JspSession js ) throws IMException
	{
		// Only the exact string "true" enables the horizontal layout, so an absent property or any
		// other value leaves it false.
		m_horizontal = "true".equals( getProperty( "horizontal" ) );
	}

	private boolean m_horizontal = false;


	@Override
	public void init( JspSession js ) throws IMException {}


	@Override
	public String getHtml( JspSession js, String prefix, OperatingMode operationMode, LayoutDataSource dataSource, String renderID )
	{
		// Batch mode is tested with equalsStrict, but the guard below uses equals( EDITING ), so
		// batch output appears only when the mode also passes that EDITING check.
		boolean batchApproving = operationMode.equalsStrict( LayoutPart.BATCHAPPROVING );

		if( !operationMode.equals( EDITING ) ||
		    (dataSource instanceof ReportDataSource && ((ReportDataSource) dataSource).isFinal( js.m_session ))
		)
			return prefix + "&nbsp;";

		// The Admin right is passed straight to the ISTI widget, while the Report right is passed
		// inverted as its fourth argument.
		boolean bAdminRight   = js.hasRight( PacsRight.Admin );
		boolean bApproveRight = js.hasRight( PacsRight.Report );

		// Defaults apply when the field has no value, and typeID is upper-cased, so a stored
		// "amendment" is emitted as "AMENDMENT"; sopiuid has no default and may be null.
		String   statusID = dataSource.getValue( js, STATID, "CREATED" );
		String   typeID   = dataSource.getValue( js, TYPEID, "AMENDMENT" ).toUpperCase();
		String   sopiuid  = dataSource.getValue( SOPIUID );
		String   result   = "";

		// This one form name is reused for the visible or hidden status input, its "_orig" sibling
		// and the saveForm reference in the script.
		String statidFIN = dataSource.getFormInputName( js, STATID );

		if( batchApproving )
		{
			String pbStatus = IMTypeISTI.getPBStatus( statusID );

			// Both hidden inputs start with the same mapped status, so the "_orig" copy keeps the
			// value the page was rendered with.
			result += prefix + "<INPUT TYPE=HIDDEN NAME=\"" + statidFIN + "\" id=\"" + statidFIN + "\" VALUE=\"" + pbStatus + "\">\n";
			result += prefix + "<INPUT TYPE=HIDDEN NAME=\"" + statidFIN + "_orig\" id=\"" + statidFIN + "_orig\" VALUE=\"" + pbStatus + "\">\n";
		}
		else
			result += prefix + ((IMTypeISTI) IMType.getTypeForColid( "ISTI" )).input( js.m_session, statidFIN, statusID, !bApproveRight, bAdminRight, m_horizontal ) + "\n";

		// The sopiuid hidden input and its registration below are emitted only when a value
		// exists, whereas typeid is always emitted.
		if( sopiuid != null )
			result += prefix + "<INPUT TYPE=HIDDEN NAME=\"" + dataSource.getFormInputName( js, SOPIUID ) + "\" id=\"" + dataSource.getFormInputName( js, SOPIUID ) + "\" VALUE=\"" + sopiuid + "\">\n";

		result += prefix + "<INPUT TYPE=HIDDEN NAME=\"" + dataSource.getFormInputName( js, TYPEID ) + "\" id=\"" + dataSource.getFormInputName( js, TYPEID ) + "\" VALUE=\"" + typeID + "\">\n";

		result += prefix + "<SCRIPT language=\"JavaScript\">\n";
		// Script lines get one extra indent step, and unIndent restores the original prefix before
		// the closing tag is written.
		prefix = indent( prefix );

		// The onchange hookup is skipped in batch mode because no visible status input is rendered
		// there.
		if( !batchApproving )
			result += prefix + "self.document.saveForm." + statidFIN + ".onchange = doChange;\n";

		if( sopiuid != null )
			result += prefix + "registerHidden('" + dataSource.getFormInputName( js, SOPIUID ) + "');\n";

		result += prefix + "registerHidden('" + dataSource.getFormInputName( js, TYPEID ) + "');\n";

		if( batchApproving )
		{
			result += prefix + "registerHidden('" + statidFIN + "');\n";
			result += prefix + "registerHidden('" + statidFIN + "_orig');\n";
		}

		prefix = unIndent( prefix );
		result += prefix + "</SCRIPT>\n";

		return result.toString();
	}



	@Override
	protected String getFieldName()
	{
		return "status";
	}


	@Override
	protected String getValue( JspSession js, LayoutDataSource dataSource )
	{
		// Returns the constant "X" whatever the data source holds.
		return "X";
	}


	@Override
	public FieldPointer getFieldPointer()
	{
		// Hands out the shared static pointer itself rather than a copy.
		return STATID;
	}



	@Override
	public String getFocusID( JspSession lockid, DBLayoutDataSource dataSource )
	{
		return null;
	}


	@Override
	protected LayoutPart createCloneInstance( LayoutPart aParent )
	{
		// The new instance starts with the horizontal flag false until its own checkProperties
		// runs.
		return new StatusInputMacro( aParent );
	}
}
