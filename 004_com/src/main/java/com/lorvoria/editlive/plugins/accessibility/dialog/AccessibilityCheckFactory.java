/*
 * Builds the fixed list of accessibility checks offered to the dialog. Each call to getChecks
 * returns a new array of seventeen fresh check instances, so no check state carries over from one
 * call to the next. The array order is the order a checker running them in sequence will apply
 * them.
 */
package com.lorvoria.editlive.plugins.accessibility.dialog;

import com.lorvoria.editlive.plugins.accessibility.checks.AccessibilityCheck;
import com.lorvoria.editlive.plugins.accessibility.checks.AltTagsCheck;
import com.lorvoria.editlive.plugins.accessibility.checks.ColorCheck;
import com.lorvoria.editlive.plugins.accessibility.checks.DeprecatedTagsCheck;
import com.lorvoria.editlive.plugins.accessibility.checks.FormChecks;
import com.lorvoria.editlive.plugins.accessibility.checks.HeadingChecker;
import com.lorvoria.editlive.plugins.accessibility.checks.ImageMapCheck;
import com.lorvoria.editlive.plugins.accessibility.checks.LogicalEmphasisCheck;
import com.lorvoria.editlive.plugins.accessibility.checks.ManualChecks;
import com.lorvoria.editlive.plugins.accessibility.checks.MetaDataCheck;
import com.lorvoria.editlive.plugins.accessibility.checks.MultimediaCaptionCheck;
import com.lorvoria.editlive.plugins.accessibility.checks.NewWindowCheck;
import com.lorvoria.editlive.plugins.accessibility.checks.RelativeSizeCheck;
import com.lorvoria.editlive.plugins.accessibility.checks.RepeatedLinksCheck;
import com.lorvoria.editlive.plugins.accessibility.checks.ScriptCheck;
import com.lorvoria.editlive.plugins.accessibility.checks.StylesheetCheck;
import com.lorvoria.editlive.plugins.accessibility.checks.TableCheck;
import com.lorvoria.editlive.plugins.accessibility.checks.TimeSensitiveChangesCheck;

public class AccessibilityCheckFactory {

    public AccessibilityCheckFactory() {
    }

    /**
     * Returns new instances on every call. Callers can keep or change the returned checks without
     * affecting later calls. Any new check must be added to this array to take part.
     */
    public AccessibilityCheck[] getChecks() {
        // Order matters when the checks are run one after another, because errors for the same
        // element are reported in this order.
        return new AccessibilityCheck[]{
            new AltTagsCheck(),
            new MultimediaCaptionCheck(),
            new ColorCheck(),
            new ScriptCheck(),
            new StylesheetCheck(),
            new TableCheck(),
            new ImageMapCheck(),
            new RelativeSizeCheck(),
            new LogicalEmphasisCheck(),
            new HeadingChecker(),
            new TimeSensitiveChangesCheck(),
            new NewWindowCheck(),
            new DeprecatedTagsCheck(),
            new RepeatedLinksCheck(),
            new FormChecks(),
            new MetaDataCheck(),
            new ManualChecks()};
    }

}
