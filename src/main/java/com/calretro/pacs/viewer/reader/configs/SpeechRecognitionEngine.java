/*
 * Holds one speech recognition engine's name together with the settings parsed from a viewer
 * profile data string: output path, trigger, username and password. setFromProfile maps the
 * two-letter keys onto fields, and toString prints everything except the password value.
 */
package com.calretro.pacs.viewer.reader.configs;

import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.io.Serializable;

public class SpeechRecognitionEngine implements Serializable {

  private static final long serialVersionUID = 1;

  private String name;

  /**
  * Output path of the speech recognition engine results.
  */
  private String outputFilePathString;

  private String trigger;

  private String username;

  private String password;

  protected SpeechRecognitionEngine() {}

  public SpeechRecognitionEngine(String name) {
    this.name = name;
  }

  /**
   * Keys are matched exactly and case-sensitively: OF sets the output path, PW the password, TR
   * the trigger and UN the username. A null value clears the field. Any other key throws, and a
   * null key throws NullPointerException from the String switch.
   */
  public void setFromProfile(final String key, final String value)
  throws OwnXMLParseException {
    switch (key) {
      case "OF":
        outputFilePathString = value;
        break;
      case "PW":
        password = value;
        break;
      case "TR":
        trigger = value;
        break;
      case "UN":
        username = value;
        break;
      default:
        throw new OwnXMLParseException("Unknown viewer profile engine data key '"
        + key + "'");
    }
  }

  /**
   * Prints *** in place of a set password and null when none is set, so the password text never
   * appears in this output.
   */
  @Override
  public String toString() {
    // the password itself is masked
    return "SpeechRecognitionEngine{" + "name=" + name + ",output="
    + outputFilePathString + ",trigger=" + trigger
    + ",username=" + username + ",password=" + (password == null ? null : "***") + "}";
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getOutputFilePathString() {
    return outputFilePathString;
  }

  public void setOutputFilePathString(String outputFilePathString) {
    this.outputFilePathString = outputFilePathString;
  }

  public String getTrigger() {
    return trigger;
  }

  public void setTrigger(String trigger) {
    this.trigger = trigger;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

}
