/*
 * Produces the finished toolbar component list in one get call. Capsule items are turned into
 * components, regrouped by mergeButtonGroups and spaced row by row. When the config is styled,
 * every group made only of buttons or toolbars gets a segment style for each component from the
 * scheme and style. The rows are then joined, and opacity is set from transparent.
 */
package com.lorvoria.editlive.java2.editor.menu;

import com.lorvoria.editlive.java2.editor.toolbar2.ToolbarStyle;
import com.lorvoria.editlive.java2.editor.toolbar.components.config.EditorConfig;
import com.lorvoria.fn.collections.Sequences;
import com.lorvoria.h.combinators.Lists;
import com.lorvoria.fp.func.BiConsumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.version.platform.PlatformInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

final class ToolBarLayoutSupplier extends Supplier<List<JComponent>> {
    private final boolean rows;
    private final EditorConfig editorConfig;
    private final PlatformInfo platformInfo;
    private final List<List<CapsuleItem>> toolbarCapsuleItems;
    private final CapsuleScheme scheme;
    private final ToolbarStyle style;
    private final boolean transparent;

    ToolBarLayoutSupplier(boolean rows, EditorConfig editorConfig, PlatformInfo platformInfo, List<List<CapsuleItem>> toolbarCapsuleItems, CapsuleScheme scheme, ToolbarStyle style, boolean transparent) {
        this.rows = rows;
        this.editorConfig = editorConfig;
        this.platformInfo = platformInfo;
        this.toolbarCapsuleItems = toolbarCapsuleItems;
        this.scheme = scheme;
        this.style = style;
        this.transparent = transparent;
    }

    @Override
    public List<JComponent> get() {
        // Mapping happens before merging because mergeButtonGroups classifies actual components,
        // not capsule items.
        List<List<JComponent>> components = ToolBarLayout.mergeButtonGroups(Lists.mapNested(new ToolBarItemMapper(rows, editorConfig, platformInfo), toolbarCapsuleItems));
        List<List<JComponent>> layout = Lists.mapCollection(new ToolBarRowMapper(editorConfig, platformInfo), components);

        if (editorConfig.styled) {
            for (final List<JComponent> componentList : layout) {
                if (ToolBarLayout.hasButtonsTest.apply(componentList)) {
                    Function<SegmentPosition, String> labeler = scheme.asLabeler();
                    // Each button gets its position within the group: only, or first, middle... and last.
                    int size = componentList.size();
                    List<SegmentPosition> positions;
                    // Collections.nCopies throws for a negative count, so the size - 2 case is
                    // reached only for sizes of two or more. For example, size 4 gives FIRST,
                    // MIDDLE, MIDDLE, LAST, size 1 gives ONLY, and size 0 gives no positions.
                    if (size <= 0) {
                        positions = Collections.emptyList();
                    } else if (size == 1) {
                        positions = Collections.singletonList(SegmentPosition.ONLY);
                    } else {
                        positions = new ArrayList<SegmentPosition>(size);
                        positions.add(SegmentPosition.FIRST);
                        positions.addAll(Collections.nCopies(size - 2, SegmentPosition.MIDDLE));
                        positions.add(SegmentPosition.LAST);
                    }
                    // The labeler turns each position into a style string from the scheme, one per
                    // component and in the same order.
                    List<String> coronaStyles = Lists.mapCollection(labeler, positions);

                    // forEachPair pairs the i-th component with the i-th style string.
                    Sequences.forEachPair(componentList, coronaStyles, new BiConsumer<JComponent, String>() {
                        @Override
                        public void accept(JComponent component, String corona) {
                            SegmentStyles.applySegmentStyle(component, style, corona);
                        }
                    });
                }
            }
        }

        // Rows are joined only after styling, so the spacers or glue added between rows are never
        // styled, though setAllOpaque still covers them.
        List<JComponent> toolBarLayout = ToolBarLayout.layoutRows(layout, editorConfig.reversed, platformInfo);
        ToolBarLayout.setAllOpaque(toolBarLayout, transparent);
        return toolBarLayout;
    }
}
