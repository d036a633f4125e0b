/*
 * Shows a fixed number of text boxes, supplied through setBoxes, as one String[] value, with an
 * add button that reveals hidden boxes one at a time and a label that replaces the boxes in
 * read-only mode. Unless allFieldsVisible is set, boxes after the first stay hidden while empty,
 * and the add button hides once the last box is shown or filled. values holds the last array given
 * to setValue; key-up modification checks compare against it and resetToOriginal restores it.
 * setBoxes must run before getValue or isEmpty, which read boxes with no null check.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.modules.gwt.animator.client.Animation;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.animator.client.OpacityAnimation;
import com.calretro.pacs.modules.gwt.animator.client.UnitValue;
import com.calretro.pacs.modules.gwt.animator.client.WidthAnimation;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Widget that generates a series of texbox
 */
public class MultiFieldTextWidget extends ValueWidget<String[]> {
    
    /**
     * Subtracted twice from the first box's width, so a revealed box animates to that width less
     * padding on both sides.
     */
    private final int BOX_PADDING = 3;
    
    /**
     * Must be set before setBoxes or setValue to take effect, since only hideIfNeeded reads it.
     */
    private boolean allFieldsVisible = false;
    private String[] values;
    /**
     * Per-index CSS class names: index i styles box i, and boxes beyond the array's length are
     * skipped.
     */
    private String[] fieldCssNames;
    protected TextBox boxes[];
    private ImageButton addButton;

    private FlowPanel base = new FlowPanel();
    private FlowPanel boxContainer = new FlowPanel();    
    protected Label readOnlybox;

    public MultiFieldTextWidget() {
        addButton = new ImageButton(ImageButtonType.PLUS, "Add new");
        base.setStyleName("MultiFieldText");
        boxContainer.setStyleName("Boxes");
        
        readOnlybox = new Label();
        readOnlybox.setVisible(false);        
        
        base.add(readOnlybox);
        base.add(boxContainer);        
        base.add(addButton);
        initWidget(base);
    }
    
    
    
    /**
     * The given array is filled in place with new TextBoxes, so only its length matters. A missing
     * name gives an unnamed box, and a values array that is too short gives blank text.
     */
    public void setBoxes(TextBox[] boxes, String[] boxNames){
        
        this.boxes = boxes;
        
        for (int i=0; i<boxes.length; i++) {
            try{
                boxes[i] = new TextBox(boxNames[i]);
                boxes[i].setTitle(boxNames[i]);
            }
            catch(ArrayIndexOutOfBoundsException aioub){
                boxes[i] = new TextBox();
            }

            if (fieldCssNames != null) {
                try{
                    boxes[i].addStyleName(fieldCssNames[i]);
                }
                catch(ArrayIndexOutOfBoundsException aioub){                }
            }
            
            if( this.values!= null ){
                try {
                    boxes[i].setText(this.values[i]);
                } catch (ArrayIndexOutOfBoundsException aioob) {
                    boxes[i].setText("");
                }
            }
            // Change fires modification and value change unconditionally. Key-up fires
            // ModifiedEvent only when the current array differs from the stored values, so the
            // key-up that deletes a just-typed letter fires nothing.
            boxes[i].addChangeHandler(new ChangeHandler() {
                public void onChange(ChangeEvent event) {
                    ModifiedEvent.fire(MultiFieldTextWidget.this);
                    ValueChangeEvent.fire(MultiFieldTextWidget.this, null);
                }
                
            });
            boxes[i].addKeyUpHandler(new KeyUpHandler() {
                public void onKeyUp(KeyUpEvent event) {
                    if (!Arrays.equals(getValue(), values)) {
                        ModifiedEvent.fire(MultiFieldTextWidget.this);
                    }
                }
            });
            boxContainer.add(boxes[i]);
            // Called after the box is added, because hideIfNeeded compares it with the container's
            // first and last widgets and its widget count.
            hideIfNeeded(boxes[i]);
        }
        addButton.addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {
                
                // Starts at 1 because the first box is never hidden. With three boxes and only the
                // first visible, the first click shows box 1, and the second click shows box 2 and
                // hides the button.
                for (int i=1; i<MultiFieldTextWidget.this.boxes.length; i++) {
                    if (!MultiFieldTextWidget.this.boxes[i].isVisible()) {
                        showBox(MultiFieldTextWidget.this.boxes[i]);
                        if (i == MultiFieldTextWidget.this.boxes.length-1) {
                            addButton.setVisible(false);
                        }
                        return;
                    }
                }                
            }
        });
    }
    
    public void showBox(final TextBox box) {
        // Width starts at zero and opacity at 0.0, so the box grows and fades in; the target width
        // comes from boxes[0], whose offsetWidth is zero unless it is laid out.
        box.setWidth("0px");
        box.setVisible(true);
        List<Animation> animations = new ArrayList<Animation>();
        animations.add(new WidthAnimation(null, new UnitValue(boxes[0].getOffsetWidth()-BOX_PADDING*2, Style.Unit.PX),false));
        animations.add(new OpacityAnimation(0.0, 1.0));
        Animator.animate(box, animations);
    }
    

    public String[] getFieldCssNames() {
        return fieldCssNames;
    }

    /**
     * Also styles boxes that already exist; names added earlier are not removed, so a second call
     * adds its names on top.
     */
    public void setFieldCssNames(String[] fieldCssNames) {
        this.fieldCssNames = fieldCssNames;
        if (boxes != null) {
            for (int i=0; i<boxes.length; i++) {
                try{
                    boxes[i].addStyleName(fieldCssNames[i]);
                }
                catch(ArrayIndexOutOfBoundsException aioub){
                }
            }
        }
    }
    
    public boolean isAllFieldsVisible() {
        return allFieldsVisible;
    }

    /**
     * True if the user is not allow to toggle the fields
     * @param allFieldsVisible 
     */
    public void setAllFieldsVisible(boolean allFieldsVisible) {
        this.allFieldsVisible = allFieldsVisible;
    }
    


    public void setValue(String... values) {
        
        
        // Stored as given, not copied; it becomes the baseline for key-up checks and for
        // resetToOriginal.
        this.values = values;

        if( boxes != null ){
            
            readOnlybox.setText("");
                
            for (int i=0; i<boxes.length; i++) {
                try{            
                    boxes[i].setText(values[i]);            
                    // Builds the read-only text as a comma-separated list; for three boxes and
                    // values {"a","b","c"} it is "a, b, c", since no separator follows the last
                    // index.
                    readOnlybox.setText(readOnlybox.getText() + values[i] + (i<boxes.length-1?", ":""));
                }
                catch(ArrayIndexOutOfBoundsException aioub){            
                        //if an exception is thrown then no data exists not need for exception handling
                        boxes[i].setText("");
                }

                // Visibility is re-evaluated for each box, so filled boxes appear and empty ones
                // after the first hide.
                hideIfNeeded(boxes[i]);
            }
            
        }
        
    }

    public String[] getValue() {
        // One entry per box, hidden ones included, so the length always equals boxes.length.
        String[] result = new String[boxes.length];
        for (int i=0; i<boxes.length; i++) {
            result[i] = boxes[i].getText();
        }
        return result;
    }

    public boolean isEmpty() {
        for (int i=0; i<boxes.length; i++) {
            if (!boxes[i].isEmpty()) {
                return false;
            }
        }
        return true;
    }
    
    private void hideIfNeeded(TextBox box) {
        
        if( !allFieldsVisible ){
        
            // The container's first widget is always left visible.
            if (box.equals(boxContainer.getWidget(0))) {
                
                return;
                
            } else {
            
                box.setVisible(!box.isEmpty());

                // The last box is checked only once every box is in the container, so while
                // setBoxes is still adding boxes this is skipped; afterwards the button hides when
                // the final box holds text.
                if( boxes.length == boxContainer.getWidgetCount()){
                    if( box.equals(boxContainer.getWidget(boxContainer.getWidgetCount()-1)) ){
                        if( !box.isEmpty() ){
                            addButton.setVisible(false);
                        }
                    }
                }
            }
        }else{
            
            // With every field visible there is nothing to reveal, so the button is hidden.
            addButton.setVisible( false );
        } 

    }
    
    
    @Override
    public void setReadOnly(boolean readOnly){
      
        super.setReadOnly(readOnly);
        
        // Read-only mode swaps the boxes and add button for the summary label built in setValue.
        addButton.setVisible(!readOnly);
        boxContainer.setVisible(!readOnly);
        readOnlybox.setVisible(readOnly);
    }

    @Override
    public void resetToOriginal() {
        super.resetToOriginal();
        // Restores the array last given to setValue.
        setValue(values);
    }
    
        
    @Override
    public void setAsOriginal() {
        // Only clears the dirty state; values is not updated from the boxes here.
        clearDirty();
    }
    
    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        // Each existing box gets the handler; boxes made by a later setBoxes call do not.
        if (boxes != null) {
            for (int i=0; i<boxes.length; i++) {
                boxes[i].addFocusHandler(handler);
            }
        }
        return null;
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        if (boxes != null) {
            for (int i=0; i<boxes.length; i++) {
                boxes[i].addBlurHandler(handler);
            }
        }
        return null;
    }
            
}
