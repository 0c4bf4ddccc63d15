/*
 * Holds a 24-bit RGB color or the shared AUTO marker. Two color properties are equal only if their
 * class, RGB and auto flag all match, so a HighlightProperty never equals a plain ColorProperty.
 */
package com.lanrobex.office.wio.docmodel.properties;

/**
 * An RGB color, or "auto" when the color follows its surroundings.
 */
public class ColorProperty extends Property {

	private static final long serialVersionUID = 1L;

	public static final ColorProperty AUTO = new ColorProperty(0, true);

	private final int rgb;
	private final boolean auto;

	public ColorProperty(int rgb) {
		this(rgb, false);
	}

	protected ColorProperty(int rgb, boolean auto) {
		// Masking drops any alpha byte, so 0x80ff0000 is stored as 0xff0000.
		this.rgb = rgb & 0xffffff;
		this.auto = auto;
	}

	public boolean isAuto() {
		return auto;
	}

	public int getRGB() {
		return rgb;
	}

	public int getARGB() {
		// The result is always fully opaque.
		return 0xff000000 | rgb;
	}

	@Override
	public boolean equals(Property prop) {
		return prop instanceof ColorProperty && prop.getClass() == getClass()
				&& ((ColorProperty) prop).rgb == rgb && ((ColorProperty) prop).auto == auto;
	}
}
