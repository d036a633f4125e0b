package mellevex.license;

import mellevex.util.IMProperties;

import org.w3c.dom.Element;

public abstract class Section extends IMLicenseElement {
    public Section(Element el, IMProperties invProps) {
        super(el,invProps);
    }

    /**
     * minimum value for sections supporting graduated checks, either a percentage or an absolute count
     */
    public static final String PROP_MIN = "valuemin";
}
