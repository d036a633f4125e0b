/*
 * Sign-on states, each mapped to a one-letter stored field value. getEnumByFieldValue reverses
 * that mapping.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

public enum SignStat 
{
	LoggedIn("Y"), 
	Timeout("T"), 
	SignedOff("N"), 
	Prefetch("P"), 
	System("S");
	
	private final String fieldValue;
	
	private SignStat( String val ) 
	{
        this.fieldValue = val;
    }
	
	public String getFieldValue()
	{
        return fieldValue;
    }
	
	public static SignStat getEnumByFieldValue(String value) 
	{
        // Tests the values in declaration order. For example, "T" returns Timeout and "X" throws
        // IllegalArgumentException. A null value throws NullPointerException from
        // String.compareTo.
        if ( 0==LoggedIn.fieldValue.compareTo(value) )
        {
            return LoggedIn;
        }
        else if ( 0==Timeout.fieldValue.compareTo(value) )
        {
            return Timeout;
        }
        else if ( 0==SignedOff.fieldValue.compareTo(value) )
        {
            return SignedOff;
        }
        else if ( 0==Prefetch.fieldValue.compareTo(value) )
        {
            return Prefetch;
        }
        else if ( 0==System.fieldValue.compareTo(value) )
        {
            return System;
        }
        else 
        {
            throw new IllegalArgumentException("Illegal SignStat value ("+value+")");
        }
    }
}
