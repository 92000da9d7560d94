package com.lorvoria.editlive.java2.editor.image.dialog;

import com.lorvoria.editlive.custom.ImageDialogComponent;

/**
 * An instance holds the class of an image dialog component, plus the constructor arguments
 * that should be used when instantiating this class.
 */
public final class ComponentDescriptor
{
    public final Class<? extends ImageDialogComponent> componentClass;
    public final Object[] arguments;

    public ComponentDescriptor(Class<? extends ImageDialogComponent> componentClass, Object[] arguments)
    {
        this.componentClass = componentClass;
        // The array is kept as passed, not copied, so later changes by the caller show through
        // here.
        this.arguments = arguments;
    }
}
