/*
 * Popup bar of six annotation-tool buttons owned by an ERSeriesHeader. makeChildren creates the
 * buttons with ids 31 to 36, ResizeChildren lays them out in a row from the right edge, and
 * onButtonEvent turns a pressed id into an annotation code for the header. pointOn reports hits
 * inside the bar to both the host and the header.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERLocalized;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.Vector3f;

public class ERAnnotationMenuPopUp extends ERWidget {
	private ERSeriesHeader header;
	
	/**
	 * A non-null parent that is not an ERSeriesHeader makes this cast throw ClassCastException.
	 */
	public ERAnnotationMenuPopUp(ERMobileView host, ERWidget parent, boolean active, boolean visible) {
		super(host, parent, active, visible);
		header = (ERSeriesHeader)parent;
	}
	

	public void annotationSelected(int a)
	{
		header.annotationSelected(a);
	}		
	
	@Override
	protected void AnimateParameters() {	
	}

	@Override
	protected void UpdateViewSelf(ERDoc doc) {
		renderer.setView(m_nPosX, m_nPosY, m_nWidth, m_nHeight);	
		renderer.RenderSolidRect(ERSettings.MENU_COLOR_DARKER(),1);
	}

	@Override
	protected void UpdateViewChildren(ERDoc doc) {
		for (int i = 0; i < children.Size(); i++) {
			children.Get(i).UpdateView();
		}	
	}
	
	@Override
	protected void makeChildren()
	{
		// Clearing first stops a repeated call from adding a second set of buttons. Each button's
		// texture index equals its id.
		children.Clear();
		ERButton b;
		b = new ERButton(m_Host, this, 36, 36, ERLocalized.getResource(ERLocalized.pointer), ERHeader.icon_base_alpha, 0.99f, 1);
		b.SetRenderer(renderer);
		children.Add(b);
		
		b = new ERButton(m_Host, this, 35, 35, ERLocalized.getResource(ERLocalized.free_region), ERHeader.icon_base_alpha, 0.99f, 1);
		b.SetRenderer(renderer);
		children.Add(b);
		
		b = new ERButton(m_Host, this, 34, 34, ERLocalized.getResource(ERLocalized.region_of_interest), ERHeader.icon_base_alpha, 0.99f, 1);
		b.SetRenderer(renderer);
		children.Add(b);
		
		b = new ERButton(m_Host, this, 33, 33, ERLocalized.getResource(ERLocalized.hounsfield_value), ERHeader.icon_base_alpha, 0.99f, 1);
		b.SetRenderer(renderer);
		children.Add(b);
		
		b = new ERButton(m_Host, this, 32, 32, ERLocalized.getResource(ERLocalized.measure_distance), ERHeader.icon_base_alpha, 0.99f, 1);
		b.SetRenderer(renderer);
		children.Add(b);
				
		b = new ERButton(m_Host, this, 31, 31, ERLocalized.getResource(ERLocalized.measure_angle), ERHeader.icon_base_alpha, 0.99f, 1);
		b.SetRenderer(renderer);
		children.Add(b);
	}
	
	@Override
	public void onButtonEvent(int id, ERClickEvent event, Vector3f pos) {	
		// The annotation code is 37 minus the id: 36 gives 1 and 31 gives 6.
		switch (id) {
	        case 31: 
	        	annotationSelected(6);
	        	break;
	        case 32: 
	        	annotationSelected(5);
	        	break;
	        case 33: 
	        	annotationSelected(4);
	        	break;
	        case 34: 
	        	annotationSelected(3);
	        	break;
	        case 35: 
	        	annotationSelected(2);
	        	break;
	        case 36: 
	        	annotationSelected(1);
	        	break;
	        default: 
				break;
	    }
	}

	@Override
	protected void ResizeSelf() {
	}

	@Override
	protected void ResizeChildren() {
		for (int i = 0; i < children.Size(); i++) {
			ERWidget w = children.Get(i);
			
			int px=0, py=0;
			
			// Each button sits 1.125 icon widths further left than the next higher id, which
			// leaves an eighth of an icon between neighbours, and is centred vertically. Example:
			// m_nWidth=400 and iconwidth=32 put id 33 at px=400-144=256.
			switch (w.Id()) {
		        case 31: 
		        	px = (int)(m_nWidth-iconwidth*6.75);
		        	py = (m_nHeight-iconheight)/2;
		        	break;
		        case 32: 
		        	px = (int)(m_nWidth-iconwidth*5.625);
		        	py = (m_nHeight-iconheight)/2;
		        	break;
		        case 33: 
		        	px = (int)(m_nWidth-iconwidth*4.5);
		        	py = (m_nHeight-iconheight)/2;
					break;
		        case 34: 
		        	px = (int)(m_nWidth-iconwidth*3.375);
		        	py = (m_nHeight-iconheight)/2;
					break;
		        case 35: 
		        	px = (int)(m_nWidth-iconwidth*2.25);
		        	py = (m_nHeight-iconheight)/2;
					break;	
		        case 36: 
		        	px = (int)(m_nWidth-iconwidth*1.125);
		        	py = (m_nHeight-iconheight)/2;
					break;	
			}
			
			w.Resize(m_nPosX+px, m_nPosY+py, iconwidth, iconheight);
			
			SetScale(w);
			SetTranslate(w);						
		}
	}

	@Override
	public boolean pointOn(int x, int y) {
		// The bounds are strict, so a point on the border counts as outside and goes to
		// pointNotOn.
		if (x>m_nPosX && x<m_nPosX+m_nWidth && y>m_nPosY && y<m_nPosY+m_nHeight) {
 			m_Host.interacted(this);
 			header.annotationMenuActive();
 			return true;
		} else {
			pointNotOn();
 			return false;
		}
	}
}
