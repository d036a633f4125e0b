/*
 * Renders a selection checkbox whose value is the row's device and study UID joined by a space. In
 * QR mode it first resolves the retrieve AE title against the local device configuration. That
 * step can rewrite the device to the single owning device, or hide the checkbox when ownership is
 * ambiguous or empty.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.ActionImpl;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.TableProperties;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;

import java.io.IOException;

public class ArchiveCheckbox extends ActionImpl {
    public static final String CHECKBOXNAME = "cDevStudy";
    private boolean m_isQR = false;

    public ArchiveCheckbox(TableProperties tableProperties, boolean isQR) {
        super(tableProperties, null);
        m_bgColorClass = "BgShadow";
        m_isQR = isQR;
    }

    public String getContent(JspSession js, Result result, String cellID) throws IOException {
        String study = result.getValue(js.m_session, "SYUI");
        String device = result.getValue(js.m_session, "RSRC");
        if (m_isQR) {
            String retrieveAE = result.getValue(js.m_session, "REAE");
            boolean problem = false;
            if (retrieveAE != null && device != null) {
                String myDevID = DotcomConfig.selfId();
                String origDevID = device;
		// A device of the form "orig@node" is split: "PACS1@NODE2" gives origDevID "PACS1" and
		// myDevID "NODE2". Without "@", the whole value is the original device and this node's own
		// id is used.
		int kuk = device.indexOf("@");
                if (kuk != -1) origDevID = device.substring(0, kuk);
                // A trailing "@" with nothing after it keeps this node's own id.
                if (kuk != -1 && device.length() > kuk + 1) myDevID = device.substring(kuk + 1);
                DotcomDevice myDev = DotcomConfig.getConfig().getDevice(myDevID);
                if (myDev != null) {
                    String[] ownerDevices = myDev.getDevicesForAETitle(retrieveAE);
		    // Null means no mapping is known, so the device stays unchanged and the checkbox is
		    // shown.
		    if (ownerDevices == null) {
			// do nothing
		    } else if (ownerDevices.length == 0) {
                        problem = true;
                    } else if (ownerDevices.length != 1) {
                        problem = true;
                        for (int i = 0; i < ownerDevices.length; i++) {
                            if (origDevID.equals(ownerDevices[i])) {
                                problem = false;
                                break;
                            }
                        }
                    } else if (ownerDevices[0] != null) {
                        // Exactly one owner replaces the device, for example owner "ARCH" on node
                        // "NODE2" gives "ARCH@NODE2".
                        device = ownerDevices[0] + "@" + myDevID;
                        Helper.DEBUG("new device:" + device);
                    }
                }
            }
            if (problem) {
                return "&nbsp;";
            }
        }
        // The value is escaped so that characters such as quotes in the device or UID cannot close
        // the attribute.
        return "<input type=checkbox name=\"" + CHECKBOXNAME + "\" value=\"" + escapeAttribute(device + " " + study) + "\">";
    }

    /**
     * Replaces the five HTML-special characters with entities and copies every other character
     * unchanged.
     */
    private static String escapeAttribute(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
