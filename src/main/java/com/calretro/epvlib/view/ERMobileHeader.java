/*
 * Paints the header bar: a background rect, the notification text (only when not handheld) and a
 * 2:1 banner sprite held at the left edge. makeChildren builds a row of icon buttons that
 * ResizeChildren packs right to left into slots iconwidth*1.125 wide, chosen by button id, with
 * handheld and BASE_EMBEDDED shifting the slots. onButtonEvent turns those ids into calls on the
 * host or its app and then sets m_bHeaderAnimating. The warning and help buttons change their
 * fixed texture through SetWarning, LightUpWarnIcon and setDynHelp, and fullscreen() swaps the
 * fullscreen button's texture.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERLocalized;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public class ERMobileHeader extends ERHeader
{

	public void UpdateNotification(String n)
	{
		if(n!=null 
		 && !n.equals(""))
			// default is reserved value of ""
			// to indicate that the received notification should be the previous value
			// so here "CLEAR" means actually clear
			if(n.equals("CLEAR"))
				this.notification="";
			else
				this.notification=n;
	}
	
	/**
	 * Stays null until the first notification arrives, and drawNotification draws nothing while it
	 * is null.
	 */
	String notification = null;
	
	private ERButton helpButton;
	public void setDynHelp(boolean v)
	{
		if(v) 
			helpButton.SetFixTexture(1);
		else
			helpButton.SetFixTexture(-1);
	}
	
	boolean hide = true;
	int menuAnimationOffset=0;
	void drawBanner()
	{
		// maintain the aspect ratio of the big image
		// so 256x128 here fixed
		float w = m_nHeight/128.0f*256.0f;
		float pos = w/m_nWidth;
		// The x scale works out to w/m_nWidth, the same value as pos, which narrows the full-view
		// quad to w pixels.
		Vector3f v = new Vector3f(m_nHeight/128.0f*(256f/m_nWidth),1.0f,1.0f);
		// aspect ratio correction is done as this is operating
		// on the post projection matrix of the renderer
		renderer.PostProj().AddLinScaler(v);
		// now translate from dead center
		v = new Vector3f((-1f)+pos,0,0);
		renderer.PostProj().AddLinTranslate(v);			
		renderer.RenderSprite(6,0.99f);
		// Each AddLin call is paired with a RedoLast call after the sprite, so both changes are
		// applied only around this one draw.
		renderer.PostProj().RedoLastScaler();
		renderer.PostProj().RedoLastTranslate();
	}
	
	void drawNotification()
	{
		if(notification==null||notification=="")
			return;
		
        Matrix4x4f m_OrientationTransform = Matrix4x4f.createRotationMatrix(0,0,0);
        Matrix4x4f mOrient = new Matrix4x4f();
        mOrient.r1(1, 0, 0);
        mOrient.r2(0, 1, 0);
        mOrient.r3(0, 0, 1);
        Vector3f pos = new Vector3f( 0, 0, -100.0f );
        ERCamera vph = new ERCamera(0, 0, m_nWidth, m_nHeight, pos, mOrient, false, (float)m_nHeight/(float)m_nWidth, 512.0f);
        
        float fCharSize = this.GetGLCharSizeInches(ERMobileView.CHARSIZE_SMALL, m_Parent, m_Host.m_fOrientationAngle);

		renderer.RenderText(this.notification, Anchor.MC, fCharSize, -2.0f, new Vector3f(0,0,0), vph, m_OrientationTransform, ERSettings.TEXT_COLOR, 0.99f);
	}
	
	public Vector3f gridBottomLeft()
	{
		int hor=0;
		// Left edge of slot 3, the slot of button 18. With width 800 and iconwidth 32, hor is 108
		// and x is posX+692, the same px that ResizeChildren gives button 18.
		hor = (int) (iconwidth*3 * 1.125);
		
		// Icons are centred vertically, so their bottom is h-(h-ih)/2. With h 48 and ih 32, that
		// is posY+40.
		Vector3f ret = new Vector3f(m_nPosX+m_nWidth-hor,m_nPosY+m_nHeight-(m_nHeight-iconheight)/2,0);
		return ret;
	}

	public ERMobileHeader(ERMobileView host, ERWidget parent, boolean active, boolean visible)
	{
		super(host, parent, active, visible);
	}

	boolean selection = false;
	public void Selection(boolean yesno)
	{
		this.selection=yesno;
	}
	
	private boolean warn = false; // warnings are around
	public void SetWarning( boolean isit )
	{
		warn=isit;
		// Passing false only clears the flag. The button stays active and visible once shown.
		if(warn) 
		{
			this.warnButton.setActive(true);
			this.warnButton.setVisible(true);
		}
	}
	
	boolean light_up_warn = false;
	private ERButton warnButton;
	private ERButton fullscrButton;
	public void LightUpWarnIcon(boolean yes)
	{
		light_up_warn = yes;
		if(yes)
			this.warnButton.SetFixTexture(2);
		else
			this.warnButton.SetFixTexture(-1);			
	}
	
	@Override
	public void DoRender(Object Img)
	{
	}

	@Override
	protected void AnimateParameters()
	{
	}	

	@Override
	protected void UpdateViewSelf(ERDoc doc)
	{
		if(m_nHeight==0||m_nWidth==0)
			return;

		// The post-projection scale and translate are reset to identity first, so the background
		// fills the whole view whatever values an earlier draw left there.
		renderer.setView(m_nPosX, m_nPosY, m_nWidth, m_nHeight);
		renderer.PostProj().SetLinScaler(1.0f,1.0f,1.0f);
		renderer.PostProj().SetLinTranslate(0.0f,0.0f,0.0f);		
		renderer.RenderSolidRect(ERSettings.MENU_COLOR,0.99f);
 	

        if(!m_Host.handheld)
        	drawNotification();
        
        drawBanner();
	}
	
	@Override
	protected void UpdateViewChildren(ERDoc doc)
	{
		for( int i=0; i<children.Size(); i++)
			children.Get(i).UpdateView(null);
	}
	
	@Override
	protected void makeChildren()
	{
		// Clearing first lets a rebuild avoid duplicate buttons. The number that onButtonEvent and
		// ResizeChildren switch on is repeated for every button except fullscreen.
		children.Clear();
		
		ERButton b = new ERButton(m_Host, this, 20, 20, ERLocalized.getResource(ERLocalized.toggle_layout_panel), 0.99f, 0.99f, 1);
		b.SetRenderer(renderer);
		children.Add(b);
				
		b = new ERButton(m_Host, this, 16, 16, ERLocalized.getResource(ERLocalized.back_close), icon_base_alpha,1.0f, 1 );
		b.SetRenderer(renderer);
		children.Add(b);
		
		helpButton = new ERButton(m_Host, this, 17, 17, ERLocalized.getResource(ERLocalized.toggle_help), icon_base_alpha, 1.0f, 2 );
		helpButton.SetRenderer(renderer);
		children.Add(helpButton);
		
		b = new ERButton(m_Host, this, 18, 18, ERLocalized.getResource(ERLocalized.change_window_layout), icon_base_alpha,1.0f, 6 );
		b.SetRenderer(renderer);
		children.Add(b);
				
		if(!m_Host.handheld)
		{
			b = new ERButton(m_Host, this, 19, 19, ERLocalized.getResource(ERLocalized.toggle_settings_panel), icon_base_alpha, 1.0f, 1 );
			b.SetRenderer(renderer);
			children.Add(b);
		}
		
		if(m_Host.BASE_EMBEDDED)
		{
			int icon = m_Host.EMBEDDED?22:23;
			// The first number is 22 or 23 depending on m_Host.EMBEDDED; fullscreen() switches
			// between the same pair with SetTexture.
			fullscrButton = new ERButton(m_Host, this, icon, 22, ERLocalized.getResource(ERLocalized.toggle_fullscreen), icon_base_alpha, 1.0f, 1 );
			fullscrButton.SetRenderer(renderer);
			children.Add(fullscrButton);			
		}
		
		b = new ERButton(m_Host, this, 40, 40, ERLocalized.getResource(ERLocalized.toggle_sidebar), icon_base_alpha, 1.0f, 1 );
		b.SetRenderer(renderer);
		children.Add(b);			

		// Starts inactive and hidden until SetWarning(true) shows it.
		warnButton = new ERButton(m_Host, this, 21, 21, ERLocalized.getResource(ERLocalized.show_warning_messages), icon_base_alpha, 1.0f, 1 );
		warnButton.setActive(false);
		warnButton.setVisible(false);
		warnButton.SetFixTexture(2);
		warnButton.SetRenderer(renderer);
		children.Add(warnButton);
	}
	
	@Override
	public void onButtonEvent(int id, ERClickEvent event, Vector3f pos)
	{
		switch(id)
		{
			case 16:
				m_Host.myApp.AppControl( 0, -1, null );					
				break;
				
			case 18:
				if(event.Type()==1)
				{
					// With selection set, this press runs the host's grid action and clears the
					// flag. Otherwise it opens the grid message anchored under button 18, which
					// event type 4 also does.
					if(selection)
					{
						m_Host.doGrid();
						selection=false;
					}
					else
					{
						Vector3f p = gridBottomLeft();
						ProcessMessage(0, p, "header");	
					}
				}	
				else if(event.Type()==2)
				{
					ProcessMessage(1, pos, null);
				}
				else if(event.Type()==4)
				{					
					Vector3f p = gridBottomLeft();
					ProcessMessage(0, p, "header");	
				}
				
				break;
						
			case 17:
				if(event.Type()==2)
				{
					// Cycles 0, 1, 2 and back to 0. Only the step back to 0 sends CLEAR to the
					// app.
					ERSettings.HELP_STATE = ((ERSettings.HELP_STATE+1)%3);
					m_Host.myApp.clientLog("ERSettings.HELP_STATE set to:"+ERSettings.HELP_STATE);
					if(ERSettings.HELP_STATE==0)
						// is reset, clear the tip
						m_Host.myApp.AppControl(16, 0, "CLEAR");
				}
				else if(event.Type()==1)
					m_Host.helpclick();				
				break;
			
			case 19:
				m_Host.myApp.AppControl( 13, 0, null );
				break;				

			case 21:
				m_Host.myApp.AppControl( 6, 0, null );
				break;				
				
			case 20:
				// The same host call that ERLayoutsSelector makes when its closing slide ends.
				m_Host.LayoutClick();
				break;

			case 22:
				m_Host.myApp.AppControl(4, 0, null );
				break;

			case 40:
				m_Host.SetSidebar(!m_Host.b_sidebarOpen);
				break;

		}
		// Set after every id, including ids that match no case.
		m_Host.m_bHeaderAnimating = true;
	}

	/**
	 * Only valid when m_Host.BASE_EMBEDDED, because fullscrButton is created only then.
	 */
	public void fullscreen(boolean state)
	{
		if(state)
			fullscrButton.SetTexture(23);
		else
			fullscrButton.SetTexture(22);		
	}
	
	@Override
	protected void ResizeSelf()
	{	
	}

	@Override
	protected void ResizeChildren()
	{	
		for( int i=0; i<children.Size(); i++)
		{
			ERWidget w = children.Get(i);	
			// Every child added by makeChildren is an ERButton, so this cast holds for them; any
			// other child would throw ClassCastException.
			ERButton b = (ERButton)w;
			int px=0,py=0;
			// Slot k sits at m_nWidth-iconwidth*1.125*k, so with width 800 and iconwidth 32, slot
			// 1 is at 764 and slot 3 at 692. Button 20 moves into slot 4 on handheld because
			// button 19 is absent there. An id with no case keeps px and py at 0.
			switch(b.Id())
			{
			case 16:
				px=(int) (m_nWidth-iconwidth*1.125); 
				py=(m_nHeight-iconheight)/2;
				break;

			case 17:
				px=(int) (m_nWidth-iconwidth*1.125*2); 
				py=(m_nHeight-iconheight)/2;
				break;

			case 18:
				px=(int) (m_nWidth-iconwidth*1.125*3); 
				py=(m_nHeight-iconheight)/2;
				break;

			case 19:
				px=(int) (m_nWidth-iconwidth*1.125*4); 
				py=(m_nHeight-iconheight)/2;
				break;												

			case 20:
				if(m_Host.handheld)
					px=(int) (m_nWidth-iconwidth*1.125*4); 
				else
					px=(int) (m_nWidth-iconwidth*1.125*5); 
				py=(m_nHeight-iconheight)/2;
				break;
				
			case 22:
				// fullscreen button
				if(m_Host.handheld)
					px=(int) (m_nWidth-iconwidth*1.125*5); 
				else
					px=(int) (m_nWidth-iconwidth*1.125*6); 
				py=(m_nHeight-iconheight)/2;
				break;		
				
			case 40:
				if(m_Host.BASE_EMBEDDED)
				{
					if(m_Host.handheld)
						px=(int) (m_nWidth-iconwidth*1.125*6); 
					else
						px=(int) (m_nWidth-iconwidth*1.125*7); 
				}
				else
				{
					if(m_Host.handheld)
						px=(int) (m_nWidth-iconwidth*1.125*5); 
					else
						px=(int) (m_nWidth-iconwidth*1.125*6); 
				}				
				py=(m_nHeight-iconheight)/2;
				break;		

			case 21:
				if(m_Host.BASE_EMBEDDED)
				{
					if(m_Host.handheld)
						px=(int) (m_nWidth-iconwidth*1.125*8); 
					else
						px=(int) (m_nWidth-iconwidth*1.125*9); 
				}
				else
				{
					if(m_Host.handheld)
						px=(int) (m_nWidth-iconwidth*1.125*7); 
					else
						px=(int) (m_nWidth-iconwidth*1.125*8); 
				}	
				py=(m_nHeight-iconheight)/2;
				break;					
			}
			// px and py are offsets within the header, so the header's own position is added to
			// get absolute coordinates.
			w.Resize(m_nPosX+px, m_nPosY+py, iconwidth, iconheight);
			SetTranslate(b);	
			SetScale(b);
		}
	}	

}
