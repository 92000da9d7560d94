/*
 * Builds the Swing views that render each element of an HTML document. Tag names can be mapped to
 * custom View classes in the command handler's properties, and those mappings are tried first. Any
 * tag that has no mapping, or whose mapped class cannot be built, gets a view type chosen from the
 * tag name: images, tables, cells, lists, paragraphs, blocks and placeholder tags each have their
 * own. Anything else goes to the standard HTMLFactory. The command handler is shared with the
 * image, table, cell and MathML views it creates.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.NamedValue;
import com.lorvoria.editlive.java2.editor.image.ImageView;
import com.lorvoria.editlive.java2.editor.view.AltTextImageView;
import com.lorvoria.editlive.java2.editor.view.AnchorView;
import com.lorvoria.editlive.java2.editor.view.BorderedBlockView;
import com.lorvoria.editlive.java2.editor.view.FloatAwareParagraphView;
import com.lorvoria.editlive.java2.editor.view.HorizontalRuleView;
import com.lorvoria.editlive.java2.editor.view.MathMLView;
import com.lorvoria.editlive.java2.editor.view.NavigableListView;
import com.lorvoria.editlive.java2.editor.view.PlaceholderView;
import com.lorvoria.editlive.java2.editor.view.SpanAwareBoxView;
import com.lorvoria.editlive.java2.editor.view.TableCellView;
import com.lorvoria.editlive.java2.editor.view.TableView;
import com.lorvoria.editlive.java2.editor.view.ViewportFitBoxView;

import java.lang.reflect.Constructor;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * This class is used to create HTML Views for an EditorPane.
 * 
 * <p>
 * Custom views can be registered by tag name through the properties of the
 * command handler; the registered class must be a View with a constructor
 * taking an Element and an Object, or an Element only.
 * </p>
 */
public class LorvoriaViewFactory extends HTMLEditorKit.HTMLFactory {

  private static final Log LOG = LogFactory.getLog(LorvoriaViewFactory.class);

  /**
   * Provides the custom-view property map and the resource manager for image views, and is passed
   * into the table, cell and MathML views.
   */
  private EditorCommandHandler commandHandler;

  public LorvoriaViewFactory(EditorCommandHandler commandHandler) {
    this.commandHandler = commandHandler;
  }

  /**
   * Lookup order matters. A registered custom view wins over every built-in mapping, including
   * body and img, and the superclass handles what is left.
   */
  public View create(Element elem) {

    Object elementName = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);

    if (elementName != null) {
        // The property key is the lowercased tag name. The NamedValue label holds the fully
        // qualified class name, and its value is passed as the second constructor argument.
        NamedValue namedVal = (NamedValue) commandHandler.getProperties().get(elementName.toString().toLowerCase());
        if (namedVal != null) {
          String cname = namedVal.getLabel();
          try {
                  Class cls = Class.forName(cname);
                  // A registered class that is not a View is skipped without logging, and the
                  // built-in mapping below is used instead.
                  if (View.class.isAssignableFrom(cls)) {
                          try {
                                  // getConstructor throws instead of returning null when there is
                                  // no such constructor. The catch below therefore handles the
                                  // fallback to the Element-only constructor, including when the
                                  // two-argument constructor itself throws.
                                  Constructor c = cls.getConstructor(Element.class, Object.class);
                                  if (c != null) {
                                          return (View) c.newInstance(new Object[] { elem, namedVal.getValue() });
                                  }
                          } catch (Exception e) {
                                // If there is no Element-only constructor either, the exception
                                // reaches the outer catch, which logs it and lets the built-in
                                // mapping run.
                                Constructor c = cls.getConstructor(Element.class);
                                  if (c != null) {
                                      return (View) c.newInstance(new Object[] { elem });
                                  }
                                  LOG.error("Failed to use custom view as it does not have a constructor which accepts an Element or an Element and an Object.");
                          }
                  }
          } catch (Exception e) {
            LOG.error("Failed to create custom view.", e);
          }
        }

        // Identity comparison works because the HTML parser stores the shared HTML.Tag constants
        // as element names. Tags the parser does not know, such as eljcustomtag or elmath, are
        // compared by string instead.
        if (elementName == HTML.Tag.BODY) {
            return new ViewportFitBoxView(elem);
        }  else if (elementName == HTML.Tag.IMG) {        	
        	// An image tagged with the iseljcustomtag attribute gets an alt-text view; a normal
        	// image gets the regular image view. Both get the resource manager.
        	if (elem.getAttributes().getAttribute("iseljcustomtag") != null) {
        		return new AltTextImageView(commandHandler.getResourceManager(), elem);        	
        	} else {   		
        		return new ImageView(commandHandler.getResourceManager(), elem);
        	}
        } else if (elementName.toString().equalsIgnoreCase("eljcustomtag")) {            
            return new PlaceholderView(elem);
        } else if (elem.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.CONTENT) {
            return new AnchorView(elem);
        } else if (elementName == HTML.Tag.LI || elementName == HTML.Tag.CENTER || elementName == HTML.Tag.DL
                || elementName == HTML.Tag.DD || elementName == HTML.Tag.DIV || elementName == HTML.Tag.BLOCKQUOTE
                || elementName == HTML.Tag.PRE || elementName == HTML.Tag.FORM) {
            // These block containers are all laid out vertically by the same bordered block view.
            return new BorderedBlockView(elem, View.Y_AXIS);
        } else if (elementName == HTML.Tag.IMPLIED) {
            /*
             * Check to see if the 'white-space' css property is set to 'pre'.
             * If it is use default text flow instead of wrapping it.
             */
            Object ws = elem.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
            // Implied paragraphs styled white-space: pre use the default view so their text is not
            // re-wrapped.
            if ((ws != null) && ws.toString().equals("pre")) {
                return super.create(elem);
            }

            /*
             * check to see if the paragraph contains ONLY an placeholder.  If
             * it does, then have the view return the PlaceHolderView.
             */
            if (elem.getElementCount() == 2) {
                Element el = elem.getElement(0);
                if (el.getName().equals("eljcustomtag")) {
                    return new PlaceholderView(elem);
                }
            }
            return new FloatAwareParagraphView(elem);
        } else if (elementName == HTML.Tag.P || elementName == HTML.Tag.H1 || elementName == HTML.Tag.H2 || elementName == HTML.Tag.H3
                || elementName == HTML.Tag.H4 || elementName == HTML.Tag.H5 || elementName == HTML.Tag.H6
                || elementName == HTML.Tag.DT) {
            return new FloatAwareParagraphView(elem);
        } else if (elementName == HTML.Tag.TABLE) {
            return new TableView(commandHandler, elem, View.Y_AXIS);
        } else if (elementName == HTML.Tag.TR) {
            // A table row lays out its cells horizontally, while the table and each cell stack
            // their content vertically.
            return new SpanAwareBoxView(elem, View.X_AXIS);
        } else if (elementName == HTML.Tag.TD || elementName == HTML.Tag.TH) {
            return new TableCellView(commandHandler, elem, View.Y_AXIS);
        } else if (elementName == HTML.Tag.HR) {
            return new HorizontalRuleView(elem);
        } else if (elementName == HTML.Tag.OL || elementName == HTML.Tag.UL) {
            return new NavigableListView(elem);
        } else if (elementName.toString().equalsIgnoreCase("elmath")) {
            return new MathMLView(elem, commandHandler);
        } else if (elementName == HTML.Tag.MAP) {
            // Image maps and their areas get placeholder views rather than the default rendering.
            return new PlaceholderView(elem);
        } else if (elementName == HTML.Tag.AREA) {
            return new PlaceholderView(elem);
        } else {
            return super.create(elem);
        }
    }
    // Elements without a name attribute fall straight through to the standard factory.
    return super.create(elem);
  }
}
