/*
 * A factory contract mapping a key string to an optional menu item, with none for keys that
 * factory does not handle.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.menus;

import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.either.Option2;

public interface MenuFactory {
    public Option2<CapsuleItem> create(String s);
}
