/*
 * Button whose sprite, while animation is on, turns about the z axis and pulses its alpha between
 * 0.3 and 1.0. AnimateParameters advances animAdd and animAlpha by the time elapsed on
 * m_AnimTimeStamp and then restarts the stamp. UpdateViewSelf applies any scale and translation
 * before loadscreen draws the rotated quad.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public class ERAnimButton extends ERButton
{
	public ERAnimButton(ERMobileView host, ERWidget parent, int tex_index, int id, String tooltip, float a, float ao, int type)
	{
		super(host,parent,tex_index,id,tooltip,a,ao,type);
	}

	private boolean animate = false;

	/**
	 * Restarts the timestamp on switching on, so time spent idle does not arrive as one large
	 * first step.
	 */
	public void SetAnimate(boolean a)
	{
		if(animate==a)
			return;
		animate = a;
		if(animate)
			m_AnimTimeStamp.Update();
	}
	
	private float animAlpha = .6f;
	private boolean alphaDirection = true;
	  
	private float animAdd = 0.0f;	

	@Override
	protected void AnimateParameters()
	{
		if(animate)
		{
			float passed = m_AnimTimeStamp.Elapsed();		
		    animAdd += passed*2.0f;

		    // Alpha moves 0.7 per 1000 elapsed units: 500 units from 0.6 give 0.95, and the next
		    // 500 overshoot to 1.3, which clamps to 1.0 and reverses direction.
		    float dif = ((float)passed/1000.0f)*.7f;
		    if(alphaDirection)
			{
			    animAlpha += dif;
			    if (animAlpha >= 1.0f) {
			      animAlpha = 1.0f;
			      alphaDirection = false;
			    }
			}
		    else
			{
			    animAlpha -= dif;
			    if(animAlpha <= .3f)
				{
				  animAlpha = .3f;
				  alphaDirection = true;
				}
			}
		    m_AnimTimeStamp.Update();
		}	
	}

	@Override
	protected void UpdateViewSelf(ERDoc doc)
	{
		if(scaleSet)
		{				
			renderer.PostProj().AddLinScaler(m_vScale);
		}

		if(transSet)
		{				
			renderer.PostProj().AddLinTranslate(m_vTranslate);
		}
		loadscreen();	
	}
	
	private void loadscreen()
	{
	    float alpha;
		// Hover over the host's last-interacted widget wins over animation, and a button that is
		// not animating is drawn at 0.6.
		if((m_bMouseOver && m_Host.isLastInteracted(this)))
	        alpha = 1.0f;
		else if(animate)
			alpha = animAlpha;
   	    else
	      alpha = 0.6f;		
		if(renderer==null)
			return;
	    Vector3f[] verts = { new Vector3f( -1.0f, -1.0f, 0.0f ), new Vector3f( 1.0f, -1.0f, 0.0f ),
	  		    new Vector3f( -1.0f, 1.0f, 0.0f ), new Vector3f( 1.0f, 1.0f, 0.0f ) };

	    Vector3f[] texverts = { new Vector3f( 0.01f, 0.99f, 0.0f ), new Vector3f( 0.99f, 0.99f, 0.0f ),
						   new Vector3f( 0.01f, 0.01f, 0.0f ), new Vector3f( 0.99f, 0.01f, 0.0f ) };

	    // Turns 2 radians per 1000 elapsed units. animAdd is not changed while animation is off,
	    // so a stopped button keeps its last angle.
	    float a1 = animAdd* 1.0f / 1000.0f;
        Matrix4x4f rot = Matrix4x4f.createRotationMatrix(0.0f,0.0f,a1);    //rotate around z axis

	    float[] coords = new float[8];
	    float[] texcoords = new float[8];

	    for(int i=0; i<4; i++)
	    {
	    	Vector3f tmp = rot.tra(verts[i]);
	    	coords[i*2+0] = tmp.x;
	    	coords[i*2+1] = -tmp.y;
	    	tmp = texverts[i];
	    	texcoords[i*2+0] = tmp.x;
	    	texcoords[i*2+1] = tmp.y;
	    }	    

	    renderer.RenderSprite(m_nTextureIndex,coords,texcoords,alpha);
	}
	
	
}
