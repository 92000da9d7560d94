/*
 * Builds a popup whose contents come from an action's sub-items, filled in lazily the first time
 * setVisible is called. Each sub-item becomes one component. An item with neither a "color" value
 * nor a name becomes a thin separator. A named item becomes a full-width text button. An item with
 * a colour becomes an 18 by 18 colour button, placed in GridBagLayout rows of at most ten. The
 * needsBuild flag makes the build run once per menu, and supplier hands out a fresh, unbuilt menu
 * on each call.
 */
package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.toolbar.button.TextToolButton;
import com.lorvoria.editlive.paint.PaintUtils;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.h.c.a.Maybe;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * Creates a popup menu from an Action's sub-items.
 */
public final class ActionPopupMenu extends JPopupMenu {

    private static final Dimension BUTTON_SIZE = new Dimension(18, 18);

    private final LorvoriaAction action;
    /**
     * Cleared after the first build so later show and hide calls reuse the components already
     * added.
     */
    private boolean needsBuild = true;

    public ActionPopupMenu(LorvoriaAction action) {
        this.action = action;
        ComponentFactory.applyOrientation(this);
        setLayout(new GridBagLayout());
    }

    /**
     * Each get call creates a new menu, so each one runs its own build on first show.
     */
    public static Supplier<JPopupMenu> supplier(final LorvoriaAction action) {
        return new Supplier<JPopupMenu>() {
            public JPopupMenu get() {
                return new ActionPopupMenu(action);
            }
        };
    }

    public void setVisible(boolean b) {
        if (needsBuild) {
            final List subItems = action.getSubItems();

            // createConstraints returns a new object per call, so the insets set here don't reach
            // the text button constraints.
            GridBagConstraints separatorConstraints = createConstraints();
            separatorConstraints.insets = new Insets(7, 0, 7, 0);

            GridBagConstraints textButtonConstraints = createConstraints();

            // One constraints object is reused for every colour button; GridBagLayout copies
            // constraints when a component is added, so changing gridwidth later doesn't affect
            // buttons already placed.
            GridBagConstraints colorButtonConstraints = new GridBagConstraints();
            colorButtonConstraints.anchor = GridBagConstraints.LINE_START;

            // column is the position within the current colour row, from 1 to 10, and buttonCount
            // numbers colour buttons only, giving the names button0, button1 and so on.
            int column = 1;
            int buttonCount = 0;

            for (int i = 0; i < subItems.size(); i++) {
                LorvoriaAction actionAt = (LorvoriaAction) subItems.get(i);
                // true when there is no next item or the next item is not a colour
                boolean isLastInRow = (i + 1 < subItems.size() ? Maybe.some(subItems.get(i + 1)) : Maybe.none())
                        .mapOrElse(new Function() {
                            public Object apply(Object actionCandidate) {
                                return ((LorvoriaAction) actionCandidate).getValue("color") == null;
                            }
                        }, true);
                if (actionAt.getValue("color") == null) {
                    if (actionAt.getValue(Action.NAME) == null) {
                        JPopupMenu.Separator separator = new JPopupMenu.Separator();
                        SwingUtil.setFixedSize(separator, new Dimension(2, 2));
                        this.add(separator, separatorConstraints);
                    } else {
                        TextToolButton textToolButton = new TextToolButton(actionAt);
                        this.add(textToolButton, textButtonConstraints);
                    }
                } else {
                    ColorActionButton colorButton = new ColorActionButton(actionAt);
                    SwingUtil.setFixedSize(colorButton, BUTTON_SIZE);
                    colorButton.setName("button" + buttonCount++);
                    // at most ten colour buttons per row; a row also ends before a non-colour item
                    if (column != 10 && !isLastInRow) {
                        colorButtonConstraints.gridwidth = 1;
                        column++;
                    } else {
                        colorButtonConstraints.gridwidth = GridBagConstraints.REMAINDER;
                        column = 1;
                    }
                    this.add(colorButton, colorButtonConstraints);
                }
            }

            needsBuild = false;
        }

        super.setVisible(b);
    }

    private static GridBagConstraints createConstraints() {
        GridBagConstraints separatorConstraints = new GridBagConstraints();
        separatorConstraints.anchor = GridBagConstraints.CENTER;
        separatorConstraints.weightx = 1;
        separatorConstraints.gridx = 0;
        separatorConstraints.fill = GridBagConstraints.HORIZONTAL;
        separatorConstraints.gridwidth = GridBagConstraints.REMAINDER;
        return separatorConstraints;
    }

    protected void paintComponent(Graphics g) {
        PaintUtils.fillRect(g, g.getClipBounds(), getBackground());
    }
}
