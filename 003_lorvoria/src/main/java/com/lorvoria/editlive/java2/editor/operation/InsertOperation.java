/*
 * Appends a text fragment after the last block of the document body by rebuilding that block's
 * HTML. apply records the affected range and builds the new markup right away. It hands the
 * setOuterHTML call to a TaskQueue, so the document changes only when that queued task runs.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorHtmlWriter;
import com.lorvoria.editlive.tasks.TaskQueue;
import com.lorvoria.core.task.ThrowingTask;

import java.io.IOException;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class InsertOperation extends SpanOperation
   {
      private static final Log log = LogFactory.getLog(InsertOperation.class);
      private final TaskQueue queue;
      private final String text;

      public InsertOperation(final TaskQueue queue, String text)
      {
         this.text = text;
         this.queue = queue;
      }

      public final boolean apply(final EditorDocument document) throws BadLocationException
      {
         try
         {
            // The operation is flagged as applied before any lookup, so it stays flagged even if a
            // later step fails.
            setApplied(true);
            Element root = document.getDefaultRootElement();
            final Element bodyElement = ElementUtils.findFirstChildWithTag(HTML.Tag.BODY, root);
            final Element toChange = bodyElement.getElement(bodyElement.getElementCount() - 1);
            // The range starts at the body's end offset and is one character long.
            this.setStartAffectedRange(bodyElement.getEndOffset());
            this.setEndAffectedRange(1);
            final String initialHtml = EditorHtmlWriter.getElementHtml(toChange);
            final String concat;
            // An implied block has no tag of its own, so its HTML is wrapped in a paragraph before
            // the text is added.
            if (ElementUtils.isImplied(toChange))
            {
               concat =  new StringBuilder().append("<p>").append(initialHtml).append("</p>").append(text).toString();
            }
            else
               concat = initialHtml + text;
            queue.enqueue(new ThrowingTask<Exception>()
            {
               public void run() throws IOException, BadLocationException
               {
                  document.setOuterHTML(toChange, concat);
               }
            });
         }
         catch (Exception e)
         {
            // A failure while building the markup is logged, and apply still returns true.
            log.error("Error while inserting a <br />.", e);
         }
         return true;
      }

      public String toString()
      {

         return "InsertOperation. Insert: " + text + "  Start offset: " + getStartAffectedRange() + " End offset: " + endOffset;
      }
   }
