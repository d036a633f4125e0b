/*
 * Holds a DICOM network endpoint's AE title, protocol and set of service names on top of the base
 * device interface, and converts them to and from the DC field tree and the RMI transfer object.
 * Serialization writes AETitle and Protocol only when they are set, plus one Service subfield per
 * service. Deserialization rebuilds all three from those subfields and rejects a tree that lacks
 * either an AE title or a protocol. An instance made with the no-argument constructor has no
 * service set until dcDeserialize runs, so that call has to come first.
 */
package mellevex.dotcom;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.rmisubstitute.param.dotcom.RmiDicomInterface;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Iterator;

public class DicomInterface extends DeviceInterface
{
	String m_aeTitle;
	String m_protocol;
	/**
	 * Unordered and free of duplicates; both populating constructors and dcDeserialize replace it
	 * with a fresh set.
	 */
	HashSet<String> m_services;

	public DicomInterface()
	{
	}

	public DicomInterface(String id, String device, String host, String ip, int port, String aeTitle, String protocol)
	{
		super(id, device, host, ip, port);
		m_aeTitle = aeTitle;
		m_protocol = protocol;
		m_services = new HashSet<>();
		m_dcName = "DicomInterface";
	}

	DicomInterface(RmiDicomInterface rmiInterface)
	{
		super(rmiInterface);
		m_aeTitle = rmiInterface.getAETitle();
		m_protocol = rmiInterface.getProtocol();
		// Builds a new set from the RMI service list, so later changes to this set do not touch
		// the RMI object's collection.
		m_services = new HashSet<>(rmiInterface.getServices());
		m_dcName = "DicomInterface";
	}

	@Override
	protected void dcSerialize(DCCompositeField self)
	{
		super.dcSerialize(self);
		if (m_aeTitle != null) {
			DCStringField dcAETitle = new DCStringField("AETitle", m_aeTitle);
			self.addSubField(dcAETitle);
		}
		if (m_protocol != null) {
			DCStringField dcProtocol = new DCStringField("Protocol", m_protocol);
			self.addSubField(dcProtocol);
		}
		// every service is written as its own "Service" subfield
		if (!m_services.isEmpty()) {
			Iterator<String> i = m_services.iterator();
			while (i.hasNext()) {
				String service = i.next();
				self.addSubField(new DCStringField("Service", service));
			}
		}
	}

	@Override
	protected void dcDeserialize(DCCompositeField dccf) throws DCException
	{
		super.dcDeserialize(dccf);
		// Resets previous values so that a tree lacking a field cannot keep an old value and slip
		// past the checks below.
		m_aeTitle = null;
		m_protocol = null;
		m_services = new HashSet<>();
		DCField[] fields = dccf.getSubFields();
		if (fields == null) {
			throw new DCException("No subfields for DeviceInterface configuration");
		}
		// A repeated AETitle or Protocol keeps the last value read, while repeated Service names
		// collapse into one entry.
		for (int i = 0; i < fields.length; i++) {
			if ("AETitle".equals(fields[i].getName())) {
				m_aeTitle = getStringFrom(fields[i]);
			} else if ("Protocol".equals(fields[i].getName())) {
				m_protocol = getStringFrom(fields[i]);
			}
			if ("Service".equals(fields[i].getName())) {
				m_services.add(getStringFrom(fields[i]));
			}
		}
		if (m_aeTitle == null) {
			throw new DCException("DicomInterface configuration contains no AE Title");
		}
		if (m_protocol == null) {
			throw new DCException("DicomInterface configuration contains no Protocol");
		}
	}

	public String getAETitle()
	{
		return m_aeTitle;
	}

	public String getProtocol()
	{
		return m_protocol;
	}

	/**
	 * Returns the live set, so a caller's changes alter this interface directly.
	 */
	public HashSet<String> getServices()
	{
		return m_services;
	}

	public void addService(String service)
	{
		m_services.add(service);
	}

	public boolean hasService(String service)
	{
		return m_services.contains(service);
	}

	@Override
	public void print(Writer out) throws IOException
	{
		super.print(out);
		// For example, AE title STORESCP, protocol DICOM and the single service ECHO print as "
		// STORESCP [DICOM] { ECHO }" after the base text; services appear in the set's iteration
		// order.
		out.write("     " + m_aeTitle + " [" + m_protocol + "]");
		out.write(" { ");
		Iterator<String> i = m_services.iterator();
		while (i.hasNext()) {
			out.write(i.next() + " ");
		}
		out.write("}\n");
	}

	@Override
	public RmiDicomInterface toRmiInterface(DeviceType type)
	{
		// A null type is sent as the UNKNOWN code instead of failing.
		String devType = type == null ? DeviceType.UNKNOWN.getCodeStr() : type.getCodeStr();
		RmiDicomInterface di = new RmiDicomInterface(m_id, m_device, devType, m_host, m_ip, m_port, m_aeTitle,
				m_protocol);
		for (String service : m_services) {
			di.addService(service);
		}
		return di;
	}
}
