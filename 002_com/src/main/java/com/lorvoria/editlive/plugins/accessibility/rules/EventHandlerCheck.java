/*
 * Reports a keyboard-access issue for elements that carry a mouse or keyboard event handler.
 * Object, applet and script elements get a fixed pair of Section 508 checkpoints instead, without
 * the handler scan. When showCaptionIssues is set, elements with no BODY ancestor yield nothing.
 * The class holds no state, so one instance can serve any number of elements.
 */
package com.lorvoria.editlive.plugins.accessibility.rules;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ElementInfo;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.Checkpoint;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.Section508Checkpoints;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.WcagCheckpoints;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Check for elements which have an OnEvent Handler attached. Object, applet
 * and script elements are exempt from the handler scan. This will detect
 * event handlers such as OnClick, OnMouseDown, etc.
 *
 */
public final class EventHandlerCheck implements AccessibilityCheck {
  
  @Override
  public final List<CheckResult> check(Element element, DocumentManager dm, 
      Charset sourceFileCharset, boolean showCaptionIssues) throws BadLocationException {

    // With the flag off, elements outside BODY are checked like any other.
    if (showCaptionIssues) {
      Element bodyAnc = dm.getElementNavigator(element).getAncestorWithTag(HTML.Tag.BODY);
      if (bodyAnc == null) return Collections.emptyList();
    }

    final ElementInfo info = dm.getElementInfo(element);
    final HTML.Tag elementTag;
    // The tag is read once into elementTag. This branch returns before the handler scan, so these
    // elements never get the keyboard-access issue.
    if ((elementTag = info.getTag()) == HTML.Tag.OBJECT || elementTag == HTML.Tag.APPLET ||
        info.isScriptTag()) {
      // embedded objects and scripts are reported without scanning for handlers
      return Checkpoint.findIssues(element,(
        Section508Checkpoints.languageAttribute()),
        Section508Checkpoints.linkText()); 
    }

    final String [] eventHandlers = {"onclick", "onmousedown", "onmouseup", "onmouseover", "onmouseout",
        "onkeyup", "onkeydown", "onkeypress", "ondblclick"};
    final AttributeSet attrib = element.getAttributes();
    for (String eventH : eventHandlers) {
      AttributeSet as;
      // A handler may sit on the element itself, or in the nested attribute set that Swing's HTML
      // model stores under an A or SPAN tag key. The first handler found returns at once, so an
      // element with both onclick and onkeyup still yields a single keyboard-access result.
      if (attrib.getAttribute(eventH) != null || 
          ((as=(AttributeSet) attrib.getAttribute(HTML.Tag.A))!=null && as.getAttribute(eventH)!=null) ||
          ((as=(AttributeSet) attrib.getAttribute(HTML.Tag.SPAN))!=null && as.getAttribute(eventH)!=null)) {
        return WcagCheckpoints.keyboardAccess().issuesFor(element);
      }
    }
    return Collections.emptyList();
  }

  @Override
  public final List<CheckResult> checkEnd(DocumentManager dm, boolean showCaptionIssues) throws BadLocationException {
    // All results come from check, so the end-of-document pass adds none.
    return Collections.emptyList();
  }

  @Override
  public final void configure(ConfigItem cfg) { }
}
