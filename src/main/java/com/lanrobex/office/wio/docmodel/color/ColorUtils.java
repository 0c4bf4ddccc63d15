/*
 * Converts colours between RGB and HSL. All values are on a 0-255 scale except hue, which is in
 * degrees. HSL2RGB builds two bounds, m1 and m2, from lightness and saturation. It then calls
 * RGBFromHue for each channel at hue offsets of +120, 0 and -120. Null input gives null.
 */
package com.lanrobex.office.wio.docmodel.color;

public class ColorUtils {

	public static HSL RGB2HSL(RGB rgb) {
		if (rgb == null)
			return null;

		// Channels are read on a 0-255 scale. Lightness is the mean of max and min, and
		// saturation is scaled to 256. Pure red (255,0,0) gives hue 0, saturation 256 clamped to
		// 255, and lightness 127.5.
		double min = Math.min(rgb.red, Math.min(rgb.blue, rgb.green));
		double max = Math.max(rgb.red, Math.max(rgb.blue, rgb.green));
		double delta = max - min;
		double sum = max + min;
		double lightness = sum / 2;

		double saturation, hue;

		if (delta == 0) // achromatic case
		{
			saturation = 0;
			hue = 0;
		} else // chromatic case
		{
			if (lightness < 128)
				saturation = 256 * delta / sum;
			else
				saturation = 256 * delta / (512 - max - min);
			double hue_r = (360 * (max - rgb.red) / 6 + 360 * delta / 2) / delta;
			double hue_g = (360 * (max - rgb.green) / 6 + 360 * delta / 2) / delta;
			double hue_b = (360 * (max - rgb.blue) / 6 + 360 * delta / 2) / delta;

			// Red is tested first, so if two channels tie for the maximum, red wins over green and
			// green wins over blue.
			if (rgb.red == max)
				hue = hue_b - hue_g;
			else if (rgb.green == max)
				hue = (120 + hue_r) - hue_b;
			else if (rgb.blue == max)
				hue = (240 + hue_g) - hue_r;
			else
				hue = 0;
			if (hue < 0)
				hue += 360;
			if (hue >= 360)
				hue -= 360;

			if (lightness >= 256)
				lightness = 255;
			if (saturation >= 256)
				saturation = 256 - 1;
		}

		return new HSL(hue, saturation, lightness);
	}

	public static RGB HSL2RGB(HSL hsl) {

		if (hsl == null)
			return null;

		double red, green, blue;

		double hue = hsl.getH();
		double sat = hsl.getS();
		double lum = hsl.getL();

		if (sat == 0) // Lum is a gray value
			red = green = blue = lum;
		else {
			double m2;
			// For pure red (0, 255, 127.5), lum is below 128, so m2 = 127.5 * 511 / 256 = 254.5.
			// The check below lifts this to 255, which gives m1 = 0 and the channels (255, 0, 0).
			if (lum < 128)
				m2 = (lum * (sat + 256)) / 256;
			else
				m2 = (lum + sat) - (lum * sat) / (double) 256;

			if (m2 > 255)
				m2 = Math.round(m2);

			if (m2 > 254)
				m2 = 255;

			double m1 = (lum * 2) - m2;

			red = RGBFromHue(m1, m2, hue + 120);
			green = RGBFromHue(m1, m2, hue);
			blue = RGBFromHue(m1, m2, hue - 120);
		}
		if (red < 0)
			red = 0;
		if (red > 255)
			red = 255;
		if (green < 0)
			green = 0;
		if (green > 255)
			green = 255;
		if (blue < 0)
			blue = 0;
		if (blue > 255)
			blue = 255;

		return new RGB((int) Math.round(red), (int) Math.round(green),
				(int) Math.round(blue));
	}

	/**
	 * Rises from m1 to m2 over 0-60 degrees, holds at m2 until 180, falls back to m1 by 240, then
	 * stays at m1. One wrap covers the -120 to 480 range that HSL2RGB passes in.
	 */
	public static double RGBFromHue(double m1, double m2, double h) {
		if (h < 0)
			h += 360;
		if (h >= 360)
			h -= 360;

		if (h < 60)
			return m1 + (m2 - m1) * h / 60;
		else if (h < 180)
			return m2;
		else if (h < 240)
			return m1 + (m2 - m1) * (240 - h) / 60;
		else
			return m1;
	}

}
