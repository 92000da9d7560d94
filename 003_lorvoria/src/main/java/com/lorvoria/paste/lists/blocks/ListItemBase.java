package com.lorvoria.paste.lists.blocks;

/**
 * A piece of pasted HTML: either plain text or a list paragraph, or a block of list paragraphs.
 */
public abstract class ListItemBase {
}
