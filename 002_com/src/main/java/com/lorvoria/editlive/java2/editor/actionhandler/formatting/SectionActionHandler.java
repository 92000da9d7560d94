/*
 * Supplies the actions that wrap content in, or remove, semantic section tags, plus two submenus
 * and a properties item. At construction, a filter is built and registered per SectionTag. The
 * non-embed-div filter is derived next, then the name-to-builder map, then a combined "inside any
 * section" filter. Each map entry is a Function<Unit, ActionBuilder>: a base builder from
 * sectionAction, wrapped by withEnabledFilter to add further filters. create handles the submenu
 * and properties names itself and resolves all other names from sectionActions. The submenus
 * collect their children through _handler.findActions, using names formed from sectionTagNames.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.formatting;

import com.lorvoria.collections.immutable.EnumMapping;
import com.lorvoria.editlive.ephoxaction.filter.EnableInTagFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilters;
import com.lorvoria.editlive.java2.editor.actionhandler.menus.ActionHandlerBase;
import com.lorvoria.editlive.java2.editor.actionhandler.items.ActionBuilder;
import com.lorvoria.editlive.java2.editor.menu.ActionMenuFactory;
import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.editlive.java2.editor.section.SectionType;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.h.combinators.Functions;
import com.lorvoria.h.combinators.Lists;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.either.Unit;
import com.lorvoria.fn.Maps;
import com.lorvoria.util.CollectionUtils;
import com.lorvoria.version.platform.PlatformInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import static java.awt.event.KeyEvent.VK_D;

public final class SectionActionHandler extends ActionHandlerBase {
  // One filter per section tag, each registered with the handler for editor events.
  private final EnumMapping<SectionTag, EnableInTagFilter> tagFilters = EnumMapping.mapOf(SectionTag.class, new Function<SectionTag, EnableInTagFilter>() {
    @Override
    public EnableInTagFilter apply(SectionTag input) {
      final EnableInTagFilter filter = new EnableInTagFilter(input.tag.toString());
      _handler.addEditorEventListener(filter);
      return filter;
    }
  });

  private final EnabledFilter sectionEnabledFilter;
  private final EnabledFilter nonEmbedDivFilter;

  public SectionActionHandler(ActionHandler handler, PlatformInfo platformInfo) {
    super(handler, platformInfo);
    // This must be assigned before sectionActions is built. tagAction and removeTagAction pass
    // nonEmbedDivFilter by value into withEnabledFilter, so an earlier build would capture null.
    nonEmbedDivFilter = EnabledFilters.not(_inEmbedDivFilter);
    sectionActions = Maps.fromPairs(
        Arrays.asList(
            Pair.pair("createheader", tagAction(SectionTag.HEADER, EnabledFilters.not(anyTagFilter(SectionTag.HEADER, SectionTag.FOOTER)))),
            Pair.pair("removeheader", removeTagAction(SectionTag.HEADER)),

            Pair.pair("createfooter", tagAction(SectionTag.FOOTER, EnabledFilters.not(anyTagFilter(SectionTag.HEADER, SectionTag.FOOTER)))),
            Pair.pair("removefooter", removeTagAction(SectionTag.FOOTER)),

            Pair.pair("createarticle", insertTagAction(SectionTag.ARTICLE)),
            Pair.pair("removearticle", removeTagAction(SectionTag.ARTICLE)),

            Pair.pair("createaside", insertTagAction(SectionTag.ASIDE)),
            Pair.pair("removeaside", removeTagAction(SectionTag.ASIDE)),

            Pair.pair("createnav", insertTagAction(SectionTag.NAV)),
            Pair.pair("removenav", removeTagAction(SectionTag.NAV)),

            Pair.pair("createfigure", insertTagAction(SectionTag.FIGURE)),
            Pair.pair("removefigure", removeTagAction(SectionTag.FIGURE)),
            Pair.pair("createfigurecaption", tagAction(SectionTag.FIGCAPTION, anyTagFilter(SectionTag.FIGURE))),
            Pair.pair("removefigurecaption", removeTagAction(SectionTag.FIGCAPTION)),
            Pair.pair("createblockquote", insertTagAction(SectionTag.BLOCKQUOTE)),
            Pair.pair("removeblockquote", removeTagAction(SectionTag.BLOCKQUOTE)),

            Pair.pair("createsemanticsection", insertTagAction(SectionTag.SECTION)),
            Pair.pair("removesemanticsection", removeTagAction(SectionTag.SECTION)),

            Pair.pair("creatediv", insertTagAction(SectionTag.DIV)),
            Pair.pair("removediv", removeTagAction(SectionTag.DIV))
        )
    );
    // Remove section and section properties are enabled when the caret is inside any tag tracked
    // in tagFilters.
    sectionEnabledFilter = EnabledFilters.anyOf(tagFilters.values());
  }

  @Override
  public final Option2<CapsuleItem> create(String actionName) {
    if ("createsection".equals(actionName)) {
      // The create submenu's children are looked up as "create" plus each name in sectionTagNames,
      // for example "createblockquote" and "creatediv". Those names must match keys in
      // sectionActions for the children to be found.
      return Option2.some(ActionMenuFactory.createSubmenuItem(ActionBuilder.create(Languages.getString(1548), Icons.createSectionIcon()).withFilters(_handler.defaultFilters).withFilter(nonEmbedDivFilter),
          _handler.findActions(prefixedNames("create"))));
    }
    else if ("removesection".equals(actionName)) {
      // The remove submenu additionally requires being inside some section tag. Its children are
      // looked up with the "remove" prefix, for example "removeheader".
      return Option2.some(ActionMenuFactory.createSubmenuItem(ActionBuilder.create(Languages.getString(1549), Icons.removeSectionIcon()).withFilters(_handler.defaultFilters)
          .withFilter(sectionEnabledFilter).withFilter(nonEmbedDivFilter), _handler.findActions(prefixedNames("remove"))));
    }
    else if ("propsection".equals(actionName)) {
      // Section properties fires event 327 with no tag argument.
      return Option2.some(vanilla(ActionBuilder.create(Languages.getString(1904) + "...").withMnemonic(VK_D).withFilters(_handler.defaultFilters)
          .withFilter(sectionEnabledFilter).withFilter(nonEmbedDivFilter).withListener(fire(327))));
    }
    else {
      // Any other name, including each create and remove name, is resolved from sectionActions.
      return vanillaFromMap(sectionActions, actionName);
    }
  }

  /**
   * These suffixes cover all ten tag pairs in sectionActions. "semanticsection" maps to
   * SectionTag.SECTION, and "figurecaption" maps to SectionTag.FIGCAPTION.
   */
  private static final List<String> sectionTagNames = Arrays.asList("blockquote", "div", "semanticsection", "header", "footer", "article", "aside", "nav", "figure", "figurecaption");

  private final Map<String, Function<Unit, ActionBuilder>> sectionActions;

  /**
   * Action names formed by putting the prefix before each section tag name.
   */
  private static Collection<String> prefixedNames(final String prefix) {
    // For example, the prefix "remove" yields "removeblockquote", "removediv",
    // "removesemanticsection" and so on, in list order.
    return Lists.mapCollection(new Function<String, String>() {
      @Override
      public String apply(String input) {
        return prefix + input;
      }
    }, sectionTagNames);
  }

  private Function<Unit, ActionBuilder> tagAction(SectionTag sectionTag, EnabledFilter filter) {
    // The filters stack from the inside out: default filters from sectionAction, then filter, then
    // nonEmbedDivFilter.
    return withEnabledFilter(withEnabledFilter(insertTagAction(sectionTag), filter), nonEmbedDivFilter);
  }

  private Function<Unit, ActionBuilder> insertTagAction(SectionTag sectionTag) {
    // Event 328 is the insert event, fired with the tag as its argument.
    return sectionAction(sectionTag, 328);
  }

  private Function<Unit, ActionBuilder> removeTagAction(SectionTag sectionTag) {
    // Removal fires event 329. It is enabled only inside the given tag and outside an embed div;
    // for example, removeTagAction(SectionTag.NAV) uses the NAV filter from tagFilters.
    return withEnabledFilter(withEnabledFilter(sectionAction(sectionTag, 329), tagFilters.get(sectionTag)), nonEmbedDivFilter);
  }

  private static Function<Unit, ActionBuilder> withEnabledFilter(Function<Unit, ActionBuilder> fa, final EnabledFilter filter) {
    // compose applies fa first and then the added step. Each produced builder therefore gets
    // filter appended after whatever fa already set.
    return Functions.compose(new Function<ActionBuilder, ActionBuilder>() {
      @Override
      public ActionBuilder apply(ActionBuilder r) {
        return r.withFilter(filter);
      }
    }, fa);
  }


  private Function<Unit, ActionBuilder> sectionAction(final SectionTag sectionTag, final int tagAction) {
    // A Supplier is returned where a Function<Unit, ActionBuilder> is expected, so Supplier must
    // be a subtype of that function. Nothing is built until the function is applied.
    return new Supplier<ActionBuilder>() {
      @Override
      public ActionBuilder get() {
        SectionType sectionType = SectionType.fromTag(sectionTag);
        ActionBuilder lorvoriaAction = ActionBuilder.create(sectionType.getDescription(), sectionType.icon);
        // Each built action receives its own copy of the handler's default filter list rather than
        // the shared list.
        List<EnabledFilter> enabledFilters = CollectionUtils.copy(_handler.defaultFilters);
        // fire receives both the event id and the tag, so one listener kind serves every section
        // tag.
        return lorvoriaAction.withListener(fire(tagAction, sectionTag)).withFilters(enabledFilters);
      }
    };
  }

  private EnabledFilter anyTagFilter(SectionTag... sectionTags) {
    List<SectionTag> allTags = Arrays.asList(sectionTags);
    // Each tag is mapped to its registered filter through tagFilters.mapper, and the results are
    // joined with anyOf. For example, HEADER and FOOTER give a filter that passes inside either
    // tag.
    return EnabledFilters.anyOf(Lists.mapCollection(tagFilters.mapper, allTags));
  }
}
