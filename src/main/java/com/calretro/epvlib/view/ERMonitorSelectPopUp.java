/*
 * Lays out the current window and the extra monitors reported by the host app as a row of
 * rectangles in the pop-up's -1..1 space, draws each with its layout cells, and turns pointer
 * input into a chosen monitor and cell. SetWindows must come before organiseMonitors, and both
 * organiseMonitors and updateLayouts must run before UpdateViewSelf or any pointer event, since
 * these read usedwindows and layouts. MouseMove and MouseDown share one hit test, which fills
 * mouseover and clicked with a monitor index and the fractional position inside it. MouseUp and
 * two timers tell single clicks from double clicks and pass the result to the app or to
 * ProcessMessage.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERRunnable;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERTimer;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public class ERMonitorSelectPopUp extends ERWidget {
	/**
	 * Hovered monitor: x holds its index (-1 for none, -2 for the placeholder slot), y the
	 * fraction of its width from the left and z the fraction of its height from the bottom.
	 */
	public Vector3f mouseover =new Vector3f(-1,0,0);
	/**
	 * Outlines and layout cells are drawn at this fraction of their full size, leaving a visible
	 * gap between neighbours.
	 */
	private float m_fMonitorBorder=0.95f; //1: no border between windows
	/**
	 * Indexed by position in usedwindows; the first array of each entry selects grid mode (0) or
	 * free cells (1), as read in drawLayout.
	 */
	private ERArray<ERArray<int[]>> layouts;

	@SuppressWarnings("unchecked")
	public void updateLayouts(){
		// The cast is unchecked, so a wrong element type only fails later, when drawLayout reads
		// the entries.
		layouts=(ERArray<ERArray<int[]>>)m_Host.myApp.ChannelControl(18,0,null);
	}
	MyWindow current;
	ERArray<MyWindow> m_Windows;
	public ERArray<MyWindow> usedwindows;
	public void SetWindows(ERArray<MyWindow> w, MyWindow c){
		m_Windows=w;
		current=c;
	}
	private float singlewidth=.5f; //portion of the screen the widest monitor takes
	/**
	 * Fills usedwindows and computes sizeX, sizeY, posX and posY for each entry. Example with one
	 * extra monitor, 1920x1080 windows and an 800x600 pop-up: three entries get sizeX 0.5, sizeY
	 * 0.5*1080/1920*800/600=0.375, sumwidth 1.5 and posX -0.5, 0, 0.5. Zoom is min(2/1.5,
	 * 2/0.375)=1.333, which gives sizeX 0.667 and posX -0.667, 0, 0.667, so the row spans exactly
	 * -1..1.
	 */
	public void organiseMonitors(){
		usedwindows=new ERArray<>();
		usedwindows.add(current);
		current.index=0;
		// The returned count sets how many extra entries are made; each copies the pixel size and
		// position of current and gets index i+1.
		int count=m_Host.myApp.AppControl(9,0,"");
		for(int i=0;i<count;i++){
			MyWindow newwindow=new MyWindow(current.sx,current.sy, current.px, current.py);
			newwindow.index=i+1;
			usedwindows.add(newwindow);
		}
		// With fewer than three extras, a placeholder with index -2 is appended; it is drawn with
		// a "+" label and has no layout.
		if(count<3){
			MyWindow dummy=new MyWindow(current.sx,current.sy, current.px, current.py);
			dummy.index=-2;
			usedwindows.add(dummy);
		}

		// find max width
		String maxws="maxwidths: current:"+current.sx;
		int maxwidth=current.sx;
		for(int i=0;i<usedwindows.size();i++){
			maxws+=" |"+i+":"+usedwindows.get(i).sx;
			if(usedwindows.get(i).sx>maxwidth) maxwidth=usedwindows.get(i).sx;
		}
		m_Host.myApp.clientLog(maxws);
		m_Host.myApp.clientLog("maxwidth:"+maxwidth);
		// scale all sizes relative to maxwidth
		float sumwidth=0.f;
		for(int i=0;i<usedwindows.size();i++){
			// The widest window gets width singlewidth, and every other window scales by its sx
			// relative to that width.
			usedwindows.get(i).sizeX=singlewidth*usedwindows.get(i).sx/maxwidth;
			// Height keeps the window's aspect ratio and is multiplied by the pop-up's
			// width/height ratio, so the shape stays right on a non-square pop-up.
			usedwindows.get(i).sizeY=usedwindows.get(i).sizeX*usedwindows.get(i).sy/usedwindows.get(i).sx*m_nWidth/m_nHeight;
			sumwidth+=usedwindows.get(i).sizeX;
		}
		m_Host.myApp.clientLog("sumwidth: "+sumwidth);

		// determine xpos
		float tempX=(2.f-sumwidth)/2.f-1.f;
		m_Host.myApp.clientLog("tempX start: "+tempX);
		for(int i=0;i<usedwindows.size();i++){
			tempX+=usedwindows.get(i).sizeX/2.f;
			usedwindows.get(i).posX=tempX;
			tempX+=usedwindows.get(i).sizeX/2.f;
			usedwindows.get(i).posY=0.f;
		}

		//scale screen to be <2 high and/or wide
		float maxheight=usedwindows.get(0).sizeY;
		for(int i=1;i<usedwindows.size();i++){
			if(usedwindows.get(i).sizeY>maxheight) maxheight=usedwindows.get(i).sizeY;
		}
		// This pass only shrinks; posY stays 0, so only posX needs scaling.
		if(maxheight>2.f){
			float diff=2.f/maxheight;
			for(int i=0;i<usedwindows.size();i++){
				usedwindows.get(i).sizeX*=diff;
				usedwindows.get(i).sizeY*=diff;
				usedwindows.get(i).posX*=diff;
			}
		}
		//scale screen to max window size/usability
		float xzoom=2.f/usedwindows.get(0).sizeX;
		float yzoom=2.f/usedwindows.get(0).sizeY;
		for(int i=1;i<usedwindows.size();i++){
			if(2.f/usedwindows.get(i).sizeY<yzoom)yzoom=2.f/usedwindows.get(i).sizeY;
		}
		if(2.f/sumwidth<xzoom)xzoom=2.f/sumwidth;
		// The zoom is limited both by the tallest window reaching height 2 and by the whole row
		// reaching width 2.
		float zoom=Math.min(xzoom, yzoom);
		for(int i=0;i<usedwindows.size();i++){
			usedwindows.get(i).sizeX*=zoom;
			usedwindows.get(i).sizeY*=zoom;
			usedwindows.get(i).posX*=zoom;
		}
	}

	public void SetUrl(String _url){
		url=_url;
	}
	private String url=null;
	public String Url(){
		return url;
	}
	public ERMonitorSelectPopUp(ERMobileView host, ERWidget parent, boolean active, boolean visible) {
		super(host, parent, active, visible);
		setup();
		m_AnimTimeStamp = host.myApp.getERTimeStamp();
	}

	@Override
	protected void SetRendererChildren() {
	}

	@Override
	public void onButtonEvent(int id, ERClickEvent event, Vector3f pos) {}

	@Override
	protected void ResizeSelf() {}
	@Override
	protected void ResizeChildren() {}

	@Override
	protected void AnimateParameters() {
		// Once the coefficient reaches 1, the timestamp is no longer updated.
		if( m_fStartupAnimationCoef == 1.0f ) return;
		float passed_ms = m_AnimTimeStamp.Elapsed();
		// Elapsed milliseconds divided by POPUP_ANIMATION_SPEED are added; if that constant were
		// 200, 50 ms would add 0.25 before the clamp to 1.
		m_fStartupAnimationCoef += passed_ms / ((float)ERSettings.POPUP_ANIMATION_SPEED);
		if( m_fStartupAnimationCoef > 1.0f ) m_fStartupAnimationCoef = 1.0f;
		m_AnimTimeStamp.Update();
	}

	@Override
	protected void UpdateViewSelf(ERDoc doc) {
		// During startup the viewport slides from the startup point to the final position and
		// grows from zero size; at a coefficient of 0.5 it sits halfway, at half the width and
		// height.
		int posx = (int)(m_fStartupAnimationCoef*m_nPosX+(1-m_fStartupAnimationCoef)*m_nStartupAnimationX);
		int posy = (int)(m_fStartupAnimationCoef*m_nPosY+(1-m_fStartupAnimationCoef)*m_nStartupAnimationY);
		renderer.setView( posx, posy,
				(int)(m_fStartupAnimationCoef*m_nWidth),
				(int)(m_fStartupAnimationCoef*m_nHeight) );

		renderer.PostProj().SetLinScaler( 1, 1, 1 );
		renderer.PostProj().SetLinTranslate( 0,0,0 );
		renderer.RenderSolidRect(ERSettings.BACKGROUND_COLOR, 0.8f);
		Matrix4x4f mOrient = new Matrix4x4f();

		mOrient.r1( 1, 0, 0 );	mOrient.r2( 0, 1, 0 );	mOrient.r3( 0, 0, 1 );
		Vector3f pos = new Vector3f( 0, 0, -100);
		ERCamera full = new ERCamera( m_nPosX, m_nPosY, m_nWidth, m_nHeight,
				pos, mOrient, false, (float)m_nHeight/m_nWidth, 512);
		float sx=0;
		for(int i=0;i<usedwindows.size();i++){
			Vector3f montr=new Vector3f(usedwindows.get(i).posX,usedwindows.get(i).posY,0);
			// Each monitor is drawn by moving the post-projection origin to its centre and scaling
			// unit-sized primitives to half its size.
			renderer.PostProj().SetLinTranslate(montr);
			// Only the placeholder slot gets a fill of its full size on hover; real monitors
			// highlight just the hovered cell inside drawLayout.
			if(mouseover.x==usedwindows.get(i).index && mouseover.x==-2){//dummy monitor highlight
				renderer.PostProj().SetLinScaler(usedwindows.get(i).sizeX/2, usedwindows.get(i).sizeY/2, 1 );
				renderer.RenderSolidRect(ERSettings.MENU_COLOR_DARKER(), .9f);
			}
			Vector3f monsc=new Vector3f(usedwindows.get(i).sizeX/2*m_fMonitorBorder,usedwindows.get(i).sizeY/2*m_fMonitorBorder,1);

			renderer.PostProj().SetLinScaler(monsc);
			renderer.RenderLine(ERRendererGlobals.borderCoords,4, ERSettings.TEXT_COLOR_DARKER(),.99f);
			
			if(usedwindows.get(i).index!=-2){//only draw layout for real monitors
				sx+=usedwindows.get(i).sizeX;
				drawLayout(i);
			}
			
			String tex;
			// Labels are 1-based, so the current window shows 1.
			if(usedwindows.get(i).index==-2) tex="+";
			else tex=""+(usedwindows.get(i).index+1);
			renderer.RenderText(tex, Anchor.MC,0.4f,-2.f, new Vector3f(0,0,0), full, new Matrix4x4f(), ERSettings.TEXT_COLOR, 0.99f);
		}
		// Resetting the scaler and translation returns the post-projection matrix to identity
		// placement for whatever is drawn next.
		renderer.PostProj().SetLinScaler( 1, 1, 1 );
		renderer.PostProj().SetLinTranslate( 0,0,0 );
		renderer.Flip();
	}

	@Override
	protected void UpdateViewChildren(ERDoc doc) {
	}

	@Override
	protected void makeChildren() {
	}

	private void drawLayout(int index) {
		ERArray<int[]> layout=layouts.get(index);
		// Grid mode: the second entry holds the column and row counts, and all cells are the same
		// size.
		if(layout.get(0)[0]==0){
			int cols=layout.get(1)[0];
			int rows=layout.get(1)[1];
			renderer.PostProj().AddLinScaler(1.f/cols*m_fMonitorBorder,1.f/rows*m_fMonitorBorder,1);
			for(int i=0;i<rows;i++){
				for(int j=0;j<cols;j++){
					// Cell centres in the monitor's -1..1 span are 1/cols-1+j*2/cols, for example
					// -0.5 and 0.5 for two columns, with row 0 at the bottom; these are then
					// divided by the window count and adjusted by the border factor.
					Vector3f tr=new Vector3f((1.f/cols-1.f+j*2.f/cols)/usedwindows.size()*m_fMonitorBorder,(1.f/rows-1.f+i*2.f/rows)/usedwindows.size()/m_fMonitorBorder,0.f);
					renderer.PostProj().AddLinTranslate(tr);
					renderer.RenderLine(ERRendererGlobals.borderCoords,4, ERSettings.TEXT_COLOR_DARKER(),1.f);
					// The index of a real monitor equals its position in usedwindows, so comparing
					// mouseover.x with the position finds the hovered monitor, and y and z pick
					// the cell by its fractional bounds.
					if(mouseover.x==index && mouseover.y>=1.f/cols*j && mouseover.y<= 1.f/cols*(j+1) && mouseover.z>=1.f/rows*i && mouseover.z<=1.f/rows*(i+1)){//hovered cell highlight
						renderer.RenderSolidRect(ERSettings.MENU_COLOR_DARKER(), 1.f);
					}
					renderer.PostProj().RedoLastTranslate();
				}
			}
			renderer.PostProj().RedoLastScaler();
		}else if(layout.get(0)[0]==1){
			for(int l=1;l<layout.size();l++){
				int posX=layout.get(l)[0];
				int posY=layout.get(l)[1];
				float sizeX=layout.get(l)[2];
				float sizeY =layout.get(l)[3];
				renderer.PostProj().AddLinScaler(0.25f*sizeX,0.25f*sizeY,1);
				// Example with posX 1 and sizeX 2: the x centre is 0.25+0.5+0.25-1=0, before the
				// division by the window count.
				Vector3f tr=new Vector3f((0.25f+0.5f*posX+0.25f*(sizeX-1.f)-1.f)/usedwindows.size(),(0.75f-0.5f*posY-0.25f*(sizeY-1.f))/usedwindows.size(),0.f);
				renderer.PostProj().AddLinTranslate(tr);
				renderer.RenderLine(ERRendererGlobals.borderCoords,4, ERSettings.TEXT_COLOR_DARKER(),1.f);
				if(mouseover.x==index && mouseover.y>=0.25f*posX && mouseover.y<= 0.25f*posX+0.25f*sizeX && 1-mouseover.z>=0.25f*posY && 1-mouseover.z<=0.25f*posY+0.25f*sizeY){//hovered cell highlight
					renderer.RenderSolidRect(ERSettings.MENU_COLOR_DARKER(), 1.f);
				}
				renderer.PostProj().Redo();
			}

		}

	}

	
	private ERTimer l_doubleclick;
	private ERTimer r_doubleclick;

	private boolean l_doublec=false;
	private boolean r_doublec=false;
	private Vector3f touch=new Vector3f();
	private Vector3f start=new Vector3f();
	private Vector3f clicked=new Vector3f(-1,0,0);
	private void setup(){
		touch.x=-1;
		l_doubleclick=m_Host.myApp.getERTimer(new ERRunnable(){
			@Override public void Run(){
				l_doublec=false;
				if(touch.x!=-1){
					// This acts only if the pointer is still at the exact spot hit at press time,
					// which makes it a single click without movement.
					if(mouseover.x == clicked.x && mouseover.y == clicked.y && mouseover.z == clicked.z && clicked.x!=-1){//monitor choice
						// A single left click passes the monitor index, the cell fractions and
						// Url(), then clears the hover and calls monitorSelectionOff on the host.
						m_Host.myApp.AppControl(8, (int)clicked.x, (clicked.x != -1 ? "|"+mouseover.y+"|"+mouseover.z+"|"+Url() : Url()));
						mouseover=new Vector3f(-1,0,0);//to clear dummy monitor highlight
						m_Host.monitorSelectionOff();
					}
				}
			};
		});

		r_doubleclick=m_Host.myApp.getERTimer(new ERRunnable(){
			@Override public void Run(){
				// Runs when the right button was released once and not again within
				// DOUBLE_CLICK_SPEED, and only over a real monitor.
				if(mouseover.x>=0){
					r_doublec=false;
					// start was stored relative to the pop-up, so the pop-up offset is added back
					// before ProcessMessage.
					start.x+=PosX();
					start.y+=PosY();
					ProcessMessage(0,start,"target"+(int)clicked.x);
				}
			};
		});
	}

	@Override
	protected boolean MouseDown(int x, int y, int button) {
		x-=PosX();
		y-=PosY();
		// map the position to normalized coordinates to find the monitor under it
		clicked.x=-1;
		int i=0;
		// While a right double click is pending, start keeps the first press point so that MouseUp
		// can compare against it.
		if(!r_doublec){
			start.x=x;
			start.y=y;
		}
		// Maps pixels to -1..1 with y pointing up; for example x=600 in an 800-wide pop-up gives
		// 0.5.
		touch.x=((float)x-Width()/2)/(Width()/2);
		touch.y=-((float)y-Height()/2)/(Height()/2);
		for(i=0;i<usedwindows.size();i++){
			if(touch.x>=usedwindows.get(i).posX-usedwindows.get(i).sizeX/2 && touch.x<=usedwindows.get(i).posX+usedwindows.get(i).sizeX-usedwindows.get(i).sizeX/2 && touch.y>= usedwindows.get(i).posY-usedwindows.get(i).sizeY/2&&touch.y<= usedwindows.get(i).posY+usedwindows.get(i).sizeY-usedwindows.get(i).sizeY/2){
				clicked.x=usedwindows.get(i).index;
				// Fraction from the monitor's left edge: with posX 0.667, sizeX 0.667 and touch.x
				// 0.5 it is 0.25.
				clicked.y=(touch.x-(usedwindows.get(i).posX-usedwindows.get(i).sizeX/2))/usedwindows.get(i).sizeX;
				clicked.z=(touch.y-(usedwindows.get(i).posY-usedwindows.get(i).sizeY/2))/usedwindows.get(i).sizeY;
				return true;
			}
		}
     	return true;
	}

	@Override
	protected boolean MouseUp(int x, int y, int button) {
		x-=PosX();
		y-=PosY();
		// The first release schedules the timer; a second release before it fires cancels the
		// timer and is handled here as a double click.
		if(button==1){//right mouse
			if(r_doublec){
				r_doubleclick.Cancel();
				r_doublec=false;
				// Requires the second release to land on the first press point, with a real
				// monitor under the pointer.
				if(start.x==x && start.y== y && mouseover.x>=0){//one click, single monitor
					start.x+=PosX();
					start.y+=PosY();
					ProcessMessage(1,start,"target"+(int)clicked.x);
				}
				start.x=-1;
				mouseover=new Vector3f(-1,0,0);
			}else{
				r_doublec=true;
				r_doubleclick.Schedule((int)ERSettings.DOUBLE_CLICK_SPEED);
			}
		}else if(button==0){
			// A left double click uses the same monitor check as the timer, but sends only Url(),
			// without the cell fractions.
			if(l_doublec){
				l_doubleclick.Cancel();
				l_doublec=false;
				if(touch.x!=-1){
					if(mouseover.x == clicked.x && mouseover.y == clicked.y && mouseover.z == clicked.z && clicked.x!=-1){//monitor choice
						m_Host.myApp.AppControl(8, (int)clicked.x, Url());
						mouseover=new Vector3f(-1,0,0);//to clear dummy monitor highlight
						m_Host.monitorSelectionOff();
					}
				}
			}else{
				l_doublec=true;
				l_doubleclick.Schedule((int)ERSettings.DOUBLE_CLICK_SPEED);
			}
		}
     	return true;
	}

	@Override
	protected boolean MouseMove(int x, int y, int button) {
		x-=PosX();
		y-=PosY();
		// map the position to normalized coordinates to find the monitor under it
		mouseover = new Vector3f(-1,0,0);
		int i=0;
		touch.x=((float)x-Width()/2)/(Width()/2);
		touch.y=-((float)y-Height()/2)/(Height()/2);
		for(i=0;i<usedwindows.size();i++){
			if(touch.x>=usedwindows.get(i).posX-usedwindows.get(i).sizeX/2 && touch.x<=usedwindows.get(i).posX+usedwindows.get(i).sizeX-usedwindows.get(i).sizeX/2 && touch.y>= usedwindows.get(i).posY-usedwindows.get(i).sizeY/2&&touch.y<= usedwindows.get(i).posY+usedwindows.get(i).sizeY-usedwindows.get(i).sizeY/2){
				mouseover.x=usedwindows.get(i).index;
				mouseover.y=(touch.x-(usedwindows.get(i).posX-usedwindows.get(i).sizeX/2))/usedwindows.get(i).sizeX;
				mouseover.z=(touch.y-(usedwindows.get(i).posY-usedwindows.get(i).sizeY/2))/usedwindows.get(i).sizeY;
				return true;
			}
		}
		return true;
	}

	@Override
	protected boolean TouchBegin(ERTouchEvent te) {
		// Touch uses only the first pointer and always goes down the left-button path.
		return MouseDown(te.x[0],te.y[0],0);
	}
	@Override
	protected boolean TouchEnd(ERTouchEvent te) {
		return MouseUp(te.x[0],te.y[0],0);
	}
	@Override
	protected boolean TouchMove(ERTouchEvent te, ERTouchEvent pte) {
		return MouseMove(te.x[0],te.y[0],0);
	}
}
