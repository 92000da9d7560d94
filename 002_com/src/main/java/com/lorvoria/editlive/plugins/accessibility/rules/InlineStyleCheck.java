/*
 * Reports the timing and blinking-content checkpoints once, on the first element that shows any
 * style use. Style use means a non-empty style list on the HTML root, a stylesheet LINK, a STYLE
 * element, or " style=" in the attribute text. A per-instance flag records the hit, so every later
 * call returns nothing.
 */
package com.lorvoria.editlive.plugins.accessibility.rules;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.Checkpoint;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.Section508Checkpoints;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.WcagCheckpoints;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class InlineStyleCheck implements AccessibilityCheck {

  /**
   * This flag is set on the first hit and never cleared here, so an instance reports at most one
   * element over its lifetime.
   */
  private boolean styleFound=false;

  @Override
  public final List<CheckResult> check(Element element,
      DocumentManager dm, Charset sourceFileCharset, boolean showCaptionIssues) throws BadLocationException {
    // don't search for these multiple times, one issue is all we need
    if (styleFound) return Collections.emptyList();

    if (showCaptionIssues) {
      Element bodyAnc = dm.getElementNavigator(element).getAncestorWithTag(HTML.Tag.BODY);
      if (bodyAnc == null) return Collections.emptyList();
    }

    final HTML.Tag elementTag = dm.getElementInfo(element).getTag();
    boolean hasInlineStyle=false;
    if (elementTag==HTML.Tag.HTML) {
      // For the root HTML element, the test is whether the document manager holds any styles, not
      // what the element's own attributes contain.
      hasInlineStyle = !dm.getStyles().isEmpty();
    } else if (elementTag==HTML.Tag.LINK && "stylesheet".equalsIgnoreCase(String.valueOf(element.getAttributes().getAttribute(HTML.Attribute.REL)))) {
      hasInlineStyle = true;
    } else if (elementTag==HTML.Tag.STYLE) {
      hasInlineStyle = true;
    } else if (dm.getElementInfo(element).getAttributesAsString().contains(" style=")) {
      hasInlineStyle = true;
    }
    if (hasInlineStyle) {
      // The flag is set before returning, so the next call skips the whole scan.
      styleFound = true;

      return Checkpoint.findIssues(element,(
        WcagCheckpoints.timingCheckpoint()), Section508Checkpoints.blinkingContent());
    }

    return Collections.emptyList();
  }

  @Override
  public final List<CheckResult> checkEnd(DocumentManager dm, boolean showCaptionIssues) throws BadLocationException {
    return Collections.emptyList();
  }
  @Override
  public final void configure(ConfigItem cfg) { }
}
