package com.lanrobex.office.wio.docmodel.properties;

import java.io.Serializable;

public abstract class ElementPropertiesBase implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The property set on this element itself, or null.
	 */
	public abstract Property getSpecificProperty(int id);
}
