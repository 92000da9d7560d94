package com.lorvoria.editlive.common;

/**
 * Value object class that could be used to hold a number of attributes about a value object
 */
public class NamedValue {
    private String name;
    private int index;
    private String label;
    private Object value;
    /**
     * Stores all four values exactly as passed. Nothing is checked, so any reference may be null.
     * There are no setters, so the values never change after construction.
     */
    public NamedValue(String name,
                      int index,
                      String label,
                      Object value) {
        this.name = name;
        this.index = index;
        this.label = label;
        this.value = value;
    }

    /**
     * Name of the value
     * @return String of the value name
     */
    public String getName() {
        return name;
    }

    /**
     * Index of the value
     * @return int - index of the field
     */
    public int getIndex() {
        return index;
    }

    /**
     * Label of the value
     * @return String label for the value
     */
    public String getLabel() {
        return label;
    }

    /**
     * Actual value object
     * @return Object value of the name value object
     */
    public Object getValue() {
        return value;
    }
}
