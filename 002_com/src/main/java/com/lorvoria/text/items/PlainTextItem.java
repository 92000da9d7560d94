package com.lorvoria.text.items;

/**
 * A label of plain text; it shows when it holds more than white space.
 */
class PlainTextItem implements TextItem {

    private final String label;
    private int width;

    PlainTextItem(final String label) {
        this.label = label;
    }

    static TextItem create(final String label) {
        return new PlainTextItem(label);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(final int width) {
        this.width = width;
    }

    public String getLabel() {
        return label;
    }

    public boolean isVisible() {
        return label != null && label.trim().length() > 0;
    }
}
