/*
 * Represents a media creator device, converting between the RMI form and this form. It tags itself
 * "MediaCreatorDevice" and copies its id and common details into a new RMI object.
 */
package mellevex.dotcom;

import com.calretro.rmisubstitute.param.dotcom.RmiMediaCreatorDevice;

public class MediaCreatorDevice extends EradDevice
{
	public MediaCreatorDevice()	{ super() ; }
	public MediaCreatorDevice(String id) {
		super(id) ; }
	MediaCreatorDevice(RmiMediaCreatorDevice rmiDevice) {
		super(rmiDevice) ; }

	@Override
	String getTagName() { return "MediaCreatorDevice" ; }

	@Override
	public RmiMediaCreatorDevice toRmiDevice() {
		RmiMediaCreatorDevice device = new RmiMediaCreatorDevice(m_id) ;
		addCommonInfoTo(device) ;
		return device ; } }
