/*
 * Pairs a stored value with a display label. Equality compares only the value, ordering through
 * compareLabelTo uses only the label, and asLabelWidget wraps the pair in a WSLabel.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

public class LabelValue
{
  String value;
  String label;

  public LabelValue(String value, String label)
  {
    this.value = value;
    this.label = label;
  }

  public String getValue()
  {
    return value;
  }

  public String getLabel()
  {
    return label;
  }

  public WSLabel asLabelWidget(boolean wsVisible)
  {
    return new WSLabel(this, wsVisible);
  }

  /**
   * Two instances with the same value but different labels count as equal; a null argument gives
   * false.
   */
  public boolean equals(LabelValue labelValue)
  {
    if (labelValue == null)
      return false;
    return value.equals(labelValue.value);
  }

  /**
   * Uses String.compareTo on the labels, so "Alpha" against "Beta" gives a negative result.
   */
  public int compareLabelTo(LabelValue labelValue)
  {
    return label.compareTo(labelValue.label);
  }

  @Override
  public String toString()
  {
    // A label "Main" with value "42" prints as 'Main' [42].
    return "'" + label + "' [" + value + "]";
  }
}
