/*
 * Builds a popup of color swatch buttons in a four-column grid, with a button below that asks for
 * the color dialog through a command registered with the ActionHandler. The swatches and the
 * dialog button all use this class as their action and mouse listener. Hovering paints a selection
 * highlight, and a click hides the popup and forwards the same event to the handler, which tells a
 * swatch pick from the dialog request by its action command. Swatch text is parsed as a CSS color;
 * text that doesn't parse becomes the button label instead.
 */
package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.languages.Languages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.html.StyleSheet;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

public class ColorPopupMenu extends JPopupMenu implements ActionListener, MouseListener
{
	private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.color.ColorPopupMenu");
	/**
	 * Set as minimum, preferred and maximum size, so every swatch asks for the same 22x22 cell.
	 */
	private final static Dimension swatchSize = new Dimension(22, 22);

	private Color defaultColor = new Color(15, 15, 15);
	
	private JPanel swatchPanel = new JPanel();
	private ActionListener actionListener;

	/**
	 * Button that keeps its color string as text and, when the string parses, paints a filled
	 * square of that color over its normal rendering.
	 */
	protected static class ColorSwatchButton extends JButton
	{
		private String text;
		private Color color;
		private final ColorPopupMenu outer;
		
		public ColorSwatchButton(ColorPopupMenu outer, String text)
		{
			this.outer = outer;
			this.text = text;
			
			try
			{
				color = new StyleSheet().stringToColor(text);
			}
			catch(Exception e)
			{
				log.trace("Couldn't parse color: " + text, e);
			}
			if (color == null)
			{
				setText(text);
			}
		}
		
		/**
		 * Returns the color string given at construction even when no label was set, so a listener
		 * that reads the event source's text gets the swatch value.
		 */
		public String getText()
		{
			return text;
		}
		
		public void paint(Graphics g)
		{
			// Painting the button first lets the hover background show as a three-pixel frame
			// around the color square.
			super.paint(g);
			
			if (color!=null)
			{
				g.setColor(color);
				Rectangle clipBounds = g.getClipBounds();
				// Relative to the button's own bounds, so a 22x22 button fills 16x16
				// starting at (3,3).
				g.fillRect(3, 3, getWidth()-6, getHeight()-6);
			}
		}
		
	}

	/**
	 * Last button the mouse entered; kept so that setVisible(false) can clear its highlight even
	 * if no mouse-exit event arrives as the popup closes.
	 */
	private JButton hoveredButton = null;

	public ColorPopupMenu(ActionHandler actionListener, List swatches, String command)
	{
		super();
		
		this.actionListener = actionListener;
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// Zero rows means as many rows as needed, so ten swatches fill three rows of four.
		swatchPanel.setLayout(new GridLayout(0,4));
		
		// Create a button for each color swatch.  Make the color name its label.
		for (Iterator iterator = swatches.iterator(); iterator.hasNext();)
		{
			// Each list element must be a String array with the color text at index 1; any other
			// element fails with a cast or index exception.
			String[] color = (String[])iterator.next();

			String colorName = color[1];
			ColorSwatchButton button = new ColorSwatchButton(this,colorName);

			// Every swatch shares this one command, which keeps swatches apart from the dialog
			// button's registered command.
			button.setActionCommand(command);
			addSwatch(button);
		}

		// Add the swatch panel
		add(swatchPanel);

		// Add the Button
		Box buttonBox = Box.createHorizontalBox();
		JButton choose;
		Hashtable dialogArgs = new Hashtable();
		dialogArgs.put("name", "color");
		// The handler returns the command string it will recognise as a request to open the color
		// dialog.
		String dialogCommand = actionListener.register(dialogArgs);
		choose = new JButton(Languages.getString(299));
		choose.addActionListener(this);
		choose.setActionCommand(dialogCommand);
		choose.setBorderPainted(false);
		choose.addMouseListener(this);
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(choose);
		buttonBox.add(Box.createHorizontalGlue());
		add(buttonBox);
	}
	
	private void addSwatch(JButton swatch)
	{
		swatch.addActionListener(this);
		swatch.addMouseListener(this);
		swatch.setBorderPainted(false);
		swatch.setMinimumSize(swatchSize);
		swatch.setPreferredSize(swatchSize);
		swatch.setMaximumSize(swatchSize);
		// Replaces the look-and-feel UI on each swatch with the basic button UI.
		swatch.setUI((ButtonUI) BasicButtonUI.createUI(swatch));

		// make sure that since JRE1.4 this button does not
		// get keyboard focus on windows.
		if(EditorCommandHandler.minorJavaVersion >= 4 && System.getProperty("os.name").toLowerCase().indexOf("windows") != -1)
		  swatch.setFocusable(false);

		swatchPanel.add(swatch);
	}

	public void mouseClicked(MouseEvent evt)
	{
	}
	
	public void mousePressed(MouseEvent evt)
	{
	}
	
	public void mouseReleased(MouseEvent evt)
	{
	}

	public void mouseEntered(MouseEvent evt)
	{
		// Both the swatches and the dialog button are registered here; any other source is only
		// reported on standard error.
		if (evt.getSource()instanceof JButton)
		{
			JButton button = (JButton) evt.getSource();
			hoveredButton=button;
			button.setBackground(UIManager.getColor("Tree.selectionBackground"));
			button.setForeground(UIManager.getColor("Tree.selectionForeground"));
	
		}
		else
			System.err.println("No: " + evt.getSource());
	}
	
	public void mouseExited(MouseEvent evt)
	{
		if (evt.getSource() instanceof JButton)
		{
			JButton button = (JButton) evt.getSource();
			// Null resets the colors so they are inherited from the parent again.
			button.setBackground(null);
			button.setForeground(null);
		}
	}
	
	public void setVisible(boolean newValue)
	{
		if ((!newValue)&&(hoveredButton!=null))
		{
			JButton button = hoveredButton;
			button.setBackground(null);
			button.setForeground(null);
		}

		super.setVisible(newValue);
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		// The popup is hidden before the event is forwarded, so it is already gone when the
		// handler acts, for example when it opens the color dialog.
		this.setVisible(false);

		if (actionListener != null)
			actionListener.actionPerformed(actionEvent);
	}
}
