/*
 * Arranges toolbar components into one flat list. Rows are split with the non-button test, and
 * runs of groups holding no buttons are merged. Spacers go between the components of such groups,
 * and the rows are finally joined with a spacer or glue. buildLayout runs this pipeline, carried
 * out by ToolBarLayoutSupplier, through EditorDispatch.getSync.
 */
package com.lorvoria.editlive.java2.editor.menu;

import com.lorvoria.editlive.java2.editor.toolbar2.ToolbarStyle;
import com.lorvoria.editlive.java2.editor.toolbar.components.config.EditorConfig;
import com.lorvoria.editlive.util.core.PlatformVersions;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.fn.Joiner;
import com.lorvoria.fn.collections.Sequences;
import com.lorvoria.fn.collections.Splitter;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.Predicates;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.version.platform.PlatformInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;

public final class ToolBarLayout {
    /**
     * Passes anyButtonTest, which is true for components that are neither buttons nor toolbars, as
     * the separator test to Splitter.splitKeepingSeparators.
     */
    private static final Function<List<JComponent>, List<List<JComponent>>> componentRows = new Function<List<JComponent>, List<List<JComponent>>>() {
        @Override
        public List<List<JComponent>> apply(List<JComponent> components) {
            return Splitter.splitKeepingSeparators(anyButtonTest, components);
        }
    };

    private static Function<JComponent, Boolean> buttonTest = new Function<JComponent, Boolean>() {
        @Override
        public Boolean apply(JComponent component) {
            return isButtonOrToolBar(component);
        }
    };

    /**
     * True for a component that is neither an AbstractButton nor a JToolBar.
     */
    private static Function<JComponent, Boolean> anyButtonTest = Predicates.not(buttonTest);

    /**
     * anyButtonGroupTest holds when every component in a list fails buttonTest. hasButtonsTest
     * holds when every one passes it, and it is the test that picks groups for segment styling.
     */
    private static Function<List<JComponent>, Boolean> anyButtonGroupTest = Sequences.everyElement(anyButtonTest);
    static Function<List<JComponent>, Boolean> hasButtonsTest = Sequences.everyElement(buttonTest);

    public static List<JComponent> layoutToolBarRow(List<JComponent> row, EditorConfig editorConfig, PlatformInfo platformInfo) {
        boolean reversed = editorConfig.reversed;
        boolean mac = PlatformVersions.isMac(platformInfo);

        // Only groups with no buttons or toolbars get spacers. On Mac without reversal the spacer
        // argument is 0, otherwise it is 3, and any other row is returned unchanged.
        if(anyButtonGroupTest.apply(row)) {
            if (!reversed && mac) {
                return Joiner.intersperse((Function) createSpacer(0), row);
            }
            else {
                return Joiner.intersperse((Function) createSpacer(3), row);
            }
        } else {
            return row;
        }
    }

    /**
     * Each get call builds a new spacer, so no spacer component is shared between positions.
     */
    private static Supplier<JComponent> createSpacer(final int x) {
        return new Supplier<JComponent>() {
            @Override
            public JComponent get() {
                return ComponentFactory.createSpacer(x);
            }
        };
    }

    public static List<JComponent> buildLayout(List<List<CapsuleItem>> toolbarCapsuleItems,
                                               boolean rows,
                                               EditorConfig config,
                                               CapsuleScheme scheme,
                                               ToolbarStyle style,
                                               boolean transparent,
                                               PlatformInfo platformInfo) {
        ToolBarLayoutSupplier s = new ToolBarLayoutSupplier(rows, config, platformInfo, toolbarCapsuleItems, scheme, style, transparent);
        return EditorDispatch.getSync(s);
    }

    /**
     * Reversed layouts and Mac use a spacer with argument 1 between rows, and all others use glue
     * from ComponentFactory.
     */
    public static List<JComponent> layoutRows(List<List<JComponent>> rows, boolean reversed, PlatformInfo platform) {
        boolean mac = PlatformVersions.isMac(platform);

        return Joiner.intersperseLists(
            ((reversed || mac) ? createSpacer(1) : ComponentFactory.createGlue()),
            rows);
    }

    public static List<List<JComponent>> mergeButtonGroups(List<List<JComponent>> rows) {
        // Each row is split into groups and the groups of all rows are concatenated, so the
        // merging below runs across former row boundaries.
        List<List<JComponent>> splitRows = Sequences.flatMap(componentRows, rows);
        List<List<JComponent>> results = new ArrayList<List<JComponent>>();
        boolean prevIsGroup = false;
        List<JComponent> pending = null;

        // Consecutive groups without buttons are merged into a single group.
        for (List<JComponent> components : splitRows) {
            boolean isGroup = anyButtonGroupTest.apply(components);
            if (prevIsGroup) {
                if (isGroup) {
                    pending.addAll(components);
                }
                else {
                    results.add(pending);
                    prevIsGroup = false;
                    results.add(components);
                }
            }
            else if (isGroup) {
                prevIsGroup = true;
                // pending is a new list, so the later addAll calls never change a list from
                // splitRows. For example, groups [x], [y], [b1,b2], [z], with x, y and z
                // non-buttons, become [x,y], [b1,b2], [z].
                pending = new ArrayList<JComponent>();
                pending.addAll(components);
            }
            else {
                results.add(components);
            }
        }

        // Flushes a run that is still open at the end; without this, trailing non-button groups
        // would be lost.
        if(prevIsGroup) {
            results.add(pending);
        }
        return results;
    }

    public static void setAllOpaque(List<JComponent> components, boolean transparent) {
        for (JComponent component : components) {
            // Opacity is the inverse of transparent and is applied to every component in the list,
            // spacers included.
            component.setOpaque(!transparent);
        }
    }

    public static Boolean isButtonOrToolBar(JComponent component) {
        return component instanceof AbstractButton || component instanceof JToolBar;
    }
}
