package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.StudyElementIterator;
import mellevex.layout.datasource.LayoutDataSource;

/**
 * Carousel button, move a {@link mellevex.layout.StudyElementIterator} next or
 * previous.
 *
 */
public class CarouselButtonMacro extends ButtonMacro {

    /** The id of the {@link mellevex.layout.StudyElementIterator} */
    private static final String SEI_ID = "sei_id";
    /** Property to make the button left or right/up or down */
    private static final String TOPREV = "toPrev";
    /** The {@link mellevex.layout.StudyElementIterator} for this button */
    private StudyElementIterator m_sei;

    /**
     * Constructor sets the parent pointer
     *
     * @param parent LayoutPart parent
     */
    public CarouselButtonMacro(LayoutPart parent) {
        super(parent);
    }

    /**
     * This method checks that the properties are correctly set.
     *
     * @param js the current session
     * @throws mellevex.exception.IMException if a required property is missing.
     */
    @Override
    public void init(JspSession js) throws IMException {
        String sei_id = getProperty(SEI_ID);

        // An empty sei_id is rejected the same way as a missing one.
        if (sei_id == null || sei_id.length() == 0) {
            throw new IMException("The required property \""
                    + SEI_ID
                    + "\" is missing from "
                    + getClass().getName());
        }

        // The iterator is looked up from the layout root, so sei_id may point to any part of the
        // layout, not only a sibling.
        LayoutPart sei = getRoot().getDescendant(sei_id);
        if (sei == null) {
            throw new IMException("The \""
                    + SEI_ID
                    + "\" property contains an unknown id ("
                    + sei_id
                    + ") in "
                    + getClass().getName());
        }

        // Check if sei is actually a StudyElementIterator
        if (!(sei instanceof StudyElementIterator)) {
            throw new IMException("The \""
                    + SEI_ID
                    + "\" property does not point to a StudyElementIterator in "
                    + getClass().getName());
        }

        // After this point m_sei is set only to a StudyElementIterator; getHtml dereferences it
        // without checking.
        m_sei = (StudyElementIterator) sei;
    }

    /**
     * This method does the work in this kind of macros.
     *
     * @param js            the application session
     * @param prefix        prefix to be put at the begining of each line
     * @param operatingMode the current operating mode
     * @param dataSource    the current datasource
     * @param mipID         the ID of the current element ),MIPs containing this as part of their ids will be used to obtain the formfield name
     * @return a string containing a legal HTML form command
     */
    @Override
    public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String mipID) {
        // This check has no effect; when init has not run, the m_sei calls below throw a
        // NullPointerException.
        if (m_sei == null) {
        } // if

        // Only the exact lowercase value "true" selects the previous direction; any other value or
        // no value means next.
        boolean isPrev = "true".equals(getProperty(TOPREV));
        boolean isVertical = m_sei.isVertical();

        // The id becomes "<sei id>_prevButton" or "<sei id>_nextButton". The class is carousel_up
        // or carousel_down for vertical iterators and carousel_left or carousel_right otherwise.
        String result =
                "<button onclick=\"stepSei('"
                + m_sei.getID()
                + "', "
                + isPrev
                + ");\" id='"
                + m_sei.getID()
                + "_"
                + (isPrev ? "prev" : "next")
                + "Button' "
                + " class='carousel_"
                + (isVertical ? (isPrev ? "up" : "down") : isPrev ? "left" : "right")
                + "'"
                + "><div></div></button>";

        return result;
    }

    /**
     * Checks if the properties are correctly set. Because in the init method this is already done, no other checks are done here.
     *
     * @param js the current session
     * @throws mellevex.exception.IMException if a required property is missing.
     */
    @Override
    public void checkProperties(JspSession js) throws IMException {
        // Only presence is checked here; the id is resolved against the layout in init.
        String sei_id = getProperty(SEI_ID);

        if (sei_id == null || sei_id.length() == 0) {
            throw new IMException("The required property \""
                    + SEI_ID
                    + "\" is missing from "
                    + getClass().getName());
        }
    }

    /**
     * This method must be implemented by the subclass. It should create an empty instance of the same type.
     * The clone method will use it to call init and checkProperties on the new instance.
     *
     * @param parent the parent of the clone
     * @return an empty instance of the subclass
     */
    @Override
    protected LayoutPart createCloneInstance(LayoutPart parent) {
        return new CarouselButtonMacro(parent);
    }
}
