/*
 * Wraps one int. equals accepts any IntProperty with the same value, subclasses included.
 */
package com.lanrobex.office.wio.docmodel.properties;

public class IntProperty extends Property {

	private static final long serialVersionUID = 1L;

	private final int value;

	public IntProperty(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	@Override
	public boolean equals(Property prop) {
		return prop instanceof IntProperty && ((IntProperty) prop).value == value;
	}
}
