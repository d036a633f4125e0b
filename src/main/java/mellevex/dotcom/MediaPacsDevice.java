/*
 * Media PACS counterpart of the media creator device. It converts from and to the RMI form, tags
 * itself "MediaPacsDevice", and copies its id and common details.
 */
package mellevex.dotcom;

import com.calretro.rmisubstitute.param.dotcom.RmiMediaPacsDevice;

public class MediaPacsDevice extends EradDevice
{
	public MediaPacsDevice() { super() ; }
	public MediaPacsDevice(String id) {
		super(id) ; }
	MediaPacsDevice(RmiMediaPacsDevice rmiDevice) {
		super(rmiDevice) ; }

	@Override
	String getTagName() { return "MediaPacsDevice" ; }

	@Override
	public RmiMediaPacsDevice toRmiDevice() {
		RmiMediaPacsDevice device = new RmiMediaPacsDevice(m_id) ;
		addCommonInfoTo(device) ;
		return device ; } }
