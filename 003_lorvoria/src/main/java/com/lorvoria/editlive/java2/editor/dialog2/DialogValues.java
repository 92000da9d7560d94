package com.lorvoria.editlive.java2.editor.dialog2;

import java.util.Map;

/**
 * A form-control dialog: whether it closed with OK, and the attributes it edited.
 */
public interface DialogValues {

    boolean isConfirmed();

    Map<Object, Object> getValues();
}
