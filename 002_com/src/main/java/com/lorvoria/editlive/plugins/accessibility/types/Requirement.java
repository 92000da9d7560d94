/*
 * Two plain constants: mandatory or optional.
 */
package com.lorvoria.editlive.plugins.accessibility.types;

public enum Requirement { MANDATORY, OPTIONAL }
