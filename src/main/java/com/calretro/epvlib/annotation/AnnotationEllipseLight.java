/*
 * Ellipse annotation of type 2 whose label comes from the image's Hounsfield label, or else from a
 * channel 11 request carrying the image, two voxel points and itself.
 */
package com.calretro.epvlib.annotation;

import com.calretro.epvlib.math.Vector3f;
import com.calretro.epvlib.view.ERMobileView;
import com.calretro.epvlib.view.ERWidget;

public class AnnotationEllipseLight extends AnnotationEllipse{
	public AnnotationEllipseLight(ERMobileView host, ERWidget parent) {
		super(host, parent);
		annotationType=2;
	}
	/**
	 * World points 0 and 8, converted to voxel coordinates, are packed as x,y,z of each.
	 */
	private float[] getEllipseData()
	{
		Vector3f c1 = m_Image.WorldSpaceToVoxelSpace(dataWorld.get(0)),
				c2 = m_Image.WorldSpaceToVoxelSpace(dataWorld.get(8));
		return new float[] {c1.x, c1.y, c1.z, c2.x, c2.y, c2.z};
	}
	@Override
	public void makeLabel()
	{
		// An empty image label falls through to the channel request, as does a label that was
		// already set.
		if (this.label=="")
		{
			label = m_Image.getPSgHounsfieldLabel();
			if (label!="")
				return;
		}
		Object[] v = {m_Image, getEllipseData(), (Object)this};
		m_Host.MyApp().ChannelControl(11, 0, v);
	}

	
}
