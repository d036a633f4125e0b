/*
 * Renders the addendum transcriber. In editable EDITING mode it is a select list built from
 * GetpbsToolbox.getTranscriptionists; otherwise it is plain display text. Each list entry is an
 * array whose element 0 is the name used as option value and label, and whose element 1 is an id
 * used in option ids. Selection matches by stored id when one exists and by name otherwise. A
 * stored transcriber that matches no entry is appended as an extra selected option. After the
 * select come a hidden "_authorID" input carrying the selected id and a script that registers both
 * inputs and writes a "qo_" hidden holding the stored name.
 */
package mellevex.layout.macro.input;

import mellevex.exception.IMException;
import mellevex.jsputil.GetpbsToolbox;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.string.IMTypePN;
import mellevex.util.Helper;
import mellevex.util.JSHelper;

import java.util.List;

public class TranscriptionistInputMacro extends InputMacro
{
	public TranscriptionistInputMacro( LayoutPart parent )
	{
		super( parent );
	}

	/**
	 * The name and id are stored as separate addendum fields, and only the name field decides
	 * editability.
	 */
	private static final FieldPointer TRANSCRIBER   = new FieldPointer( "addendum", "tscriber" );
	private static final FieldPointer TRANSCRIBERID = new FieldPointer( "addendum", "tscriberid" );

	@Override
	public void checkProperties( JspSession js ) throws IMException {}

	@Override
	public void init( JspSession js ) throws IMException {}


	@Override
	public String getHtml( JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID )
	{
		String transcriber   = dataSource.getValue( TRANSCRIBER );
		String transcriberId = dataSource.getValue( TRANSCRIBERID );
		String result;

		if( operatingMode.equals( EDITING ) && dataSource.isEditable( js, TRANSCRIBER ) )
		{
			result = "";
			String formInputName = dataSource.getFormInputName( js, TRANSCRIBER );
			String selTransId    = "";

			result += (prefix + "<select name=\"" + formInputName + "\" id=\"" + formInputName + "\" onChange=\"selectWAIDChanged( '" + formInputName + "' );\">\n");
			boolean bSelected = false;
			boolean bSumSelected = false;
			prefix = indent( prefix );

			// With no stored transcriber the blank option is selected and bSumSelected is set, so
			// no extra option is appended later.
			if( transcriber == null )
			{
				bSelected = true;
				bSumSelected = true;
			}

			result += (prefix + "<option value=\"\"" + (bSelected? " selected" : "") + "> ------------\n");

			List<String[]> transList = GetpbsToolbox.getTranscriptionists();

			if( transList != null )
			{
				for( String[] name : transList )
				{
					if( name != null )
					{
						// A non-empty stored id wins: with transcriberId "17", only the entry
						// whose element 1 is "17" is selected whatever its name. An empty id falls
						// back to comparing names.
						bSelected = (transcriberId != null && transcriberId.length() != 0)?
							transcriberId.equals( name[1] ) : Helper.equals( name[0], transcriber );

						// bSumSelected records whether any entry matched, and selTransId keeps the
						// id of the last matching entry.
						bSumSelected |= bSelected;

						String transId = (name[1] == null)? "" : name[1];

						result += prefix + "<option value=\"" + Helper.htmlEncode( name[0] ) + "\" id=\"" +
							dataSource.getFormInputName( js, TRANSCRIBER ) + "_option_" + JSHelper.jsEncode( transId ) + "\"";

						if( bSelected )
						{
							result += " selected";
							selTransId = transId;
						}

						result += ("> " + IMTypePN.displayOrdinaryText( js.m_session, name[0] ) + "\n");
					}
				}
			}

			// Reached only when transcriber is non-null and matched no entry; the stored id, or an
			// empty string, then becomes the selected id.
			if( !bSumSelected )
			{
				selTransId = (transcriberId == null)? "" : transcriberId;

				result += ("<option value=\"" + Helper.htmlEncode( transcriber ) + "\" id=\"" +
					        dataSource.getFormInputName( js, TRANSCRIBER ) +
					        "_option_" + JSHelper.jsEncode( selTransId ) + "\" selected> ");

				result += (IMTypePN.displayOrdinaryText( js.m_session, transcriber ) + "\n");
			}

			prefix = unIndent( prefix );

			result +=
			(
				prefix + "</select>" +
				"<input type=\"hidden\" name=\"" + formInputName + "_authorID\" id=\"" + formInputName + "_authorID\" value=\"" + JSHelper.jsEncode( selTransId ) + "\">" +
				"<script language=javascript>\n" +
				"  registerInput( \"" + formInputName + "\", \"selectWAID\" );\n" +
				"  registerHidden( \"" + formInputName + "_authorID\" );\n" +
		       "  writeHidden( \"qo_" + formInputName + "\", \"" + (transcriber == null? "" : Helper.htmlEncode( transcriber )) + "\" );\n" +
		       "</script>\n"
			);
		}
		else
			result = IMTypePN.displayOrdinaryText( js.m_session, (transcriber == null? "" : transcriber) );

		return result;
	}

	@Override
	protected String getFieldName()
	{
		return "transcriptionist";
	}

	@Override
	protected String getValue( JspSession js, LayoutDataSource dataSource )
	{
		return dataSource.getValue( TRANSCRIBER );
	}


	@Override
	public FieldPointer getFieldPointer()
	{
		// Returns a new pointer built from TRANSCRIBER rather than the static instance.
		return new FieldPointer( TRANSCRIBER );
	}


	@Override
	public String getFocusID( JspSession js, DBLayoutDataSource rds )
	{
		return null;
	}


	@Override
	protected LayoutPart createCloneInstance( LayoutPart aParent )
	{
		return new TranscriptionistInputMacro( aParent );
	}
}
