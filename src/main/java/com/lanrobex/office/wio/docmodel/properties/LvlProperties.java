package com.lanrobex.office.wio.docmodel.properties;

/**
 * List level property ids: 900 start, 902 numbering format, 903 restart, 904 paragraph style,
 * 906 suffix, 907 numbering text, 908 alignment, 909 paragraph and 910 span properties.
 */
public class LvlProperties {

	public static final ElementProperties DEFAULTS = new ElementProperties()
			.setProperty(900, new IntProperty(1))
			.setProperty(902, new IntProperty(0))
			.setProperty(903, new IntProperty(0))
			.setProperty(906, new IntProperty(0))
			.setProperty(908, new IntProperty(0));
}
