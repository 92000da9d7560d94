/*
 * Holds one accessibility issue found during a check pass: the document Position it points at, the
 * Element it concerns and the Checkpoint rule it breaks. Instances are made only through create.
 * The getters either read the rule's fields directly or turn them into display text, icons and
 * keys through AccessibilityLabels and AccessibilityIcons, and the text ones use a Translator
 * created for each instance.
 */
package com.lorvoria.editlive.plugins.accessibility.rules;

import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessibilityTranslatorFactory;
import com.lorvoria.editlive.plugins.accessibility.types.IssueKind;
import com.lorvoria.editlive.plugins.accessibility.types.Standard;
import com.lorvoria.editlive.plugins.accessibility.display.AccessibilityIcons;
import com.lorvoria.editlive.plugins.accessibility.display.AccessibilityLabels;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.Checkpoint;

import javax.swing.Icon;
import javax.swing.text.Element;
import javax.swing.text.Position;

/**
 * The currency of accessibility and section 508 compliance issues. Represents an issue identified during analysis,
 * recording various details about the issue such as a description, the severity, the HTML element where it occurs, the
 * type of problem and a hint about how to fix the issue.
 */
public final class CheckResult {

    /**
     * May be null; toString then leaves out the offset.
     */
    private final Position position;
    /**
     * Null for results tied to the whole document rather than one element, as in the
     * end-of-document result built by MissingTitleCheck.
     */
    private final Element element;

    private Checkpoint rule;

    /**
     * Built once per result by the factory and passed to every AccessibilityLabels call that
     * produces translated text.
     */
    private final Translator translator = AccessibilityTranslatorFactory.create();


    private CheckResult(Element element, Position position, Checkpoint rule) {
        this.position = position;
        this.element = element;
        this.rule = rule;
    }

    /**
     * Takes position before element, the reverse of the constructor's order, so callers must not
     * swap them.
     */
    public static CheckResult create(Position position, Element element, Checkpoint rule) {
        return new CheckResult(element, position, rule);
    }

    public final String getMessage() {
        return rule.description;
    }

    public final IssueKind getSeverity() {
        return rule.issueType;
    }

    public final Standard getCategory() {
        return rule.standard;
    }

    public final String getHint() {
        return rule.url;
    }

    public final Position getPosition() {
        return position;
    }

    public final String getTitle() {
        return rule.title;
    }

    public final String getContext() {
        return AccessibilityLabels.priorityText(translator, rule.requirement);
    }

    public final String getTarget() {
        return AccessibilityLabels.standardText(translator, rule.standard);
    }

    public final Icon getIcon() {
        return AccessibilityIcons.iconFor(rule.issueType);
    }

    public final String getLabel() {
        return AccessibilityLabels.errorTypeText(translator, rule.issueType);
    }

    public final String describe() { 
        return AccessibilityLabels.standardDescription(translator, rule.standard, rule.id, rule.mnemonic);
    }

    /**
     * Unlike describe, builds the key from standard, id and mnemonic without the translator.
     */
    public final String getKeyText() {
        return AccessibilityLabels.standardKey(rule.standard, rule.id, rule.mnemonic);
    }
    
    /**
     * Joins describe(), " - " and the rule title, then " at " and the offset if a position exists;
     * a description D, title T and offset 42 give "D - T at 42".
     */
    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(describe());
        sb.append(" - ");
        sb.append(rule.title);
        if (position != null) {
            sb.append(" at ");
            sb.append(position.getOffset());
        }
        return sb.toString();
    }

    public final Element getElement() {
        return element;
    }
}
