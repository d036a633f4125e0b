/*
 * A textured, clickable widget that draws its sprite with a tint and alpha chosen from its hover
 * or fixed state, and turns mouse or touch input into click events passed to onButtonEvent with
 * its event id. A press records the position and button and, with long-click enabled, starts a
 * timer. A release cancels that timer and then either fires a single click at once or, with
 * double-click enabled, starts a timer whose expiry fires a single click; a second release before
 * expiry fires a double click instead. Touch handlers forward the first touch point as button 0.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERRunnable;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERTimer;
import com.calretro.epvlib.erbase.ERTimerFactory;
import com.calretro.epvlib.math.Vector3f;

public class ERButton extends ERWidget{

		public static final int LAYOUT = 20;
		public static final int BACK = 16;
		public static final int HELP = 17;
		public static final int GRID = 18;
		public static final int SETTINGS = 19;
		public static final int FULLSCREEN = 22;
		public static final int WARNING = 21;
		public static final int REPORT = 27;
		public static final int ANN_CRE = 30;
		public static final int LINK = 28;
		public static final int OPEN = 25;
		public static final int ANN_TOG = 29;
		public static final int DELETE = 26;
		public static final int WORK = 39;
		public static final int DOWN = 37;
		public static final int UP = 38;
		public static final int POINTER = 36;
		public static final int FREE = 35;
		public static final int OVAL = 34;
		public static final int LIGHT = 33;
		public static final int RULER = 32;
		public static final int COBAN = 31;
		public static final int CREATE = 24;
		public static final int SIDEBAR = 40;
		
		
	
		/**
		 * Each timer is created only when its bit is set in the type flags and stays null
		 * otherwise, so every use is guarded by the same bit test or by doublerun.
		 */
		protected ERTimer longClickTimer, doubleClickTimer;
		protected boolean bMouseOver;
		/**
		 * Button of the last accepted press, -1 until then in the full constructor; a release with
		 * any other button is ignored.
		 */
		protected int nMouseButton;
		protected Vector3f vMouseDown;
		/**
		 * True from a first release until the double-click timer fires or a second release
		 * arrives.
		 */
		protected boolean doublerun;

		

		private Vector3f m_BorderColor = null;
		public void SetBorder(Vector3f color){
			m_BorderColor = color;
		}
		
		
		private int m_nTexturePosition = -1;
		private Vector3f m_TextureSize = null;
		protected int m_nTextureIndex;
		/**
		 * Rejects a size wider or taller than the widget and only logs it; otherwise pos serves
		 * just as a not -1 switch. Example: size 32x16 on a 64x64 button gives a sprite scale of
		 * (0.5, 0.25, 1).
		 */
		public void SetTexturePosition(int pos, Vector3f size){
			if( size.x > m_nWidth || size.y > m_nHeight){
				m_Host.myApp.clientLog("SetTexturePosition FAILED");
			}
			else{
				m_nTexturePosition=pos;
				m_TextureSize = size;
				positionTexture();
			}
		}
	
		/**
		 * 2 draws the warning tint and 1 draws the full-white hover look regardless of the
		 * pointer; any other value follows hover state.
		 */
		private int m_nFixedIndex = -1;
		public void SetFixTexture(int index){
			m_nFixedIndex = index;

		}
		
		public void SetTexture(int index){
			 m_nTextureIndex= index;
		}

		protected boolean m_bMouseOver = false;
		public void MouseOver(boolean b){
			m_bMouseOver = b;
		}
		private float m_fAlpha = 0.80f;
		private float m_fAlphaOver = 1.00f;
		public void SetAlpha(float a){
			m_fAlpha = a;
		}
		public void SetAlphaOver(float a){
			m_fAlphaOver = a;
		}
		
		public ERButton(ERMobileView host, ERWidget parent, String name){
			super(host, parent,true, true);
		}

		protected String m_sTooltip = "";
		// bit flags: 2 enables double click handling, 4 enables long click handling
		private int nType ;
		public void SetTooltip(String tip){
			m_sTooltip = tip;
		}
		
		public ERButton(ERMobileView host, ERWidget parent,int tex_index, int id, String tooltip, float a, float ao, int type){
			super(host, parent,true, true);
			SetTexture(tex_index);
			SetAlpha(a);
			SetAlphaOver(ao);
			SetTooltip(tooltip);
			nMouseButton = -1;
			nEventID = id;
			doublerun = false;
			bMouseOver = false;
			nType = type;
			ERTimerFactory timerFactory = host.MyApp();
			// Expiry means no second release came in time, so the pending press is reported as a
			// single click (type 1).
			if ((nType & 2) > 0)
				doubleClickTimer = timerFactory.getERTimer(new ERRunnable() {
					@Override
					public void Run() {
						ERClickEvent clickEvent = new ERClickEvent(1, nMouseButton);
						bMouseOver = false;
						onButtonEvent(nEventID, clickEvent, vMouseDown);
						doublerun = false;
					}
				});
			// Fires a long click (type 4) when the press is neither released nor left before
			// LONG_CLICK_SPEED.
			if ((nType & 4) > 0)
				longClickTimer = timerFactory.getERTimer(new ERRunnable(){
			
					@Override
					public void Run() {
						ERClickEvent clickEvent = new ERClickEvent(4, nMouseButton);
						bMouseOver = false;
						onButtonEvent(nEventID, clickEvent, vMouseDown);
					}
				});
		}
		
		public ERButton(ERMobileView host, ERWidget parent,int tex){
			super(host, parent,true, true);
			SetTexture(tex);
			
			
		}
		public ERButton(ERMobileView host, ERWidget parent) {
			super(host, parent,true, true);
		}
		
		@Override
		protected void AnimateParameters() {
			
		}

		private Vector3f dummyScale;
		private void positionTexture(){
			if(m_nTexturePosition==-1) return;
			// Ratio of the texture size to the widget size, so it must be recomputed whenever
			// width or height change.
			dummyScale = new Vector3f(m_TextureSize.x/ m_nWidth , m_TextureSize.y / m_nHeight,1.f);
		}

		@Override
		protected void UpdateViewSelf(ERDoc doc) {
			// Pushes this button's scale and translation onto the post-projection;
			// UpdateViewChildren applies the inverse scale and negated translation afterwards.
			if(scaleSet ) renderer.PostProj().AddLinScaler(m_vScale );
			if(transSet) renderer.PostProj().AddLinTranslate(m_vTranslate);
			// The texture scale wraps only the sprite and is removed before the border is drawn.
			if(m_nTexturePosition!=-1) renderer.PostProj().AddLinScaler(dummyScale );
			
			if( m_nFixedIndex == 2){
				Vector3f warning_color = new Vector3f(1.f,1.f,0.f);
				// Yellow is replaced by red when it lies within 0.2 of the menu colour.
				if(warning_color.dist(ERSettings.MENU_COLOR) < 0.2){
					warning_color = new Vector3f(1.f,0.f,0.f);
				}
				renderer.RenderAlphaSprite(this.m_nTextureIndex, warning_color, m_fAlphaOver );				
			}
			else if((m_bMouseOver && m_Host.isLastInteracted(this)) || m_nFixedIndex == 1){
				Vector3f overColor = new Vector3f(1.0f, 1.0f, 1.0f);
				renderer.RenderAlphaSprite(this.m_nTextureIndex, overColor, m_fAlphaOver );
			}
			else {
				// Idle state uses a 0.6 grey and the base alpha, 0.80 by default.
				Vector3f b_color = new Vector3f(0.6f, 0.6f, 0.6f);
				renderer.RenderAlphaSprite(this.m_nTextureIndex, b_color, m_fAlpha );
			}
			if(m_nTexturePosition!=-1) renderer.PostProj().AddLinScaler(dummyScale.inv());
			drawBorder();
		}
		
		private void drawBorder(){
			if( m_BorderColor == null) return;
			renderer.RenderLine(ERRendererGlobals.borderCoords, 4,m_BorderColor,0.9f);
		}

		@Override
		protected void UpdateViewChildren(ERDoc doc) {
			if(scaleSet) renderer.PostProj().AddLinScaler(m_vScale.inv() );
			if(transSet) renderer.PostProj().AddLinTranslate(m_vTranslate.mul(-1.0f));
			
		}

		@Override
		protected void makeChildren() {
		}

		@Override
		protected void SetRendererChildren() {
		}

		@Override
		protected void ResizeSelf() {
		}

		@Override
		protected void ResizeChildren() {
			// Keeps the texture scale in step with the new widget size.
			positionTexture();
		}

		@Override
		public ERWidget onMouseDown(int x, int y, int button) {
	
			// Returning null tells the caller this widget did not take the event.
			if(!bActive) return null;
			if(!pointOn(x,y))return null;
			
			vMouseDown = new Vector3f((float)x,(float)y,0);
			
			nMouseButton=button;
			if ((nType & 4) > 0) 
				longClickTimer.Schedule((int)(ERSettings.LONG_CLICK_SPEED));
			
			return this;
		}

		@Override
		protected void pointNotOn() {
			m_bMouseOver = false;
			// Leaving the button cancels a pending long click and a pending single click, so
			// neither fires.
			if ((nType & 4) > 0) {
				longClickTimer.Cancel();
			}
			if (doublerun) {
				doubleClickTimer.Cancel();
			}
			
		}
		
		@Override
		public ERWidget onMouseMove(int x, int y, int button) {
			if(!bActive) return null;
			
			if(!pointOn(x,y)) return null;
			
			m_bMouseOver = true;
			// Sends the tooltip to the app on every move over the button.
			m_Host.myApp.AppControl(16,0,m_sTooltip);
			m_Host.m_bHeaderAnimating = true;
			
			return this;
		}

		@Override
		public ERWidget onMouseUp(int x, int y, int button) {
			if(!bActive) return null;
			
			if(!pointOn(x,y)) return null;
			
			if(button != nMouseButton) return null;
			
			//cancel long click if it's still running
			if ((nType & 4) > 0) {
				longClickTimer.Cancel();
			}
			
			if ((nType & 2) > 0) {
				// Second release in the window: the double click replaces the pending single
				// click.
				if (doublerun) { 
					//cancel doubleClick timer and issue userEvent
					ERClickEvent clickEvent = new ERClickEvent(2, nMouseButton);
					onButtonEvent(nEventID, clickEvent, vMouseDown);
					doublerun = false;
					doubleClickTimer.Cancel();
					bMouseOver = false;
				} else {
					//start doubleclick timer
					doublerun = true;
					doubleClickTimer.Schedule((int)(ERSettings.DOUBLE_CLICK_SPEED));
				}
			} else {
				//no double click
				ERClickEvent clickEvent = new ERClickEvent(1, nMouseButton);
				onButtonEvent(nEventID, clickEvent, vMouseDown);
			}
			
			return this;
		}

		@Override
		public ERWidget onTouchBegin(ERTouchEvent te) {
			m_Host.m_bHeaderAnimating = true;
			// Only the first touch point is used, as if pressed with button 0.
			return onMouseDown(te.x[0], te.y[0], 0);
		}
		
		@Override
		public ERWidget onTouchMove(ERTouchEvent te, ERTouchEvent prevTE) {
			return onMouseMove(te.x[0], te.y[0], 0);
		}
		@Override
		public ERWidget onTouchEnd(ERTouchEvent te) {

			return onMouseUp(te.x[0], te.y[0], 0);
		}

		
	}
