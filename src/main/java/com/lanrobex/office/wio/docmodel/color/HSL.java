package com.lanrobex.office.wio.docmodel.color;

/**
 * Hue in degrees, saturation and lightness on the 0-255 scale of {@link ColorUtils}.
 */
public class HSL {

	private final double h;
	private final double s;
	private final double l;

	public HSL(double h, double s, double l) {
		this.h = h;
		this.s = s;
		this.l = l;
	}

	public double getH() {
		return h;
	}

	public double getS() {
		return s;
	}

	public double getL() {
		return l;
	}
}
