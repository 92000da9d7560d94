package com.lorvoria.editlive.java2.editor.section;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.caret.CaretState;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.h.combinators.Partials;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Supplier;

import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

/**
 * Holds only static helpers; the private constructor blocks instantiation.
 */
public final class SectionDialogs {

  private static final Log log = LogFactory.getLog(SectionDialogs.class);

  private SectionDialogs() {}

  /**
   * Opens a suitable section dialog based on the current caret state and 
   * enclosing elements.
   * 
   * @param editor editor from which we get the caret state.
   * @param modifier applies the dialog's changes to the document.
   * @param actionHandler used to build the class combo box.
   * @return the section properties dialog if any section could be found 
   * surrounding the caret.
   */
  public static Option2<SectionPropertiesDialog>
  openSectionDialog(
                    final EditorPane editor,
                    final DocumentModifier modifier,
                    final ActionHandler actionHandler)
  {
    final Element paragraph;
    final CaretState caretState = editor.getCaretState();

    // With a selection, the last selected element is the start of the search for an enclosing
    // section; otherwise the paragraph at the caret is used.
    if (caretState.hasSelectedElements()) {
      final List<Element> elements = caretState.getSelectedElements();
      paragraph = elements.get(elements.size() - 1);
    }
    else {
      paragraph = editor.getHtmlDocument().getParagraphElement(editor.getCaretPosition());
    }

    // The first section tag that encloses the paragraph wins
    Option2<Pair<SectionTag, Element>> found = Option2.none();
    // Tags are tried in SectionTag declaration order, not by nesting depth, so reordering that
    // enum can change which section is edited.
    for (final SectionTag sectionTag : SectionTag.values()) {
      // fromNull turns a missing enclosing element into none, so the loop moves on to the next
      // tag.
      final Option2<Element> section = Option2.fromNull(EditLiveUtils.findEnclosing(sectionTag.tag, paragraph));
      if (section.isSome()) {
        found = Option2.some(sectionTag).zip(section);
        break;
      }
    }

    // With a match, the opener shows the dialog. With no match, the fallback shows nothing and
    // returns none.
    return found.fold(new SectionDialogOpener(editor, actionHandler, modifier),
	new Supplier<Option2<SectionPropertiesDialog>>() {
	    @Override
	    public Option2<SectionPropertiesDialog> get() {
		Partials.partial(com.lorvoria.apache.commons.logging.ThrowableLogAction.errorAction(log,
			"Unable to find HTML section for properties dialog"),
			null);
		return Option2.none();
	    }
	});
  }

  /**
   * Copies an attribute to a map if it exists in the source.
   * 
   * @param copy the map to add the attribute to, if it exists.
   * @param source where to read the value from.
   * @param key attribute key
   */
  static void copyAttribute(final Map<Object,Object> copy,
                            final AttributeSet source,
                            final Object key)
  {
    // Keys the source does not define stay out of the map. The model reads an absent key as "not
    // set", which is different from an empty value.
    if (source.isDefined(key)) {
      copy.put(key, source.getAttribute(key));
    }
  }
}
