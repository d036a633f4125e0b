package mellevex.util;

/**
 * A button that runs a JavaScript statement when clicked, instead of following a link.
 */
public class OnclickButton extends Button {

  public OnclickButton(String jsFunction, String image, String alttext) {
    super(null, image, alttext);
    m_jsFunction = jsFunction;
  }
}
