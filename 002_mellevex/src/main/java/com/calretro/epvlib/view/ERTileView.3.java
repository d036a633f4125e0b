package com.calretro.epvlib.view;
import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

/* ======================================================================
 * ERTileView: displays image series as a series of thumbnail tiles
 * ====================================================================== */
public class ERTileView extends ERWidget
{

    protected boolean m_bSelectionMode = false;
    static Vector3f bgcolor = ERSettings.BACKGROUND_COLOR;

  float  m_fGlobalAlpha,
         m_fTextAlpha;
  ERImage        m_pImage;
  int                 m_pImageStdyIndex;

  int m_nOrientation;
  int m_nNewOrientation;
  LayoutParams[] layoutParams;

  ThumbnailTile[] thumbtiles;
  ThumbnailTile[] pipthumbs;

  boolean bCursorRender = false;

  protected int nIdx = -1;

    ERCamera m_pERViewport,
    		m_pThumbViewport;
    ERMobileView parent;
    ERScrollBar scrollbar;

	float m_fOrientationAngle;
	Matrix4x4f m_OrientationTransform;

  float m_fSliceToSelectorTransition;
  float m_fSliceToSelectorSpeed;
  public int seriesHeaderHeight = 55;
  public int studyHeaderHeight = 55;

  int m_nSelectorRows,
		m_nSelectorCols;


  static float fShrinkThumb = .9f;

  enum EPIPPosition
  {
      PIP_BOTTOMLEFT,
      PIP_NONE,
      PIP_BOTTOMRIGHT
  }

  public boolean m_bIsSidebar = false;
  protected boolean bVertScroll = true;

  //================================================================================
  // RenderPIPSelector: renders the current image with its PIP thumbnails
  //================================================================================
  void RenderPIPSelector(ERImage pCurrentImg, float fStartRow, EPIPPosition PIPPos)
  {
    renderer.setView(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight - seriesHeaderHeight);

    m_fTextAlpha = 1.0f - m_fSliceToSelectorTransition;
    m_fGlobalAlpha = 0.8f * (1.0f - m_fSliceToSelectorTransition) + 0.2f;

    renderer.RenderImage(pCurrentImg, m_pERViewport, m_OrientationTransform, m_fGlobalAlpha);
    DrawImageOverlayTextForImage(pCurrentImg, m_pERViewport);

    int selectedPIP = pCurrentImg.GetParentSeries().m_nPIP;
    if (selectedPIP < 0)
      selectedPIP = 0;

    // a negative z in the first entry makes PositionThumbtiles use the layout's own top left
    Vector3f[] dud = new Vector3f[2];
    dud[0] = new Vector3f();
    dud[1] = new Vector3f();
    dud[0].z = -2.0f;

    int numPIPs = PositionThumbtiles(pipthumbs, pCurrentImg.GetParentSeries().m_PIPs, 0, dud);
    RenderThumbnailTiles(pipthumbs, numPIPs, fStartRow);
  }

  //================================================================================
  // PositionThumbtiles: creates thumbnails for the images and places them on the
  //                     current and target layout; returns the next free index
  //================================================================================
  int PositionThumbtiles(ThumbnailTile[] thumbs, ERImage[] pImages, int index, Vector3f[] displace)
  {
    LayoutParams lp = layoutParams[m_nOrientation];
    Vector3f topleft;
    // A z above -1 marks displace as a real chained position; the -2 sentinel or a null array
    // falls back to the layout's top left. Note that topleft then aliases displace[0] or
    // lp.topleft and is moved in place by inc.
    if (displace != null && displace[0].z > -1.0f)
      topleft = displace[0];
    else
      topleft = lp.topleft;

    Vector3f right = lp.right.cpy();
    Vector3f down = lp.down.cpy();
    int nVirtCols = lp.nVirtCols;
    int nVirtRows = lp.nVirtRows;
    int nVirtCols_new = nVirtCols;

    if (m_nNewOrientation != m_nOrientation)     // select the target configuration
      lp = layoutParams[m_nNewOrientation];

    Vector3f topleft_new;
    if (displace != null && displace[0].z > -1.0f)
      topleft_new = displace[1];
    else
      topleft_new = lp.topleft.cpy();

    Vector3f right_new = lp.right.cpy();
    Vector3f down_new = lp.down.cpy();
    nVirtCols_new = lp.nVirtCols;

    float fHeaderHeight = 0.0f;

    Vector3f tmp = down.cpy();
    tmp.nrm(); topleft.inc(tmp.mul(fHeaderHeight));

    tmp = down_new.cpy();
    tmp.nrm(); topleft_new.inc(tmp.mul(fHeaderHeight));

    // Enough tiles for the visible rows plus one row above and below, e.g. 4 columns by 3 rows
    // gives 20.
    int nToDisplay = nVirtCols * (nVirtRows + 2);
    int nStart = 0;
    // nStart is 0, so the target start row is always 0; the floor keeps a nonzero start on a whole
    // row of the target layout.
    float fStartNew = JMathUtils.JFloor(nStart / nVirtCols_new);
    int nStart_new = (int)(fStartNew * nVirtCols_new);
    int nStartGlobal = JMathUtils.JMin(nStart, nStart_new);
    int nEnd = pImages.length;

    // Priorities are only reassigned when the slice-to-selector animation is at rest.
    if (m_fSliceToSelectorSpeed == 0.0f)
      SelectorViewPriorities(nStart, nEnd);

    int maxrow = -1;
    int maxrow_new = -1;

    // The loop runs to pImages.length, so the nSeries < nEnd test below is always true and every
    // image gets a tile; nStartGlobal is 0 here since nStart is 0.
    for (int nSeries = nStartGlobal; nSeries < pImages.length; nSeries++)
    {
      if (nSeries < 0) continue;

      // position on the current layout
      int i = (nSeries - nStart) / nVirtCols;
      int j = (nSeries - nStart) % nVirtCols;
      Vector3f offset;
      if (!bVertScroll)
      {
        // Horizontal scrolling lays every tile on one row indexed by nSeries, lifted by 0.15 in GL
        // units; the row index is forced to 1 so maxrow reflects a single row.
        offset = topleft.add(right.mul(nSeries));
        offset.y = (float)(offset.y + 0.15);
        i = 1;
      }
      else
        offset = topleft.add(down.mul(i)).add(right.mul(j));
      if (i > maxrow)
        maxrow = i;

      // position on the target layout
      i = (nSeries - nStart_new) / nVirtCols_new;
      j = (nSeries - nStart_new) % nVirtCols_new;
      Vector3f offset_new;
      if (!bVertScroll)
      {
        offset_new = topleft_new.add(right_new.mul(nSeries));
        offset_new.y = (float)(offset_new.y + 0.15);
        i = 1;
      }
      else
        offset_new = topleft_new.add(down_new.mul(i)).add(right_new.mul(j));
      if (i > maxrow_new)
        maxrow_new = i;

      if (nSeries < nEnd)
      {
        if (!bCursorRender)
        {
          thumbs[index].offset = offset.cpy();
          thumbs[index].offset_new = offset_new.cpy();
        }
        else
        {
          thumbs[index].offset = new Vector3f(0.0f, 0.0f, 0.0f);
          thumbs[index].offset_new = new Vector3f(0.0f, 0.0f, 0.0f);
        }
        // Each call adds new thumbnails to children, so repeated positioning grows the child list
        // unless it is cleared elsewhere.
        thumbs[index].thumbnail = new ERThumbnail(m_Host, this, true, true, pImages[nSeries], true);
        thumbs[index].thumbnail.SetRenderer(renderer);
        children.Add(thumbs[index].thumbnail);
        index++;
      }
    }

    // hand back where the next group of tiles starts
    if (displace != null)
    {
      if (!bVertScroll)
      {
        displace[0] = topleft.add(right.mul(pImages.length));
        displace[1] = topleft_new.add(right_new.mul(pImages.length));
      }
      else
      {
        displace[0] = topleft.add(down.mul(maxrow + 1));
        displace[1] = topleft_new.add(down_new.mul(maxrow_new + 1));
      }
    }
    return index;
  }

  //================================================================================
  // GetImageAtGlCoords: returns the thumbnail nearest to the click, if close enough
  //================================================================================
  ERThumbnail GetImageAtGlCoords(int numSeries, float fScrollPos, Vector3f click)
  {
    // Clicks on the main view are ignored while the sidebar is open, except in cursor rendering.
    if (m_Host.b_sidebarOpen && !m_bIsSidebar && !bCursorRender)
      return null;

    LayoutParams lp = layoutParams[m_nOrientation];
    int nSelection = -1;
    float mindist = 9999.9f;
    Vector3f offset = new Vector3f();

    for (int cSeries = 0; cSeries < numSeries; cSeries++)
    {
      // Headers are never selectable.
      if (thumbtiles[cSeries].header) continue;

      if (!bVertScroll)
        offset = thumbtiles[cSeries].offset.sub(lp.right.mul(fScrollPos));
      else
        offset = thumbtiles[cSeries].offset.sub(lp.down.mul(fScrollPos));

      if (click.sub(offset).len() < mindist)
      {
        mindist = click.sub(offset).len();
        nSelection = cSeries;
      }
    }

    // A hit needs the nearest tile centre within half the length of one cell's diagonal step;
    // otherwise the click lands between tiles.
    if (mindist < lp.right.add(lp.down).len() / 2.0f && nSelection >= 0)
    {
      InitializeCursorThumbnailRender(nSelection);
      return thumbtiles[nSelection].thumbnail;
    }
    return null;
  }

  //================================================================================
  // makePosVector:     from platform coords to GL screen coords
  //================================================================================

  public Vector3f makePosVector( int x,  int y)
  {
    // Maps pixels to the range -1..1 with y flipped. For a 200 by 100 view at the origin, pixel
    // (150, 25) gives (0.5, 0.5). The half sizes use integer division, so odd widths lose half a
    // pixel.
    Vector3f ret = new Vector3f( ((float)x - m_nPosX - m_nWidth / 2) / (m_nWidth / 2) ,
        -((float)y - m_nPosY - m_nHeight / 2) / (m_nHeight / 2),
        0);
    return(ret);
  }

  static float[] selectorboxcoords =
  {
      -1.05f, 1.05f,
      1.05f, 1.05f,
      -1.05f, -1.05f,
      1.05f, -1.05f
  };

  //================================================================================
  // RenderSticky:
  //================================================================================
  void RenderSticky()
  {
	  if (sticky == null) return;
	  int i;
	  
	  for (i = 0;i < thumbtiles.length; i++)
		  if (thumbtiles[i].stdHead == sticky) 
			  break;
	  
	  // Places the sticky study header in pixels from the top; sticky_off, set while rendering
	  // tiles, pushes it upward as the next header approaches.
	  int stdy_hdr_off = (int)(m_nHeight / 2 - (1.0f - (float)studyHeaderHeight / m_nHeight - sticky_off) * (float)m_nHeight / 2.0f - studyHeaderHeight / 2);
	  
	  // A vertical sidebar takes a tenth of the width as a full-height strip for the header
	  // instead of a row.
	  if (m_bIsSidebar && !m_Host.bSidebarOrientation)
		  sticky.Resize(m_nPosX, m_nPosY, (int)(m_nWidth * .1), m_nHeight);
	  else
		  	sticky.Resize(m_nPosX, m_nPosY + stdy_hdr_off, m_nWidth, studyHeaderHeight);
	  
	  sticky.UpdateView(null);
  }
  
  //================================================================================
  // RenderScrollBar:
  //================================================================================

  void RenderScrollBar()
  {
	  if (scrollbar != null)
		  scrollbar.RenderScrollBar();
  }

  ERWidget sticky = null;
  float sticky_off = 0;

  void RenderThumbnailTiles(ThumbnailTile[] thumbs, int numThumbs, float fScrollPos)  //scroll position of the visible tiles
  {

    // Only the main tile array counts as the series selector; PIP thumbnails reset the view below
    // the series header.
    boolean SeriesSelector = (thumbs == thumbtiles);
    
    Vector3f offset;
    Vector3f offset_new;

    float fZoomFit;

    float width = m_nWidth;
    float height = m_nHeight;
    
    // Sticky state is rebuilt on every render from the headers that scroll past the top.
    sticky = null;
    sticky_off = 0;

    float fOrientationTransition = 0.0f;

    LayoutParams lp = layoutParams[m_nOrientation];
    Vector3f topleft;
    if (!bVertScroll)
    	 topleft = lp.topleft.sub(lp.right.mul(fScrollPos));
    else
    	topleft = lp.topleft.sub(lp.down.mul(fScrollPos));

    Vector3f right = lp.right.cpy();
    Vector3f down = lp.down.cpy();
    int nVirtCols = lp.nVirtCols;
    int nVirtRows = lp.nVirtRows;

    Vector3f topleft_new;
    Vector3f right_new;
    Vector3f down_new;
    int nVirtCols_new = nVirtCols;

    if (m_nNewOrientation != m_nOrientation)     // select the target configuration
    {
    	lp = layoutParams[m_nNewOrientation];
    	fOrientationTransition = m_pERViewport.OrientationTransitionFromAngle(m_nOrientation,
    			m_nNewOrientation,
    			m_fOrientationAngle);
    }

    topleft_new = lp.topleft.cpy();
    right_new = lp.right.cpy();
    down_new = lp.down.cpy();
    nVirtCols_new = lp.nVirtCols;


    float fHeaderHeight = 0.0f;

    Vector3f tmp = down.cpy();
    tmp.nrm(); topleft.inc(tmp.mul(fHeaderHeight));

    tmp = down_new.cpy();
    tmp.nrm(); topleft_new.inc(tmp.mul(fHeaderHeight));

  //====================================================================
    // Scale to fit the thumbnails within the view area
  //====================================================================

    Vector3f thumbScaler = new Vector3f(fShrinkThumb * (0.95f - (1.0f - m_fSliceToSelectorTransition) * 0.05f) / m_nSelectorCols,
    	    fShrinkThumb * (0.95f - (1.0f - m_fSliceToSelectorTransition) * 0.05f) / m_nSelectorRows,
            1.0f);
    //====================================================================
    // iterate through thumbtiles, render at transformed GL coordinates
    // start top left, travel right; start again on next line
    //====================================================================

    m_fGlobalAlpha = m_fTextAlpha = m_fSliceToSelectorTransition;

    // tiles farther than this outside the view are skipped
    float margin = 
      JMathUtils.JMax(lp.down.len(), lp.right.len()) / 2.0f;

    ThumbnailTile current = null;
    int curr_index = -1;
    
   // run forward and render all series thumbnails except for current
    for (int cSeries = 0; cSeries < numThumbs ; cSeries++)
    {
      // The tile for the displayed series, matched by series UID and study ordinal, is held back
      // and drawn last so it sits above the others.
      if (!thumbs[cSeries].header &&
    	    (thumbs[cSeries].thumbnail.GetImage().GetParentSeries().GetSeriesUID() == m_pImage.GetParentSeries().GetSeriesUID()) && 
    	    (m_pImageStdyIndex == thumbs[cSeries].thumbnail.GetImage().GetParentSeries().GetParentStudy().nOrdinal)) // current series is rendered last
      {
    	    current = thumbs[cSeries];
    	    curr_index = cSeries;
      } 
      else if (thumbs[cSeries].header)
      {
          if (studyHeaderHeight != 0)
          {
        	  float off = 0;
        	  if (bVertScroll)
        	  {
        		  if (cSeries != numThumbs - 1)
        		  {
        			  // A header whose following tile has no thumbnail yet ends rendering for this
        			  // frame.
        			  if (thumbs[cSeries + 1].thumbnail == null)
        				  return;
    				  // The header sits half a cell above its first tile plus one header height,
    				  // shifted by the scroll position.
    				  off = thumbs[cSeries + 1].offset.y  - lp.down.y / 2 + (float)studyHeaderHeight / height;
    				  off = off - lp.down.y * fScrollPos;
        		  }
        		  else
        		  {
        			  off = 1.0f - 2.0f * ((float)studyHeaderHeight / height);
        			  off = off - lp.down.y * fScrollPos;
        		  }
        		  // A header scrolled above the top band becomes the sticky one and is skipped
        		  // here; one in the band just below pushes the sticky header up by the overlap.
        		  if (off > 1.0f - ((float)studyHeaderHeight / height))
        			  	sticky = thumbs[cSeries].stdHead;
        		  if (sticky != null)
        			  if (off < 1.0f - ((float)studyHeaderHeight / height) && off > 1.0f - ((float)studyHeaderHeight / height) * 3)
        				  sticky_off = 1.0f - off - ((float)studyHeaderHeight / height) * 3;

        		  if (off > 1.0f - ((float)studyHeaderHeight / height))
        			  continue;
        		  if (off < -1.0f + ((float)studyHeaderHeight / height))
        			  continue;
        	  }
        	  else
        	  {

        		  if (cSeries != numThumbs - 1)
        		  {
        			  if (thumbs[cSeries + 1].thumbnail == null)
        				  return;
    				  // The horizontal layout uses a tenth of the view width as the header size
    				  // instead of studyHeaderHeight.
    				  off = thumbs[cSeries + 1].offset.x  - lp.right.x / 2 + (int)(Width() * 0.1) / width;
    				  off = off - lp.right.x * fScrollPos;
        		  }
        		  else
        		  {
        			  off = 1.0f - 2.0f * (((float)(int)(Width() * 0.1)) / width);
        			  off = off - lp.right.x * fScrollPos;
        		  }
        		  if (thumbs[cSeries].stdHead != null && off < -1.0f + ((float)thumbs[cSeries].stdHead.Width() / (float)width))
        			  	sticky = thumbs[cSeries].stdHead;
        		  if (sticky != null)
        			  if (off > -1.0f + ((float)(int)(Width() * 0.1) / (float)width) && off < 1.0f + ((float)(int)(Width() * 0.1) / (float)width) * 3)
        				  sticky_off = 1.0f - off - ((float)(int)(Width() * 0.1) / (float)width) * 3;

        		  if (off < -1.0f + ((float)(int)(Width() * 0.1) / (float)width))
        			  continue;
        		  if (off > 1.0f - ((float)(int)(Width() * 0.1) / (float)width))
        			  continue;
        	  }
    		  
    		  // Converts the GL offset back into pixels from the top of the view, centred on the
    		  // header height.
    		  int stdy_hdr_off = (int)((float)height / 2.0f - off * (float)height / 2.0f - studyHeaderHeight / 2);
        	  if (!bVertScroll)
        		  stdy_hdr_off = (int)((float)width / 2.0f + off * (float)width/ 2.0f - thumbs[cSeries].stdHead.Width() * 1.5);
        	  
        	  if (m_bIsSidebar && !m_Host.bSidebarOrientation)
        		  thumbs[cSeries].stdHead.Resize(m_nPosX + stdy_hdr_off, m_nPosY, thumbs[cSeries].stdHead.Width(), thumbs[cSeries].stdHead.Height());
        	  else
        	  thumbs[cSeries].stdHead.Resize(m_nPosX, m_nPosY + stdy_hdr_off, m_nWidth, studyHeaderHeight);
        	  tmp = new Vector3f();
        	  tmp.x = 1; tmp.y = studyHeaderHeight / m_nHeight; tmp.z = 1;
        	  thumbs[cSeries].stdHead.setScale(tmp);
        	  tmp = new Vector3f();
        	  tmp.x = (float)0; tmp.y = -(m_nHeight / 2 - thumbs[cSeries].stdHead.PosX() - thumbs[cSeries].stdHead.Height() / 2) / (m_nHeight / 2); tmp.z = (float)0;
        	  thumbs[cSeries].stdHead.setTranslate(tmp);
              thumbs[cSeries].stdHead.UpdateView(null);

        	  if (SeriesSelector)
        		  renderer.setView(m_nPosX, m_nPosY, m_nWidth, m_nHeight);
        	  else
        		  renderer.setView(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight);
          }
      } else {

          {
    	  // calculate the offset translation for the given orientation
    	  if (!bVertScroll)
    		  offset = thumbs[cSeries].offset.sub(lp.right.mul(fScrollPos));
    	  else
    		  offset = thumbs[cSeries].offset.sub(lp.down.mul(fScrollPos));
    	  offset_new = thumbs[cSeries].offset_new.cpy();
    	  // During rotation, positions blend linearly from the current layout to the target
    	  // layout.
    	  if (fOrientationTransition > .001f)
				  	offset = offset.mul(1.0f-fOrientationTransition)
				  			.add(offset_new.mul(fOrientationTransition));

    	  // Tiles whose centre lies more than half a cell outside -1..1 are culled.
    	  if (offset.x < -1.0f - margin) continue;
    	  if (offset.x >  1.0f + margin) continue;
    	  if (offset.y < -1.0f - margin) continue;
    	  if (offset.y >  1.0f + margin) continue;

    	  Vector3f v;
    	  v = new Vector3f(offset.x, offset.y, 0);
    	  
    	  if (m_bSelectionMode && this.parent.selection.contains(thumbs[cSeries].thumbnail))
    	  {
    		  // Selected tiles get a menu-coloured frame slightly larger than the tile, with a
    		  // background fill over it; Redo restores the post-projection matrix.
    		  renderer.PostProj().AddLinTranslate(v);
    	      // render pivoted quad on post projection matrix
    	      renderer.PostProj().AddLinScaler(thumbScaler);
    	  
    	  renderer.RenderSolidRect(selectorboxcoords, ERSettings.MENU_COLOR, .99f);
	      renderer.RenderSolidRect(bgcolor, 0.99f);
    	  renderer.PostProj().Redo();
    	  }
  	  
    	  
    	  {
    		  
    	    int posx = (int)((float)width / 2 + offset.x * (float)width / 2 - (float)width * thumbScaler.x / 2);
    	    int posy = (int)((float)height / 2 - offset.y * (float)height / 2 - (float)height * thumbScaler.y / 2);

    	    // Pixel size ignores the transition term in thumbScaler, so it always uses the settled
    	    // 95% cell.
    	    int sx = (int)(width * (fShrinkThumb * 0.95f / m_nSelectorCols));
    	    int sy = (int)(height * (fShrinkThumb * 0.95f / m_nSelectorRows));

    	    thumbs[cSeries].thumbnail.Resize(m_nPosX + posx, m_nPosY + posy, sx, sy);
    	    thumbs[cSeries].thumbnail.setScale(thumbScaler);
    	    thumbs[cSeries].thumbnail.setTranslate(v);
    	    // render the image (one frame only)
  
    	    thumbs[cSeries].thumbnail.UpdateView();
        }

      }
      }
    }
    
    // Nothing more to draw if the current series has no tile.
    if (current == null) return;

    int posx, posy, sx, sy;

    // calculate the offset translation for the given orientation

    if (!bVertScroll)
      offset = current.offset.sub(lp.right.mul(fScrollPos));
    else
      offset = current.offset.sub(lp.down.mul(fScrollPos));
    offset_new = current.offset_new.cpy();
    if (fOrientationTransition > .001f)
      offset = offset.mul(1.0f-fOrientationTransition)
          .add(offset_new.mul(fOrientationTransition));

    if (offset.x < -1.0f - margin) return;
    if (offset.x >  1.0f + margin) return;
    if (offset.y < -1.0f - margin) return;
    if (offset.y >  1.0f + margin) return;

    // fit to x and y scaling.
    fZoomFit = JMathUtils.JMin(m_nSelectorRows, m_nSelectorCols) *

            m_pThumbViewport.GetSize() / m_pERViewport.GetSize();

    Vector3f scaler = new Vector3f(fShrinkThumb * 0.95f / m_nSelectorCols,
        fShrinkThumb * 0.95f / m_nSelectorRows,
        1.0f);
    Vector3f targetScaler = new Vector3f(
        (1.0f / m_nSelectorCols) * fZoomFit,
        (1.0f / m_nSelectorRows) * fZoomFit,
        1.0f);
    Vector3f translate;
    if (fOrientationTransition > .001f)
  	  translate = new Vector3f(offset.x * (1-fOrientationTransition) + offset_new.x * (fOrientationTransition),
  			  offset.y * (1-fOrientationTransition) + offset_new.y * (fOrientationTransition),
  			  0);
    else
      translate = new Vector3f(offset.x, offset.y, 0);
    Vector3f targetTranslate = new Vector3f(0,0,0);

    if (m_bSelectionMode && this.parent.selection.contains(current.thumbnail))
	  {
      // Transition 1 leaves the tile in place in the grid; 0 moves it to the centre at full zoom.
      renderer.PostProj().AddLinTranslate(translate.mul(m_fSliceToSelectorTransition)
    		  .add(targetTranslate.mul(1 - m_fSliceToSelectorTransition)));
    // render pivoted quad on post projection matrix
    renderer.PostProj().AddLinScaler(thumbScaler);

      renderer.RenderSolidRect(selectorboxcoords, ERSettings.MENU_COLOR, .99f);
    renderer.RenderSolidRect(bgcolor, 0.99f);
    renderer.PostProj().Redo();
	  }
    
    // thumbnail rendering

      posx = (int)((float)width / 2 + offset.x * (float)width / 2 - (float)width * thumbScaler.x / 2);
      posy = (int)((float)height / 2 - offset.y * (float)height / 2 - (float)height * thumbScaler.y / 2);

      // cursor rendering shows a single tile
      if (bCursorRender) {
    	  // This overwrites the selector grid size, which later frames keep until it is set again.
    	  m_nSelectorCols = m_nSelectorRows = 1;
    	  if (nIdx != -1) {
    		  current = thumbs[nIdx];
    	    	  curr_index = nIdx;
    	  }
      }
      
      sx = (int)(width * (fShrinkThumb * 0.95f / m_nSelectorCols));
      sy = (int)(height * (fShrinkThumb * 0.95f / m_nSelectorRows));
      
      current.thumbnail.Resize(m_nPosX + posx, m_nPosY + posy, sx, sy);
      current.thumbnail.setScale(scaler.mul(m_fSliceToSelectorTransition).add(targetScaler.mul(1 - m_fSliceToSelectorTransition)));
      current.thumbnail.setTranslate(translate.mul(m_fSliceToSelectorTransition).add(targetTranslate.mul(1 - m_fSliceToSelectorTransition)));
      
    	// The transition path is used only while the animation is between its end states.
    	if (m_fSliceToSelectorTransition > 0 && m_fSliceToSelectorTransition < 1)
    		current.thumbnail.UpdateViewTransition();
    	else
    		current.thumbnail.UpdateView();

  }
 

};
