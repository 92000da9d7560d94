/*
 * Kinds of reported issue: error, warning or manual.
 */
package com.lorvoria.editlive.plugins.accessibility.types;

public enum IssueKind {
    ERROR,

    WARNING,

    MANUAL;
}
