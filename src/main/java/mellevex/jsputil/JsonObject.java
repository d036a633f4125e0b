package mellevex.jsputil;

/**
 * An interface for simple serialization of Java objects
 * into JavaScript (JSON) objects.
 * 
 */
public interface JsonObject
{
  /**
   * Should return "{ json style }", so that containing
   * classes will understand it is a json-style object.
   */
  public String toJSON();
}
