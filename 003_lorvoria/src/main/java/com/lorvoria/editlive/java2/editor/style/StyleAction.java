/*
 * Describes one style entry, given as a tag with an optional class, and works out its sample font
 * and colours on demand. putValue("value", ...) splits a "tag.class" string into tag, class and
 * element type, then sets the display name and icon and rebuilds the attribute set. getValue
 * answers the font and colour keys while holding the document lock. It builds a detached
 * one-character leaf under the element around the caret and resolves that leaf's view attributes
 * against the editor style sheet. The result is cached per parent element, which setTag clears. In
 * preview mode those keys return fixed defaults instead.
 */
package com.lorvoria.editlive.java2.editor.style;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.contentmodel.CustomHtmlTag;
import com.lorvoria.editlive.java2.editor.html.style.attributes.StyleAttributeSet;
import com.lorvoria.editlive.java2.editor.html.style.ViewAttributeSet;
import com.lorvoria.editlive.java2.editor.toolbar.ElementNamer;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.g.FontHelper;

import java.awt.Color;
import java.awt.Font;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class StyleAction extends LorvoriaAction
{
    /**
     * Supplies the element namer and the editor pane that getValue reads. When it is null,
     * getValue skips computed values and returns whatever is stored.
     */
    EditorCommandHandler commandHandler;
    private static final Icon PARAGRAPH_ICON =
            new ImageIcon(EditorPane.class.getResource("images/para12.gif"));
    private static final Icon CHARACTER_ICON =
            new ImageIcon(EditorPane.class.getResource("images/char12.gif"));
    private static final Icon TABLE_ICON =
            new ImageIcon(EditorPane.class.getResource("images/TableStyle12.gif"));
    private static final Icon LIST_ICON =
            new ImageIcon(EditorPane.class.getResource("images/ListStyle12.gif"));
    private static final Icon BLOCK_ICON =
            new ImageIcon(EditorPane.class.getResource("images/BlockStyle12.gif"));

    /**
     * Null when the value string had no tag part, for example ".note". In that case a SPAN stands
     * in when attributes are built.
     */
    HTML.Tag tag;
    private ElementType type;
    /**
     * Only assigned when the value string contains a dot. A later value without a dot keeps the
     * previous class name.
     */
    String className;
    /**
     * Attribute set describing the sample element: NameAttribute is the tag, or SPAN when there is
     * none, plus CLASS when a class is known. getValue adds further entries to it.
     */
    MutableAttributeSet attributes = new StyleAttributeSet();
    private final ElementNamer elementNamer;
    private boolean preview;

    /**
     * Keys whose values getValue computes from the style sheet rather than reading from stored
     * values.
     */
    private static final Set<String> STYLE_PROPERTY_KEYS;

    static
    {
        STYLE_PROPERTY_KEYS = new HashSet<String>();
        STYLE_PROPERTY_KEYS.add("fontface");
        STYLE_PROPERTY_KEYS.add("foregroundcolor");
        STYLE_PROPERTY_KEYS.add("backgroundcolor");
    }

    public StyleAction(EditorCommandHandler commandHandler)
    {
        this.commandHandler = commandHandler;
        this.elementNamer = commandHandler.getElementNamer();
    }


    /**
     * Only the "value" key triggers parsing; all other keys go straight to the superclass. For
     * "p.intro", name is "p" and className is "intro". For ".note", name is empty, so the type
     * becomes inline and the tag is left unchanged. The raw value is always stored too, and
     * getValue later checks that it is present.
     */
    @Override
    public final void putValue(String key, Object value)
    {
        if ("value".equals(key))
        {
            String s = value.toString();
            String name;
            if (s.indexOf('.') >= 0)
            {
                name = s.substring(0, s.indexOf('.'));
                className = s.substring(s.indexOf('.') + 1);
            }
            else
            {
                name = s;
            }
            if (name.isEmpty())
            {
                type = ElementType.TYPE_INLINE;
            }
            else
            {
                // The tag comes from CustomHtmlTag.forName, and its element type is then looked
                // up.
                tag = CustomHtmlTag.forName(name, true, false);
                type = ElementType.fromTag(tag);
                if (type == ElementType.TYPE_UNKNOWN)
                {
                    // A tag with no known element type counts as other-block if it is a block or
                    // breaks flow; otherwise it counts as inline.
                    type = tag.isBlock() || tag.breaksFlow() ? ElementType.TYPE_OTHERBLOCK : ElementType.TYPE_INLINE;
                }
            }

            String newKey = "Name";
            // The display name is derived from the whole string, class part included. The
            // recursive call uses the key "Name", so it skips this parsing branch.
            String newValue = this.elementNamer.getDisplayName(s);
            putValue(newKey, newValue);

            updateIcon();

            if (type == ElementType.TYPE_INLINE)
            {
                putValue("inlineStyle", Boolean.TRUE);
            }
            // A fresh set replaces the old one, so attributes from a previous value, such as a
            // class, do not carry over.
            attributes = new StyleAttributeSet();
            HTML.Tag tempTag = tag == null ? HTML.Tag.SPAN : tag;
            attributes.addAttribute(StyleConstants.NameAttribute, tempTag);
            if (className != null)
            {
                attributes.addAttribute(HTML.Attribute.CLASS, className);
            }
        }
        super.putValue(key, value);
    }

    /**
     * Clearing the cached paragraph makes the next getValue rebuild the sample. Here the type is
     * taken from fromTag with no unknown-tag fallback, and the action is always marked as not
     * inline.
     */
    public final void setTag(HTML.Tag tag)
    {
        this.tag = tag;
        this.type = ElementType.fromTag(this.tag);
        cachedParagraph = null;
        updateIcon();
        putValue("inlineStyle", Boolean.FALSE);
    }

    /**
     * Icon by type: inline gets the character icon, and table cells get the table icon.
     * Other-block tags get the table icon for TR or TABLE, the list icon for UL, OL or LI, and the
     * block icon otherwise. Every remaining type, paragraph included, gets the paragraph icon.
     */
    private void updateIcon()
    {
        Icon icon;
        switch (type)
        {
            case TYPE_INLINE:
                icon = CHARACTER_ICON;
                break;
            case TYPE_OTHERBLOCK:
                if (tag == HTML.Tag.TR || tag == HTML.Tag.TABLE)
                {
                    icon = TABLE_ICON;
                }
                else if (tag == HTML.Tag.UL || tag == HTML.Tag.OL || tag == HTML.Tag.LI)
                {
                    icon = LIST_ICON;
                }
                else
                {
                    icon = BLOCK_ICON;
                }
                break;
            case TYPE_TABLECELL:
                icon = TABLE_ICON;
                break;
            default:
                icon = PARAGRAPH_ICON;
        }
        putValue(SMALL_ICON, icon);
    }

    /**
     * The last resolved sample attributes, returned unchanged while the caret stays under the same
     * parent element.
     */
    ViewAttributeSet cachedElement;
    /**
     * The parent element the cached sample was built for. It is held weakly, so an element that
     * has left the document can be collected; once collected it no longer matches, and the sample
     * is rebuilt.
     */
    WeakReference<Element> cachedParagraph;

    /**
     * Non-style keys, and style keys with no command handler, go straight to the superclass. In
     * preview mode the style keys return the default font, black and white. Otherwise the sample
     * is resolved first, and the key is then answered from the document's style sheet.
     */
    @Override
    public Object getValue(final String key)
    {
        if (STYLE_PROPERTY_KEYS.contains(key) && commandHandler != null)
        {
            if (preview)
            {
                if ("fontface".equals(key))
                {
                    return FontHelper.getDefaultFont();
                }
                else if ("foregroundcolor".equals(key))
                {
                    return Color.BLACK;
                }
                else if ("backgroundcolor".equals(key))
                {
                    return Color.WHITE;
                }
                else
                {
                    return super.getValue(key);
                }
            }
            else
            {
                // Falls back to the stored value when no "value" has been set, or when there is no
                // pane or document to build a sample in.
                if ((String) super.getValue("value") == null || commandHandler.getEPane() == null || commandHandler.getEPane().getDocumentForUpdate() == null)
                {
                    return super.getValue(key);
                }
                StyleSheet ss = commandHandler.getEPane().getDocumentForUpdate().getStyleSheet();
                final EditorDocument document = commandHandler.getEPane().getDocumentForUpdate();
                final EditorStyleSheet editorStyleSheet = (EditorStyleSheet) document.getStyleSheet();
                // The caret lookup, the element walk and the leaf creation all run inside
                // runLocked, so the element tree does not change in between.
                final ViewAttributeSet styledViewElement = (ViewAttributeSet) document.runLocked(new Supplier()
                {
                    @Override
                    public final Object get()
                    {
                        final Element rootElement = document.getParagraphElement(commandHandler.getEPane().getSelectionStartOffset());
                        HTML.Tag attrTag = tag != null ? tag : HTML.Tag.SPAN;
                        // With a tag such as LI and the caret inside an li, element is that li and
                        // paragraph becomes its parent, for example the ul. With no matching
                        // ancestor, paragraph is the parent of the caret's paragraph. Without a
                        // tag, paragraph is the caret's paragraph itself.
                        final Element element = tag != null ? ElementUtils.getAncestorWithTag(tag, rootElement) : null;
                        final Element paragraph = tag == null ? rootElement
                                : element != null ? element.getParentElement() : rootElement.getParentElement();

                        // the sample element is rebuilt only when the caret has moved to another parent
                        Element cachedPara = cachedParagraph == null ? null : cachedParagraph.get();
                        if (paragraph == cachedPara)
                        {
                            return cachedElement;
                        }
                        else
                        {
                            cachedParagraph = new WeakReference<Element>(paragraph);
                            // These entries are added to the shared attributes set, so they stay
                            // there for later calls.
                            attributes.addAttribute(StyleConstants.NameAttribute, attrTag);
                            if (className != null)
                            {
                                attributes.addAttribute(HTML.Attribute.CLASS, className);
                            }
                            MutableAttributeSet leafAttributes = attributes;
                            if (attrTag == HTML.Tag.A)
                            {
                                // a link gets a placeholder href and is nested under the A tag
                                attributes.addAttribute(HTML.Attribute.HREF, "http://localhost/");
                                // The copy maps the A tag to the anchor attributes, so the leaf
                                // carries the link attributes under the A key rather than at top
                                // level.
                                final StyleAttributeSet mutableCopy = new StyleAttributeSet();
                                mutableCopy.addAttribute(attrTag, attributes);
                                leafAttributes = mutableCopy;
                            }
                            final int offset = paragraph.getStartOffset();
                            // The leaf covers one character at the parent's start offset. It only
                            // exists to be resolved into view attributes by the editor style
                            // sheet.
                            final Element leaf = document.createLeafElement(paragraph, leafAttributes, offset, offset + 1);
                            cachedElement = editorStyleSheet.getViewAttributes(leaf);
                            return cachedElement;
                        }
                    }
                });



                // Without a style sheet or a resolved sample, the stored value is returned.
                if (ss == null || styledViewElement == null)
                {
                    return super.getValue(key);
                }
                if ("fontface".equals(key))
                {
                    // Fonts above 26 points are shrunk to 26 for the sample, so a 32-point heading
                    // style yields a 26-point font, while a 12-point one is returned as is.
                    Font font = ss.getFont(styledViewElement);
                    if (font.getSize() > 26)
                    {
                        font = font.deriveFont(26f);
                    }
                    return font;
                }
                else if ("foregroundcolor".equals(key))
                {
                    return ss.getForeground(styledViewElement);
                }
                else if ("backgroundcolor".equals(key))
                {
                    return ss.getBackground(styledViewElement);
                }
                else
                {
                    return super.getValue(key);
                }
            }

        } else
        {
            return super.getValue(key);
        }
    }

    public final ElementType getType()
    {
        return this.type;
    }

    public final HTML.Tag getTag()
    {
        return this.tag;
    }

    public final String getClassName()
    {
        return this.className;
    }

    @Override
    public String toString()
    {
        // For tag p, class intro and name "Intro", this gives "p.intro.[Intro]". A missing tag or
        // class prints as "null".
        return this.tag + "." + this.className + ".[" + this.getValue("Name") + ']';
    }

    /**
     * Builds a plain LorvoriaAction rather than a StyleAction, so its font and colour are fixed
     * stored values that are never computed. It is disabled both through the "ENABLED" value and
     * through setEnabled.
     */
    public static LorvoriaAction createHeadingAction()
    {
        final LorvoriaAction action = new LorvoriaAction();
        action.putValue("IS_STYLE_HEADING", Boolean.TRUE);
        action.putValue("fontface", FontHelper.getHeadingFont());
        action.putValue("foregroundcolor", Color.BLACK);
        action.putValue("ENABLED", Boolean.FALSE);
        action.setEnabled(false);
        return action;
    }

    /**
     * When true, getValue returns the fixed default font and colours instead of resolving the
     * sample element.
     */
    public final void setPreview(boolean preview)
    {
        this.preview = preview;
    }
}
