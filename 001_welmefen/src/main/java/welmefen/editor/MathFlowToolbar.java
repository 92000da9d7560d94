package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import welmefen.app.StyleEditorPanel;

/**
*	Custom JPanel which wraps ConfigToolbar, StylesToolbar and ButtonToolbar together.
*/
public class MathFlowToolbar extends JPanel {
	private ConfigToolbar palletteToolbar;
	private ButtonToolbar buttonToolbar;
	/**
	 * Null when the styles toolbar is disabled. The style methods then do nothing.
	 */
	private StylesToolbar stylesToolbar;
	private JToolBar miniToolbar;
	/**
	 * Cleared when running in an applet, so paintComponent then draws no separator lines.
	 */
	private boolean doBorder = true;


/** Initialize and compose new toolbar
*
* @param editorPanel StyleEditorPanel
* @param win Window
* @param bgc Color
* @param el boolean
*/
	public MathFlowToolbar(StyleEditorPanel editorPanel, Window win, Color bgc,  boolean el) {
		setBorder(BorderFactory.createEmptyBorder(2,0,2,0));
		setLayout(new BorderLayout());
		setBackground(bgc);
		// If the applet check throws, the exception is ignored and the border stays on.
		try	{
			if( editorPanel.isRunningInApplet()) {
				doBorder = false;
			}
		} catch (Exception e) {}
		palletteToolbar = new ConfigToolbar(editorPanel, win, bgc);
		add(palletteToolbar, BorderLayout.NORTH);
		// With styles enabled, a non-floating JToolBar holds both the styles and button toolbars.
		// Otherwise the ButtonToolbar itself serves as the mini toolbar.
		if (editorPanel.isStylesToolbarEnabled()) {
			miniToolbar = new JToolBar();
			miniToolbar.setBackground(bgc);
			miniToolbar.setFloatable(false);
			stylesToolbar = new StylesToolbar(editorPanel, bgc, el);
			buttonToolbar = new ButtonToolbar(editorPanel, bgc);
			miniToolbar.add(stylesToolbar);
			miniToolbar.add(buttonToolbar);
		}
		else {
			buttonToolbar = new ButtonToolbar(editorPanel, bgc);
			miniToolbar = buttonToolbar;
		}
		// Both branches set miniToolbar, so only view 0 decides whether it is shown at first.
		// addMiniToolbar and removeMiniToolbar toggle it later.
		if (editorPanel.getCurrentView() == 0 && miniToolbar != null) {
			add(miniToolbar, BorderLayout.SOUTH);
		}
	}

/**
*	Draws the border and background
*/
	protected void paintComponent(Graphics g) {
		// Fills the whole area itself and restores the caller's color afterwards. The superclass
		// painting is not called.
		Color tmp = g.getColor();
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());

		if(doBorder) {
			g.setColor(getBackground().brighter());
			// Light line along the bottom edge and dark line along the top.
			g.drawLine(0, getSize().height-1, getSize().width, getSize().height-1);
			g.setColor(getBackground().darker());
			g.drawLine(0, 0, getSize().width, 0);
		}
		g.setColor(tmp);
	}	/**     * Returns palette toolbar     * @return ConfigToolbar     */	public ConfigToolbar getPalletteToolbar() {		return palletteToolbar;	}	/**     * Removes the mini toolbar from this panel     */	public void removeMiniToolbar() {		remove(miniToolbar);	}	/**     * Adds the mini toolbar to this panel     */	public void addMiniToolbar() {		add(miniToolbar, BorderLayout.SOUTH);	}	/**	*	Disables the Paste button of ButtonToolbar	*/	public void disablePasteButton() {		if(buttonToolbar != null)			buttonToolbar.disablePasteButton();	}	/**	*	Enables the Paste button of ButtonToolbar	*/	public void enablePasteButton() {		if(buttonToolbar != null)			buttonToolbar.enablePasteButton();	}	/**	*	Disables the Undo button of ButtonToolbar	*/	public void disableUndoButton() {		if(buttonToolbar != null)			buttonToolbar.disableUndoButton();	}	/**	*	Enables the Undo button of ButtonToolbar	*/	public void enableUndoButton() {		if(buttonToolbar != null)			buttonToolbar.enableUndoButton();	}	/**	*	Disables the Cut button of ButtonToolbar	*/	public void disableCutButton() {		if(buttonToolbar != null)			buttonToolbar.disableCutButton();	}	/**	*	Enables the Cut button of ButtonToolbar	*/	public void enableCutButton() {		if(buttonToolbar != null)			buttonToolbar.enableCutButton();	}	/**	*	Disables the Copy button of ButtonToolbar	*/	public void disableCopyButton() {		if(buttonToolbar != null)			buttonToolbar.disableCopyButton();	}	/**	*	Enables the Copy button of ButtonToolbar	*/	public void enableCopyButton() {		if(buttonToolbar != null)			buttonToolbar.enableCopyButton();	}	/**	*	Updates the StylesToolbar	*/	public void updateStylesToolbar(String s) {		if(stylesToolbar != null)			stylesToolbar.updateSelected(s);	}	/**	*	Adds a style to StylesToolbar	*/	public void addStylesToolbarEntry(String s) {		if(stylesToolbar != null)			stylesToolbar.addStyleEntry(s);	}	/**	*	Removes a style from StylesToolbar	*/	public void removeStylesToolbarEntry(String s) {		if(stylesToolbar != null)			stylesToolbar.removeStyleEntry(s);	}
}
