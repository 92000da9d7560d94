/*
 * Targeted standards: WCAG 2 levels A and AA, and Section 508.
 */
package com.lorvoria.editlive.plugins.accessibility.types;

public enum Standard { WCAG_2_A, WCAG_2_AA, SECTION_508 }
