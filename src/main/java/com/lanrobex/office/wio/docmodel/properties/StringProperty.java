/*
 * A Property holding one string; it equals another only if that is also a StringProperty with an
 * equal value.
 */
package com.lanrobex.office.wio.docmodel.properties;

public class StringProperty extends Property {

	private static final long serialVersionUID = 1L;

	private final String value;

	public StringProperty(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Property prop) {
		return prop instanceof StringProperty && value.equals(((StringProperty) prop).value);
	}
}
