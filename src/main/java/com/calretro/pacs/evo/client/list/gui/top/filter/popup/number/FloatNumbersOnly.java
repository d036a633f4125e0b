/*
 * Filters key presses in a DoubleBox so that its text can only become a number the caller accepts.
 * On each key-down it builds the text the key would produce from the cursor position, the
 * selection length and the key. It cancels the key when isValid rejects that text. isValid parses
 * the candidate through a private DoubleBox kept only for parsing, then checks the optional min
 * and max bounds, then the optional FloatValidation. The handler cancels every key except digits,
 * minus, period, backspace, delete and the listed navigation keys.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.number;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.user.client.ui.DoubleBox;

public class FloatNumbersOnly implements KeyDownHandler
{
	private Double min, max ;
	/**
	 * Never added to any panel here; it only turns candidate text into a Double through its own
	 * parsing.
	 */
	private DoubleBox boxForValidate = new DoubleBox() ;
	private FloatValidation validation ;
	
	public FloatNumbersOnly()
	{
		this(null, null, null);
	}

	public FloatNumbersOnly( Double min, Double max, FloatValidation pValidation)
	{
		this.min = min;
		this.max = max;
		validation = pValidation ;
	}

	@Override
	public void onKeyDown( KeyDownEvent pEvent)
	{
		if ( ! (pEvent.getSource() instanceof DoubleBox)) return ;
		DoubleBox box = (DoubleBox)pEvent.getSource();
		int keyCode = pEvent.getNativeKeyCode() ;
		
		//allow digits from the number row and the numeric keypad
	    boolean isDigit = (( '0' <= keyCode && keyCode <= '9')||( 0x60 <= keyCode && keyCode <= 0x69));
	    boolean isMinus = keyCode == 189 || keyCode == 0x6D ; 
	    boolean isPeriod = keyCode == 190 ; 
		// Keypad digits 0x60 to 0x69 map to characters by subtracting '0' (0x30): keypad 7 is
		// 0x67, which gives 0x37, the character '7'. Only code 190 is treated as the period.
		char ch = isPeriod ? '.' : (isMinus ? '-' : ( isDigit && 0x60 <= keyCode ? (char)(keyCode - '0') : (char)keyCode)) ;
		String oldText = box.getText() ;
		String textToValidate = "" ;

		// The listed navigation keys skip this block and leave textToValidate empty, so the final
		// check lets them through unvalidated.
		if ( keyCode != 37 && //- left
			 keyCode != 39 && //- right
			 keyCode != 9 && //- tab
			 keyCode != 16 && //- shift
			 keyCode != 36 && //- home
			 keyCode != 35 ) //- end
		{
			//allow number characters only
			if( isPeriod || isDigit || isMinus || ( keyCode == KeyCodes.KEY_BACKSPACE || keyCode == KeyCodes.KEY_DELETE ))
			{
				//get cursor current position
				int pos = box.getCursorPos();
				
				//delete selection length
				int delLength = box.getSelectionLength();
				String insertString = "" ;
				// With a selection, backspace and delete both remove exactly the selected range
				// starting at pos, and a typed character replaces that range.
				if ( keyCode == KeyCodes.KEY_BACKSPACE || keyCode == KeyCodes.KEY_DELETE  )
				{
					if ( delLength == 0 ) 
					{
						// Backspace at the start or delete at the end would change nothing, so the
						// method returns without validating or cancelling.
						if ( keyCode == KeyCodes.KEY_BACKSPACE && pos == 0 || keyCode == KeyCodes.KEY_DELETE && pos == oldText.length())
							return;
						delLength = 1 ;
						// Backspace removes the character before the cursor: for "123" with the
						// cursor at 2, pos becomes 1 and the candidate is "1" + "" + "3" = "13".
						if ( keyCode == KeyCodes.KEY_BACKSPACE ) pos--;
					}
				}
				else
					insertString += ch ;

				//calculate next string
				textToValidate = oldText.substring(0, pos) + insertString + oldText.substring(pos + delLength);
			}
			else
			{
				box.cancelKey();      
				return ;
			}
		}
		
		// An empty candidate, for example after deleting the last character, is always allowed.
		if ( textToValidate.length() > 0 && ! isValid(textToValidate))
		{
			//cancel the keypress
			box.cancelKey();
		}
	}

	private boolean isValid(String pText)
	{
		if (  pText == null || pText.length() == 0)
			return true;
		else if ( "-".equals(pText) && ( min == null || min < 0.0 )) return true ;
		boxForValidate.setText(pText);
		Double v = boxForValidate.getValue();
		if (v == null) return false;
		double dblValue = v ;
		//need to check for negative value only if one of the border is positive
		if (( min != null ) &&
			(( min <= 0 && dblValue < min ) ||
			 ( min > 0 && dblValue < 0.0 ))) return false;
		// This mirrors the minimum check: a negative max rejects any value of zero or more, and
		// otherwise values above max are rejected.
		if (( max != null ) &&
			(( max >= 0 && dblValue > max ) ||
		 ( max < 0 && dblValue >= 0.0 ))) return false;
		// The custom check runs only after both bounds pass; without one, the value is accepted.
		return validation != null ? validation.check(dblValue) : true ;
	}
}
