/*
 * Free-form settings block, stored as one string child per property, with the property name as the
 * tag and its value as the text. The registry uses this one class for several settings tags and
 * tells them apart by the stored tag name. Saving writes every property name that IMProperties
 * enumerates. Loading adds each child as a property without first clearing what is already there.
 */
package mellevex.dotcom;

import mellevex.util.IMProperties;

import java.util.Enumeration;

public class DeviceProperties extends DCSerializableObject {
    IMProperties m_properties;

    public DeviceProperties() 
    {
        super(); 
        m_properties = new IMProperties();
    }

    public DeviceProperties(String name)
    {
        super(); 
        m_properties = new IMProperties();
        m_dcName = name;
    }

    /**
     * The given properties object is kept, not copied, so later changes to it appear in the next
     * save.
     */
    public DeviceProperties(String name, IMProperties prp)
    {
        super(); 
        m_properties = prp;
        m_dcName = name;
    }


    @Override
    protected void dcSerialize(DCCompositeField self) {
        Enumeration<?> e = m_properties.propertyNames();

        while (e.hasMoreElements()) {
            String pName = (String)e.nextElement();
            String pValue = m_properties.getProperty(pName);

            DCStringField dcProp = new DCStringField(pName, pValue);
            self.addSubField(dcProp);
        }
    }

    @Override
    protected void dcDeserialize(DCCompositeField dccf) throws DCException {
        // Every child must be a string leaf; a nested element throws DCException.
        DCField [] props = getSubFieldsFrom(dccf);
        for (int i = 0; i < props.length; i++) {
            String pName = props[i].getName();
            String pValue = getStringFrom(props[i]);
            m_properties.setProperty (pName, pValue);
        }
    }

    public IMProperties getProperties()  { return m_properties; }
    public String getProperty(String name)  { return m_properties.getProperty(name); }
    public String getProperty(String name, String defVal)  { return m_properties.getProperty(name, defVal); }

}
