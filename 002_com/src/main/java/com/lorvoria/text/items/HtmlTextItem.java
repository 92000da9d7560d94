package com.lorvoria.text.items;

/**
 * A label written in HTML; it shows when its text, tags left out, holds more than white space.
 */
final class HtmlTextItem implements TextItem {

    private final String label;
    private int width;

    private HtmlTextItem(final String label) {
        this.label = label;
    }

    static TextItem create(final String label) {
        return new HtmlTextItem(label);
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
        return label != null && label.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim().length() > 0;
    }
}
