/*
 * Maps property ids to values. setProperty replaces any earlier value and returns this, which lets
 * defaults be chained. Lookups return null for absent ids.
 */
package com.lanrobex.office.wio.docmodel.properties;

import java.util.HashMap;

/**
 * The properties of one element (span, paragraph, list, list level), by property id.
 */
public class ElementProperties extends ElementPropertiesBase {

	private static final long serialVersionUID = 1L;

	private final HashMap<Integer, Property> properties = new HashMap<>();

	public ElementProperties setProperty(int id, Property property) {
		properties.put(id, property);
		return this;
	}

	public Property getProperty(int id) {
		return properties.get(id);
	}

	@Override
	public Property getSpecificProperty(int id) {
		return properties.get(id);
	}

	public int getIntProperty(int id, int defaultValue) {
		Property property = properties.get(id);
		// Falls back to the default when the id is missing or holds another kind of property, such
		// as a ColorProperty.
		return property instanceof IntProperty ? ((IntProperty) property).getValue() : defaultValue;
	}
}
