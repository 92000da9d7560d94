/*
 * Joins Swing's mutable attribute set contract with direct access to the backing list.
 */
package com.lorvoria.editlive.java2.editor.attributes.adapter;

import javax.swing.text.MutableAttributeSet;

public interface AttributeSetListAdapter extends MutableAttributeSet, AslAccessor {

}
