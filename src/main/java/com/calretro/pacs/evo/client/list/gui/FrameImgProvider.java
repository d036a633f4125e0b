/*
 * Supplies carousel items for a multi-frame technical view: each ObjectData.Frame becomes a
 * FrameUIImg numbered by its position. When delete buttons are enabled, a delete click first
 * checks the study's lock state; an unlocked study opens one shared delete popup, while a locked
 * one either shows an error or, if the user may break the lock, asks for confirmation and breaks
 * it before opening the popup. The popup's Delete button calls deleteObject, which on success
 * shrinks the image to zero size, removes it from the carousel and the item list, renumbers the
 * images after it and informs the optional DeleteCallback. setCarousel must be called before items
 * are built, since getItem and renumbering read the carousel.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.EPTypewlac;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.animator.client.Animation;
import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.animator.client.HeightAnimation;
import com.calretro.pacs.modules.gwt.animator.client.UnitValue;
import com.calretro.pacs.modules.gwt.animator.client.WidthAnimation;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockState;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.ObjectData;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ConfirmationBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.carousel.BackedCarousel;
import com.calretro.pacs.modules.gwt.nyui.client.carousel.CarouselItemProvider;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Image provider for Multi-frame techViewWidget
 */
public class FrameImgProvider extends CarouselItemProvider<ObjectData.Frame>
{

    private App app;
    private TechViewWidget techViewWidget;

    private SeriesDataRow m_row;
    /**
     * Optional; null skips the success and failure notices in deleteObject.
     */
    private DeleteCallback deleteCallback = null;

   // Delete Object popup
   private DeleteObjectPopupProv m_deleteObjectPopup;
    private ImageButton m_deleteObjectButton;
    private ImageButton m_deleteObjectClose;
    private ImageButtonToggle m_deleteImmediateObjectCheckBox;


    /**
     * Builds a single delete popup shared by all frames: a label with an immediate-delete toggle,
     * then Delete and Close buttons. Per-frame data is put into the popup just before it is shown.
     */
    public FrameImgProvider(App app, TechViewWidget techViewWidget, List<ObjectData.Frame> items, SeriesDataRow row) {
        super(items);

        this.app = app;
        this.techViewWidget = techViewWidget;
        this.m_row = row;

        // Delete object button and popup
        FlowPanel pContent = new FlowPanel();

        FlowPanel immPart = new FlowPanel();
        FlowPanel buttPart = new FlowPanel();

        // Immediate part
        immPart.add(new Label(Messages.INSTANCE.CASES_DELETE_IMMEDIATE()));

        // Its value is passed as the immediate flag when deleting; it is reset from the popup's
        // immediate default each time the popup opens.
        m_deleteImmediateObjectCheckBox = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
        m_deleteImmediateObjectCheckBox.setTitle(Messages.INSTANCE.CASES_DELETE_IMMEDIATE());

        m_deleteImmediateObjectCheckBox.addValueChangeHandler(new ValueChangeHandler<Boolean>()
        {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event)
            {
                // Mirrors the toggle value as the "Selected" style, added when true and removed
                // when false.
                if (event.getValue()) {
                    m_deleteImmediateObjectCheckBox.addStyleName("Selected");
                } else {
                    m_deleteImmediateObjectCheckBox.removeStyleName("Selected");
                }
            }
        });
        immPart.add(m_deleteImmediateObjectCheckBox);

        // Buttons part

        m_deleteObjectClose = new ImageButton(ImageButtonType.CLOSE, "Close", new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                m_deleteObjectPopup.hidePopup();
            }
        });

        m_deleteObjectButton = new ImageButton(ImageButtonType.DELETE, "Delete", new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                // Uses the image, file name and source button stored in the popup by the last
                // delete click, so the popup acts on whichever frame opened it; hiding does not
                // wait for the delete RPC.
                deleteObject(m_deleteObjectPopup.getImg(), m_deleteObjectPopup.getFname(), m_deleteObjectPopup.getSourceButton(), m_deleteImmediateObjectCheckBox.getValue());
                m_deleteObjectPopup.hidePopup();

            }
        });
        buttPart.add(m_deleteObjectButton);
        buttPart.add(m_deleteObjectClose);
        buttPart.setStyleName("Buttons");

        pContent.add(immPart);
        pContent.add(buttPart);

        m_deleteObjectPopup = new DeleteObjectPopupProv();
        m_deleteObjectPopup.addStyleName("NotBlue");
        m_deleteObjectPopup.setContent(pContent);
        // The immediate default comes from the tech view once, at construction.
        m_deleteObjectPopup.setImmediate(techViewWidget.isImmediateDefault());

    }

    public void setDeleteCallback(DeleteCallback callback)
    {
        this.deleteCallback = callback;
    }

    @Override
    public int getItemCount() {
        // Counts the backing item list, not the carousel's widgets.
        return getItems().size();
    }


    @Override
    public void addItemAt(int pos, ObjectData.Frame item)
    {
        super.addItemAt(pos, item);
        // Example: inserting at 3 gives the element at carousel index 4 the number 3, index 5 the
        // number 4, and so on.
        reNumber(pos+1, pos);
    }

    @Override
    public void removeItemAt(int pos)
    {
        super.removeItemAt(pos);
        // Example: removing at 3 gives the element now at carousel index 3 the number 2, index 4
        // the number 3, and so on.
        reNumber(pos, pos-1);
    }


    /**
     * Walks the carousel from index from until getElementAt returns null, numbering each element
     * consecutively from startNumber; each element is cast to FrameUIImg, so the carousel must
     * hold only those.
     */
    private void reNumber(int from, int startNumber)
    {
        Widget item = carousel.getElementAt(from);
        while (item != null) {
            ((FrameUIImg)item).setPosNo(startNumber);
            from++;
            startNumber++;
            item = carousel.getElementAt(from);
        }
    }

    /**
     * Builds the image widget for item i; its number and size come from the index and the tech
     * view, and its width from the carousel's current step.
     */
    public Widget getItem(int i) {

        final ObjectData.Frame frm = getItems().get(i);
        final String fName = frm.getFName();

        final FrameUIImg img = new FrameUIImg(
                app,
                techViewWidget.getStudyUID(),
                frm,
                new ImageLoadedHandler() {
                    @Override
                    public void onImageLoaded(FrameUIImg image)
                    {
                        // The width is cleared so the offset width measures the loaded image's own
                        // size; that size plus 4 px is offered as the carousel step, and the
                        // earlier width is put back only if clearing left it empty.
                        String origWidth = image.getWidth();
                        image.setWidth("");
                        FrameImgProvider.this.carousel.maybeSetElemStepping(image.getOffsetWidth() + 4);
                        if (!"".equals(origWidth) && "".equals(image.getWidth()))
                            image.setWidth(origWidth);
                    }
        });
        img.setPosNo(i);
        img.setFrameSize(techViewWidget.getImgSize());
        img.setSelectionEnabled(true);
        // Example: a current element step of 110 px gives the image a width of "104px".
        img.setWidth((carousel.getCurrenElemStep() - 6) + "px");

        if (techViewWidget.hasDeleteButtons()) {
            img.setDeleteEnabled(true);
            img.getDeleteButton().addClickHandler(new ClickHandler()
            {
                @Override
                public void onClick(final ClickEvent event)
                {
                    final ImageButton sourceButton = (ImageButton) event.getSource();
                    // The button shows a waiting state while the lock state is fetched and is
                    // reset when the reply arrives.
                    sourceButton.setAjaxState(Button.AjaxState.WAITING);

                    // Popups are anchored to this element: the widget's element when the source is
                    // a widget, else the source itself.
                    final Element eventSource = event.getSource() instanceof Widget ? ((Widget) event.getSource()).getElement() : (Element) event.getSource();
                    List<String> studyList = new ArrayList<String>();
                    // The lock state is requested for the study of this provider's series row and
                    // read back under the same UID.
                    final String syui = m_row.getSeriesData().getStudyUID();
                    studyList.add(syui);
                    RPC.LIST_SERVICE.getLockStates(studyList, new AsyncCallback<Map<String, LockState>>()
                    {
                        @Override
                        public void onSuccess(Map<String, LockState> result)
                        {
                            sourceButton.setAjaxState(Button.AjaxState.NONE);
                            LockState lockState = result.get(syui);
                            // With no entry for the study, the flow ends with the button already
                            // reset, and no popup opens.
                            if (lockState == null) return;

                            String confirmMessage = Messages.INSTANCE.TECHVIEW_DELETE_CONFIRM();
                            // confSecs is raised to 9 below when the lock-break text is added to
                            // the confirmation.
                            int confSecs = 5;
                            if (lockState == null || lockState.getState() == LockState.State.NOT_LOCKED)
                            {
                                // Not locked: the frame's action popup is closed, the shared popup
                                // is loaded with this frame's image, file name and button, the
                                // toggle is reset to the popup's immediate default, and the popup
                                // opens at the clicked element.
                                img.closeActionPopup();
                                m_deleteObjectPopup.setImg(img);
                                m_deleteObjectPopup.setFname(fName);
                                m_deleteObjectPopup.setSourceButton(sourceButton);
                                m_deleteImmediateObjectCheckBox.setDown(m_deleteObjectPopup.isImmediate());
                                m_deleteObjectPopup.showRelativeToElement(eventSource);
                            }
                            else
                            {
                                String lockerName = EPTypewlac.getLockerName(lockState);
                                String lockAge = lockState.getLockAge() != null ? Messages.INSTANCE.TECHVIEW_LOCKAGE(lockState.getLockAge()) : "";

                                // When the session's rights cannot break this locker's lock, an
                                // error bubble shows the locked message with "<br>" turned into
                                // spaces, and the button is marked as failed.
                                if (!LockDescriptor.canBreakLock(app.getSession().getRights(), lockerName))
                                {
                                    String text = Messages.INSTANCE.TECHVIEW_DELETE_LOCKED(lockerName, lockAge);
                                    ErrorBubblePopup ebp = new ErrorBubblePopup(text.replace("<br>", " "));
                                    ebp.showRelativeToElement(eventSource);
                                    sourceButton.setAjaxState(Button.AjaxState.FAILURE);
                                    return;
                                }

                                // Otherwise the locker name and lock age are appended to the
                                // confirmation text.
                                confirmMessage += Messages.INSTANCE.TECHVIEW_DELETE_LOCKED_BREAK(lockerName, lockAge);
                                confSecs = 9;
                                ConfirmationBubblePopup cbp = new ConfirmationBubblePopup(confirmMessage, eventSource, confSecs);
                                cbp.start(eventSource, new ClickHandler()
                                {
                                    @Override
                                    public void onClick(ClickEvent event)
                                    {
                                        // Confirming breaks the lock, with the button waiting
                                        // meanwhile; on success the same popup setup as the
                                        // unlocked path runs.
                                        sourceButton.setAjaxState(Button.AjaxState.WAITING);
                                        RPC.LIST_SERVICE.breakStudyLock(syui, false, new AsyncCallback<String>()
                                        {
                                            @Override
                                            public void onSuccess(String result)
                                            {
                                                img.closeActionPopup();
                                                m_deleteObjectPopup.setImg(img);
                                                m_deleteObjectPopup.setFname(fName);
                                                m_deleteObjectPopup.setSourceButton(sourceButton);
                                                m_deleteImmediateObjectCheckBox.setDown(m_deleteObjectPopup.isImmediate());
                                                m_deleteObjectPopup.showRelativeToElement(eventSource);
                                            }

                                            @Override
                                            public void onFailure(Throwable caught)
                                            {
                                                NotificationManager.exception(caught);
                                                sourceButton.setAjaxState(Button.AjaxState.FAILURE);
                                            }
                                        });

                                    }
                                });
                            }

                        }

                        @Override
                        public void onFailure(Throwable caught)
                        {
                            // A failed lock query is reported and leaves the button in the failure
                            // state, with no popup.
                            NotificationManager.exception(caught);
                            sourceButton.setAjaxState(Button.AjaxState.FAILURE);
                        }
                    });
                }
            });
        }

        return img;
    }

    /**
     *  Attempts to delete the object initiated by a specific ImageButton
     */
    private void deleteObject(final FrameUIImg img, final String fName, final ImageButton sourceButton, final boolean isImmediate)
    {

        // Closes the frame's action popup before the delete request starts.
        img.closeActionPopup();

        // Sends the study UID, file name, object sum and immediate flag; the source button's state
        // shows the result.
        RPC.LIST_SERVICE.deleteObject(techViewWidget.getStudyUID(), fName, techViewWidget.getObjSum(), isImmediate, new AsyncCallback<String>() {

            @Override
            public void onSuccess(String result)
            {
                sourceButton.setAjaxState(Button.AjaxState.SUCCESS);
                List<Animation> animations = new ArrayList<Animation>();
                // Height and width both animate to 0 px, and removal happens only when the
                // animation completes.
                animations.add(new HeightAnimation(new UnitValue(0, Style.Unit.PX), false));
                animations.add(new WidthAnimation(new UnitValue(0, Style.Unit.PX), false));
                Animator.animate(img, animations, new AnimationCallback() {
                    @Override
                    public void onBeforeAnimation() {
                    }

                    @Override
                    public void onAnimationCompleted() {

                        // The position is read before removeFromParent, while the image is still
                        // in the carousel; -1 skips renumbering.
                        int pos = carousel.getItemPosition(img);

                        img.removeFromParent();

                        // Dropping the frame data from the backing list makes getItemCount fall by
                        // one.
                        getItems().remove(img.getFrameData());

                        // Example: deleting the image at position 3 gives the element now at index
                        // 3 the number 2, the next one 3, and so on.
                        if (pos != -1) reNumber(pos, pos-1);
                        // The callback receives the deleted file name and this provider's row.
                        if (deleteCallback != null) deleteCallback.onSuccess(fName, m_row);
                    }
                });
            }

            @Override
            public void onFailure(Throwable caught) {
                // The failure state is set first, and the callback below is told of the failure
                // whichever branch runs.
                sourceButton.setAjaxState(Button.AjaxState.FAILURE);
                if (caught instanceof UserlandException) {
                    HTML messageHtml = new HTML();
                    messageHtml.setHTML(caught.getMessage());
                } else {
                    NotificationManager.exception(caught);
                }
                if (deleteCallback != null) deleteCallback.onFailure(caught);
            }

        });
    }

    public void setCarousel(BackedCarousel<ObjectData.Frame> carousel)
    {
        // Sets the inherited carousel field that getItem, reNumber and deleteObject read.
        this.carousel = carousel;
    }

}
