/*
 * Builds a consumer that empties the internal changes list of a Swing styled document's element
 * buffer, or one that does nothing when reflection cannot find that field.
 */
package com.lorvoria.editlive.util.core.workaround;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.functional.Actions;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;

import java.lang.reflect.Field;

import javax.swing.text.DefaultStyledDocument;

public final class DocumentLeakFix {
  static final Log log = LogFactory.getLog(DocumentLeakFix.class);

  private DocumentLeakFix() {
  }

  /**
   * Looked up once at class load; an empty option makes leakFixer return the no-op consumer.
   */
  private static final Option2<Field> changesField = com.lorvoria.reflect.Reflection.findField(DefaultStyledDocument.ElementBuffer.class, "changes");

  public static Consumer<Object> leakFixer() {
    return changesField.mapOr(new Function<Field, Consumer<Object>>() {
      public final VectorClearer apply(Field field) {
        return new VectorClearer(field);
      }
    }, Actions.<Object>noOpConsumer());
  }
}
