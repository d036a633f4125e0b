/*
 * An integer from–to filter that keeps both endpoints inside a range with the from value strictly
 * below the to value. The constructor takes the from and to IntBoxes from the inherited widget,
 * stores them under FROM_KEY and TO_KEY, and adds blur handlers that push the other endpoint away
 * when the two cross. setMinAndMax limits typing in from to min..max-1 and in to to min+1..max,
 * replacing any earlier limits. Any empty, unparsable or out-of-range text is replaced by that
 * endpoint's default from setDefaultValues, and the default is written back into the box.
 * setMinAndMax must have run before any value is read, since reading unboxes min and max.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFromTo;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.number.EPFilterInt;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.number.EPFilterIntFromTo;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.number.NumbersOnly;
import com.calretro.pacs.evo.shared.types.filter.number.FilterInt;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.IntBox;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.shared.HandlerRegistration;

import java.util.HashMap;
import java.util.Map;

public class EPFilterSRMinMax extends EPFilterIntFromTo
{
  private static final Integer FROM_KEY = 0;
  private static final Integer TO_KEY = 1;
  
  /**
   * An endpoint has no entry here when the inherited widget lacks that box, and every method then
   * returns early.
   */
  private Map<Integer, IntBox> intBoxMap = new HashMap<Integer, IntBox>();
  private Integer min;
  private Integer max;
  /**
   * The fallbacks for bad input stay zero until setDefaultValues is called.
   */
  private int defaultFromValue ;
  private int defaultToValue ;
  /**
   * Keeps the current key-down registration per endpoint so it can be removed before a new one is
   * added.
   */
  private Map<Integer, HandlerRegistration> handlerRegMap = new HashMap< Integer, HandlerRegistration>();
  
  public EPFilterSRMinMax()
  {
    super(null, null, null, null, null);
           
    EPFromTo<FilterInt, EPFilterInt> locFilterWidget = getFilterWidget();
        
    EPFilterInt fromEPFI = locFilterWidget.getFrom();
    EPFilterInt toEPFI = locFilterWidget.getTo();
    
    if ( null != fromEPFI)
    {
      IntBox fromIntBox = fromEPFI.getIntBox();      
      intBoxMap.put(FROM_KEY, fromIntBox);
      fromIntBox.addBlurHandler( new BlurHandler() {
        @Override
        public void onBlur(BlurEvent event)
        {
          changesAnotherIB(FROM_KEY);
        }});
    }
    if ( null != toEPFI)
    {
      IntBox toIntBox = toEPFI.getIntBox();
      intBoxMap.put(TO_KEY, toIntBox);
      toIntBox.addBlurHandler(new BlurHandler() {
        @Override
        public void onBlur(BlurEvent event)
        {
          changesAnotherIB(TO_KEY);
          
        }});      
    }
  }
  
  /**
   * Returns {from, to}, or null if a box is missing; reading can rewrite box text, e.g. with
   * defaults 2 and 8, from text "abc" yields 2 and the box then shows "2".
   */
  public int[] getRangeMinMaxValueAsIntArray()
  {
    if(  null == intBoxMap )
    {
      return null;
    }
   
    IntBox fromIntBox = intBoxMap.get(FROM_KEY );
    IntBox toIntBox = intBoxMap.get(TO_KEY );
    
    if( null == fromIntBox || null == toIntBox)
    {
      return null;
    }
    
    String fromText = fromIntBox.getText();
    String toText = toIntBox.getText();
    
    int rangeMin = getIntFromString(FROM_KEY, fromText, fromIntBox);
    int rangeMax = getIntFromString(TO_KEY, toText, toIntBox);
    
    return new int[]{rangeMin, rangeMax};
  }
  
  /**
   * The defaults are stored even when a box is missing, so later fallbacks still use them.
   */
  public void setDefaultValues(int fromValue, int toValue)
  {
	this.defaultFromValue = fromValue;
	this.defaultToValue = toValue;
    IntBox fromIntBox = intBoxMap.get(FROM_KEY);
    IntBox toIntBox = intBoxMap.get(TO_KEY );
    if(  null == fromIntBox || null == toIntBox)
    {
      return;
    }
    fromIntBox.setText(Integer.toString(defaultFromValue));
    toIntBox.setText(Integer.toString(defaultToValue));
  }
  
  public void setMinAndMax(int min, int max)
  {
	// Comparing the Integer fields with int unboxes them, so this compares values and skips
	// rebuilding handlers when the range is unchanged.
	if( this.min != null && this.max != null && this.min == min && this.max == max)
		return;
	
	this.min = min;
	this.max = max;
    
    setMinAndMax( FROM_KEY, min, max);    
    setMinAndMax( TO_KEY, min, max);    
  }
  
  private void setMinAndMax( Integer key, int min, int max)
  {
    if( null == key || (false == key.equals(FROM_KEY)  && false == key.equals( TO_KEY) ))
    {
      return;
    }
    IntBox intBox = intBoxMap.get(key);
    if( null == intBox )
    {
      return;
    }
    
    // This keeps one value of room between the endpoints: for min 0 and max 10, from accepts 0..9
    // and to accepts 1..10.
    if( key.equals(FROM_KEY))
    {
      max = max - 1;
    }
    else
    {
      min = min + 1;
    }
            
    HandlerRegistration handler = handlerRegMap.get(key);
    if( null != handler)
    {
      // Without this removal every call would stack another NumbersOnly filter on the box.
      handler.removeHandler();
    }
    handler = intBox.addKeyDownHandler( new NumbersOnly(min,max, null));
    
    handlerRegMap.put(key, handler);
  }
  
  private void changesAnotherIB(Integer key)
  {
    // Both boxes are read through getIntFromString first, so bad text is already replaced with
    // defaults before the crossing check.
    if( null == key || (false == key.equals(FROM_KEY)  && false == key.equals( TO_KEY) ))
    {
      return;
    }
    
    IntBox fromIntBox = intBoxMap.get(FROM_KEY );
    IntBox toIntBox = intBoxMap.get(TO_KEY );
    
    if( null == fromIntBox || null == toIntBox)
    {
      return ;
    }
    
    String fromText = fromIntBox.getText();
    String toText = toIntBox.getText();
    
    int fromInt = getIntFromString(FROM_KEY, fromText, fromIntBox) ;
    int toInt = getIntFromString(TO_KEY, toText, toIntBox) ;
    
    if( key.equals(FROM_KEY))
    {
      // Example: to is 5 and from is left at 7, so newMin is 8 and to is raised to 8.
      int newMin = fromInt + 1;
      //The new minimum is greater than the current maximum, so fix that up
      if( toInt < newMin)
      {
        toInt = newMin;
        toIntBox.setText( Integer.toString(toInt));
      }   
    }
    else
    {
      // Example: from is 6 and to is left at 4, so newMax is 3 and from is lowered to 3.
      int newMax = toInt - 1;
      //The new maximum is lesser than the current minimum, so fix that up
      if( fromInt > newMax)
      {
        fromInt = newMax;
        fromIntBox.setText( Integer.toString(fromInt));
      }
    }    
  }
  
  /**
   * Resolves an endpoint's text to an int, writing the endpoint's default into the box on empty,
   * unparsable or out-of-range input; valid text is left untouched.
   */
  private int getIntFromString(Integer key, String text, IntBox intBox)
  {
	int intValue;
	int minValue;
	int maxValue;
    if( text == null || text.isEmpty())
    {
      //Endpoint text is empty, so fall back to the default value of that endpoint
	  if(key.equals(FROM_KEY))
	  {
		  intValue = defaultFromValue;
	  }
	  else
	  {
		  intValue = defaultToValue;
	  }
      intBox.setText(Integer.toString(intValue));
	  return intValue;
    }
    
    try
    {
      intValue = Integer.parseInt(text);
    }
    catch( NumberFormatException nfe)
    {
      //Text is not parsable, so fall back to the default value of that endpoint
      if( key.equals(FROM_KEY))
      {
        intValue = (this.defaultFromValue);
      }
      else
      {
        intValue = (this.defaultToValue);
      }
      intBox.setText(Integer.toString(intValue));  
	  return intValue;
    }
	// The bounds match setMinAndMax: for min 0 and max 10, a to of "0" is out of range and becomes
	// defaultToValue.
	minValue = (key.equals(TO_KEY)) ? min + 1 : min;
	maxValue = (key.equals(FROM_KEY)) ? max - 1 : max;
	//Out of range, so fall back to the default value of that endpoint
	if( intValue < minValue || intValue > maxValue)
	{
	  intValue = (key.equals(FROM_KEY)) ? defaultFromValue: defaultToValue;
	  intBox.setText(Integer.toString(intValue));  
	}

   return intValue; 
  }
}
