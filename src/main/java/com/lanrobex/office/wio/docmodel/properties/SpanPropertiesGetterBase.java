/*
 * Resolves span properties by id: getProperty hands every lookup to the subclass's
 * getPropertyImpl. The protected helpers let subclasses fall back to the shared
 * SpanProperties.DEFAULTS table or read a style's paragraph or span table.
 */
package com.lanrobex.office.wio.docmodel.properties;

import com.lanrobex.office.wio.docmodel.IWordDocument;
import com.lanrobex.office.wio.docmodel.style.Style;

/**
 * Resolves the span properties of one kind of element against its document.
 */
public abstract class SpanPropertiesGetterBase {

	protected IWordDocument _wordDoc;

	public Property getProperty(int id) {
		return getPropertyImpl(id);
	}

	public abstract Property getPropertyImpl(int id);

	public abstract Property getSpecificProperty(int id);

	public abstract boolean isSpecialSpan();

	protected Property getDefaultSpanProperty(int id) {
		return SpanProperties.DEFAULTS.getProperty(id);
	}

	/**
	 * The style is dereferenced directly, so a null style throws NullPointerException.
	 */
	protected Property getParagraphPropertyFromStyle(Style style, int id) {
		return style.getParagraphProperties().getProperty(id);
	}

	protected Property getSpanPropertyFromStyle(Style style, int id) {
		return style.getSpanProperties().getProperty(id);
	}
}
