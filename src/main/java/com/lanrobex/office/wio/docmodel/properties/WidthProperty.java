/*
 * Holds a width as a long value tagged with a unit type, from NIL to AUTO. getValue(int) converts
 * between TWIPS, EMUS and POINT units. By the conversion factors, one POINT unit is a hundredth of
 * a point: 100 of them equal 20 twips. create hands out shared instances for AUTO and for zero
 * PROMILS. isFollowText reports AUTO widths.
 */
package com.lanrobex.office.wio.docmodel.properties;

import com.lanrobex.office.wio.docmodel.geometry.FollowTextProperty;

import junit.framework.Assert;

public class WidthProperty extends Property implements FollowTextProperty {

	private static final long serialVersionUID = 1134289799024714919L;

	public static final int NIL = 0;
	public static final int PROMILS = 1;
	public static final int TWIPS = 2;
	public static final int EMUS = 3;
	public static final int POINT = 4;
	public static final int AUTO = 5;

	private int type;
	private long value;

	public static final WidthProperty AUTO_WIDTH = new WidthProperty(AUTO, 0);

	public static final WidthProperty DEFAULT_WIDTH = new WidthProperty(
			PROMILS, 0);

	public static final WidthProperty NIL_WIDTH = new WidthProperty(NIL, 0);

	public static final WidthProperty ZERO_EMU = new WidthProperty(EMUS, 0);

	/**
	 * Any AUTO request gets AUTO_WIDTH and drops its value, so create(AUTO, 500) has value 0.
	 */
	public static WidthProperty create(int type, long value) {
		if (type == AUTO)
			return AUTO_WIDTH;
		else if (type == PROMILS && value == 0)
			return DEFAULT_WIDTH;
		else
			return new WidthProperty(type, value);
	}

	public WidthProperty(int type, long value) {
		// These junit assertions throw if type falls outside 0-5, so every instance carries a
		// known unit.
		Assert.assertTrue(type >= NIL);
		Assert.assertTrue(type <= AUTO);
		this.type = type;
		this.value = value;
	}

	public final int getType() {
		return type;
	}

	public final long getValue() {
		return value;
	}

	/**
	 * Worked values: 12700 EMUs gives 20 twips; a POINT value of 100 gives 20 twips and 12700
	 * EMUs; 20 twips gives 12700 EMUs and a POINT value of 100. Type pairs not handled return the raw value unconverted.
	 */
	public final double getValue(int type) {
		double result = value;
		if (this.type == type)
			result = value;
		else if (TWIPS == type) {
			switch (this.type) {
			case EMUS:
				// 1 emu = 1/12700 points = 1/12700 * 20 twips
				result = value / 12700.0 * 20.0;
				break;
			case POINT:
				// 100p = 20 twips
				result = value * 20.0 / 100.0;
				break;
			default:
				result = value;
			}
		} else if (EMUS == type) {
			// Types other than TWIPS and POINT leave result at the raw value set above.
			if (this.type == TWIPS) {
				// 1 twip = 127 * 100 / 20 emus
				result = value * 127.0 * 100.0 / 20.0;
			} else if (this.type == POINT) {
				// 1 p = 127 emus
				result = value * 127;
			}
		} else if (POINT == type) {
			switch (this.type) {
			case TWIPS:
				// 20 twips = 1 point = 100 POINT units
				result = value * 100.0 / 20.0;
				break;
			case EMUS:
				result = value / 127.0;
				break;
			default:
				result = value;
			}
		} else
			result = value;
		return result;
	}

	@Override
	public boolean equals(Property prop) {

		if (prop instanceof WidthProperty) {

			WidthProperty other = (WidthProperty) prop;
			// The parameter type is Property, so this overloads Object.equals rather than
			// overriding it. A width equals another only if both the unit and the raw number
			// match.
			return type == other.type && value == other.value;

		}

		return false;
	}

	@Override
	public String toString() {

		String result;

		switch (type) {

		case NIL:
			result = "Width: NIL value " + value;
			break;
		case PROMILS:
			result = "Width: PROMILS value " + value;
			break;
		case TWIPS:
			// Converts via EMUs at 360000 per cm. For example, 1440 twips becomes 914400 EMUs,
			// which is 2.54 cm.
			result = "Width: TWIPS value " + value + " CM: " + value * 127.0
					* 100.0 / 20.0 / 360000.0;
			break;
		case EMUS:
			result = "Width: EMUS value " + value + "CM: " + value / 360000.0; // cm
			break;
		case POINT:
			result = "Width: POINT value " + value;
			break;
		case AUTO:
			result = "Width: AUTO value " + value;
			break;
		default:
			// The constructor's assertions keep type within 0-5, so each valid type has a case
			// above.
			throw new IllegalStateException("Illegal value type " + type);
		}

		return result;
	}

	@Override
	public boolean isFollowText() {
		return this.type == AUTO;
	}

	@Override
	public WidthProperty clone() throws CloneNotSupportedException {
		// Goes through create, so AUTO and zero-PROMILS widths come back as the shared constants,
		// not as new objects.
		return create(type, value);
	}

}
