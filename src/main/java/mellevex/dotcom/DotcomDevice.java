/*
 * Holds one device's links in a tree of devices: its parent and child ids, optional backup source
 * and target ids, and the ids of attached media-creator and media-PACS devices. It converts these
 * links to and from both the DC field structure and the RMI form. dcSerialize writes the named
 * fields that deserializeField reads back, and dcDeserialize clears all links before the base
 * class takes over. The two route searches resolve neighbor ids through a device map or a
 * DotcomConfig and recurse into neighbors. They push ids onto a shared Stack as the recursion
 * returns, so the hop nearest the start ends on top.
 */
package mellevex.dotcom;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.rmisubstitute.param.dotcom.RmiDotcomDevice;

import mellevex.exception.IMException;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

public class DotcomDevice extends EradDevice
{
	String m_backupSource;
	String m_backupTarget;
	String m_parent;

	HashSet<String> m_children;
	HashSet<String> mediaCreators;
 	HashSet<String> mediaPacsServers;
 	
	public DotcomDevice()
	{
	}
	/**
	 * Starts with no parent or backups and with empty sets, which dcSerialize needs because it
	 * calls isEmpty on each set without a null check.
	 */
	public DotcomDevice(String id)
	{
		super(id);
		m_backupSource = null;
		m_backupTarget = null;
		m_parent = null;
		m_children = new HashSet<String>();
		mediaCreators = new HashSet<String>();
		mediaPacsServers = new HashSet<String>();
	}
	/**
	 * Copies each collection from the RMI object into a new HashSet, so later changes here do not
	 * reach rmiDevice; toRmiDevice performs the reverse mapping.
	 */
	DotcomDevice(RmiDotcomDevice rmiDevice) {
	    super(rmiDevice);
	    m_backupSource = rmiDevice.getBackupSource();
	    m_backupTarget = rmiDevice.getBackupTarget();
	    m_parent = rmiDevice.getParent();
	    m_children = new HashSet<>(rmiDevice.getChildren());
	    mediaCreators = new HashSet<>(rmiDevice.getMediaCreatorDevices());
	    mediaPacsServers = new HashSet<>(rmiDevice.getMediaPacsDevices());
	}
	/**
	 * Writes each link only when present, so null ids and empty sets produce no field. The names
	 * used here must match those accepted by deserializeField. Sets are iterated in HashSet order,
	 * so the order of ChildId, McsId and PacsId entries is not fixed.
	 */
	@Override
	protected void dcSerialize(DCCompositeField self)
	{
		super.dcSerialize(self);

		if(m_parent != null){
			DCStringField dcParentId = new DCStringField("ParentId", m_parent);
			self.addSubField(dcParentId);
		}
		
		if(m_children.isEmpty() == false){
			DCCompositeField dcChildren = new DCCompositeField("Children");
				
			Iterator<String> i = m_children.iterator();
			while(i.hasNext()){
				String child = i.next();
				DCStringField dcChild = new DCStringField("ChildId", child);

				dcChildren.addSubField(dcChild);
			}
			self.addSubField(dcChildren);
		}
		
		if(m_backupSource != null){
			DCStringField dcBackupSourceId = new DCStringField("BackupSourceId", m_backupSource);
			self.addSubField(dcBackupSourceId);
		}

		if(m_backupTarget != null){
			DCStringField dcBackupTargetId = new DCStringField("BackupTargetId", m_backupTarget);
			self.addSubField(dcBackupTargetId);
		}

		if(mediaCreators.isEmpty() == false){
			DCCompositeField dcMcsServers = new DCCompositeField("McsServers");
				
			Iterator<String> i = mediaCreators.iterator();
			while(i.hasNext()){
				String mcs = i.next();
				DCStringField dcMcs = new DCStringField("McsId", mcs);

				dcMcsServers.addSubField(dcMcs);
			}
			self.addSubField(dcMcsServers);
		}

		if(mediaPacsServers.isEmpty() == false){
			DCCompositeField dcPacsServers = new DCCompositeField("MediaPacsServers");
				
			Iterator<String> i = mediaPacsServers.iterator();
			while(i.hasNext()){
				String pacs = i.next();
				logger.debug("dcSerialize add media PACS server " + pacs);
				DCStringField dcPacs = new DCStringField("PacsId", pacs);

				dcPacsServers.addSubField(dcPacs);
			}
			self.addSubField(dcPacsServers);
		}
	}
	/**
	 * Clearing every link before delegating keeps values from an earlier state from surviving when
	 * the input omits ParentId, BackupSourceId, BackupTargetId or any of the three lists.
	 */
	@Override
	protected void dcDeserialize(DCCompositeField dccf) throws DCException
	{
		m_parent = null;
		m_backupSource = null;
		m_backupTarget = null;
		m_children = new HashSet<String>();
		mediaCreators = new HashSet<String>();
		mediaPacsServers = new HashSet<String>();

		super.dcDeserialize(dccf);
	}
	@Override
	String getTagName()
	{
		return "DotcomDevice";
	}
	/**
	 * The base class gets the first chance at each field. A true return means the name was
	 * consumed, and false leaves an unknown name to the caller. List fields add to the sets that
	 * dcDeserialize reset.
	 */
	@Override
	protected boolean deserializeField(DCField field) throws DCException
	{
		if(super.deserializeField(field)){
			return true;
		}

		if("ParentId".equals(field.getName())){
			m_parent = getStringFrom(field);
			return true;
		}
		if("Children".equals(field.getName())){
			DCField [] dcChildren = getSubFieldsFrom(field);
			// A list container with no sub-fields counts as an empty list, not as an error; the
			// same holds for McsServers and MediaPacsServers below.
			if(dcChildren == null){
				return true;
			}

			for(int ii = 0; ii < dcChildren.length; ++ii){
				if("ChildId".equals(dcChildren[ii].getName())){
					m_children.add(getStringFrom(dcChildren[ii]));
				}else{
					// Every entry under Children must be named ChildId; any other name aborts the
					// whole deserialization with a DCException.
					throw new DCException("Invalid field name for Child ID: " + dcChildren[ii].getName());
				}
			}
			return true;
		}
		if("McsServers".equals(field.getName())){
			DCField [] dcMcsServers = getSubFieldsFrom(field);
			if(dcMcsServers == null){
				return true;
			}

			for(int ii = 0; ii < dcMcsServers.length; ++ii){
				if("McsId".equals(dcMcsServers[ii].getName())){
					mediaCreators.add(getStringFrom(dcMcsServers[ii]));
				}else{
					throw new DCException("Invalid field name for MCS ID: " + dcMcsServers[ii].getName());
				}
			}
			return true;
		}
		if("MediaPacsServers".equals(field.getName())){
			DCField [] dcPacsServers = getSubFieldsFrom(field);
			if(dcPacsServers == null){
				return true;
			}

			for(int ii = 0; ii < dcPacsServers.length; ++ii){
				if("PacsId".equals(dcPacsServers[ii].getName())){
					logger.debug("deserializeField add media PACS server " + getStringFrom(dcPacsServers[ii]));
					mediaPacsServers.add(getStringFrom(dcPacsServers[ii]));
				}else{
					throw new DCException("Invalid field name for PACS ID: " + dcPacsServers[ii].getName());
				}
			}
			return true;
		}

		if("BackupSourceId".equals(field.getName())){
			m_backupSource = getStringFrom(field);
			return true;
		}
		if("BackupTargetId".equals(field.getName())){
			m_backupTarget = getStringFrom(field);
			return true;
		}

		return false;
	}
	// Walks the tree (parent first, then children) looking for the given device; the route is pushed while unwinding
	boolean getRouteTo(String device, Map<String, Device> devices, Stack<String> route, String from) throws IMException
	{
		// Throws the circle exception when this device's id is already on the route stack passed
		// in.
		if(route.search(m_id) != -1){
			throw new IMException("EXCEPTION_CIRCLE_ON_DOTCOM", true);
		}

		// from is the neighbor that called in, and the starting device (from == null) never pushes
		// itself. Trace: A looks for T, and A's parent P has child T. A calls P with from=A; P
		// skips its child A and calls T with from=P. T pushes T, P pushes P and A pushes nothing,
		// so the stack holds T then P with the first hop on top. If A is itself the target, the
		// route stays empty and true is returned.
		if(m_id.equals(device)){
			if(from != null){
				route.push(m_id);
			}
			return true;
		}
		// Going to the parent is skipped when the parent is the caller, so the walk never steps
		// straight back; the parent is searched before any child.
		if(m_parent != null && m_parent.equals(from) == false){
			Object pobj = devices.get(m_parent);
			// A parent or child id missing from devices, or mapped to a non-DotcomDevice, aborts
			// the whole search with an exception rather than being skipped.
			if(pobj == null){
				throw new IMException("EXCEPTION_PARENT_DEVICE_NOT_FOUND", true);
			}
			if(pobj instanceof DotcomDevice){
				DotcomDevice parent = (DotcomDevice)pobj;
				if(parent.getRouteTo(device, devices, route, m_id)){
					if(from != null){
						route.push(m_id);
					}
					return true;
				}
			}else{
				throw new IMException("EXCEPTION_NON_DOTCOM_DEVICE_AS_PARENT", true);
			}
		}
		if(m_children != null && m_children.isEmpty() == false){
			Iterator<String> i = m_children.iterator();
			while(i.hasNext()){
				String childId = i.next();
				// Skipping the caller keeps a child-to-parent-to-child walk from recursing back
				// into the device it came from.
				if(childId.equals(from)){
					continue;
				}
				Object cobj = devices.get(childId);
				if(cobj == null){
					throw new IMException("EXCEPTION_CHILD_DEVICE_NOT_FOUND", true);
				}
				if(cobj instanceof DotcomDevice){
					DotcomDevice child = (DotcomDevice)cobj;
					if(child.getRouteTo(device, devices, route, m_id)){
						if(from != null){
							route.push(m_id);
						}
						return true;
					}
				}else{
					throw new IMException("EXCEPTION_NON_DOTCOM_DEVICE_AS_CHILD", true);
				}
			}
		}else{
			// With no children, and the parent branch above having failed, the target is not
			// reachable through this device.
			return false;
		}
		
		return false;
	}
	boolean getRouteTo(String device, Map<String, Device> devices, Stack<String> route) throws IMException
	{
		return getRouteTo(device, devices, route, null);
	}
	
	/**
	 * Ids already on the route yield null so callers skip them; an id unknown to config throws the
	 * circle exception carrying that id.
	 */
	private DotcomDevice getDotcomDevice(DotcomConfig config, Collection<String> except, String id) throws IMException
	{
		if(except.contains(id)){
			return null;
		}
		DotcomDevice device = config.getDevice(id);
		if(device == null){
			throw new IMException("EXCEPTION_CIRCLE_ON_DOTCOM", new String[]{id});
		}
		return device;
	}
	
	// Looks for a locally attached MCS / media PACS device, then searches up and/or down the tree as the direction allows
	boolean getRouteToExtended(DotcomConfig config, DeviceType type, String id, Direction direction, Stack<String> route) throws IMException
	{
		// Any DeviceType other than the two handled cases throws before any traversal starts.
		boolean found = false;
		switch(type){
			case MEDIA_CREATOR:
				found = mediaCreators.contains(id);
				logger.debug(m_id + ".getRouteToExtended(" + id + ") - check MCS devices connected locally - is found: " + found);
			break;
			
			case MEDIA_PACS:
				found = mediaPacsServers.contains(id);
				logger.debug(m_id + ".getRouteToExtended(" + id + ") - check Media PACS devices connected locally - is found: " + found);
			break;
			
			default:
				throw new IMException("Finding extended route to " + type + " is not supported");
		}
		
		// A local match pushes the target id itself, so it is the bottom entry of a successful
		// route. Each device on the way back pushes the neighbor it recursed into, never its own
		// id. Example: A's child C has media creator M; C pushes M and A pushes C, leaving C on
		// top and M below.
		if(found){
			logger.debug(m_id + ".getRouteToExtended(" + id + ") - " + type + " device connected locally - push " + id + ", return"); 
			route.push(id);
			return true;
		}
		
		// The same direction object is passed unchanged to every recursive call, and neighbors
		// whose ids are already on route are skipped through getDotcomDevice.
		if(direction.isUp()){
			logger.debug(m_id + ".getRouteToExtended(" + id + ") - Search UP");
			if(m_parent != null){
				logger.debug(m_id + ".getRouteToExtended(" + id + ") - parent not null");
				DotcomDevice parentDev = getDotcomDevice(config, route, m_parent);
				if(parentDev != null){
					logger.debug(m_id + ".getRouteToExtended(" + id + ") - parentDev not null, check parent");
					if(parentDev.getRouteToExtended(config, type, id, direction, route)){
						logger.debug(m_id + ".getRouteToExtended(" + id + ") - MCS connected to parent - push" + m_parent + ", return");
						route.push(m_parent);
						return true;
					}
				}
			}
		}
		
		if(direction.isDown()){
			logger.debug(m_id + ".getRouteToExtended(" + id + ") - Search DOWN");
			for(String ch : m_children){
				DotcomDevice child = getDotcomDevice(config, route, ch);
				if(child != null){
					logger.debug(m_id + ".getRouteToExtended(" + id + ") - childDev " + ch + " not null, check child");
					if(child.getRouteToExtended(config, type, id, direction, route)){
						logger.debug(m_id + ".getRouteToExtended(" + id + ") - MCS connected to parent - push" + ch + ", return");
						route.push(ch);
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	public String getParent()
	{
		return m_parent;
	}
	public String getBackupSource()
	{
		return m_backupSource;
	}
	public String getBackupTarget()
	{
		return m_backupTarget;
	}
	/**
	 * Returns a new array, so callers cannot change m_children through it. getMediaCreatorDevices
	 * and getMediaPacsDevices instead return the live sets, whose changes do affect this device.
	 */
	public String [] getChildren()
	{
		return m_children.toArray(new String[0]);
	}
	public Set<String> getMediaCreatorDevices()
	{
		return mediaCreators;
	}
	public Set<String> getMediaPacsDevices()
	{
		return mediaPacsServers;
	}
	/**
	 * Returns a new Vector with the children first and the parent last, so callers may add to it;
	 * getEradPeers relies on that.
	 */
	public List<String> getNeighbors()
	{
		List<String> list = new Vector<String>(m_children);
		if(m_parent != null){
			list.add(m_parent);
		}
		return list;
	}
	/**
	 * Appends media PACS, media creator and backup ids to the neighbor list; duplicates across
	 * these groups are kept because the result is a List.
	 */
	public List<String> getEradPeers() {
	    List<String> res = getNeighbors();
	    if (mediaPacsServers != null) {
	        res.addAll(mediaPacsServers);
	    }
        if (mediaCreators != null) {
            res.addAll(mediaCreators);
        }
        if (m_backupSource != null) {
            res.add(m_backupSource);
        }
        if (m_backupTarget != null) {
            res.add(m_backupTarget);
        }
	    return res;
	}
	/**
	 * A null argument yields false, even when there is no parent.
	 */
	public boolean isParent(String device)
	{
		return (device != null && device.equals(m_parent));
	}
	public boolean isChild(String device)
	{
		if(m_children == null){
			return false;
		}else{
			return m_children.contains(device);
		}
	}
	public void setParent(String device)
	{
		m_parent = device;
	}
	/**
	 * Adding an id that is already present has no effect, since m_children is a set.
	 */
	public void setChild(String device)
	{
		m_children.add(device);
	}
	public void setBackupSource(String device)
	{
		m_backupSource = device;
	}
	public void setBackupTarget(String device)
	{
		m_backupTarget = device;
	}

	/**
	 * Prints this device and then all its descendants depth-first, one per line, indented three
	 * spaces per level; the parent is not followed. The indent is cut from a 51-character blank
	 * literal, so level must stay between 0 and 17. Level 2 gives 6 spaces, while level 18 would
	 * ask for 54 characters and make the String constructor throw.
	 */
	public void printTree(Writer out, Map<String, Device> devices, String highlightDevice, int level) throws IOException, IMException
	{
		String spaces = new String("                                                   ".getBytes(), 0, level*3);
		// The highlighted device is wrapped in asterisks; a null highlightDevice marks none.
		if(highlightDevice != null && highlightDevice.equals(m_id)){
			out.write(spaces + "*** " + m_id + " ***\n");
		}else{
			out.write(spaces + m_id + "\n");
		}
		
		if(m_children != null && m_children.isEmpty() == false){
			Iterator<String> i = m_children.iterator();
			while(i.hasNext()){
				String childId = i.next();
				Object cdev = devices.get(childId);
				// A child id missing from devices, or mapped to another device type, stops
				// printing with an IMException after earlier lines were already written.
				if(cdev == null){
					throw new IMException("Child device not found");
				}else if(cdev instanceof DotcomDevice){
					DotcomDevice childDevice = (DotcomDevice)cdev;
					childDevice.printTree(out, devices, highlightDevice, level + 1);
				}else{
					throw new IMException("Non dotcom device set as Child " + childId);
				}
			}
		}
	}
	/**
	 * Prints only this device's header and interfaces, not its tree links.
	 */
	@Override
	public void print(Writer out) throws IOException
	{
		out.write("DotcomDevice " + m_id + "\n");
		printInterfaces(out);
	}

    /**
     * Fills the common fields through addCommonInfoTo, then copies every link one by one into the
     * new RmiDotcomDevice.
     */
    @Override
    public RmiDotcomDevice toRmiDevice() {
        RmiDotcomDevice result = new RmiDotcomDevice(m_id);
        addCommonInfoTo(result);
        result.setParent(m_parent);
        if (m_children != null) {
            for (String child: m_children) {
                result.addChild(child);
            }
        }
        result.setBackupSource(m_backupSource);
        result.setBackupTarget(m_backupTarget);
        if (mediaCreators != null) {
            for (String mediaCreator: mediaCreators) {
                result.addMediaCreator(mediaCreator);
            }
        }
        if (mediaPacsServers != null) {
            for (String mediaPacs: mediaPacsServers) {
                result.addMediaPacs(mediaPacs);
            }
        }
        return result;
    }
}
