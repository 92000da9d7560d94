/*
 * Unchecked exception naming an annotation type and a missing element, with the message "<type
 * name> missing element <element>"; accessors return both values.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.lang.annotation;

public class IncompleteAnnotationException_ extends RuntimeException {
    
    private Class<? extends java.lang.annotation.Annotation> annotationType;
    
    private String elementName;

    public IncompleteAnnotationException_(Class<? extends java.lang.annotation.Annotation> annotationType, String elementName) {
        // annotationType must not be null, because getName() is called on it while the message is
        // built.
        super(annotationType.getName() + " missing element " + elementName);
        this.annotationType = annotationType;
        this.elementName = elementName;
    }
    
    public Class<? extends java.lang.annotation.Annotation> annotationType() {
        return annotationType;
    }
    
    public String elementName() {
        return elementName;
    }
}
