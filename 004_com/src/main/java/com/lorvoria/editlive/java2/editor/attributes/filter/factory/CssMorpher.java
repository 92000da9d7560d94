/*
 * Converts an attribute whose key is a StyleConstants instance into the matching key and value
 * from javax.swing.text.html.CSS. A pair with any other key passes through as a new DefaultAttr
 * with the same key and value. morph casts its argument to Attr, splits it into key and value, and
 * chooses the path by the key's type. The two static Class fields are filled on first use and then
 * reused by every later call.
 */
package com.lorvoria.editlive.java2.editor.attributes.filter.factory;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;
import com.lorvoria.editlive.java2.editor.attributes.attribute.DefaultAttr;
import com.lorvoria.editlive.java2.editor.attributes.filter.engine.Morpher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;

public final class CssMorpher implements Morpher {
    
    static Class objectClass;
    static Class styleConstantsClass;
    
	public Object morph(final Object o) {
        return morph((Attr) o);//unchecked cast
	}
    
    private Attr morph(final Attr attr) {
        final Object k = attr.k();
        final Object v = attr.v();
        
        return morph(k, v);
    }
    
    private Attr morph(final Object k, final Object v) {
        if (k instanceof StyleConstants) {
            return morphStyleConstantsKey(k, v);
        } else {
            return new DefaultAttr(k, v);
        }
    }
    
    // CSS's conversion methods are not public, so they are reached by reflection
    private Attr morphStyleConstantsKey(final Object k, final Object v) {
        final CSS styles = new CSS();
        
        Class[] keyParameterTypes = new Class[1];
        // Gets StyleConstants.class as the component type of an empty array and stores it, so
        // later calls skip this step.
        keyParameterTypes[0] = styleConstantsClass==null?
        (styleConstantsClass=new StyleConstants[0].getClass().getComponentType())
        :
        styleConstantsClass;
        	
        final Object cssKey = invoke(
			styles,
			"styleConstantsKeyToCSSKey",
			keyParameterTypes,
			new Object[]{ k }
		);
            
        // A null key is taken to mean the key has no CSS counterpart, so the original pair is kept
        // unchanged.
        if (cssKey == null) {
            return new DefaultAttr(k, v);
        }
        
        Class[] valueParameterTypes = new Class[2];
    	valueParameterTypes[0] = styleConstantsClass==null?
    	(styleConstantsClass=new StyleConstants[0].getClass().getComponentType())
    	:
    	styleConstantsClass;
    	valueParameterTypes[1] = objectClass==null?
   	    (objectClass=new Object[0].getClass().getComponentType())
   	    :
   	    objectClass;
        
        final Object cssValue = invoke(
            styles,
            "styleConstantsValueToCSSValue",
            valueParameterTypes,
            new Object[]{ k, v }
        );
        
        // Unlike a null key, a null converted value is treated as an error rather than a reason to
        // keep the original pair.
        if (cssValue == null) throw new IllegalStateException();
        
        return new DefaultAttr(cssKey, cssValue);
    }
    
    private Object invoke(
        final Object receiver, 
        final String methodName, 
        final Class[] params,
        final Object[] args) {

        try {

            // getDeclaredMethod looks only at the receiver's own class, so each method must be
            // declared on CSS itself. Any lookup or invocation failure is rethrown wrapped in an
            // unchecked RuntimeException.
            final Method method = receiver.getClass().getDeclaredMethod(methodName, params);
                
            method.setAccessible(true);

            return method.invoke(receiver, args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }
}
