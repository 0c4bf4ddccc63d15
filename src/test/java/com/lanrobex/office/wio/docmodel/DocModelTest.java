/*
 * Plain JUnit tests of the document model: colour conversion between RGB and HSL, width unit
 * conversion with WidthProperty's shared instances and unit check, and how ListPropertiesGetter
 * resolves a list level's properties. The list tests build a small in-memory IWordDocument whose
 * lists, styles and fonts are map lookups and lambdas. They then call init on the getter with a
 * list id, a level and the paragraph's span properties before reading values from it.
 */
package com.lanrobex.office.wio.docmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.lanrobex.office.wio.docmodel.color.ColorUtils;
import com.lanrobex.office.wio.docmodel.color.HSL;
import com.lanrobex.office.wio.docmodel.color.RGB;
import com.lanrobex.office.wio.docmodel.properties.ColorProperty;
import com.lanrobex.office.wio.docmodel.properties.ContainerProperty;
import com.lanrobex.office.wio.docmodel.properties.ElementProperties;
import com.lanrobex.office.wio.docmodel.properties.HighlightProperty;
import com.lanrobex.office.wio.docmodel.properties.IntProperty;
import com.lanrobex.office.wio.docmodel.properties.ListProperties;
import com.lanrobex.office.wio.docmodel.properties.ListPropertiesGetter;
import com.lanrobex.office.wio.docmodel.properties.LvlDefinitionProperty;
import com.lanrobex.office.wio.docmodel.properties.StringProperty;
import com.lanrobex.office.wio.docmodel.properties.WidthProperty;
import com.lanrobex.office.wio.docmodel.style.NumberingStyle;
import com.lanrobex.office.wio.docmodel.style.Style;
import com.lanrobex.office.wio.docmodel.style.Styles;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import junit.framework.AssertionFailedError;

public class DocModelTest {

	@Test
	public void colorsConvertBetweenRgbAndHsl() {
		// S and L are on a 0 to 255 scale here: pure red gives S 255 and L 127.5, the midpoint of
		// its largest (255) and smallest (0) channels.
		HSL red = ColorUtils.RGB2HSL(new RGB(255, 0, 0));
		assertEquals(0, red.getH(), 0);
		assertEquals(255, red.getS(), 0);
		assertEquals(127.5, red.getL(), 0);
		RGB back = ColorUtils.HSL2RGB(red);
		assertEquals(255, back.red);
		assertEquals(0, back.green);
		assertEquals(0, back.blue);

		// Hue is in degrees: pure green maps to 120 and pure blue to 240.
		assertEquals(120, ColorUtils.RGB2HSL(new RGB(0, 200, 0)).getH(), 1e-9);
		assertEquals(240, ColorUtils.RGB2HSL(new RGB(0, 0, 200)).getH(), 1e-9);
		// With saturation 0 the hue is ignored and every channel equals the lightness, 77.
		RGB gray = ColorUtils.HSL2RGB(new HSL(90, 0, 77));
		assertEquals(77, gray.red);
		assertEquals(77, gray.blue);
		// A null colour gives null instead of throwing.
		assertNull(ColorUtils.RGB2HSL(null));
	}

	@Test
	public void widthsConvertBetweenUnits() throws Exception {
		// The units line up as 1 pt = 20 twips = 12700 EMUs = 100 in the POINT unit, so POINT
		// counts hundredths of a point.
		assertEquals(20, new WidthProperty(WidthProperty.EMUS, 12700).getValue(WidthProperty.TWIPS), 1e-9);
		assertEquals(20, new WidthProperty(WidthProperty.POINT, 100).getValue(WidthProperty.TWIPS), 1e-9);
		assertEquals(12700, new WidthProperty(WidthProperty.POINT, 100).getValue(WidthProperty.EMUS), 1e-9);
		assertEquals(12700, new WidthProperty(WidthProperty.TWIPS, 20).getValue(WidthProperty.EMUS), 1e-9);
		assertEquals(100, new WidthProperty(WidthProperty.TWIPS, 20).getValue(WidthProperty.POINT), 1e-9);
		assertEquals(100, new WidthProperty(WidthProperty.EMUS, 12700).getValue(WidthProperty.POINT), 1e-9);

		// Any AUTO width gives the one shared AUTO_WIDTH instance, and the value 7 is ignored.
		assertSame(WidthProperty.AUTO_WIDTH, WidthProperty.create(WidthProperty.AUTO, 7));
		// A zero PROMILS width gives the shared DEFAULT_WIDTH, and cloning it returns that same
		// instance.
		assertSame(WidthProperty.DEFAULT_WIDTH, WidthProperty.create(WidthProperty.PROMILS, 0).clone());
		assertEquals(true, WidthProperty.AUTO_WIDTH.isFollowText());
		assertEquals(true, WidthProperty.create(WidthProperty.TWIPS, 5).equals(new WidthProperty(WidthProperty.TWIPS, 5)));
		try {
			// A unit one past AUTO is rejected with JUnit's AssertionFailedError, which the catch
			// expects.
			new WidthProperty(WidthProperty.AUTO + 1, 0);
			fail();
		} catch (AssertionFailedError expected) {
		}
	}

	/**
	 * Builds a level definition: the start number goes under 900, which getStart reports, and the
	 * level's span properties are wrapped under 910.
	 */
	private static ElementProperties level(int start, ElementProperties span) {
		return new ElementProperties().setProperty(900, new IntProperty(start))
				.setProperty(910, new ContainerProperty(span));
	}

	/** List 1 defines level 0 and points at abstract list 2, whose style 5 names list 3. */
	private static IWordDocument document() {
		// Lists are keyed by list id; the getter fetches them through getListProperties.
		final Map<Integer, ElementProperties> lists = new HashMap<>();
		// List 1, level 0: start 4, text colour 0x112233 under 108, and numbering text "%1." under
		// 907.
		lists.put(1, new ElementProperties().setProperty(800, new IntProperty(2))
				.setProperty(ListProperties.Lvl[0], new LvlDefinitionProperty(level(4, new ElementProperties()
						.setProperty(108, new ColorProperty(0x112233))).setProperty(907, new StringProperty("%1.")))));
		lists.put(2, new ElementProperties().setProperty(803, new IntProperty(5)));
		// List 3 defines only level 1: start 9 and highlight index 7.
		lists.put(3, new ElementProperties().setProperty(ListProperties.Lvl[1],
				new LvlDefinitionProperty(level(9, new ElementProperties()
						.setProperty(119, new HighlightProperty(7, ColorProperty.AUTO))))));
		// List 4 has neither levels nor an abstract list, so everything read from it is a default.
		lists.put(4, new ElementProperties());
		// Only style id 5 resolves, to a numbering style naming list 3; every other id gives null.
		final Styles styles = id -> id == 5 ? new NumberingStyle(3) : null;
		return new IWordDocument() {
			public ElementProperties getListProperties(int listId) {
				return lists.get(listId);
			}

			public Styles getStyles() {
				return styles;
			}

			public String getFontName(int fontIndex) {
				return "font" + fontIndex;
			}
		};
	}

	@Test
	public void listLevelsResolveThroughListAbstractListAndDefaults() {
		ListPropertiesGetter getter = new ListPropertiesGetter();
		ElementProperties paragraphSpan = new ElementProperties().setProperty(106, new IntProperty(3))
				.setProperty(107, new IntProperty(28));

		getter.init(document(), 1, 0, paragraphSpan);
		assertEquals("%1.", getter.getNumberingText().getValue());
		assertEquals(4, getter.getStart());
		// Level 1 is missing from list 1, so it is found by following list 2 and style 5 to list
		// 3, which gives 9.
		assertEquals(9, getter.getStart(1));
		// The stored colour 0x112233 is read back with full alpha, 0xff112233. For auto shading
		// its complement with full alpha is 0xffeeddcc.
		assertEquals(0xff112233, getter.getTextColor());
		assertEquals(0xff112233, getter.getUnderlineColor());
		// the paragraph's own span properties count, except the underline
		assertEquals(28, getter.getFontSize());
		assertEquals(0, getter.getUnderline());
		assertEquals("font0", getter.getFontName());
		// auto shading: the complement of the text color
		assertEquals(~0x112233 | 0xff000000, getter.getBackColor());

		// Level 1 resolves to list 3, where highlight index 7 gives opaque yellow, 0xffffff00.
		getter.init(document(), 1, 1, paragraphSpan);
		assertEquals(9, getter.getStart());
		assertEquals(0xffffff00, getter.getBackColor());

		// no level definition and no abstract list: the level defaults
		getter.init(document(), 4, 2, paragraphSpan);
		// The defaults are start 1, back colour -1 (all bits set) and alignment 0.
		assertEquals(1, getter.getStart());
		assertEquals(-1, getter.getBackColor());
		assertEquals(0, getter.getAlignment());
	}

	@Test
	public void levelParagraphStyleSuppliesParagraphAndSpanProperties() {
		// The style gives paragraph property 300 = 12 and span property 112 = 2, which
		// getBaselineType reports.
		final Style style = new Style(new ElementProperties().setProperty(300, new IntProperty(12)),
				new ElementProperties().setProperty(112, new IntProperty(2)));
		final IWordDocument base = document();
		IWordDocument doc = new IWordDocument() {
			public ElementProperties getListProperties(int listId) {
				// Every list id gives the same level 0, which names only style 8 under 904.
				return new ElementProperties().setProperty(ListProperties.Lvl[0],
						new LvlDefinitionProperty(new ElementProperties().setProperty(904, new IntProperty(8))));
			}

			public Styles getStyles() {
				return id -> id == 8 ? style : null;
			}

			public String getFontName(int fontIndex) {
				return base.getFontName(fontIndex);
			}
		};
		ListPropertiesGetter getter = new ListPropertiesGetter();
		// The paragraph span is empty and the style sets no 107, so that span property stays null.
		getter.init(doc, 1, 0, new ElementProperties());
		assertEquals(12, ((IntProperty) getter.getParagraphProperty(300)).getValue());
		assertEquals(2, getter.getBaselineType());
		assertNull(getter.getSpanProperty(107));
	}
}
