package com.lanrobex.office.wio.docmodel.color;

/**
 * A color with channels on a 0-255 scale.
 */
public class RGB {

	public int red;
	public int green;
	public int blue;

	public RGB(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
}
