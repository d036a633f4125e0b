package mellevex.layout.macro.input;

import mellevex.layout.LayoutPart;

import java.util.Properties;

/**
 * <p>Extension of {@link GenericDBInputMacro} which passes the "restricted"
 * property on to the extra parameters when it is set to "true".
 * </p>
 */
public class RestrictableInputMacro extends GenericDBInputMacro {
    public RestrictableInputMacro(LayoutPart parent) {
        super(parent);
    }

    @Override
    protected Properties getExtraPar(String renderID) {
        Properties extraPar = super.getExtraPar(renderID);
        if ("true".equals(getProperty("restricted")))
            extraPar.setProperty("restricted", "true");
        return extraPar;
    }

    @Override
    protected LayoutPart createCloneInstance(LayoutPart parent) {
        return new RestrictableInputMacro(parent);
    }
}
