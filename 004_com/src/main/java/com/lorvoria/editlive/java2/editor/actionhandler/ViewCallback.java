/*
 * Base contract for every view callback: enabling or disabling its view.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import java.util.Hashtable;

public interface ViewCallback {
  
  public void setEnabled(boolean enabled, Object view, Hashtable def, ActionHandler handler);

}
