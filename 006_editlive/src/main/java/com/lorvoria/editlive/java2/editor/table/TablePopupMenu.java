package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.ui.PopupButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * The table wizard's drop-down: a grid of cells in which the mouse picks a table size. A click in
 * the grid, or the release that ends a drag from the toolbar button, fires the action with a
 * Dimension as the event source (width = columns, height = rows).
 */
public class TablePopupMenu extends JPopupMenu implements PopupButton.PopupButtonMenu {
    private static final int ROWS = 8;
    private static final int COLUMNS = 10;
    private static final int CELL = 16;

    private final LorvoriaAction _action;
    private final JLabel _sizeLabel = new JLabel(" ", JLabel.CENTER);
    private final JComponent _grid = new JComponent() {
        protected void paintComponent(Graphics g) {
            for (int row = 0; row < ROWS; row++) {
                for (int col = 0; col < COLUMNS; col++) {
                    g.setColor(row < _rows && col < _columns ? getBackground().darker() : Color.white);
                    g.fillRect(col * CELL + 1, row * CELL + 1, CELL - 2, CELL - 2);
                    g.setColor(Color.gray);
                    g.drawRect(col * CELL + 1, row * CELL + 1, CELL - 2, CELL - 2);
                }
            }
        }
    };
    private int _rows;
    private int _columns;
    private boolean _draggedFromButton;

    public TablePopupMenu(LorvoriaAction action) {
        _action = action;
        setLayout(new BorderLayout());
        _grid.setPreferredSize(new Dimension(COLUMNS * CELL + 1, ROWS * CELL + 1));
        add(_grid, BorderLayout.CENTER);
        add(_sizeLabel, BorderLayout.SOUTH);
        MouseInputAdapter mouse = new MouseInputAdapter() {
            public void mouseMoved(MouseEvent e) {
                select(e.getX(), e.getY());
            }

            public void mouseReleased(MouseEvent e) {
                select(e.getX(), e.getY());
                insert();
            }
        };
        _grid.addMouseListener(mouse);
        _grid.addMouseMotionListener(mouse);
    }

    /** Takes the drag and release events of the toolbar button, given in this menu's coordinates. */
    public void handleMouseEvent(MouseEvent e) {
        MouseEvent gridEvent = SwingUtilities.convertMouseEvent(this, e, _grid);
        if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
            _draggedFromButton = true;
            select(gridEvent.getX(), gridEvent.getY());
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED && _draggedFromButton) {
            _draggedFromButton = false;
            select(gridEvent.getX(), gridEvent.getY());
            insert();
        }
    }

    private void select(int x, int y) {
        boolean inside = x >= 0 && y >= 0 && x < COLUMNS * CELL && y < ROWS * CELL;
        _columns = inside ? x / CELL + 1 : 0;
        _rows = inside ? y / CELL + 1 : 0;
        _sizeLabel.setText(inside ? _rows + " x " + _columns : " ");
        _grid.repaint();
    }

    private void insert() {
        setVisible(false);
        if (_rows > 0 && _columns > 0) {
            _action.actionPerformed(new ActionEvent(new Dimension(_columns, _rows), ActionEvent.ACTION_PERFORMED, null));
        }
        select(-1, -1);
    }
}
