/*
 * Maps each TransferSyntax constant handled by the switch to its localized label from Messages. It
 * returns the literal "Unknown" for null and for any constant the switch does not list.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.modules.gwt.descriptors.devices.TransferSyntax;
import com.calretro.pacs.modules.gwt.localize.client.Messages;

public class TransferSyntaxHelper
{
  public static String getLabel(TransferSyntax ts)
  {
    // Checked before the switch because switching on a null enum throws a NullPointerException.
    if (ts == null)
      return "Unknown";
    switch (ts)
    {
      case SCUDefined:
        return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_SCU_DEFINED();
      case PreferBigEndianExplicit:
        return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_P_BE_E_VR();
      case PreferLittleEndianExplicit:
        return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_P_LE_E_VR();
      case PreferLittleEndianImplicit:
        return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_P_LE_I_VR();
      case OnlyBigEndianExplicit:
        return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_O_BE_E_VR();
      case OnlyLittleEndianExplicit:
        return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_O_LE_E_VR();
      case OnlyLittleEndianImplicit:
        return Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_TRANSFER_SYNTAX_O_LE_I_VR();
    }
    // Reached by any constant that has no case, since the switch has no default; a newly added
    // constant shows "Unknown" until a case is written for it.
    return "Unknown";
  }
}
