/*
 * LorvoriaViewFactory chooses the Swing View that renders each element of the editor's HTML
 * document. create builds the view with createView and then attaches a ViewAnnotationManager if
 * that view is annotatable. createView tries its cases in a fixed order. An element with a
 * "$ename" attribute goes straight to the standard HTMLFactory. Next come custom view classes
 * registered with the command handler's CustomTagController, then a chain of tag tests that map to
 * the editor's own views, and finally the HTMLFactory for anything unmatched. createCustomView
 * builds the custom view classes by reflection.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CustomTagData;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.views.AView;
import com.lorvoria.editlive.java2.editor.views.AnnotatableView;
import com.lorvoria.editlive.java2.editor.views.BodyBlockView;
import com.lorvoria.editlive.java2.editor.views.CustomTagView;
import com.lorvoria.editlive.java2.editor.views.DivView;
import com.lorvoria.editlive.java2.editor.views.EBlockView;
import com.lorvoria.editlive.java2.editor.views.EParagraphView;
import com.lorvoria.editlive.java2.editor.views.HRView;
import com.lorvoria.editlive.java2.editor.views.HiddenView;
import com.lorvoria.editlive.java2.editor.views.MathMLView;
import com.lorvoria.editlive.java2.editor.views.ViewAnnotationManager;
import com.lorvoria.editlive.java2.editor.views.forms.LorvoriaFormView;
import com.lorvoria.editlive.java2.editor.views.list.EListView;
import com.lorvoria.editlive.java2.editor.views.table.CaptionView;
import com.lorvoria.editlive.java2.editor.views.table.ECellView;
import com.lorvoria.editlive.java2.editor.views.table.ERowView;
import com.lorvoria.editlive.java2.editor.views.table.ETableView;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Factory to build custom views
 */
public class LorvoriaViewFactory extends HTMLEditorKit.HTMLFactory {

  private static final Log log =
    LogFactory.getLog(LorvoriaViewFactory .class);
	/**
	 * Shared by most views built here; the custom tag controller and config are fetched from it on
	 * each call rather than cached.
	 */
	private final EditorCommandHandler _edCommand;
	/**
	 * A single ViewUtils instance is handed to every view this factory creates that takes one.
	 */
	private final ViewUtils _viewUtils;

  /**
   * Constructor. Use the command handler if you wish to query the tag data information.
   * @param edCommand The command handler with all the custom tag data
   */
	public LorvoriaViewFactory(final EditorCommandHandler edCommand) {
	  _edCommand = edCommand;
    _viewUtils = new ViewUtils();
	}

  /**
   * The manager is attached after creation, so custom, built-in and default views all get one if
   * they implement AnnotatableView.
   */
  public View create(final Element element) {
    final View view = createView(element);
    addViewAnnotationManagerIfRequired(view, element);
    return view;
  }

  /**
   * The manager is keyed by element.getName(), which may differ from the tag object returned by
   * ElementUtils.getTag.
   */
  private void addViewAnnotationManagerIfRequired(final View view, final Element element) {
    if (view instanceof AnnotatableView) {
      final CustomTagController customTagController = this._edCommand.getCustomTagController();
      final String elementName = element.getName();

      final ViewAnnotationManager viewAnnotationManager = new ViewAnnotationManager(customTagController, elementName);
      ((AnnotatableView)view).setViewAnnotationManager(viewAnnotationManager);
    }
  }

  /**
	 * Creates a view for an element
	 */
	private View createView(final Element element) {
		final AttributeSet attrs = element.getAttributes();
		// Any element carrying this attribute skips every custom and built-in view below and gets
		// the standard HTMLFactory view.
		final Object elementName = attrs.getAttribute("$ename");
		if (elementName != null) {
			return super.create(element);
		}

	  // A null tag skips the whole chain and falls through to super.create at the end.
	  Object elName = ElementUtils.getTag(element);
		final CustomTagController customTagController = this._edCommand.getCustomTagController();
		if (elName != null) {
			final Map customViews = customTagController.getCustomViews();
			// Custom lookups run only when at least one custom view is registered; otherwise the
			// built-in chain decides.
			if (!customViews.isEmpty()) {
        // Direct lookup by tag object first; the inline scan below runs only when this finds
        // nothing.
        CustomTagData data = (CustomTagData) customViews.get(elName);
        // check for a custom annotation view on inline content
        if (data == null && elName instanceof HTML.Tag && ((HTML.Tag)elName).isBlock() == false) {
         // For a non-block tag with no direct match, take the first INLINE entry that has a view
         // class, whose key is present as an attribute on the element, and whose element is
         // CONTENT. With several matches, the map's iteration order decides which one wins.
         for( final Iterator i = customViews.entrySet().iterator(); i.hasNext(); ) {
          final Map.Entry entry = (Map.Entry)i.next();
          final CustomTagData ntd = (CustomTagData)entry.getValue();
          if( ntd.getType() == CustomTagData.INLINE &&
              ntd.getViewClass() != null	&&
              element.getAttributes().getAttribute(entry.getKey()) != null &&
              ElementUtils.getTag(element) == HTML.Tag.CONTENT) {
            data = ntd;
            break;
            }
          }
        }

        // test for unknown custom tag
        if (data != null && ElementUtils.isUnknownCustomTag(element)) {
          // An unknown custom tag drops any match, so handling passes to the tag chain below,
          // where the IMG branch deals with unknown tags.
          data = null;
        }

        if (data != null && data.getViewClass() != null) {
          final Object extraData = data.getExtraData();
          try {
            final Class clazz = data.getViewClass();
            // A null result (the class is not a View) or a logged exception both fall through to
            // the built-in views.
            final View view = createCustomView(element, clazz, extraData);
            if (view != null) return view;
          }
          catch (Exception ex) {
            log.error("Failed to create custom view.", ex);
          }
        }
			}

			// Fetched once here and used by the IMG and MathML branches.
			final XMLConfig config = _edCommand.getConfig();

			if (elName == HTML.Tag.BODY) {
				return new BodyBlockView(element, _viewUtils);
			}
			else if (elName == HTML.Tag.IMG) {
        //We check if this is a valid image tag or one of our unregistered custom tags.
        if (ElementUtils.isUnknownCustomTag(element)) {

          // Unknown custom tags first try the controller's unregistered-tag view class with its
          // extra data; if that is absent or fails, CustomTagView is used.
          if(customTagController.getUnregisteredCustomTagView() != null) {
            View view = null;
            try {
              view = createCustomView(element, customTagController.getUnregisteredCustomTagView(), customTagController.getUnregisteredCustomTagExtraData());
            }
            catch (Exception e) {
              log.error("Failed to create custom view for unregistered tags.", e);
            }
            if (view != null) {
              return view;
            }
          }
          //Use our fallback unregistered view
          return new CustomTagView(this._edCommand, element);
        }
        else {
          // If there's a 'disableInlineImageResizing' attribute with
          // the value 'true' then turn off image resizing.
          boolean allowResizing = true;
          // Case-insensitive, so a value of "TRUE" also turns resizing off.
          if (config.getItem("wysiwygEditor.disableInlineImageResizing").equalsIgnoreCase("true")) {
            allowResizing = false;
          }

          return new LorvoriaImageView(element, allowResizing, _viewUtils, _edCommand);
        }
			}

      else if ((elName.toString()).equalsIgnoreCase("eljcustomtag")) {
        return new HiddenView(element);
      }
			else if (elName == HTML.Tag.CONTENT ||
               elName == ETag.TRACK_CHANGES_MARKER) {
				return new AView(element);
			}
			else if(
				elName == HTML.Tag.LI
				|| elName == HTML.Tag.CENTER
				|| elName == HTML.Tag.DL
				|| elName == HTML.Tag.DD
				|| elName == HTML.Tag.BLOCKQUOTE
				|| elName == HTML.Tag.PRE	||
        elName == HTML.Tag.FORM)
			{
				return new EBlockView(element, View.Y_AXIS);
			}
			else if (elName == HTML.Tag.DIV) {
				return new DivView(element, View.Y_AXIS);
			}
			else if (elName == HTML.Tag.IMPLIED) {
				// Implied paragraphs with css white-space:pre use the default
				// paragraph view.
				final String ws = (String)element.getAttributes().getAttribute(
					CSS.Attribute.WHITE_SPACE);
				// Only the exact value "pre" selects the default paragraph view; "PRE" or
				// "pre-wrap" go on to the checks below.
				if (ws != null && ws.equals("pre")) {
          //Default HTML kit paragraph
					return super.create(element);
				}
        else if (element.getElementCount() == 2 &&
                 element.getElement(0).getName().equals("eljcustomtag")) {
          return new HiddenView(element);
        }
				else {
          return new EParagraphView(element);
				}
			}
			else if (elName == HTML.Tag.P
					 || elName == HTML.Tag.H1
					 || elName == HTML.Tag.H2
					 || elName == HTML.Tag.H3
					 || elName == HTML.Tag.H4
					 || elName == HTML.Tag.H5
					 || elName == HTML.Tag.H6
					 || elName == HTML.Tag.DT
					 || elName == HTML.Tag.ADDRESS)
			{
				return new EParagraphView(element);
			}
			else if (elName == HTML.Tag.TABLE) {
				return new ETableView(_edCommand, element, View.Y_AXIS, _viewUtils);
			}
			else if (elName == HTML.Tag.TR) {
				return new ERowView(element, View.X_AXIS);
			}
			else if (ElementUtils.isATableCell((HTML.Tag)elName))
			{
				return new ECellView(_edCommand, element, View.Y_AXIS, _viewUtils, _edCommand.getConfig());
			}
			else if (elName == HTML.Tag.CAPTION) {
				return new CaptionView(element);
			}
			else if (elName == HTML.Tag.HR) {
				return new HRView(element);
			}
			else if (elName == HTML.Tag.OL || elName == HTML.Tag.UL) {
				return new EListView(_edCommand, element, _viewUtils);
			}
			else if (elName == ETag.MATHML) {
				return new MathMLView(element, _edCommand, config);
			}
			else if (elName == HTML.Tag.MAP) {
				return new HiddenView(element);
			}
			else if (elName == HTML.Tag.AREA) {
				return new HiddenView(element);
			}
			else if (elName == HTML.Tag.INPUT
					 || elName == HTML.Tag.SELECT
					 || elName == HTML.Tag.TEXTAREA
					) 
			{
				// An <input type="image"> tag gets a standard image view,
				// other form elements get form views.
				if (elName == HTML.Tag.INPUT) {
					final AttributeSet attr = element.getAttributes();
					final String type = (String)attr.getAttribute(HTML.Attribute.TYPE);
					if ("image".equalsIgnoreCase(type)) {
						// An input with type="image" (any case) is shown as an image with resizing
						// always allowed; the config setting is not consulted here.
						return new LorvoriaImageView(element, true, _viewUtils, _edCommand);
					}
				}
				// Other inputs, selects and textareas all share the form view.
				return new LorvoriaFormView(element, _viewUtils);
			}
		}
		return super.create(element);

	}

  /**
   * Returns null when clazz is not a View subtype. Otherwise it prefers an (Element, Object)
   * constructor and passes extraData to it. If that constructor is missing it tries (Element)
   * alone; if that is missing too, the NoSuchMethodException from getConstructor propagates to the
   * caller, which logs it. Exceptions from the two-argument newInstance are logged here and leave
   * the result null.
   */
  private View createCustomView(final Element element, final Class clazz, final Object extraData) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
    View view = null;
    if (View.class.isAssignableFrom(clazz)) {
      // use the two parameter version of the constructor
      Constructor construct;
      try {
        construct = clazz.getConstructor(new Class[] {Element.class, Object.class});
        if (construct != null) {
          view = (View)construct.newInstance(new Object[] {element, extraData});
        }
      }
      catch (NoSuchMethodException ex) {
        // use the single parameter version of the constructor
        construct = clazz.getConstructor(new Class[] {Element.class});
        if (construct != null) {
          view = (View)construct.newInstance(new Object[] {element});
        }
        else {
          log.error("Failed to use custom view as it does not have a constructor which accepts an Element or an Element and an Object.");
        }
      }
      catch (Exception e) {
        log.error("Failed to create custom view.", e);
      }
    }
    return view;
  }

  /**
   * Lets subclasses reach the same command handler that supplies custom tag data and config.
   */
  protected EditorCommandHandler getCommandHandler() {
    return this._edCommand;
  }
}
