/*
 * Holds two JUnit tests that print their results for inspection rather than asserting them.
 * logChangedTest passes LogToolbox.isValueChanged pairs of nulls, empty strings, Booleans, strings
 * and DcBool values. It then appends changed values to a device add event and prints the formatted
 * list. regexpTest checks a sample string against a whitelist pattern built from VALIDCHARS.
 */
package com.calretro.pacs.services.usermanager.service.test;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.DefaultChangedValueLogFormatter;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DeviceEvent;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.util.DeviceConfig;

import org.junit.Assert;
import org.junit.Test;

public class CommonTest {

    /*
     * Place any constants that every regexp may need here.
     */
    private static final String  VALIDCHARS = "a-zA-Z0-9 ._\\-#";
    /**
     * Character class with a star: matches strings made only of letters, digits, space, dot,
     * underscore, hyphen and hash, including the empty string.
     */
    private static final String  REGEXP_ALPHANUMERIC = "[" + VALIDCHARS + "]*";
    /**
     * Negated class that matches any single character outside VALIDCHARS.
     */
    private static final String  REGEXP_INVALIDCHARS = "[^" + VALIDCHARS + "]";

    @Test
    public void logChangedTest() {
       System.out.println( "\n logChangedTest:" );
       System.out.println( "null, null: " + LogToolbox.isValueChanged( null, null ));
       System.out.println( "null, '': " + LogToolbox.isValueChanged( null, "" ));
       System.out.println( "'', '': " + LogToolbox.isValueChanged( "", "" ));
       // Typed null Boolean, reused below as an argument to isValueChanged and as the new value in
       // appendChangedValue.
       Boolean b = null;
       System.out.println( "Boolean(null), null: " + LogToolbox.isValueChanged( b, null ));
       System.out.println( "null, new Boolean(true): " + LogToolbox.isValueChanged( null, new Boolean(true) ));
       System.out.println( "new Boolean(false), new Boolean(true): " + LogToolbox.isValueChanged( new Boolean(false), new Boolean(true) ));
       System.out.println( "new Boolean(true), new Boolean(true): " + LogToolbox.isValueChanged( new Boolean(true), new Boolean(true) ));
       System.out.println( "alma, alma: " + LogToolbox.isValueChanged( "alma", "alma" ));
       System.out.println( "alma, korte: " + LogToolbox.isValueChanged( "alma", "korte" ));
       System.out.println( "DcBool.NULL, null: " + LogToolbox.isValueChanged( DeviceConfig.DcBool.NULL, null ));
       System.out.println( "DcBool.NULL.toBoolean(), null: " + LogToolbox.isValueChanged( DeviceConfig.DcBool.NULL.toBoolean(), null ));
       System.out.println( "DcBool.NULL, DcBool.TRUE: " + LogToolbox.isValueChanged( DeviceConfig.DcBool.NULL, DeviceConfig.DcBool.TRUE ));

       // The event here only collects the changed values appended below so that their formatted
       // output can be printed.
       DeviceEvent deviceEvent = DeviceEvent.createAddEvent( "TESZT", "userId", "sessionId", DeviceType.DICOM, "deviceId" );

       deviceEvent.appendChangedValue( "DcBoolTeszt", DeviceConfig.DcBool.NULL, b );
       deviceEvent.appendChangedValue( "DcBoolToBooleanTeszt", DeviceConfig.DcBool.NULL.toBoolean(), b );
       System.out.println( "appendChangedValue( key, DcBool.NULL, b ): " + DefaultChangedValueLogFormatter.format( deviceEvent.getChangedValues() ));
    }

    @Test
    public void regexpTest() {
       System.out.println( "\n regexpTest:" );
       
       try {
          // The trailing '?' is outside VALIDCHARS, so matches returns false and the test prints
          // "Invalid character!"; without it, "Valid!" would be printed.
          String testString = "abcFG123.-_ #?";
          if( !testString.matches( REGEXP_ALPHANUMERIC )) {
             System.out.println( "Invalid character!" );
          } else {
             System.out.println( "Valid!" );
          }
       } catch( Throwable t ) {
          // Only an exception thrown during matching fails the test; either printed outcome
          // passes.
          Assert.fail( "Error: " + t.getMessage() );
       }
      
    }
    
}
