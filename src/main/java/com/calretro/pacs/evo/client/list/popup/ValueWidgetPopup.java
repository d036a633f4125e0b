/*
 * Popup that shows an HTML message above a labelled value widget and lets callers read the widget
 * back after confirmation. The constructor stores its arguments and builds the layout at once;
 * init then marks the popup loaded, reports to any waiting callback, hides cancel and enables
 * confirm. A style set picks right alignment for the message and for the value label.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;

import java.util.EnumSet;

public class ValueWidgetPopup extends BasePopup
{
  /**
   * Fields are assigned before makeContents because it reads all of them; a null sc leaves both
   * the message and the value label at default alignment.
   */
  public ValueWidgetPopup(String t, String m, String vl, ValueWidget<?> vw, EnumSet<ValueWidgetPopupStyleEnum> sc)
  {
      title = t;
      message = m;
      valueLabelText = vl;
      valueWidget = vw;
      styleConfig = sc;

      makeContents();
  }

  private void makeContents()
  {
      // The notification widget CSS is injected before the style names below are applied.
      Resources.INSTANCE.cssNotificationWidgets().ensureInjected();
      setStyleName("ValueWidgetPopup");

      // label and widget
      FlowPanel main = new FlowPanel();
      main.setStyleName("Form");
      add(main);

      // The message is set as HTML, so markup passed in m is rendered rather than shown as text.
      HTML html = new HTML(message);
      html.setStyleName("Text");
      if(styleConfig != null && styleConfig.contains(ValueWidgetPopupStyleEnum.MESSAGE_ALIGN_RIGHT))
          html.addStyleName("AlignRight");

      main.add(html);

      KeyValuePair kvp = FormsBuilder.KeyValuePair(valueLabelText).setControl(valueWidget).build();
      if(styleConfig != null && styleConfig.contains(ValueWidgetPopupStyleEnum.VALUE_LABEL_ALIGN_RIGHT))
          kvp.getLabel().addStyleName("AlignRight");

      main.add(kvp);
  }

  @Override
  public void init()
  {
      // The popup has nothing to load, so it marks itself loaded and hands the inherited
      // notification to the callback right away.
      loadCompleted = true;
      if(callback != null)
        callback.onSuccess(notf);

      cancelButton.setVisible(false);
      confirmButton.setEnabled(true);
  }

  @Override
  public String getTitleText()
  {
      return title;
  }

  public String getMessage()
  {
    return message;
  }

  public ValueWidget<?> getValueWidget()
  {
      return valueWidget;
  }

  // --------- class member variables

  protected String title;
  protected String message;
  protected String valueLabelText;
  protected ValueWidget<?> valueWidget;
  protected EnumSet<ValueWidgetPopupStyleEnum> styleConfig;

}
