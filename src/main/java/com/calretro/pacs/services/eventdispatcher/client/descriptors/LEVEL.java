package com.calretro.pacs.services.eventdispatcher.client.descriptors;

//This study level is really used to determine classification of the action.
public enum LEVEL {
  /**
   * Display names do not always match the constant name: TIMESTAMP shows "TIME" and several use
   * mixed case or spaces.
   */
  ADMIN("ADMIN"), OBJECT("OBJECT"), OTHER("OTHER"), SERIES("SERIES"), STUDY("STUDY"), TIMESTAMP("TIME"), USER("User"), LOCATION("Location"), LDAP(
      "LDAP Configuration"), DOCTYPE("Document Type"), PRACTICE("Practice"), CALLBACK("Callback"), MEDIA("Media");

  //fields
  String m_name = null;

  private LEVEL(String name) {
    m_name = name;
  }

  //display name of the level
  public String getName() {
    // Callers receive the display text, not name(); the two differ for TIMESTAMP, USER, LDAP and
    // others.
    return m_name;
  }

}
