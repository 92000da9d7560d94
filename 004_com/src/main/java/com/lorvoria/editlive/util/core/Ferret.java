package com.lorvoria.editlive.util.core;

/**
 * Ferret: The generic finding tool that looks around and tries to <strong>find</strong>
 * something.
 */
public interface Ferret {

}
