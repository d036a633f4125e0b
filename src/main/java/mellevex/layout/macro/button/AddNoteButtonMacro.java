/*
 * Renders a note-adding button for the study shown in the layout, tied to an Iframe elsewhere in
 * the same layout tree. check validates the configured iframe property against the root's
 * descendants before rendering. getHtml reads the study UID from the data source and asks that
 * study's worklist result whether the study is in its access list, emitting nothing if it is not.
 * Otherwise it emits a button whose click calls the page script showNote with the study, 'new' and
 * the iframe ID, plus a script that defines noteFrameID.
 */
package mellevex.layout.macro.button;

import com.calretro.pacs.common.interfaces.result.WorklistResult;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.jsputil.WorklistToolbox;
import mellevex.layout.Iframe;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.util.LocalizedMessage;

public class AddNoteButtonMacro extends ButtonMacro
{

    public AddNoteButtonMacro(LayoutPart parent)
    {
        super(parent);
    }

    public void init(JspSession js) throws IMException
    {
    }


    public void check(JspSession js) throws IMException
    {
        super.check(js);

        String iframeID=getProperty("iframe","");
        if("".equals(iframeID))
        {
            throw new IMException("A required property is not filled: iframe");
        }
        // The id is looked up from the root, so the iframe may sit anywhere in the layout. A
        // missing id and a part of another type both fail the check.
        LayoutPart iframe=getRoot().getDescendant(iframeID);
        if(iframe==null || !(iframe instanceof Iframe))
        {
            throw new IMException("Invalid Iframe reference: "+iframeID);
        }
    }

    public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID)
    {
        StringBuilder result = new StringBuilder();
        String study = dataSource.getValue(new FieldPointer(EntryLayoutFactory.studyTable, "SYUI"));

        WorklistResult wlr = WorklistToolbox.staticGetWLR(js.m_session, study);
        // The study UID serves both as the key for fetching the worklist result and as the entry
        // tested against its access list.
        boolean isAccessible = wlr.isInAccessList(study);

        // An empty string hides the button entirely for studies outside the access list.
        if(!isAccessible)
            return "";


        String id = "addNote";
        String text = LocalizedMessage.getSimpleMessage("PATIENTFOLDER_ADD_NOTE");
        result.append(" <button id=\"" + id + "\"");
        result.append(" onclick=\"showNote( '" + study + "', 'new', '" + getProperty("iframe", "") + "')\" alt=\"" + text + "\" title=\"" + text + "\"><div class='addNoteButton'></div></button>");
        result.append("<SCRIPT language=\"JavaScript\">var noteFrameID='" + getProperty("iframe", "") + "';</SCRIPT>\n");
        return result.toString();

    }


    public void checkProperties(JspSession js) throws IMException
    {
    }


    protected AddNoteButtonMacro createCloneInstance(LayoutPart parent)
    {
        return new AddNoteButtonMacro(parent);
    }
}
