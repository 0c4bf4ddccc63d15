package com.lanrobex.office.wio.docmodel.style;

/**
 * A document's style sheet.
 */
public interface Styles {

	Style getStyle(int styleId);
}
