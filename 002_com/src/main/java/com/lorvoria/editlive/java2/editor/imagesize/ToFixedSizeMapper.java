package com.lorvoria.editlive.java2.editor.imagesize;

import com.lorvoria.functional.function.Function;

/**
 * Unboxes the preset width into a preset (percent-case) spec, the case whose value checks the
 * matching preset item; a null width throws.
 */
final class ToFixedSizeMapper implements Function<MenuEntry, ImageSizeSpec> {

    @Override
    public final ImageSizeSpec apply(MenuEntry item) {
        return ImageSizeSpec.percent(item.width.intValue());
    }
}
