/*
 * Wraps a nested ElementProperties. Equality is by the identity of that nested object, so two
 * containers holding equal but separate property sets are not equal.
 */
package com.lanrobex.office.wio.docmodel.properties;

/**
 * A property whose value is a nested set of properties.
 */
public class ContainerProperty extends Property {

	private static final long serialVersionUID = 1L;

	private final ElementProperties properties;

	public ContainerProperty(ElementProperties properties) {
		this.properties = properties;
	}

	public ElementProperties getProperties() {
		return properties;
	}

	@Override
	public boolean equals(Property prop) {
		return prop instanceof ContainerProperty && prop.getClass() == getClass()
				&& ((ContainerProperty) prop).properties == properties;
	}
}
