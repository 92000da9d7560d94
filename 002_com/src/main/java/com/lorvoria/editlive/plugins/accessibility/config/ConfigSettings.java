/*
 * Holds two ordered lists built by SettingsLoader: one pairs issue kinds with a TriState and one
 * pairs standards with a TriState. The static create method is the only way to make an instance.
 * The getters hand out read-only views of the stored lists. equals compares both lists in order.
 */
package com.lorvoria.editlive.plugins.accessibility.config;

import com.lorvoria.editlive.plugins.accessibility.types.IssueKind;
import com.lorvoria.editlive.plugins.accessibility.types.Standard;
import com.lorvoria.either.Pair;

import java.util.Collections;
import java.util.List;

public final class ConfigSettings {
    /**
     * Each entry pairs an issue kind with its parsed setting, in the order supplied to create.
     */
    private final List<Pair<IssueKind, TriState>> errorTypes;
    private final List<Pair<Standard, TriState>> standardTypes;

    private ConfigSettings(List<Pair<IssueKind, TriState>> errorTypes, List<Pair<Standard, TriState>> standardTypes) {
        this.errorTypes = errorTypes;
        this.standardTypes = standardTypes;
    }


    public static ConfigSettings create(List<Pair<IssueKind, TriState>> errorTypes,
                                        List<Pair<Standard, TriState>> standardTypes) {
        return new ConfigSettings(errorTypes, standardTypes);
    }

    /**
     * Callers can read the list but not change it through this view; changes made to the original
     * list still show through.
     */
    public List<Pair<IssueKind, TriState>> getErrorTypes() {
        return Collections.unmodifiableList(errorTypes);
    }

    public List<Pair<Standard, TriState>> getStandardTypes() {
        return Collections.unmodifiableList(standardTypes);
    }

    /**
     * Two settings are equal only when both lists hold equal pairs in the same order.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ConfigSettings that = (ConfigSettings) o;

        if (!errorTypes.equals(that.errorTypes)) {
            return false;
        }
        if (!standardTypes.equals(that.standardTypes)) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        throw new UnsupportedOperationException("");
    }

    public String toString() {
        return "ConfigSettings{"
                + "errorTypes=" + errorTypes
                + ", standardTypes=" + standardTypes
                + '}';
    }
}
