/*
 * Converts objects to and from ColidMappedObject through a table of column ids. map binds each id
 * to a TypeConverter plus a getter and setter. Subclasses call map in their constructor and supply
 * newInstance. toColid then turns every mapped property into a string, and unColid builds a fresh
 * object and writes each column back into it.
 */
package com.calretro.pacs.modules.gwt.colidmapper;

import com.calretro.pacs.modules.gwt.types.colidmapper.TypeConverter;

import java.util.HashMap;
import java.util.Map;

public abstract class ObjectConverter<O>
{
	
	class TypedPropertyConverter<T> implements PropertyConverter<O>
	{
		private TypeConverter<T> converter;
		private PropertyGetter<O, T> getter;
		private PropertySetter<O, T> setter;

		public TypedPropertyConverter(TypeConverter<T> converter, PropertyGetter<O, T> getter, PropertySetter<O, T> setter)
		{
			this.converter = converter;
			this.getter = getter;
			this.setter = setter;
		}
		
		@Override
		public String getValue(O obj)
		{
			T val = getter.getProperty(obj);
			// A null property becomes an empty string, so the converter never receives null here.
			if ( null != val )
				return converter.valueToString(val);
			else
				return "";
		}
	
		@Override
		public void setValue(O obj, String value)
		{
			// A column missing from the input arrives as null and is skipped, leaving the property
			// as newInstance set it.
			if ( null != value )
			{
				T val = this.converter.stringToValue(value);
				this.setter.setProperty(obj, val);
			}
		}
	}
	
	private Map<String, PropertyConverter<O>> mapping;

	public ObjectConverter()
	{
		this.mapping = new HashMap<>();
	}

	protected <T> void map(String colid, TypeConverter<T> converter, PropertyGetter<O, T> getter, PropertySetter<O, T> setter)
	{
		// Mapping a column id again replaces its earlier converter.
		this.mapping.put(colid, new TypedPropertyConverter<T>(converter, getter, setter));
	}
	
	public PropertyConverter<O> getPropertyConverter(String colid)
	{
		return this.mapping.get(colid);
	}

	public ColidMappedObject toColid(O obj)
	{
		ColidMappedObject result = new ColidMappedObject();
		// HashMap iteration order is unspecified, so columns may be processed in any order.
		for(String colid : this.mapping.keySet())
		{
			PropertyConverter<O> property = this.mapping.get(colid);
			result.put(colid, property.getValue(obj));
		}
		
		return result;
	}
	
	abstract protected O newInstance();

	public O unColid(ColidMappedObject serializedObject)
	{
		O obj = newInstance();
		for(String colid : this.mapping.keySet())
		{
			PropertyConverter<O> property = this.mapping.get(colid);
			property.setValue(obj, serializedObject.get(colid));
		}
		
		return obj;
	}
}
