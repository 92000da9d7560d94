/*
 * Keeps the editor's toolbar and menu actions as attribute tables, turns Swing action events into
 * editor command events, and updates the state of those actions when editor events arrive.
 * registerDefaultActions builds templates indexed by name, while register gives each
 * caller-supplied table a generated key and indexes it by the signal codes it listens for.
 * actionPerformed maps an event's action command back to that table, merges it with its template
 * through resolveAction, and dispatches the command to the override handler or the command
 * handler. handleEvent goes the other way: it looks up the actions indexed under the event code
 * and drives their toggle, menu and enable callbacks, after special handling for view switches and
 * style lists. loadToolbarItems and loadComboItems build item lists from configuration nodes, with
 * fixed fallbacks.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.editlive.common.CaseInsensitiveMap;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEvent;
import com.lorvoria.editlive.common.EditorEventListener;
import com.lorvoria.editlive.common.MultiValueMaps;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.KeyStroke;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import org.config.tree.ConfigElement;
import org.config.tree.ConfigNode;
import org.config.tree.ConfigNodeList;

public class ActionHandler implements ActionListener, EditorEventListener {
	private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler");

 /**
  * Registered actions, keyed by the generated "actionHandlerKeyN" string. actionPerformed,
  * getAction and handleEvent's view-switch pass read them from here.
  */
 private Map actionsByKey = new HashMap();

 /**
  * Template actions from createAction, keyed by lowercased name. A later template with the same
  * name replaces the earlier one. The two "inscol" definitions collide this way, so the second one
  * (command 50) is the one kept.
  */
 private Map actionsByName = new HashMap();
 /**
  * Lowercased group name to the templates of that group. registerGroupActions fills it and
  * iterateGroup reads each entry back as a List.
  */
 private Map actionsByGroup = new HashMap();

 /**
  * Signal code as a decimal string, such as "28", to the registered actions that react to it.
  * handleEvent looks up String.valueOf(event code), so keys must stay in that form.
  */
 private Map actionsBySignal = new HashMap();

 /**
  * Action key to the object passed to bindValue. It is handed back to every callback so the
  * callback can update the bound item.
  */
 private Map valuesByKey = new HashMap();

 /**
  * Group name to every object bound for an action that carries that group. Rebinding adds another
  * entry, so duplicates are kept.
  */
 private Map groupMembers = new HashMap();

 private EditorCommandHandler commandHandler;

 /**
  * When non-null, dispatchCommand sends commands here instead of to commandHandler.
  */
 private EditorCommandHandler overrideHandler;

 /**
  * Only ever incremented, so a key freed by unregister is never handed out again.
  */
 private int keyCounter = 0;

 /**
  * Holds the style entries built from event code 8, stored under the key "style".
  */
 private CaseInsensitiveMap styleItems = new CaseInsensitiveMap();

 /**
  * Constructs and initializes an action handler
  * @param commandHandler The commandHandler powering this editor
  */
 public ActionHandler(EditorCommandHandler commandHandler) {
  this.commandHandler = commandHandler;
  // The templates are built before the handler is handed to the command handler, so name lookups
  // and resolveAction already work once it is attached.
  registerDefaultActions();
  commandHandler.addEditorPane(this);

 }

 /**
  * Registers an action
  * 
  * @param action A table of attributes indicating the properties of the action
  * @return The key of the action for lookups or unregister
  */
 public synchronized String register(Hashtable action) {
  // register runs under the instance lock, which keeps each increment in nextActionKey together
  // with the insert into actionsByKey.
  String key = nextActionKey();

  actionsByKey.put(key, action);
  // The key is written into the caller's own table. handleEvent later reads "actionkey" from it to
  // fetch the bound value for the callbacks.
  action.put("actionkey", key);

  // support enableintag="..."
  if (action.get("enableintag")!=null) {
   String tag = (String)action.get("enableintag");

   // The spaces around the tag make matchesSignal look for it as a separate word. For enableintag
   // "p" the substring is " p ", which the payload " body p " contains and " pre " does not.
   action.put("enablesubstring", " "+tag.trim()+" ");
   action.put("enablesignal", new Integer(194));
   action.put("disablesignal", new Integer(194));
   // Enable and disable share signal 194. Enable is checked first, against the substring. No
   // disable value or substring is set, so the disable check matches any payload. A 194 event
   // whose payload holds the tag therefore enables the action, and any other 194 event disables
   // it.
   action.put("enabled", "false");
   // append the tag name to the value
   action.put("value", action.get("value")+":"+tag);
  }

  // index the action by the signals it reacts to
  if ("true".equalsIgnoreCase((String)action.get("isToggle"))) {
   if (action.get("onSignal") != null) {
    MultiValueMaps.addBySignal(String.valueOf(action.get("onSignal")), action, actionsBySignal);
   }
   if (action.get("offSignal") != null) {
    MultiValueMaps.addBySignal(String.valueOf(action.get("offSignal")), action, actionsBySignal);
   }
  } else if ("true".equalsIgnoreCase((String)action.get("islist")) || "true".equalsIgnoreCase((String)action.get("isSubMenu"))){
   if (action.get("updatesignal") != null) {
    MultiValueMaps.addBySignal(String.valueOf(action.get("updatesignal")), action, actionsBySignal);
   }
  } else {
   // enable signal
   if (action.get("enablesignal") != null || action.get("disablesignal") != null) {
    if (action.get("enablesignal") != null) {
     MultiValueMaps.addBySignal(String.valueOf(action.get("enablesignal")), action, actionsBySignal);
    }
    if (action.get("disablesignal") != null) {
     MultiValueMaps.addBySignal(String.valueOf(action.get("disablesignal")), action, actionsBySignal);
    }
   }
  }
  
  return key;
 }

 /**
  * Produces "actionHandlerKey1", "actionHandlerKey2" and so on. register calls it while holding
  * the instance lock.
  */
 protected String nextActionKey() {
  keyCounter++;
  return "actionHandlerKey"+keyCounter;
 }

 /**
  * Removes the action
  * 
  * @param key The action key previously registered
  */
 public void unregister(String key) {
  synchronized (this) {
   // The action is also removed from every signal collection so handleEvent stops notifying its
   // callback, and collections left empty are dropped. Entries in valuesByKey and groupMembers
   // stay where they are.
   Object action = actionsByKey.remove(key);
   if (action != null) {
    for (Iterator it = actionsBySignal.values().iterator(); it.hasNext();) {
     Collection related = (Collection)it.next();
     related.remove(action);
     if (related.isEmpty()) {
      it.remove();
     }
    }
   }
  }
 }

 /**
  * Looks for a registered action by its name
  * 
  * @param name The name of the action to look for
  * @return The action or null if not found
  */
 public Hashtable lookupByName(String name) {
  if (name == null) {
   return null;
  }
  // Prefixes are stripped after lowercasing, so "tlbBold", "mnuBold" and "shrtBold" all find the
  // "bold" template. Only templates from createAction are searched here, never actions added by
  // register.
  String result = name.toLowerCase();
  if (result.startsWith("shrt")) {
   result = result.substring("shrt".length());
  } else if (result.startsWith("mnu") || result.startsWith("tlb")) {
   result = result.substring(3);
  }
  return (Hashtable)actionsByName.get(result.toLowerCase());
 }

 /**
  * Finds a specific action
  * 
  * @param key The action key previously registered
  * @return The action or null if not found
  */
 public synchronized Hashtable getAction(String key) {
  if (key == null) {
   return null;
  }
  return (Hashtable)actionsByKey.get(key);
 }

 /**
  * Adds the most common toolbar actions
  */
 protected void registerDefaultActions() {
  /**
   * Toggles
   */
  createAction(new Object[][] {
     { "name", "bold" },
     { "isToggle", "true" },
     { "eventCommand", new Integer(40) },
     { "onSignal", new Integer(28) },
     { "offSignal", new Integer(27) },
     { "imageURL", resolveImageUrl("Bold16.gif") },
     { "text", Languages.getString(282)},
     { "mnemonic", "b" },
     { "shortcut", KeyStroke.getKeyStroke(KeyEvent.VK_B, 0) } });

  // Each table built in this method is a template. It is indexed by name (and by group for
  // registerGroupActions) but never given a key. A registered action picks up its attributes
  // through resolveAction when the registered action's name or "action" attribute matches.
  createAction(new Object[][] {
     { "name", "italic" },
     { "isToggle", "true" },
     { "text", Languages.getString(283)},
     { "imageURL", resolveImageUrl("Italic16.gif") },
     { "onSignal", new Integer(26) },
     { "offSignal", new Integer(25) },
     { "eventCommand", new Integer(39) },
     { "mnemonic", "i" },
     { "shortcut", KeyStroke.getKeyStroke(KeyEvent.VK_I, 0) } });

  createAction(new Object[][] {
     { "name", "underline" },
     { "isToggle", "true" },
     { "text", Languages.getString(284)},
     { "imageURL", resolveImageUrl("Underline16.gif") },
     {"onSignal", new Integer(24) },
     {"offSignal", new Integer(23) },
     { "eventCommand", new Integer(38) },
     { "mnemonic", "u" },
     { "shortcut", KeyStroke.getKeyStroke(KeyEvent.VK_U, 0) } });

  // The on and off signals are both 98, so matchesSignal tells them apart by value. A payload or
  // kind of "true" selects the toggle and "false" deselects it.
  createAction(new Object[][] {
     { "name", "gridlines" },
     { "isToggle", "true" },
     { "text", Languages.getString(73)},
     { "offText", Languages.getString(226)},
     { "eventCommand", new Integer(98) },
     { "value", "eljSelected" },
     { "onSignal", new Integer(98) },
     { "onValue", "true" },
     { "offSignal", new Integer(98) },
     { "offValue", "false" },
     { "imageURL", resolveImageUrl("Gridlines16.gif") }, 
     { "mnemonic", "G" }, 
     { "selected", "true" }});

  // The three alignment toggles share off signal 16, which is also the only signal of "alignnone".
  // One signal 16 event therefore deselects every alignment toggle and selects the textless
  // alignnone entry.
  registerGroupActions(new Object[][] {
     { "name", "alignleft" },
     { "isToggle", "true" },
     { "text", Languages.getString(285)},
     { "imageURL", resolveImageUrl("AlignLeft16.gif") },
     { "eventCommand", new Integer(36) },
     { "onSignal", new Integer(17) },
     { "offSignal", new Integer(16) },
     { "mnemonic", "l" },
     { "shortcut", KeyStroke.getKeyStroke(KeyEvent.VK_L, 0) } }, "align");

  registerGroupActions(new Object[][] {
     { "name", "aligncenter" },
     { "isToggle", "true" },
     { "text", Languages.getString(286)},
     { "imageURL", resolveImageUrl("AlignCenter16.gif") },
     { "eventCommand", new Integer(37) },
     { "onSignal", new Integer(18) },
     { "offSignal", new Integer(16) },
     { "mnemonic", "c" },
     { "shortcut", KeyStroke.getKeyStroke(KeyEvent.VK_E, 0) } }, "align");

  registerGroupActions(new Object[][] {
     { "name", "alignright" },
     { "isToggle", "true" },
     { "text", Languages.getString(287)},
     { "imageURL", resolveImageUrl("AlignRight16.gif") },
     { "eventCommand", new Integer(35) },
     { "onSignal", new Integer(19) },
     { "offSignal", new Integer(16) },
     { "mnemonic", "r" },
     { "shortcut", KeyStroke.getKeyStroke(KeyEvent.VK_R, 0) } }, "align");

  registerGroupActions(new Object[][] {
     { "name", "alignnone" },
     { "isToggle", "true" },
     { "onSignal", new Integer(16) } }, "align");

  // The list group repeats the alignment pattern with signal 13. Signal 13 deselects both list
  // toggles and selects "nonelist".
  registerGroupActions(new Object[][] {
     { "name", "unorderedlist" },
     { "isToggle", "true" },
     { "text", Languages.getString(289)},
     { "imageURL", resolveImageUrl("UnorderedList16.gif") },
     { "eventCommand", new Integer(65) },
     { "onSignal", new Integer(15) },
     { "offSignal", new Integer(13) },
     { "mnemonic", "t" }}, "list");

  registerGroupActions(new Object[][] {
     { "name", "orderedlist" },
     { "isToggle", "true" },
     { "text", Languages.getString(288)},
     { "imageURL", resolveImageUrl("OrderedList16.gif") },
     { "eventCommand", new Integer(64) },
     { "onSignal", new Integer(14) },
     { "offSignal", new Integer(13) },
     { "mnemonic", "o" }}, "list");

  registerGroupActions(new Object[][] {
     { "name", "nonelist" },
     { "isToggle", "true" },
     {"onSignal", new Integer(13) } }, "list");

  // The table editing actions below start disabled, and signal 12 enables them while signal 11
  // disables them.
  createAction(new Object[][] {
     { "name", "delcol" },
     { "text", Languages.getString(54)},
     { "imageURL", resolveImageUrl("DelCol16.gif") },
     { "enablesignal", new Integer(12) },
     { "disablesignal", new Integer(11)},
     { "enabled", "false" },
     { "eventCommand", new Integer(56) },
     { "mnemonic", "c" } });

  createAction(new Object[][] {
     { "name", "delrow" },
     { "text", Languages.getString(55)},
     { "imageURL", resolveImageUrl("DelRow16.gif") },
     { "enablesignal", new Integer(12) },
     { "disablesignal", new Integer(11)},
     { "enabled", "false" },
     { "eventCommand", new Integer(55) },
     { "mnemonic", "d" } });

  createAction(new Object[][] {
     { "name", "delcell" },
     { "text", Languages.getString(53)},
     { "enablesignal", new Integer(12) },
     { "disablesignal", new Integer(11)},
     { "enabled", "false" },
     { "eventCommand", new Integer(54) },
     { "mnemonic", "l" } });

  createAction(new Object[][] {
     { "name", "inscell" },
     { "text", Languages.getString(89)},
     { "enablesignal", new Integer(12) },
     { "disablesignal", new Integer(11)},
     { "enabled", "false" },
     { "eventCommand", new Integer(52) },
     { "mnemonic", "c" } });

  createAction(new Object[][] {
     { "name", "insrowcol" },
     { "text", Languages.getString(92)},
     { "enablesignal", new Integer(12) },
     { "disablesignal", new Integer(11)},
     { "enabled", "false" },
     { "eventCommand", new Integer(53) },
     { "mnemonic", "r" } });

  // This "inscol" is replaced in actionsByName by the later definition with the same name, so name
  // lookups get command 50 and InsCol16.gif.
  createAction(new Object[][] {
     { "name", "inscol" },
     { "text", Languages.getString(89)},
     { "enablesignal", new Integer(12) },
     { "disablesignal", new Integer(11)},
     { "enabled", "false" },
     { "eventCommand", new Integer(52) } });

  createAction(new Object[][] {
     { "name", "insrow" },
     { "text", Languages.getString(291)},
     { "imageURL", resolveImageUrl("InsRow16.gif") },
     { "enablesignal", new Integer(12) },
     { "disablesignal", new Integer(11)},
     { "enabled", "false" },
     { "eventCommand", new Integer(51) } });

  createAction(new Object[][] {
     { "name", "inscol" },
     { "text", Languages.getString(292)},
     { "imageURL", resolveImageUrl("InsCol16.gif") },
     { "enablesignal", new Integer(12) },
     { "disablesignal", new Integer(11) },
     { "enabled", "false" },
     { "eventCommand", new Integer(50) } });

  // Color lists carry no updatesignal, so register does not index them by signal. loadComboItems
  // gives them its fixed colour fallback because their names contain "color".
  createAction(new Object[][] {
     { "name", "color" },
     { "islist", "true" },
     { "text", Languages.getString(290)},
     { "imageURL", resolveImageUrl("JColorChooserColor16.gif") },
     { "iscolor", "true" },
     { "eventCommand", new Integer(70) },
     { "mnemonic", "c" } });

  createAction(new Object[][] {
     { "name", "highlightcolor" },
     { "islist", "true" },
     { "text", Languages.getString(345)},
     { "imageURL", resolveImageUrl("Hightlighter16.gif") },
     { "iscolor", "true" },
     { "eventCommand", new Integer(110) },
     { "mnemonic", "c" }
  });

  createAction(new Object[][] {
     { "name", "eljAboutELJ" },
     { "text", Languages.getString(274,commandHandler.getProductName())},
     { "imageURL", resolveImageUrl("small_logo.gif") },
     { "eventCommand", new Integer(84) },
     { "enableinsourceview", "true" }});

  /**
   * Standard File Toolbar
   */
  createAction(new Object[][] {
     { "name", "New" },
     { "text", Languages.getString(115)},
     { "imageURL", resolveImageUrl("NewDocument16.gif") },
     { "eventCommand", new Integer(79) },
     { "enableinsourceview", "true" },
     { "mnemonic", "n" },
     {"shortcut", KeyStroke.getKeyStroke(KeyEvent.VK_N, 0) }});

  createAction(new Object[][] {
     { "name", "Open" },
     { "text", Languages.getString(201)},
     { "imageURL", resolveImageUrl("OpenDocument16.gif") },
     { "eventCommand", new Integer(78) },
     { "enableinsourceview", "true" },
     { "mnemonic", "o" },
     {"shortcut", KeyStroke.getKeyStroke(KeyEvent.VK_O, 0) }});

  createAction(new Object[][] {
     { "name", "Save" },
     { "text", Languages.getString(218)},
     { "imageURL", resolveImageUrl("SaveDocument16.gif") },
     { "eventCommand", new Integer(80) },
     { "enableinsourceview", "true" },
     { "mnemonic", "s" },
     {"shortcut", KeyStroke.getKeyStroke(KeyEvent.VK_S, 0) }});

  createAction(new Object[][] {
     { "name", "SaveAs" },
     { "text", Languages.getString(219)},
     { "eventCommand", new Integer(81) },
     { "enableinsourceview", "true" },
     { "mnemonic", "a" },
     {"shortcut", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.SHIFT_MASK) }});

  /**
   * Undo, Redo, Cut, Copy, Paste
   */
  createAction(new Object[][] {
     { "name", "Undo" },
     { "text", Languages.getString(250)},
     { "imageURL", resolveImageUrl("Undo16.gif") },
     { "enablesignal", new Integer(1) },
     { "enablevalue", "true" },
     { "disablesignal", new Integer(1) },
     { "disablevalue", "false" },
     { "enabled", "false" },
     { "eventCommand", new Integer(3) },
     { "enableinsourceview", "true"},
     { "mnemonic", "u" },
     {"shortcut", KeyStroke.getKeyStroke(KeyEvent.VK_Z, 0) }});

  // Like Undo, Redo uses one signal for both states. enablevalue "true" and disablevalue "false"
  // are matched against the payload or kind, so signal 0 with "true" enables it and with "false"
  // disables it.
  createAction(new Object[][] {
     { "name", "Redo" },
     { "text", Languages.getString(211)},
     { "imageURL", resolveImageUrl("Redo16.gif") },
     { "enabled", "false" },
     { "enablesignal", new Integer(0) },
     { "enablevalue", "true" },
     { "disablesignal", new Integer(0) },
     { "disablevalue", "false" },
     { "eventCommand", new Integer(2) },
     { "enableinsourceview", "true"},
     { "mnemonic", "r" },
     {"shortcut", KeyStroke.getKeyStroke(KeyEvent.VK_Y, 0) }});

  createAction(new Object[][] {
     { "name", "Cut" },
     { "text", Languages.getString(50)},
     { "imageURL", resolveImageUrl("Cut16.gif") },
     { "eventCommand", new Integer(31)},
     {"enableinsourceview", "true"},
     {"mnemonic", "t"},
     {"shortcut", KeyStroke.getKeyStroke(KeyEvent.VK_X, 0) }});

  createAction(new Object[][] {
     { "name", "copy" },
     { "text", Languages.getString(48)},
     { "imageURL", resolveImageUrl("Copy16.gif") },
     { "eventCommand", new Integer(32)},
     {"enableinsourceview", "true"},
     {"mnemonic", "c"},
     {"shortcut", KeyStroke.getKeyStroke(KeyEvent.VK_C, 0) }});

  createAction(new Object[][] {
     { "name", "Paste" },
     { "text", Languages.getString(206)},
     { "imageURL", resolveImageUrl("Paste16.gif") },
     { "eventCommand", new Integer(33) },
     {"enableinsourceview", "true"},
     {"mnemonic", "p"},
     {"shortcut", KeyStroke.getKeyStroke(KeyEvent.VK_V, 0) }});

  createAction(new Object[][] {
     { "name", "SelectAll" },
     { "text", Languages.getString(223)},
     { "eventCommand", new Integer(34) },
     {"enableinsourceview", "true"},
     {"mnemonic", "l"},
     {"shortcut", KeyStroke.getKeyStroke(KeyEvent.VK_A, 0) }});

  createAction(new Object[][] {
     { "name", "Find" },
     { "text", Languages.getString(70)},
     { "imageURL", resolveImageUrl("Find16.gif") },
     { "eventCommand", new Integer(77) },
     {"enableinsourceview", "true"},
     {"mnemonic", "f"},
     {"shortcut", KeyStroke.getKeyStroke(KeyEvent.VK_F, 0) }});

  createAction(new Object[][] {
     { "name", "wordCount" },
     { "imageURL", resolveImageUrl("WordCount16.gif") },
     { "text", Languages.getString(261)},
     { "eventCommand", new Integer(45) },
     {"mnemonic", "w"} });

  // The spelling shortcut is stored as the string "F7", unlike the KeyStroke objects used by the
  // other templates.
  createAction(new Object[][] {
     { "name", "spelling" },
     { "text", Languages.getString(231)},
     { "imageURL", resolveImageUrl("Spell16.gif") },
     { "eventCommand", new Integer(46) },
     {"mnemonic", "s"},
     {"shortcut", "F7"}});

  // designView and htmlView mirror each other on signals 29 and 30. handleEvent also uses these
  // same codes to enable or disable actions when the view switches.
  registerGroupActions(new Object[][] {
     { "name", "designView" },
     { "isToggle", "true" },
     { "text", Languages.getString(276)},
     { "eventCommand", new Integer(29) },
     { "value", "true" },
     { "onSignal", new Integer(29) },
     { "offSignal", new Integer(30) },
     { "onValue", "true" },
     { "offValue", "false" },
     { "selected", "true" },
     { "enableinsourceview", "true" },
     { "mnemonic", "d" } }, "sourceView");

  registerGroupActions(new Object[][] {
     { "name", "htmlView" },
     { "isToggle", "true" },
     { "text", Languages.getString(275)},
     { "eventCommand", new Integer(30) },
     { "value", "false" },
     { "onSignal", new Integer(30) },
     { "offSignal", new Integer(29) },
     { "onValue", "false" },
     { "offValue", "true" },
     { "enableinsourceview", "true" },
     { "mnemonic", "h" } }, "sourceView");

  // The frame view pair works the same way with signals 5 and 4. browserView starts selected.
  registerGroupActions(new Object[][] {
     { "name", "browserView" },
     { "isToggle", "true" },
     { "text", Languages.getString(277)},
     { "eventCommand", new Integer(5) },
     { "onSignal", new Integer(5) },
     { "offSignal", new Integer(4) },
     { "selected", "true" },
     { "enableinsourceview", "true" },
     { "mnemonic", "b" } }, "frameView");

  registerGroupActions(new Object[][] {
     { "name", "windowView" },
     { "isToggle", "true" },
     { "text", Languages.getString(278)},
     { "eventCommand", new Integer(4) },
     { "onSignal", new Integer(4) },
     { "offSignal", new Integer(5) },
     { "enableinsourceview", "true" },
     { "mnemonic", "w" } }, "frameView");

  // "size" and "fontsize" are identical templates, so either name resolves to command 74 and
  // update signal 20. "face" and "fontface" below are paired the same way.
  createAction(new Object[][] {
     { "name", "size" },
     { "text", Languages.getString(227)},
     { "islist", "true" },
     { "eventCommand", new Integer(74) },
     { "updatesignal", new Integer(20) },
     { "mnemonic", "s" } });

  createAction(new Object[][] {
     { "name", "fontsize" },
     { "text", Languages.getString(227)},
     { "islist", "true" },
     { "eventCommand", new Integer(74) },
     { "updatesignal", new Integer(20) },
     { "mnemonic", "s" } });

  // Because the name contains "style", loadComboItems and loadToolbarItems fall back to the
  // tlbStyle combo items of the configured toolbars.
  createAction(new Object[][] {
     { "name", "style" },
     { "text", Languages.getString(305)},
     { "isSubMenu", "true" },
     { "eventCommand", new Integer(76) },
     { "updatesignal", new Integer(21) },
     { "mnemonic", "t" } });

  createAction(new Object[][] {
     { "name", "face" },
     { "text", Languages.getString(306)},
     { "islist", "true" },
     { "eventCommand", new Integer(75) },
     { "updatesignal", new Integer(22) },
     { "mnemonic", "f" } });

  createAction(new Object[][] {
     { "name", "fontface" },
     { "text", Languages.getString(306)},
     { "islist", "true" },
     { "eventCommand", new Integer(75) },
     { "updatesignal", new Integer(22) },
     { "mnemonic", "f" } });

  createAction(new Object[][] {
     { "name", "bookmark" },
     { "text", Languages.getString(88)},
     { "imageURL", resolveImageUrl("InsBookmark16.gif") },
     { "eventCommand", new Integer(69) },
     { "mnemonic", "k" } });

  createAction(new Object[][] {
     { "name", "hrule" },
     { "text", Languages.getString(281)},
     { "imageURL", resolveImageUrl("InsertHR16.gif") },
     { "eventCommand", new Integer(67) },
     { "mnemonic", "l" } });

  // hlink and hyperlink share the same command
  createAction(new Object[][] {
     { "name", "hlink" },
     { "text", Languages.getString(271)},
     { "imageURL", resolveImageUrl("HyperLink16.gif") },
     { "eventCommand", new Integer(68) },
     { "mnemonic", "h" } });

  // Shares command 68 with "hlink" but starts disabled, enabled by signal 87 and disabled by
  // signal 88.
  createAction(new Object[][] {
     { "name", "hyperlink" },
     { "text", Languages.getString(76)},
     { "imageURL", resolveImageUrl("HyperLink16.gif") },
     { "eventCommand", new Integer(68) },
     { "enablesignal", new Integer(87) },
     { "disablesignal", new Integer(88) },
     { "enabled", "false" },
     { "mnemonic", "h" } });

  createAction(new Object[][] {
     { "name", "propimage" },
     { "text", Languages.getString(83)+"..."},
     { "eventCommand", new Integer(63) },
     { "enablesignal", new Integer(89) },
     { "disablesignal", new Integer(90) },
     { "enabled", "false"} });

  createAction(new Object[][] {
     { "name", "proptable" },
     { "text", Languages.getString(240)+"..."},
     { "eventCommand", new Integer(58) },
     { "enablesignal", new Integer(12) },
     { "disablesignal", new Integer(11)},
     { "enabled", "false"} });

  createAction(new Object[][] {
     { "name", "propcell" },
     { "text", Languages.getString(32)+"..."},
     { "eventCommand", new Integer(57) },
     { "enablesignal", new Integer(12) },
     { "disablesignal", new Integer(11)},
     { "enabled", "false"} });

  createAction(new Object[][] {
     { "name", "proprow" },
     { "text", Languages.getString(871)+"..."},
     { "eventCommand", new Integer(198) },
     { "enablesignal", new Integer(12) },
     { "disablesignal", new Integer(11)},
     { "enabled", "false"} });

  createAction(new Object[][] {
     { "name", "propcol" },
     { "text", Languages.getString(872)+"..."},
     { "eventCommand", new Integer(197) },
     { "enablesignal", new Integer(12) },
     { "disablesignal", new Integer(11)},
     { "enabled", "false"} });

  createAction(new Object[][] {
     { "name", "editbookmark" },
     { "text", Languages.getString(329)},
     { "imageURL", resolveImageUrl("InsBookmark16.gif") },
     { "eventCommand", new Integer(69) },
     { "enablesignal", new Integer(93) },
     { "disablesignal", new Integer(94) },
     { "enabled", "false" }});

  createAction(new Object[][] {
     { "name", "edittag" },
     { "text", Languages.getString(60)},
     { "eventCommand", new Integer(62) },
     { "enablesignal", new Integer(91) },
     { "disablesignal", new Integer(92) },
     { "enabled", "false" }});

  createAction(new Object[][] {
     { "name", "editequation" },
     { "text", Languages.getString(316)+"..."},
     { "eventCommand", new Integer(44) } });

  createAction(new Object[][] {
     { "name", "instable" },
     { "text", Languages.getString(94)},
     { "imageURL", resolveImageUrl("InsTable16.gif") },
     { "eventCommand", new Integer(59) },
     { "mnemonic", "i" } });

  createAction(new Object[][] {
     { "name", "imagelocal" },
     { "text", Languages.getString(105)},
     { "eventCommand", new Integer(61) },
     { "mnemonic", "m" } });

  createAction(new Object[][] {
     { "name", "imageserver" },
     { "text", Languages.getString(90)},
     { "imageURL", resolveImageUrl("InsertImage16.gif") },
     { "eventCommand", new Integer(60) },
     { "mnemonic", "i" } });

  createAction(new Object[][] {
     { "name", "symbol" },
     { "text", Languages.getString(93)},
     { "imageURL", resolveImageUrl("InsSymbol16.gif") },
     { "eventCommand", new Integer(47) },
     { "mnemonic", "s" } });

  createAction(new Object[][] {
     { "name", "increaseindent" },
     { "text", Languages.getString(294)},
     { "imageURL", resolveImageUrl("Indent16.gif") },
     { "eventCommand", new Integer(72) },
     { "mnemonic", "n" } });

  createAction(new Object[][] {
     { "name", "decreaseindent" },
     { "text", Languages.getString(295)},
     { "imageURL", resolveImageUrl("Outdent16.gif") },
     { "eventCommand", new Integer(73) },
     { "mnemonic", "d" } });

  createAction(new Object[][] {
     { "name", "split" },
     { "text", Languages.getString(297)},
     { "imageURL", resolveImageUrl("Split16.gif") },
     { "eventCommand", new Integer(48) },
     { "enabled", "false" },
     { "enablesignal", new Integer(12) },
     { "disablesignal", new Integer(11)},
     { "mnemonic", "s" } });

  createAction(new Object[][] {
     { "name", "merge" },
     { "text", Languages.getString(298)},
     { "imageURL", resolveImageUrl("Merge16.gif") },
     { "eventCommand", new Integer(49) },
     { "enabled", "false" },
     { "enablesignal", new Integer(196) },
     { "disablesignal", new Integer(195)},
     { "mnemonic", "m" } });

  createAction(new Object[][] {
     { "name", "insertequation" },
     { "text", Languages.getString(317)},
     { "imageURL", resolveImageUrl("Equation16.gif") },
     { "eventCommand", new Integer(43) },
     { "mnemonic", "e" } });

  // The command 82 templates differ only in intvalue, which actionPerformed copies into the
  // event's integer parameter. For example, "getdocument" dispatches command 82 with parameter 3.
  createAction(new Object[][] {
     { "name", "inserthtmlatcursor" },
     { "eventCommand", new Integer(82) },
     { "intvalue", new Integer(2) } });

  createAction(new Object[][] {
     { "name", "inserthyperlinkaction" },
     { "eventCommand", new Integer(82) },
     { "intvalue", new Integer(1) } });

  createAction(new Object[][] {
     { "name", "raiseevent" },
     { "eventCommand", new Integer(82) },
     { "intvalue", new Integer(0) } });

  createAction(new Object[][] {
     { "name", "getdocument" },
     { "eventCommand", new Integer(82) },
     { "intvalue", new Integer(3) } });

  createAction(new Object[][] {
     { "name", "getstyles" },
     { "eventCommand", new Integer(82) },
     { "intvalue", new Integer(5) } });

  createAction(new Object[][] {
     { "name", "getbody" },
     { "eventCommand", new Integer(82) },
     { "intvalue", new Integer(4) } });

  createAction(new Object[][] {
     { "name", "setbody" },
     { "eventCommand", new Integer(82) },
     { "intvalue", new Integer(7) } });

     createAction(new Object[][] {
     { "name", "setdocument" },
     { "eventCommand", new Integer(82) },
     { "intvalue", new Integer(6) } });

  createAction(new Object[][] {
     { "name", "custompropertiesdialog" },
     { "eventCommand", new Integer(82) },
     { "intvalue", new Integer(11) } });


  createAction(new Object[][] {
     { "name", "getwordcount" },
     { "eventCommand", new Integer(82) },
     { "intvalue", new Integer(8) } });

  createAction(new Object[][] {
     { "name", "getcharactercount" },
     { "eventCommand", new Integer(82) },
     { "intvalue", new Integer(9) } });


  // The script group repeats the alignment pattern: signal 101 deselects both script toggles and
  // selects "scriptNone".
  registerGroupActions(new Object[][] {
     { "name", "superScript" },
     { "isToggle", "true" },
     { "text", Languages.getString(330)},
     { "imageURL", resolveImageUrl("Sup16.gif") },
     { "eventCommand", new Integer(99) },
     { "onSignal", new Integer(102) },
     { "offSignal", new Integer(101) },
     { "enableinsourceview","false"}, 
     { "mnemonic", "s" } }, "script");

  registerGroupActions(new Object[][] {
     { "name", "subScript" },
     { "isToggle", "true" },
     { "text", Languages.getString(331)},
     { "imageURL", resolveImageUrl("Sub16.gif") },
     { "eventCommand", new Integer(100) },
     { "onSignal", new Integer(103) },
     { "offSignal", new Integer(101) },
     { "enableinsourceview","false"}, 
     { "mnemonic", "s" } }, "script");

  registerGroupActions(new Object[][] {
     { "name", "scriptNone" },
     { "isToggle", "true" },
     {"onSignal", new Integer(101) } }, "script");

  createAction(new Object[][] {
     { "name", "RemoveFormatting" },
     { "text", Languages.getString(333)},
     { "imageURL", resolveImageUrl("RemoveFormatting16.gif") },
     { "eventCommand", new Integer(104) },
     { "enableinsourceview","false"},
     { "mnemonic", "r" } });

  // enableinsourceview and disableinhtmlview feed the view-switch pass in handleEvent. That pass
  // reads unresolved registered tables, so the attributes only take effect when they are present
  // on the registered table itself.
  createAction(new Object[][] {
     { "name", "reformat" },
     { "text", Languages.getString(1058)},
     { "eventCommand", new Integer(229) },
     { "enableinsourceview","true"}, 
     { "disableinhtmlview","true"}, 
     { "enabled", "false" }});

  // Disabled by signal 13, the same signal that selects "nonelist".
  createAction(new Object[][] {
     { "name", "proplist" },
     { "text", Languages.getString(338)+"..."},
     { "eventCommand", new Integer(105) },
     { "enablesignal", new Integer(106) },
     { "disablesignal", new Integer(13) },
     { "enabled", "false"} });

  createAction(new Object[][] {
     { "name", "strike" },
     { "isToggle", "true" },
     { "eventCommand", new Integer(109) },
     { "onSignal", new Integer(107) },
     { "offSignal", new Integer(108) },
     { "imageURL", resolveImageUrl("Strike16.gif") },
     { "text", Languages.getString(344)},
     { "mnemonic", "s"}
  });
 }

 /**
  * Copies the pairs into a CaseInsensitiveMap so attribute names match whatever their case, for
  * example "isToggle" and "istoggle". Every data array needs a String "name" entry because
  * indexByName lowercases it.
  */
 protected Hashtable createAction(Object[][] data) {
  Hashtable h = new CaseInsensitiveMap();
  for (int i = 0; i < data.length; i++) {
   h.put(data[i][0], data[i][1]);
  }
  indexByName(h);
  return h;
 }

 protected void indexByName(Hashtable action) {
  actionsByName.put(((String)action.get("name")).toLowerCase(), action);
 }

 /**
  * The group name is lowercased both on the template and as the index key, so "sourceView" is
  * stored as "sourceview".
  */
 protected void registerGroupActions(Object[][] data, String group) {
  Hashtable action = createAction(data);
  action.put("group", group.toLowerCase());
  MultiValueMaps.addByGroup(group.toLowerCase(), action, actionsByGroup);
 }

 /**
  * Unlike lookupByName, prefixes are stripped before lowercasing, so only lowercase prefixes are
  * removed. "tlbAlign" finds group "align", but "TLBalign" is looked up as "tlbalign". The
  * returned iterator runs over the stored list itself.
  */
 public Iterator iterateGroup(String name) {
  if (name.startsWith("shrt")) {
   name = name.substring("shrt".length());
  } else if (name.startsWith("mnu") || name.startsWith("tlb")) {
   name = name.substring(3);
  }
  List group = (List)actionsByGroup.get(name.toLowerCase());
  if (group == null) {
   // return a new empty iterator
   return (new LinkedList()).iterator();
  }
  return group.iterator();
 }

 public void actionPerformed(ActionEvent ev) {
  // The action command must be a key returned by register.
  Hashtable action = (Hashtable)actionsByKey.get(ev.getActionCommand());
  Object actionValue;

  // For list actions, the menu callback may swap in per-item attributes. A null result becomes an
  // empty table, which has no name, resolves to itself and ends in the "Invalid command" log
  // entry.
  if ("true".equalsIgnoreCase((String)action.get("islist"))) {
   MenuCallback menuCallback = (MenuCallback)action.get("callback");
   action = menuCallback.getAttributesForEvent(ev, this);
  }
  if (action == null) {
   action = new Hashtable();
  }
  actionValue = action.get("value");
  // A one-slot array lets menu and toggle callbacks hand back an integer parameter alongside the
  // value they return.
  final int[] params = new int[1];

  if ("true".equalsIgnoreCase((String)action.get("islist")) || "true".equalsIgnoreCase((String)action.get("isSubMenu"))) {
   Object callback = action.get("callback");
   if (callback != null && callback instanceof MenuCallback) {
    MenuCallback mc = (MenuCallback)callback;
    actionValue = mc.getSelectedValue(ev, this, params);
   }
  } else if ("true".equalsIgnoreCase((String)action.get("isToggle"))){
   Object callback = action.get("callback");
   if (callback != null && callback instanceof ToggleCallback) {
    ToggleCallback toggleCallback = (ToggleCallback)callback;
    actionValue = toggleCallback.handleAction(ev, this, params);
   }
  } else if("true".equalsIgnoreCase((String)action.get("isMenuSTyle"))) {
   Object v = action.get("value");
   dispatchCommand(new EditorEvent(this, 76, v, 0));
   return;
  }

  // actionValue was read before resolving, so a template's "value" is never used here; only
  // eventCommand and intvalue come from the merged attributes. For example, a registered "tlbBold"
  // without eventCommand resolves to the bold template and dispatches command 40. An intvalue
  // overrides any parameter a callback set.
  Hashtable resolvedAction = resolveAction(action);
  if (resolvedAction != null && resolvedAction.get("eventCommand") != null) {
   int eventCommand = ((Integer)resolvedAction.get("eventCommand")).intValue();
   if (resolvedAction.get("intvalue") != null) {
    params[0] = Integer.parseInt(resolvedAction.get("intvalue").toString());
   }
   dispatchCommand(new EditorEvent(this, eventCommand, actionValue, params[0]));
  } else {
   log.error("Invalid command: " + action.get("name"));
  }
 }

 protected void dispatchCommand(EditorEvent event) {
  if (overrideHandler != null) {
   overrideHandler.dispatchEvent(event);
  } else {
   commandHandler.dispatchEvent(event);
  }
 }

 /**
  * The "action" attribute, when present, picks the template instead of the name. Without a
  * template, the same table is returned uncopied. Otherwise a new map receives every template
  * attribute the action lacks. An empty-string value removes the attribute instead, but only for
  * keys the template also has. Example: {name "tlbUndo", text ""} gets Undo's command 3, image and
  * signals, but no "text".
  */
 public Hashtable resolveAction(Hashtable action) {
  if (action == null) {
   return null;
  }
  String name = (String)action.get("action");
  if (name == null) {
   name = (String)action.get("name");
  }
  Hashtable registered = lookupByName(name);
  if (registered == null) {
   return action;
  }
  // fill in missing attributes from the registered action, empty values remove the attribute
  Hashtable result = new CaseInsensitiveMap(action);
  for (Enumeration e = registered.keys(); e.hasMoreElements();) {
   Object key = e.nextElement();
   if (result.get(key) == null && registered.get(key) != null) {
    result.put(key, registered.get(key));
   } else if (result.get(key) != null && result.get(key).equals("")) {
    result.remove(key);
   }
  }
  return result;
 }

 /**
  * Looks for and returns a registered action
  * 
  * @param key The key to look for
  * @return A Dictionary of values or null if not found
  */
 public Hashtable getResolvedAction(String key) {
  if (key == null) {
   return null;
  }
  // An unknown key finds no table, and resolveAction turns that null into a null result.
  return resolveAction(((Hashtable)actionsByKey.get(key)));
 }

 public void bindValue(String actionKey, Object key) {
  // The group is read from the registered table, not the resolved one, so a template's group only
  // counts if the registered action carries it too. The key must already be registered. Rebinding
  // replaces the value in valuesByKey but adds another group member.
  Object group = getAction(actionKey).get("group");
  if (group != null) {
   List l = (List)groupMembers.get(group);
   if (l == null) {
    l = new ArrayList();
    groupMembers.put(group, l);
   }
   l.add(key);
  }
  valuesByKey.put(actionKey, key);
 }

 public List getGroupMembers(Object group) {
  // Returns the stored list, which callers can change, or a fresh empty list that is not kept.
  List l = (List)groupMembers.get(group);
  if (l == null) {
   l = new ArrayList();
  }
  return l;
 }


 /**
  * Finds a value bound to an action
  * 
  * @param key The action key to search for
  * @return The object that was bound
  */
 public Object getBoundValue(String key) {
  return valuesByKey.get(key);
 }

 public void handleEvent(EditorEvent event) {
     // Codes 29 and 30 are the designView and htmlView signals. This pass walks the unresolved
     // registered tables and treats each callback as an EnableCallback. Code 29 enables unless
     // disableinhtmlview is "true". Code 30 disables unless enableinsourceview is "true". A
     // keepdisabled of "true" leaves the action untouched.
     if ((event.getCode() == 29) || (event.getCode() == 30)) {
         // switching views re-enables or disables every action with a callback
         boolean enable = event.getCode() == 29;
         Iterator values = actionsByKey.values().iterator();
         while (values.hasNext()) {
             Hashtable action = (Hashtable)values.next();
             EnableCallback ec = (EnableCallback)action.get("callback");
             if (ec != null && !"true".equalsIgnoreCase((String)action.get("keepdisabled"))) {
                 Object key = getBoundValue((String)action.get("actionkey"));
                 boolean enab = enable;
                 if (enable && "true".equalsIgnoreCase((String)action.get("disableinhtmlview"))) {
                     enab = false;
                 } else if (!enable && "true".equalsIgnoreCase((String)action.get("enableinsourceview"))) {
                     enab = true;
                 }
                 ec.setEnabled2(enab, key, action, this);
             }
         }
     }
     if (event.getCode() == 8) {
         // the styles arrive as a "##"-separated list
         styleItems.remove("style");
         Vector items = new Vector();
         String items2 = new String(event.getStringPayload());
         // Only text followed by "##" is taken, so a trailing piece without the separator is
         // dropped. For "p.note##.warn##h1##", "p.note" gives one entry, ".warn" gives both
         // ".warn" and "span.warn", and "h1" has no dot and gives none. Each entry uses the same
         // string for name, value and text.
         int loc = items2.indexOf("##");
         while (loc != -1) {
             String item = items2.substring(0, loc);
             if (item.indexOf('.') != -1) {
                 Hashtable h = new Hashtable();
                 h.put("name", item);
                 h.put("value", item);
                 h.put("text", item);
                 items.add(h);
             }
             if (item.startsWith(".")) {
                 Hashtable h = new Hashtable();
                 h.put("name", "span"+item);
                 h.put("value", "span"+item);
                 h.put("text", "span"+item);
                 items.add(h);
             }
             items2 = items2.substring(loc + 2);
             loc = items2.indexOf("##");
         }

         // Replaces the previous list. loadToolbarItems appends it for an action whose text is
         // "style".
         styleItems.put("style", items);
     }
     
  int update, onSignal, offSignal, enableSignal, disableSignal;
  String enableValue, disableValue;
  String enablesubstring, disablesubstring;
  Object onValue, offValue;
  Object callback;

  // After the special cases above, every event, including codes 29, 30 and 8, also goes through
  // the signal index.
  Collection related = (Collection)actionsBySignal.get(String.valueOf(event.getCode()));

  if (related != null) {
   Hashtable action;
   for (Iterator it = related.iterator(); it.hasNext();) {
    action = (Hashtable)it.next();
    // Resolving applies the template's signals, values and substrings to the registered table
    // before matching.
    action = resolveAction(action);

    if (action == null) {
     continue;
    }
    update = toSignal(action.get("updatesignal"));
    onSignal = toSignal(action.get("onSignal"));
    offSignal = toSignal(action.get("offSignal"));
    enableSignal = toSignal(action.get("enablesignal"));
    disableSignal = toSignal(action.get("disablesignal"));
    enableValue = (String)action.get("enablevalue");
    disableValue = (String)action.get("disablevalue");

    enablesubstring = (String)action.get("enablesubstring");
    disablesubstring = (String)action.get("disablesubstring");

    onValue = action.get("onValue");
    offValue = action.get("offValue");

    callback = action.get("callback");

    if (callback != null) {
     if (callback instanceof ToggleCallback) {
      ToggleCallback tc = (ToggleCallback)callback;
      // When the on and off signals are equal, as with gridlines on 98, the on branch is tried
      // first. The off branch runs only if the on value does not match.
      if (onSignal == event.getCode() && matchesSignal(event, onValue, null)) {
       tc.select(event, action, getBoundValue((String)action.get("actionkey")), this);
      } else if (offSignal == event.getCode() && matchesSignal(event, offValue, null)) {
       tc.deselect(event, action, getBoundValue((String)action.get("actionkey")), this);
      }
     } else if (callback instanceof MenuCallback) {
      MenuCallback mc = (MenuCallback)callback;
      if (update == event.getCode()) {
       // List and submenu actions are only refreshed on their update signal. The payload, the kind
       // and the bound item go to the callback.
       mc.updateMenu(event.getPayload(), event.getKind(), this, getBoundValue((String)action.get("actionkey")), action);
      }
     }
     // This is a separate test, so a callback that is both a toggle or menu callback and an
     // EnableCallback gets both treatments. Enable is checked before disable. A disable with
     // neither value nor substring matches any payload.
     if (callback instanceof EnableCallback && !"true".equalsIgnoreCase((String)action.get("keepdisabled"))) {
      if (enableSignal == event.getCode() && matchesSignal(event, enableValue, enablesubstring)) {
       ((EnableCallback)callback).setEnabled2(true, getBoundValue((String)action.get("actionkey")), action, this);
      } else if (disableSignal == event.getCode() && matchesSignal(event, disableValue, disablesubstring)) {
       ((EnableCallback)callback).setEnabled2(false, getBoundValue((String)action.get("actionkey")), action, this);
      }
     }
    }
   }
  }
 }

 /**
  * -1 stands for no signal. Values other than Integer are parsed from their text, and a
  * non-numeric string throws NumberFormatException.
  */
 private int toSignal(Object signal) {
  if (signal == null) {
   return -1;
  } else if (signal instanceof Integer) {
   return ((Integer)signal).intValue();
  }
  return Integer.parseInt(signal.toString());
 }

 /**
  * A value takes precedence over a substring. The value is compared with equals to the payload, or
  * to the kind written as a decimal string, so "true" matches payload "true" and "3" matches kind
  * 3. With neither set, every event matches.
  */
 private boolean matchesSignal(EditorEvent event, Object value, Object substring) {
  if (value == null && substring == null) {
   return true;
  }
  if (value != null) {
   return value.equals(event.getPayload()) || value.equals(String.valueOf(event.getKind()));
  } else if (substring != null) {
   Object payload = event.getPayload();
   if (payload != null) {
    return payload.toString().indexOf(substring.toString()) >= 0;
   }
  }
  return false;
 }

 public String resolveImageUrl(String file) {
  if (file == null) {
   return null;
  }
  String actionHandlerName = null;
  String name = getClass().getName();
  // The last two segments of the class name are dropped. For this class, "Bold16.gif" resolves to
  // "/com/lorvoria/editlive/java2/editor/images/Bold16.gif". getClass() makes a subclass resolve
  // against its own package. The result is null when the image is not found.
  int pos = name.lastIndexOf('.', name.lastIndexOf('.') - 1);
  if (pos != -1) {
   actionHandlerName = name.substring(0, pos).replace('.', '/');
   actionHandlerName  = actionHandlerName + "/images/" + file;
  }
  file = "/" +actionHandlerName;
  // The leading slash makes Class.getResource search from the classpath root instead of this
  // class's package.
  URL fileURL = this.getClass().getResource(file);

  if (fileURL != null){
   return fileURL.toExternalForm();
  } else {
   return null;
  }
 }

 /**
  * Items are tables whose name and value both come from the element's name attribute and whose
  * text comes from its text attribute. The children of the action's "node" are read first. If they
  * give nothing and the name contains "style", the tlbStyle combo items of every configured
  * toolbar are collected, not just the first toolbar's.
  */
 public List loadToolbarItems(String actionkey) {
  List list = new LinkedList();
  Hashtable action = getResolvedAction(actionkey);
  ConfigNode COMBO_NODE = (ConfigNode)action.get("node");
  if (COMBO_NODE != null) {
   Hashtable COMBO_ATTS;
   ConfigNodeList COMBO_ITEMS = COMBO_NODE.getChildren();
   for (int i = 0; i < COMBO_ITEMS.size(); i++) {
    ConfigNode COMBO_ITEM = COMBO_ITEMS.get(i);
    // Only children of node type 1 are used; they are cast to ConfigElement and turned into items.
    if (COMBO_ITEM.getNodeType() == 1) {
     ConfigElement COMBO_ITEM_E = (ConfigElement)COMBO_ITEM;
     COMBO_ATTS = new Hashtable();
     COMBO_ATTS.put("name", COMBO_ITEM_E.getAttribute("name"));
     COMBO_ATTS.put("value", COMBO_ITEM_E.getAttribute("name"));
     COMBO_ATTS.put("text", COMBO_ITEM_E.getAttribute("text"));
     list.add(COMBO_ATTS);
    }
   }
  }

  if (list.size() == 0) {
   String name = (String)action.get("name");
   Hashtable COMBO_ATTS;
   String NODE_PATH = null;
   if (name.toLowerCase().indexOf("style") >= 0) {
    NODE_PATH = "tlbStyle";
   }
   if (NODE_PATH != null) {
    Vector vTmp = getCommandHandler().getConfig().getEntries("toolbars");
    for (int i = 0; i < vTmp.size(); i++) {
     Hashtable toolbar = (Hashtable)vTmp.get(i);
     ConfigNode COMBO_NODE2 = getCommandHandler().getConfig().findNode("toolbars." + toolbar.get("name") + ".toolbarComboBox", NODE_PATH);
     if (COMBO_NODE2 != null) {
      ConfigNodeList COMBO_ITEMS = COMBO_NODE2.getChildren();
      for (int j = 0; j < COMBO_ITEMS.size(); j++) {
       ConfigNode COMBO_ITEM = COMBO_ITEMS.get(j);
       if (COMBO_ITEM.getNodeType() == 1) {
        ConfigElement COMBO_ITEM_E = (ConfigElement)COMBO_ITEM;
        COMBO_ATTS = new Hashtable();
        COMBO_ATTS.put("name", COMBO_ITEM_E.getAttribute("name"));
        COMBO_ATTS.put("value", COMBO_ITEM_E.getAttribute("name"));
        COMBO_ATTS.put("text", COMBO_ITEM_E.getAttribute("text"));
        list.add(COMBO_ATTS);
       }
      }
     }
    }
   }
  }

  // styleItems only ever holds the key "style", so styles from event code 8 are appended only when
  // the action's text is "style", ignoring case.
  if (styleItems.get(action.get("text")) != null) {
   List list1 = (List)styleItems.get(action.get("text"));
   for (Iterator it = list1.iterator(); it.hasNext();) {
    Hashtable h = (Hashtable)it.next();
    list.add(h);
   }
   return list;
  }


  return list;
 }
 
 /**
  * Items here are two-element String arrays of name and text, unlike the tables built by
  * loadToolbarItems.
  */
 public List loadComboItems(Hashtable action) {
  List list = new LinkedList();
  ConfigNode COMBO_NODE = (ConfigNode)action.get("node");
  if (COMBO_NODE != null) {
   String[] COMBO_ATTS;
   ConfigNodeList COMBO_ITEMS = COMBO_NODE.getChildren();
   for (int i = 0; i < COMBO_ITEMS.size(); i++) {
    ConfigNode COMBO_ITEM = COMBO_ITEMS.get(i);
    if (COMBO_ITEM.getNodeType() == 1) {
     ConfigElement COMBO_ITEM_E = (ConfigElement)COMBO_ITEM;
     COMBO_ATTS = new String[2];
     COMBO_ATTS[0] = COMBO_ITEM_E.getAttribute("name");
     COMBO_ATTS[1] = COMBO_ITEM_E.getAttribute("text");
     list.add(COMBO_ATTS);
    }
   }
  }
  if (list.size() == 0) {
   String name = (String)action.get("name");
   String NODE_PATH = null;
   // The first match wins: "fontsize" uses tlbSize, and a name containing both "style" and "size"
   // uses tlbStyle.
   if (name.toLowerCase().indexOf("style") >= 0) {
    NODE_PATH = "tlbStyle";
   } else if (name.toLowerCase().indexOf("size") >= 0) {
    NODE_PATH = "tlbSize";
   } else if (name.toLowerCase().indexOf("face") >= 0) {
    NODE_PATH = "tlbFace";
   }
   if (NODE_PATH != null) {
    Vector vTmp = getCommandHandler().getConfig().getEntries("toolbars");
    for (int i = 0; i < vTmp.size(); i++) {
     Hashtable toolbar = (Hashtable)vTmp.get(i);
     ConfigNode COMBO_NODE2 = getCommandHandler().getConfig().findNode("toolbars." + toolbar.get("name") + ".toolbarComboBox", NODE_PATH);
     // The first toolbar node found is stored into the caller's action and loaded by a recursive
     // call. If that node is empty, the recursive call finds the same node first again and stops
     // here. It then falls back to the colour list or returns an empty list instead of recursing
     // without end.
     if (COMBO_NODE2 != null && COMBO_NODE2 == COMBO_NODE) {
      break;
     }
     if (COMBO_NODE2 != null) {
      action.put("node", COMBO_NODE2);
      return loadComboItems(action);
     }
    }
   }
   if (name.toLowerCase().indexOf("color") >= 0) {
    // Sixteen fixed hex colours, each used as both name and text. They are reached only when
    // configuration gave no items, for example for "highlightcolor" with no node.
    String[] COMBO_ITEMS = new String[] {"#000000", "#ffffff", "#008000", "#800000",  "#808000", "#000080", "#800080",  "#808080", "#ffff00",  "#00ffff",  "#ff00ff", "#c0c0c0", "#ff0000",  "#0000ff", "#00ff00", "#008080"};

    for (int i = 0; i < COMBO_ITEMS.length; i++) {
     list.add(new String[] {COMBO_ITEMS[i], COMBO_ITEMS[i]});
    }
    return list;
   }
  }

  return list;
 }

 protected EditorCommandHandler getCommandHandler() {
  return commandHandler;
 }
}
