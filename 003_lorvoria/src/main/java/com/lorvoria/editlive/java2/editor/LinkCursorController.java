/*
 * Sets the mouse cursor and tooltips for an EditorPane, follows link clicks and builds table cell
 * selections by dragging. mouseMoved maps the pointer to a document position and the views under
 * it. getCursorForPoint then picks the cursor and records overImage, overLink and the two resize
 * flags as it does so. Later click and drag events read those flags, so they reflect the most
 * recent move. A move near a cell's top edge arms whole-column selection and one near its left
 * edge arms whole-row selection. dragAnchor keeps the starting row or cell until a click or
 * release.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.editable.ContentEditableChecker;
import com.lorvoria.editlive.events.EventFactory;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.css.BorderSides;
import com.lorvoria.editlive.java2.editor.css.LengthValue;
import com.lorvoria.editlive.java2.editor.image.ImageView;
import com.lorvoria.editlive.java2.editor.table2.TableOperations;
import com.lorvoria.editlive.java2.editor.views.AnnotatableView;
import com.lorvoria.editlive.java2.editor.grid.TableView;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.core.OperationUtils;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.view.ViewUtils;
import com.lorvoria.editlive.common.CursorChangeView;
import com.lorvoria.functional.function.Supplier;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public final class LinkCursorController extends HTMLEditorKit.LinkController {
	private static final Log LOG = LogFactory.getLog(CustomHtmlEditorKit.class);
	/**
	 * True when the last hit element is an img tag; cleared by reset() and by each move that maps
	 * to a position.
	 */
	private boolean overImage;
	/**
	 * Set when the last move landed in a cell's left-edge band; clicks and drags then select whole
	 * rows starting at dragAnchor's row.
	 */
	private boolean inColumnResize;
	/**
	 * Set when the last move landed in a cell's top-edge band; clicks and drags then select whole
	 * columns between dragAnchor and the cell under the pointer.
	 */
	private boolean inRowResize;
	/**
	 * A table row during row selection or a table cell during column selection; cleared on click
	 * and release so each gesture sets its own anchor.
	 */
	private Element dragAnchor;
	/**
	 * A one-slot out parameter that viewToModel fills with the bias of the position it returns.
	 */
	private final Position.Bias[] viewBias = new Position.Bias[1];
	
	/**
	 * Set by isOverLink during the last move; mouseClicked relies on it instead of testing the
	 * link again.
	 */
	private boolean overLink;
	  
	/**
	 * Hotspots are (17,31) on the 32-pixel image and (8,15) on the small one; each cursor loads on
	 * first use only.
	 */
	private final Supplier<Cursor> downArrowCursor =
		CursorFactory.createCachedCursor("downArrow", new Point(17, 31), new Point(8, 15));
		    
	private final Supplier<Cursor> rightArrowCursor =
		CursorFactory.createCachedCursor("rightArrow", new Point(31, 16), new Point(15, 8));

	private final EditorCommandHandler commandHandler;

    public LinkCursorController(EditorCommandHandler commandHandler) {
        this.commandHandler = commandHandler;
    }
	
    /**
     * Clears only the stored bias and the image flag; overLink, the resize flags and dragAnchor
     * keep their values.
     */
    public final void reset() {
        this.viewBias[0] = null;
        this.overImage = false;
    }
    
    @Override
    public final void mouseMoved(MouseEvent event) {
        // An event another listener already handled leaves the cursor and tooltip unchanged.
        if (event.isConsumed()) return;
        EditorPane editor = (EditorPane) event.getSource();
        HTMLEditorKit kit = (HTMLEditorKit) editor.getEditorKit();

        // Cleared on every move, so an edge band seen earlier does not leave click or drag
        // selection armed at a new position.
        inColumnResize = false;
        inRowResize = false;
   		final Point eventPoint = new Point(event.getX(), event.getY());
        int pos = editor.getUI().viewToModel(editor, eventPoint, viewBias);

        // A backward-biased result refers to the character before the boundary, so the position
        // steps back one; the pos > 0 test keeps 0 from becoming -1.
        if (viewBias[0] == Position.Bias.Backward && pos > 0) pos--;
    	
        Cursor cursor = editor.getCursor();
    	String tooltip = null;
        if (pos >= 0 && editor.getDocument() instanceof HTMLDocument) {
            final Element paragraph = ((EditorDocument) editor.getDocument()).getCharacterElement(pos);
            
        	final Map<View, Shape> viewPositions = new HashMap<View, Shape>();
        	// getViewAt fills viewPositions with the views on the hit path and their allocations;
        	// the cursor and tooltip lookups below search this map.
        	View view = editor.getViewAt(eventPoint, viewPositions);
        	
            // An image hit outside of an image view gets a view created for its position.
            if (ElementUtils.getTag(paragraph) == HTML.Tag.IMG && !(view instanceof ImageView)) {
                final Shape allocation = editor.getElementAllocation(paragraph);
                // A view is created only when the pointer lies inside the image element's own
                // allocation, so a near miss keeps the original view.
                if (allocation.contains(eventPoint)) {
                    final View imageView = editor.createViewAt(pos);
                    viewPositions.put(imageView, allocation);
                    view = imageView;
                }
            }
            
        	Element link = paragraph;
        	// Only treat the element as hit when the mouse is inside the allocation of the view found.
        	if (!viewPositions.get(view).contains(event.getPoint())) {
        		link = null;
        	}
            // Cleared before getCursorForPoint recomputes them, so they stay false when nothing is
            // hit.
            overImage = false;
            overLink = false;
            // Cursor and tooltip are worked out only when something was hit; otherwise the current
            // cursor is kept and the tooltip is cleared.
            if (link != null) {
            	cursor = getCursorForPoint(event, pos, view, viewPositions, eventPoint, kit, link);
        		// Unknown custom tags take their text from the custom tag table; other elements
        		// describe the tracked operations at this position. If neither gives text, the hit
        		// views are asked.
        		tooltip = ElementUtils.isUnknownCustomTag(link)
        				? getCustomTagTooltip(commandHandler, link)
	                    : getSuggestedEditTooltip(commandHandler, pos, pos);
            	if (tooltip == null) tooltip = getToolTipFromViews(viewPositions, eventPoint);
            }
        }
        // A wait cursor set elsewhere is never replaced here, and setCursor runs only when the
        // cursor actually changes.
        if (editor.getCursor() != cursor && editor.getCursor() != Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)) {
            editor.setCursor(cursor);
        }
        // Always called, so a null tooltip hides any earlier one.
        editor.setToolTipText(tooltip);
    }

	/**
	 * Uses the element's ID attribute as the key into the custom tag table and tidies the stored
	 * text. A leading !-- and a trailing -- are stripped, then text over 50 characters is cut to
	 * 49 plus an ellipsis, so a 60-character entry ends up 50 long. Returns null when the ID is
	 * absent or not in the table.
	 */
	private static String getCustomTagTooltip(EditorCommandHandler commandHandler, Element link) {
		String tooltip = null;
		final String tagType = (String) link.getAttributes().getAttribute(HTML.Attribute.ID);
		if (tagType != null) {
			tooltip = (String) commandHandler.getCustomTagController().getCustomTags().get(tagType);
			if (tooltip != null) {
				if (tooltip.startsWith("!--")) tooltip = tooltip.substring(3);
				if (tooltip.endsWith("--")) tooltip = tooltip.substring(0, tooltip.length() - 2);
				if (tooltip.length() > 50) tooltip = tooltip.substring(0, 50-1) + '\u2026';
			}
		}
		return tooltip;
	}

	/**
	 * Describes the operations the operation manager renders between the two positions, or returns
	 * null when there are none, so the caller falls back to the views' tooltips.
	 */
	private static String getSuggestedEditTooltip(EditorCommandHandler commandHandler, int startPos, int endPos) {
		String tooltip;Collection ops = commandHandler.getStoredEditor().getOperationManager().getOperationsToRenderInRange(startPos, endPos);
		tooltip = ops.isEmpty() ? null : OperationUtils.describeOperations(ops);
		return tooltip;
	}

	@Override
	public final void mouseClicked(final MouseEvent event) {
		final HTMLDocument document = (HTMLDocument) ((JTextComponent) event.getComponent()).getDocument();
		// overLink comes from the previous mouseMoved, so a click is treated as a link click only
		// if that move found a followable link.
		if (overLink) {
		    final Element paragraph = document.getCharacterElement((
				(JTextComponent) event.getComponent()).viewToModel(event.getPoint()));
			
			final AttributeSet anchor = (AttributeSet) paragraph.getAttributes().getAttribute(HTML.Tag.A);
			if (anchor != null) {
			    final Object link = anchor.getAttribute(HTML.Attribute.HREF);
			    if (link != null) {
					// A fragment href such as #top is broadcast as a text event carrying top,
					// without the #; any other href is broadcast as a link event.
					if (link.toString().startsWith("#")) {
						final String location = link.toString().substring(1);
						commandHandler.broadcaster.broadcastEvent(new TextEvent(event, 82, location, 21));
					} else {
						commandHandler.broadcaster.broadcastEvent(EventFactory.createLinkEvent(event, link));
					}
			    }
			}
		} else if (inColumnResize || inRowResize) extendSelection(event);
		else super.mouseClicked(event);
		// Every click ends the current drag, so the next edge drag sets a fresh anchor.
		dragAnchor = null;
	}

	@Override
	public final void mouseReleased(final MouseEvent event) {
		dragAnchor = null;
		super.mouseReleased(event);
	}
	
	@Override
	public final void mouseDragged(final MouseEvent event) {
		// extendSelection casts the caret to EditorCaret, so with any other caret the inherited
		// drag handling runs instead.
		if ((inColumnResize || inRowResize) && ((JTextComponent) event.getComponent()).getCaret() instanceof EditorCaret) {
	        extendSelection(event);
			return;
		}
		super.mouseDragged(event);
	}
	
	/**
	 * Rebuilds the caret's cell selection from dragAnchor to the element under the pointer,
	 * setting dragAnchor on the first call of a gesture. Nothing changes when the pointer is not
	 * inside a row or cell.
	 */
	private void extendSelection(final MouseEvent event) {
		final JTextComponent component = (JTextComponent) event.getComponent();
		final HTMLDocument document = (HTMLDocument) component.getDocument();
		final int pos = component.viewToModel(event.getPoint());
		Element caretTarget = document.getParagraphElement(pos);
		final EditorCaret caret = (EditorCaret) component.getCaret();
		final Collection<Element> selection = new ArrayList<Element>();
		selection.addAll(caret.getSelectedCells());
		if (inColumnResize) {
			// Climbs to the enclosing table row; outside any row caretTarget ends up null and the
			// selection is left as it was.
			while (caretTarget != null
				&& caretTarget.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TR) {
				caretTarget = caretTarget.getParentElement();
			}

			if (caretTarget != null) {
				if (dragAnchor == null) dragAnchor = caretTarget;

				final Element topLeft;
				final Element bottomRight;
				// When the pointer is still in the anchor row, the corners are that row's first
				// and last cells. Otherwise they run from the anchor row's first cell to the
				// current row's last cell, and selectCellRange fills the cells between them.
				if (caretTarget == dragAnchor) {
					topLeft = caretTarget.getElement(0);
					bottomRight = caretTarget.getElement(caretTarget.getElementCount() - 1);
				} else {
					topLeft = dragAnchor.getElement(0);
					bottomRight = caretTarget.getElement(caretTarget.getElementCount() - 1);
				}

				selection.clear();
				TableOperations.selectCellRange(selection, topLeft, bottomRight);
				caret.setSelectedCells(selection);
			}
		} else if (inRowResize) {
			// Select the columns from the anchor cell to the cell under the mouse.
			final Element composite = ElementUtils.getTableCellAncestor(caretTarget);
			if (composite != null) {
				if (dragAnchor == null) {
					dragAnchor = composite;
					extendTableSelection(caret, selection, composite);
				} else if (ElementUtils.isSameTable(dragAnchor, composite)) {
					extendTableSelection(caret, selection, composite);
				}
			}
		}
	}
	
	/**
	 * selectCellRange finds the cells between the anchor and the target, then selectColumnCells
	 * adds the full column of each. Dragging across two columns therefore selects both columns
	 * whole; when the target is the anchor, only its own column is selected.
	 */
	private void extendTableSelection(
		final EditorCaret caret, final Collection<Element> selection, final Element to) {
		final Element topLeft;
		final Element bottomRight;
		if (to == dragAnchor) {
			topLeft = to;
			bottomRight = to;
		} else {
			topLeft = to;
			bottomRight = dragAnchor;
		}

		final List<Element> selectedCells = new ArrayList<Element>();
		TableOperations.selectCellRange(selectedCells, topLeft, bottomRight);
		selection.clear();
		for (Element selected : selectedCells) {
			TableOperations.selectColumnCells(selection, selected);
		}
		caret.setSelectedCells(selection);
	} 

	/**
	 * Asks each hit view for tooltip text at the pointer and stops at the first non-null answer.
	 * Which view is asked first follows HashMap order; a view that throws is logged and skipped.
	 */
	private static String getToolTipFromViews(final Map<View, Shape> viewPositions, final Point eventPoint) {
		String tooltip = null;
		final Iterator<Map.Entry<View, Shape>> entriesIter = viewPositions.entrySet().iterator();
		while (tooltip == null && entriesIter.hasNext()) {
			try {
				final View v = entriesIter.next().getKey();
				final Rectangle bounds = ViewUtils.toRectangle(viewPositions.get(v));
				tooltip = v.getToolTipText(eventPoint.x, eventPoint.y, bounds); 
			} catch (Throwable t) { 
				// Views may fail unexpectedly; log and try the next one.
				LOG.error("Error getting ToolTip text from view", t); 
			}
		}
		return tooltip;
	}

	/**
	 * Picks the cursor in priority order: the last CursorChangeView ancestor found, an
	 * AnnotatableView's cursor, a hand over a followable link, the system default over images and
	 * comments, then edge arrows in editable table cells. Along the way it sets overImage and
	 * overLink, and one resize flag.
	 */
	private Cursor getCursorForPoint(final MouseEvent event, final int pos, View view, final Map<View, Shape> viewPositions, final Point eventPoint, final HTMLEditorKit kit, final Element link) {
		Cursor cursor;
		final AttributeSet as = link.getAttributes();
		overImage = as.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMG;
		final boolean foundAnchor = as.getAttribute(HTML.Tag.A) != null;
		// An image inside a link skips the CursorChangeView search and goes on to the view and
		// link tests below.
		final List<CursorChangeView> codeViews = foundAnchor && overImage ? Collections.<CursorChangeView>emptyList() : ViewUtils.findAncestorsOfType(view, CursorChangeView.class);
		if (!codeViews.isEmpty()) {
			cursor = codeViews.get(codeViews.size() - 1).getCursorForView();
		} else {
		    final JTextComponent component = (JTextComponent) view.getContainer();
			// Later compared by reference: only if no branch replaces it can the selection-drag
			// check below apply.
			cursor = kit.getDefaultCursor();
            final Cursor viewCursor = getCursorFromViews(event, pos, eventPoint, viewPositions);
            if (viewCursor != null) {
                cursor = viewCursor;
            } else {
			    overLink = isOverLink(link, event);
			    if (overLink) {
			        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			    } else if (overImage || as.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.COMMENT) {
			        cursor = Cursor.getDefaultCursor();
			    } else if (ContentEditableChecker.isContentEditableAt((EditorDocument) view.getDocument(), pos)) {
			        View cellView = view;
			        while (cellView != null && !(cellView instanceof TableView)) {
			            cellView = cellView.getParent();
			        }
			        if (cellView != null) {
			            // Move to table cell handling.
			            final TableView cell = (TableView) cellView;
			            Shape allocation = viewPositions.get(cellView);
			            if (allocation == null) {
			                LOG.error("No allocation for view: " + cellView);
			            } else {
			                final Rectangle cellRect = allocation.getBounds();
			                // Before the band tests, the cell rectangle is adjusted for the
			                // caption and shifted by the cell's top and left CSS margins. It also
			                // moves up one pixel when borders collapse.
			                cell.adjustForCaption(cellRect);
			                view = cellView;
			                final AttributeSet cellAs = view.getAttributes();
			                if (cellAs.getAttribute(CSS.Attribute.MARGIN_TOP) != null) {
			                    cellRect.y += getCssPixels(cellAs, CSS.Attribute.MARGIN_TOP);
			                }
			                if (cellAs.getAttribute(CSS.Attribute.MARGIN_LEFT) != null) {
			                    cellRect.x += getCssPixels(cellAs, CSS.Attribute.MARGIN_LEFT);
			                }
			                if ("collapse".equals(cellAs.getAttribute(BorderSides.COLLAPSE))) {
			                    cellRect.y--;
			                }
			                if (cellRect.contains(eventPoint)) {
			                    // The top band is two pixels: with the cell top at y=100, only
			                    // y=102 and y=103 qualify, because y-1 must exceed 100. The left
			                    // band runs from the left edge to left+3. The top band is tested
			                    // first, so a corner point arms inRowResize.
			                    if (eventPoint.y <= cellRect.y + 3 && eventPoint.y - 1 > cellRect.y) {
			                        cursor = downArrowCursor.get();
			                        inRowResize = true;
			                    } else if (eventPoint.x <= cellRect.x + 3) {
			                        cursor = rightArrowCursor.get();
			                        inColumnResize = true;
			                    }
			                }
			            }
			        }
			    }
			}
			// If the mouse is over part of the current selection then show the default arrow cursor,
			// as the selection can be dragged to a new location.
			if (cursor == kit.getDefaultCursor()
				&& pos >= component.getSelectionStart()
				&& pos < component.getSelectionEnd()) {
				// The selection's drawn shape comes from the root view. A pointer inside it gets
				// the arrow cursor so the selection can be dragged; a position in the selection
				// range but outside that shape keeps the kit default.
				try {
					final Shape dragArea = component.getUI().getRootView(component).modelToView(
						component.getSelectionStart(),
						Position.Bias.Forward,
						component.getSelectionEnd(),
						Position.Bias.Forward,
						((EditorPane) component).getAllocation());
					if (dragArea != null && dragArea.contains(eventPoint)) {
						cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
					}
				} catch (BadLocationException ble) {
					// A selection the view cannot map is only logged at debug level, and the
					// chosen cursor stays.
					LOG.debug("Failed to get selection bounds.", ble);
				}
			}
		}
		return cursor;
	}
	
	/**
	 * Returns the first non-null cursor that an AnnotatableView among the hit views offers, or
	 * null if none does. Views are visited in HashMap order, and one that throws is logged and
	 * skipped.
	 */
	private static Cursor getCursorFromViews(final MouseEvent event, final int pos, final Point eventPoint, final Map<View, Shape> viewPositions) {
		Cursor cursor = null;
		final Iterator<Map.Entry<View, Shape>> entriesIter = viewPositions.entrySet().iterator();
		while (cursor == null && entriesIter.hasNext()) {
			try {
				final View v = entriesIter.next().getKey();
				if (v instanceof AnnotatableView) {
					final AnnotatableView annotatableView = (AnnotatableView) v;
					final Rectangle bounds = ViewUtils.toRectangle(viewPositions.get(v));
					cursor = annotatableView.getCursorFor(event, pos, eventPoint, bounds); 
				}
			} catch (Throwable t) { 
				// Views may fail unexpectedly; log and try the next one.
				LOG.error("Error getting cursor from view", t); 
			}
		}
		return cursor;
	}

    private boolean isOverLink(final Element link, final MouseEvent event) {
        final EditorDocument document = (EditorDocument) link.getDocument();
        final AttributeSet anchor = (AttributeSet) link.getAttributes().getAttribute(HTML.Tag.A);
        // Without an href attribute the element never counts as a link.
        if (anchor == null || anchor.getAttribute(HTML.Attribute.HREF) == null) {
            return false;
        }
        final String url = (String) anchor.getAttribute(HTML.Attribute.HREF);
        // In editable content a link is only followed with the modifier key held or when it is marked clickable.
        if (document.isWritable() && ContentEditableChecker.isContentEditableAt(document, link.getStartOffset())) {
            final AttributeSet attributeSet = link.getAttributes();
            final AttributeSet anchorSet;
            // On Mac the Alt key must be down, elsewhere the Control key, unless the anchor
            // carries the clickable marker attribute.
            if (!(attributeSet != null
                    && attributeSet.getAttribute(HTML.Tag.A) != null
                    && (anchorSet = (AttributeSet) attributeSet.getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.HREF) != null
                    && (VersionUtils.isMac(VersionInfoHolder.versionInfo) && event.isAltDown()
                        || !VersionUtils.isMac(VersionInfoHolder.versionInfo) && event.isControlDown()
                        || anchorSet.getAttribute("ephoxclickable") != null))) {
                return false;
            }
        }
        // Past the editable checks, fragment links such as #intro always count. Other URLs count
        // unless a command handler is present and its configuration turns off opening external
        // links.
        return !(commandHandler != null && !commandHandler.getConfig().wysiwygeditor_openExternalLinks())
                || url.startsWith("#");
    }
	
	/**
	 * Parses a CSS length and rounds its value, e.g. 2.6 becomes 3. Callers check that the
	 * attribute is present first, since calling toString on a missing one would throw.
	 */
	private static int getCssPixels(final AttributeSet cellAs, final CSS.Attribute styleAttribute) {
		return Math.round(LengthValue.parse(cellAs.getAttribute(styleAttribute).toString()).getValue());
	}
}
