package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.core.context.EditorContext;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CustomTagData;
import com.lorvoria.editlive.common.CustomTagType;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.contentmodel.CustomHtmlTag;
import com.lorvoria.editlive.java2.editor.image.EditableImageView;
import com.lorvoria.editlive.java2.editor.views.AnnotatableView;
import com.lorvoria.editlive.java2.editor.layout.BodyView;
import com.lorvoria.editlive.java2.editor.layout.FloatAwareView;
import com.lorvoria.editlive.java2.editor.layout.ViewAnnotationManager;
import com.lorvoria.editlive.java2.editor.layout.SectionView;
import com.lorvoria.editlive.java2.editor.layout.UnregisteredTagView;
import com.lorvoria.editlive.java2.editor.layout.form.FormInputView;
import com.lorvoria.editlive.java2.editor.views.list.ListView;
import com.lorvoria.editlive.java2.editor.layout.embed.EmbedSectionView;
import com.lorvoria.editlive.java2.editor.layout.embed.EmbedView;
import com.lorvoria.editlive.java2.editor.layout.embed.EmbeddedContentView;
import com.lorvoria.editlive.java2.editor.layout.ObjectView;
import com.lorvoria.editlive.java2.editor.views.table.CaptionView;
import com.lorvoria.editlive.java2.editor.grid.TableCellView;
import com.lorvoria.editlive.java2.editor.grid.TableRowView;
import com.lorvoria.editlive.java2.editor.grid.TableView;
import com.lorvoria.editlive.java2.editor.layout.EditableParagraphView;
import com.lorvoria.editlive.java2.editor.layout.ElementView;
import com.lorvoria.editlive.java2.editor.layout.HorizontalRuleView;
import com.lorvoria.editlive.java2.editor.views.CustomTagView;
import com.lorvoria.editlive.java2.editor.layout.ComponentView;
import com.lorvoria.editlive.java2.editor.layout.FormControlFactory;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.editlive.java2.editor.views.AView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Creates the views for the elements of the editor's document.
 */
public class EditorViewFactory extends HTMLEditorKit.HTMLFactory {
    /**
     * The logger.
     */
    private static final Log LOG = LogFactory.getLog(EditorViewFactory.class);

    /**
     * Handles commands from the editor.
     */
    private final EditorCommandHandler commandHandler;

    /**
     * Creates an EditorViewFactory.
     *
     * @param commandHandler the command handler.
     */
    public EditorViewFactory(final EditorCommandHandler commandHandler) {
        // Every call to createTagView dereferences this handler, and so does create for
        // annotatable views, so it must not be null.
        this.commandHandler = commandHandler;
    }

    /** Creates the correct View for the given HTML element. */
    @Override
    public View create(final Element element) {
        View view;
        final AttributeSet attributes = element.getAttributes();
        // Elements that carry an explicit element name go straight to the default HTMLFactory
        // view. They skip custom views and the tag dispatch below.
        final boolean isCustomTag = attributes.getAttribute(AbstractDocument.ElementNameAttribute) != null;

        if (isCustomTag) {
            view = super.create(element);
        } else {
            final HTML.Tag tag = ElementUtils.getTag(element);
            if (tag == null) {
                view = super.create(element);
            } else {
                // Custom views registered with the CustomTagController are tried first. The
                // built-in tag mapping is used only if none applies.
                view = createTagView(element, attributes, tag);
            }
        }

        // This runs after every creation path, so custom and default views that implement
        // AnnotatableView also get a manager. Each view gets its own manager, keyed by the element
        // name.
        if (view instanceof AnnotatableView) {
            final CustomTagController customTagController = commandHandler.getCustomTagController();
            final String elementName = element.getName();

            final ViewAnnotationManager viewAnnotationManager = new ViewAnnotationManager(customTagController, elementName);
            ((AnnotatableView) view).setViewAnnotationManager(viewAnnotationManager);
        }

        return view;
    }

    private View createTagView(final Element element, final AttributeSet attributes, final HTML.Tag tag) {
        View view = null;
        final CustomTagController customTagController = commandHandler.getCustomTagController();

        final Map customViews = customTagController.getCustomViews();
        // The first lookup is by tag. Only non-block tags fall back to scanning the inline
        // entries, which are matched by attribute key rather than by tag.
        if (!customViews.isEmpty()) {
            CustomTagData customTagData = (CustomTagData) customViews.get(tag);
            if (customTagData == null && !tag.isBlock()) {
                // Check all inline custom tags to see if the Element has the attribute.
                for (Iterator iterator = customViews.entrySet().iterator(); iterator.hasNext();) {
                    final Map.Entry entry = (Map.Entry) iterator.next();
                    final CustomTagData tagData = (CustomTagData) entry.getValue();
                    // The first matching entry wins. If several inline tags are present on one
                    // element, the map's iteration order decides which view is used.
                    if (tagData.getType() == CustomTagType.INLINE
                            && tagData.getViewClass() != null
                            && attributes.getAttribute(entry.getKey()) != null
                            && ElementUtils.getTag(element) == HTML.Tag.CONTENT) { // Test the most expensive method last.
                        // Found inline tag which has a custom view.
                        customTagData = tagData;
                        break;
                    }
                }
            }

            // Custom tag images are sent on to the IMG branch, where they get the unregistered-tag
            // view instead.
            if (customTagData != null && ElementUtils.isUnknownCustomTag(element)) {
                // The key is null because it is a custom image and not a custom inline so
                // the key was not there to match.
                customTagData = null;
            }

            // Do not create a custom view if a class is not available.
            if (customTagData == null || customTagData.getViewClass() == null) {
                // Create a normal view.
            } else {
                final Object extraDataForView = customTagData.getExtraData();

                // Create a custom view.
                try {
                    // A null result means the class is not a View or has no usable constructor. In
                    // that case, and when an exception is thrown, the standard view below is
                    // created instead.
                    view = createCustomView(element, customTagData.getViewClass(), extraDataForView);
                    if (view != null) {
                        // The custom view has been created ok so do not try and create a standard view.
                        return view;
                    }
                } catch (Exception e) {
                    LOG.error("Failed to create custom view.", e);
                }
            }
        }
        final XMLConfig config = commandHandler.getConfig();
        if (tag == HTML.Tag.BODY) {
            view = new BodyView(element, commandHandler.loadTimer(), commandHandler.getToolbarOffset);
        } else if (tag == HTML.Tag.IMG) {
            view = createImageOrUnregisteredView(element, customTagController, config);
        } else if ("eljcustomtag".equalsIgnoreCase(tag.toString())
                || tag == HTML.Tag.MAP || tag == HTML.Tag.AREA || tag == HTML.Tag.COMMENT) {
            view = new CustomTagView(element);
        } else if (tag == HTML.Tag.CONTENT || tag == CustomHtmlTag.CONTENT_ALIAS) {
            view = new AView(element);
        } else if (tag == HTML.Tag.LI
                || tag == HTML.Tag.CENTER
                || tag == HTML.Tag.DL
                || tag == HTML.Tag.DT
                || tag == HTML.Tag.DD
                || tag == HTML.Tag.BLOCKQUOTE
                || tag == HTML.Tag.PRE || tag == HTML.Tag.FORM
                || tag == CustomHtmlTag.CONTAINER) {
            view = new FloatAwareView(element, commandHandler.loadTimer());
        } else if (SectionTag.isSection(tag)) {
            // isDefined looks only at this element's own attributes and not at resolving parents,
            // so only the section itself can mark it as embedded.
            if (element.getAttributes().isDefined("data-lorvoria-embed")) {
                view = new EmbedSectionView(element, commandHandler.loadTimer(), commandHandler.broadcaster);
            } else {
                view = new SectionView(element, commandHandler.loadTimer());
            }
        } else if (tag == HTML.Tag.IMPLIED) {
            // Implied paragraphs with white-space pre keep the default HTMLFactory view rather
            // than the editable paragraph view.
            if ("pre".equals((String) attributes.getAttribute(CSS.Attribute.WHITE_SPACE))) {
                view = super.create(element);
            } else if (element.getElementCount() == 2
                       && "eljcustomtag".equals(element.getElement(0).getName())) {
                view = new CustomTagView(element);
            } else {
                view = createDefaultView(element);
            }
        } else if (tag == HTML.Tag.P
                || tag == HTML.Tag.H1
                || tag == HTML.Tag.H2
                || tag == HTML.Tag.H3
                || tag == HTML.Tag.H4
                || tag == HTML.Tag.H5
                || tag == HTML.Tag.H6
                || tag == HTML.Tag.ADDRESS) {
            view = createDefaultView(element);
        } else if (tag == HTML.Tag.TABLE) {
            view = new TableView(commandHandler, element);
        } else if (tag == HTML.Tag.TR) {
            view = new TableRowView(element);
        } else if (ElementUtils.isATableCell(tag)) {
            view = new TableCellView(commandHandler, element, commandHandler.loadTimer());
        } else if (tag == HTML.Tag.CAPTION) {
            view = new CaptionView(element);
        } else if (tag == HTML.Tag.HR) {
            view = new HorizontalRuleView(element);
        } else if (tag == HTML.Tag.OL || tag == HTML.Tag.UL) {
            view = new ListView(element, commandHandler.loadTimer());
        } else if (tag == CustomHtmlTag.FORM_CONTROL) {
            view = FormControlFactory.createView(element, commandHandler, config);
        } else if (tag == HTML.Tag.INPUT || tag == HTML.Tag.SELECT || tag == HTML.Tag.TEXTAREA) {
            // The type is compared without regard to case. Image inputs always allow resizing,
            // unlike IMG elements, which follow the config setting.
            if (tag == HTML.Tag.INPUT && "image".equalsIgnoreCase((String) attributes.getAttribute(HTML.Attribute.TYPE))) {
                view = new EditableImageView(element, true, commandHandler.broadcaster, commandHandler.allowLocalImages);
            } else {
                view = new FormInputView(element);
            }
        } else if (tag == HTML.Tag.APPLET || tag == CustomHtmlTag.PLUGIN_TAG
                   || tag == CustomHtmlTag.PLUGIN_TAG_ALT
                   || tag == HTML.Tag.OBJECT) {
            view = new ObjectView(element);
        } else if (tag == CustomHtmlTag.EMBED) {
            view = new EmbedView(element);
        } else if (tag == CustomHtmlTag.EMBEDDED_CONTENT) {
            view = new EmbeddedContentView(element);
        } else if (tag == CustomHtmlTag.COMPONENT) {
            final HTML.Tag defaultTag = CustomHtmlTag.COMPONENT;

            // Only the last of the six slots is set, to the component tag. The other five are
            // null.
            view = new ComponentView(element, new Object[] {null, null, null, null, null, defaultTag});
        } else if (tag == CustomHtmlTag.ELEMENT) {
            view = new ElementView(element);
        } else {
            // Tags not listed above fall back to the standard Swing views.
            view = super.create(element);
        }
        return view;
    }

    private static EditableParagraphView createDefaultView(final Element element) {
        return new EditableParagraphView(element);
    }

    /**
     * <img> tags are used for two different things. Images and eljcustomtag's. There are only a select number of custom tags
     * which we know the name of and hence we can create views for them. Otherwise we must create an unregistered tag view.
     *
     * @param element The document element to create the view for.
     * @param controller Used to access any custom view which is to be used for unregistered tags.
     * @param config The config used to tell if inline image resizing is disabled.
     *
     * @return a View for the given <img> element.
     */
    private View createImageOrUnregisteredView(final Element element, final CustomTagController controller, final XMLConfig config) {
        final View view;
        // An IMG element stands either for a real image or for an eljcustomtag. ElementUtils
        // decides which.
        if (ElementUtils.isUnknownCustomTag(element)) {
            // Unregistered view - need to check if a custom view is to be used.
            View tempView = null;
            if (controller.getUnregisteredCustomTagView() != null) {
                try {
                    // A failure here is logged and never stops the view from being built. The
                    // UnregisteredTagView below is the fallback for both a null result and an
                    // exception.
                    tempView = createCustomView(
                        element,
                        controller.getUnregisteredCustomTagView(),
                        controller.getUnregisteredCustomTagExtraData());
                } catch (Exception e) {
                    LOG.error("Failed to create custom view for unregistered tags.", e);
                    tempView = null;
                }
            }
            if (tempView != null) {
                view = tempView;
            } else {
                view = new UnregisteredTagView(element);
            }
        } else {
            // Image
            final boolean allowImageResizing = !config.disableInlineImageResizing();
            view = new EditableImageView(element, allowImageResizing, commandHandler.broadcaster, commandHandler.allowLocalImages);
        }
        return view;
    }

    /**
     * Tries to create a custom view for the given custom tag.
     *
     * @param element   the document element from which to create a view.
     * @param viewClass The class of the view which is to be used to represent the given element.
     * @param extraData Extra data to be passed to a custom view's custom constructor.
     *
     * @return a custom View of the class {@code viewClass}.
     * @throws java.lang.NoSuchMethodException if the constructor cannot be found.
     * @throws java.lang.InstantiationException if the constructor cannot be instantiated.
     * @throws java.lang.IllegalAccessException if the constructor cannot be accessed.
     * @throws java.lang.reflect.InvocationTargetException if the constructor throws an exception.
     */
    private static View createCustomView(final Element element, final Class<?> viewClass, final Object extraData) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        // Check the view class is a View.
        if (!View.class.isAssignableFrom(viewClass)) {
            // Custom views must extend javax.swing.text.View.
            return null;
        }

        // The constructor taking (Element, Object) is preferred, and it receives the extra data.
        // The constructor taking only an Element is the fallback, and there the extra data is
        // dropped. Only public constructors are found, because getConstructor is used.
        View view = null;

        // Attempt to get a constructor that takes an Element and an Object.
        try {
            // Create the view with this constructor.
            final Constructor tagConstructor = viewClass.getConstructor(new Class[] {Element.class, Object.class});
            if (tagConstructor != null) {
                view = (View) tagConstructor.newInstance(new Object[] {element, extraData});
            }
        } catch (NoSuchMethodException e) {
            // Attempt to get a constructor that takes only an Element.
            final Constructor tagConstructor = viewClass.getConstructor(new Class[] {Element.class});

            if (tagConstructor == null) {
                // Couldn't find a constructor to create the view.
                LOG.error("Failed to use custom view as it does not have a constructor which accepts an Element or an Element and an Object.");
            } else {
                // Create the view with this constructor.
                view = (View) tagConstructor.newInstance(new Object[] {element});
            }
        } catch (Exception e) {
            // Any other failure of the two-argument constructor is logged and gives null, so the
            // caller falls back to a standard view.
            LOG.error("Failed to create custom view.", e);
        }

        return view;
    }

    /**
     * This exposes the command handler's load timer, the same one passed to the body, section,
     * list and cell views.
     */
    public final com.lorvoria.editlive.core.context.EditorContext getLoadTimer() {
        return commandHandler.loadTimer();
    }
}
