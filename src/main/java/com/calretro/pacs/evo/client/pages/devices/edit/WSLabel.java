/*
 * A GWT Label that carries a LabelValue and a visibility flag. It shows the pair's label text only
 * when the flag is true; otherwise it stays empty but still holds the pair.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.google.gwt.user.client.ui.Label;

public class WSLabel extends Label
{
  private LabelValue labelValue;
  private boolean wsVisible;


  public WSLabel(LabelValue labelValue, boolean wsVisible)
  {
    this.labelValue = labelValue;
    this.wsVisible = wsVisible;

    // When wsVisible is false no text is set, so the label renders empty while getLabelValue still
    // returns the pair.
    if (this.wsVisible) {
      setText(this.labelValue.getLabel());
    }
  }

  public WSLabel(WSLabel orig, boolean wsVisible)
  {
    // Shares orig's LabelValue instance; only the visibility flag can differ from orig.
    labelValue = orig.labelValue;
    this.wsVisible = wsVisible;

    if (this.wsVisible) {
      setText(this.labelValue.getLabel());
    }

  }
  
  public WSLabel(LabelValue labelValue)
  {
    // Defaults to visible.
    this(labelValue,true);
  }

  public LabelValue getLabelValue()
  {
    return labelValue;
  }

  public boolean isWSVisible()
  {
    return wsVisible;
  }

}
