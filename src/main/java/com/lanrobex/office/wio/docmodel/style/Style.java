/*
 * Pairs a style's paragraph property table with its span property table, both fixed at
 * construction; the getters return those same objects, so changes made through them change the
 * style.
 */
package com.lanrobex.office.wio.docmodel.style;

import com.lanrobex.office.wio.docmodel.properties.ElementProperties;

public class Style {

	private final ElementProperties paragraphProperties;
	private final ElementProperties spanProperties;

	public Style(ElementProperties paragraphProperties, ElementProperties spanProperties) {
		this.paragraphProperties = paragraphProperties;
		this.spanProperties = spanProperties;
	}

	public ElementProperties getParagraphProperties() {
		return paragraphProperties;
	}

	public ElementProperties getSpanProperties() {
		return spanProperties;
	}
}
