/*
 * Base for objects stored in the configuration tag tree, with a fixed registry mapping tag names
 * to classes. Loading goes through createDCSerializableObjectFrom: it looks up the composite
 * field's name, creates that class through its public no-argument constructor, records the tag
 * name on the instance, and lets the subclass fill itself through dcDeserialize. Saving goes the
 * other way: dcSerialize wraps the subclass's child fields in a composite named after the stored
 * tag name. The static helpers check whether a field is a string leaf or a composite before
 * reading it.
 */
package mellevex.dotcom;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public abstract class DCSerializableObject {
    String m_dcName = null;
    /**
     * Several tag names map to DeviceProperties, so the tag name, not the class, tells for example
     * "LimitSettings" from "DICOMSettings". That is why each instance stores its name.
     */
    static HashMap<String, Class <? extends DCSerializableObject>> m_types = new HashMap<String, Class <? extends DCSerializableObject>>();

    static {
        m_types.put("Device",               Device.class);
        m_types.put("DotcomDevice",         DotcomDevice.class);
        m_types.put("BackupDevice",         BackupTargetDevice.class);
        m_types.put("SourceDevice",         BackupSourceDevice.class);
        m_types.put("MediaCreatorDevice",   MediaCreatorDevice.class);
        m_types.put("MediaPacsDevice",      MediaPacsDevice.class);
        m_types.put("ExternalEradDevice",   ExternalEradDevice.class);
        m_types.put("DeviceInterface",      DeviceInterface.class);
        m_types.put("DicomInterface",       DicomInterface.class);
        // Interface settings
        m_types.put("ArchiveSettings",      DeviceProperties.class);
        m_types.put("LimitSettings",        DeviceProperties.class);
        m_types.put("ProcessModeSettings",  DeviceProperties.class);
        m_types.put("HL7ServerSettings",    DeviceProperties.class);
        m_types.put("DICOMSettings",        DeviceProperties.class);
        m_types.put("SchedulerSettings",    DeviceProperties.class);
    }

    /**
     * An unknown name throws DCException. A registered class that has no usable public no-argument
     * constructor is raised as an unchecked RuntimeException instead.
     */
    static DCSerializableObject createDCSerializableObject(String name) throws DCException
    {
        Class<? extends DCSerializableObject> clazz = m_types.get(name);
        if (clazz == null) throw new DCException("Unknown class: " + name);
        try {
            DCSerializableObject obj = (DCSerializableObject) clazz.getConstructor().newInstance();
            // Setting the name after construction makes an object built by the no-argument
            // constructor serialize under the same tag it was read from.
            obj.setDCName(name);
            return obj;
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
            throw new RuntimeException("Class with name \"" 
                    + clazz.getCanonicalName() 
                    + "\" could not be instantiated!", e);
        }
    }

    static DCSerializableObject createDCSerializableObjectFrom(DCField df) throws DCException
    {
        String name = df.getName();

        if (!(df instanceof DCCompositeField)) throw new DCException("Invalid type for getting composite value " + name);

        DCSerializableObject obj = createDCSerializableObject(name);
        obj.dcDeserialize((DCCompositeField) df);
        return obj;
    }

    static String getStringFrom(DCField df) throws DCException
    {
        if (!(df instanceof DCStringField)) throw new DCException("Invalid type for getting String value " + df.getName());
        return ((DCStringField)df).getValue();
    }

    static DCField [] getSubFieldsFrom(DCField df) throws DCException
    {
        if (!(df instanceof DCCompositeField)) throw new DCException("Invalid type for getting sub fields from "+ df.getName());
        return ((DCCompositeField)df).getSubFields();
    }

    protected DCSerializableObject() { }

    /**
     * m_dcName has to be set, either by the factory or by a subclass constructor, or the element
     * is created with a null name.
     */
    final protected DCCompositeField dcSerialize() {
        DCCompositeField dcSelf = new DCCompositeField(m_dcName);
        dcSerialize(dcSelf);
        return dcSelf;
    }

    protected abstract void dcSerialize(DCCompositeField self);
    protected abstract void dcDeserialize(DCCompositeField dccf) throws DCException;
    private final void setDCName(String dcName) { m_dcName = dcName; } // should not be overridden
}
