/*
 * Attaches four media checkpoints to each element whose tag is the custom VIDEO tag: captions,
 * audio description, real-time captions and media alternatives. Any other element yields an empty
 * list. The class holds no state and ignores both showCaptionIssues and its configuration.
 */
package com.lorvoria.editlive.plugins.accessibility.rules;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.htmlparse.CustomTag;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.Checkpoint;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.WcagAaCheckpoints;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.WcagCheckpoints;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

/**
 * Reports the media checkpoints on video elements.
 */
public final class FrameElementCheck implements AccessibilityCheck{

  @Override
  public final List<CheckResult> check(Element element,
      DocumentManager dm,
      Charset sourceFileCharset,
      boolean showCaptionIssues) throws BadLocationException {

    // media checkpoints on video
    if (dm.getElementInfo(element).getTag()== CustomTag.VIDEO) {
      // The four checkpoints are handed to Checkpoint.findIssues together, and it decides which of
      // them produce entries.
      return Checkpoint.findIssues(element, (
        WcagCheckpoints.captionsCheckpoint()), WcagCheckpoints.audioDescription(),
        WcagAaCheckpoints.captionsRealTime(), WcagAaCheckpoints.mediaAlternatives());
    }
    return Collections.emptyList();
  }

  @Override
  public final List<CheckResult> checkEnd(DocumentManager dm,
      boolean showCaptionIssues) throws BadLocationException {
    // Every result is produced per element, so nothing is left for the end pass.
    return Collections.emptyList();
  }

  @Override
  public final void configure(ConfigItem cfg) {

  }
}
