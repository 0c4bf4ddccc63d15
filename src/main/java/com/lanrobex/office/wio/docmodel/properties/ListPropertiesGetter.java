package com.lanrobex.office.wio.docmodel.properties;

import com.lanrobex.office.wio.docmodel.IWordDocument;
import com.lanrobex.office.wio.docmodel.style.NumberingStyle;
import com.lanrobex.office.wio.docmodel.style.Style;

/**
 * This class contains all code need to retrieve properties from list
 * definition. It gets the list and the list level in {@link #init} and then
 * allows to iterate over the span properties of list level.
 */
public class ListPropertiesGetter extends SpanPropertiesGetterBase {

	/**
	 * Abstract list definition reached through property 800 of the list; init sets it to null when
	 * the list has none.
	 */
	private ElementProperties _abstractListProperties;

	/**
	 * Span properties passed to init. getSpecificProperty falls back to them, so they must be
	 * non-null.
	 */
	private ElementPropertiesBase _lastSpanPropeties;

	/**
	 * List properties (LFO properties).
	 */
	private ElementProperties _listProperties;

	/**
	 * The list level properties.
	 */
	private ElementProperties _lvlProperties;

	/**
	 * @see #loadLvlProperties
	 */
	private ElementProperties _lvlParagraphProperties;

	/**
	 * @see #loadLvlProperties
	 */
	private boolean _lvlPropertiesLoaded;

	/**
	 * @see #loadLvlProperties
	 */
	private Style _lvlParStyle;

	/**
	 * @see #loadLvlProperties
	 */
	private ElementProperties _lvlSpanProperties;

	boolean _stylePropsLoaded;

	/**
	 * The list span style, if a style is attached to list.
	 */
	Style _listSpanStyle;

	/**
	 * The list id. Not used. {@see #init}
	 */
	@SuppressWarnings("unused")
	int _listId;

	/**
	 * The list level.
	 */
	int _listLevel;

	/**
	 * _listProperties and _abstractListProperties are left as they are. _wordDoc becomes null, so
	 * init must run again before any getter is used.
	 */
	public void clear() {
		_wordDoc = null;
		_lastSpanPropeties = null;
		_stylePropsLoaded = false;
		_listSpanStyle = null;
		_lvlPropertiesLoaded = false;
		_lvlProperties = null;
		_lvlSpanProperties = null;
		_lvlParagraphProperties = null;
		_lvlParStyle = null;
	}

	/**
	 * The number list properties are in LFO structure of type ListProperties.
	 * The LFO structure contains reference to nubmber list definition which
	 * contains the level definitions. Both of them are the '<i>list properties
	 * set</i>' . A list properties set constitutes from ListProperties SPRMs.
	 * <p>
	 * Additionally there is 'style-oriented abstract list definition' which is
	 * an abstract list definition attached to a style as defined in style
	 * section below.
	 * <p>
	 * The abstract list definition structure may contain ListProperties SPRMs
	 * which override the ListProperties SPRMs of list definition. Of course not
	 * all of them have a sense there as this or that property doesn't give a
	 * sense in level context. Additionally, this structure contains listId
	 * (unique 16-bit number) what is reference to another LFO entry. For this
	 * case all property setters must use the latter one in search for the
	 * property.
	 * <p>
	 * The steps in the search for option in Word are as follows: Look into the
	 * list properties set and if property is there as ElementProperties or even
	 * specified for the level in the list level definitions return the value.
	 * Otherwise, look into the abstract list definition, first look if there is
	 * reference to another LFO, by Others it looks in the abstract list
	 * definition itself. Eventually, the property is returned or a default
	 * value.</p>
	 * 
	 * @param listId
	 * @return
	 */
	private ElementProperties getAbstractListProperties(int listId) {
		// Property 803 names a numbering style, and that style's base list is used instead. An 800
		// reference found there is followed once, not repeatedly.
		ElementProperties result = _wordDoc.getListProperties(listId);

		int listStyleId = result.getIntProperty(803, -1);
		if (listStyleId != -1) {
			// The style found must be a NumberingStyle, or the cast throws.
			NumberingStyle numbStyle = (NumberingStyle) _wordDoc.getStyles()
					.getStyle(listStyleId);
			int baseListId = numbStyle.getBaseListId();
			result = _wordDoc.getListProperties(baseListId);
			int originalListId = result.getIntProperty(800, -1);
			if (originalListId != -1)
				result = _wordDoc.getListProperties(originalListId);
		}

		return result;
	}

	public int getAlignment() {
		return ((IntProperty) getLevelProperty(908)).getValue();
	}

	public int getBackColor() {

		int result = -1;

		HighlightProperty prop = (HighlightProperty) getListSpanProperty(119);

		// A set highlight wins over shading. The result stays -1 when neither shading nor the text
		// color yields a color.
		if (prop != null && prop.getHighlight() != 0) {
			result = prop.getHighlightColor();
		} else {

			ColorProperty shading = (ColorProperty) getListSpanProperty(119);
			if (shading == null)
				shading = (ColorProperty) SpanProperties.DEFAULTS
						.getProperty(119);

			if (!shading.isAuto())
				result = shading.getARGB();
			else {
				ColorProperty textColor = (ColorProperty) getListSpanProperty(108);
				// With auto shading, the background is the bitwise complement of the text color
				// with alpha forced opaque. Text whose low 24 bits are 0 gives 0xFFFFFFFF.
				if (!textColor.isAuto())
					result = ~textColor.getRGB() | 0xff000000;
			}
		}

		return result;
	}

	public int getBaselineType() {
		return ((IntProperty) getListSpanProperty(112)).getValue();
	}

	public String getFontName() {
		// Property 100 holds an index that the document maps to a font name.
		IntProperty ffn = (IntProperty) getListSpanProperty(100);
		return _wordDoc.getFontName(ffn.getValue());
	}

	public final ElementProperties getLevelProperties() {
		return _listProperties;
	}

	private final ElementProperties getLevelProperties(int listLevel) {

		// Lookup order is the list's own level definition, then the abstract list's, then
		// LvlProperties.DEFAULTS. listLevel must be a valid index into ListProperties.Lvl.
		LvlDefinitionProperty lvlDefinitionProperty = (LvlDefinitionProperty) _listProperties
				.getProperty(ListProperties.Lvl[listLevel]);
		ElementProperties listProperties = null;
		if (lvlDefinitionProperty != null)
			listProperties = lvlDefinitionProperty.getProperties();

		if (listProperties == null && _abstractListProperties != null) { // check the abstract list definition
			lvlDefinitionProperty = (LvlDefinitionProperty) _abstractListProperties
					.getProperty(ListProperties.Lvl[listLevel]);
			if (lvlDefinitionProperty != null)
				listProperties = lvlDefinitionProperty.getProperties();
		}

		if (listProperties == null)
			listProperties = LvlProperties.DEFAULTS;

		return listProperties;
	}

	/**
	 * Retrieves the property identified by the property ID from the element
	 * properties passed as parameter. If the property is not specified for the
	 * given element properties, the defaults are taken into account.
	 * 
	 * @param elProperties
	 * @param propId
	 * @return
	 */
	private final Property getLevelProperty(ElementProperties elProperties,
			int propId) {
		Property result = elProperties.getProperty(propId);
		if (result == null)
			result = LvlProperties.DEFAULTS.getProperty(propId);
		return result;
	}

	/**
	 * Retrieves the property of given ID from list level properties.
	 * 
	 * @param propId
	 * @return
	 */
	private final Property getLevelProperty(int propId) {
		loadLvlProperties();
		return getLevelProperty(_lvlProperties, propId);
	}

	/**
	 * Falls back to the span defaults when no level, span or style value exists.
	 */
	public Property getListSpanProperty(int id) {

		Property result = getSpecificProperty(id);
		if (result == null)
			result = getDefaultSpanProperty(id);
		return result;
	}

	public int getNumberingFormat() {
		return ((IntProperty) getLevelProperty(902)).getValue();
	}

	public int getNumberingFormat(int level) {
		return ((IntProperty) getLevelProperty(getLevelProperties(level), 902))
				.getValue();
	}

	public StringProperty getNumberingText() {
		loadLvlProperties();
		return (StringProperty) _lvlProperties.getProperty(907);
	}

	public Property getParagraphProperty(int id) {

		loadLvlProperties();

		// retrieve the property from paragraph ElementProperties of the list
		// level
		Property result = _lvlParagraphProperties != null ? _lvlParagraphProperties
				.getProperty(id) : null;

		// retrieve the property from paragraph properties of the style attached
		if (result == null && _lvlParStyle != null)
			result = getParagraphPropertyFromStyle(_lvlParStyle, id);

		return result;
	}

	@Override
	public Property getPropertyImpl(int id) {
		return getListSpanProperty(id);
	}

	public int getRestartNumber() {
		return ((IntProperty) getLevelProperty(903)).getValue();
	}

	public Property getSpanProperty(int id) {

		// Unlike getSpecificProperty, this does not consult the span properties given to init.
		loadLvlProperties();

		// retrieve the property from span ElementProperties of the list level
		Property result = _lvlSpanProperties != null ? _lvlSpanProperties
				.getProperty(id) : null;

		// retrieve the property from span properties of the style attached
		if (result == null && _lvlParStyle != null)
			result = getSpanPropertyFromStyle(_lvlParStyle, id);

		return result;
	}

	@Override
	public Property getSpecificProperty(int id) {

		loadLvlProperties();

		// retrieve the property from span ElementProperties of the list level
		Property result = _lvlSpanProperties != null ? _lvlSpanProperties
				.getSpecificProperty(id) : null;

		// Underline (106, read by getUnderline) and underline color (113, read by
		// getUnderlineColor) are never taken from the span properties given to init. Every other
		// id is.
		if (result == null && id != 106 && id != 113)
			// check the span properties at the current level
			result = _lastSpanPropeties.getSpecificProperty(id);

		// retrieve the property from span properties of the style attached
		if (result == null && _lvlParStyle != null)
			result = getSpanPropertyFromStyle(_lvlParStyle, id);

		return result;
	}

	public int getStart() {
		return ((IntProperty) getLevelProperty(900)).getValue();
	}

	public int getStart(int level) {
		return ((IntProperty) getLevelProperty(getLevelProperties(level), 900))
				.getValue();
	}

	public int getSuffix() {
		return ((IntProperty) getLevelProperty(906)).getValue();
	}

	public int getTextColor() {
		ColorProperty color = (ColorProperty) getListSpanProperty(108);
		return color.getARGB();
	}

	public int getUnderline() {
		return ((IntProperty) getListSpanProperty(106)).getValue();
	}

	public int getUnderlineColor() {
		ColorProperty result = (ColorProperty) getListSpanProperty(113);
		// A missing or auto underline color follows the text color.
		if (result == null || result.isAuto())
			return getTextColor();
		else
			return result.getARGB();
	}

	public void init(IWordDocument wordDoc, int listId, int level,
			ElementPropertiesBase listSpanProperties) {

		_wordDoc = wordDoc;
		_lastSpanPropeties = listSpanProperties;

		_listId = listId;
		_listLevel = level;
		// Property 800 of the list refers to an abstract list; -1 means none.
		_listProperties = _wordDoc.getListProperties(listId);

		int abstractListId = _listProperties.getIntProperty(800, -1);
		if (abstractListId != -1)
			_abstractListProperties = getAbstractListProperties(abstractListId);
		else
			_abstractListProperties = null;

		// Cached level data is reset so it is loaded lazily for the new list and level.
		_stylePropsLoaded = false;
		_listSpanStyle = null;
		_lvlPropertiesLoaded = false;
		_lvlProperties = null;
		_lvlSpanProperties = null;
		_lvlParagraphProperties = null;
		_lvlParStyle = null;
	}

	/**
	 * Loads the levels properties applicable for given list and level. The
	 * existing data is overridden. The '<i>level properties</i>' could be
	 * specified as <i>LvlDefinition</i> (obsolete) or as separate
	 * <i>LvlDefinitionParagraph</i> and <i>LvlDefinitionSpan</i> properties as
	 * part of new style list definition. For each of them the paragraph and
	 * span properties are parsed and stored as <i>ElementProperties</i> in the
	 * structure / Current operation is rather costly, that's why should be lazy
	 * used.
	 * <p>
	 * Additionally, the paragraph style of list may be set for style-oriented
	 * abstract list definition. This style is also loaded.
	 */
	private final void loadLvlProperties() {

		// Runs once per init. Later calls reuse the cached fields until init or clear.
		if (!_lvlPropertiesLoaded) {

			_lvlProperties = getLevelProperties(_listLevel);

			if (_lvlProperties != null) {

				// 909 holds the level's paragraph properties and 910 its span properties, each
				// wrapped in a ContainerProperty. A missing one leaves its field null.
				ContainerProperty container = (ContainerProperty) _lvlProperties
						.getProperty(909);
				if (container != null)
					_lvlParagraphProperties = container.getProperties();

				container = (ContainerProperty) _lvlProperties.getProperty(910);
				if (container != null)
					_lvlSpanProperties = container.getProperties();

				// 904 carries the id of a paragraph style for the level; -1 means none.
				int styleId = _lvlProperties.getIntProperty(904, -1);
				if (styleId != -1)
					_lvlParStyle = _wordDoc.getStyles().getStyle(styleId);
			}

			_lvlPropertiesLoaded = true;
		}
	}

	public int getFontSize() {
		return ((IntProperty) getProperty(107)).getValue();
	}

	@Override
	public boolean isSpecialSpan() {
		// List is never special span.
		return false;
	}

}
