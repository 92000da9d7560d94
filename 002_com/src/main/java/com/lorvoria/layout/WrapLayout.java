/*
 * Wraps a container's children into lines no wider than a given width, honouring insets and
 * right-to-left direction. layout first groups consecutive children into runs of separator-like
 * and ordinary components. layoutLines then calls takeFirstLine repeatedly; it places whole runs
 * through fitRow and fitComponents and passes what did not fit on to the next line. Separator runs
 * at either end of a line are reported as unused instead of placed. Lastly layout stacks the
 * lines, centres each component via CenteredPlacer and measures the content.
 */
package com.lorvoria.layout;

import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.geom.IntPoint;
import com.lorvoria.geom.IntRect;
import com.lorvoria.geom.IntSize;
import com.lorvoria.editlive.java2.editor.direction.TextDirection;
import com.lorvoria.editlive.java2.editor.toolbar2.DirectionalRange;
import com.lorvoria.editlive.java2.editor.toolbar2.IndexedComponent;
import com.lorvoria.editlive.java2.editor.toolbar2.ListSplitter;
import com.lorvoria.editlive.java2.editor.toolbar2.Partition;
import com.lorvoria.h.combinators.Lists;
import com.lorvoria.comparison.OrderComparator;
import com.lorvoria.cell.SettableCell;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.either.Triple;
import com.lorvoria.fn.Concatenation;
import com.lorvoria.fn.OptionLists;
import com.lorvoria.fn.Zips;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.core.Task;
import com.lorvoria.functional.function.TriFunction;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.JSeparator;

public final class WrapLayout implements LayoutStrategy {

  private WrapLayout() {
  }

  public static WrapLayout create() {
    return new WrapLayout();
  }

  /**
   * Components treated as separators when forming runs: JSeparator, Box.Filler and any Box.
   */
  private static Function<Component, Boolean> separatorFilter = new Function<Component, Boolean>() {
    public final Boolean apply(final Component c) {
      return (c instanceof JSeparator) || (c instanceof Box.Filler) || (c instanceof Box);
    }
  };

  /**
   * Returns the container with its content rectangle, one placed result per component on a line,
   * and the unused components; the height spans the top inset through the last line plus the
   * bottom inset, and the width is the widest line plus an inset.
   */
  public final LayoutResult layout(final Container container, final int width) {
    final ImmutableInsets insets = ImmutableInsets.fromContainer(container);
    final boolean rtl = TextDirection.isRightToLeft(container);

    final List<Component> components = Arrays.asList(container.getComponents());
    final Partition<List<Group<IndexedComponent>>, Group<Component>> lu;
    final List<List<Group<IndexedComponent>>> lines;
    final List<Group<Component>> unused;
    // With no children there are no lines, so the content extent falls back to the left plus right
    // insets.
    if (components.isEmpty()) {
      lu = emptyResult();
      lines = lu.included;
      unused = lu.excluded;
    } else {
      // Collect consecutive components into runs of separators and runs of ordinary components
      final List<Pair<Boolean, List<Component>>> runs = new ArrayList<Pair<Boolean, List<Component>>>();
      // Builds alternating runs: a component extends the current run only when its kind matches,
      // and runKind is none only before the first component, so that component always starts a
      // run.
      List<Component> run = new ArrayList<Component>();
      Option2<Boolean> runKind = Option2.none();
      for (Component component : components) {
        final Boolean kind = separatorFilter.apply(component);
        if (runKind.equals(Option2.some(kind))) {
          run.add(component);
          continue;
        }
        if (!run.isEmpty()) {
          // The Option2 loop stores the finished run under its kind; the final run is flushed
          // after the loop.
          for (Boolean k : runKind) {
            runs.add(Pair.of(k, run));
          }
        }
        run = new ArrayList<Component>();
        runKind = Option2.some(kind);
        run.add(component);
      }
      if (!run.isEmpty()) {
        for (Boolean k : runKind) {
          runs.add(Pair.of(k, run));
        }
      }

      final List<Group<Component>> groups = Lists.mapCollection(new Function<Pair<Boolean, List<Component>>, Group<Component>>() {
        public Group<Component> apply(final Pair<Boolean, List<Component>> p) {
          return Group.of(p.second, p.first ? Group.Kind.SEPARATOR : Group.Kind.NORMAL);
        }
      }, runs);
      final List<Group<Component>> children = com.lorvoria.fn.Lists.filter(new Function<Group<Component>, Boolean>() {
        public Boolean apply(final Group<Component> group) {
          return !group.items.isEmpty();
        }
      }, groups);
      if (groups.isEmpty()) {
        lu = emptyResult();
        lines = lu.included;
        unused = lu.excluded;
      } else {
        // Every line gets the span from the left inset to width minus the right inset; the rtl
        // flag chooses which way DirectionalRange hands out positions.
        final int leftStart = insets.left;
        final int rightStart = width - insets.right;
        final DirectionalRange selection = rtl ? DirectionalRange.rtl(leftStart, rightStart) : DirectionalRange.ltr(leftStart, rightStart);
        lu = layoutLines(selection, children);
        lines = lu.included;
        unused = lu.excluded;
      }
    }

    final List<List<IndexedComponent>> indexedLines = Lists.mapCollection(new Function<List<Group<IndexedComponent>>, List<IndexedComponent>>() {
      public List<IndexedComponent> apply(final List<Group<IndexedComponent>> lines) {
        return com.lorvoria.fn.Lists.flatMap((Function) new GroupItems(), lines);
      }
    }, lines);

    final List<Integer> preferredLineHeights = Lists.mapCollection(new Function<List<IndexedComponent>, Integer>() {
      public Integer apply(final List<IndexedComponent> indexedLine) {
        final List<Integer> preferredHeights = Lists.mapCollection(new PreferredHeightOf(), indexedLine);
        // Line height is the tallest preferred height on the line, or 0 if the line is empty.
        return com.lorvoria.fn.Lists.maxBy(preferredHeights, OrderComparator.INTEGER_ORDERING).orValue(0);
      }
    }, indexedLines);

    // Every line after the first is separated from the previous one by a gap of 3
    final Pair<List<Integer>, Integer> yPoints = com.lorvoria.fn.Lists.mapWithState(preferredLineHeights, new TriFunction<Integer, Integer, Integer, Pair<Integer, Integer>>() {
      public Pair<Integer, Integer> apply(final Integer lineHeight, final Integer i, final Integer previousBottom) {
        // tb, the line's top, is emitted, and tb plus the line height is carried as the next
        // previousBottom: a top inset of 2 and heights 20 and 24 give tops 2 and 25 and a final
        // bottom of 49.
        final int tb = previousBottom + ((i > 0) ? 1 : 0) * 3;
        final int baseline = tb + lineHeight;
        return Pair.of(tb, baseline);
      }
    }, insets.top);

    final List<Integer> lineExtents = Lists.mapCollection(new Function<List<IndexedComponent>, Integer>() {
      public Integer apply(final List<IndexedComponent> indexedLine) {
        // Extent is measured from the edge lines start at: left-to-right uses the last component's
        // right edge, and right-to-left uses width minus the last component's index, e.g. width
        // 300 and index 120 give 180.
        if (indexedLine.isEmpty()) {
          return 0;
        } else if (rtl) {
          return width - indexedLine.get(indexedLine.size() - 1).index;
        } else {
          return extentOf(indexedLine.get(indexedLine.size() - 1));
        }
      }
    }, indexedLines);

    // The extents already include the inset on the edge they are measured from, so only the
    // opposite inset is added.
    final int contentExtent = com.lorvoria.fn.Lists.maxBy(lineExtents, OrderComparator.INTEGER_ORDERING).map(new Function<Integer, Integer>() {
      public Integer apply(final Integer extent) {
        return extent + (rtl ? insets.left : insets.right);
      }
    }).orValue(insets.left + insets.right);

    final List<Integer> ytbs = yPoints.first;
    // yPoints.second is the last line's bottom, so adding the bottom inset completes the height.
    final Integer contentHeight = yPoints.second + insets.bottom;

    // Zips each line's top, height and components into the triple CenteredPlacer reads, then
    // concatenates the placements in line order.
    final List<LayoutResult> results = Concatenation.concat(Lists.mapCollection(
      new Function<Triple<Integer, Integer, List<IndexedComponent>>, List<LayoutResult>>() {
        public List<LayoutResult> apply(final Triple<Integer, Integer, List<IndexedComponent>> layout) {
          return Lists.mapCollection(new CenteredPlacer(layout), layout.third);
        }
      },
      Zips.zip(ytbs, preferredLineHeights, indexedLines)
    ));

    final IntSize size = IntSize.of(contentExtent, contentHeight);
    final List<Component> joinedUnused = com.lorvoria.fn.Lists.flatMap((Function) new GroupItems(), unused);

    // Right-to-left content is anchored to the right edge: width 300 and extent 244 start it at x
    // = 56.
    final int xStart = rtl ? (width - size.getWidth()) : 0;
    return LayoutResult.of(
      container,
      IntRect.ofPointAndSize(IntPoint.of(xStart, 0), size),
      results,
      joinedUnused
    );
  }

  /**
   * A placed component's right edge: index 40 plus preferred width 25 gives 65.
   */
  public static int extentOf(final IndexedComponent indexedComponent) {
    return indexedComponent.index + IntSize.fromDimension(indexedComponent.component.getPreferredSize()).getWidth();
  }

  /**
   * Floors rather than truncates, so -3.5 becomes -4, not -3.
   */
  public static int floorToInt(final double d) {
    return (int) Math.floor(d);
  }

  private static Partition<List<Group<IndexedComponent>>, Group<Component>> emptyResult() {
    return Partition.of(Collections.<List<Group<IndexedComponent>>>emptyList(), Collections.<Group<Component>>emptyList(), Collections.<Group<Component>>emptyList());
  }

  /**
   * Every line starts from the same range next, i.e. at the leading edge. The loop ends once
   * takeFirstLine returns nothing remaining; a line with no placed groups is dropped, but its
   * unused separators are still collected.
   */
  private static Partition<List<Group<IndexedComponent>>, Group<Component>> layoutLines(final DirectionalRange next, final List<Group<Component>> axs) {
    final List<List<Group<IndexedComponent>>> lines = new ArrayList<List<Group<IndexedComponent>>>();
    final List<Group<Component>> unusedRows = new ArrayList<Group<Component>>();
    List<Group<Component>> temp = axs;
    while (!temp.isEmpty()) {
      Partition<Group<IndexedComponent>, Group<Component>> first = takeFirstLine(next, temp);
      temp = first.remaining;
      if(!first.included.isEmpty())
        lines.add(first.included);
      unusedRows.addAll(first.excluded);
    }
    return Partition.of(lines, unusedRows, Collections.<Group<Component>>emptyList());
  }

  /**
   * Builds one line. The leading and trailing groups that ListSplitter picks out with GroupIsSeparator
   * are kept off the line and reported as unused.
   */
  private static Partition<Group<IndexedComponent>, Group<Component>> takeFirstLine(final DirectionalRange initialRange, final List<Group<Component>> gxs) {
    final Function test = new GroupIsSeparator();
    final Pair<Option2<Group<Component>>, List<Group<Component>>> incipit = ListSplitter.splitFirst(gxs, test);
    final Pair<List<Group<Component>>, Option2<Group<Component>>> cut = ListSplitter.splitLast(incipit.second, test);

    final Triple<Option2<Group<Component>>, List<Group<Component>>, Option2<Group<Component>>> ports = Triple.of(incipit.first, cut.first, cut.second);

    // breaks holds whichever of the leading and trailing separator groups were present.
    final List<Group<Component>> breaks = OptionLists.presentList(Arrays.asList(ports.first, ports.third));

    final List<Group<Component>> body = ports.second;
    // An empty body places nothing and returns nothing remaining, which ends the loop in
    // layoutLines.
    if (body.isEmpty()) {
      return Partition.of(Collections.<Group<IndexedComponent>>emptyList(), breaks, Collections.<Group<Component>>emptyList());
    } else {
      // fitRow places only whole groups, so it places nothing when the first ordinary run is wider
      // than the line; shorter prefixes of that run are tried next.
      final Partition<Group<IndexedComponent>, Group<Component>> acc = fitRow(initialRange, body);
      if (!acc.included.isEmpty())
        return withLeftovers(acc, breaks);

      final int start = body.get(0).items.size() - 1;

      // Prefix lengths go from one below the run's size down to 2, e.g. 4, 3 and 2 for a run of 5;
      // length 1 is the forced case below.
      for (int i = start; i > 1; i--) {
        final List<Group<Component>> iGroups = splitRun(body, i);
        final Partition<Group<IndexedComponent>, Group<Component>> next = fitRow(initialRange, iGroups);
        if (!next.included.isEmpty())
          return withLeftovers(next, breaks);
      }

      // We'll force at least one element
      final List<Group<Component>> singleSplit = splitRun(body, 1);
      Group<Component> firstGroup = singleSplit.get(0);
      final Component firstItem = firstGroup.items.get(0);
      final IntSize firstItemSize = IntSize.fromDimension(firstItem.getPreferredSize());
      // The lone item is placed even if it is wider than the line, because its position comes from
      // skipping its width rather than from next, which fitComponents uses to reject items.
      final int endOfFirst = initialRange.skip(firstItemSize.getWidth()).first;
      // All other items, including the rest of its run, remain for the next line.
      List<Group<Component>> restGroups = com.lorvoria.fn.Lists.tail(singleSplit).orValue(Collections.<Group<Component>>emptyList());
      List<Group<IndexedComponent>> singleFirsts = Collections.singletonList(
        Group.of(
          Collections.singletonList(IndexedComponent.of(endOfFirst, firstItem)),
          firstGroup.kind));
      return withLeftovers(
        Partition.of(singleFirsts, Collections.<Group<Component>>emptyList(), restGroups),
        breaks);
    }
  }

  private static Partition<Group<IndexedComponent>, Group<Component>> withLeftovers(final Partition<Group<IndexedComponent>, Group<Component>> partition,
                                                                                    final List<Group<Component>> as) {
    return Partition.of(partition.included, Concatenation.concat(as, partition.excluded), partition.remaining);
  }

  /**
   * Places groups in order until one does not fit; that group and every later one are returned as
   * remaining, even if a later one would fit, so order is kept. A leading separator and a
   * separator ending the placed groups are returned as unused, so separators at a line break are
   * not placed.
   */
  private static Partition<Group<IndexedComponent>, Group<Component>> fitRow(final DirectionalRange initialRange, final List<Group<Component>> list) {
    final Pair<Option2<Group<Component>>, List<Group<Component>>> split = ListSplitter.splitFirst(list, (Function) new GroupIsSeparator());
    final List<Group<Component>> rest = split.second;
    final List<Group<IndexedComponent>> included = new ArrayList<Group<IndexedComponent>>();
    final List<Group<Component>> excluded = new ArrayList<Group<Component>>();

    final SettableCell<DirectionalRange> settable = SettableCell.createWith(initialRange);
    final SettableCell<Boolean> fitting = SettableCell.createWith(true);

    for (Group<Component> s : rest) {
      if (fitting.getValue()) {

        // On failure fitting turns off and this group goes to excluded, which is returned as the
        // remaining list.
        fitComponents(settable.getValue(), s).runOrElse(new Consumer<Pair<DirectionalRange, Group<IndexedComponent>>>() {
          public void perform(Pair<DirectionalRange, Group<IndexedComponent>> p) {
            settable.setValue(p.first);
            included.add(p.second);
          }
        }, new Task() {
          public void perform() {
            fitting.setValue(false);
            excluded.add(s);
          }
        });
      } else {
        excluded.add(s);
      }
    }

    // A separator placed last would end the line, so it is split off and turned back into plain
    // components.
    final Pair<List<Group<IndexedComponent>>, Option2<Group<IndexedComponent>>> splitIncluded = ListSplitter.splitLast(included, (Function) new GroupIsSeparator());

    return Partition.of(
        splitIncluded.first,
        OptionLists.presentList(Arrays.asList(split.first, splitIncluded.second.map(new Function<Group<IndexedComponent>, Group<Component>>() {
          @Override
          public Group<Component> apply(Group<IndexedComponent> value) {
            return Group.of(Lists.mapCollection(new ComponentOf(), value.items), value.kind);
          }
        }))),
        excluded);
  }

  /**
   * Places the group's items one after another, each from the range the previous one left, and
   * fails as a whole if any item does not fit, so a run is never partly placed. On success it
   * returns the advanced range and the group with positions as indexes.
   */
  private static Option2<Pair<DirectionalRange, Group<IndexedComponent>>> fitComponents(final DirectionalRange initialRange, final Group<Component> comps) {
    DirectionalRange next = initialRange;
    final List<IndexedComponent> included = new ArrayList<IndexedComponent>();
    for (Component elem : comps.items) {
      final int width = IntSize.fromDimension(elem.getPreferredSize()).getWidth();
      final Option2<Pair<Integer, DirectionalRange>> maybeNext = next.next(width);
      if (maybeNext.isNone())
        return Option2.none();
      for (Pair<Integer, DirectionalRange> d : maybeNext) {
        included.add(IndexedComponent.of(d.first, elem));
        next = d.second;
      }

    }
    return Option2.<Pair<DirectionalRange, Group<IndexedComponent>>>some(Pair.of(next, Group.of(included, comps.kind)));
  }

  // Splits the items of the first group at the given position; the other groups stay unchanged
  private static <T> List<Group<T>> splitRun(final List<Group<T>> list, final int position) {
    if (position == 0) {
      return list;
    } else {
      final List<Group<T>> splits = new ArrayList<Group<T>>();
      boolean firstStaySame = true;
      for (Group<T> item : list) {
        if(firstStaySame) {
          Pair<List<T>, List<T>> split = com.lorvoria.fn.Lists.splitAt(item.items, position);
          splits.add(Group.of(split.first, item.kind));
          // E.g. a first group [a, b, c, d] at position 2 gives [a, b] and [c, d]; at a position
          // at or past the run's size the empty second part is left out.
          if (!split.second.isEmpty())
            splits.add(Group.of(split.second, item.kind));

          firstStaySame = false;
        } else {
          splits.add(item);
        }
      }

      return splits;
    }
  }
}
