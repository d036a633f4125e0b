/*
 * Defines three localized labels for the order schedule modes: all, scheduled and unscheduled.
 * Each label is mapped to an image path, and unscheduled is the default. The image lookup is keyed
 * by label text. The top cell keeps its table descriptor, but printContent only reports a
 * deprecation warning and writes nothing.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TopCellImpl;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.util.Properties;

public class OrderScheduleModeTopCell extends TopCellImpl {

  public static final int SCH_MODENUM = 3;

  /**
   * The labels are resolved once when the class is loaded and stay fixed afterwards.
   */
  public static final String SCH_NONE = LocalizedMessage.getSimpleMessage("ORDERSCHEDULERMODE_ALL");
  public static final String SCH_SCHEDULED = LocalizedMessage.getSimpleMessage("ORDERSCHEDULERMODE_SCHEDULED");
  public static final String SCH_UNSCHEDULED = LocalizedMessage.getSimpleMessage("ORDERSCHEDULERMODE_UNSCHEDULED");

  public static final String SCH_DEFAULT = SCH_UNSCHEDULED;

  /**
   * The array order is index 0 all, 1 scheduled, 2 unscheduled; its length comes from SCH_MODENUM.
   */
  private static String[] getModes() {
    String[] modes = new String[SCH_MODENUM];
    modes[0] = SCH_NONE;
    modes[1] = SCH_SCHEDULED;
    modes[2] = SCH_UNSCHEDULED;
    return modes;
  }

  /**
   * Keys are the localized label strings, so getSchImageName needs the label text, and any other
   * text gives null.
   */
  private static Properties SCH_MODE_IMG_NAMES = new Properties();
  static {
    SCH_MODE_IMG_NAMES.setProperty(SCH_NONE, "/art/b/expOrderSchedule");
    SCH_MODE_IMG_NAMES.setProperty(SCH_SCHEDULED, "/art/b/expSchedule");
    SCH_MODE_IMG_NAMES.setProperty(SCH_UNSCHEDULED, "/art/b/expOrder");
  }

  public static String getSchImageName(String mode) {
    return SCH_MODE_IMG_NAMES.getProperty(mode);
  }

  TableDescriptor m_descriptor;

  public OrderScheduleModeTopCell(TableDescriptorImpl tableDescriptor) {
    super(tableDescriptor.getTableProperties(), null);
    m_descriptor = tableDescriptor;
  }

  public OrderScheduleModeTopCell(TableDescriptorImpl tableDescriptor, Properties extraParams) {
    super(tableDescriptor.getTableProperties(), extraParams);
    m_descriptor = tableDescriptor;
  }

  @Override
  public void printContent(JspSession sess)
      throws IOException, IMException {
    // Produces no output; the call only issues the deprecation warning.
    Helper.deprecationWarning();
  }
}
