/*
 * Draws images, header labels, sprites, text, lines and rectangles through one WebGL context.
 * InitGL must run before anything else: it stores the context, allocates two shared vertex buffers
 * and builds the six shader programs in m_shaders. Every draw call overwrites those shared buffers
 * from offset 0, picks a program by index and multiplies its alpha by m_fGlobalDim. Image data is
 * uploaded as texture blocks, one per view slot chosen by user.getParent().child, so setUser must
 * come before block upload or image rendering. SetDim and setView together decide where on the
 * canvas each draw lands.
 */
package com.calretro.epvweb.client;

import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERSeries;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERStudy;
import com.calretro.epvlib.jvol.JTextureBlock;
import com.calretro.epvlib.jvol.JTextureImplementation;
import com.calretro.epvlib.jvol.JTextureManager;
import com.calretro.epvlib.math.ColorMath;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;
import com.calretro.epvlib.view.ERCamera;
import com.calretro.epvlib.view.ERMobileView;
import com.calretro.epvlib.view.ERRenderer;
import com.calretro.epvlib.view.ERRendererGlobals;
import com.calretro.epvlib.view.ERSeriesHeader;
import com.calretro.epvlib.view.ERStudyHeader;
import com.calretro.epvlib.view.ERThumbnailHeader;
import com.calretro.epvlib.view.ERTileView;
import com.calretro.epvlib.view.ERWidget;
import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.RootPanel;
import com.googlecode.gwtgl.array.ArrayBuffer;
import com.googlecode.gwtgl.array.Float32Array;
import com.googlecode.gwtgl.array.Uint16Array;
import com.googlecode.gwtgl.array.Uint8Array;
import com.googlecode.gwtgl.binding.WebGLBuffer;
import com.googlecode.gwtgl.binding.WebGLRenderingContext;
import com.googlecode.gwtgl.binding.WebGLShader;
import com.googlecode.gwtgl.binding.WebGLTexture;

/**
 * Texture manager and renderer in one object. Block textures it creates are wrapped in
 * JTextureImplementation objects owned by this instance. Sprite, text and header textures live in
 * the textures array or are returned to the caller.
 */
public class ERRendererGL extends JTextureManager	implements ERRenderer
{
	/**
	 * Indexed sprite and font textures; CreateTexture fills a slot. RenderSprite,
	 * RenderAlphaSprite and the string RenderText dereference a slot, so that index must have been
	 * created first. RenderText always reads slot 0.
	 */
	private JTextureImplementation[] textures = new JTextureImplementation[41];	

	public void DeleteFrameBuffer(JTextureImplementation jtimp) {
	}
	
	@Override
	public void DeleteTextureImpl(JTextureImplementation handle) {
	}
	
	/**
	 * Uploads one block's texels into a new WebGL texture and stores it in the block's pTex_a slot
	 * for the current view, replacing and deleting any texture already there. Returns false for a
	 * null block or when any step throws; the exception message goes to the console log.
	 */
	public boolean CreateTextureImplForBlock(JTextureBlock tb)
	{
		try {
			if(tb == null)
				return false;
			WebGLTexture handle;
			// Tile origin and size in voxels, truncated to int; the size is also the texture's
			// width and height.
			int t_x = (int)tb.tile_pos.x;
			int t_y = (int)tb.tile_pos.y;
			int t_width = (int)tb.texture_size.x;
			int t_height = (int)tb.texture_size.y;
			
			ArrayBuffer texels = null;
			
			// A texture already in this view's slot is deleted before the new one is made, so
			// recreating a block never keeps two GPU copies.
			if(tb.pTex_a[user.getParent().child] != null) {
				EPVWebViewer.jsConsoleLog("DEBUG GLRenderer recreate texture:" + tb.ordinal);			
				handle = (WebGLTexture)tb.pTex_a[user.getParent().child].texture;
				_GL.deleteTexture(handle);
			}
			
			handle = _GL.createTexture();
			
		    // texParameteri applies to the texture bound on the active unit, so the bind must come
		    // before the parameter calls.
		    _GL.activeTexture(WebGLRenderingContext.TEXTURE0);			    
			_GL.bindTexture(WebGLRenderingContext.TEXTURE_2D, handle);
            // Under WebGL 1, repeat-style wrap modes need power-of-two dimensions, so texture_size
            // is expected to be a power of two on both axes. LINEAR filtering without mipmaps
            // means no mip levels are needed.
            _GL.texParameteri(WebGLRenderingContext.TEXTURE_2D, WebGLRenderingContext.TEXTURE_WRAP_S, WebGLRenderingContext.MIRRORED_REPEAT);
            _GL.texParameteri(WebGLRenderingContext.TEXTURE_2D, WebGLRenderingContext.TEXTURE_WRAP_T, WebGLRenderingContext.MIRRORED_REPEAT);
            _GL.texParameteri(WebGLRenderingContext.TEXTURE_2D, WebGLRenderingContext.TEXTURE_MIN_FILTER, WebGLRenderingContext.LINEAR);
            _GL.texParameteri(WebGLRenderingContext.TEXTURE_2D, WebGLRenderingContext.TEXTURE_MAG_FILTER, WebGLRenderingContext.LINEAR);
			
			// Bytes per voxel chooses the upload format below. It also selects the image shader in
			// RenderImage, where program index BPP-1 is used.
			int BPP = tb.owner.BytesPerVoxel();
			
			// A block with its own pData uploads that buffer as is. Otherwise its rectangle is cut
			// from the owner's full texel buffer. Example: owner width 512, BPP 1, tile at (256,0)
			// of 256x256 copies row i from bytes 512*i+256 onward.
			if(tb.pData != null) {
				texels = (ArrayBuffer)tb.pData;
			}
			else {
				texels = createSubTileArrayBuffer((ArrayBuffer)tb.owner.pTexels, tb.owner.SizeX(), BPP, t_x, t_y, t_width, t_height);
			}
			
			
			// 1 byte uploads as single-channel ALPHA, 2 bytes as 16-bit texels in 4-4-4-4 packing,
			// and 3 bytes as 8-bit RGB. Any other value makes no texImage2D call, yet the empty
			// texture is still stored and true is returned.
			switch(BPP) {

				case 1:

					_GL.texImage2D(WebGLRenderingContext.TEXTURE_2D, 0, WebGLRenderingContext.ALPHA, t_width, t_height, 0, WebGLRenderingContext.ALPHA, WebGLRenderingContext.UNSIGNED_BYTE,
							createUint8ArrayImpl(texels));
					break;

				case 2:

					_GL.texImage2D(WebGLRenderingContext.TEXTURE_2D, 0, WebGLRenderingContext.RGBA, t_width, t_height, 0, WebGLRenderingContext.RGBA, WebGLRenderingContext.UNSIGNED_SHORT_4_4_4_4,
							createUint16ArrayImpl(texels));
					break;

				case 3:
					
					_GL.texImage2D(WebGLRenderingContext.TEXTURE_2D, 0, WebGLRenderingContext.RGB, t_width, t_height, 0, WebGLRenderingContext.RGB, WebGLRenderingContext.UNSIGNED_BYTE,
							createUint8ArrayImpl(texels));
					break;
			}
			
			// The new wrapper is put in the same per-view slot that was checked and cleared above.
			JTextureImplementation ntex = new JTextureImplementation(this); 
			ntex.texture = handle;
			tb.pTex_a[user.getParent().child] = ntex;
			return true;
		}
		catch(Exception e) {
			EPVWebViewer.jsConsoleLog("CreateTextureImplForBlock exception:\n"+e.getMessage());
			return false;
		}		
	}
	
	/**
	 * Tile view this renderer draws for. Its getParent().child selects the per-view entries in a
	 * block's pTex_a and m_bMapped_a. PrerenderHeader returns null while it is unset.
	 */
	public ERTileView user = null;	
	
	/**
	 * Full canvas size from SetDim; setView uses the height to flip y into WebGL's bottom-left
	 * origin.
	 */
	int fullWidth;
	int fullHeight;

	public void setUser(ERTileView u) {	user = u; }
	
	/**
	 * Draws header text on a scratch 2D canvas of width x height and uploads the result as a new
	 * RGBA texture on every call. The header's class picks the layout. src is read as an ERImage
	 * for series and thumbnail headers and as an ERStudy for study headers. Any other header class
	 * gets only the background fill.
	 */
	public JTextureImplementation PrerenderHeader(Object src, com.calretro.epvlib.view.ERHeader header, int width, int height, JTextureImplementation oldTexture )
	{
	
		if(user == null) {
			return null;
		}
		WebGLTexture texture;

		// Layout codes: 0 series, 1 study, 2 thumbnail, 4 anything else. The checks run in
		// sequence, so an object matching several classes takes the last match.
		int headerType = 4;
		
		if( (Object)header instanceof ERSeriesHeader )
			headerType = 0;
	
		if( (Object)header instanceof ERStudyHeader )
			headerType = 1;
		
		if( (Object)header instanceof ERThumbnailHeader )
			headerType = 2;
	
		int textureWidth = width;
		int textureHeight = height;
		
		// CSS size and coordinate space are set equal, so one canvas unit is one texel of the
		// uploaded texture.
		Canvas scratchCanvas = Canvas.createIfSupported(); 
		scratchCanvas.setWidth(textureWidth + "px");
		scratchCanvas.setCoordinateSpaceWidth(textureWidth);
		scratchCanvas.setHeight(textureHeight + "px");
		scratchCanvas.setCoordinateSpaceHeight(textureHeight);
		Context2d scratchContext = scratchCanvas.getContext2d();
		
		// The identity transform makes every coordinate below a pixel offset from the top-left
		// corner.
		scratchContext.setTransform(1.0, 0.0, 0.0, 1.0, 0.0, 0.0);
		// The font size in pixels doubles as the left margin and as the y of the first and last
		// text rows.
		int px_size = (int)ERSettings.FONT_SIZE;
	
		scratchContext.beginPath();
		// CLEAR THE BACKGROUND
		scratchContext.rect(0, 0, width, height);
		scratchContext.setFillStyle(ColorMath.HEX_COLOR(ERSettings.MENU_COLOR_DARKER()));
		scratchContext.fill();
		
		// Series header: three rows at y = px_size, height/2 and height - px_size, in two columns.
		// The left column starts at x = px_size and the right column at px_size + ml.
		if(headerType == 0) {
			ERSeries pSer = ((ERImage)src).GetParentSeries();
			ERStudy pStdy = pSer.GetParentStudy();
			
			String name = pStdy.GetPatientName();			
			// Date of birth and age are joined with no separator between them, then a space and
			// the sex.
			String fcsr = pStdy.GetPatientDOB().concat(pStdy.GetPatientAge()).concat(" ").concat(pStdy.GetPatientSex());
			String  accn = pStdy.GetStudyAccn();
			
			scratchContext.setFont("normal bold "+px_size+"px verdana");
			
			// ml is the widest left-column string, measured in the bold font, plus the width of
			// four spaces. Example: widest 120 px and four spaces 16 px give ml = 136; with
			// px_size 12 the right column starts at x = 148.
			double ml = Math.max(scratchContext.measureText(name).getWidth(),
					Math.max( scratchContext.measureText(fcsr).getWidth(), scratchContext.measureText(accn).getWidth()));
			ml = ml + scratchContext.measureText("    ").getWidth();
			
			scratchContext.setFillStyle(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR));
			scratchContext.setTextAlign("left");
			scratchContext.setTextBaseline("middle");
			scratchContext.setFont("normal bold "+px_size+"px verdana");
			scratchContext.fillText(name,  px_size, px_size);
			String studytime = pStdy.GetStudyDateTime();
			scratchContext.fillText(studytime,  px_size + ml, px_size);
			scratchContext.setFillStyle(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR_DARKER()));
			scratchContext.setTextAlign("left");
			scratchContext.setTextBaseline("middle");
			scratchContext.setFont("normal "+px_size+"px verdana");
			scratchContext.fillText(fcsr,  px_size, height / 2);
		
			// series number within the study (1-based)
			int serIndex;
			// The series is found by identity. On a match the index is bumped to 1-based and the
			// loop breaks, so the third series shows as 3. With no match the loop ends with
			// serIndex equal to NumSeries.
			for(serIndex = 0; serIndex < pStdy.NumSeries(); serIndex++)
				if( pStdy.GetSeries(serIndex) == pSer ) {
					serIndex ++;
					break;
				}
			
			int numImages = pSer.NumImages();		
			// The plural "s" is added only when there is more than one image, so 0 and 1 both read
			// "Image".
			String scsr = "Series #"+pSer.GetSeriesNumber()+" ("+serIndex+" of "+pStdy.NumSeries()+", "+numImages+" Image"+((numImages>1)?"s":"")+")";
			scratchContext.fillText(scsr,  px_size + ml, height / 2);
						
			scratchContext.setFillStyle(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR_DARKER()));
			scratchContext.setTextAlign("left");
			scratchContext.setTextBaseline("middle");
			scratchContext.setFont("normal "+px_size+"px verdana");
			scratchContext.fillText(accn, px_size, height - px_size);	
			scratchContext.setFillStyle(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR));
			scratchContext.setFont("normal bold "+px_size+"px verdana");
			scratchContext.fillText(pSer.GetSeriesModality(), px_size + ml, height - px_size);
			scratchContext.setFillStyle(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR_DARKER()));
			scratchContext.setFont("normal "+px_size+"px verdana");
			// The description starts after the modality plus one space. That offset is measured
			// with the normal font set just before, even though the modality was drawn in bold.
			scratchContext.fillText(pSer.GetSeriesDescription(), px_size + ml
			+ scratchContext.measureText(pSer.GetSeriesModality()+" ").getWidth(), height - px_size );
		}
		else if(headerType == 1) {
			
			// Thumbnail-panel study header: one column of three rows at px_size, 2.5*px_size and
			// 4*px_size. Reading series 0's modality requires the study to have at least one
			// series.
			if( ((ERStudyHeader)(Object)header).m_bIsThumbnailPanel ) {
			
				ERStudy pStdy = (ERStudy)src;
			
				String patient = pStdy.GetPatientName();
				String studytime = pStdy.GetStudyDateTime();				
				String modality = pStdy.GetSeries(0).GetSeriesModality();
				
				int i;
				// strip time from date time
				for(i = studytime.length() - 1; i >= 0; i--)
					if(studytime.charAt(i) == ' ') {		
						studytime = studytime.substring(0, i);
						break;
					}
				
			    String numseries_s = String.valueOf(pStdy.NumSeries());
			        			
			    scratchContext.setFont("normal bold "+px_size+"px verdana");
			    
			    // measureText
			    double ml = Math.max(scratchContext.measureText(patient).getWidth(),
			        Math.max( scratchContext.measureText(studytime).getWidth(), scratchContext.measureText(modality).getWidth()));
			    ml = ml + scratchContext.measureText("    ").getWidth();
			    
			    scratchContext.setFillStyle(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR));
			    scratchContext.setTextAlign("left");
			           
			    scratchContext.setTextBaseline("middle");    			
			    scratchContext.fillText(patient,  px_size, px_size);

			    scratchContext.setFillStyle(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR_DARKER()));
			    scratchContext.setTextAlign("left");
			    scratchContext.setTextBaseline("middle");
			    scratchContext.setFont("normal "+px_size+"px verdana");
			    scratchContext.fillText(studytime, px_size, px_size * 2.5);
			              
			    scratchContext.setFillStyle(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR_DARKER()));
			    scratchContext.setTextAlign("left");
			    scratchContext.setTextBaseline("middle");
			    scratchContext.setFont("normal "+px_size+"px verdana");
			    scratchContext.fillText(modality, px_size, px_size * 4);
				
			}
			else {
			
				// Full study header: the same two-column, three-row grid as the series header. The
				// right column holds the study description, the date and time, and the series
				// count.
				ERStudy pStdy = (ERStudy)src;
			
				String patient = pStdy.GetPatientName();
				String studytime = pStdy.GetStudyDateTime();
				String studydesc = pStdy.GetStudyDesc();
				String patientdob = pStdy.GetPatientDOB();
				String patientage = pStdy.GetPatientAge();
				String patientsex = pStdy.GetPatientSex();
				String accn = pStdy.GetStudyAccn();
			
				String numseries_s = String.valueOf(pStdy.NumSeries());
			        			
				String fcsr = patientdob.concat(patientage).concat(" ").concat(patientsex);
			
				scratchContext.setFont("normal bold "+px_size+"px verdana");
			    
			    // measureText
			    double ml = Math.max(scratchContext.measureText(patient).getWidth(),
			        Math.max( scratchContext.measureText(fcsr).getWidth(), scratchContext.measureText(accn).getWidth()));
			    ml = ml + scratchContext.measureText("    ").getWidth();
			    
			    scratchContext.setFillStyle(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR));
			    scratchContext.setTextAlign("left");
			    scratchContext.setTextBaseline("middle");
			    scratchContext.fillText(patient,  px_size, px_size);
			    scratchContext.fillText(studydesc,  px_size + ml, px_size);
			    scratchContext.setFillStyle(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR_DARKER()));
			    scratchContext.setTextAlign("left");
			    scratchContext.setTextBaseline("middle");
			    scratchContext.setFont("normal "+px_size+"px verdana");
			    scratchContext.fillText(fcsr, px_size, height / 2);
			    scratchContext.fillText(studytime,  px_size + ml, height / 2);
			    scratchContext.setFillStyle(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR_DARKER()));
			    scratchContext.setTextAlign("left");
			           
			    scratchContext.setTextBaseline("middle");
			    scratchContext.setFont("normal "+px_size+"px verdana");
			    scratchContext.fillText(accn, px_size, height - px_size);
			    scratchContext.fillText(numseries_s,  px_size + ml, height - px_size);
			    
			}
			
		}
		else if(headerType == 2) {
			// Thumbnail header: modality on the left and image count right-aligned at a quarter of
			// the height, with the description at three quarters.
			ERSeries pSer = ((ERImage)src).GetParentSeries();
		
			scratchContext.setFillStyle(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR));
			scratchContext.setTextBaseline("middle");
			scratchContext.setTextAlign("left");
			scratchContext.setFont("normal bold "+px_size+"px verdana");
			
			scratchContext.fillText(pSer.GetSeriesModality(), px_size, height/4);			
			scratchContext.setTextAlign("right");
			String num = String.valueOf(pSer.NumImages());
			scratchContext.fillText(num,  width - px_size, height/4);
					
			scratchContext.setTextAlign("left");
			scratchContext.fillText(pSer.GetSeriesDescription(),  px_size, 3*height/4); 
		}

		// The DOM-element form of texImage2D takes its size from the canvas, so the texture is
		// exactly width x height.
		texture = _GL.createTexture(); 
		_GL.bindTexture(WebGLRenderingContext.TEXTURE_2D, texture);

		_GL.texImage2D(WebGLRenderingContext.TEXTURE_2D, 0, WebGLRenderingContext.RGBA, WebGLRenderingContext.RGBA, WebGLRenderingContext.UNSIGNED_BYTE, scratchCanvas.getElement());
		
		// CLAMP_TO_EDGE wrap with LINEAR filtering and no mipmaps is allowed for any size in WebGL
		// 1, so header sizes need not be powers of two.
		_GL.texParameteri(WebGLRenderingContext.TEXTURE_2D, WebGLRenderingContext.TEXTURE_MAG_FILTER, WebGLRenderingContext.LINEAR);
        _GL.texParameteri(WebGLRenderingContext.TEXTURE_2D, WebGLRenderingContext.TEXTURE_MIN_FILTER,  WebGLRenderingContext.LINEAR);
        _GL.texParameteri(WebGLRenderingContext.TEXTURE_2D, WebGLRenderingContext.TEXTURE_WRAP_S, WebGLRenderingContext.CLAMP_TO_EDGE);
        _GL.texParameteri(WebGLRenderingContext.TEXTURE_2D, WebGLRenderingContext.TEXTURE_WRAP_T, WebGLRenderingContext.CLAMP_TO_EDGE);
        
        // Unbinding keeps later texParameteri or texImage2D calls from changing this header
        // texture.
        _GL.bindTexture(WebGLRenderingContext.TEXTURE_2D, null);
				
  	    RootPanel.get().remove(scratchCanvas); 
  	    
  	    JTextureImplementation ret = new JTextureImplementation(this); 
  	    ret.texture = texture;
  	    
        return ret;
	}
	
	/**
	 * Draws a stored texture over the full quad from ERRendererGlobals at the given alpha.
	 */
	public void RenderSprite(int index, float alpha)
	{
		RenderSprite(textures[index], alpha);
	}
	
	public void RenderSprite(JTextureImplementation imp, float alpha)
	{
		RenderSprite(imp, ERRendererGlobals.fullCoords, ERRendererGlobals.fullTexCoords, alpha);
	}	
	
	/**
	 * When true, block uploads are converted to 8-bit RGB and RenderLine leaves the line width
	 * unchanged.
	 */
	boolean bIE11Mode = false;
	
	EPVWebViewer parentApp;
	
	/**
	 * Viewport origin in WebGL bottom-left coordinates and its current size. Width and Height are
	 * also the divisors in ScaleWidth and ScaleHeight.
	 */
	int posX, posY;
	int Width, Height;
	
	/**
	 * Context stored by InitGL; it stays null until then.
	 */
	WebGLRenderingContext 	_GL;
	
	public int type() { return 0; }
	
	public void Flip() {
	}

	/**
	 * Converts a top-left-origin rectangle into WebGL's bottom-left viewport. Example: fullHeight
	 * 800, y 100, h 300 and no correction give posY = 800 - 400 = 400. A negative w or h keeps the
	 * previous size, but posY is still computed from h as passed.
	 */
	public void setView(int x, int y, int w, int h)
	{
		posX = x + correctionPosX;
		posY = fullHeight - (y + correctionPosY + h);
		if( w >= 0 ) Width = w ;
		if( h >= 0 ) Height = h ;
		
		_GL.viewport( posX, posY, Width, Height );
	}

	/**
	 * Two GPU buffers, each sized once in InitGL to maxBufferSize floats. Every draw copies its
	 * data into the matching Float32Array from index 0 and uploads the whole array. Data longer
	 * than maxBufferSize makes the typed-array set throw.
	 */
	WebGLBuffer coordsBuffer = null;
	WebGLBuffer texturecoordsBuffer = null;
	
	Float32Array coordsArray;
	Float32Array texcoordsArray;
	
	/**
	 * Six programs, indexed by getShaderSource. 0 to 2 are image shaders for 1, 2 and 3 bytes per
	 * voxel, 3 is the alpha-mask shader used for text, 4 is the RGBA sprite shader and 5 is the
	 * flat-color shader.
	 */
	ShaderAttributes[] m_shaders = new ShaderAttributes[6];
	/**
	 * Multiplied into the alpha of every draw. Example: alpha 0.5 with dim 0.8 reaches the shader
	 * as 0.4.
	 */
	float m_fGlobalDim = 1.0f;
	/**
	 * Applied as mTransform to 2D draws and premultiplied onto the world-to-projected matrix for
	 * images.
	 */
	Matrix4x4f m_mPostProj = new Matrix4x4f();
	
	public Matrix4x4f PostProj() { return m_mPostProj; }
	/**
	 * SetPostProj stores a copy. PostProj returns the live matrix, so applyBoundary and
	 * removeBoundary change it in place.
	 */
	public void SetPostProj(Matrix4x4f m) { m_mPostProj = new Matrix4x4f(m); }
	
	public float GetGlobalDim() { return m_fGlobalDim; }
	
	@Override
	public void SetGlobalDim(float dimAlpha) {	m_fGlobalDim = dimAlpha; }
	
	/**
	 * Only plain ShaderAttributes holders are made here. Their programs and locations are filled
	 * in by InitGL once a context exists.
	 */
	public ERRendererGL(EPVWebViewer parent) {
		super(64*1024*1024);
		parentApp = parent;
		for(int i=0; i<m_shaders.length; i++) {
			m_shaders[i] = new ShaderAttributes();
		}
	}
	
	public void SetDim(int width, int height) {
		fullWidth = width;
		fullHeight = height;
	}
	
	/**
	 * Compiles one shader and throws with the driver's info log when compilation fails, so a bad
	 * source stops initShaders at that point.
	 */
	private WebGLShader getShader(int type, String source) {
		
	    WebGLShader shader = _GL.createShader(type);
	    _GL.shaderSource(shader, source);
	    _GL.compileShader(shader);
	    
	    if (!_GL.getShaderParameterb(shader, WebGLRenderingContext.COMPILE_STATUS)) {
	        throw new RuntimeException (_GL.getShaderInfoLog(shader));
	    }

	    return shader;
	}
	
	/**
	 * Fragment source for program slot i; any index outside 0 to 5 returns null.
	 */
	private String getShaderSource(int i) {
		
		switch(i) {
			case 0:
				return Resources.INSTANCE.fragmentShaderM8().getText();
			case 1:
				return Resources.INSTANCE.fragmentShaderM16().getText();
			case 2:
				return Resources.INSTANCE.fragmentShaderC24().getText();
			case 3:
				return Resources.INSTANCE.fragmentShaderA8().getText();
			case 4:
				return Resources.INSTANCE.fragmentShaderRGBA().getText();
			case 5:
				return Resources.INSTANCE.fragmentShaderFlat().getText();
		}
		return null;
	}
	
	/**
	 * The two vertex shaders are compiled once and shared across programs. A compile or link
	 * failure throws, leaving later slots without programs.
	 */
	private void initShaders() {

		WebGLShader imageVertexShader = getShader(WebGLRenderingContext.VERTEX_SHADER, Resources.INSTANCE.imageVertexShader().getText());
		WebGLShader flatVertexShader = getShader(WebGLRenderingContext.VERTEX_SHADER, Resources.INSTANCE.flatVertexShader().getText());
	
		for( int i=0; i<6; i++) {
	    
			WebGLShader fragmentShader = getShader(WebGLRenderingContext.FRAGMENT_SHADER, getShaderSource(i));
		
			m_shaders[i].m_shaderProgram = _GL.createProgram();
			// Programs 0 to 2 use the image vertex shader; 3 to 5 use the flat one.
			if( i < 3 )  _GL.attachShader(m_shaders[i].m_shaderProgram, imageVertexShader);
			else _GL.attachShader(m_shaders[i].m_shaderProgram, flatVertexShader);
			_GL.attachShader(m_shaders[i].m_shaderProgram, fragmentShader);
			_GL.linkProgram(m_shaders[i].m_shaderProgram);

			if (!_GL.getProgramParameterb(m_shaders[i].m_shaderProgram, WebGLRenderingContext.LINK_STATUS)) {
				throw new RuntimeException("Could not initialise shaders");
			}
		
			m_shaders[i].m_a_positionHandle = _GL.getAttribLocation(m_shaders[i].m_shaderProgram, "a_position");
			m_shaders[i].m_u_alphaHandle = _GL.getUniformLocation(m_shaders[i].m_shaderProgram, "globalAlpha");
		
			// Programs 0 to 4 sample a texture, so only they get texcoord and sampler locations.
			// Program 5 draws flat color.
			if( i < 5 ) {
				m_shaders[i].m_a_texcoordHandle = _GL.getAttribLocation(m_shaders[i].m_shaderProgram, "a_texcoord");
				m_shaders[i].m_u_samplerHandle = _GL.getUniformLocation(m_shaders[i].m_shaderProgram, "myTexture");
			}

			// Image programs take a window/level pair and three matrices. The others take a pen
			// color and one transform.
			if( i < 3) {
				m_shaders[i].m_u_wlHandle = _GL.getUniformLocation(m_shaders[i].m_shaderProgram, "cWL");
				m_shaders[i].m_u_mU2W = _GL.getUniformLocation(m_shaders[i].m_shaderProgram, "mUnitsToWorld");
				m_shaders[i].m_u_mU2T = _GL.getUniformLocation(m_shaders[i].m_shaderProgram, "mUnitsToTex");
				m_shaders[i].m_u_mW2P = _GL.getUniformLocation(m_shaders[i].m_shaderProgram, "mWorldToProjected");
			}
			else {
				m_shaders[i].m_u_penColorHandle = _GL.getUniformLocation(m_shaders[i].m_shaderProgram, "penCol");
				m_shaders[i].m_u_mTransformHandle = _GL.getUniformLocation(m_shaders[i].m_shaderProgram, "mTransform");
			}
		}
	}
	
	/**
	 * Must be called before any method that touches _GL. maxBufferSize is a count of floats, and
	 * it caps the data any single draw can send.
	 */
	public void InitGL(WebGLRenderingContext gl, int maxBufferSize)
	{
		_GL = gl;
		
		// Create objects to convey coordinates to shader
		coordsBuffer = _GL.createBuffer();
		_GL.bindBuffer(WebGLRenderingContext.ARRAY_BUFFER, coordsBuffer);	
		// bufferData reserves GPU storage for the whole zero-filled array. Later draws only refill
		// it with bufferSubData.
		coordsArray = Float32Array.create(maxBufferSize);
		_GL.bufferData(WebGLRenderingContext.ARRAY_BUFFER, coordsArray, WebGLRenderingContext.DYNAMIC_DRAW);
		
		// Create the texture coordinates buffer
		texturecoordsBuffer = _GL.createBuffer();
		_GL.bindBuffer(WebGLRenderingContext.ARRAY_BUFFER, texturecoordsBuffer);	
		texcoordsArray = Float32Array.create(maxBufferSize);
		_GL.bufferData(WebGLRenderingContext.ARRAY_BUFFER, texcoordsArray, WebGLRenderingContext.DYNAMIC_DRAW);
				
		initShaders();
	}
	
	/**
	 * clear ignores the viewport, so the scissor box confines clearing to the current view. The
	 * scissor is disabled afterwards so later draws are not clipped by it.
	 */
	public void ClearScreen(Vector3f color, float alpha)
	{
		_GL.enable(WebGLRenderingContext.SCISSOR_TEST);
		_GL.scissor(posX, posY, Width, Height);
		_GL.clearColor(color.x, color.y, color.z, alpha);
	    _GL.clear((WebGLRenderingContext.COLOR_BUFFER_BIT|WebGLRenderingContext.DEPTH_BUFFER_BIT));
		_GL.disable(WebGLRenderingContext.SCISSOR_TEST);
	}
	
	public void RenderSprite(int index, float[] _coords, float[] _texcoords, float alpha)
	{
		RenderSprite(textures[index], _coords, _texcoords, alpha);
	}
	
	/**
	 * Uses program 4. _coords and _texcoords hold 2D points for four corners in triangle-strip
	 * order, 8 floats each.
	 */
	private void RenderSprite(JTextureImplementation _texture, float[] _coords, float[] _texcoords, float alpha)
	{
		WebGLTexture texture = (WebGLTexture)_texture.texture;
		
		// Use the shader program
		_GL.useProgram(m_shaders[4].m_shaderProgram);

		// Set up alpha blending
		_GL.enable(WebGLRenderingContext.BLEND);
		_GL.blendFunc(WebGLRenderingContext.SRC_ALPHA, WebGLRenderingContext.ONE_MINUS_SRC_ALPHA);
		
		// Enable Position Attribute
		_GL.enableVertexAttribArray(m_shaders[4].m_a_positionHandle);
		_GL.bindBuffer(WebGLRenderingContext.ARRAY_BUFFER, coordsBuffer);
		coordsArray.set(_coords);
		_GL.bufferSubData(WebGLRenderingContext.ARRAY_BUFFER, 0, coordsArray);
		_GL.vertexAttribPointer(m_shaders[4].m_a_positionHandle, 2, WebGLRenderingContext.FLOAT, false, 0, 0);
		
		// Enable texture attribute
		_GL.enableVertexAttribArray(m_shaders[4].m_a_texcoordHandle);
		_GL.bindBuffer(WebGLRenderingContext.ARRAY_BUFFER, texturecoordsBuffer);
		texcoordsArray.set(_texcoords);
		_GL.bufferSubData(WebGLRenderingContext.ARRAY_BUFFER, 0, texcoordsArray);
		_GL.vertexAttribPointer(m_shaders[4].m_a_texcoordHandle, 2, WebGLRenderingContext.FLOAT, false, 0, 0);
	
		// Uniforms
		_GL.uniformMatrix4fv(m_shaders[4].m_u_mTransformHandle, false, m_mPostProj.data);
		_GL.uniform1i (m_shaders[4].m_u_samplerHandle, 0);
		_GL.uniform1f(m_shaders[4].m_u_alphaHandle, alpha*m_fGlobalDim);

		_GL.activeTexture(WebGLRenderingContext.TEXTURE0);
		_GL.bindTexture(WebGLRenderingContext.TEXTURE_2D, texture);
		_GL.drawArrays(WebGLRenderingContext.TRIANGLE_STRIP, 0, 4);
	}
	
	static float[] wl_mod = new float[4];
	
	/**
	 * Draws one image as a set of textured unit quads, one per block. Along the way it updates the
	 * app's idle and initially-rendered flags, frees queued block textures, and drops or
	 * reschedules decompressed texels. A null image or camera draws nothing.
	 */
	public void RenderImage(ERImage pImg, ERCamera pView, Matrix4x4f mInView, float alpha)
	{
		if(pImg == null)
			return;
		
		if(pView == null)
			return;
		
		ERImageGLn pGLImg = (ERImageGLn) pImg;

		int cBlock;

		// A thumbnail is drawn under an image that is not fully downloaded. When the thumbnail
		// reports IsThumb the condition fails, so the recursion goes no deeper; a null thumbnail
		// returns at the first check.
		if(!pImg.IsDownloaded() && !pImg.IsThumb()) {
			// draw the thumbnail until the full image is available
			RenderImage(pImg.GetThumbnail(), pView, mInView, alpha);
			pImg.CameraLookingFrom(pView.GetPosition());
		}
				
		boolean bTexSet = false;
		
		// Stops at the first block whose slot-0 texture is missing. bTexSet ends true when at
		// least one block lacks one.
		for(cBlock = 0; cBlock < pGLImg.GetNumBlocks(); cBlock++) {
			if(pGLImg.GetBlockDescriptor(cBlock).pTex_a[0] == null) {
				bTexSet = true;
			}
			if(bTexSet)
				break;
		}
		// Once every block has a slot-0 texture the app is marked idle.
		// CheckInitialThumbnailTileRender runs only once per image because m_bTexturesInitSet
		// guards it.
		if(bTexSet == false) {

			parentApp.bIdle = true;

			if(pGLImg.m_bTexturesInitSet == false) {
				pGLImg.m_bTexturesInitSet = true;
				user.CheckInitialThumbnailTileRender();
			}
		}
		
		// In slice mode, or while the view's image lacks full data, bInitiallyRendered follows
		// download state. In double hanging it is cleared again if either of the first two tiles,
		// in slice mode, still has data to download or lacks full data.
		if((this.user.m_DisplayMode == ERMobileView.EDisplayMode.DMSlice) || (((ERImageGLn) this.user.getImage()).HaveFull() == false)) {
			if(pGLImg.MoreToDownload() == true) {
				parentApp.bIdle = false;
				parentApp.GetMobileView().bInitiallyRendered = false;
			}
			else {
				parentApp.GetMobileView().bInitiallyRendered = true;			
		
				if(parentApp.GetMobileView().m_HPref == ERMobileView.EHangingPref.HPDouble) {

					for(int i=0; i<2; i++) { 
						ERWidget t = (ERWidget)parentApp.GetMobileView().m_wTiles.Get(i);
						
						if(t == null)
							continue;

						ERTileView tile = (ERTileView)(Object)t;

						if(tile.m_DisplayMode == ERMobileView.EDisplayMode.DMSlice) {

							if(tile.getImage().MoreToDownload() || (((ERImageGLn) tile.getImage()).HaveFull() == false)) {
								parentApp.GetMobileView().bInitiallyRendered = false;
								break;
							}
						}
					}
				}			
			}
		}		
		
		user.IsAnimating();
		
		// Use the shader program		
		int ish = 1;
		
		// Program index from bytes per voxel: 1 gives 0, 2 gives 1, 3 gives 2. The initial value
		// of 1 is always overwritten.
		ish = pGLImg.BytesPerVoxel()-1;
		
		_GL.useProgram(m_shaders[ish].m_shaderProgram);

		// Set up alpha blending
		_GL.enable(WebGLRenderingContext.BLEND);
		_GL.blendFunc(WebGLRenderingContext.SRC_ALPHA, WebGLRenderingContext.ONE_MINUS_SRC_ALPHA);
		
		// Set up WL / VOX transforms
		float fWindow = pView.GetWLWindow();
		float fLevel = pView.GetWLLevel();
		
		// Window and level become black and white voxel values, then texel values fb and fw. The
		// shader gets scale 1/(fw-fb) and offset -fb/(fw-fb), so t*scale+offset maps fb to 0 and
		// fw to 1. Example: fb 0.2, fw 0.6 gives 2.5 and -0.5, so t = 0.4 maps to 0.5. Equal fw
		// and fb give infinite floats.
		float black = pGLImg.GetBlackVoxelValue(fWindow ,fLevel );
		float white = pGLImg.GetWhiteVoxelValue(fWindow, fLevel);
	
		float fw = pGLImg.VoxelToTexel(white);
		float fb = pGLImg.VoxelToTexel(black);
		
		float one_over_b = 1.0f/(fw - fb);
		float a_over_b = fb / (fw - fb);
	
		// Unit-square corners in strip order serve as both positions and texture coordinates. Each
		// block's UnitsToWorld and UnitsToTex matrices map them to its place and its texels.
		float[] units = {
							0.0f, 0.0f, 0.0f,
							1.0f, 0.0f, 0.0f,
							0.0f, 1.0f, 0.0f,
							1.0f, 1.0f, 0.0f
						};
		
		Matrix4x4f mPostProj = m_mPostProj;
		
		// in gl es 2.0 caps out at 4x4 matrices...	
		Matrix4x4f mW2P = mPostProj.multiply(pView.GetWorldToProjected(mInView));
		
		// Enable Position Attribute
		_GL.enableVertexAttribArray(m_shaders[ish].m_a_positionHandle);
		_GL.bindBuffer(WebGLRenderingContext.ARRAY_BUFFER, coordsBuffer);
		coordsArray.set(units);
		_GL.bufferSubData(WebGLRenderingContext.ARRAY_BUFFER, 0, coordsArray);
		// Three components per vertex here, unlike the two used by the 2D draws.
		_GL.vertexAttribPointer(m_shaders[ish].m_a_positionHandle, 3, WebGLRenderingContext.FLOAT, false, 0, 0);

		// Enable texture attribute
		_GL.enableVertexAttribArray(m_shaders[ish].m_a_texcoordHandle);
		_GL.bindBuffer(WebGLRenderingContext.ARRAY_BUFFER, texturecoordsBuffer);
		texcoordsArray.set(units);
		_GL.bufferSubData(WebGLRenderingContext.ARRAY_BUFFER, 0, texcoordsArray);
		_GL.vertexAttribPointer(m_shaders[ish].m_a_texcoordHandle, 3, WebGLRenderingContext.FLOAT, false, 0, 0);

		// Uniforms
		_GL.uniformMatrix4fv(m_shaders[ish].m_u_mW2P, false, mW2P.data);
			
		_GL.uniform2f(m_shaders[ish].m_u_wlHandle, one_over_b, -a_over_b);
		
		_GL.uniform1i (m_shaders[ish].m_u_samplerHandle, 0);
		
		_GL.uniform1f(m_shaders[ish].m_u_alphaHandle, alpha*m_fGlobalDim);
				
		// Null or undownloaded blocks are skipped. A block draws only when its image still holds
		// uncompressed texels or the block is mapped for this view. Otherwise a decompression is
		// scheduled unless one is already pending, and the block is skipped.
		for(cBlock = 0; cBlock < pGLImg.GetNumBlocks(); cBlock++) {
			
			if(pGLImg.GetBlockDescriptor(cBlock) == null)
				continue;
				
			if( pGLImg.GetBlockDescriptor(cBlock).IsDownloaded() ){
			
				if(pGLImg.GetUncompressedBufferSize() != 0 || (pGLImg.GetBlockDescriptor(cBlock).m_bMapped_a[user.getParent().child] == true)) {

					_GL.uniformMatrix4fv(m_shaders[ish].m_u_mU2W, false, pGLImg.GetBlockDescriptor(cBlock).UnitsToWorldCoords.data);
					_GL.uniformMatrix4fv(m_shaders[ish].m_u_mU2T, false, pGLImg.GetBlockDescriptor(cBlock).UnitsToTextureCoords.data);

					_GL.activeTexture(WebGLRenderingContext.TEXTURE0);
		
					// The lock returns this view's texture wrapper. When its texture is null,
					// whatever texture is already bound on unit 0 stays in use for this block's
					// draw.
					if( ((JTextureImplementation)pGLImg.GetBlockDescriptor(cBlock).LockTextureBlock(this, this.user.getParent().child)).texture != null)
						_GL.bindTexture(WebGLRenderingContext.TEXTURE_2D, (WebGLTexture)(((JTextureImplementation)pGLImg.GetBlockDescriptor(cBlock).LockTextureBlock(this, this.user.getParent().child)).texture));
				}
				else {
					if(pGLImg.decompTask == null)
						pGLImg.ScheduleDecompress();
				
					continue;
				}
			}
			else
				continue;
				
			// free textures of blocks whose images are no longer shown in any tile
			while(!m_lFreeTex.isEmpty())
			{
				JTextureBlock block = (JTextureBlock)m_lFreeTex.firstElement();
				ERMobileView mv = parentApp.GetMobileView();
				boolean imgMatch = false;
				for (ERWidget tl : mv.m_wTiles) {
					if (tl == null) {
						continue;
					}
					ERTileView tile = (ERTileView)(Object) tl;
					if (((ERImageGLn)(Object) block.owner) == tile.getImage()) {
						imgMatch = true;
						break;
					}
				}
				if(imgMatch)
					break;
				
				if(block.pTex != null)
					_GL.deleteTexture((WebGLTexture)block.pTex.texture);
				
				if(block.pTex_a != null) {
					for (int i = 0; i < block.pTex_a.length; i++)
						if (block.pTex_a[i] != null)
							_GL.deleteTexture((WebGLTexture) block.pTex_a[i].texture);
				}
								
				block.Unmap();
				DiscardBlock(block);
				m_lFreeTex.remove(0);	
			}
				
			_GL.drawArrays(WebGLRenderingContext.TRIANGLE_STRIP, 0, 4);
	
			// Each drawn block is released after its draw; skipped blocks never reach this line.
			pGLImg.GetBlockDescriptor(cBlock).ReleaseTextureBlock();
			//
			// If we have finished all the blocks and are NOT explicitly keeping
			// the uncompressed data, throw it away since we don't need it anymore.
			if((cBlock +1) == pGLImg.GetNumBlocks() && pGLImg.m_bKeepUncompressed == false && !pGLImg.IsThumb()) {
				pGLImg.pTexels = null;
			}
	
			// If we are keeping the textureSet data around, but
			// do not have a copy in memory then decompress it
			// asychronously.
			else 
			if(pGLImg.m_bKeepUncompressed && pGLImg.GetUncompressedBufferSize() == 0) {
				if(!pGLImg.decompInProgress) {
					pGLImg.ScheduleDecompress();
				}
			}
		}
	}
	
	/**
	 * Draws p.numQuads textured quads with program 3, tinting by p.color and p.alpha and scaling
	 * by textAlpha and the global dim. Positions and texcoords are 2D, 8 floats per quad.
	 */
	public void RenderText(Object font_texture, ERRenderer.TextRenderParam p, float textAlpha)
	{
		WebGLTexture texture = (WebGLTexture)font_texture;
		
		// Use the shader program
		_GL.useProgram(m_shaders[3].m_shaderProgram);
		
		// Set up alpha blending
		_GL.enable(WebGLRenderingContext.BLEND);
		_GL.blendFunc(WebGLRenderingContext.SRC_ALPHA, WebGLRenderingContext.ONE_MINUS_SRC_ALPHA);
		
		// Enable Position Attribute
		_GL.enableVertexAttribArray(m_shaders[4].m_a_positionHandle);
		_GL.bindBuffer(WebGLRenderingContext.ARRAY_BUFFER, coordsBuffer);
		coordsArray.set(p._coords);
		_GL.bufferSubData(WebGLRenderingContext.ARRAY_BUFFER, 0, coordsArray);
		_GL.vertexAttribPointer(m_shaders[4].m_a_positionHandle, 2, WebGLRenderingContext.FLOAT, false, 0, 0);

		// Enable texture attribute
		_GL.enableVertexAttribArray(m_shaders[4].m_a_texcoordHandle);
		_GL.bindBuffer(WebGLRenderingContext.ARRAY_BUFFER, texturecoordsBuffer);
		texcoordsArray.set(p._texcoords);
		_GL.bufferSubData(WebGLRenderingContext.ARRAY_BUFFER, 0, texcoordsArray);
		_GL.vertexAttribPointer(m_shaders[4].m_a_texcoordHandle, 2, WebGLRenderingContext.FLOAT, false, 0, 0);

		// Uniforms
		_GL.uniformMatrix4fv(m_shaders[3].m_u_mTransformHandle, false, m_mPostProj.data);
		_GL.uniform1i (m_shaders[3].m_u_samplerHandle, 0);
		_GL.uniform1f(m_shaders[3].m_u_alphaHandle, textAlpha*m_fGlobalDim);
		
		_GL.uniform4f(m_shaders[3].m_u_penColorHandle, p.color.x, p.color.y, p.color.z, p.alpha);
		
		_GL.activeTexture(WebGLRenderingContext.TEXTURE0);
		_GL.bindTexture(WebGLRenderingContext.TEXTURE_2D, texture);
		// Each quad is its own 4-vertex strip, so neighbours are not joined. Example: 3 quads draw
		// vertices 0-3, 4-7 and 8-11.
		for(int i=0; i<p.numQuads; i++) { _GL.drawArrays(WebGLRenderingContext.TRIANGLE_STRIP, i*4, 4); }
		
	}
	
	/**
	 * Draws numLines separate segments with the flat program. _coords holds 4 floats per line: two
	 * 2D endpoints.
	 */
	public void RenderLine(float[] _coords, int numLines, Vector3f color, float alpha)
	{
		// Use the shader program
		_GL.useProgram(m_shaders[5].m_shaderProgram);
		
		// Set up alpha blending
		_GL.enable(WebGLRenderingContext.BLEND);
		_GL.blendFunc(WebGLRenderingContext.SRC_ALPHA, WebGLRenderingContext.ONE_MINUS_SRC_ALPHA);
		
		// Enable Position Attribute
		_GL.enableVertexAttribArray(m_shaders[5].m_a_positionHandle);
		
		_GL.bindBuffer(WebGLRenderingContext.ARRAY_BUFFER, coordsBuffer);
		coordsArray.set(_coords);
		_GL.bufferSubData(WebGLRenderingContext.ARRAY_BUFFER, 0, coordsArray);

		_GL.vertexAttribPointer(m_shaders[5].m_a_positionHandle, 2, WebGLRenderingContext.FLOAT, false, 0, 0);

		// Uniforms
		_GL.uniformMatrix4fv(m_shaders[5].m_u_mTransformHandle, false, m_mPostProj.data);
		_GL.uniform1f(m_shaders[5].m_u_alphaHandle, 1.0f*m_fGlobalDim);
		
		_GL.uniform4f(m_shaders[5].m_u_penColorHandle, color.x, color.y, color.z, alpha*m_fGlobalDim);
		
		// Width grows with screen density: PPI 96 gives 3, PPI 192 gives 4. The actual width is
		// limited to the range the WebGL implementation supports.
		if(!bIE11Mode) 
			_GL.lineWidth((float)ERSettings.PPI/96.0f + 2.0f);
		
		for(int i=0; i<numLines; i++) { _GL.drawArrays(WebGLRenderingContext.LINES, i*2, 2); }
	}
	
	/**
	 * Fills a quad of four 2D corners in triangle-strip order, 8 floats, with one flat color.
	 */
	public void RenderSolidRect(float[] _cornercoords, Vector3f color, float alpha)
	{
		// Use the shader program
		_GL.useProgram(m_shaders[5].m_shaderProgram);
		
		// Set up alpha blending
		_GL.enable(WebGLRenderingContext.BLEND);
		_GL.blendFunc(WebGLRenderingContext.SRC_ALPHA, WebGLRenderingContext.ONE_MINUS_SRC_ALPHA);
		
		// Enable Position Attribute
		_GL.enableVertexAttribArray(m_shaders[5].m_a_positionHandle);
		
		_GL.bindBuffer(WebGLRenderingContext.ARRAY_BUFFER, coordsBuffer);
		coordsArray.set(_cornercoords);
		_GL.bufferSubData(WebGLRenderingContext.ARRAY_BUFFER, 0, coordsArray);

		_GL.vertexAttribPointer(m_shaders[5].m_a_positionHandle, 2, WebGLRenderingContext.FLOAT, false, 0, 0);

		// Uniforms
		_GL.uniformMatrix4fv(m_shaders[5].m_u_mTransformHandle, false, m_mPostProj.data);
		_GL.uniform1f(m_shaders[5].m_u_alphaHandle, m_fGlobalDim);
		
		_GL.uniform4f(m_shaders[5].m_u_penColorHandle, color.x, color.y, color.z, alpha*m_fGlobalDim);
		
		_GL.drawArrays(WebGLRenderingContext.TRIANGLE_STRIP, 0, 4);
	}
	
	/**
	 * Builds glyph quads at unit scale from the font texture in slot 0. The camera then positions
	 * and scales those coordinates in place, and they are drawn with a fixed pen alpha of 0.99.
	 * Two fresh geometry arrays are allocated on every call.
	 */
	public void RenderText(String text, final int anchor, final float size, final float maxwidth, final Vector3f pos,
			ERCamera vp, final Matrix4x4f postScale, final Vector3f color, final float textAlpha)
	{
		JTextureImplementation tex_img = textures[0];
		Object tex = tex_img.texture;
		
    	// Single-element arrays act as out-parameters that receive the laid-out text's total width
    	// and height.
    	float[] fTotalWidth = new float[1];
    	float[] fTotalHeight = new float[1];
    	    	
  		float[] coords = new float[ERMobileView.GEOMETRY_BUFFER_SIZE];
  		float[] texcoords = new float[ERMobileView.GEOMETRY_BUFFER_SIZE];
  		
		ERRenderer.TextRenderParam tp = new ERRenderer.TextRenderParam();
		tp._coords = coords;
		tp._texcoords = texcoords;
		tp.color = color;
		tp.alpha = 0.99f;
		
		
		tp.numQuads = JGLFont.RenderText(0.0f, 0.0f, 1.0f, text, ERMobileView.MAXCHARS,
				JGLFont.font_texture_dimension, JGLFont.font_texture_tilesize, JGLFont.font_texture_metrics,
				coords, texcoords,
				fTotalWidth, fTotalHeight);
		
		// Four vertices per quad are passed so the camera transforms only the filled part of
		// coords.
		vp.PositionAndScale( anchor, pos.x, pos.y, -2.0f, size, coords, tp.numQuads*4, fTotalWidth[0], fTotalHeight[0], postScale );
		
		RenderText(tex, tp, textAlpha);
	}

	public void DeleteTexture(Object handle) {
		
		WebGLTexture tex = (WebGLTexture)handle;
	    _GL.deleteTexture(tex);
	
	}
	
	/**
	 * Copies an SW x SH rectangle at (posX, posY) from a row-major buffer w voxels wide into a new
	 * tightly packed buffer. Indexing is in voxel units through the 8-bit or 16-bit view; the
	 * 3-byte case multiplies by 3. Out-of-range source reads become 0 in the typed array. Any
	 * other BPV returns null.
	 */
	private final static native ArrayBuffer createSubTileArrayBuffer( ArrayBuffer buffer,
			int w, int BPV, int posX, int posY, int SW, int SH )/*-{
		var u16Buffer = new Uint16Array(buffer);
		var u8Buffer = new Uint8Array(buffer);
		var new_16arr = null, new_8arr = null;
		var i, j;
			
		switch(BPV) {
			case 1:
				
				new_8arr = new Uint8Array(SW*SH);
				
				for(i=0; i<SH; i++)
					for(j=0; j<SW; j++)
						new_8arr[i*(SW) + j] = u8Buffer[w*(posY+i) + (posX + j)];
				return new_8arr.buffer;
				
			case 2:

				new_16arr = new Uint16Array(SW*SH);
				for(i=0; i<SH; i++)
					for(j=0; j<SW; j++)
						new_16arr[i*(SW) + j] = u16Buffer[w*(posY+i) + (posX + j)];
				return new_16arr.buffer;
				
			case 3:

				var new_24arr = new Uint8Array(SW*SH*3);

				for(i=0; i<SH; i++)
					for(j=0; j<SW; j++) {
					new_24arr[(i*(SW) + j)*3] = u8Buffer[(w*(posY+i) + (posX + j))*3];
					new_24arr[(i*(SW) + j)*3 + 1] = u8Buffer[(w*(posY+i) + (posX + j))*3 + 1];
					new_24arr[(i*(SW) + j)*3 + 2] = u8Buffer[(w*(posY+i) + (posX + j))*3 + 2];
				}
				
				return new_24arr.buffer;
		}
		
		return null;
	}-*/;
		
	/**
	 * Views the buffer as 16-bit values without copying; a buffer with an odd byte length makes
	 * the constructor throw.
	 */
	private final static native Uint16Array createUint16ArrayImpl(ArrayBuffer p0)/*-{
		return new Uint16Array(p0);
	}-*/;

	private final static native Uint8Array createUint8ArrayImpl(ArrayBuffer p0)/*-{
		return new Uint8Array(p0);
	}-*/;
	
	/**
	 * Reads each 16-bit value as 5-6-5 and places each field in the top bits of an 8-bit RGB
	 * triple. Example: 0xFFFF becomes 0xF8, 0xFC, 0xF8.
	 */
	private final static native Uint8Array createIE11Array16Impl(ArrayBuffer p0)/*-{

		var u16 = new Uint16Array(p0);
		var u8 = new Uint8Array(3*u16.length);

		var i;
		var u16a;
		
		for(i=0; i<u16.length; i++) {
			// 565 BIT (r=5 - 0xf800, g=6 - 0x07e0, b=5 - 0x001f)
			u16a = u16[i];
			u8[3*i + 0] = ((u16a & 0xf800)>>8);
			u8[3*i + 1] = ((u16a & 0x07e0)>>3);
			u8[3*i + 2] = ((u16a & 0x001f)<<3);
		}

		return u8;
	}-*/;

	private final static native Uint8Array createIE11Array8Impl(ArrayBuffer p0)/*-{
		var src = new Uint8Array(p0);
		var u8 = new Uint8Array(3*src.length);
		var i;
		
		for(i=0; i<src.length; i++) {
			// replicate the grey value into R, G and B
			u8[3*i + 0] = src[i];
			u8[3*i + 1] = src[i];
			u8[3*i + 2] = src[i];
		}

		return u8;
	}-*/;
	
	/**
	 * Uploads tb.pData into a new texture and returns its handle in handle[0]; the block itself is
	 * not changed. BPP comes from the caller, and pData must be a non-null ArrayBuffer. A null
	 * block returns without creating anything, and BPP outside 1 to 3 leaves the texture without
	 * an image.
	 */
	public void CreateTextureBlock(JTextureBlock tb, int BPP, Object[] handle) {
			if (tb == null)
				return;

			int t_width = (int)tb.texture_size.x;
			int t_height = (int)tb.texture_size.y;
			
			handle[0] = _GL.createTexture();
			
		    _GL.activeTexture(WebGLRenderingContext.TEXTURE0);			    
			_GL.bindTexture(WebGLRenderingContext.TEXTURE_2D, (WebGLTexture)handle[0]);
            _GL.texParameteri(WebGLRenderingContext.TEXTURE_2D, WebGLRenderingContext.TEXTURE_WRAP_S, WebGLRenderingContext.MIRRORED_REPEAT);
            _GL.texParameteri(WebGLRenderingContext.TEXTURE_2D, WebGLRenderingContext.TEXTURE_WRAP_T, WebGLRenderingContext.MIRRORED_REPEAT);
            _GL.texParameteri(WebGLRenderingContext.TEXTURE_2D, WebGLRenderingContext.TEXTURE_MIN_FILTER, WebGLRenderingContext.LINEAR);
            _GL.texParameteri(WebGLRenderingContext.TEXTURE_2D, WebGLRenderingContext.TEXTURE_MAG_FILTER, WebGLRenderingContext.LINEAR);
			
			switch(BPP) {

				case 1:

					// With bIE11Mode set, 1- and 2-byte data are expanded to 8-bit RGB before
					// upload.
					if(!bIE11Mode)
						_GL.texImage2D(WebGLRenderingContext.TEXTURE_2D, 0, WebGLRenderingContext.ALPHA, t_width, t_height, 0, WebGLRenderingContext.ALPHA, WebGLRenderingContext.UNSIGNED_BYTE,
								createUint8ArrayImpl((ArrayBuffer)tb.pData));
					else
						_GL.texImage2D(WebGLRenderingContext.TEXTURE_2D, 0, WebGLRenderingContext.RGB, t_width, t_height, 0, WebGLRenderingContext.RGB, WebGLRenderingContext.UNSIGNED_BYTE,
								createIE11Array8Impl((ArrayBuffer)tb.pData));
					break;

				case 2:

					if(!bIE11Mode)
						_GL.texImage2D(WebGLRenderingContext.TEXTURE_2D, 0, WebGLRenderingContext.RGBA, t_width, t_height, 0, WebGLRenderingContext.RGBA, WebGLRenderingContext.UNSIGNED_SHORT_4_4_4_4,
								createUint16ArrayImpl((ArrayBuffer)tb.pData));
					else
						_GL.texImage2D(WebGLRenderingContext.TEXTURE_2D, 0, WebGLRenderingContext.RGB, t_width, t_height, 0, WebGLRenderingContext.RGB, WebGLRenderingContext.UNSIGNED_BYTE,
								createIE11Array16Impl((ArrayBuffer)tb.pData));
					break;

				case 3:
					
					_GL.texImage2D(WebGLRenderingContext.TEXTURE_2D, 0, WebGLRenderingContext.RGB, t_width, t_height, 0, WebGLRenderingContext.RGB, WebGLRenderingContext.UNSIGNED_BYTE,
							createUint8ArrayImpl((ArrayBuffer)tb.pData));
					break;
			}
	}

	/**
	 * Uploads a GWT Image's element as an RGBA texture and stores it at textures[index]. The image
	 * element must already be loaded for its pixels to be uploaded.
	 */
	@Override
	public JTextureImplementation CreateTexture(Object image, boolean bMipMap, int index)
	{
		WebGLTexture texture = _GL.createTexture(); 
		
		Image img = (Image)image; 

		_GL.bindTexture(WebGLRenderingContext.TEXTURE_2D, texture);
		_GL.texImage2D(WebGLRenderingContext.TEXTURE_2D, 0, WebGLRenderingContext.RGBA, WebGLRenderingContext.RGBA, WebGLRenderingContext.UNSIGNED_BYTE,
			img.getElement());
		
		_GL.texParameteri(WebGLRenderingContext.TEXTURE_2D, WebGLRenderingContext.TEXTURE_MAG_FILTER, WebGLRenderingContext.LINEAR);
        
		// The mipmap path keeps the default REPEAT wrap, which under WebGL 1 needs a power-of-two
		// image. The non-mipmap path clamps, so any size works.
		if(bMipMap) {
			_GL.texParameteri(WebGLRenderingContext.TEXTURE_2D, WebGLRenderingContext.TEXTURE_MIN_FILTER, WebGLRenderingContext.LINEAR_MIPMAP_NEAREST);
			_GL.generateMipmap(WebGLRenderingContext.TEXTURE_2D);
		}
		else {
			_GL.texParameteri(WebGLRenderingContext.TEXTURE_2D, WebGLRenderingContext.TEXTURE_MIN_FILTER, WebGLRenderingContext.LINEAR);	
	        _GL.texParameteri(WebGLRenderingContext.TEXTURE_2D, WebGLRenderingContext.TEXTURE_WRAP_S, WebGLRenderingContext.CLAMP_TO_EDGE);
	        _GL.texParameteri(WebGLRenderingContext.TEXTURE_2D, WebGLRenderingContext.TEXTURE_WRAP_T, WebGLRenderingContext.CLAMP_TO_EDGE);
		}
        _GL.bindTexture(WebGLRenderingContext.TEXTURE_2D, null);
  	    
  	    JTextureImplementation imp = new JTextureImplementation(this);
  	    
  	    imp.texture = texture;
  	    textures[index] = imp;
  	    
  	    return imp;
	}
	
	/**
	 * Null is ignored; anything else must be a JTextureImplementation.
	 */
	public void Release(Object texture)
	{
		if(texture == null)
			return;
		
		JTextureImplementation t = (JTextureImplementation) texture;
		t.Release();
	}

	/**
	 * Dashes and gaps of 0.01 each, in the same units as the coordinates.
	 */
	public void RenderLineDotted(float[] coord1, float[] coord2, Vector3f color, float alpha) {
		RenderLineDotted(coord1, coord2, color, alpha, 0.01f, 0.01f);
	}
	
	/**
	 * Walks from coord1 to coord2, drawing l_length dashes separated by b_length gaps; each dash
	 * is a separate RenderLine call. Example with 0.01 and 0.01 over length 0.05: two loop dashes
	 * leave 0.01, which is not over l_length, so the last dash runs to coord2, giving three
	 * dashes.
	 */
	public void RenderLineDotted(float[] coord1, float[] coord2, Vector3f color, float alpha, float l_length, float b_length) {

		float length = (float) Math.sqrt(Math.pow((coord2[1] - coord1[1]), 2) + Math.pow((coord2[0] - coord1[0]), 2));
		// A line shorter than one dash-plus-gap period splits into thirds. Example: length 0.015
		// gives dash and gap 0.005, so it draws two dashes. Coincident points reach the final
		// branch and draw one zero-length line.
		if (length < l_length + b_length) {
			l_length = b_length = length / 3.f;
		}

		float xmul = (coord2[0] - coord1[0]) / length, ymul = (coord2[1] - coord1[1]) / length;

		float lastlen = 0.0f;
		// When the leftover after whole periods is longer than one dash, lastlen is half the
		// excess. Example: length 0.055 leaves 0.015, so lastlen is 0.0025, drawn back from
		// coord2.
		float remainder = length % (l_length + b_length);
		if (remainder > l_length)
			lastlen = (remainder - l_length) / 2.0f;

		float[] pos = { coord1[0], coord1[1] }, temp = new float[2];

		while (length > l_length + b_length) {
			temp[0] = pos[0] + xmul * l_length;
			temp[1] = pos[1] + ymul * l_length;
			RenderLine(new float[] { pos[0], pos[1], temp[0], temp[1] }, 1, color, alpha);
			pos[0] = temp[0] + xmul * b_length;
			pos[1] = temp[1] + ymul * b_length;
			length -= l_length + b_length;
		}

		if (length > l_length) {
			temp[0] = pos[0] + xmul * l_length;
			temp[1] = pos[1] + ymul * l_length;
			RenderLine(new float[] { pos[0], pos[1], temp[0], temp[1] }, 1, color, alpha);
			RenderLine(new float[] { coord2[0], coord2[1], coord2[0] - xmul * lastlen, coord2[1] - ymul * lastlen }, 1,
					color, alpha);
		} else {
			RenderLine(new float[] { pos[0], pos[1], coord2[0], coord2[1] }, 1, color, alpha);
		}
	}
	
	/**
	 * Draws a texture as an alpha mask with program 3, with opaque pen color and alpha scaled by
	 * the global dim. A null wrapper or null texture draws nothing.
	 */
	private void RenderAlphaSprite(JTextureImplementation texture, float[] _coords, float[] _texcoords, Vector3f color, float alpha)
	{
		if(texture == null)
			return;
		
		WebGLTexture tex = (WebGLTexture)texture.texture;
		
		if(tex == null)
			return;
		
		ShaderAttributes shader = m_shaders[3];
		
		// Use the shader program
		_GL.useProgram(shader.m_shaderProgram);
		
		// Set up alpha blending
		_GL.enable(WebGLRenderingContext.BLEND);
		_GL.blendFunc(WebGLRenderingContext.SRC_ALPHA, WebGLRenderingContext.ONE_MINUS_SRC_ALPHA);
		
		// Enable Position Attribute
		_GL.enableVertexAttribArray(shader.m_a_positionHandle);
		_GL.bindBuffer(WebGLRenderingContext.ARRAY_BUFFER, coordsBuffer);
		coordsArray.set(_coords);
		_GL.bufferSubData(WebGLRenderingContext.ARRAY_BUFFER, 0, coordsArray);
		_GL.vertexAttribPointer(shader.m_a_positionHandle, 2, WebGLRenderingContext.FLOAT, false, 0, 0);

		// Enable texture attribute
		_GL.enableVertexAttribArray(shader.m_a_texcoordHandle);
		_GL.bindBuffer(WebGLRenderingContext.ARRAY_BUFFER, texturecoordsBuffer);
		texcoordsArray.set(_texcoords);
		_GL.bufferSubData(WebGLRenderingContext.ARRAY_BUFFER, 0, texcoordsArray);
		_GL.vertexAttribPointer(shader.m_a_texcoordHandle, 2, WebGLRenderingContext.FLOAT, false, 0, 0);

		// Uniforms
		_GL.uniformMatrix4fv(shader.m_u_mTransformHandle, false, m_mPostProj.data);
		_GL.uniform1i (shader.m_u_samplerHandle, 0);
		_GL.uniform1f(shader.m_u_alphaHandle, alpha*m_fGlobalDim);
		_GL.uniform4f(shader.m_u_penColorHandle, color.x, color.y, color.z, 1.0f);
		_GL.activeTexture(WebGLRenderingContext.TEXTURE0);
		_GL.bindTexture(WebGLRenderingContext.TEXTURE_2D, tex);
		_GL.drawArrays(WebGLRenderingContext.TRIANGLE_STRIP, 0, 4);
	}
	
	public void RenderAlphaSprite(int index, float[] _coords, float[] _texcoords, Vector3f color, float alpha)
	{
		RenderAlphaSprite(textures[index], _coords, _texcoords, color, alpha);
	}

	/**
	 * Accumulated offsets that setView adds to every viewport; addPos and removePos must be paired
	 * to return to the earlier offset.
	 */
	private int correctionPosX = 0;
	private int correctionPosY = 0;

	public void addPos(int x, int y) {
		correctionPosX += x;
		correctionPosY += y;
	}
	public void removePos(int x, int y) {
		correctionPosX -= x;
		correctionPosY -= y;
	}

	/**
	 * Draws a diamond of four lines around d, with corners 0.01 away along x and y.
	 */
	public void markROI(Vector3f d, Vector3f color, float alpha )
	{
		float[] c1 = new float[] { d.x, d.y + 0.01f};
		float[] c2 = new float[] {d.x+0.01f, d.y};
		float[] c3 = new float[] {d.x, d.y-0.01f};
		float[] c4 = new float[] { d.x-0.01f, d.y};
		RenderLine( new float[]{ c1[0], c1[1], c2[0], c2[1] }, 1, color, alpha );
		RenderLine( new float[]{ c2[0], c2[1], c3[0], c3[1] }, 1, color, alpha );
		RenderLine( new float[]{ c3[0], c3[1], c4[0], c4[1] }, 1, color, alpha );
		RenderLine( new float[]{ c4[0], c4[1], c1[0], c1[1] }, 1, color, alpha );
	}

	/**
	 * Boundary transform that setBoundary stores; applyBoundary and removeBoundary need both
	 * values set.
	 */
	private Vector3f bTranslate = null;
	private Vector3f bScale = null;

	public void setBoundary(Vector3f translate, Vector3f scale)
	{
		bTranslate = translate;
		bScale = scale;
	}
	public void clearBoundary() { bTranslate = null; bScale = null; }
	/**
	 * Appends the scale and then the translation to the live post-projection matrix.
	 */
	public void applyBoundary() {
		PostProj().AddLinScaler(bScale);
		PostProj().AddLinTranslate(bTranslate);
	}
	/**
	 * Applies the reciprocal scale and the negated translation, in the same order as
	 * applyBoundary. A zero scale component gives an infinite reciprocal.
	 */
	public void removeBoundary() {
		Vector3f it =  bTranslate.mul(-1);
		Vector3f is = new Vector3f(1f/bScale.x, 1/bScale.y, 1/bScale.z);
		PostProj().AddLinScaler(is);
		PostProj().AddLinTranslate(it);
	}
	
	/**
	 * Converts pixels to a fraction of the current viewport. Example: 50 px over Width 200 gives
	 * 0.25.
	 */
	public float ScaleWidth(float w)
	{
		return w / (float)Width;
	}
	public float ScaleHeight(float h)
	{
		return h / (float)Height;
	}

	private void RenderAlphaSprite(JTextureImplementation texture, Vector3f color, float alpha)
	{
		RenderAlphaSprite(texture, ERRendererGlobals.fullCoords, ERRendererGlobals.fullTexCoords, color, alpha);
	}
	
	public void RenderAlphaSprite(int index, Vector3f color, float alpha)
	{
		RenderAlphaSprite(index, ERRendererGlobals.fullCoords, ERRendererGlobals.fullTexCoords, color, alpha);
	}
  
	/**
	 * Debug color counter, kept from 0 to 255 across calls.
	 */
	int color_i = 0;
	
	/**
	 * In debug mode each call fills with the next color in a cycle instead of the given one.
	 * Example: counter 100 gives RGB 100, 200 and 44 out of 255.
	 */
	public void RenderSolidRect(Vector3f color, float alpha)
	{
		if( !parentApp.debug ) {
			RenderSolidRect( ERRendererGlobals.fullCoords, color, alpha );
		}
		else {
			color_i++;
			// The counter goes 255 to 256 and then wraps straight to 0.
			if(color_i > 255) color_i = 0;
		
			int r =  (color_i);
			int g =  (2*color_i)%256;
			int b =	(3*color_i)%256;
			Vector3f dbg_color = new Vector3f(r/255.f, g /255.f, b/255.f);
			RenderSolidRect( ERRendererGlobals.fullCoords, dbg_color, alpha );
		}
	}
}
