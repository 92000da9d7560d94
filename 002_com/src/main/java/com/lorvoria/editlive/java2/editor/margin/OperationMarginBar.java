package com.lorvoria.editlive.java2.editor.margin;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.graphics.GraphicsUtil;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationEvent;
import com.lorvoria.editlive.java2.editor.operation.OperationListener;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.settings.EditorConfig;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.core.OperationRunner;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.functional.core.Task;
import com.lorvoria.swing.tooltip.TooltipLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

/**
 * Bar that displays the lines on the side of the editor to mark where changes have been made.
 *
 */
public class OperationMarginBar extends TooltipLabel implements OperationListener, ActionListener {

  /**
   * The marker is drawn 5px in from the left edge and is 2px wide, so it fits inside the 10px
   * preferred width.
   */
  private static final int MARGIN_OF_REVISION_BAR = 5;

  private static final Log log = LogFactory.getLog(OperationMarginBar.class);
  private static Color markerColor = Color.black;

  /**
   * Set by the first paint and never cleared, so paint schedules a marker update only once; later
   * updates come from operation and action events.
   */
  private boolean repaintScheduled = false;

  EditorPane editor;

  private final OperationManager operationManager;
  /**
   * Rebuilt from scratch by updateMarkers; paint and getToolTipText read whatever it currently
   * holds.
   */
  private List<MarginLine> markers = new ArrayList<MarginLine>(0);

  public OperationMarginBar(final OperationManager operationManager, final EditorConfig config) {
    super();
    this.operationManager = operationManager;

    if(config.coloredBackground) {
      setBackground(new Color(0xE0DFE3));
    }
    setToolTipText("");
    setOpaque(true);
  }

  /**
   * Listens for editor actions, takes the editor's height, then computes and repaints the markers
   * straight away rather than waiting for the first paint.
   */
  public final void attach(final EditorPane editor) {
    detach();
    this.editor = editor;
    this.editor.addActionListener(this);
    setSize(getPreferredSize());
    repaintTask.perform();
  }

  /**
   * Keeps the height but drops the width to 0; with editor null, paint and the repaint task draw
   * nothing more.
   */
  public final void detach() {
    if (this.editor != null) {
      editor.removeActionListener(this);
      editor = null;
      setSize(0, getHeight());
    }
  }

  @Override
  public Dimension getPreferredSize() {
    if(editor == null) {
      return new Dimension(0, 0);
    } else {
      // 10px wide and as tall as the editor, so marker y positions match the editor's view
      // coordinates.
      return new Dimension(10, editor.getHeight());
    }
  }

  @Override
  public void paint(final Graphics g) {
    super.paint(g);
    if (editor == null) return;
    if (!repaintScheduled) {
      // the first paint also schedules a marker update
      repaintScheduled = true;
      EditorDispatch.postTask(repaintTask);
    }
    // Only the visible strip is cleared and redrawn, matching the region repaintTask asks for.
    final Rectangle visibleRect = editor.getVisibleRect();
    // clear the background
    GraphicsUtil.fillColoredRect(g, 0, visibleRect.y, getWidth(), visibleRect.height, this.getBackground());
    g.setColor(markerColor);
    for (final MarginLine marker : markers) {
      GraphicsUtil.fillRect(g, MARGIN_OF_REVISION_BAR, marker.getTop(), 2, marker.getHeight());
    }
  }

  /**
   * Holds the operation manager's lock while iterating its operations. Each operation becomes one
   * vertical line; a line that intersects an existing one is merged into it instead of being
   * added.
   */
  protected final synchronized void updateMarkers() {
    markers.clear();

    synchronized (operationManager) {
      for (Operation operation : operationManager.getOperations()) {
        try {
          // An operation whose end lies past the current document length cannot be mapped to the
          // view, so it gets no marker.
          if(operation.getEndAffectedRange() > editor.getEditorDocument().getLength()) {
            continue;
          }

          final Rectangle startRect = editor.modelToView(operation.getStartAffectedRange());
          // The end offset is exclusive, so the last affected character is end - 1; an operation
          // over 10..15 maps characters 10 and 14.
          final Rectangle endRect = editor.modelToView(operation.getEndAffectedRange() - 1);

          if(startRect != null && endRect != null) {
            final MarginLine marginLine = MarginLine.ofRectangles(startRect, endRect);
            if (markers.contains(marginLine)) continue; // don't add duplicates.

            // find overlaps AKA lines that intersect with this line.
            // if the lines intersect then set that line to be the extremities of these things. otherwise add a new line.
            boolean addNewLine = true;
            for (MarginLine overlappingLine : markers) {
              if (overlappingLine.intersectsLine(marginLine)) {
                // The merged line spans from the higher top to the lower bottom of the two lines;
                // x stays 0.
                overlappingLine.setLine(0, Math.min(overlappingLine.getY1(), marginLine.getY1()), 0,
                    Math.max(overlappingLine.getY2(), marginLine.getY2()));
                addNewLine = false;
                break;
              }
            }
            if(addNewLine) markers.add(marginLine);
          }
        } catch (BadLocationException e) {
          // A bad offset only skips this operation; the remaining operations still get markers.
          log.debug("doc length was " + editor.getEditorDocument().getLength() + ", Unable to add markers for operation " + operation,
            e);
        }
      }
    }
  }

  /**
   * Updates the markers and repaints the visible part of the bar.
   */
  private final Task repaintTask = new Task() {
    @Override
    public final void perform() {
      // Null once detached, so a task still queued after detach does nothing.
      if (editor != null) {
        updateMarkers();
        final Rectangle visibleRect = editor.getVisibleRect();
        repaint(0, visibleRect.y, getWidth(), visibleRect.height);
      }
    }
  };

  @Override
  public void operationChangeEvent(final OperationEvent event) {
    // The update is posted to EditorDispatch, not run inside the listener call.
    EditorDispatch.postTask(repaintTask);
  }

  /**
   * Retrieves the tool tip text which overriden from the super class so that nothing is shown when outside the markers.
   *
   * @param event the event.
   *
   * @return the tool tip text for the displayed line. Otherwise the super class's tool tip text.
   */
  @Override
  public String getToolTipText(final MouseEvent event) {

    //first, find the marker line the mouse is over.
    final int y = event.getY();
    MarginLine hoveredLine = null;
    for (MarginLine line : markers) {
      // Both ends are inclusive, so a mouse on the top or bottom pixel of a marker still counts as
      // over it.
      if (line.getTop() <= y && line.getTop() + line.getHeight() >= y) {
        hoveredLine = line;
        break;
      }
    }

    if (hoveredLine == null) {
      return super.getToolTipText(event);
    }
    //now, build the tool tip for that line.
    final int startOffsetOfView = editor.viewToModel(new Point(0, y));
    final int endOffsetOfView = editor.viewToModel(new Point(editor.getWidth(), y));
    return OperationRunner.toTooltipText(operationManager.getOperationsToRenderInRange(startOffsetOfView - 1,
      endOffsetOfView + 1));
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    EditorDispatch.postTask(repaintTask);
  }
}
