/*
 * Handles the admin actions of a layout-management page and builds the HTML fragments that page
 * shows. checkAndDoOper dispatches on the op parameter to several actions: setting the default
 * layout XML for a user, group or the system; uploading and checking a layout XML; uploading or
 * deleting an image. When no op is given it hands over to checkAndDoValidatorOper, which deletes,
 * uploads and compiles, or selects Java validator sources. The upload form builders emit multipart
 * forms whose hidden fields are exactly what those handlers read, and the combo box builders list
 * files from the layout, validator and image folders. Settings are stored under a plain user id,
 * "#" plus a group name, or "@system", and the copy-setting helpers spread one stored name across
 * related layout sub-types.
 */
package mellevex.jsputil;

import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.CustomLayoutEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.MahagoniToolbox;
import com.sun.tools.javac.Main;

import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.LayoutPart;
import mellevex.layout.LayoutRoot;
import mellevex.layout.cache.LayoutCache;
import mellevex.layout.validator.Validator;
import mellevex.util.FilterNames;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;
import mellevex.util.MultipartRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LayoutXmlToolbox {

    /**
     * Sentinel option values shown at the top of the layout combo boxes, each paired with a
     * message key that LocalizedMessage resolves to its label; getXmlName also passes GROUP,
     * SYSTEM and BUILTIN as the third lookup argument for the user, group and system levels.
     */
    public static final String BUILTIN      = "@builtin@";
    public static final String BUILTINLABEL  = "JSPUTIL_LAYOUTXMLTOOLBOX_BUILTIN_DEFAULT";
    public static final String SYSTEM       = "@system@";
    public static final String SYSTEMLABEL   = "JSPUTIL_LAYOUTXMLTOOLBOX_SYSTEM_DEFAULT";
    public static final String GROUP        = "@group@";
    public static final String GROUPLABEL    = "JSPUTIL_LAYOUTXMLTOOLBOX_GROUP_DEFAULT";

    /**
     * Source identifier placed in change events and in error-log entries.
     */
    private static final String LOG_IDENTIFICATION = "LayoutXmlToolbox";

    /**
     * Handles one admin request and returns true after an operation has run and a redirect has
     * been sent, so the caller must write nothing further; it returns false when no op is present,
     * after trying the validator operations, so the caller goes on rendering the page. cLayoutType
     * and cFileName come from the plain request, the other fields from the multipart wrapper.
     */
    public static boolean checkAndDoOper(
            Session session,
            HttpServletResponse  response,
            HttpServletRequest   request,
            MultipartRequest     req) throws IOException, IMException {
        // Wraps session and request so checkAndDoValidatorOper can read parameters through
        // getRequestVal.
        JspSession   js = new JspSession(session, request);
        // The layout type falls back to "report" when the parameter is absent.
        String layoutType = MahagoniToolbox.getValue(request.getParameterMap(), "cLayoutType", "report");
        String parUser = req.getParameter("cUser");
        String parGroup = req.getParameter("cGroup");
        // The target of a default change is chosen in order: an explicit cUser, then cGroup,
        // otherwise the system. When cUser is missing, parUser becomes the logged-in user's id,
        // but isUserRelated stays false, so that id is never used as the target.
        boolean isUserRelated = true, isGroupRelated = true;
        if (parUser == null || parUser.equals("")) {
            parUser = session.getUser().getUserId();
            isUserRelated = false;
        }
        if (parGroup == null || parGroup.equals("")) isGroupRelated = false;

        // "op" is checked first and "c_op" only when "op" is absent.
        String opValue = req.getParameter("op");
        if (opValue == null) opValue = req.getParameter("c_op");
        // With no op, only validator operations can apply; they use their own parameter names,
        // validatorOp or validatorOp2.
        if (opValue == null) {
          checkAndDoValidatorOper(js); return false;
        } else {
            // "default" stores cFileName as the default layout XML name. The change event is
            // created before the branch and receives its message text only after the target has
            // been chosen.
            if ("default".equals(opValue)) {
                String fileName = request.getParameter("cFileName");
                if (fileName != null && fileName.length() == 0)
                    throw new IMException("Missing parameter: cFileName!");
                CustomLayoutEvent event = CustomLayoutEvent.createChangeEvent(LOG_IDENTIFICATION, session.getUser().getUserId(), session.getSessionId(), fileName);
                String logmess = session.getUser().getUserId()+" changed the default layout of ";
                // Storage keys, e.g. cUser=u1 stores under "u1", cGroup=g1 stores under "#g1", and
                // neither stores under "@system"; getXmlName and setXmlName build the same three
                // keys.
                if (isUserRelated) {
                    LayoutCache.setUserLayoutXmlName(layoutType, parUser, fileName);
                    logmess += "user '"+parUser+"' to '"+fileName;
                }
                else if (isGroupRelated) {
                    LayoutCache.setUserLayoutXmlName(layoutType, "#"+parGroup, fileName);
                    logmess += "group '#"+parGroup+"' to '"+fileName;
                } else {
                    LayoutCache.setUserLayoutXmlName(layoutType, "@system", fileName);
                    logmess += "the system to '"+fileName;
                }
                logmess += "' in layout type '"+layoutType+"'.";
                event.setInformation(logmess);
                LogToolbox.sendEvent(event);
            } else if ("upload".equals(opValue)) {
                String    fileName = req.getParameter("New");
                String    origFileName = req.getParameter("cFileName");
                if (fileName != null) {
                    File   tmp = new File(fileName);
                    // A missing or zero-length temporary file means no file was chosen, so the
                    // upload stops before any parsing.
                    if (!tmp.exists() || tmp.length() == 0) {
                        throw new IMGeneralException("Missing parameter: No valid file selected!", "melvilor/dicomsrv.jsp", "Upload failed", "/melvilor/reportXML.jsp");
                    }
                    // Parses and checks the file as the requested layout type, then requires its
                    // declared type to equal the short form of the requested one. IMException
                    // messages are shown to the user, while any other exception produces a generic
                    // message.
                    try {
                        LayoutRoot  lr  = LayoutRoot.parseFile(js, tmp.getAbsolutePath(), layoutType);
                        lr.check(js);
                        if (!LayoutPart.getShortLayoutType(layoutType).equals(lr.getLayoutType())) {
                        	throw new IMException("The XML file seems to be a "+lr.getLayoutType()+" layout.");
                        }
                    } catch (IMException  ime) {
                        throw new IMGeneralException("The XML file seems to contain error(s): "+ 
                        							ime.getMessage(), "melvilor/dicomsrv.jsp", "Upload failed", "/melvilor/reportXML.jsp");
                    } catch (Exception  e) {
                        throw new IMGeneralException("The file doesn't look like a valid Layout XML file!",
                                                     "melvilor/dicomsrv.jsp", "Upload failed", "/melvilor/reportXML.jsp");
                    }
                    // The client name is needed to build the destination path, so a missing
                    // cFileName ends the upload only after the content has passed the checks.
                    if (origFileName == null)
                        throw new IMException("Missing parameter: cFileName!");
                    // Keeps only the base name, whichever separator the client used; e.g.
                    // "C:\\docs\\my" becomes "my", and the next step appends ".xml" to give
                    // "my.xml".
                    int   p = Math.max(origFileName.lastIndexOf('/'), origFileName.lastIndexOf('\\'));
                    if (p>-1) origFileName = origFileName.substring(p+1);
                    if (!origFileName.endsWith(".xml")) origFileName = origFileName + ".xml";
                    // Both absolute paths are captured before the rename, so proliferateFile is
                    // called for the old location and for the new one.
                    String oldFileName = tmp.getAbsolutePath();
                    String newFileName = (new File(LayoutCache.getXmlFileName(layoutType, origFileName))).getAbsolutePath();
                    Helper.renameToNotThrowsException(tmp, new File(LayoutCache.getXmlFileName(layoutType, origFileName)));
                    DotcomToolbox.proliferateFile(oldFileName);
                    DotcomToolbox.proliferateFile(newFileName);
                }
            } else if ("uploadImage".equals(opValue)) {
                // "uploadImage" reads New, the temporary file, and cImageName, the client-side
                // name, which is reduced to its base name below.
                String    fileName = req.getParameter("New");
                String    origFileName = req.getParameter("cImageName");
                if (fileName != null) {
                    int   p = Math.max(origFileName.lastIndexOf('/'), origFileName.lastIndexOf('\\'));
                    if (p > -1) {
                        origFileName = origFileName.substring(p+1);
                    }
                    // Do a simple extension filtering to help users.
                    if (!IMG_EXT_SET.contains(AttachmentManager.getExtension(origFileName).toLowerCase())) {
                        throw new IMGeneralException("Forbidden extension in filename "+origFileName, "melvilor/dicomsrv.jsp", "Upload failed", "/melvilor/reportXML.jsp");
                    }
                    // The extension test alone does not prove the content is an image.
                    // ImageIO.read returns null when no installed reader recognises the stream,
                    // and that case rejects the upload; the try-with-resources closes the stream
                    // on every path.
                    try (FileInputStream imageInput = new FileInputStream(fileName);) {
                        if(ImageIO.read(imageInput) == null){
                            throw new IMGeneralException("The uploaded file doesn't look like a valid image file.", "melvilor/dicomsrv.jsp", "Upload failed", "/melvilor/reportXML.jsp");
                        }
                    }
                    // Registers the image as an admin attachment under its base name, then passes
                    // the resulting path to proliferateFile. An IMException here goes to
                    // Helper.defaultCatch instead of propagating, so the redirect below still
                    // happens.
                    try {
                    	AttachmentManager.createAdmin(origFileName, fileName, true, false, null);
                    	DotcomToolbox.proliferateFile(AttachmentManager.getAdminFile(origFileName));
                    } catch (IMException ime) {
                    	Helper.defaultCatch(ime);
                    }
                }
            } else if ("delImage".equals(opValue)) {
            	// The absolute path is resolved before deleteAdmin runs, so proliferateFile
            	// receives it after the deletion.
            	try {
            		String fileName = req.getParameter("cImageName");
            		String absName = AttachmentManager.getAdminFile(fileName);
            		AttachmentManager.deleteAdmin(req.getParameter("cImageName"));
            		DotcomToolbox.proliferateFile(absName);
            	} catch (IMException ime) {
            		Helper.defaultCatch(ime);
            	}
            } else throw new IMException("Unknown operation: " + opValue + " ... ");

            String parBack = request.getHeader("Referer");
            if (null == parBack) parBack = "javascript:self.history.back();";
            // Redirects back to the layout page for the same layout type, keeping the user or
            // group in the query; e.g. cGroup=g1 gives
            // "reportXML.jsp?cLayoutType=report&cGroup=g1".
            String addendum = "";
            if (isUserRelated) addendum = "&cUser="+parUser;
            else if (isGroupRelated) addendum = "&cGroup="+parGroup;
            response.sendRedirect("reportXML.jsp?cLayoutType="+layoutType+addendum);
            return true;
        }
    }

    /**
     * Accepted image extensions, written in lower case with the leading dot; the image upload
     * compares the lower-cased result of AttachmentManager.getExtension against the set built from
     * this array.
     */
    public final static String []  IMG_EXT_ARRAY =
            {".jpg", ".jpeg", ".gif", ".png", ".bmp", ".tif", ".svg", ".webp", ".avif"};
    /**
     * Set form of IMG_EXT_ARRAY for the membership test, filled once when the class loads.
     */
    private static Set<String>  IMG_EXT_SET = new HashSet<>();
    static {
        IMG_EXT_SET.addAll(Arrays.asList(IMG_EXT_ARRAY));
    }
	
	
    /**
     * COPYABLELAYOUTGROUPS holds the short layout types whose related sub-types can share a
     * setting; only the short form of "report" is added. LAYOUTSUBTYPESMAP maps each such short
     * type to every entry of LayoutPart.LAYOUTTYPES that shortens to it. getCopySettingTD and
     * handleCopySettings both rely on this map.
     */
    final static Set<String> COPYABLELAYOUTGROUPS;
    final static Map<String, Set<String>> LAYOUTSUBTYPESMAP;
    static {
        COPYABLELAYOUTGROUPS = new HashSet<>();
        LAYOUTSUBTYPESMAP = new HashMap<>();
        COPYABLELAYOUTGROUPS.add(LayoutPart.getShortLayoutType("report"));
        for (String baseType: COPYABLELAYOUTGROUPS) {
            Set<String> subTypes = new HashSet<>();
            for (String type: LayoutPart.LAYOUTTYPES) {
                if (baseType.equals(LayoutPart.getShortLayoutType(type))) {
                    subTypes.add(type);
                }
            }
            LAYOUTSUBTYPESMAP.put(baseType, subTypes);
        }
    }

    /**
     * The action comes from validatorOp or, failing that, validatorOp2, which is the hidden field
     * of the validator upload form; when both are absent nothing happens. The layout type must
     * exactly match a known type before any file is touched.
     */
    private static void checkAndDoValidatorOper(JspSession js) throws IMException, IOException {
        String layoutType = js.getRequestVal(
          "cLayoutType", "report"
     );
        String validatorOp = js.getRequestVal("validatorOp");
        if (validatorOp == null) validatorOp = js.getRequestVal("validatorOp2");
        if (validatorOp != null) {
            if (!isKnownLayoutType(layoutType)) {
                throw new IMException("Unknown layout type: " + layoutType);
            }
            String  validatorName = js.getRequestVal("cValidatorName");
            // "delete" reduces the name to its base name, refuses "." and "..", then deletes both
            // the source file and the compiled class file for that name if they exist.
            if ("delete".equals(validatorOp)) {
                if (validatorName != null) {
                    int   p = Math.max(validatorName.lastIndexOf('/'), validatorName.lastIndexOf('\\'));
                    if (p>-1) validatorName = validatorName.substring(p+1);
                    if ("..".equals(validatorName) || ".".equals(validatorName)) {
                        throw new IMException("Invalid parameter: cValidatorName");
                    }
                }
                File   source = new File(Validator.getValidatorSourceFileName(layoutType, validatorName));
                if (source.exists()) source.delete();
                File   _class = new File(Validator.getValidatorClassFileName(layoutType, validatorName));
                if (_class.exists()) _class.delete();
            } else if ("upload".equals(validatorOp)) {
                // "upload" moves the temporary file to the validator source location, then
                // compiles it in-process with javac. The classpath is the CLASSPATH environment
                // value plus VAR/Validators, and the class output goes to the layout type's base
                // validator directory. Main.compile returns 0 on success; any other code is
                // reported together with the captured compiler output. The source file is not
                // removed when compilation fails.
                String fileName = js.getRequestVal("New");
                if (fileName != null) {
                    File    tmp = new File(fileName);
                    int   p = Math.max(validatorName.lastIndexOf('/'), validatorName.lastIndexOf('\\'));
                    if (p>-1) validatorName = validatorName.substring(p+1);
                    Helper.renameToNotThrowsException(tmp, new File(Validator.getValidatorSourceFileName(layoutType, validatorName)));
                    StringWriter    compilerOut = new StringWriter();
                    int errorCode = Main.compile(new String[] {"-classpath", IMEnvBase.getEnv("CLASSPATH") + ":" +
                            IMEnvBase.getEnv("VAR") + "/Validators",
                            "-d", Validator.getBaseValidatorDir(layoutType),
                            Validator.getValidatorSourceFileName(layoutType, validatorName)
                    }, new PrintWriter(compilerOut));
                    if (errorCode != 0) {
                        throw new IMGeneralException("The compile command failed:<br>errorcode="+
                            errorCode+"<br>Message:<br><pre>"+ compilerOut +"</pre>",
                                "melvilor/dicomsrv.jsp", "Compilation error", "/melvilor/reportXML.jsp?cLayoutType="+ layoutType);
                    }
                }
            } else if ("default".equals(validatorOp)) {
                // "default" treats "@default@" as clearing the stored validator choice for
                // cValUser; any other name is stored for that user, and an empty name is rejected
                // first.
                String   user = js.getRequestVal("cValUser");
                if ("@default@".equals(validatorName)) {
                    Validator.clearUserValidatorName(layoutType, user);
                } else {
                    if (validatorName != null)
                        if (validatorName.length() == 0) {
                            throw new IMException("Missing parameter: cValidatorName");
                        }
                    Validator.setUserValidatorName(layoutType, user, validatorName);
                }
            }
        }
    }

    /**
     * Linear, case-sensitive match against LayoutPart.LAYOUTTYPES, so an unlisted or differently
     * cased type counts as unknown.
     */
    private static boolean isKnownLayoutType(String layoutType) {
        for (String type: LayoutPart.LAYOUTTYPES) {
            if (type.equals(layoutType)) return true;
        }
        return false;
    }

    /**
     * Varargs shortcut to LayoutPart.append; each builder below passes the current prefix first
     * and then the text pieces.
     */
    private static void append(StringBuilder sb, String ... txts) {
        LayoutPart.append(sb, txts);
    }

    /**
     * Builds the layout XML upload form, whose fields match the "upload" branch of checkAndDoOper:
     * file field New, cFileName (default "uploaded.xml", overwritten on change), cLayoutType and
     * op=upload. Each indent of the prefix is undone by an unIndent, so the prefix is back at its
     * starting value when the closing form tag is written.
     */
    public static String getUploadFormTD(BrowserInfo bi, String layoutType, String prefix) {
        StringBuilder result = new StringBuilder();
        append(result, prefix, "<FORM name=\"uploadForm\" ENCTYPE=MULTIPART/FORM-DATA METHOD=POST>\n");
        prefix = indent(prefix);
        append(result, prefix, "<td valign=center>\n");
        prefix = indent(prefix);
        append(result, prefix, "<INPUT TYPE=\"FILE\" NAME=\"New\" onChange=\"cFileName.value = this.value;\">\n");
        append(result, prefix, "<input type=hidden name=\"cFileName\" value=\"uploaded.xml\">\n");
        append(result, prefix, "<input type=hidden name=\"cLayoutType\" value=\"", layoutType, "\">&nbsp;\n");
        append(result, prefix, "<input type=hidden name=\"op\" value=\"upload\">&nbsp;\n");
        prefix = unIndent(prefix);
        append(result, prefix, "</td>\n");
        append(result, prefix, "<td valign=center>\n");
        prefix = indent(prefix);
        append(result, prefix, "<a href=\"javascript:doUpload()\">",
            JSHelper.getJsLocalizedButton("BUTTON_UPLOAD", "BUTTON_NULL", false),
            "</a>\n");
        prefix = unIndent(prefix);
        append(result, prefix, "</td>\n");
        prefix = unIndent(prefix);
        append(result, prefix, "</form>\n");
        return result.toString();
    }

    /**
     * Builds the image upload form with op=uploadImage. cImageName defaults to "uploaded.xyz", and
     * since ".xyz" is not in IMG_EXT_SET, the upload branch rejects that name unless the field is
     * changed before submitting.
     */
    public static String getUploadImageFormTD(BrowserInfo bi, String layoutType, String prefix) {
        StringBuilder result = new StringBuilder();
        append(result, prefix, "<FORM name=\"uploadImageForm\" ENCTYPE=MULTIPART/FORM-DATA METHOD=POST>\n");
        prefix = indent(prefix);
            append(result, prefix, "<td valign=center nowrap>\n");
            prefix = indent(prefix);
                append(result, prefix, "<table cellpadding=0 cellspacing=0>\n");
                prefix = indent(prefix);
                    append(result, prefix, "<tr>\n");
                    prefix = indent(prefix);
                        append(result, prefix, "<td valign=center nowrap>\n");
                        prefix = indent(prefix);
                            append(result, prefix, "<INPUT TYPE=\"FILE\" NAME=\"New\">\n");
                            append(result, prefix, "<input type=hidden name=\"cImageName\" value=\"uploaded.xyz\">\n");
                            append(result, prefix, "<input type=hidden name=\"cLayoutType\" value=\"", layoutType, "\">&nbsp;\n");
                            append(result, prefix, "<input type=hidden name=\"op\" value=\"uploadImage\">&nbsp;\n");
                        prefix = unIndent(prefix);
                        append(result, prefix, "</td>\n");
                        append(result, prefix, "<td valign=center nowrap>\n");
                        prefix = indent(prefix);
                            append(result, prefix, "<a href=\"javascript:doUploadImage()\">",
                                JSHelper.getJsLocalizedButton("BUTTON_UPLOAD", "BUTTON_NULL", false),
                                "</a>\n");
                        prefix = unIndent(prefix);
                        append(result, prefix, "</td>\n");
                    prefix = unIndent(prefix);
                    append(result, prefix, "</tr>\n");
                prefix = unIndent(prefix);
                append(result, prefix, "</table>\n");
            prefix = unIndent(prefix);
            append(result, prefix, "</td>\n");
        prefix = unIndent(prefix);
        append(result, prefix, "</form>\n");
        return result.toString();
    }

    /**
     * Builds the validator upload form. It sends validatorOp2 instead of op, so checkAndDoOper
     * finds no op and calls checkAndDoValidatorOper, which reads validatorOp2 when validatorOp is
     * missing.
     */
    public static String getUploadValidatorFormTD(Session is, String layoutType, String prefix) {
        StringBuilder result = new StringBuilder();
        append(result, prefix, "<FORM name=\"uploadValidatorForm\" ENCTYPE=MULTIPART/FORM-DATA METHOD=POST>\n");
        prefix = indent(prefix);
            append(result, prefix, "<td valign=center nowrap>\n");
            prefix = indent(prefix);
                append(result, prefix, "<table cellpadding=0 cellspacing=0>\n");
                prefix = indent(prefix);
                    append(result, prefix, "<tr>\n");
                    prefix = indent(prefix);
                        append(result, prefix, "<td valign=center nowrap>\n");
                        prefix = indent(prefix);
                            append(result, prefix, "<INPUT TYPE=\"FILE\" NAME=\"New\">\n");
                            append(result, prefix, "<input type=hidden name=\"cValidatorName\" value=\"uploaded.java\">\n");
                            append(result, prefix, "<input type=hidden name=\"cLayoutType\" value=\"", layoutType, "\">&nbsp;\n");
                            append(result, prefix, "<input type=hidden name=\"validatorOp2\" value=\"upload\">&nbsp;\n");
                        prefix = unIndent(prefix);
                        append(result, prefix, "</td>\n");
                        append(result, prefix, "<td valign=center nowrap>\n");
                        prefix = indent(prefix);
                            append(result, prefix, "<a href=\"javascript:doUploadValidator()\">",
                                JSHelper.getJsLocalizedButton("BUTTON_UPLOAD", "BUTTON_NULL", false),
                                "</a>\n");
                        prefix = unIndent(prefix);
                        append(result, prefix, "</td>\n");
                    prefix = unIndent(prefix);
                    append(result, prefix, "</tr>\n");
                prefix = unIndent(prefix);
                append(result, prefix, "</table>\n");
            prefix = unIndent(prefix);
            append(result, prefix, "</td>\n");
        prefix = unIndent(prefix);
        append(result, prefix, "</form>\n");
        return result.toString();
    }
    
    /**
     * The system-level list offers only the built-in entry above the files, so an empty selection
     * preselects BUILTIN.
     */
    public static String getSystemXmlComboBox(Session is, String layoutType, String prefix, boolean isRefreshing, String selectedValue) {
        String [][] extraLines = {
            {BUILTIN, LocalizedMessage.getSimpleMessage(BUILTINLABEL)}
        };
        return getXmlComboBox(is, layoutType, prefix, isRefreshing, selectedValue, extraLines);
    }
    
    /**
     * The group-level list offers the system and built-in entries, so an empty selection
     * preselects SYSTEM.
     */
    public static String getGroupXmlComboBox(Session is, String layoutType, String prefix, boolean isRefreshing, String selectedValue) {
        String [][] extraLines = {
            {SYSTEM, LocalizedMessage.getSimpleMessage(SYSTEMLABEL)},
            {BUILTIN, LocalizedMessage.getSimpleMessage(BUILTINLABEL)}
        };
        return getXmlComboBox(is, layoutType, prefix, isRefreshing, selectedValue, extraLines);
    }
    
    /**
     * The user-level list offers the group, system and built-in entries, so an empty selection
     * preselects GROUP, the same value getXmlName passes for users.
     */
    public static String getUserXmlComboBox(Session is, String layoutType, String prefix, boolean isRefreshing, String selectedValue) {
        String [][] extraLines = {
            {GROUP, LocalizedMessage.getSimpleMessage(GROUPLABEL)},
            {SYSTEM, LocalizedMessage.getSimpleMessage(SYSTEMLABEL)},
            {BUILTIN, LocalizedMessage.getSimpleMessage(BUILTINLABEL)}
        };
        return getXmlComboBox(is, layoutType, prefix, isRefreshing, selectedValue, extraLines);
    }

    /**
     * Builds a select named cFileName: the extra entries first, then an optgroup with every XML
     * file of the layout type's folder, sorted case-insensitively. When selectedValue is null or
     * empty, the first extra entry is preselected. If no files are listed and isRefreshing is
     * false, the result is null so the caller can omit the control.
     */
    private static String getXmlComboBox(Session is, String layoutType, String prefix, boolean isRefreshing, String selectedValue, String [][] extraValues) {
        boolean         empty = true;
        String   value, name;
        if (selectedValue == null || "".equals(selectedValue)) selectedValue = extraValues[0][0];
        StringBuilder   result =  new StringBuilder();
        String xmlFolder = LayoutCache.getXmlDir(layoutType);
        FilterNames  xmlFilter = new FilterNames(".xml", 2);
        File    xmlDir = new File(xmlFolder);
        File    xmls[] = xmlDir.listFiles(xmlFilter);
        Arrays.sort(xmls, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        String   refreshTag = "";
        // With isRefreshing set, choosing an option calls the page's doRefresh script function.
        if (isRefreshing) refreshTag = " onChange=\"doRefresh()\"";
        append(result, prefix, "<select name=\"cFileName\"", refreshTag, ">\n");
        prefix = indent(prefix);
        if (extraValues != null)
            for (int i = 0; i < extraValues.length; i++) {
                // A failure while writing one extra entry is emitted as an HTML comment, and the
                // remaining entries are still written.
                try {
                    value = extraValues[i][0];
                    name = extraValues[i][1];
                    String isSelected = "";
                    if (value.equals(selectedValue)) isSelected = " selected";
                    append(result, prefix, "<option value=\"", value, "\"",
                        isSelected, ">", name, "\n");
                } catch (Throwable th) {
                    append(result, "<!--\n", Helper.toString(th), "\n-->");
                }
            }
        append(result, prefix, "<optgroup>\n");
        prefix = indent(prefix);
            for (int i = 0 ; i<xmls.length; i++) {
                String isSelected = "";
                name = xmls[i].getName();
                if (name.equals(selectedValue)) isSelected = " selected";
                append(result, prefix, "<option value=\"", name, "\"",
                    isSelected, ">", name, "\n");
                empty = false;
            }
        prefix = unIndent(prefix);
        append(result, prefix, "</optgroup>\n");
        prefix = unIndent(prefix);
        append(result, prefix, "</select>\n");
        // A refreshing select is returned even when the file group is empty, so the page still has
        // the control that triggers doRefresh.
        if (isRefreshing || !empty)   return result.toString();
        else            return null;
    }

    // File Names without directory!!!
    public static String getLatestFile(String folder, String ext) {
    	// Returns the name of the most recently modified file in folder whose name ends with ext.
    	// It returns null when the stream cannot be opened, when no file matches, or after logging
    	// an I/O error. The comparison is strictly greater, so among files with equal times the
    	// first one visited wins.
    	try (DirectoryStream<Path> ds = Helper.getDirectoryStream(folder, "*"+ext);) {
            String latest = null;
            FileTime latestFileTime = null;
            if (ds == null) {
                return null;
            }

            for (Path path: ds) {
                boolean changed = false;
                Path fileNamePath = path.getFileName();
                if (fileNamePath == null) {
                    continue;
                }
                // The first file visited is taken unconditionally; each later one replaces it only
                // if it was modified after the current newest.
                FileTime currentPathFileTime = Files.getLastModifiedTime(path);
                if (latest != null && latestFileTime != null) {
                    if (currentPathFileTime.compareTo(latestFileTime) > 0) {
                        latest = fileNamePath.toString();
                        latestFileTime = currentPathFileTime;
                        changed = true;
                    }
                } else {
                    latest = fileNamePath.toString();
                    latestFileTime = currentPathFileTime;
                    changed = true;
                }
                
                if (changed && (latest == null || latestFileTime == null)) {
                    return null;
                }
            }
            return latest;
        } catch (IOException ioe) {
            Helper.ERRORLOG(LOG_IDENTIFICATION+".getLatestFile", "I/O error occurs: "+
                Helper.throwable2String(ioe));
            return null;
        }
    }

    public static String getLatestXml(Session is, String layoutType) {
        // Newest XML file name in the layout type's folder, or null when there is none.
        return getLatestFile(LayoutCache.getXmlDir(layoutType), ".xml");
    }

    public static List<String> listFileNames(String folder, String suffix) {
        // Creates the folder and any missing parents first, so listing a folder that does not
        // exist yet gives names from an empty folder instead of failing. Arrays.asList returns a
        // fixed-size list.
        File vf = new File(folder);
        vf.mkdirs();
        return Arrays.asList(Helper.getDirectoryContentAsStringArray(folder, "*"+suffix));
    }

    /**
     * Creates a combo box listing the admin image files.
     *
     * @param is            the Session
     * @param prefix        to use for formatting
     * @return  the HTML select element, or null if there are no images
     */
    public static String getImageComboBox(Session is, String prefix) {
        boolean         empty = true;
        StringBuilder   result =  new StringBuilder();
        String[] fileNames = AttachmentManager.getAdminNames();
        Helper.sortCaseInSensitive(fileNames);
        append(result, prefix, "<select name=\"cImageName\">\n");
        prefix = indent(prefix);
        // No "default" or "built-in" needed here
        for (int i = 0 ; i < fileNames.length; i++) {
            // Every option carries "selected"; in a single-choice select the browser keeps the
            // last such option, so the last name in sorted order starts selected.
            append(result, prefix, "<option value=\"", fileNames[i], "\" selected>",
                                        fileNames[i], "\n");
            empty = false;
        }
        prefix = unIndent(prefix);
        append(result, prefix, "</select>\n");
        if (!empty)   return result.toString();
        else          return null;
    }

    public static String getValidatorComboBox(Session     is,
                                              String      layoutType,
                                              String      prefix) {
        // The validator list is split into a compiled group and a non-compiled group. A source
        // counts as compiled when a class file with the same base name is listed; e.g.
        // "Check.java" is compiled only if "Check.class" exists. The most recently modified source
        // is preselected.
        StringBuilder   result =  new StringBuilder();
        String
            validatorFolder = Validator.getValidatorDir(layoutType);
        List<String> sources = listFileNames(validatorFolder, ".java");
        List<String> classes = listFileNames(validatorFolder, ".class");
        List<String> compiledNames = new ArrayList<>();
        List<String> nonCompiledNames = new ArrayList<>();
        for (int i = 0; i < sources.size(); i++) {
            String  srcName = sources.get(i);
            // Drops the five characters of ".java" to build the matching class file name.
            String className = srcName.substring(0, srcName.length()-5)+".class";
            if (classes.contains(className)) {
                compiledNames.add(srcName);
            } else {
                nonCompiledNames.add(srcName);
            }
        }
        // The built-in default entry appears in the compiled group if its class file exists, in
        // the non-compiled group if only its source exists, and nowhere otherwise.
        boolean
            isDefaultCompiled = (new File(Validator.getDefaultValidatorFileName(layoutType, false))).exists();
        boolean
            isDefaultSrcOnly = !isDefaultCompiled &&
                                (new File(Validator.getDefaultValidatorFileName(layoutType, true))).exists();
        String   selectedVal = getLatestFile(validatorFolder, ".java");
        append(result, prefix, "<select name=\"cValidatorName\">\n");
        prefix = indent(prefix);
        append(result, prefix, "<optgroup label=\"", LocalizedMessage.getSimpleMessage("JSPUTIL_LAYOUTXMLTOOLBOX_COMPILED_VALIDATORS"), "\">");
        prefix = indent(prefix);
        if (isDefaultCompiled) {
            String selected = ("@default@".equals(selectedVal)) ? " selected" : "";
            append(result, prefix, "<option value=\"@default@\"", selected, ">",
                                        LocalizedMessage.getSimpleMessage("JSPUTIL_LAYOUTXMLTOOLBOX_SYSTEM_BUILT_DEFAULT"), "\n");
        }
        for (int i = 0 ; i<compiledNames.size(); i++) {
            String name = compiledNames.get(i), selected = (name.equals(selectedVal)) ? " selected" : "";
            append(result, prefix, "<option value=\"", name, "\"", selected, ">", name, "\n");
        }
        prefix = unIndent(prefix);
        append(result, prefix, "</optgroup>");
            append(result, prefix, "<optgroup label=\"",
                                LocalizedMessage.getSimpleMessage("JSPUTIL_LAYOUTXMLTOOLBOX_NON_COMPILED_VALIDATORS"), "\">");
            prefix = indent(prefix);
            if (isDefaultSrcOnly) {
                String selected = ("@default@".equals(selectedVal)) ? " selected" : "";
                append(result, prefix, "<option value=\"@default@\"", selected, ">",
                                LocalizedMessage.getSimpleMessage("JSPUTIL_LAYOUTXMLTOOLBOX_SYSTEM_BUILT_DEFAULT"), "\n");
            }
            for (int i = 0 ; i<nonCompiledNames.size(); i++) {
                String name = nonCompiledNames.get(i), selected = (name.equals(selectedVal)) ? " selected" : "";
                append(result, prefix, "<option value=\"", name, "\"", selected, ">", name, "\n");
            }
            prefix = unIndent(prefix);
            append(result, prefix, "</optgroup>");
        prefix = unIndent(prefix);
        append(result, prefix + "</select>\n");
        return result.toString();
    }

    public static String getValidatorSelectorComboBox(Session     session,
                                                      String      layoutType,
                                                      String      prefix,
                                                      boolean     user) {
        StringBuilder   result =  new StringBuilder();
        String
            validatorFolder = Validator.getValidatorDir(layoutType);
        // The selector lists compiled validators only, named without the six characters of
        // ".class", after a leading "@default@" entry.
        List<String> classes = listFileNames(validatorFolder, ".class");
        List<String> compiledNames = new ArrayList<>();
        for (int i = 0; i < classes.size(); i++) {
            String  className = classes.get(i);
            compiledNames.add(className.substring(0, className.length()-6));
        }
        // The stored choice is read for the logged-in user when user is true and for "@system"
        // otherwise; a missing or empty value preselects "@default@".
        String   selectedVal = Validator.getUserValidatorName(layoutType, (user)
                                ? session.getUser().getUserId() : "@system");
        if (selectedVal == null || selectedVal.length() == 0) selectedVal = "@default@";
        append(result, prefix, "<select name=\"cValidatorName\">\n");
        prefix = indent(prefix);
            String selected = "@default@".equals(selectedVal) ? " selected" : "";
            // At user level the default entry is labelled as the system default, and at system
            // level as the built-in default, the next level each one falls back to.
            append(result, prefix, "<option value=\"@default@\"", selected, ">",
                     ((user) ? LocalizedMessage.getSimpleMessage("JSPUTIL_LAYOUTXMLTOOLBOX_SYSTEM_DEFAULT")
                             : LocalizedMessage.getSimpleMessage("JSPUTIL_LAYOUTXMLTOOLBOX_BUILTIN_DEFAULT")), "\n");
            for (int i = 0 ; i<compiledNames.size(); i++) {
                String name = compiledNames.get(i);
                selected = (name.equals(selectedVal)) ? " selected" : "";
                append(result, prefix, "<option value=\"", name, "\"", selected, ">", name, "\n");
            }
        prefix = unIndent(prefix);
        append(result, prefix, "</select>\n");
        return result.toString();
    }

    public static String indent(String prefix) {
    // Both indent helpers delegate to LayoutPart, so the HTML built here uses the same indentation
    // unit as LayoutPart's own output.
    return LayoutPart.indent(prefix);
  }

    public static String unIndent(String prefix) {
        return LayoutPart.unIndent(prefix);
    }

    public static String getXmlName(String layoutType, String settingType, String entity) {
        if (USERSETTING.equals(settingType)) return LayoutCache.getUserLayoutXmlName(layoutType, entity, GROUP);
        if (GROUPSETTING.equals(settingType)) return LayoutCache.getUserLayoutXmlName(layoutType, "#"+entity, SYSTEM);
        if (SYSTEMSETTING.equals(settingType)) return LayoutCache.getUserLayoutXmlName(layoutType, "@system", BUILTIN);
        throw new RuntimeException("Invalid settingType: "+settingType);
    }

    public static void setXmlName(String layoutType, String settingType, String entity, String xmlName) {
        // Write counterpart of getXmlName, using the same three keys and rejecting unknown setting
        // types the same way.
        if (USERSETTING.equals(settingType)) LayoutCache.setUserLayoutXmlName(layoutType, entity, xmlName);
        else if (GROUPSETTING.equals(settingType)) LayoutCache.setUserLayoutXmlName(layoutType, "#"+entity, xmlName);
        else if (SYSTEMSETTING.equals(settingType)) LayoutCache.setUserLayoutXmlName(layoutType, "@system", xmlName);
        else throw new RuntimeException("Invalid settingType: "+settingType);
    }

    /**
     * Setting-type names that are also embedded in parameter names: "c"+settingType gives "cUser"
     * or "cGroup", which getCopySettingTD writes and handleCopySettings reads.
     */
    public static final String USERSETTING = "User";
    public static final String GROUPSETTING = "Group";
    public static final String SYSTEMSETTING = "System";

    /**
     * Returns a copy link only when the layout type belongs to a copyable group and some sibling
     * sub-type stores a different XML name for the same entity; otherwise it returns a
     * non-breaking space. For User and entity u1 the link is
     * "reportXML.jsp?cCopySetting=User&cUser=u1&cLayoutType=" plus the type, and the trailing HTML
     * comment shows the two differing names.
     */
    public static String getCopySettingTD(String layoutType, String settingType, String entity) {
        String baseType = LayoutPart.getShortLayoutType(layoutType);
        if (!COPYABLELAYOUTGROUPS.contains(baseType)) return "&nbsp;";
        String currentXml = getXmlName(layoutType, settingType, entity);
        // Copies the shared set from LAYOUTSUBTYPESMAP before removing the current type, so the
        // static map itself is left unchanged.
        Set<String>   types2Check = new HashSet<>(); types2Check.addAll(LAYOUTSUBTYPESMAP.get(baseType));
        types2Check.remove(layoutType);
        for (String otherType: types2Check) {
            String otherXml = getXmlName(otherType, settingType, entity);
            if (!currentXml.equals(otherXml))
                return "<a href=\"reportXML.jsp?cCopySetting="+settingType+
                        (SYSTEMSETTING.equals(settingType) ? "" : ("&c"+settingType+"="+ Helper.URLEncodeUTF8(entity)))+
                        "&cLayoutType="+layoutType+"\">"+JSHelper.getJsImage(null, "/art/b/copyButton", "Apply this setting to other related layoutTypes")+"</a><!--"+
                        currentXml+"<>"+otherXml+"-->";
        }
        return "&nbsp;";
    }

    /**
     * Carries out the copy link: reads cCopySetting, cLayoutType and the matching entity
     * parameter, then writes the source type's XML name to every sibling sub-type whose stored
     * name differs. The source type is also in the set, but its name is equal, so it is skipped.
     * Nothing happens when cCopySetting is absent or empty.
     */
    public static void handleCopySettings(Session  session, Map<String, String[]> parameters) {
        String settingType = MahagoniToolbox.getValue(parameters, "cCopySetting");
        if (settingType != null && settingType.length() != 0) {
            String srcType = MahagoniToolbox.getValue(parameters, "cLayoutType");
            String baseType = LayoutPart.getShortLayoutType(srcType);
            String entity = MahagoniToolbox.getValue(parameters, "c"+settingType);
            String currentXml = getXmlName(srcType, settingType, entity);
            for (String otherType: LAYOUTSUBTYPESMAP.get(baseType)) {
                String otherXml = getXmlName(otherType, settingType, entity);
                if (!currentXml.equals(otherXml)) setXmlName(otherType, settingType, entity, currentXml);
            }
        }
    }
}
