package com.calretro.pacs.evo.client.list.popup;

/**
 * Alignment flags read by ValueWidgetPopup; each one adds the AlignRight style to either the
 * message or the value label.
 */
public enum ValueWidgetPopupStyleEnum {
  MESSAGE_ALIGN_RIGHT,
  VALUE_LABEL_ALIGN_RIGHT;
}
