/*
 * Declares the queries the editor makes of its open HTML document: element lookups by id, caret
 * position or body, document-level settings such as charset, styles and base URL, and helpers for
 * navigation, element info and tables.
 */
package com.lorvoria.editlive.model;

import com.lorvoria.editlive.model.table.TableManager;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public interface DocumentManager {

  boolean idExistsInDocument(String id);

  public Element getBodyElement();

  String getCharset();

  /**
   * Returned as a string; AccessibilityReportButton treats "auto" as deferring to isHeadIncluded
   * and "true" as body-only.
   */
  String getReturnBodyOnly();
  
  /**
   * @return true if the document head is part of the edited document.
   */
  boolean isHeadIncluded();

  ElementNavigator getElementNavigator(Element el);

  ElementInfo getElementInfo(Element element);

  Element getElementById(String sID);

  Element getCharacterElement(int caretPos);
  
  Element getParagraphElement(int caretPos);

  Document getDocument();

  TableManager getTableManager();

  String getStyles();

  HTML.Tag getDeclaredCustomTag(String sTag);

  String getBaseURL();
}
