/*
 * Copies a file resource to devices of the chosen types, or deletes it on them. The constructor
 * stores the device types, the encoded resource, the mode and, when set, the deflate flag as
 * string properties in m_params. prepareForSending rebuilds the fields from those strings.
 * runLocal then either deletes the file or fetches it from the peer through RmiFileTransfer.
 */
package com.calretro.rmisubstitute.call.proliferate;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiFileTransfer;
import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.param.FileResource;

import java.util.Set;

/**
 * Proliferates/deletes a file resource.
 * A file resource can be:
 * -a resource that is copied to all devices (NORMAL) 
 * -a resource that is deleted on all devices (DELETE)
 */
public class ProliferateFileResource extends ProliferateItem {

	private static final long serialVersionUID = 1L;

	public static final String CALLNAME = "Proliferate.FileResource";

	/**
	 * fromString maps only the exact text "DELETE" to DELETE. Null or any other text, including
	 * "delete", falls back to NORMAL.
	 */
	public enum ProliferateMode {
		NORMAL(false), DELETE(true);

		private static String DELETESTR = "DELETE";

		boolean isDelete;

		ProliferateMode(boolean isDelete) {
			this.isDelete = isDelete;
		}

		public boolean isDelete() {
			return isDelete;
		}
		
		public String toString() {
			return isDelete ? DELETESTR : "NORMAL";
		}
		
		static ProliferateMode fromString(String str) {
			return DELETESTR.equals(str) ? DELETE : NORMAL;
		}

	};

	/**
	 * Whether to transfer the resource with the deflate option.
	 */
	private boolean m_transferDeflated = false;

	/**
	 * Decoded working state. m_params holds the string forms that prepareForSending restores these
	 * fields from.
	 */
	private FileResource m_fileResource;
	private Set<RmiPeerType> m_devTypesToCall;

	private static final String RESSTR = "FileResStr";
	private static final String MODESTR = "ModeStr";
	private static final String DEFLATEDSTR = "TransferDeflated";

	public boolean isTransferDeflated() {
		return m_transferDeflated;
	}

	/**
	 * The flag is also written to m_params as "true" or "false". Without that property,
	 * prepareForSending would reset the field to false.
	 */
	public void setTransferDeflated(boolean transferDeflated) {
		this.m_transferDeflated = transferDeflated;
		m_params.setProperty(DEFLATEDSTR, "" + transferDeflated);
	}

	/**
	 * Mode, restored from the parameters before sending
	 */
	private ProliferateMode m_mode;

	public ProliferateFileResource() {
		super();
	}

	/**
	 * Creates a new proliferate
	 * @param mode NORMAL: proliferate the file / DELETE: delete the file on every device
	 */
	public ProliferateFileResource(FileResource res, Set<RmiPeerType> devTypesToCall, ProliferateMode mode) {
		super();
		this.m_devTypesToCall = devTypesToCall;
		this.m_fileResource = res;
		this.m_mode = mode;

		// This key is a literal, unlike the others, which are constants. prepareForSending must
		// read it with exactly the same spelling.
		m_params.setProperty("DEVTYPESTOCALL", RmiPeerType.setToString(devTypesToCall));
		m_params.setProperty(RESSTR, FileResource.encodeResource(res));
		m_params.setProperty(MODESTR, mode.toString());
	}

	public Set<RmiPeerType> getDevTypesToCall() {
		return m_devTypesToCall;
	}

	public int prepareForSending(RMIContext rmic, String peer) {
		// Every field is overwritten from m_params, so a field changed directly after construction
		// is replaced here. A missing deflate property gives false.
		m_devTypesToCall = RmiPeerType.stringToSet(m_params.getProperty("DEVTYPESTOCALL"));
		m_fileResource = FileResource.decodeResource(m_params.getProperty(RESSTR));
		m_mode = ProliferateMode.fromString(m_params.getProperty(MODESTR));
		m_transferDeflated = "true".equals(m_params.getProperty(DEFLATEDSTR));
		return 0;
	}

	public int runLocal(RMIContext rmic) {
		String peer = rmic.getPeer();
		// A null peer is reported by throwing and catching an exception so defaultCatch logs it.
		// The method then returns 1 without touching the file.
		if (peer == null) {
			try {
				throw new Exception("ProliferateFileResource: peer is null, local call?");
			} catch (Exception e) {
				HELPER.defaultCatch(e);
				return 1;
			}
		}
		// In DELETE mode the status comes from doDelete. Otherwise a fetch gives 0 on success and
		// 1 on any Throwable, which is logged rather than rethrown.
		if (m_mode==ProliferateMode.DELETE)
			return m_fileResource.doDelete();
		else
			try {
				RmiFileTransfer.fetchResource(rmic, m_fileResource, m_transferDeflated);
				return 0;
			} catch (Throwable th) {
				HELPER.ERRORLOG("ProliferateFileResource", HELPER.toString(th));
				return 1;
			}
	}

	public String getCallName() {
		return CALLNAME;
	}

	/**
	 * Items for the same resource share this ID whatever their mode, so a copy and a delete of one
	 * file collide.
	 */
	public String getDuplicateID() {
		return m_fileResource.getResourceID();
	}
}
