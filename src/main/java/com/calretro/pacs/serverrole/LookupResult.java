/*
 * Pairs the message and error flag from one nslookup check.
 */
package com.calretro.pacs.serverrole;

class LookupResult
{
  String message;
  boolean error;

  public LookupResult(String mess, boolean err)
  {
    message = mess;
    error = err;
  }
}
