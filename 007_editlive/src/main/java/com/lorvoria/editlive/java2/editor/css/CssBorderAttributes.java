/*
 * Supplies CSS.Attribute objects for the per-side border style and color properties. Each name is
 * looked up first in Swing's own CSS registry; only a name Swing does not know gets a reflectively
 * built instance, which is cached by name so later calls return that same object. Static fields
 * start up in textual order, so attributeCache must stay declared above the constants, or
 * createCssAttribute would meet a null map at class load.
 */
package com.lorvoria.editlive.java2.editor.css;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.text.html.CSS;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

public class CssBorderAttributes {
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.css.LorvoriaCSSAttributes");

    /**
     * Keyed by property name and filled only with attributes built here, never with ones Swing
     * already returns.
     */
    private static Map attributeCache = new Hashtable();

    public final static CSS.Attribute borderLeftStyle = createCssAttribute("border-left-style");
    public final static CSS.Attribute borderRightStyle = createCssAttribute("border-right-style");
    public final static CSS.Attribute borderTopStyle = createCssAttribute("border-top-style");
    public final static CSS.Attribute borderBottomStyle = createCssAttribute("border-bottom-style");

    public final static CSS.Attribute borderLeftColor = createCssAttribute("border-left-color");
    public final static CSS.Attribute borderRightColor = createCssAttribute("border-right-color");
    public final static CSS.Attribute borderTopColor = createCssAttribute("border-top-color");
    public final static CSS.Attribute borderBottomColor = createCssAttribute("border-bottom-color");

    public static CSS.Attribute createCssAttribute(String name) {
        // A name Swing already defines comes back as the standard shared constant and is never
        // cached.
        CSS.Attribute attribute = CSS.getAttribute(name);
        if (attribute == null) {
            attribute = (CSS.Attribute) attributeCache.get(name);
            if (attribute == null) {
                try {
                    // CSS.Attribute has no public constructor, so unknown attributes are created reflectively
                    Constructor cons = CSS.Attribute.class.getDeclaredConstructor(new Class[] {String.class, String.class, Boolean.TYPE});
                    cons.setAccessible(true);
                    // The arguments follow that constructor's name, default value, inherited
                    // order, giving no default and marking the property as not inherited.
                    attribute = (CSS.Attribute) cons.newInstance(new Object[] {name, null, Boolean.FALSE});
                    attributeCache.put(name, attribute);
                } catch (Exception e) {
                    // On failure the error is logged and null is returned, so the matching
                    // constant above would be null.
                    log.error("Failed to create CSS Attribute.", e);
                }
            }
        }
        return attribute;
    }
}
