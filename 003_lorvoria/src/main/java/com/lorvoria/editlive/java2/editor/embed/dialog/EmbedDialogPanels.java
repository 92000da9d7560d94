/*
 * Builds the Swing panel for inserting or editing an embedded item: a framed URL row with a type
 * label and browse button, size controls, a float chooser and a scrolling thumbnail area.
 * createEmbedPanel lays these out, sends paste and focus-lost on the URL field to one update
 * callback, and fills the fields from an existing EmbedData when one is given. The static helpers
 * cover the lookup steps: finding a provider for a URL, reporting failures, folding a response
 * into one of four type handlers, and turning the chosen values into HTML. The thumbnail pane is
 * shared state that each step rewrites through replaceContents.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.CollectionLogActions;
import com.lorvoria.collections.Finder;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.components.GridBagBuilder;
import com.lorvoria.components.icons.UrlIcons;
import com.lorvoria.editlive.java2.editor.dialog.ItemPanel;
import com.lorvoria.editlive.java2.editor.embed.model.data.EmbedData;
import com.lorvoria.editlive.java2.editor.media.type.EmbedType;
import com.lorvoria.editlive.java2.editor.embed.model.data.LinkData;
import com.lorvoria.editlive.java2.editor.embed.model.data.Thumbnail;
import com.lorvoria.editlive.java2.editor.media.embed.model.EmbedProvider;
import com.lorvoria.editlive.java2.editor.embed.model.service.EmbedResponse;
import com.lorvoria.editlive.java2.editor.oembed.EmbedResult;
import com.lorvoria.editlive.java2.editor.html.HtmlBuilder;
import com.lorvoria.editlive.java2.editor.image.ImageSizePanel;
import com.lorvoria.editlive.java2.editor.image.SizeControls;
import com.lorvoria.editlive.java2.editor.toolbar.entry.EditorEntry;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.editlive.util.view.FloatChooser;
import com.lorvoria.editlive.util.view.FloatValue;
import com.lorvoria.h.j.Collectors;
import com.lorvoria.h.j.ListMerger;
import com.lorvoria.h.j.MapUtil;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.c.a.Pair;
import com.lorvoria.h.c.a.Validation;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.functional.function.BinaryFunction;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.text.StringFunctions;
import com.lorvoria.functional.util.ActionAdapters;
import com.lorvoria.fn.lists.ListFactory;
import com.lorvoria.net.UrlLoader;
import com.lorvoria.ui.BusyPanelUI;

import net.miginfocom.swing.MigLayout;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.TextAction;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class EmbedDialogPanels {
  static final Log log = LogFactory.getLog(EmbedDialogPanels.class);

  /**
   * Maps failure keys, HTTP status strings plus the "noService" key that lookupEmbed produces, to
   * Integer codes; 400 and 404 share one value.
   */
  static final Map<String, Integer> errorCodes = MapUtil.toMap(Arrays.asList(new Pair[] {
      Pair.of("400", Integer.valueOf(1653)), Pair.of("401", Integer.valueOf(1655)),
      Pair.of("404", Integer.valueOf(1653)), Pair.of("501", Integer.valueOf(1654)),
      Pair.of("noService", Integer.valueOf(1658)) }));

  private static final MatteBorder frameBorder = BorderFactory
      .createMatteBorder(1, 1, 1, 1, Color.gray);

  private static final Border buttonBorder = BorderFactory.createEmptyBorder(1,
      1, 1, 1);
  private static final Color controlShadow = SystemColor.control.darker();
  /**
   * Shown while a type is known: the outer white matte gives 2 px top and bottom and the inner
   * shaded one 1 px, so 3 px in all each way.
   */
  private static final CompoundBorder labelBorder = new CompoundBorder(
      BorderFactory.createMatteBorder(2, 4, 2, 1, Color.WHITE),
      BorderFactory.createMatteBorder(1, 4, 1, 4, controlShadow));

  /**
   * Used for the empty label, so its 3 px top and bottom match labelBorder's 2 + 1 px and the URL
   * row keeps its height whether or not a type is shown.
   */
  private static final Border paddingBorder = BorderFactory.createEmptyBorder(
      3, 0, 3, 0);

  private EmbedDialogPanels() {
  }

  /**
   * Drops sizes that are zero or negative, so an unset field adds no request parameter:
   * ("maxwidth", 0) gives none, while ("maxwidth", 640) gives ("maxwidth", "640").
   */
  private static Maybe<Pair<String, String>> positivePair(String attr,
      int size) {
    if (size > 0)
      return Maybe.some(Pair.of(attr, String.valueOf(size)));
    else
      return Maybe.none();
  }

  /**
   * Builds the whole panel, prefills it from maybeSelected when present, and returns an
   * EmbedPanelEntry holding the URL field, size panel, thumbnail pane, providers, float box and
   * root panel.
   */
  public static EditorEntry<EmbedResult> createEmbedPanel(
      Collection<EmbedProvider> providers, Maybe<EmbedData> maybeSelected) {
    // layout code begin

    final JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // Four columns: fixed label columns alternate with growing fill columns, which the width and
    // height rows below rely on.
    panel.setLayout(new MigLayout("",
        "[pref!][fill,grow][pref!][fill,grow]", ""));

    // URL
    panel.add(ComponentFactory.label(Languages
        .getString(1641)));

    final JPanel thumbPane = new JPanel();
    // a is specifySize and b is keepAspectRatio; with nothing selected the defaults are (false,
    // true), so size entry starts off and the aspect ratio is kept.
    Pair flags = (Pair) maybeSelected.map(
        new Function() {
          public Object apply(Object o) {
            EmbedData embed = (EmbedData) o;
            return Pair.of(embed.specifySize, embed.keepAspectRatio);
          }
        }).getOrElse(Pair.of(false, true));

    final ImageSizePanel sizeDelegate = ImageSizePanel.create(maybeSelected
        .bind(new Function() {
          public Object apply(Object o) {
            EmbedData embed = (EmbedData) o;
            return Maybe.combine(embed.width, embed.height, new DimensionPairFunction());
          }
        }), (Boolean) flags.a, (Boolean) flags.b);

    JPanel urlPanel = new JPanel(new GridBagLayout());
    urlPanel.setBorder(frameBorder);
    urlPanel.setBackground(Color.WHITE);
    final JLabel embedTypeLabel = ComponentFactory.emptyLabel();
    final JTextField urlTextField = ComponentFactory
        .textField();
    final JButton selectFileButton = ComponentFactory.iconButton(Icons.browseIcon());
    final JComboBox floatComboBox = FloatChooser.createComboBox();

    // One lookup action is shared: the browse button runs it directly, and the paste and focus
    // updater gets it as well.
    final UrlLookupAction action = new UrlLookupAction(sizeDelegate, embedTypeLabel, thumbPane, urlTextField, providers, floatComboBox);

    final Callback pasteUpdater = new UrlFieldUpdater(maybeSelected, urlTextField, action);

    // Update when the field is pasted into
    ActionMap actionMap = urlTextField.getActionMap();
    // make sure we keep the original paste action
    final Action pasteAction = actionMap.get(DefaultEditorKit.pasteAction);
    // Runs the stock paste first so the pasted text is already in the field when pasteUpdater
    // reads it; calling the updater first would see the old text.
    final TextAction imTheWinnerAction = new TextAction(
        "paste-and-update") {
      @Override
      public void actionPerformed(ActionEvent e) {
        pasteAction.actionPerformed(e);
        pasteUpdater.perform(e);
      }
    };
    // Storing the wrapper under the standard paste key means key bindings that look up that name
    // now reach it instead of the plain paste.
    actionMap.put(DefaultEditorKit.pasteAction, imTheWinnerAction);

    // call the same callback on focus lost
    final Callback focusUpdater = pasteUpdater;
    // A typed URL is handled too: leaving the field fires the same callback with a synthetic
    // ActionEvent of id -1 and command "focus".
    urlTextField.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        focusUpdater.perform(new ActionEvent(e.getSource(), -1, "focus"));
      }
    });
    urlTextField.setBorder(BorderFactory.createEmptyBorder(3, 1, 3, 1));
    urlTextField.setBackground(Color.WHITE);

    selectFileButton.addActionListener(ActionAdapters.toActionListener(action));
    selectFileButton.setToolTipText(Languages
        .getString(1662));
    selectFileButton.setBorder(buttonBorder);
    selectFileButton.setContentAreaFilled(false);
    // Because the button cannot take focus, clicking it does not make the URL field lose focus and
    // fire the focus-lost update alongside the button's own action.
    selectFileButton.setFocusable(false);

    embedTypeLabel.setHorizontalAlignment(SwingConstants.CENTER);
    embedTypeLabel.setBackground(controlShadow);
    embedTypeLabel.setForeground(Color.WHITE);
    // Starts empty with the padding border; updateLabel swaps in the type name and labelBorder
    // once a type is known.
    clearLabel(embedTypeLabel);
    embedTypeLabel.setOpaque(true);

    // gridx of -1 is GridBagConstraints.RELATIVE, so each add goes into the next cell of one row;
    // fill 2 is HORIZONTAL, and the weight set before the text field lets it take the spare width.
    GridBagBuilder builder = GridBagBuilder.create().gridx(-1);
    builder.fill(2).weightx(9d)
    		.add(urlPanel, urlTextField);
    builder.add(urlPanel, embedTypeLabel);
    builder.add(urlPanel, selectFileButton);
    
    panel.add(urlPanel, "span, grow, wrap");
    
    SizeControls imagePanel = sizeDelegate.controller;
    panel.add(imagePanel.specifySizeCheckBox, "skip 1, span");
    panel.add(imagePanel.widthLabel);
    panel.add(imagePanel.widthField);
    panel.add(imagePanel.keepAspectRatioCheckBox, "wrap");
    panel.add(imagePanel.heightLabel);
    panel.add(imagePanel.heightField, "wrap");
    panel.add(ComponentFactory.label(Languages
        .getString(15)));
    // Disabled until a type is known; updateFloatBox enables it only for sized types.
    floatComboBox.setEnabled(false);
    panel.add(floatComboBox, "span, grow 0");
    panel.add(Box.createVerticalStrut(10), "growx, wrap");

    JLabel thumbnailSelect = ComponentFactory
        .label(Languages.getString(1197)
            + ':');
    thumbPane.setBackground(Color.WHITE);
    panel.add(thumbnailSelect, "span 3, wrap");

    JScrollPane thumbScrollPane = new JScrollPane(thumbPane);
    thumbScrollPane.setBorder(BorderFactory.createLineBorder(ItemPanel.BORDER_COLOR));
    thumbScrollPane
        .setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    panel.add(thumbScrollPane, "grow, span, push");
    // layout code end

    // if selected is defined, we have received the default values
    // thus we must modify our panel to show those
    for (EmbedData embedObject : maybeSelected) {
      // Iterating a Maybe runs this body once when a selection exists and not at all otherwise.
      urlTextField.setText(embedObject.url);

      updateLabel(embedTypeLabel, embedObject.type);
      updateFloatBox(floatComboBox, embedObject.type, embedObject.floatValue);
      sizeDelegate.setWidthText(stringOrEmpty(embedObject.width));
      sizeDelegate.setHeightText(stringOrEmpty(embedObject.height));

      Maybe first = Maybe.combine(embedObject.width, embedObject.height, new FirstOfPair());
      sizeDelegate.setSize(first);

      // Thumbnail strings that fail URL parsing are logged at debug level and skipped. Each parsed
      // URL goes to addThumbnail, which clears the pane first, so only the last one stays on show.
      for (Iterator iterator = Validation.traverse(UrlLoader.URL_PARSER, embedObject.thumbnails)
          .handleFailure(CollectionLogActions.debugEach(log)).iterator(); iterator.hasNext();) {
        URL url = (URL) iterator.next();
        addThumbnail(thumbPane, url, embedObject.type);
      }
    }

    return new EmbedPanelEntry(urlTextField, sizeDelegate, thumbPane, providers, floatComboBox, panel);
  }

  /**
   * Some(320) gives "320"; none gives the empty string, which clears the field.
   */
  static <T> String stringOrEmpty(Maybe<T> intMaybe) {
    return (String) intMaybe.map(StringFunctions.toStringFunction()).getOrElse("");
  }

  /**
   * Enabling follows the type's isSized; the selection changes only when a float value is present,
   * so none keeps the current choice.
   */
  static void updateFloatBox(final JComboBox floatComboBox,
      EmbedType embedType, Maybe<FloatValue> float_) {
    floatComboBox.setEnabled(embedType.isSized());
    for (FloatValue v : float_) {
      floatComboBox.setSelectedItem(v);
    }
  }

  static void clearLabel(final JLabel typeLabel) {
    setLabel(typeLabel, "", paddingBorder);
  }

  static void updateLabel(final JLabel typeLabel, EmbedType embedType) {
    setLabel(typeLabel, embedType.getLabel(), labelBorder);
  }

  private static void setLabel(final JLabel typeLabel, String text, Border border) {
    typeLabel.setBorder(border);
    typeLabel.setText(text);
  }

  /**
   * Delegates the choice to the response's select, passing photo, video, link and rich in that
   * order.
   */
  public static EmbedType supportedTypes(EmbedResponse dialogController) {
    return dialogController.select(EmbedType.PHOTO, EmbedType.VIDEO, EmbedType.LINK, EmbedType.RICH);
  }

  /**
   * Wraps the iframe markup as the content of a div. Attributes come in a fixed order: the five
   * embed, class, url and flag pairs, then width and height, then the thumbnail URL when one
   * exists. CSS pairs follow the order width, height, float.
   */
  static String buildEmbedHtml(String iframe, Maybe<Integer> width,
      Maybe<Integer> height, Maybe<Thumbnail> thumbnail, String url,
      EmbedType embedType, Boolean dimensionFlag,
      Boolean proportionFlag, Maybe<FloatValue> ja) {
    // a holds the element attributes and b the CSS properties. A width of 320 gives
    // data-lorvoria-width="320" and CSS width "320px"; an absent size adds neither.
    Pair attributes = Pair.of(
        ListMerger.concat(
            Arrays.asList(Pair.of("data-lorvoria-embed", embedType.getEmbedName()),
                Pair.of(HTML.Attribute.CLASS.toString(), "lorvoria-embed"), Pair.of(
                    "data-lorvoria-url", url), Pair.of("data-lorvoria-specify-size",
                    dimensionFlag.toString()), Pair.of(
                    "data-lorvoria-keep-aspect-ratio", proportionFlag.toString())),
            // element attributes
            Collectors.flatten(Arrays.asList(
                attributeSizePair(width, "data-lorvoria-width"),
                attributeSizePair(height, "data-lorvoria-height"))),
            thumbnail.map(new Function() {
              public Object apply(Object o) {
                Thumbnail x = (Thumbnail) o;
                return Pair.of("data-lorvoria-thumbnail", x.url.toString());
              }
            }).toList()),
        // CSS attributes
        Collectors.flatten(Arrays.asList(cssSizePair(width,  CSS.Attribute.WIDTH), 
                                          cssSizePair(height, CSS.Attribute.HEIGHT),  
                                          ja.map(new Function() {
                                          public Object apply(Object o) {
                                            FloatValue x = (FloatValue) o;
                                            return Pair.of(CSS.Attribute.FLOAT.toString(), x.cssValue());
                                          }
                                        }))));
    // Pair members are untyped here, so both halves are cast back to lists for HtmlBuilder.
    return HtmlBuilder.element(HTML.Tag.DIV, (List) attributes.a, (List) attributes.b, iframe);
  }

  /**
   * Maps a present size to a CSS pair with a px unit: 240 with HEIGHT gives ("height", "240px");
   * none stays none.
   */
  private static Maybe<Pair<String, String>> cssSizePair(Maybe<Integer> height, final CSS.Attribute attribute) {
    return height.map(new Function() {
      public Object apply(Object o) {
        Integer x = (Integer) o;
        return Pair.of(attribute.toString(), x + "px");
      }});
  }
  
  /**
   * Unlike cssSizePair it adds no unit: 240 gives (attribute, "240").
   */
  private static Maybe<Pair<String, String>> attributeSizePair(
      Maybe<Integer> width, final String attribute) {
    return width.map(new Function() {
      public Object apply(Object o) {
        Integer x = (Integer) o;
        return Pair.of(attribute, x.toString());
      }
    });
  }

  /**
   * Replaces the pane with one GridLayout cell showing the image loaded from url; when the type
   * has an icon, it is laid over the image's centre through the label's GridBagLayout with default
   * constraints.
   */
  static void addThumbnail(final JPanel panel, final URL url,
      final EmbedType embedType) {
    replaceContents(panel, new Action2() {
      public void perform() {
        panel.setLayout(new GridLayout());

        final JLabel thumbLabel = ComponentFactory.imageLabel(UrlIcons.fromUrl(url));
        thumbLabel.setLayout(new GridBagLayout());
        for (Icon icon : (Maybe<Icon>) embedType.getIcon())
          thumbLabel.add(ComponentFactory
              .imageLabel(icon),
              new GridBagConstraints());
        panel.add(thumbLabel);
      }
    });
  }

  /**
   * Order matters: contents are removed, rebuilt, then revalidated so the new components get laid
   * out, and repainted so the old ones disappear from the screen.
   */
  static void replaceContents(final JPanel panel,
      Action2 onReplace) {
    panel.removeAll();
    onReplace.perform();
    panel.revalidate();
    panel.repaint();
  }

  /**
   * Size limits go into the request only when specify size is on, and each must be positive:
   * height 0 and width 640 give just ("maxwidth", "640"), with maxheight listed before maxwidth
   * when both pass.
   */
  static List maxSizeParameters(ImageSizePanel sizePanel) {
    // only limit the size when a specific size was asked for
    if (sizePanel.isSpecifySize()) {
      int height = sizePanel.getHeightValue();
      int width = sizePanel.getWidthValue();
      return Collectors.flatten(ListFactory.listOf(positivePair("maxheight", height),
          positivePair("maxwidth", width)));
    }
    return Collections.emptyList();
  }

  /**
   * Replaces the thumbnail contents with a busy indicator, inset by 10 on each side.
   */
  static void showBusy(final JPanel thumbPane) {
    replaceContents(thumbPane, new Action2() {
      public void perform() {
        thumbPane.setLayout(new GridBagLayout());
        GridBagBuilder builder = GridBagBuilder.create().insets(10);
        thumbPane.add(createBusyPanel(), builder.build());
      }
    });
  }

  /**
   * Providers are tried in iteration order, and the first one whose lookup returns some value
   * wins. If none match, the failure key is "noService"; otherwise RESOLVE and then the request
   * with these parameters are chained, and any failure stops the chain.
   */
  static Validation lookupEmbed(final JPanel thumbPane, final String url,
      Collection providers, List parameters) {
    final Validation result = Validation.fromMaybe(Finder.firstSome(providers, new Function() {
      public Object apply(Object o) {
        return ((EmbedProvider) o).lookup(url);
      }
    })).orFailure("noService").bind(EmbedProvider.RESOLVE).bind(new ProviderRequest(url, parameters));
    // Only a failure touches the pane, replacing whatever it held, such as a busy indicator, with
    // a warning; on success the pane is left for handleResponse.
    if (result.isFailure()) {
      // show the message for the failure, falling back to a general one
      replaceContents(thumbPane, new Action2() {
        public void perform() {
          // The failure is mapped through ErrorCodeMessage to a message code; when that gives
          // nothing, the general message 1657 is used.
          JLabel label = ComponentFactory.iconLabel(Languages.getString(((Integer) result
              .handleFailure(new ErrorCodeMessage()).orElse(Integer.valueOf(1657))).intValue()),
              Icons.warningIcon(), 10);
          thumbPane.add(label);
        }
      });
    }
    return result;
  }

  static void handleResponse(EmbedResponse response, String url,
      ImageSizePanel sizePanel, JPanel thumbPane) {
    // fold calls exactly one handler, chosen by the response's type; only the link handler also
    // gets the URL, and each may rewrite the size panel and thumbnail pane.
    response.fold(new PhotoHandler(sizePanel, thumbPane), new VideoHandler(sizePanel, thumbPane),
        new LinkHandler(sizePanel, thumbPane, url), new RichHandler(sizePanel, thumbPane));
  }

  /**
   * An empty selection (null) becomes none rather than a null float.
   */
  static Maybe selectedFloat(JComboBox floatComboBox) {
    return Maybe.fromNullable((FloatValue) floatComboBox.getSelectedItem());
  }

  static Function embedHtmlFunction(String url, Boolean specifySize,
      Boolean keepAspectRatio, Maybe floatValue) {
    return new EmbedHtmlFunction(url, specifySize, keepAspectRatio, floatValue);
  }

  /**
   * Builds an anchor with only an href and no CSS; the link text is the title, or the URL itself
   * when no title is present.
   */
  static String linkHtml(LinkData link, String url) {
    List attributes = Collections.singletonList(Pair.of(HTML.Attribute.HREF.toString(), url));
    return HtmlBuilder.element(HTML.Tag.A, attributes, Collections.emptyList(),
        (String) link.title.getOrElse(url));
  }

  static BinaryFunction sizePairFunction() {
    return new FirstOfPair();
  }

  /**
   * Adapts addThumbnail to a callback, so each thumbnail it receives replaces the pane contents
   * with that image and the given type's icon.
   */
  static Callback thumbnailAdder(final JPanel thumbPane, final EmbedType embedType) {
    return new Callback() {
      public void perform(Object o) {
        Thumbnail thumbnail = (Thumbnail) o;
        addThumbnail(thumbPane, thumbnail.url, embedType);
      }
    };
  }

  static Action2 thumbnailResetter(JPanel thumbPane) {
    return new ThumbnailReset(thumbPane);
  }

  /**
   * A plain panel whose look comes entirely from BusyPanelUI.
   */
  private static JPanel createBusyPanel() {
    JPanel busyPanel = new JPanel();
    busyPanel.setUI(new BusyPanelUI());
    return busyPanel;
  }
}
