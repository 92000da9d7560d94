/*
 * Opens an Insert HTML dialog when the editor raises the "InsertHTML" custom action, and passes
 * the dialog's text to the bean for insertion at the cursor. editorInitialized must run first: it
 * sets the action's toolbar button, registers this plugin for editor events so raiseEvent is
 * called, and adds an enabled filter to the action. showDialog builds a new dialog on every call,
 * and that dialog calls back into insertHtmlFragment.
 */
package com.lorvoria.editlive.plugins.insertHTML;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.inlinetoolbar.ButtonSettingsMap;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.Plugin;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class InsertHTML extends SafeLoadingPlugin implements EventListener, Plugin
{
  private static final Log log = LogFactory.getLog(InsertHTML.class);
  boolean _inited;
  private static final String INSERT_HTML = "InsertHTML";

  public InsertHTML(final ELJBean bean)
  {
    super(bean, "7.2", "insertHTML");
    log.debug("Loading insertHTML plugin version 7.5.2.13");
  }

  public void raiseEvent(final TextEvent event)
  {
    // Only the InsertHTML action is acted on; any other event is left unhandled.
    if (event.isRaiseEventAction(INSERT_HTML))
    {
        log.debug("InsertHTML Custom Event raised");
        showDialog();
        event.setHandled(true);
    }
  }

  public JDialog createDialog()
  {
    // The owner frame comes from the editor pane, so the dialog belongs to the editor's window;
    // the dialog reads the clipboard while it is being built.
    return new InsertHTMLDialog(JOptionPane.getFrameForComponent(getEditorPane()), this);
  }

  /**
   * Nothing is cached, so each call makes and shows a fresh dialog.
   */
  JDialog showDialog()
  {
    log.debug("Displaying dialog");
    JDialog dialog = createDialog();
    dialog.setVisible(true);
    return dialog;
  }

  public void insertHtmlFragment(final String htmlText)
  {
    getBean().insertHTMLAtCursor(htmlText);
  }

    protected void editorInitialized()
    {
        Translator translator = new Translator(getClass());
        ELJBean bean = getBean();
        ActionController actionController = bean.getActionController();
        // Sets the icon and translated label for the action's toolbar button.
        actionController.updateAction(INSERT_HTML, new ButtonSettingsMap(getClass(), "add_html_16.png", translator.getString(2), null));

        {
            EventBroadcaster eventBroadcaster = this.getBean().getEventBroadcaster();
            eventBroadcaster.registerBeanEditorListener(this);
            LorvoriaAction action = actionController.getAction(INSERT_HTML);
            // The enabled filter is added only when the action exists; registering it as an editor
            // listener lets it receive the same events as the plugin.
            if (action != null) {
                GenericEnabledFilter enabledFilter = new GenericEnabledFilter(29, 30, true);
                action.addEnabledFilter(enabledFilter);
                eventBroadcaster.registerBeanEditorListener(enabledFilter);
            }
        }
    }
}
