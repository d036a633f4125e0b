/*
 * Renders the addendum's transcriber field. In editing mode, when the data source marks that field
 * editable, it builds a select of the transcriptionists returned by GetpbsToolbox, a hidden input
 * with the chosen entry's ID, and a script that registers both inputs. In any other case it
 * returns the stored name as display text. The name and its ID are read through two fixed addendum
 * pointers, and a stored ID decides which option is selected. checkProperties and init do nothing;
 * getValue and getFieldPointer use the transcriber pointer, and getFocusID returns null.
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

public class TranscriptionistInputMacro
  extends InputMacro
{
  /**
   * Both pointers address the addendum source: TRANSCRIBER holds the name used as option value,
   * and TRANSCRIBERID holds the ID that is compared with the second element of each
   * transcriptionist entry.
   */
  private static final FieldPointer TRANSCRIBER   =
    new FieldPointer( "addendum", "tscriber" );
  private static final FieldPointer TRANSCRIBERID =
    new FieldPointer( "addendum", "tscriberid" );

  public TranscriptionistInputMacro( LayoutPart parent )
  {
    super( parent );
  }
  
  @Override
  public void checkProperties( JspSession js ) throws IMException
  {
  }
  
  @Override
  public void init( JspSession js ) throws IMException 
  {
  }

  @Override
  public String getHtml( JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID )
  {
    String transcriber = dataSource.getValue( js, TRANSCRIBER );
    String transcriberId = dataSource.getValue( js, TRANSCRIBERID );
    
    // Both conditions must hold for the select to be built; any other mode, or a read-only field,
    // falls through to plain text.
    if( operatingMode.equals( EDITING ) &&
        dataSource.isEditable( js, TRANSCRIBER ) )
    {
      StringBuilder result = new StringBuilder();
      // Ends up as the ID of the last selected option, or the stored ID when no list entry
      // matched; it fills the hidden _authorID input.
      String selTransId = "";
      String formInputName = dataSource.getFormInputName( js, TRANSCRIBER );
      result.append( prefix + "<select name=\"" + formInputName
        + "\" id=\"" + formInputName
        + "\" onChange=\"selectWAIDChanged( '" + formInputName + "' );\">\n" );
      // bSelected is reset for each option, while bSumSelected records whether any option so far
      // was selected, so a stored value that is missing from the list can still be shown.
      boolean bSelected = false;
      boolean bSumSelected = false;
      prefix = indent( prefix );

      // A null transcriber selects the empty placeholder and counts as matched, so no extra option
      // is appended at the end.
      if( transcriber == null )
        bSelected = bSumSelected = true;
      result.append( prefix + "<option value=\"\""
        + ( bSelected ? " selected" : "" )
        + "> ------------\n" );

      // Transkriptionisten als Optionen ausgeben
      List<String[]> transList = GetpbsToolbox.getTranscriptionists();
      // Each entry is read as name[0] = display name and name[1] = ID; a null list or a null entry
      // is skipped.
      if( transList != null )
        for( String[] name : transList )
          if( name != null )
          {
            // A non-empty stored ID takes precedence and options are matched by ID; only without
            // an ID are they matched by name. Example: stored ID "7" selects the entry whose
            // name[1] is "7", even if its name differs from the stored transcriber.
            if( transcriberId != null && transcriberId.length() != 0 )
              bSelected = transcriberId.equals( name[1] );
            else
              bSelected = Helper.equals( name[0], transcriber );

            bSumSelected |= bSelected;
            // A null ID becomes the empty string, so the option id and the hidden value never
            // contain null.
            String transId = name[1] == null ? "" : name[1];

            result.append( prefix + "<option value=\"" +
              Helper.htmlEncode( name[0] ) + "\"" +
              " id=\"" +dataSource.getFormInputName( js, TRANSCRIBER )+"_option_"+JSHelper.jsEncode( transId ) + "\"" );
            if( bSelected )
            {
              result.append( " selected" );
              selTransId = transId;
            }
            result.append( ">" +
              " " + IMTypePN.displayOrdinaryText( js.m_session,
                name[0] ) + "\n" );
          }

      // The stored transcriber is non-null but absent from the list, so it is appended as an extra
      // selected option carrying the stored ID, which keeps the current value in the form.
      if( !bSumSelected )
      {
        selTransId = transcriberId == null ? "" : transcriberId;
        result.append( "<option value=\"" +
          Helper.htmlEncode( transcriber ) + "\"" +
          " id=\"" +dataSource.getFormInputName( js, TRANSCRIBER )+"_option_"+JSHelper.jsEncode( selTransId ) + "\"" +
          " selected> " );

        result.append( IMTypePN.displayOrdinaryText( js.m_session,
          transcriber ) + "\n" );
      }

      prefix = unIndent( prefix );
      // The hidden input is named after the select plus _authorID and carries the selected ID; the
      // script registers both and writes the original transcriber into a qo_ hidden field.
      result.append( prefix + "</select>" +

        "<input type=\"hidden\" name=\"" + formInputName + "_authorID" +
        "\" id=\"" + formInputName + "_authorID" +
        "\" value=\"" +
        JSHelper.jsEncode( selTransId ) + "\">" +
        "<script language=javascript>\n" +
        "  registerInput( \"" + formInputName + "\", \"selectWAID\" );\n" +
        "  registerHidden( \"" + formInputName + "_authorID" + "\" );\n" +
        "  writeHidden( \"qo_" + formInputName + "\", \"" +
          ( transcriber == null ? "" :
              Helper.htmlEncode( transcriber ) ) + "\" );\n" +
        "</script>\n" );
      return result.toString();
    }
    // Read-only path: a missing transcriber is shown as empty text.
    if (transcriber == null)
      transcriber = "";
    return IMTypePN.displayOrdinaryText( js.m_session, transcriber );
  }
  
  @Override
  protected String getFieldName()
  {
    return "transcriptionist";
  }
  
  @Override
  protected String getValue( JspSession js, LayoutDataSource dataSource )
  {
    return dataSource.getValue( js, TRANSCRIBER );
  }
  
  @Override
  public FieldPointer getFieldPointer()
  {
    // Passes TRANSCRIBER to a new FieldPointer instead of returning the static field itself.
    return new FieldPointer( TRANSCRIBER );
  }

  @Override
  public String getFocusID( JspSession js, DBLayoutDataSource dataSource )
  {
    return null;
  }
  
  @Override
  protected LayoutPart createCloneInstance( LayoutPart parent )
  {
    return new TranscriptionistInputMacro( parent );
  }
  
}
