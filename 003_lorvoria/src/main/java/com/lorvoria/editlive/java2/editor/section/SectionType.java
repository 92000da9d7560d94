/*
 * Lists the section elements the editor supports. Each constant holds two Languages string keys,
 * one for its name and one for its description, plus an optional icon. fromTag finds the constant
 * for a SectionTag through an EnumMapping built from the two enum classes.
 */
package com.lorvoria.editlive.java2.editor.section;

import com.lorvoria.collections.immutable.EnumMapping;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.h.c.a.Maybe;

import javax.swing.Icon;

/**
 * Supported HTML section elements
 */

public enum SectionType {

	ARTICLE   		(1670, 1671, Maybe.just(Icons.articleIcon())),
	ASIDE     		(1672, 1673, Maybe.just(Icons.asideIcon())),
	BLOCKQUOTE		(1674, 1675, Maybe.just(Icons.blockquoteIcon())),
	DIV				(1676, 1677, Maybe.just(Icons.divIcon())),
	/**
	 * FIGCAPTION is the only constant without an icon, so code reading the icon field must handle
	 * an empty Maybe.
	 */
	FIGCAPTION 		(1678, 1679, Maybe.<Icon> nothing()),
	FIGURE    		(1680, 1681, Maybe.just(Icons.figureIcon())),
	FOOTER    		(1682, 1683, Maybe.just(Icons.footerIcon())),
	HEADER    		(1684, 1685, Maybe.just(Icons.headerIcon())),
	NAV       		(1686, 1687, Maybe.just(Icons.navIcon())),
	SECTION   		(1545, 1546, Maybe.just(Icons.sectionIcon()));

    private static final EnumMapping<SectionTag, SectionType> tagMap =
        EnumMapping.of(SectionTag.class, SectionType.class);

    private final int nameKey;
    private final int descriptionKey;

    public final Maybe<Icon> icon;

    SectionType(int nameKey, int descriptionKey, Maybe<Icon> icon) {
        this.nameKey = nameKey;
        this.descriptionKey = descriptionKey;
        this.icon = icon;
    }

    /**
     * The description is looked up in Languages on each call. SectionDialog uses it as its window
     * title.
     */
    public final String getDescription() {
        return Languages.getString(descriptionKey);
    }

    public final String getName() {
        return Languages.getString(nameKey);
    }

    /**
     * Returns the associated <code>SectionType</code> for the given <code>SectionTag</code>.
     *
     * @param tag the associated tag
     * @return the related section element
     */

    public static SectionType fromTag(SectionTag tag) {
        return tagMap.get(tag);
    }
}
