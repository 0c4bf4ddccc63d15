package com.lanrobex.office.wio.docmodel.properties;

/**
 * The definition of one level of a list: its {@link LvlProperties}.
 */
public class LvlDefinitionProperty extends ContainerProperty {

	private static final long serialVersionUID = 1L;

	public LvlDefinitionProperty(ElementProperties properties) {
		super(properties);
	}
}
