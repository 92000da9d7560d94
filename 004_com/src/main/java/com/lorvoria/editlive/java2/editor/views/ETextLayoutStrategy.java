package com.lorvoria.editlive.java2.editor.views;

import javax.swing.text.FlowView;

/**
 * The flow strategy the editor's paragraph strategies build on: Swing's strategy that fills each
 * row with views and breaks them where they allow.
 */
public class ETextLayoutStrategy extends FlowView.FlowStrategy {
}
