/*
 * Lets the user build a layout on a 4x4 grid by dragging rectangles of cells, then hands the list
 * of rectangles to the host. A press records the start cell and moves track the current cell,
 * clamped to the grid edges. A release adds the spanned rectangle unless one of its cells is
 * already taken. A click on a taken cell followed by a second click before the double-click timer
 * fires removes the tile under it. tiles holds each rectangle as two opposite corner cells, btiles
 * marks the cells they cover, and the add and remove paths keep the two in step; a strip of
 * bottom_height pixels under the grid holds a create button and a back/clear button.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERLocalized;
import com.calretro.epvlib.erbase.ERRunnable;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERTimer;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Vector3f;

public class ERLayoutCreator extends ERWidget {
	
	// each tile keeps its two corner cells of the 4x4 grid in x and y
	private ERArray<Vector3f> tiles = new ERArray<Vector3f>();
	/**
	 * Occupancy of the 16 cells, indexed row*4+column; addTile sets, and removeTile, clear, cancel
	 * and create reset, the cells a tile covers, so it mirrors the rectangles in tiles.
	 */
	public boolean[] btiles = new boolean[16];
	
	/**
	 * Pixel height of the button strip under the grid; grid rows are measured on the height minus
	 * this.
	 */
	public int bottom_height;
	
	public ERLayoutCreator(ERMobileView host, ERWidget parent,
			boolean active, boolean visible) {
		super(host, parent, active, visible);
		setup();
	}

	@Override
	protected void AnimateParameters() {
		// The coefficient is clamped to exactly 1.0, so this equality test stops the animation
		// once it has finished.
		if (m_fStartupAnimationCoef == 1.0f) return;
		
		float passed_ms = (float)m_AnimTimeStamp.Elapsed();

		// Grows by elapsed milliseconds over POPUP_ANIMATION_SPEED, so the opening takes about
		// that many milliseconds.
		m_fStartupAnimationCoef += passed_ms/ERSettings.POPUP_ANIMATION_SPEED;

		if (m_fStartupAnimationCoef > 1.0f)
			m_fStartupAnimationCoef = 1.0f;

		// Buttons are laid out again on each animation step.
		ResizeChildren();
		
		m_AnimTimeStamp.Update();
	}
	
	/**
	 * Cell under the pointer while dragging; reset to -1 when a drag or click is finished.
	 */
	public int mouseongrid = -1;
	/**
	 * Cell where the current press began; -1 when the press was off the grid or on an occupied
	 * cell.
	 */
	public int startongrid = -1;

	@Override
	protected void UpdateViewSelf(ERDoc doc) {

		// Interpolates from the startup point to the final position as the coefficient runs from 0
		// to 1; at 0.5 the widget sits halfway and draws at half size.
		int x = (int)(m_nPosX*m_fStartupAnimationCoef + m_nStartupAnimationX*(1.0f - m_fStartupAnimationCoef));
		int y = (int)(m_nPosY*m_fStartupAnimationCoef + m_nStartupAnimationY*(1.0f - m_fStartupAnimationCoef));
		
		renderer.setView(x, y, 
				(int)(m_nWidth*m_fStartupAnimationCoef), (int)(m_nHeight*m_fStartupAnimationCoef));		

		renderer.PostProj().SetLinScaler(1, 1, 1);
		renderer.PostProj().SetLinTranslate(0, 0, 0);
		
		// Dims the whole widget, button strip included, before the view is narrowed to the grid
		// area.
		renderer.RenderSolidRect(ERSettings.BACKGROUND_COLOR, 0.8f);
		
		renderer.setView(x, y, 
				(int)(m_nWidth*m_fStartupAnimationCoef), 
				(int)((m_nHeight-bottom_height)*m_fStartupAnimationCoef));
		
		renderer.RenderSolidRect(ERSettings.LAYOUT_GRID_BACKGROUND, 1.0f);
		
		// Each cell is a quarter of the view in normalized coordinates; cell i is centred at
		// (-0.75 + 0.5*column, 0.75 - 0.5*row), so cell 6 (column 2, row 1) sits at (0.25, 0.25).
		renderer.PostProj().AddLinScaler(0.25f, 0.25f, 1);
		
		for(int i=0; i<16; i++) {
			Vector3f v = new Vector3f(-0.75f+(i%4)*0.5f, 0.75f-(i/4)*0.5f, 0.0f);
			renderer.PostProj().AddLinTranslate(v);
			renderer.RenderLine(ERRendererGlobals.borderCoords, 4, ERSettings.BACKGROUND_COLOR, 1);
			// Undoes only this cell's translate so the shared scale stays for the next cell.
			renderer.PostProj().RedoLastTranslate();
		}
		
		renderer.PostProj().RedoLastScaler();
		
		// Called with the scale undone because drawTiles builds its own transform for each tile.
		this.drawTiles();
		
		renderer.PostProj().AddLinScaler(0.25f, 0.25f, 1);
		
		for(int i=0; i<16; i++) {
			Vector3f v = new Vector3f(-0.75f+(i%4)*0.5f, 0.75f-(i/4)*0.5f, 0.0f);
			renderer.PostProj().AddLinTranslate(v);
			if(startongrid!=-1&&mouseongrid!=-1) {
			// True when cell i lies in the rectangle spanned by the start and current cells; the
			// four clauses cover the four drag directions. E.g. start 1 (column 1, row 0) and
			// mouse 8 (column 0, row 2) match the last clause, highlighting columns 0-1 of rows
			// 0-2.
			if( (startongrid%4<=mouseongrid%4&&startongrid/4<=mouseongrid/4&&
					i%4>=startongrid%4&&i%4<=mouseongrid%4&&i/4>=startongrid/4&&i/4<=mouseongrid/4) ||
					(startongrid%4<=mouseongrid%4&&startongrid/4>=mouseongrid/4&&
					i%4>=startongrid%4&&i%4<=mouseongrid%4&&i/4<=startongrid/4&&i/4>=mouseongrid/4) ||
					(startongrid%4>=mouseongrid%4&&startongrid/4>=mouseongrid/4&&
					i%4<=startongrid%4&&i%4>=mouseongrid%4&&i/4<=startongrid/4&&i/4>=mouseongrid/4) ||
					(startongrid%4>=mouseongrid%4&&startongrid/4<=mouseongrid/4&&
					i%4<=startongrid%4&&i%4>=mouseongrid%4&&i/4>=startongrid/4&&i/4<=mouseongrid/4) )
				renderer.RenderSolidRect(ERSettings.LAYOUT_GRID_MOVEMENT, 0.7f);
			}
			renderer.PostProj().RedoLastTranslate();
		}
		
		renderer.PostProj().RedoLastScaler();
	}
	
	public int mouseover = -1;

	private int[] mDown;

	private int[] mUp;

	private ERTimer doubleclick;

	private boolean dclick;

	private ERButton backButton;
	
	/**
	 * Draws each tile as one rectangle inset from its cells, and shows the clear tooltip on the
	 * back button whenever tiles exist, matching what cancel does then.
	 */
	private void drawTiles() {
		
		if(tiles.size()>0) {
			backButton.SetTooltip(ERLocalized.getResource(ERLocalized.clear));
		}else {
			backButton.SetTooltip(ERLocalized.getResource(ERLocalized.back));
		}
		
		// This local shadows the field so all vertical maths below uses the grid height without
		// the button strip.
		int m_nHeight = this.m_nHeight-bottom_height;
		
		for(int i=0; i<tiles.size(); i++) {
			int t1 = (int)tiles.get(i).x;
			int t2 = (int)tiles.get(i).y;
			// t3 and t4 are the other two corners; the smallest index of the four is the top-left
			// cell and the largest the bottom-right. E.g. t1=6, t2=9 give t3=5, t4=10, so tl=5 and
			// br=10.
			int t3 = (t1-t1%4)+t2%4;
			int t4 = (t2-t2%4)+t1%4;
			int tl = Math.min(t1,Math.min(t2,Math.min(t3,t4)));
			int br = Math.max(t1,Math.max(t2,Math.max(t3,t4)));
			
			int[] tlp = new int[2];
			tlp[0] = m_nPosX+(m_nWidth/4)*(tl%4);
			tlp[1] = m_nPosY+(m_nHeight/4)*(tl/4);
			
			int[] brp = new int[2];
			brp[0] = m_nPosX+(m_nWidth/4)*((br%4)+1);
			brp[1] = m_nPosY+(m_nHeight/4)*((br/4)+1);
			
			int[] center = new int[2];
			center[0] = (tlp[0]+brp[0])/2;
			center[1] = (tlp[1]+brp[1])/2;
			
			// Converts the pixel centre to normalized coordinates, flipping y so screen-down
			// becomes negative.
			float tx = ((float)(center[0] - (m_nPosX+m_nWidth/2)))/((float)(m_nWidth/2));
			float ty = -((float)(center[1] - (m_nPosY+m_nHeight/2)))/((float)(m_nHeight/2));
			renderer.PostProj().AddLinTranslate(tx, ty, 1);
			// Half-extent less a tenth of a cell, leaving a gap between neighbouring tiles.
			renderer.PostProj().AddLinScaler(
					(((center[0]-tlp[0])-(m_nWidth/4)*0.1f)/((float)(m_nWidth/2))),
					(((center[1]-tlp[1])-(m_nHeight/4)*0.1f)/((float)(m_nHeight/2))) , 1);
			renderer.RenderSolidRect(ERSettings.MENU_COLOR_DARKER(), 0.9f);
			renderer.PostProj().Redo();
		}		
	}
	
	
	/**
	 * Maps a pixel to a cell, removes the first tile covering it and frees that tile's cells;
	 * addTile refuses overlapping tiles, so only one tile can match.
	 */
	public void removeTile(int x, int y) {
		
		if(x<m_nPosX||x>m_nPosX+m_nWidth||y<m_nPosY||y>m_nPosY+m_nHeight)
			return;
		
		x = x-m_nPosX;
		y = y-m_nPosY;
		
		// Cell index row*4+column, with rows sized on the grid height without the button strip.
		int p = (x/(m_nWidth/4))+4*(y/((m_nHeight-bottom_height)/4));
		
		for(int i=0; i<tiles.size(); i++) {
			int t1 = (int)tiles.get(i).x;
			int t2 = (int)tiles.get(i).y;
			if( (t1%4<=t2%4&&t1/4<=t2/4&&
					p%4>=t1%4&&p%4<=t2%4&&p/4>=t1/4&&p/4<=t2/4) ||
					(t1%4<=t2%4&&t1/4>=t2/4&&
					p%4>=t1%4&&p%4<=t2%4&&p/4<=t1/4&&p/4>=t2/4) ||
					(t1%4>=t2%4&&t1/4>=t2/4&&
					p%4<=t1%4&&p%4>=t2%4&&p/4<=t1/4&&p/4>=t2/4) ||
					(t1%4>=t2%4&&t1/4<=t2/4&&
					p%4<=t1%4&&p%4>=t2%4&&p/4>=t1/4&&p/4<=t2/4) ) {
				tiles.remove(i);
				
				// Corners are normalised as in drawTiles so the freeing loop spans the whole
				// rectangle whichever corners were stored.
				int t3 = (t1-t1%4)+t2%4;
				int t4 = (t2-t2%4)+t1%4;
				
				int min = Math.min(t1,Math.min(t2,Math.min(t3,t4)));
				int max = Math.max(t1,Math.max(t2,Math.max(t3,t4)));
				
				for(int j=0; j<16; j++) {
					if( (min%4<=max%4&&min/4<=max/4&&
							j%4>=min%4&&j%4<=max%4&&j/4>=min/4&&j/4<=max/4) ||
							(min%4<=max%4&&min/4>=max/4&&
							j%4>=min%4&&j%4<=max%4&&j/4<=min/4&&j/4>=max/4) ||
							(min%4>=max%4&&min/4>=max/4&&
							j%4<=min%4&&j%4>=max%4&&j/4<=min/4&&j/4>=max/4) ||
							(min%4>=max%4&&min/4<=max/4&&
							j%4<=min%4&&j%4>=max%4&&j/4>=min/4&&j/4<=max/4) )
						btiles[j] = false;
				}
				
				break;
			}
		}
	}
	
	/**
	 * c1 and c2 are the remaining corners of the rectangle between the two cells, so min and max
	 * become its top-left and bottom-right whatever the drag direction. Nothing is added if any
	 * covered cell is occupied; otherwise the raw cells are stored and every covered cell is
	 * marked.
	 */
	private void addTile(int start, int mouse) {
		
		int c1 = (mouse-mouse%4)+start%4;
		int c2 = (start-start%4)+mouse%4;
		
		int min = JMathUtils.JMin(c1,JMathUtils.JMin(c2,JMathUtils.JMin(start,mouse)));
		int max = JMathUtils.JMax(c1,JMathUtils.JMax(c2,JMathUtils.JMax(start,mouse)));
		
		// a new tile must not overlap an occupied cell
		for(int j=0; j<16; j++) {
			if( btiles[j] && (
				(min%4<=max%4&&min/4<=max/4&&
				j%4>=min%4&&j%4<=max%4&&j/4>=min/4&&j/4<=max/4) ||
				(min%4<=max%4&&min/4>=max/4&&
				j%4>=min%4&&j%4<=max%4&&j/4<=min/4&&j/4>=max/4) ||
				(min%4>=max%4&&min/4>=max/4&&
				j%4<=min%4&&j%4>=max%4&&j/4<=min/4&&j/4>=max/4) ||
				(min%4>=max%4&&min/4<=max/4&&
				j%4<=min%4&&j%4>=max%4&&j/4>=min/4&&j/4<=max/4)) ) {
					
					return;
				}
		}
		
		// Stores the corners as dragged, not normalised; drawing and removal normalise them again.
		Vector3f ntile = new Vector3f(start, mouse, 0);
		tiles.add(ntile);
		
		min = JMathUtils.JMin(c1,JMathUtils.JMin(c2,JMathUtils.JMin(start,mouse)));
		max = JMathUtils.JMax(c1,JMathUtils.JMax(c2,JMathUtils.JMax(start,mouse)));
		
		for(int i=0; i<16; i++) {
			if( (min%4<=max%4&&min/4<=max/4&&
					i%4>=min%4&&i%4<=max%4&&i/4>=min/4&&i/4<=max/4)
					|| (min%4<=max%4&&min/4>=max/4&&
					i%4>=min%4&&i%4<=max%4&&i/4<=min/4&&i/4>=max/4) 
					|| (min%4>=max%4&&min/4>=max/4&&
					i%4<=min%4&&i%4>=max%4&&i/4<=min/4&&i/4>=max/4)
					|| (min%4>=max%4&&min/4<=max/4&&
					i%4<=min%4&&i%4>=max%4&&i/4>=min/4&&i/4<=max/4) ) {
				btiles[i] = true;
			}
		}
	}
	
	/**
	 * Reads the drag state, so it must run before startongrid and mouseongrid are reset to -1.
	 */
	public void addTile() {
		this.addTile(startongrid, mouseongrid);
	}
	
	public void clear() {
		tiles.clear();
		for(int i=0; i<16; i++)
			btiles[i] = false;
	}
	
	/**
	 * Clears all tiles when any cell is occupied and leaves layout creation only when the grid is
	 * already empty, so leaving with tiles placed takes two presses.
	 */
	public void cancel() {
		
		for(int j=0; j<16; j++)
			if(btiles[j]) {
				tiles.clear();
				for(int i=0; i<16; i++)
					btiles[i] = false;
				
				return;
			}
		m_Host.layoutCreationOff();
	}
	
	/**
	 * The host receives tiles before they are cleared; the grid is then reset for the next session
	 * and the app is notified through a log line and a channel control call.
	 */
	public void create() {
		m_Host.doGridVersion2v(tiles);
		m_Host.layoutCreationOff();
		tiles.clear();
		for(int i=0; i<16; i++)
			btiles[i] = false;
		this.m_Host.myApp.clientLog("CREATE");
		this.m_Host.myApp.ChannelControl(26, 0, null);
	}

	@Override
	protected void UpdateViewChildren(ERDoc doc) {
		
		// Restores the whole-widget view and identity transforms, since UpdateViewSelf leaves the
		// view narrowed to the grid.
		int x = (int)(m_nPosX*m_fStartupAnimationCoef + m_nStartupAnimationX*(1.0f - m_fStartupAnimationCoef));
		int y = (int)(m_nPosY*m_fStartupAnimationCoef + m_nStartupAnimationY*(1.0f - m_fStartupAnimationCoef));
		
		renderer.setView(x, y, 
				(int)(m_nWidth*m_fStartupAnimationCoef), (int)(m_nHeight*m_fStartupAnimationCoef));		

		renderer.PostProj().SetLinScaler(1, 1, 1);
		renderer.PostProj().SetLinTranslate(0, 0, 0);
		
		for(int i=0; i<children.Size(); i++)
			children.Get(i).UpdateView(null);
		
	}

	@Override
	protected void makeChildren() {
		children.Clear();
		
		// Ids 24 and 16 are the create and back buttons; onButtonEvent and ResizeChildren dispatch
		// on the same ids.
		ERButton b = new ERButton(m_Host, this, 24, 24, 
				ERLocalized.getResource(ERLocalized.create_layout)
				, ERHeader.icon_base_alpha, 0.99f, 1);
		b.SetRenderer(renderer);
		children.Add(b);
		
		// Kept in a field so drawTiles can change its tooltip.
		backButton = new ERButton(m_Host, this, 16, 16, 
				ERLocalized.getResource(ERLocalized.back)
				, ERHeader.icon_base_alpha, 0.99f, 1);
		backButton.SetRenderer(renderer);
		children.Add(backButton);
	}

	@Override
	public void onButtonEvent(int id, ERClickEvent event, Vector3f pos) {
		switch(id) {
		case 24:
			this.create();
			break;
		case 16:
			this.cancel();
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
		for(int i=0; i<children.Size(); i++) {
			ERWidget w = children.Get(i);
			// Every child is cast to ERButton; ids other than 24 and 16 are skipped.
			ERButton b = (ERButton)w;
			
			int px = 0;
			int py = 0;
			
			switch(b.Id()) {
			case 24:
				px = 0;
				py = m_nHeight-bottom_height;
				break;
			case 16:
				px = m_nWidth/2;
				py = m_nHeight-bottom_height;
				break;
			default:
				continue;
			}
			
			Vector3f size = new Vector3f(iconwidth, iconheight, 0);
			b.SetBorder(ERSettings.LAYOUT_GRID_BACKGROUND);
			// Each button fills one half of the bottom strip: create on the left, back on the
			// right.
			w.Resize(m_nPosX+px, m_nPosY+py, m_nWidth/2, bottom_height);
			SetScale(w);
			SetTranslate(w); 
			b.SetTexturePosition(Anchor.MC, size);
		}
	}
	
	/**
	 * A -1 in the first slot of mDown means no press is pending; the timer runs when a first click
	 * is not followed by a second in time.
	 */
	private void setup() {
		mDown = new int[2];
		mDown[0] = -1;
		mUp = new int[2];
		mUp[0] = -1;
		dclick = false;
		doubleclick = m_Host.MyApp().getERTimer(new ERRunnable() {

			@Override
			public void Run() {
				// On expiry the pending click goes through addTile and the drag state is reset.
				addTile();
				mDown[0] = -1;
				mouseongrid = -1;
				startongrid = -1;
			}
			
		});
	}
	
	/**
	 * Clamps a pointer beyond any edge to the nearest row or column so a drag can run off the
	 * grid; e.g. a pointer right of the grid gives column 3.
	 */
	private void isOnGrid(int x, int y) {
		int xp = -1;
		int yp = -1;
		
		if(x<PosX()) {
			xp=0;
		}else if(x>PosX()+Width()) {
			xp=3;
		}else {
			x = x-PosX();
			xp=x/(Width()/4);
		}
		
		if(y<PosY()) {
			yp=0;
		}else if(y>PosY()+Height()-bottom_height) {
			yp=3;
		}else {
			y = y-PosY();
			yp=y/((Height()-bottom_height)/4);
		}
		
		mouseongrid = yp*4+xp;
	}

	/**
	 * On an occupied cell startongrid is cleared so no drag starts, while mouseongrid still names
	 * the cell.
	 */
	private void isStartOnGrid(int x, int y) {
		if( x<PosX()||x>PosX()+Width()||y<PosY()||y>PosY()+Height()-bottom_height) {
			startongrid = -1;
			return;
		}
		x = x-PosX();
		y = y-PosY();
		int xp=x/(Width()/4);
		int yp=y/((Height()-bottom_height)/4);
		
		startongrid = yp*4+xp;
		
		mouseongrid = startongrid;
		
		if( btiles[startongrid] )
			startongrid = -1;
	}
	
	@Override
	protected boolean MouseDown(int x, int y, int button) {
		mDown[0] = x;
		mDown[1] = y;
		isStartOnGrid(x,y);
		return true;
	}
	
	@Override
	protected boolean MouseUp(int x, int y, int button) {
		// A release at the exact press position counts as a click.
		if( mDown[0] == x &&
			mDown[1] == y) {
			// A first click here arms the double-click timer; a second before it fires cancels it
			// and removes the tile under the pointer.
			if( startongrid == -1 ) {
				if(dclick) {
					dclick = false;
					doubleclick.Cancel();
					this.m_Host.myApp.clientLog("doubleclick");
					mDown[0] = -1;
					mouseongrid = -1;
					startongrid = -1;
					removeTile(x,y);
				}else {
					dclick = true;
					doubleclick.Schedule((int)ERSettings.DOUBLE_CLICK_SPEED);
				}
			}else {
				addTile();
				mDown[0] = -1;
				mouseongrid = -1;
				startongrid = -1;
			}
		}else {
			// A release elsewhere ends the drag and tries to add its rectangle.
			addTile();
			mDown[0] = -1;
			mouseongrid = -1;
			startongrid = -1;
		}
		return true;
	}
	
	@Override
	protected boolean MouseMove(int x, int y, int button) {

		// The current cell is tracked only while a drag from a free cell is under way.
		if(startongrid != -1 && mDown[0]!= -1)
			this.isOnGrid(x, y);

		// mouseover is 0 over the left half of the button strip, 1 over the right half and -1 off
		// the strip.
		if( y > PosY()+Height()-bottom_height && y < PosY()+Height() ) {
			if( x > PosX() && x < PosX()+Width()/2) {
				mouseover = 0;
			}else if( x > PosX()+Width()/2 && x < PosX()+Width()) {
				mouseover = 1;
			}
		}else {
			mouseover = -1;
		}

		return true;
	}

	@Override
	protected boolean TouchBegin(ERTouchEvent te) {
		// Touches forward their first touch point to the mouse handlers.
		return MouseDown(te.x[0], te.y[0], 0);
	}

	@Override
	protected boolean TouchEnd(ERTouchEvent te) {
		return MouseUp(te.x[0], te.y[0], 0);
	}

	@Override
	protected boolean TouchMove(ERTouchEvent te, ERTouchEvent pte) {
		return MouseMove(te.x[0], te.y[0], 0);
	}

}
