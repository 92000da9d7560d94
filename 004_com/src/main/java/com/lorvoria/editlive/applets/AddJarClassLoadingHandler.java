/*
 * Reads class names from the BeanListenerClasses parameter. For each name it loads the class and
 * calls the class's constructor that takes an ELJBean, passing this handler's bean. Each
 * construction goes through SwingRunner.runOrInvokeAndWait. A failure for one class is logged and
 * the loop moves on to the next name.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.applet.parameters.Parameters;
import com.lorvoria.uitoolkit.runner.SwingRunner;

import java.lang.reflect.Constructor;
import java.util.StringTokenizer;

public class AddJarClassLoadingHandler {

	private final static Log log = LogFactory.getLog(AddJarClassLoadingHandler.class);

	private static final String paramName = "BeanListenerClasses";

	private final Parameters params;

	private final ELJBean bean;

	public AddJarClassLoadingHandler(Parameters params, ELJBean bean) {
		this.params = params;
		this.bean = bean;
	}

	public void loadAddJarClasses() {
		if (params.exists(paramName)) {
    		final String classes = params.get(paramName);
    		// Default StringTokenizer delimiters split on spaces, tabs, newlines, carriage returns
    		// and form feeds, so "a.B c.D" yields two class names.
    		StringTokenizer st = new StringTokenizer(classes);
    		
    		while(st.hasMoreTokens()) {
    			final String className = st.nextToken();
    			try {
    				SwingRunner.runOrInvokeAndWait(new Runnable() {
    					public void run() {
    						try {
        						Class clazz = Class.forName(className);
        						Constructor constructor = clazz.getConstructor(new Class[] {ELJBean.class});
        						constructor.newInstance(new Object[] {bean});
    						}
    						catch (Throwable t) {
    							// Catches a class that cannot be found, a missing ELJBean
    							// constructor, or an exception thrown by the constructor inside
    							// the runnable.
    							log.error("Failed to load bean user class: " + className, t);
    						}
    					}
    				});
    			}
    			catch (Throwable t) {
    				// Catches anything thrown by the runner itself rather than by the
    				// construction.
    				log.error("Failed to load bean user class: " + className, t);
    			}
    		}
    	}

	}

}
