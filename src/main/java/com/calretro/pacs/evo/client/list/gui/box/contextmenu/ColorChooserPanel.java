/*
 * Provides a color picker popup item that keeps the chosen color as parallel HSV and RGB float
 * triples, edited through a hex text box, a saturation/value palette and a hue selector, and shown
 * on a swatch and two sample widgets. Hue changes only retint the palette. Palette changes either
 * preview a color in the second sample while hovering or commit it to the rgb/hsv state, the
 * swatch, the first sample and the text box. Typing six hex digits commits through setColor and
 * setRGB. The widgets are created in getPopupContent, so code that touches them needs that method
 * to have run; getValue returns null until a color is committed and again after reset.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.forms.ColorPalette;
import com.calretro.pacs.evo.client.forms.HueSelector;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

public class ColorChooserPanel extends PopupItemWithButtons implements ChangeHandler,KeyUpHandler{

    private ColorPalette  palette;
    private HueSelector     hueSelector;
    private SimplePanel     colorPanel;
    private TextBox         textColor;
    private SampleWidget sampleWidget;
    private SampleWidget sampleWidgetNew;
    /**
     * Committed color as float triples; getRGB and getColor read rgb, and setRGB keeps hsv in step
     * with it.
     */
    private float[]         hsv=new float[3];
    private float[]         rgb=new float[3];
    /**
     * Hover preview only; getRGB and getValue never read these.
     */
    private float[]         hsvNew=new float[3];
    private float[]         rgbNew=new float[3];
    /**
     * One-shot request consumed by the next onLoad.
     */
    private boolean selectTextOnDisplay=false;
    /**
     * True while no color is committed, which makes getColor return null; a palette commit and
     * setRGB set it false, and reset sets it true.
     */
    private boolean isNull=true;
    private CellType cellType;

    public ColorChooserPanel(final ContextMenu menu, ContextTypeBaseForCells type, CellType cellType, String color){
        this(menu, type, cellType, color, null);
    }
    
    public ColorChooserPanel(final ContextMenu menu, ContextTypeBaseForCells type, CellType cellType, String color, IsContextProcessable process){
        super(menu, type, process);
        Resources.INSTANCE.cssColorPicker().ensureInjected();
        this.cellType=cellType;

        Debug.console("ColorChooserPanel/constructor - "+(color==null?"NULL":color));

        // Only values starting with '#' are applied, with the '#' stripped so setColor sees bare
        // hex digits ("#FF8000" becomes "FF8000"); any other value leaves the picker unset.
        if(color != null && color.length() > 0 && color.charAt(0) == '#')
            setColor(color.substring(1));
    }

    @Override
    public Widget getPopupContent(){
        VerticalPanel       panel=new VerticalPanel();
        
        FlowPanel fpanel=new FlowPanel();
        fpanel.setStyleName("Row");
        fpanel.add(new HTML("#"));
        fpanel.add(textColor=new TextBox());
        fpanel.add(colorPanel=new SimplePanel());
        // The first sample shows the committed color and the second the hover preview.
        sampleWidget = menu.getSampleWidget(null);
        sampleWidgetNew = menu.getSampleWidget(null);
        fpanel.add(sampleWidget);
        fpanel.add(sampleWidgetNew);
        panel.add(fpanel);
        
        HorizontalPanel     hpanel=new  HorizontalPanel();
        hpanel.add(palette=new ColorPalette());
        hpanel.add(hueSelector=new HueSelector());

        palette.addHandler(this, ChangeEvent.getType());
        hueSelector.addHandler(this, ChangeEvent.getType());
        panel.add(hpanel);

        colorPanel.addStyleName("epserv-colorpicker-popup-colorPanel");
        textColor.addStyleName("epserv-colorpicker-popup-text");
        textColor.addKeyUpHandler(this);
        // Six characters match the RRGGBB form that isColor requires.
        textColor.setMaxLength(6);
        panel.addStyleName("epserv-colorpicker");
        
        return panel;
    }

    @Override
    public void onChange(ChangeEvent event){
        // A hue change only retints the palette; the committed color changes when the palette
        // itself fires.
        if (event.getSource() == hueSelector)
            palette.setHue(hueSelector.getHue());
        else {
            if(palette.isHover()) {
                // hovering only previews the color in the second sample
                hsvNew[0] = palette.getHue();
                hsvNew[1] = palette.getSaturation();
                hsvNew[2] = palette.getValue();
                Color.HSVToRGB(hsvNew, rgbNew);
                int[] irgb = new int[3];
                Color.toInt(rgbNew, irgb);
                setSampleColor(sampleWidgetNew, "#" + Color.toHex(irgb));
            }
            else {
                // Commit path: the palette's HSV is converted to RGB floats, then to 0-255 ints
                // and a hex string that drives the swatch, the first sample and the text box.
                hsv[0] = palette.getHue();
                hsv[1] = palette.getSaturation();
                hsv[2] = palette.getValue();
                Color.HSVToRGB(hsv, rgb);
                int[] irgb = new int[3];
                Color.toInt(rgb, irgb);
                String sColor = "#" + Color.toHex(irgb);
                colorPanel.getElement().getStyle().setProperty("backgroundColor", sColor);
                colorPanel.getElement().setInnerHTML("&nbsp;");

                setSampleColor(sampleWidget, sColor);
                textColor.setText(Color.toHex(irgb));
                isNull = false;
            }
        }
    }
    
    /**
     * BACKGROUND and ICON set the sample element's background, while FOREGROUND sets the sample's
     * text color; reset passes null for both samples.
     */
    private void setSampleColor(SampleWidget sample, String color) {
        switch (cellType) {
            case BACKGROUND:
                sample.getElement().getStyle().setBackgroundColor(color);
                break;
            case FOREGROUND:
                sample.getSampleStyle().setColor(color);
                break;
            case ICON:
                sample.getElement().getStyle().setBackgroundColor(color);
                break;
        }
    }
    
    /**
     * Packs the committed color as 0xRRGGBB; ints 255, 128, 0 give (255<<16)+(128<<8)+0 =
     * 16744448, which is 0xFF8000.
     */
    public int getRGB(){
        int[]   irgb=new int[3];
        Color.toInt(rgb, irgb);
        return((irgb[0] << 16)+(irgb[1]<<8)+(irgb[2]));
    }
    /**
     * Unpacks 0xRRGGBB into bytes (0xFF8000 gives 255, 128, 0), then updates the float state, the
     * hue selector, the palette, the swatch and the first sample, and marks the color as set.
     */
    private void setRGB(int color){
        int[]   irgb=new int[3];
        irgb[2]=(color    &0xFF);
        irgb[1]=((color>>8)&0xFF);
        irgb[0]=((color>>16)&0xFF);
        Color.toFloat(irgb, rgb);
        Color.RGBToHSV(rgb, hsv);
        hueSelector.setHue(hsv[0]);
        palette.setHue(hsv[0]);
        palette.setSaturationAndValue(hsv[1], hsv[2]);
        String  sColor="#"+Color.toHex(irgb);
        colorPanel.getElement().getStyle().setProperty("backgroundColor", sColor);
        
        setSampleColor(sampleWidget, sColor);

        String  col=Color.toHex(irgb);
        // Rewrites the text only when it differs, so text typed by the user that produced this
        // value is left as typed.
        if (!col.equals(textColor.getText()))
            textColor.setText(col);
        isNull=false;
    }
    private void setColor(String text){
        if (isColor(text))
            setRGB(toInt(text));
    }
    private String getColor(){
    	if (isNull)
    		return null;
        int[]   irgb=new int[3];
        Color.toInt(rgb, irgb);
        return "#"+Color.toHex(irgb);
    }
    /**
     * Parses hex digits most significant first, shifting four bits per character, so "FF8000"
     * yields 0xFF8000; callers check isColor first because Character.digit returns -1 for non-hex
     * characters.
     */
    private int toInt(String text){
        int num=0;
        for (int i=0;i<text.length();i++){
            char    c=text.charAt(i);
            num<<=4;
            num|=Character.digit(c, 16);
        }
        return(num);        
    }
    /**
     * Accepts exactly six hex digits in either case: "ff8000" passes, while "ff800" and "ff80zz"
     * fail.
     */
    private boolean isColor(String text){
        if (text.length()!=6)
            return(false);
        for (int i=0;i<text.length();i++){
            char    c=text.charAt(i);
            if (Character.digit(c, 16)==-1)
                return(false);
        }
        return(true);
    }

    
    @Override
    public void onKeyUp(KeyUpEvent event){
        String text=textColor.getText();
        // Partial or invalid input leaves the current color unchanged until six valid digits are
        // present.
        if (isColor(text))
            setColor(text);
    }
    public void selectText(){
        textColor.selectAll();
    }
    
    @Override
    protected void onLoad() {
        super.onLoad();

        // After selectTextOnDisplay(true), focuses and selects the text on the next load, then
        // clears the flag so later loads leave the text as it is.
        if(selectTextOnDisplay) {
            textColor.setFocus(true);
            textColor.selectAll();
            selectTextOnDisplay = false;
        }
    }

    public void selectTextOnDisplay(boolean selectText){
        selectTextOnDisplay = selectText;
    }

    public static enum CellType {
        FOREGROUND,
        BACKGROUND,
        ICON
    }

    @Override
    protected String getValue() {
    	return getColor();
    }

    /**
     * Clears the committed state so getValue returns null, and empties the text, both samples and
     * the swatch.
     */
    @Override
    protected void reset() {
    	isNull = true;
        textColor.setText("");
        setSampleColor(sampleWidget, null);
        setSampleColor(sampleWidgetNew, null);
    	colorPanel.getElement().getStyle().setProperty("backgroundColor", null);
    }
}
