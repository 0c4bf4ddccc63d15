package com.lanrobex.office.wio.docmodel.properties;

/**
 * Span (character) property ids: 100 font index, 106 underline, 107 font size in half-points,
 * 108 text color, 112 baseline, 113 underline color, 119 background (highlight and shading).
 */
public class SpanProperties {

	public static final ElementProperties DEFAULTS = new ElementProperties()
			.setProperty(100, new IntProperty(0))
			.setProperty(106, new IntProperty(0))
			.setProperty(107, new IntProperty(20))
			.setProperty(108, ColorProperty.AUTO)
			.setProperty(112, new IntProperty(0))
			.setProperty(113, ColorProperty.AUTO)
			.setProperty(119, new HighlightProperty(0, ColorProperty.AUTO));
}
