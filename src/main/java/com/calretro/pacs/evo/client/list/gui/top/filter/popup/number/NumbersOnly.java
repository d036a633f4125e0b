/*
 * Keeps an IntegerBox limited to whole numbers that the caller accepts. Each key-down is turned
 * into the text the box would hold after the key, using the cursor position and the current
 * selection. That text goes through isValid, and the key is cancelled if it fails. isValid parses
 * with a private IntegerBox, applies the optional min and max bounds, and ends with the optional
 * IntValidation. Keys other than digits, minus, backspace, delete and the listed navigation keys
 * are cancelled outright.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.number;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.user.client.ui.IntegerBox;

public class NumbersOnly implements KeyDownHandler
{
	private Integer min, max ;
	/**
	 * Used only as a parser, so candidate text is read as an Integer in the same way as the real
	 * box.
	 */
	private IntegerBox boxForValidate = new IntegerBox() ;
	private IntValidation validation ;
	
	public NumbersOnly()
	{
		this(null, null, null);
	}

	public NumbersOnly( Integer min, Integer max, IntValidation pValidation)
	{
		this.min = min;
		this.max = max;
		validation = pValidation ;
	}

	@Override
	public void onKeyDown( KeyDownEvent pEvent)
	{
		if ( ! (pEvent.getSource() instanceof IntegerBox)) return ;
		IntegerBox box = (IntegerBox)pEvent.getSource();
		int keyCode = pEvent.getNativeKeyCode() ;
		
		//allow digits from the number row and the numeric keypad
	    boolean isDigit = (( '0' <= keyCode && keyCode <= '9')||( 0x60 <= keyCode && keyCode <= 0x69));
	    boolean isMinus = keyCode == 189 || keyCode == 0x6D ; 
		// Keypad codes 0x60 to 0x69 become '0' to '9' by subtracting 0x30; for example 0x62 gives
		// 0x32, which is '2'. There is no period case, so a decimal point falls into the
		// cancelling branch.
		char ch = isMinus ? '-' : (isDigit && 0x60 <= keyCode ? (char)(keyCode - '0') : (char)keyCode) ;
		String oldText = box.getText() ;
		String textToValidate = "" ;

		// Navigation keys bypass the block, keep textToValidate empty and are never cancelled.
		if ( keyCode != 37 && //- left
			 keyCode != 39 && //- right
			 keyCode != 9 && //- tab
			 keyCode != 16 && //- shift
			 keyCode != 36 && //- home
			 keyCode != 35 ) //- end
		{
			//allow number characters only
			if( isDigit || isMinus || ( keyCode == KeyCodes.KEY_BACKSPACE || keyCode == KeyCodes.KEY_DELETE ))
			{
				//get cursor current position
				int pos = box.getCursorPos();
				
				//delete selection length
				int delLength = box.getSelectionLength();
				String insertString = "" ;
				if ( keyCode == KeyCodes.KEY_BACKSPACE || keyCode == KeyCodes.KEY_DELETE  )
				{
					if ( delLength == 0 ) 
					{
						// Nothing to remove at the text edges, so the key proceeds untouched.
						if ( keyCode == KeyCodes.KEY_BACKSPACE && pos == 0 || keyCode == KeyCodes.KEY_DELETE && pos == oldText.length())
							return;
						delLength = 1 ;
						// Deleting one character before the cursor: for "45" with the cursor at 1,
						// pos becomes 0 and the candidate is "" + "" + "5" = "5".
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
		
		// Clearing the whole box yields an empty candidate, which is always allowed.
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
		else if ( "-".equals(pText) && ( min == null || min.intValue() < 0 )) return true ;
		boxForValidate.setText(pText);
		Integer v = boxForValidate.getValue();
		if (v == null) return false;
		int intValue = v ;
		//need to check for negative value only if one of the border is positive
		if (( min != null ) &&
			(( min.intValue() <= 0 && intValue < min.intValue() ) ||
			 ( min.intValue() > 0 && intValue < 0 ))) return false;
		// A negative max rejects zero and positives; a max of zero or more rejects values above
		// it.
		if (( max != null ) &&
			(( max.intValue() >= 0 && intValue > max.intValue() ) ||
		 ( max.intValue() < 0 && intValue >= 0 ))) return false;
		return validation != null ? validation.check(intValue) : true ;
	}
}
