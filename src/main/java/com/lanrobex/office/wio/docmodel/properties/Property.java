package com.lanrobex.office.wio.docmodel.properties;

import java.io.Serializable;

/**
 * One value of a document element's formatting, stored under a numeric property id in
 * {@link ElementProperties}.
 */
public abstract class Property implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public abstract boolean equals(Property prop);
}
