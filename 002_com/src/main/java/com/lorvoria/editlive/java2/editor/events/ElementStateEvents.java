/*
 * Describes what surrounds the selection as a batch of events on each call. First comes type 207
 * carrying the selected element. Then each tag category (named and href anchors, embed, div,
 * image, MathML, object, rule, custom) gets an on or off event from flags that remember the last
 * reported state. After a reset request, every category reports its current state once. Last comes
 * type 194 carrying all collected tag names as one string.
 */
package com.lorvoria.editlive.java2.editor.events;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events2.TextEventFactory;
import com.lorvoria.editlive.java2.editor.caret.CaretState;
import com.lorvoria.editlive.java2.editor.embed.EmbedElements;
import com.lorvoria.editlive.java2.editor.hyperlink.HyperlinkEditor;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.java2.editor.mathml.MathMlEditor;
import com.lorvoria.editlive.java2.editor.rule.RuleDetector;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.either.Option2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class ElementStateEvents implements EventProvider {
  /**
   * Set by reset and cleared at the end of createEvents, so it forces full reporting for exactly
   * one call.
   */
  private boolean resetRequested = false;
  private boolean anchorActive = false;
  private boolean anchorNameActive = false;
  private boolean imageActive = false;
  private boolean mathMLActive = false;
  private boolean objectActive = false;
  private boolean ruleActive = false;
  private boolean customActive = false;
  private boolean divActive = false;
  private boolean tableActive = false;
  /**
   * The selected element seen the last time an image was reported. It is not cleared when the
   * image goes away.
   */
  private Element lastImageElement;

  @Override
  public final Collection<TextEvent> createEvents(final EditorPane editor) {
    final Collection<TextEvent> events = new ArrayList<TextEvent>();
    Element element = editor.getSelectionInfo().getSelectedElement();
    events.add(TextEventFactory.newEventWithObject(207, element));

    // Tag detection is shared with collectTags, so both work from the same names.
    final Collection<String> tags = ElementStateEvents.collectTags(editor);
    final boolean a_href = tags.contains("ahref");
    final boolean a_name = tags.contains("aname");
    // Emits the off event when the anchor is gone and was on, or on any reset. For example, on
    // reset with no href, 88 is sent even if it was already off. The on event is sent only on a
    // change or reset, so an anchor that stays selected produces no repeat.
    if ((resetRequested || anchorActive) && !a_href) {
      addEvent(events, 88);
      anchorActive = false;
    } else if (resetRequested || !anchorActive) {
      if (a_href) {
        addEvent(events, 87);
        anchorActive = true;
      }
    }
    // Same transition rule as the href anchor, applied to named anchors with types 93 and 94.
    if ((resetRequested || anchorNameActive) && !a_name) {
      addEvent(events, 94);
      anchorNameActive = false;
    } else if (resetRequested || !anchorNameActive) {
      if (a_name) {
        addEvent(events, 93);
        anchorNameActive = true;
      }
    }

    final boolean image = tags.contains("img");
    final boolean custom = tags.contains("custom");
    final boolean object = tags.contains("object");
    final boolean rule = tags.contains("hr");
    final boolean mathml = tags.contains("mathml");

    // This category depends on whether an embed element is found from the selected element, not on
    // the collected tags.
    final Option2<Element> embedOption = Option2.ofNullable(element).bind(EmbedElements.FIND_EMBED_FUNCTION);
    final boolean embedElementSelected = embedOption.isSome();
    // Same rule as the anchors, written as three branches. The middle branch keeps an already
    // active state silent while the embed stays selected.
    if ((resetRequested || tableActive) && !embedElementSelected) {
      addEvent(events, 357);
      tableActive = false;
    } else if ((!resetRequested && tableActive)) {
      //Do nothing
    } else if (embedElementSelected) {
      addEvent(events, 356);
      tableActive = true;
    }

    final boolean divElementSelected = tags.contains("div");
    // Gives the same on/off decisions as the other categories, but divActive is overwritten with
    // the current state every time.
    final boolean shouldTurnOffDiv = !divElementSelected && (resetRequested || divActive);
    final boolean shouldTurnOnDiv = divElementSelected && (resetRequested || !divActive);
    divActive = divElementSelected;
    final Option2<Integer> divEvent = shouldTurnOffDiv ? Option2.some(326) :
      shouldTurnOnDiv ? Option2.some(325) : Option2.<Integer>none();
    addEvents(events, divEvent);

    // Unlike the other categories, the on event 89 repeats on every call while an image is
    // present. When the selected element differs from the last image element, 90 is sent first.
    // For example, moving from image A to image B gives 90 then 89.
    if ((resetRequested || imageActive) && !image) {
      addEvent(events, 90);
      imageActive = false;
    } else if (image) {
      if (lastImageElement != null && lastImageElement != element) {
        addEvent(events, 90);
      }
      addEvent(events, 89);
      imageActive = true;
      lastImageElement = element;
    }
    if ((resetRequested || mathMLActive) && !mathml) {
      addEvent(events, 256);
      mathMLActive = false;
    } else if (resetRequested || !mathMLActive) {
      if (mathml) {
        addEvent(events, 255);
        mathMLActive = true;
      }
    }
    if ((resetRequested || objectActive) && !object) {
      addEvent(events, 250);
      objectActive = false;
    } else if (resetRequested || !objectActive) {
      if (object) {
        addEvent(events, 249);
        objectActive = true;
      }
    }
    if ((resetRequested || ruleActive) && !rule) {
      addEvent(events, 248);
      ruleActive = false;
    } else if (resetRequested || !ruleActive) {
      if (rule) {
        addEvent(events, 247);
        ruleActive = true;
      }
    }
    if ((resetRequested || customActive) && !custom) {
      addEvent(events, 92);
      customActive = false;
    } else if (resetRequested || !customActive) {
      if (custom) {
        addEvent(events, 91);
        customActive = true;
      }
    }

    // Cleared only after every category has checked it, so a reset affects all of them in the same
    // call.
    resetRequested = false;

    // Each tag is wrapped in spaces; {"a","p"} gives " a  p " or " p  a ", since HashSet iteration
    // order is unspecified.
    final StringBuilder tagsAsAString = new StringBuilder();
    for (final String tag : tags) {
      tagsAsAString.append(' ').append(tag).append(' ');
    }

    events.add(TextEventFactory.newEventWithObject(194, tagsAsAString.toString()));
    return events;
  }

  /**
   * The option holds zero or one type, so this adds at most one event.
   */
  private static void addEvents(final Collection<TextEvent> events, final Option2<Integer> integers) {
    for (final Integer integer : integers) {
      addEvent(events, integer);
    }
  }

  private static void addEvent(final Collection<TextEvent> events, final int type) {
    events.add(TextEventFactory.newEvent(type));
  }

  /**
   * Builds a set of lowercase tag names, so duplicates collapse. Only the first hyperlink element
   * decides between "aname" and "ahref"; both also add "a". The caret element must come from a
   * caret that is a CaretState, or the cast fails.
   */
  public static Collection<String> collectTags(final EditorPane editor) {
    final Set<String> tags = new HashSet<String>();

    List hyperlinkElements = HyperlinkEditor.getHyperlinkElements(editor);
    if (!hyperlinkElements.isEmpty()) {
      Element elm = (Element) hyperlinkElements.get(0);
      if (HyperlinkEditor.isNamedAnchor(elm.getAttributes())) {
        tags.add("aname");
        tags.add("a");
      } else {
        tags.add("ahref");
        tags.add("a");
      }
    }
    Element selectedElement = ImageUtils.getImageElement(editor);
    if (selectedElement != null) {
      if (EditLiveUtils.isCustomElement(selectedElement)) {
        tags.add("custom");
      } else {
        tags.add("img");
      }
    }
    if (MathMlEditor.isOnMathElement(editor)) {
      tags.add("mathml");
    }
    if (RuleDetector.isRuleSelected(editor)) {
      tags.add("hr");
    }
    boolean object = EditLiveUtils.findTagElement(editor, HTML.Tag.OBJECT) != null;
    if (object) {
      tags.add("object");
    }

    Element element = ((CaretState) editor.getCaret()).getCaretElement();
    if(element != null){
      // In Swing HTML documents, character-level tags are stored as HTML.Tag attribute keys, so
      // this collects them from the caret element.
      Enumeration e = element.getAttributes().getAttributeNames();
      while (e.hasMoreElements()) {
        Object key = e.nextElement();
        // IMG is skipped here and in the ancestor walk, so "img" enters the set only through the
        // ImageUtils check above.
        if (key instanceof HTML.Tag && key != HTML.Tag.IMG) {
          tags.add(key.toString().toLowerCase());
        }
      }

      Element parent = element;
      // Adds the name of every ancestor up to the root.
      while (parent != null) {
        String tagName = parent.getName().toLowerCase();
        if (!"img".equals(tagName)) {
          tags.add(tagName);
        }
        parent = parent.getParentElement();
      }
    }

    return tags;
  }

  @Override
  public final void reset() {
    resetRequested = true;
  }


}
