/*
 * Matches a stream of tokens against a javax.swing.text.html.parser ContentModel tree by building
 * immutable states. Each state pairs one model node and a counter value with the next state to
 * resume once that node is finished. advance returns the state that follows a consumed token, or
 * null when the token is not accepted here. terminate tells whether input may end at this point,
 * and first gives the single element that must come next when the model fixes one. Every advance
 * first sets the reflected valSet and val fields to null on the model, its content and the token's
 * content, before any first(token) test runs.
 */
package com.lorvoria.editlive.java2.editor.parser;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.Ferret;
import com.lorvoria.editlive.util.core.reflection.ReflectionUtils;

import java.lang.reflect.Field;

import javax.swing.text.html.parser.ContentModel;
import javax.swing.text.html.parser.Element;

/**
 * Tracks the state of matching tokens against a ContentModel, clearing the
 * ContentModel's cached fields before each advance.
 */
class ContentModelState implements Ferret {
    private static final Log log = LogFactory.getLog(ContentModelState.class);

    private static final Field _valSetField = ReflectionUtils.getDeclaredFieldOrNullAndLog(ContentModel.class, "valSet");
    private static final Field _valField = ReflectionUtils.getDeclaredFieldOrNullAndLog(ContentModel.class, "val");

    final ContentModel model;
    /**
     * Meaning depends on model.type: for a sequence it is the index of the next child, for an &
     * group bit i marks child i as already matched, and for + it counts matches so far.
     */
    final long value;
    final ContentModelState next;

    public ContentModelState (final ContentModel model){
        this(model, null, 0);
    }
	
    ContentModelState(Object m, ContentModelState next) {
        this(m, next, 0);
    }

    ContentModelState(Object cm, ContentModelState next, long value) {
        model = (ContentModel)cm;
        this.next = next;
        this.value = value;
    }
	
    public ContentModel getModel() {
        ContentModel m = model;
        // Follows next links value times; null is returned when the chain is shorter than value.
        for (int i = 0; i < value; i++) {
            if (m.next == null) {
                return null;
            }
            m = m.next;
        }
        return m;
    }
	
    public boolean terminate() {
        switch (model.type) {
            case '&': {
                ContentModel m = (ContentModel)model.content;
                for (int i = 0; m != null; i++, m = m.next) {
                    // Only unmatched children are checked: with three children and value 0b101,
                    // only child 1 must be able to be empty.
                    if (((value & (((long)1) << i)) == 0) && !m.empty()) {
                        return false;
                    }
                }
                return ((next == null) || next.terminate());
            }
            case ',': {
                ContentModel m = (ContentModel)model.content;
                for (int i = 0; i < value; i++) {
                    m = m.next;
                }
                // Children before index value are already consumed; everything after them must be
                // able to match nothing for the sequence to end.
                while ((m != null) && m.empty()) {
                    m = m.next;
                }
                if (m != null) {
                    return false;
                }
                return ((next == null) || next.terminate());
            }
            case '|': {
                for (ContentModel m = (ContentModel)model.content; m != null; m = m.next) {
                    if (m.empty()) {
                        return ((next == null) || next.terminate());
                    }
                }
                return false;
            }
            case '*':
            case '?': {
                return ((next == null) || next.terminate());
            }
            case '+': {
                // One match is required unless the model itself may be empty.
                if ((value == 0) && !model.empty()) {
                    return false;
                }
                return ((next == null) || next.terminate());
            }
            default: {
                // A single element still needs its own token, so input cannot end here.
                return false;
            }
        }
    }
	
    public Element first() {
        switch (model.type) {
            case '*':
            case '?':
            // Choices and unordered or optional groups have no single required first element.
            case '|':
            case '&': {
                return null;
            }
            case ',': {
                ContentModel m = (ContentModel)model.content;
                for (int i = 0; i < value; i++) {
                    m = m.next;
                }
                return m.first();
            }
            case '+': {
                return model.first();
            }
            default: {
                return model.first();
            }
        }
    }
	
    public ContentModelState advance(Object token) {
        clearCacheField(token, _valSetField);
        clearCacheField(token, _valField);
        switch (model.type) {
            case '&': {
                ContentModel m = (ContentModel)model.content;
                boolean complete = true;
                for (int i = 0; m != null; i++, m = m.next) {
                    if ((value & (((long)1) << i)) == 0) {
                        if (m.first(token)) {
                            // A child that accepts the token gets its own state, resuming into
                            // this group with bit i set, and the token is fed to that child.
                            return new ContentModelState(m, new ContentModelState(model, next, value | (((long)1) << i))).advance(token);
                        }
                        if (!m.empty()) {
                            complete = false;
                        }
                    }
                }
                // No child matched, and every unmatched child is optional, so the group is done
                // and the token passes to the continuation.
                if (complete) {
                    return advanceIfNotNull(token);
                }
                break;
            }
            case ',': {
                ContentModel m = (ContentModel)model.content;
                for (int i = 0; i < value; i++) {
                    m = m.next;
                }
                if (m.first(token) || m.empty()) {
                    if (m.next == null) {
                        return new ContentModelState(m, next).advance(token);
                    } else {
                        // Example for a sequence (a, b, c) at value 1: m is b, and if b accepts
                        // the token the new chain is b followed by the group at value 2; on the
                        // last child the chain resumes directly at next.
                        return new ContentModelState(m, new ContentModelState(model, next, value + 1)).advance(token);
                    }
                }
                break;
            }
            case '|': {
                for (ContentModel m = (ContentModel)model.content; m != null; m = m.next) {
                    if (m.first(token)) {
                        return new ContentModelState(m, next).advance(token);
                    }
                }
                break;
            }
            case '+': {
                if (model.first(token)) {
                    // Each match re-enters the content and resumes at this group with the count
                    // raised; once the count is non-zero, a token the content rejects passes on to
                    // next.
                    return new ContentModelState(model.content, new ContentModelState(model, next, value + 1)).advance(token);
                } else if (value != 0) {
                    return advanceIfNotNull(token);
                }
                break;
            }
            case '*': {
                if (model.first(token)) {
                    // The continuation is this state itself, so after the content finishes the
                    // repetition can match again without a count.
                    return new ContentModelState(model.content, this).advance(token);
                }
                return advanceIfNotNull(token);
            }
            case '?': {
                if (model.first(token)) {
                    // At most one match, so the continuation skips straight to next.
                    return new ContentModelState(model.content, next).advance(token);
                }
                return advanceIfNotNull(token);
            }
            default: {
                if (model.content == token) {
                    if (next == null) {
                        // Identity comparison; at the end of the chain a matched Element with its
                        // own content model starts a fresh state in that model, which descends
                        // into the element's children.
                        if (token instanceof Element && ((Element)token).content != null) {
                            return new ContentModelState(((Element)token).content);
                        }
                    }
                    return next;
                }
                break;
            }
        }
        return null; 
    }

    /*
     * Clears the given cached field on the model, on the token's content and on the model's content.
     */
    private void clearCacheField(Object token, Field reflectionField) {
    	try {
    		reflectionField.set(model, null);
    		if (((Element)token).getContent() != null) {
            	reflectionField.set(((Element)token).getContent(), null);
            }
            if (model.content != null && model.content instanceof ContentModel) {
            	reflectionField.set(model.content, null);
            }
    	} catch (Exception e) {
    		log.error("Unable to clear ContentModel cache in ContentModelState", e);			
		}
	}

	private ContentModelState advanceIfNotNull(Object token) {
		// With no continuation the token cannot be consumed once this state is done.
		return next == null ? null : next.advance(token);
	}
}
