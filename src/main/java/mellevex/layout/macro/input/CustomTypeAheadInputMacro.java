/*
 * Base for input macros that pair a free-text box with a dropdown select, which client-side script
 * fills and shows. Subclasses supply the callback URL, the callback parameters and the dropdown
 * size. generateTypeaheadElements places them into the text box's key and mouse handlers. Only the
 * default value is HTML-encoded. The name, URL, parameters and init call are inserted as given
 * inside quoted attributes and script.
 */
package mellevex.layout.macro.input;

import mellevex.layout.LayoutPart;
import mellevex.util.Helper;

/**
 * @see #generateTypeaheadElements(String, String, String, String)
 */
public abstract class CustomTypeAheadInputMacro extends InputMacro {

	public CustomTypeAheadInputMacro(LayoutPart r) { super(r); }

	public abstract String getCallbackURL()	;
	public abstract String getCallbackParams();
	public abstract String getDropdownSize();

	/**
	 * Generates the input textbox to type into and the select element below it;
	 * the select element is named by formInputName.
	 * The given jsInitFunctionCall is emitted in a script block after the elements.
	 */
	protected String generateTypeaheadElements(String offset, String formInputName, String inputDefaultValue, String jsInitFunctionCall ) {

		String result = "";
		result+=offset + "<div>";
		// The text box's ID is "ctainp_" plus formInputName, so the script can reach both elements
		// from the one name.
		result+=offset + "<input name=\"ctainp_" + formInputName + "\" id=\"ctainp_" + formInputName + 
				"\" value=\""+Helper.htmlEncode( inputDefaultValue )+"\" "+
				" size=\"15\" maxlength=\"20\" ";	
		result+=offset + "onkeyup=\"ctaInputKeyUp(event, '"+formInputName+"', '"+getCallbackURL()+"', '"+getCallbackParams()+"')\" "; 
		result+=offset + "onmouseup=\"ctaInputMouseUp(event, '"+formInputName+"', '"+getCallbackURL()+"', '"+getCallbackParams()+"')\" "; 
		result+=offset + "onfocus=\"ctaCommonFocus('text', '"+formInputName+"')\" ";
		result+=offset + "onblur=\"ctaCommonBlur('text', '"+formInputName+"')\" ";
		result+=offset + "><br>\n";
		// The select, not the text box, carries formInputName as its name, so its chosen option is
		// what is submitted under that name.
		result+=offset + "<select name=\"" + formInputName + "\" id=\"" + formInputName + "\" size=\"" + getDropdownSize() + "\" ";
		// The select starts hidden and is absolutely positioned with a high z-index, so when the
		// script shows it, it overlays the page below the text box.
		result+=offset + "style=\"position:absolute; display:none; z-index:10000;\" "; 
		result+=offset + "onchange=\"ctaSelectChanged( '"+formInputName+"' );\" "; 
		result+=offset + "onfocus=\"ctaCommonFocus('select', '"+formInputName+"')\" ";
		result+=offset + "onblur=\"ctaCommonBlur('select', '"+formInputName+"')\" ";	
		result+=offset + ">\n";
		result+=offset + "</select>";
		result+=offset + "</div>";
		// The init call runs after both elements are written, so it can find them by ID.
		result+=offset + "<script language=javascript>\n"+jsInitFunctionCall+"</script>\n";
		return result;
	}
}
