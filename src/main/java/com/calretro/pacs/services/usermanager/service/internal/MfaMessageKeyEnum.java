/*
 * Enumerates four fixed keys: one title and three numbered messages.
 */
package com.calretro.pacs.services.usermanager.service.internal;

public enum MfaMessageKeyEnum 
{
  TITLE, MESSAGE1, MESSAGE2, MESSAGE3;
}
