/*
 * Maps certain element kinds to fixed checkpoints: blink and marquee custom tags on content
 * elements, scripts, meta refresh tags, objects and applets, and GIF or PNG images. The branches
 * are tried in order, and the first match decides the whole result, so an element matches at most
 * one rule. showCaptionIssues limits scripts to those inside BODY and enables the meta refresh
 * rule. The other rules ignore it, and the class holds no state.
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

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Reports blink and marquee elements, scripts, meta refresh elements whose
 * content has no ';', objects and applets, and GIF or PNG images.
 *
 */

public final class ObsoleteElementCheck implements AccessibilityCheck {
  
  @Override
  public final List<CheckResult> check(Element element,
      DocumentManager dm,
      Charset sourceFileCharset,
      boolean showCaptionIssues) throws BadLocationException {

    // blink and marquee are declared custom tags held on content elements
    ElementInfo info = dm.getElementInfo(element);
    HTML.Tag t;
    // The custom tag is looked up by name through the document manager and used as an attribute
    // key on the CONTENT element. Blink yields two checkpoints, while marquee yields only one.
    if ((t=info.getTag())== HTML.Tag.CONTENT
      && element.getAttributes().getAttribute(dm.getDeclaredCustomTag("blink"))!=null) {
     return Checkpoint.findIssues(element,(
        WcagCheckpoints.threeFlashes()), Section508Checkpoints.errorMessages());
    } else if (t== HTML.Tag.CONTENT
            && element.getAttributes().getAttribute(dm.getDeclaredCustomTag("marquee"))!=null) {
     return Checkpoint.findIssues(element, Section508Checkpoints.errorMessages());
    } else if (info.isScriptTag()) {
      if (showCaptionIssues) {
        Element bodyAnc = dm.getElementNavigator(element).getAncestorWithTag(HTML.Tag.BODY);
        if (bodyAnc == null) return Collections.emptyList();
      }
      return Checkpoint.findIssues(element,(WcagCheckpoints.timingAdjustable()));
      }
      else
    if (showCaptionIssues && t==HTML.Tag.META &&
        "refresh".equalsIgnoreCase((String)element.getAttributes().getAttribute(HTML.Attribute.HTTPEQUIV))) {
      String content = (String)element.getAttributes().getAttribute(HTML.Attribute.CONTENT);
        // For example, content "5; url=next.html" contains ';' and is skipped. Content "5", or no
        // content at all, reports noKeyboardTrap.
        if (content!=null && content.indexOf(';')>=0)
          return Collections.emptyList();
      return WcagCheckpoints.noKeyboardTrap().issuesFor(element);
    } else if (t==HTML.Tag.OBJECT || t==HTML.Tag.APPLET) {
      return WcagCheckpoints.pauseStopHide().issuesFor(element);
    } else if (t==HTML.Tag.IMG) {
      // A missing src becomes "null". The suffix test is case-sensitive, so "photo.GIF" is not
      // reported.
      String src = String.valueOf(element.getAttributes().getAttribute(HTML.Attribute.SRC));
      if (src.endsWith(".gif") || src.endsWith(".png")) {
        // only GIF and PNG sources are reported
        return Section508Checkpoints.skipNavigation().issuesFor(element);
      }
    }
    return Collections.emptyList();
  }

  @Override
  public final List<CheckResult> checkEnd(DocumentManager dm, boolean showCaptionIssues) throws BadLocationException {
    return Collections.emptyList();
  }

  @Override
  public final void configure(ConfigItem cfg) {
  }
}
