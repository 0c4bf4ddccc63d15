package com.lanrobex.office.wio.docmodel;

import com.lanrobex.office.wio.docmodel.properties.ElementProperties;
import com.lanrobex.office.wio.docmodel.style.Styles;

/**
 * A loaded Word document, as the property getters read it.
 */
public interface IWordDocument {

	ElementProperties getListProperties(int listId);

	Styles getStyles();

	String getFontName(int fontIndex);
}
