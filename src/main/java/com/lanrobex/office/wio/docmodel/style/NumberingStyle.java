package com.lanrobex.office.wio.docmodel.style;

import com.lanrobex.office.wio.docmodel.properties.ElementProperties;

/**
 * A style that names the list its numbering comes from.
 */
public class NumberingStyle extends Style {

	private final int baseListId;

	public NumberingStyle(int baseListId) {
		super(new ElementProperties(), new ElementProperties());
		this.baseListId = baseListId;
	}

	public int getBaseListId() {
		return baseListId;
	}
}
