/*
 * Draws a drop-down list of the names in ERSettings.LAYOUTS_LIST below a title row. A press and a
 * release on the same row either closes the panel (title row) or sends ChannelControl with the
 * chosen name and then closes it. open() and close() set the direction in which AnimateParameters
 * moves m_fStartupAnimationCoef between 0 and 1. UpdateViewSelf uses that coefficient to slide the
 * panel down from above its place. getLine maps a point to a row and stores it in lineOver, which
 * UpdateViewSelf reads to highlight that row; ERLayoutsSelectorController repeats the same hit
 * test against the public inner-rect fields.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERLocalized;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

/*
The layouts selector menu UI part.
*/
public class ERLayoutsSelector extends ERWidget 
{
	public static float m_fLayoutsSelectorMargin = 0.1f;

	/**
	 * With FONT_SIZE 10 and three layouts, this gives 10*2*4 = 80 and then (int)88. The inner rect
	 * is 90 percent of that, 79, which is close to four rows of 20.
	 */
	public static int calculateHeight()
	{
		// normal height is font*2*(layouts+1)
		float ret = ERSettings.FONT_SIZE*2*(ERSettings.LAYOUTS_LIST.size()+1);
		return (int)(ret*1.1f);		
	}
	
	public ERLayoutsSelector(ERMobileView host, ERWidget parent, boolean active, boolean visible )
	{
		super(host, parent, active, visible );

	}

	@Override
	protected void SetRendererChildren()
	{
	}

	@Override
	protected void makeChildren()
	{
	}
	
	@Override
	public void onButtonEvent(int id, ERClickEvent event, Vector3f screenPos)
	{
	}
	
	@Override
	protected void ResizeSelf()
	{
		// lineScale.y is one row's share of the full height, and the renderer applies it as the
		// vertical scale of a row's highlight band. The inner rect is inset by 5 percent on every
		// side.
		float y = ERSettings.FONT_SIZE*2.0f / m_nHeight;
		lineScale = new Vector3f(1.0f,y,1.0f);
		innerPX = (int) (m_nPosX + 0.05f * m_nWidth);
		innerPY = (int) (m_nPosY + 0.05f * m_nHeight);
		innerSX = (int) (0.9f * m_nWidth);
		innerSY = (int) (0.9f * m_nHeight);
	}
	
	@Override
	protected void ResizeChildren()
	{
	}

	public void open()
	{
		selectorClosing = false;
		// Resetting the coefficient to 0 makes each open slide in from fully hidden. Updating the
		// timestamp makes the first elapsed time count from this call.
		m_fStartupAnimationCoef=0;
		m_AnimTimeStamp.Update();
	}
	
	public void close()
	{
		selectorClosing = true;
		m_AnimTimeStamp.Update();
	}
	
	private boolean selectorClosing=false;
	@Override
	protected void AnimateParameters()
	{
		// Once the coefficient sits at its target, nothing further runs, so m_bHeaderAnimating is
		// no longer set.
		if(selectorClosing)
		{
			if(m_fStartupAnimationCoef==0.0f)
				return;
		}
		else
		{
			if(m_fStartupAnimationCoef==1.0f)
				return;
		}
				
		float passed = m_AnimTimeStamp.Elapsed();
		
		if(selectorClosing)
		{
			// If Elapsed returns a quarter of POPUP_ANIMATION_SPEED each frame, the coefficient
			// moves by 0.25 per frame and reaches its end in four frames.
			m_fStartupAnimationCoef-=(passed / ERSettings.POPUP_ANIMATION_SPEED);
			// Crossing zero calls the host's LayoutClick and then pins the coefficient at 0. The
			// early return above then stops repeat calls, so this runs once per close.
			if(m_fStartupAnimationCoef<=0.0f)
			{
				// Done with closing, deactivate us
				m_Host.LayoutClick();
				m_fStartupAnimationCoef = 0.0f; // close it up
			}			
		}
		else
		{
			m_fStartupAnimationCoef+=(passed / ERSettings.POPUP_ANIMATION_SPEED);
			if(m_fStartupAnimationCoef>1.0f)
				m_fStartupAnimationCoef=1.0f;
		}
		
		m_AnimTimeStamp.Update();
		m_Host.m_bHeaderAnimating = true;
	}

	@Override
	protected void UpdateViewSelf(ERDoc doc)
	{
		// setup basic parameters
		renderer.setView(m_nPosX, (int) (m_nPosY-(1.0f-m_fStartupAnimationCoef)*m_nHeight), m_nWidth, m_nHeight);
		renderer.RenderSolidRect(ERSettings.BACKGROUND_COLOR, 1.0f);
		renderer.RenderLine(ERRendererGlobals.borderCoords,4,ERSettings.MENU_COLOR,1.0f);
		
		renderer.setView(innerPX, (int) (innerPY-(1.0f-m_fStartupAnimationCoef)*innerSY), innerSX, innerSY);

		Vector3f translate = new Vector3f();
		Matrix4x4f m_OrientationTransform = Matrix4x4f.createRotationMatrix(0,0,0);
		Matrix4x4f mOrient = new Matrix4x4f();
		mOrient.r1(1.0f, 0.0f, 0.0f);
		mOrient.r2(0.0f, 1.0f, 0.0f);
		mOrient.r3(0.0f, 0.0f, 1.0f);
		Vector3f pos = new Vector3f(0.0f, 0.0f, -100.0f);
		ERCamera vph = new ERCamera(0, 0, m_nWidth, innerSY, pos, mOrient, false, (float) innerSY / (float)innerSX, 512.0f);
		float fsize = this.GetGLCharSizeInches(ERMobileView.CHARSIZE_SMALL, m_Parent, m_Host.m_fOrientationAngle);
		renderer.PostProj().SetLinScaler(lineScale);
		// This centres the title band half a row below the top in -1..1 coordinates. With innerSY
		// 200 and FONT_SIZE 10, it gives (100-10)/100 = 0.9.
		translate.y = (float)(innerSY/2-ERSettings.FONT_SIZE*2/2)/(innerSY/2);
		renderer.PostProj().SetLinTranslate(translate);
		renderer.RenderSolidRect(ERSettings.MENU_COLOR,1.0f);
		renderer.PostProj().SetLinScaler(new Vector3f(1.0f,1.0f,1.0f));
		renderer.RenderText(ERLocalized.getResource(ERLocalized.layout_panel_title), Anchor.MC, fsize, -2.0f, pos, vph, m_OrientationTransform, ERSettings.TEXT_COLOR, 1.0f);
		// A row in the same units, 20/100 = 0.2 in that example, so the first layout sits at 0.7
		// and the next at 0.5.
		float lineStep=ERSettings.FONT_SIZE*2.0f/(innerSY/2);		
		pos = new Vector3f(-1.0f,0.0f,0.0f);
		for( int i=0; i< ERSettings.LAYOUTS_LIST.size(); i++ )
		{
			String s = ERSettings.LAYOUTS_LIST.get(i);
			translate.y -= lineStep;
			renderer.PostProj().SetLinTranslate(translate);
			// lineOver counts the title as row 0, so list entry i is highlighted when lineOver is
			// i+1.
			if(lineOver-1==i)
			{
				renderer.PostProj().SetLinScaler(lineScale);
				renderer.RenderSolidRect(ERSettings.MENU_COLOR,1.0f);
				renderer.PostProj().SetLinScaler(new Vector3f(1.0f,1.0f,1.0f));
			}
			renderer.RenderText(s, Anchor.ML, fsize, -2.0f, pos, vph, m_OrientationTransform, ERSettings.TEXT_COLOR, 1.0f);
		}
	}

	@Override
	protected void UpdateViewChildren(ERDoc doc)
	{
	}
	
	// linescale is the grid size in renderer coords
	// we always render of the same size (inner X or Y)
	public int lineOver = -1;
	private Vector3f lineScale;
	public int innerPX;
	public int innerPY;
	public int innerSX;
	public int innerSY;
	
	private int downLine = -1;
	/**
	 * With innerSY 90 and two layouts there are 3 rows of 30 pixels. A point 45 below innerPY
	 * gives row 1 (the first layout), and a point 90 below gives 3, which is clamped to row 2. The
	 * result is also stored in lineOver for the highlight.
	 */
	private int getLine(int x, int y)
	{
		// see if we are within the frame of our 90 percent inner
		// rect, if yes, divide by y-size to check for line		
		if(x>=innerPX&&x<=innerPX+innerSX
		 &&y>=innerPY&&y<=innerPY+innerSY)
		{
			int lineNum = (ERSettings.LAYOUTS_LIST.size()+1);			
			y-=innerPY;
			y/=(innerSY/lineNum);
			// the bottom edge belongs to the last line
			if(y>=lineNum)
				y=lineNum-1;
			lineOver = y;	
			return y;
		}

		lineOver = -1;	
		return -1;
	}
	
	@Override
	protected boolean MouseDown(int x, int y, int button)
	{
		// if a line is clicked, save id		
		downLine = getLine(x,y);
		return true;
	}

	@Override
	protected boolean MouseUp(int x, int y, int button)
	{
		// if line up = line down: the title line closes, else set layout
		if(downLine!=-1 && downLine==getLine(x,y)) 
		{
			if(downLine==0) 
				close();
			else
			{
				m_Host.MyApp().ChannelControl( 24, 1, ERSettings.LAYOUTS_LIST.get(downLine-1));
				close();
			}
		}
		return true;
	}

	@Override
	protected boolean MouseMove(int x, int y, int button)
	{	
		// check for line over as needed
		int line = getLine(x,y);
		// Moving off the pressed row cancels the press, so returning to it before release does not
		// select it.
		if(line!=downLine)
			downLine=-1;

		return true;
	}

	// transparently route touches as clicks
	@Override
	protected boolean TouchBegin(ERTouchEvent te)
	{
		// Only the first touch point is used, and it is treated as button 0.
		return this.MouseDown(te.x[0], te.y[0],0);
	}

	@Override
	protected boolean TouchEnd(ERTouchEvent te)
	{
		return this.MouseUp(te.x[0], te.y[0],0);
	}

	@Override
	protected boolean TouchMove(ERTouchEvent te, ERTouchEvent pte)
	{
		return this.MouseMove(te.x[0], te.y[0],0);
	}

}
