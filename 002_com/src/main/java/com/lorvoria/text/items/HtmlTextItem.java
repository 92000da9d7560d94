package com.lorvoria.text.items;

/**
 * A label written in HTML; it shows when its text, tags left out, holds more than white space.
 */
final class HtmlTextItem extends PlainTextItem {

    private HtmlTextItem(final String label) {
        super(label);
    }

    static TextItem create(final String label) {
        return new HtmlTextItem(label);
    }

    public boolean isVisible() {
        return getLabel() != null && getLabel().replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim().length() > 0;
    }
}
