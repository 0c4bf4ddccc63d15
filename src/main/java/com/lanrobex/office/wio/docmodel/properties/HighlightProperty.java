package com.lanrobex.office.wio.docmodel.properties;

/**
 * A span's background: the shading color it extends, and a highlight from Word's palette
 * (0 = none, 1 black, 2 blue, 3 cyan, 4 green, 5 magenta, 6 red, 7 yellow, 8 white, 9 dark blue,
 * 10 dark cyan, 11 dark green, 12 dark magenta, 13 dark red, 14 dark yellow, 15 dark gray,
 * 16 light gray).
 */
public class HighlightProperty extends ColorProperty {

	private static final long serialVersionUID = 1L;

	private static final int[] PALETTE = { 0x000000, 0x000000, 0x0000ff, 0x00ffff, 0x00ff00,
			0xff00ff, 0xff0000, 0xffff00, 0xffffff, 0x000080, 0x008080, 0x008000, 0x800080,
			0x800000, 0x808000, 0x808080, 0xc0c0c0 };

	private final int highlight;

	public HighlightProperty(int highlight, ColorProperty shading) {
		super(shading.getRGB(), shading.isAuto());
		this.highlight = highlight;
	}

	public int getHighlight() {
		return highlight;
	}

	public int getHighlightColor() {
		return 0xff000000 | PALETTE[highlight];
	}

	@Override
	public boolean equals(Property prop) {
		return super.equals(prop) && ((HighlightProperty) prop).highlight == highlight;
	}
}
