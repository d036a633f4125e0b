/*
 * Shows a "Shred" checkbox while a study is being edited, so the user can choose Hard mode when
 * the configuration allows it. getEditMode reads EditMode from edit.cfg under IFACE_VAR and fills
 * the Mode and CanOverride properties. getHtml passes in the request's cMode, so a submitted
 * checkbox stays checked. The checkbox appears only when CanOverride is "true"; all other cases
 * render a blank cell.
 */
package mellevex.layout.macro.misc;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.SingleStudyDataSource;
import mellevex.layout.datasource.StudyDataSource;
import mellevex.layout.macro.Macro;
import mellevex.layout.validator.Validator;
import mellevex.util.IMProperties;

import java.util.Properties;

/**
 * Displays the "Shred" label/checkbox. 
 */
public class ShredEditMacro extends Macro
{
	/**
	 * "Soft" or "Hard" fixes Mode and leaves CanOverride unset. Any other value, including unknown
	 * ones, sets CanOverride to "true". It then takes cMode as Mode, or else uses Hard for
	 * UserHard and Soft otherwise. For example, UserHard with a null cMode gives Mode=Hard and
	 * CanOverride=true.
	 */
	public static void getEditMode(String cMode, Properties editModePrp)
	{
		IMProperties editModeCfg = new IMProperties();
		// The configuration file is read again on every call.
		editModeCfg.recRead(IMEnvBase.getEnv("IFACE_VAR") + "/edit.cfg");

		//get EditMode = UserSoft, UserHard, Soft, Hard...
		String mode = editModeCfg.getProperty("EditMode", "UserSoft");

		if ("Soft".equals(mode) || "Hard".equals(mode))
		{
			editModePrp.setProperty("Mode", mode);
		}
		else
		{
			// UserSoft, UserHard
			editModePrp.setProperty("CanOverride", "true");
			
			// The checkbox sends "Hard" only when it is checked. When cMode is absent, the
			// configured default decides.
			if (cMode != null)
			{
				editModePrp.setProperty("Mode", cMode);
			}
			else
			{
				if ("UserHard".equals(mode))
				{
					editModePrp.setProperty("Mode", "Hard");
				}
				else // UserSoft
				{
					editModePrp.setProperty("Mode", "Soft");
				}
			}
		}
	}
    
	public ShredEditMacro(LayoutPart parent)
    {
        super(parent);
    }

    public void checkProperties(JspSession js) throws IMException
    {
    	
    }

	public void checkMandatory(JspSession js, Validator sv)
	{
	}


    public void init(JspSession js) throws IMException
    {

    }

    public String getHtml(JspSession js, String startIndent, OperatingMode m, LayoutDataSource ds, String renderID)
    {
        if (!(ds instanceof StudyDataSource))
        {
            throw new RuntimeException("ShredEditMacro is not compatible with datasource " + ds.getClass().getName());
        }

        StudyDataSource sds = (StudyDataSource) ds;

        // Returns a blank cell outside editing, for orders, and for single-study sources marked as
        // a sanitized shortcut.
        if (!m.equals(EDITING) || sds.isOrder() || (sds instanceof SingleStudyDataSource && ((SingleStudyDataSource) sds).isSanitizedShortcut()))
        {
        	return "&nbsp;";
        }

        Properties modePrp = new Properties();
        ShredEditMacro.getEditMode(js.getRequestVal("cMode"), modePrp);
        if ("true".equals(modePrp.getProperty("CanOverride")))
        {
        	// The box is pre-checked only when the resolved Mode is Hard.
        	String checked = "Hard".equals(modePrp.getProperty("Mode")) ? " checked" : "";
        	// The script passes the field id and its type to the page's registerMisc function.
        	return "<span id=\"shred\"><input id=\"cMode\" name=\"cMode\" value=\"Hard\" type=\"checkbox\"" + checked + "> Shred</span>" +
        		   "<script language=javascript>registerMisc(\"cMode\", \"checkbox\");</script>";
        }

        // A fixed Soft or Hard configuration leaves nothing for the user to choose.
        return "&nbsp;";
    }
    protected LayoutPart createCloneInstance(LayoutPart parent)
    {
        return new ShredEditMacro(parent);
    }
}
