/*
 * A bean property descriptor whose reported property type comes from a native type and its
 * attributes, replacing the type `PropertyDescriptor` would infer from the accessor methods.
 */
package com.pelnenor.beans;

import com.pelnenor.lang.NAttribute;
import com.pelnenor.lang.NType;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.EnumSet;

abstract class NTypePropertyDescriptor extends PropertyDescriptor {

	private Class<?> propertyType;

	NTypePropertyDescriptor(String name, Class<?> beanClass, String readMethod, String writeMethod, NType nativeType, EnumSet<NAttribute> attributes) throws IntrospectionException {
		super(name, beanClass, readMethod, writeMethod);
		if (nativeType == null) {
			throw new NullPointerException("nativeType");
		}
		// Resolved once at construction; a null `nativeType` is rejected explicitly before this
		// conversion is reached.
		propertyType = NType.toClass(nativeType, attributes, true);
	}

	@Override
	public synchronized Class<?> getPropertyType() {
		return propertyType;
	}

}
