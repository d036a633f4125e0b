/*
 * Verifies an RSA signature over license XML and renders the HTML and JavaScript of the license
 * upload and license-creation pages. It also fingerprints the server by its most frequent device
 * manufacturer/model pairs, over a date window that is sized from recent study volume. Plugin
 * descriptions are parsed from .pld files into a static map sorted by short name. Both
 * printServicesJS and printServicesForm iterate that map, so getPluginsFromPld or
 * generatePluginsFromPld has to run before them. The usual sizing chain is getStudyVolume, then
 * calcSubDaysFromStudyVolume, whose result becomes the subDays argument of getDeviceIDs. Plugin
 * state can also be rebuilt from a license's Plugins section, and getValidationInfo flattens the
 * checked license into a summary object.
 */
package mellevex.license;

import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMException;
import mellevex.http.tabs.LicenseInfo;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.JSHelper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LicenseToolbox {

    /**
     * Modulus of the RSA public key, parsed from hex; together with the exponent it builds the key
     * in check(String, String), which is its only use.
     */
    private static final BigInteger modulus = new BigInteger(
            "B149704C04F2B5CEC72308457C81439116654A676DE3F3F880FC176F680373EFDB698F030111E2EB26872D98999119EF95CAF971BE32064895B55758DCA9F30D9B195F3F668739DB2BA198F14C62E383A725D6782631B685BA58865E3D099225C608D39D6EBAB38DC180B4166C1D679A21C87B5E01CA39FF36B2C7B0F2D6C2B49AFCA73867589183D383595955E1B0530404BFC93BDD25FFE35E48C850CB69362105F00FDCC018E4B587CAA2E1F3E8D4DAFF71F7E97A524E3325091F858C566549C291B5085173E7EA5730B9FB557C05E3E901870EAB721AED4C6BF0D0BCD3AF71690A1DD00A7272AFCB1BD65145BD153E9F0BCFCD8F1285B5794EA2D1FB20B9",
            16);
    private static final BigInteger exponent = new BigInteger("65537");
    /**
     * Kept as a string because it is appended as raw text to the SQL LIMIT clause, which caps the
     * fingerprint at 20 rows.
     */
    public static final String DEVICEIDNUM = "20";
    /**
     * Equals -432000 seconds. Passed as offsetSec to getDeviceIDs, it would end the query window
     * five days before the current time.
     */
    public static final int WARNING_OFFSETSEC = -60 * 60 * 24 * 5; // minus 5 days
    /**
     * Type handed to Helper.calcDayTimeStrForSQL so that both window bounds are formatted to match
     * the RCVDATETIME column.
     */
    private static final IMType RCVDTYPE = IMType.getTypeFor("RCVD", "Dt");
    /**
     * Resolved once, when the class loads, from the VAR environment entry. A later change to that
     * entry does not move the directory.
     */
    private static final String PLUGINPLDDIR = IMEnvBase.getEnv("VAR") + "/pluginpld";
    /**
     * Stays null until the first generation. It is a TreeMap so that the form rows and the
     * generated JavaScript list plugins in ascending short-name order.
     */
    private static TreeMap<String, Plugin> PLUGINSFROMPLD = null;

    /**
     * Same query with no offset, so the window ends at the current time.
     */
    public static List<String> getDeviceIDs(int subDays) throws SQLException {
        return getDeviceIDs(0, subDays);
    }

    /**
     * Returns "MANUFACT_MANUMODEL" strings for the studies received within an inclusive window,
     * most frequent first. The window ends offsetSec seconds from now and starts subDays days
     * before that end. Example: offsetSec -432000 and subDays 60 give a window from 65 days ago up
     * to 5 days ago. Rows where both fields are empty are excluded, but rows with one field empty
     * still count, giving values such as "_MODEL". The list is empty when no study falls in the
     * window.
     */
    public static List<String> getDeviceIDs(int offsetSec, int subDays) throws SQLException {
        List<String> UIDs = new ArrayList<>();
        String until = null;
        GregorianCalendar now = new GregorianCalendar();
        if (offsetSec != 0) {
            now.add(Calendar.SECOND, offsetSec);
        }
        // Must be formatted before the next line, because the same calendar is then moved back to
        // become the lower bound.
        until = Helper.calcDayTimeStrForSQL(now, RCVDTYPE);
        now.add(Calendar.DAY_OF_YEAR, -subDays);
        String from = Helper.calcDayTimeStrForSQL(now, RCVDTYPE);
        Object[] params = null;
        String query = "select concat( MANUFACT, '_', MANUMODEL), count(*) as c from Dcstudy where RCVDATETIME>=?";
        query += " and RCVDATETIME<=?";
        params = new Object[] { from, until };
        query += " and (MANUFACT != '' or MANUMODEL != '') group by MANUFACT, MANUMODEL order by c desc limit "
                + DEVICEIDNUM;
        Helper.DEBUG("license fingerprint query:" + query + " params:" + Helper.toString(params));
        // Try-with-resources closes both the result set and the statement, even when reading a row
        // throws.
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, params);
                ResultSet rs = sps.executeQuery()) {
            while (rs.next()) {
                UIDs.add(rs.getString(1));
                Helper.DEBUG("added device id:" + rs.getString(1));
            }
        }
        return UIDs;
    }

    /**
     * The limit is inclusive: a volume of 200 counts as a development server, and 201 does not.
     */
    public static boolean isDevelopmentServer(int studyVolume) throws SQLException {
        return studyVolume <= 200;
    }

    /**
     * Returns false when the Signature element is absent, when it has no value attribute, or when
     * no original XML is available. Otherwise it verifies the signature against the original XML
     * with its blank lines removed. The Signature element is removed from lic before the XML is
     * fetched, and it stays removed after this method returns, whatever the outcome. Crypto and
     * decoding failures are thrown, not mapped to false.
     */
    public static boolean check( eRADLicense lic ) throws Exception
    {
        Signature sig = (Signature)lic.getElementByTag( "Signature" );
        if ( sig == null )
        {
            Helper.DEBUG("sig is null");
            return false;
        }
        String signature = sig.m_props.getProperty("value");
        if ( signature == null )
        {
            Helper.DEBUG("value is null");
            return false;
        }
        lic.m_children.remove( sig );
        String licxml = lic.getOrigXMLNoSig();
        
        if ( licxml == null )
        {
            Helper.ERRORLOG("orig xml not found to check!");
            return false;
        }

        // Remove blank lines before verifying the signature
        licxml = licxml.replaceAll( "(?m)^[ \t]*\r?\n", "" );
        
        return check( licxml, signature );
    }
    
    /**
     * Computes the SHA-512 digest of the XML bytes and Base64-decodes the signature. It then
     * RSA-decrypts the signature with the fixed public key and accepts only when the decrypted
     * bytes equal the bare 64-byte digest. A signer must therefore have encrypted the raw digest,
     * with nothing wrapped around it. A signature that fails to decrypt under this key makes
     * doFinal throw, rather than return false.
     */
    public static boolean check(String inputXML, String signature) throws Exception {
        // Uses the platform default charset. The bytes, and so the digest, match the signer's only
        // if non-ASCII text was encoded with the same charset.
        byte[] data = inputXML.getBytes();
        final MessageDigest sha1 = MessageDigest.getInstance("SHA512");
        byte[] digest = sha1.digest(data);

        final Cipher cipher = Cipher.getInstance("RSA");

        final KeyFactory kf = KeyFactory.getInstance("RSA");
        final PublicKey pkey = kf.generatePublic(new RSAPublicKeySpec(modulus, exponent));
        cipher.init(Cipher.DECRYPT_MODE, pkey);

        // The MIME decoder accepts signatures wrapped over several lines, because it ignores line
        // separators and any other characters outside the Base64 alphabet.
        byte[] dataS = Base64.getMimeDecoder().decode(signature);

        byte[] decoded = cipher.doFinal(dataS);

        Helper.DEBUG("file hash:'" + Helper.toString(digest) + "'");
        Helper.DEBUG("signature decoded:'" + Helper.toString(decoded) + "'");

        // Arrays.equals also checks lengths, so a decrypted block of any size other than 64 bytes
        // is rejected.
        if (Arrays.equals(digest, decoded)) {
            Helper.DEBUG("Matches!");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Prints the multipart form that posts op=uploadReq with a file field named "New". Its button
     * calls doUpload() instead of submitting the form directly.
     */
    public static void printUploadRequestForm(PrintWriter out) {
        out.println("<FORM name=\"uploadForm\" ENCTYPE=MULTIPART/FORM-DATA METHOD=POST>");
        // Fixed placeholder file name, sent with every upload regardless of the chosen file.
        out.println("<input type=hidden name=\"cFileName\" value=\"uploaded.xyz\">");
        out.println("<input type=hidden name=\"op\" value=\"uploadReq\">");
        out.println("<table class='Middle' border=1 cellpadding=0 cellspacing=0>");

        out.print("<TR class='BgShadow'><TD class='Title' colspan=2 width=\"100%\">");
        out.println("Upload license request</TD></TR>");

        out.print("<TR class='BgShadow'><TD>");
        out.println("<div>Select the file to upload</div>");
        out.println("<div>It is either the License Request XML (downloaded from the user server) OR a Zip file of Multiple License Requests</div>");
        out.println("</TD><TD class='BgMedDark'>");
        out.println("<INPUT TYPE=\"FILE\" NAME=\"New\">\n");
        out.println("</TD></TR>");

        out.println("<TR class='BgContrast'>");
        out.println("<TD class='Footer' colspan=2>");
        out.println("<input class='Button' type=\"button\" name=\"Upload\" id=\"Upload\" value=\"Upload\" onClick=\"doUpload()\">");
        out.println("</TD></TR></table>");
        out.println("</form>\n");
    }

    /**
     * Returns the license-upload variant of the form as a string. It posts op=uploadLic, uses the
     * same "New" file field, and shows a localized upload button that calls doUpload().
     */
    public static String getUploadLicenseForm() {
        StringBuffer result = new StringBuffer();
        result.append("<FORM name=\"uploadForm\" ENCTYPE=MULTIPART/FORM-DATA METHOD=POST>\n");
        result.append("<table cellpadding=0 cellspacing=0>\n");
        result.append("<tr>\n");
        result.append("<td valign=center nowrap>\n");
        result.append("<INPUT TYPE=\"FILE\" NAME=\"New\">\n");
        result.append("<input type=hidden name=\"cFileName\" value=\"uploaded.xyz\">\n");
        result.append("<input type=hidden name=\"op\" value=\"uploadLic\">&nbsp;\n");
        result.append("</td>\n");
        result.append("<td valign=center nowrap>\n");
        result.append("<a href=\"javascript:doUpload()\">"
                + JSHelper.getJsLocalizedButton("BUTTON_UPLOAD", "BUTTON_NULL", false) + "</a>\n");
        result.append("</td>\n");
        result.append("</tr>\n");
        result.append("</table>\n");
        result.append("</form>\n");
        return result.toString();
    }

    /**
     * Defines the classes used by both printed forms: Title, Heading, Center, Middle, AllNone,
     * Footer, Right and Button, plus the #PreSet select.
     */
    public static void printCss(PrintWriter out) {
        out.println("<style>");
        out.println("td { padding: 3px;}");
        out.println("td.Title { padding: 15px 5px !important; font-size: 1.2em;}");
        out.println("td.Heading { padding: 10px 5px !important; font-weight: bold;}");
        out.println("td.Center { text-align: center; }");
        out.println("table.Middle { margin: auto; }");
        out.println(".AllNone { width: 50px; text-align: center; }");
        out.println("td.Footer { padding: 10px 5px !important; text-align: right; }");
        out.println(".Right { text-align: right; }");
        out.print(".Button {\tborder: 1px solid #767676; border-radius: 3px;");
        out.println(" background-color: #efefef; color: #0e0e0e; height: 1.8em; }");
        out.println("#PreSet { width: 100%; }");
        out.println("</style>");
    }

    /**
     * Emits onPresetChanged(), checkall() and checkallplugins(), which drive the checkboxes that
     * printServicesForm prints. For each preset, a service checkbox is checked by the preset's
     * default and disabled when the preset makes it unselectable. Its hidden twin is enabled only
     * while the checkbox is disabled, because browsers do not submit disabled inputs. That lets
     * the hidden field post the value under the same lic_ name instead. The same oldserv should be
     * passed here and to printServicesForm.
     */
    public static void printServicesJS(PrintWriter out, Services oldserv) {
        out.println("<script type=\"text/javascript\">");
        out.println("function onPresetChanged() {");
        out.println("  var presetSelect = document.getElementById('PreSet');");
        for (LicensePreset preset : LicensePreset.values()) {
            out.println("  if ( \"" + preset.name() + "\" == presetSelect.value ) {");
            for (LicenseService service : LicenseService.values()) {
                out.println("    var elem = document.getElementById('lic_" + service.name() + "');");
                out.println("    var hidElem = document.getElementById('hid_" + service.name() + "');");
                out.println("    elem.checked = " + preset.isDefault(service) + ";");
                out.println("    elem.disabled = " + (!preset.isSelectable(service)) + ";");
                out.println("    hidElem.disabled = !elem.disabled;");
                out.println("    hidElem.value = elem.checked ? 'true' : '' ;");
            }
            out.println("  }");
        }
        // prefill from the original services
        if (oldserv != null) {
            // The original settings are judged against the MCS preset when the old MCS service has
            // license="true", and against PACS otherwise.
            LicensePreset template = LicensePreset.PACS;
            Service mcsService = (Service) oldserv.getElementByTag(LicenseService.MCS.getXml());
            if (mcsService != null && "true".equals(mcsService.m_props.getProperty("license"))) {
                template = LicensePreset.MCS;
            }

            out.println("  if ( \"__ORIGINAL__\" == presetSelect.value ) {");
            for (LicenseService service : LicenseService.values()) {
                out.println("    var elem = document.getElementById('lic_" + service.name() + "');");
                out.println("    var hidElem = document.getElementById('hid_" + service.name() + "');");
                Service actserv = (Service) oldserv.getElementByTag(service.getXml());
                boolean checked = false;
                if (actserv != null && "true".equals(actserv.m_props.getProperty("license"))) {
                    checked = true;
                }
                // A selectable service keeps its flag from the old license. An unselectable one is
                // forced to the template's default, so an old license cannot re-enable a service
                // that the template locks.
                if (template.isSelectable(service)) {
                    out.println("    elem.disabled = false;");
                    out.println("    elem.checked = " + checked + ";");
                } else {
                    out.println("    elem.disabled = true;");
                    out.println("    elem.checked = " + template.isDefault(service) + ";");
                }
                out.println("    hidElem.disabled = !elem.disabled;");
                out.println("    hidElem.value = elem.checked ? 'true' : '' ;");
            }
            out.println("  }");
        }
        out.println("}");
        out.println("");
        // Only enabled boxes change, so services locked by the current preset keep their forced
        // state under All or None.
        out.println("function checkall( ch ) {");
        for (LicenseService service : LicenseService.values()) {
            out.println("    var elem = document.getElementById('lic_" + service.name() + "');");
            out.println("    if ( !elem.disabled ) {");
            out.println("      elem.checked = ch;");
            out.println("    }");
        }
        out.println("}");
        // Reads PLUGINSFROMPLD directly, so the .pld map has to be generated before this method
        // runs.
        out.println("function checkallplugins( ch ) {");
        for (String name : PLUGINSFROMPLD.keySet()) {
            out.println("    var elem = document.getElementById('pllic_" + name + "');");
            out.println("    elem.checked = ch;");
        }
        out.println("}");
        out.println("</script>");
    }

    /**
     * Prints the license-creation form, which posts op=uploadServ with reqName, cType and, for
     * batch requests, cMultiple=true. With no old services, the PACS preset is preselected. With
     * old services, an extra [Original] option is preselected instead. The closing script call to
     * onPresetChanged() initialises every service checkbox, so the printServicesJS output has to
     * be on the same page.
     */
    public static void printServicesForm(PrintWriter out, String reqName, String type, Services oldserv,
            String oldsiteid, boolean isMultiple, Plugins oldplug) {
        out.println("<FORM name=\"servicesForm\" METHOD=POST>");
        out.println("<input type=hidden name=\"op\" value=\"uploadServ\">");
        // String.valueOf turns a null name into the literal text "null" rather than an empty
        // value.
        out.println("<input type=hidden name=\"reqName\" value=\"" + Helper.htmlEncode(String.valueOf(reqName)) + "\">");
        out.println("<input type=hidden name=\"cType\" value=\"" + Helper.htmlEncode(String.valueOf(type)) + "\">");
        if (isMultiple) {
            out.println("<input type=hidden name=\"cMultiple\" value=\"true\">");
        }
        out.println("<table class='Middle' border=1 cellpadding=0 cellspacing=0>");

        out.print("<TR class='BgShadow'><TD class='Title' colspan=3 width=\"100%\">");
        out.println("License details</TD></TR>");

        LicensePreset selectedPreset = LicensePreset.PACS;
        if (oldserv != null) {
            // existing services: start from the original settings
            selectedPreset = null;
        }

        out.println("<TR class='BgMedDark'>");
        out.println("<TD>Preset</TD>");
        out.println(
                "<TD colspan=2 class='Right'><select id=\"PreSet\" name=\"PreSet\" onChange=\"onPresetChanged()\">");
        if (selectedPreset == null) {
            out.println("<option value=\"__ORIGINAL__\" selected>[Original]</option>");
        }
        for (LicensePreset preset : LicensePreset.values()) {
            out.println("<option value=\"" + preset.name() + "\"");
            if (preset == selectedPreset) {
                out.println(" selected");
            }
            out.println(">" + Helper.htmlEncode(preset.getLabel()) + "</option>");
        }
        out.println("</select></TD>");
        out.println("</TR>");

        out.println("<TR class='BgContrast'>");
        out.println("<TD class='Heading'>Services</TD>");
        out.println(
                "<TD class='Center'><input class='Button AllNone' type=\"button\" name=\"CheckAll\" id=\"CheckAll\" value=\"All\" onClick=\"checkall( true )\"></TD>");
        out.println(
                "<TD class='Center'><input class='Button AllNone' type=\"button\" name=\"UncheckAll\" id=\"UncheckAll\" value=\"None\" onClick=\"checkall( false )\"></TD>");
        out.println("</TR>");
        // The checkbox and its hidden twin share the name lic_<service> but carry different ids
        // (lic_ and hid_), which are exactly the ids the generated JavaScript looks up.
        for (LicenseService service : LicenseService.getUISorted()) {
            String disp = service.getLabel();
            out.println("<TR class='BgShadow'>");
            out.println("<TD>" + disp + "</TD>");
            out.println("<TD colspan=2 class='BgMedDark Center'>");
            out.println("<input type=checkbox name=\"lic_" + service.name() + "\" id=\"lic_" + service.name() + "\">");
            out.println("<input type=hidden name=\"lic_" + service.name() + "\" id=\"hid_" + service.name() + "\">");
            out.println("</TD>");
            out.println("</tr>");
        }
        out.println("<TR class='BgContrast'>");
        out.println("<TD class='Heading' colspan=3>Limits</TD>");
        out.println("</TR>");
        for (LicenseLimit limit : LicenseLimit.values()) {
            String disp = limit.getLabel();
            out.println("<TR><TD class='BgShadow'>" + disp + "</TD>");
            String value = "";
            // A limit field is prefilled only when the old license has that limit with a max
            // attribute. Otherwise the number field starts empty.
            if (oldserv != null) {
                Limit actlim = (Limit) oldserv.getElementByTag(limit.getXml());
                if (actlim != null && actlim.m_props.getProperty("max") != null) {
                    value = "value=\"" + Helper.htmlEncode(actlim.m_props.getProperty("max")) + "\"";
                }
            }
            out.println("<TD colspan=2 class='BgMedDark Right'><input class='Right' type=number min=\"0\" name=\"limit_"
                    + limit.name() + "\" " + value + " ></TD>");
            out.println("</tr>");
        }
        // Plugins:
        out.println("<TR class='BgContrast'>");
        out.println("<TD class='Heading' >Plugins</TD>");
        out.println(
                "<TD class='Center'><input class='Button AllNone' type=\"button\" name=\"CheckAllPlugins\" id=\"CheckAllPlugins\" value=\"All\" onClick=\"checkallplugins( true )\"></TD>");
        out.println(
                "<TD class='Center'><input class='Button AllNone' type=\"button\" name=\"UncheckAllPlugins\" id=\"UncheckAllPlugins\" value=\"None\" onClick=\"checkallplugins( false )\"></TD>");
        out.println("</TR>");

        if (PLUGINSFROMPLD != null && PLUGINSFROMPLD.size() != 0) {

            IMProperties oldLicensed = null;
            IMProperties oldUsers = null;

            // old plugin infos from license
            if (oldplug != null) {
                // Two lookups keyed by ShortName, one for the old license flag and one for the
                // user count. Children without a ShortName are ignored.
                oldLicensed = new IMProperties();
                oldUsers = new IMProperties();
                ArrayList<IMLicenseElement> children = oldplug.getChildren();
                for (int i = 0; i < children.size(); i++) {
                    String shortName = children.get(i).m_props.getProperty("ShortName");
                    if (shortName != null) {
                        String lic = children.get(i).m_props.getProperty("license");
                        if (lic != null) {
                            oldLicensed.setProperty(shortName, lic);
                        }
                        String users = children.get(i).m_props.getProperty("users");
                        if (users != null) {
                            oldUsers.setProperty(shortName, users);
                        }
                    }
                }
            }

            for (String name : PLUGINSFROMPLD.keySet()) {
                if (name == null) {
                    Helper.ERRORLOG("No Short Name!");
                    continue;
                }
                Plugin plug = PLUGINSFROMPLD.get(name);
                out.println("<TR class='BgMedDark'>");
                out.println("<TD class='Heading' colspan=3>&nbsp;&nbsp;" + name + "</TD>");
                out.println("</TR>");
                out.println("<TR class='BgShadow'>");
                out.println("<TD>&nbsp;&nbsp;&nbsp;&nbsp;Licensed</TD>");
                out.println("<TD colspan=2 class='BgMedDark Center'>");
                // Defaults come from the .pld: licensed only when the plugin is free, and "0"
                // users. A value from the old license overrides them, and any license value other
                // than "true" leaves the box unchecked.
                boolean isLicensed = plug.getIsFree();
                String usersDef = "0";
                if (oldplug != null) {
                    Helper.DEBUG("oldplug found, name:" + name);
                    String actlic = oldLicensed.getProperty(name);
                    if (actlic != null) {
                        Helper.DEBUG("actlic found:" + actlic);
                        isLicensed = "true".equals(actlic);
                    }
                    String actusers = oldUsers.getProperty(name);
                    if (actusers != null) {
                        Helper.DEBUG("actusers found:" + actusers);
                        usersDef = actusers;
                    }
                }
                // The field names pllic_<shortName> and pluser_<shortName> carry each plugin's
                // values in the post.
                out.println("<input type=checkbox name=\"pllic_" + name + "\" id=\"pllic_" + name + "\""
                        + (isLicensed ? "checked" : "") + " >");
                out.println("</TD>");
                out.println("</tr>");
                out.println("<TR><TD class='BgShadow'>&nbsp;&nbsp;&nbsp;&nbsp;# Users for this plugin</TD>");
                out.println(
                        "<TD colspan=2 class='BgMedDark Right'><input class='Right' type=number min=\"0\" name=\"pluser_"
                                + name + "\" value=\"" + Helper.htmlEncode(usersDef) + "\"></TD>");
                out.println("</TR>");
            }
        } else {
            // Shown both when the map was never generated and when no valid .pld file was found.
            out.println(
                    "<TR><TD colspan=3 class='BgShadow'>There are no .pld files in var/pluginpld!</TD>");
        }

        out.println("<TR class='BgContrast'>");
        out.println("<TD colspan=3>&nbsp;</TD>");
        out.println("</TR>");

        out.println("<TR><TD class='BgShadow'>Expiry time (# Days)</TD>");
        // The 1 to 183 day range and its 183 default are enforced only by the browser's number
        // input.
        out.println(
                "<TD colspan=2 class='BgMedDark Right'><input class='Right' type=number min=\"1\" max=\"183\" name=\"expiry\" value=\"183\" ></TD>");
        out.println("</TR>");

        out.println("<TR><TD class='BgShadow'>Site ID (Empty Site ID is NOT possible!)</TD>");
        // A null oldsiteid is prefilled as the text "null", which satisfies the browser's required
        // check.
        out.println("<TD colspan=2 class='BgMedDark Right'><input type=text name=\"siteid\" size=20 required=\"required\" value=\"" + Helper.htmlEncode(String.valueOf(oldsiteid)) + "\" ></TD>");
        out.println("</TR>");

        out.println("<TR class='BgContrast'>");
        out.println("<TD class='Footer' colspan=3>");
        out.println("<input class='Button' type=\"submit\" value=\"Create License\">");
        out.println("</TD></TR></table>");
        out.println("</form>\n");
        // Placed after the form so that every element the function reads already exists when it
        // runs.
        out.println("<script type=\"text/javascript\">onPresetChanged();</script>");
    }

    /**
     * Looks for le.xml (only when extIncluded is true), then lc.xml, then lo.xml under VAR, and
     * returns the first that exists, or null. Example: with extIncluded false and only lo.xml
     * present, the lo.xml path is returned.
     */
    public static String getLastLicenseName( boolean extIncluded )
    {
        if ( extIncluded )
        {
            String lastlic = IMEnvBase.getEnv("VAR") + "/le.xml";
            if ( new File( lastlic ).exists() )
            {
                return lastlic;
            }
        }
        String lastlic = IMEnvBase.getEnv("VAR") + "/lc.xml";
        if (!new File(lastlic).exists())
        {
            lastlic = IMEnvBase.getEnv("VAR") + "/lo.xml";
            if (!new File(lastlic).exists())
            {
                return null;
            }
        }
        return lastlic;
    }

    /**
     * Counts studies with MAINST >= 0 whose THEDATETIME lies within the last calendar month. On
     * SQLException the error is logged and 0 is returned, which looks the same as having no
     * studies.
     */
    public static int getStudyVolume() {
        int studyVolume = 0;
        GregorianCalendar volumecal = new GregorianCalendar();
        volumecal.add(Calendar.MONTH, -1);
        String volQuery = "select count(*) from Dcstudy use index (xxDATETIME) where MAINST>=0 and THEDATETIME >=?";
        Helper.DEBUG("Checklicense volume query:" + volQuery);
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(volQuery,
                new Object[] { volumecal.getTime() }); ResultSet rs0 = sps.executeQuery()) {
            while (rs0.next()) {
                studyVolume = rs0.getInt(1);
                Helper.DEBUG("Checklicense volume value:" + studyVolume);
            }
        } catch (SQLException e) {
            Helper.defaultCatch(e);
        }
        return studyVolume;
    }

    /**
     * Volumes of zero or less map to 365 days, and volumes above 7500 map to 60. Between those,
     * the window shrinks linearly, multiplying before dividing to keep integer precision. Example:
     * 3000 gives 365 - 305*3000/7500 = 365 - 122 = 243. At exactly 7500 the result is 365 - 305 =
     * 60, which meets the upper branch. The largest product is 2287500, well within int.
     */
    public static int calcSubDaysFromStudyVolume(int studyVolume) {
        int subDays = 365;
        if (studyVolume > 0) {
            if (studyVolume > 7500) {
                subDays = 60;
            } else {
                subDays = 365 - (245 + 60) * studyVolume / 7500;
            }
        }
        Helper.DEBUG("subdays:" + subDays);
        return subDays;
    }

    /**
     * Generates the map lazily on the first call and returns the cached instance itself, not a
     * copy. Once generated, even empty, it is not reread, so .pld files added later need an
     * explicit generatePluginsFromPld call.
     */
    public static Map<String, Plugin> getPluginsFromPld() {
        if (PLUGINSFROMPLD == null) {
            generatePluginsFromPld();
        }
        return PLUGINSFROMPLD;
    }

    public static void generatePluginsFromPld() {
        // The map is replaced before any work, so it stays empty, but not null, when the listing
        // returns null or the parser cannot be configured.
        PLUGINSFROMPLD = new TreeMap<>();
        String[] listFiles = Helper.getDirectoryContentAsStringArray(PLUGINPLDDIR, "*.pld");
        if (listFiles != null) {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder;
            try {
                // no external entities or DTDs
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dbFactory.setExpandEntityReferences(false);
                dBuilder = dbFactory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                Helper.defaultCatch(e);
                return;
            }
            for (String fName : listFiles) {
                Plugin plug = new Plugin();
                File fXmlFile = new File(PLUGINPLDDIR + "/" + fName);
                Document doc;
                // A file that cannot be read or parsed is logged and skipped, and the remaining
                // files are still processed.
                try {
                    doc = dBuilder.parse(fXmlFile);
                } catch (SAXException | IOException e) {
                    Helper.defaultCatch(e);
                    continue;
                }
                String shortName = null;
                doc.getDocumentElement().normalize();

                Helper.DEBUG("Root element :" + doc.getDocumentElement().getNodeName());

                // Only direct children of the root element are read, so tags nested deeper are not
                // picked up.
                NodeList nList = doc.getDocumentElement().getChildNodes();

                for (int temp = 0; temp < nList.getLength(); temp++) {

                    Node nNode = nList.item(temp);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        String name = nNode.getNodeName();
                        // getTextContent includes the text of all descendants and is not trimmed.
                        // Surrounding whitespace therefore stays in names and makes Free or
                        // LicenseOnly differ from "1".
                        String value = nNode.getTextContent();
                        Helper.DEBUG("element found, name:" + name + " content:" + value);
                        // generate our infos
                        if ("ShortName".equals(name)) {
                            plug.setShortName(value);
                            shortName = value;
                        } else if ("Name".equals(name)) {
                            plug.setName(value);
                        } else if ("Vendor".equals(name)) {
                            plug.setVendor(value);
                        } else if ("Free".equals(name)) {
                            // In .pld files only the exact text "1" sets Free or LicenseOnly,
                            // unlike the "true" strings used in license XML.
                            plug.setIsFree("1".equals(value));
                        } else if ("PluginFile".equals(name)) {
                            plug.setFileName(value);
                        } else if ("LicenseOnly".equals(name)) {
                            plug.setIsLicenseOnly("1".equals(value));
                        } else if ("Installer".equals(name)) {
                            plug.setInstaller(value);
                        }
                    }
                }
                if (shortName == null) {
                    Helper.ERRORLOG("no ShortName found for file: " + fName);
                } else {
                    // A later file with the same ShortName replaces the earlier entry, in the
                    // order the directory listing returns the files.
                    PLUGINSFROMPLD.put(shortName, plug);
                }
            }
        }
    }

    /**
     * Returns null when the license has no Plugins section. Otherwise it returns one Plugin per
     * child with a ShortName, keyed and sorted by that name. Flags count only when their attribute
     * is exactly "true". A users value that is not an integer is logged, and the max user count is
     * left at the Plugin's default. Children without a ShortName are logged and skipped.
     */
    public static TreeMap<String, Plugin> generatePluginsFromLicense(Plugins pluglic) {
        if (pluglic == null) {
            Helper.DEBUG("no plugins section");
            return null;
        } else {
            Helper.DEBUG("plugins section found");
        }
        TreeMap<String, Plugin> ret = new TreeMap<>();
        ArrayList<IMLicenseElement> children = pluglic.getChildren();
        for (int i = 0; i < children.size(); i++) {
            String shortName = children.get(i).m_props.getProperty("ShortName");
            if (shortName != null) {
                Plugin plug = new Plugin();
                plug.setShortName(shortName);
                String lic = children.get(i).m_props.getProperty("license");
                if ("true".equals(lic)) {
                    plug.setIsEnabled(true);
                }
                String users = children.get(i).m_props.getProperty("users");
                if (users != null) {
                    try {
                        int maxUser = Integer.parseInt(users);
                        plug.setMaxUser(maxUser);
                    } catch (NumberFormatException ne) {
                        Helper.ERRORLOG("Stargange 'users' value:" + users + " in plugin:" + shortName);
                    }
                }
                String name = children.get(i).m_props.getProperty("Name");
                if (name != null)
                    plug.setName(name);
                String vendor = children.get(i).m_props.getProperty("Vendor");
                if (vendor != null)
                    plug.setVendor(vendor);
                String free = children.get(i).m_props.getProperty("Free");
                if ("true".equals(free)) {
                    plug.setIsFree(true);
                }
                String licony = children.get(i).m_props.getProperty("LicenseOnly");
                if ("true".equals(licony)) {
                    plug.setIsLicenseOnly(true);
                }
                String filename = children.get(i).m_props.getProperty("PluginFile");
                if (filename != null) {
                    plug.setFileName(filename);
                }
                String installer = children.get(i).m_props.getProperty("Installer");
                if (installer != null) {
                    plug.setInstaller(installer);
                }
                Helper.DEBUG("generated shortname:" + plug.getShortName() +
                        " isenabled:" + plug.getIsEnabled() +
                        " users:" + plug.getMaxUser() +
                        " long name:" + plug.getName() +
                        " vendor:" + plug.getVendor() +
                        " free:" + plug.getIsFree() +
                        " licenseonly:" + plug.getIsLicenseOnly() +
                        " filename:" + plug.getFileName()+
                        " installer:" + installer);
                // A duplicate ShortName later in the section replaces the earlier entry.
                ret.put( shortName, plug );
            } else {
                Helper.ERRORLOG("shortname is null!");
            }
        }
        return ret;
    }
    
    /**
     * Fills the summary only when TabBean.checkLicense(true) returns license info; otherwise the
     * object comes back with no field set. Counts and flags are converted to strings by
     * concatenation.
     */
    public static LicenseValidationInfo getValidationInfo() throws IMException {
        LicenseValidationInfo vinf = new LicenseValidationInfo();
        LicenseInfo licinfo = TabBean.checkLicense( true );
        if ( licinfo != null )
        {
            vinf.setDevicesnum("" + licinfo.getDeviceCount() );
            vinf.setOrdersnum("" + licinfo.getOrderCount() );
            vinf.setStudiesnum("" + licinfo.getStudyCount() );
            vinf.setUsersnum("" + licinfo.getUserCount() );
            vinf.setServices("" + licinfo.getFlags() );
            vinf.setSiteid( TabBean.getLicensedSiteID() );
           
            // Plugins are flattened into one string in short-name order, with a tab after every
            // field and no other separator between plugins. The string stays empty when the server
            // reports no plugins.
            String pluginf = "";
             // Collect plugin informations ...
            TreeMap<String, Plugin> serverPlugins = TabBean.getPluginInfo();
            if (serverPlugins != null) {
                for (Plugin plugin: serverPlugins.values()) {
                    pluginf += "Plugin Short Name: "+plugin.getShortName()+"\t";                   
                    pluginf += "Name: "+plugin.getName()+"\t";                   
                    pluginf += "PluginFile: "+plugin.getFileName()+"\t";
                    pluginf += "Vendor: "+plugin.getVendor()+"\t";
                    pluginf += "Licensed: "+ (plugin.getIsEnabled()? "true": "false")+"\t";
                    pluginf += "Users: "+plugin.getMaxUser()+"\t";
                    pluginf += "LicenseOnly: "+ (plugin.getIsLicenseOnly()? "true": "false")+"\t";
                    pluginf += "Free: "+ (plugin.getIsFree()? "true": "false") +"\t";
                }
            }
            vinf.setPlugins( pluginf );

        }
        return vinf;
    }

}
