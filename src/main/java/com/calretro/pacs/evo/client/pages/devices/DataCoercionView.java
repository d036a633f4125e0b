/*
 * Shows a coercion rules editor inside a form and serves as the display side of the coercion
 * presenter; only the Viewer mapping adds a propagate toggle. The presenter reads and writes rules
 * through the editor widget, keeps earlier rule text through setOldRules and getOldRules, and
 * drives the save button's ajax state. onResize stretches the editor to fill the rest of the
 * content area.
 */
package com.calretro.pacs.evo.client.pages.devices;

import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.pages.devices.coercion.CoercionEditorWidget;
import com.calretro.pacs.evo.client.pages.devices.coercion.DataCoercionPresenter;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CoercionMapping;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DataCoercionRules;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Element;

public class DataCoercionView extends BaseContentWithSaveButton implements DataCoercionPresenter.Display {
    private CoercionEditorWidget coercionEditorWidget;
    private CoercionMapping mapping;
    private ImageButtonToggle  btnPropagate;
    /**
     * Rule text captured by setOldRules; it stays null until that method is first called.
     */
    private String m_oldRules = null;
    public DataCoercionView ( CoercionMapping mapping, String header ) {
        super (header);

        this.mapping = mapping;
        addStyleName ( "DataCoercionView" );
        coercionEditorWidget = new CoercionEditorWidget();



        // btnPropagate is created only on this branch, so for every other mapping it stays null
        // and getRules skips the propagate step.
        if ( CoercionMapping.Viewer.equals ( mapping ) ) {
            add ( FormsBuilder.Form ()
                    .add (FormsBuilder.FormGroup ()
                            .add (FormsBuilder.LabeledControl (Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_PROPAGATE ())
                                    .setHorizontal (true).
                                            setControl ( btnPropagate  = Builder.ImageButtonToggle ( ImageButtonType.TOGGLE_CHECKBOX, "" )
                                                    .build () ).build ())
                            .add (coercionEditorWidget)
                            .build () ).build () );
        } else {

            add ( FormsBuilder.Form ().add ( FormsBuilder.FormGroup ()
                    .add ( coercionEditorWidget )
                    .build () )
                    .build () );
        }
    }

    @Override
    public void setSaveAjaxState ( Button.AjaxState ajaxState ) {
        setSaveButtonAjaxState ( ajaxState );
    }

    @Override
    public DataCoercionRules getRules() {
       // The condition uses isEnabled on the toggle; when the toggle exists and is enabled,
       // propagate is set to true on the rules the editor returns, otherwise they are returned
       // unchanged.
       if(btnPropagate != null && btnPropagate.isEnabled()) {
            DataCoercionRules r = coercionEditorWidget.getValue();
            r.setPropagate(true);
            return r;
        }
        else {
            return coercionEditorWidget.getValue();
        }
    }

    @Override
    public void setRules ( DataCoercionRules coercion ) {
        coercionEditorWidget.setValue(coercion);
    }

    @Override
    public CoercionMapping getMapping () {
        return mapping;
    }

        @Override
	public void onResize () {
        // Sizes the editor to the space left after its offset from the content anchor plus a 20px
        // margin: with content 800x600, anchor at (100,50) and editor at (130,90), deltaX is 50
        // and deltaY is 60, giving 750x540.
        Coord contentSize = getAvaliableContentSize();
		Coord parentPos = getContentAnchorPosition();
            int deltaX = coercionEditorWidget.getAbsoluteLeft() - (Integer) parentPos.getX() + 20;
			int deltaY = coercionEditorWidget.getAbsoluteTop() - (Integer) parentPos.getY() + 20;
            coercionEditorWidget.setPixelSize ( (Integer) contentSize.getX() - deltaX, (Integer) contentSize.getY() - deltaY );
    }
    @Override
    public void setOldRules(DataCoercionRules coercion){
        // Stores only the rule text of the given object, so a null argument throws here.
        m_oldRules = coercion.getRules();
    }
    @Override
    public String getOldRules(){
        return m_oldRules;
    }

    @Override
    public Element getCoercionElement () {
        return coercionEditorWidget.getElement ();
    }

}
