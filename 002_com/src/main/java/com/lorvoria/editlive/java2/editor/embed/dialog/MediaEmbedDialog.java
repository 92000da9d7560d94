/*
 * Builds the media-embed chooser panel and turns a looked-up embed into the HTML inserted into the
 * document. createEmbedChooser wires a URL field, a size panel, a float unit box and a thumbnail
 * area; URL edits start a background search, while getValue looks the URL up again through
 * fetchEmbed and passes the result to htmlBuilder. The thumbnail panel is shared by every step
 * that shows progress or results, and each of them goes through replaceContent, so only the latest
 * spinner, thumbnail or error message stays visible. The handler classes call back into the static
 * helpers here to fill the size fields and the thumbnail.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.CollectionLogActions;
import com.lorvoria.collect.Selections;
import com.lorvoria.o.deferred.ops.BackgroundRunner;
import com.lorvoria.editlive.java2.editor.embed.oembed.media.EmbedFactory;
import com.lorvoria.editlive.java2.editor.embed.oembed.media.EmbedSize;
import com.lorvoria.editlive.java2.editor.embed.oembed.media.EmbedThumbnail;
import com.lorvoria.editlive.java2.editor.embed.oembed.media.LinkEmbed;
import com.lorvoria.editlive.java2.editor.embed.oembed.media.RichEmbed;
import com.lorvoria.editlive.java2.editor.embed.oembed.media.VideoEmbed;
import com.lorvoria.editlive.java2.editor.oembed.EmbedResult;
import com.lorvoria.editlive.java2.editor.oembed.EnabledService;
import com.lorvoria.editlive.java2.editor.oembed.OEmbedRequests;
import com.lorvoria.editlive.java2.editor.media.dialog.selection.MediaSource;
import com.lorvoria.editlive.java2.editor.htmlparse.TagWriter;
import com.lorvoria.editlive.java2.editor.image.ImageSizePanel;
import com.lorvoria.editlive.java2.editor.image.SizeFields;
import com.lorvoria.editlive.java2.editor.style.Colors;
import com.lorvoria.editlive.java2.editor.ui.component.ComponentSource;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.editlive.task.Tasks;
import com.lorvoria.editlive.util.style.DimensionUnit;
import com.lorvoria.editlive.util.dimension.DimensionUnits;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.core.Task;
import com.lorvoria.fn.Concatenation;
import com.lorvoria.fn.Maps;
import com.lorvoria.fn.OptionLists;
import com.lorvoria.text2.ToStringFunction;
import com.lorvoria.functional.Lists;
import com.lorvoria.functional.SwingListeners;
import com.lorvoria.geom.IntSize;
import com.lorvoria.net.Urls;
import com.lorvoria.spinner.SpinnerUI;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.swing.layout.GridBagBuilder;
import com.lorvoria.icon.LazyImageIcon;

import net.miginfocom.swing.MigLayout;

import java.awt.Color;
import java.awt.Component;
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
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.swing.text.TextAction;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Panel for embedding media from a URL, and the HTML written for the chosen embed.
 */
public final class MediaEmbedDialog {

    /**
     * Shared with the chooser, which writes debug entries for parsed thumbnail URLs and for the
     * produced HTML.
     */
    static final Log log = LogFactory.getLog(MediaEmbedDialog.class);

    /**
     * Maps status-code keys and the "noService" key to message ids for Languages.getString; "400"
     * and "404" share one message. "noService" is also the key fetchEmbed falls back to when no
     * service matches the URL.
     */
    static final Map<String, Integer> serviceErrorCodes = Maps.fromPairs(Arrays.asList(
      Pair.of("400", 1653),
      Pair.of("401", 1655),
      Pair.of("404", 1653),
      Pair.of("501", 1654),
      Pair.of("noService", 1658)));

    /**
     * Drawn around the row that holds the URL field, caption label and browse button.
     */
    private static final MatteBorder grayBorder = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.gray);
    private static final Border buttonBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    /**
     * Darkened control colour, used both as the caption label's background and as the inner line
     * of labelBorder.
     */
    private static final Color controlShadow = SystemColor.control.darker();
    /**
     * White outer matte and a shadow-coloured inner matte frame the caption label once it shows a
     * media type.
     */
    private static final CompoundBorder labelBorder = new CompoundBorder(
      BorderFactory.createMatteBorder(2, 4, 2, 1, Color.WHITE),
      BorderFactory.createMatteBorder(1, 4, 1, 4, controlShadow));
    /**
     * Used while the caption label is blank, keeping its height steady with only vertical padding.
     */
    private static final Border spacerBorder = BorderFactory.createEmptyBorder(3, 0, 3, 0);

    private MediaEmbedDialog() {}

    /**
     * Gives a request parameter only for a value above zero, so blank or zero size fields add
     * nothing; width 480 gives ("maxwidth", "480"), width 0 gives none.
     */
    private static Option2<Pair<String, String>> pairIfPositive(final String name, int value) {
      return value > 0
        ? Option2.some(Pair.of(name, String.valueOf(value)))
        : Option2.<Pair<String, String>>none();
    }

    /**
     * Builds the chooser from the enabled services and an optional embed being edited. The
     * returned source hands out the root panel and, on getValue, fetches the URL's embed again and
     * returns its HTML wrapped as a MediaSource, or an empty string when the lookup fails.
     */
    public static ComponentSource<MediaSource> createEmbedChooser(final Collection<EnabledService> services, Option2<EmbedFactory> embedFactoryOption) {
        final JPanel root = new JPanel();
        root.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Four columns alternate fixed label cells with growing field cells; the width row below
        // fills all four, and the height and unit rows rely on the same shape.
        final MigLayout layout = new MigLayout("", "[pref!][fill,grow][pref!][fill,grow]", "");
        root.setLayout(layout);

        final JLabel messageLabel = ComponentFactory.createLabel(Languages.getString(1641));
        root.add(messageLabel);

        final JPanel thumbnailPanel = new JPanel();
        // Without an initial factory the size is not specified and the aspect ratio is kept,
        // matching a fresh insert.
        final Pair<Boolean, Boolean> sizeConf = embedFactoryOption.map(new Function<EmbedFactory, Pair<Boolean, Boolean>>() {
          public Pair<Boolean, Boolean> apply(final EmbedFactory embedFactory) {
            return Pair.of(embedFactory.specifySize, embedFactory.keepAspectRatio);
          }
        }).orValue(Pair.of(false, true));
        // The size panel starts from the factory's width and height combined by zipWith; with no
        // factory it gets no initial size.
        final ImageSizePanel sizePanel = ImageSizePanel.createPanel(embedFactoryOption.bind(new Function<EmbedFactory, Option2<IntSize>>() {
          public Option2<IntSize> apply(final EmbedFactory embedFactory) {
            return Option2.zipWith(embedFactory.width, embedFactory.height, new IntegerComparator());
          }
        }), sizeConf.first, sizeConf.second);

        final JPanel row = new JPanel(new GridBagLayout());
        row.setBorder(grayBorder);
        row.setBackground(Color.WHITE);

        final JLabel label = ComponentFactory.createEmptyLabel();
        final JTextField url = ComponentFactory.createField();
        final JButton browseButton = ComponentFactory.createButton(Icons.browseIcon());
        final JComboBox unitBox = DimensionUnits.createUnitBox();


        // Each refresh reads the size parameters first, then blanks the caption and puts a spinner
        // in the thumbnail panel before handing the search to a background thread, so the panel
        // shows progress while the request runs. The task passes itself to SearchTask.
        final Task refresh = new Task() {
          public void perform() {
            final List<Pair<String, String>> params = sizeParams(sizePanel);
            applySpinnerStyle(label);
            showSpinner(thumbnailPanel);
            BackgroundRunner.start(Tasks.toRunnable(new SearchTask(this, params)));
          }
        };

        // Fires a refresh only when the URL text differs from the last text seen, so a focus
        // change or a paste that leaves the text the same starts no new search.
        final Consumer changeWatcher = new Consumer() {
          // Seeded from the initial factory through FieldExtractor, or empty for a new embed, so
          // reopening an existing embed does not search again until the text changes.
          private String lastText = embedFactoryOption.mapOr(new FieldExtractor(), "");
          public void perform(Object anything) {
            final String text = url.getText();
            if (!text.equals(lastText)) {
              lastText = text;
              refresh.perform();
            }
          }
        };

        // this allows us to run background tasks on paste
        final Action pasteAction = url.getActionMap().get("paste-from-clipboard");
        // Replaces the field's paste binding with one that runs the stored paste first and then
        // checks the text; reversing the order would compare the text before the pasted part is in
        // it.
        url.getActionMap().put("paste-from-clipboard", new TextAction("paste-and-update") {
          public void actionPerformed(ActionEvent event) {
            pasteAction.actionPerformed(event);
            changeWatcher.perform(event);
          }
        });
        // Leaving the field also checks for a change, with a synthetic event because the watcher
        // expects an action event.
        url.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent fe) {
            changeWatcher.perform(new ActionEvent(fe.getSource(), -1, "focus"));
          }
        });

        url.setBorder(BorderFactory.createEmptyBorder(3, 1, 3, 1));
        // white background to match the row
        url.setBackground(Color.WHITE);

        // Browsing refreshes whether or not the text changed, so it also retries the same URL.
        browseButton.addActionListener(SwingListeners.actionListenerFrom(refresh));

        // visual style
        browseButton.setToolTipText(Languages.getString(1662));
        browseButton.setBorder(MediaEmbedDialog.buttonBorder);
        browseButton.setContentAreaFilled(false);
        // An unfocusable button takes no focus from the URL field when clicked, so the click runs
        // only the refresh and not also the focus-loss check.
        browseButton.setFocusable(false);

        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setBackground(controlShadow);
        label.setForeground(Color.WHITE);

        // The caption starts blank; a media type caption only appears once an initial embed sets
        // one below.
        applySpinnerStyle(label);
        label.setOpaque(true);

        // Cells are placed left to right; the URL field fills horizontally and its weight of 9
        // gives it most of the spare width, leaving the caption label and button near their
        // preferred size.
        final GridBagBuilder building = GridBagBuilder.start().withGridX(GridBagConstraints.RELATIVE);
        building.withFill(GridBagConstraints.HORIZONTAL).
          withWeightX(9.0).add(row, url);
        building.add(row, label);
        building.add(row, browseButton);
        root.add(row, "span, grow, wrap");
        // The size panel's own fields are laid out straight into the root grid instead of adding
        // the panel as one component.
        final SizeFields sizeFields = sizePanel.helper;

        // size controls stack

        root.add(sizeFields.lockLabel, "skip 1, span");
        root.add(sizeFields.widthLabel);
        root.add(sizeFields.widthField);
        root.add(sizeFields.lockBox, "wrap");

        root.add(sizeFields.heightLabel);
        root.add(sizeFields.heightField, "wrap");

        root.add(ComponentFactory.createLabel(Languages.getString(15)));
        // The float unit box stays disabled until selectFloat enables it for a media type that
        // allows floating.
        unitBox.setEnabled(false);
        root.add(unitBox, "span, grow 0");

        root.add(Box.createVerticalStrut(10), "growx, wrap");

        final JLabel sourcesLabel = ComponentFactory.createLabel(Languages.getString(1197) + ':');
        thumbnailPanel.setBackground(Color.WHITE);
        root.add(sourcesLabel, "span 3, wrap");
        final JScrollPane thumbs = new JScrollPane(thumbnailPanel);
        thumbs.setBorder(BorderFactory.createLineBorder(Colors.borderColor));
        thumbs.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // The thumbnail area takes the remaining space and scrolls vertically when its content is
        // taller.
        root.add(thumbs, "grow, span, push");

        // populate from any initial embed
        for (final EmbedFactory embedFactory : embedFactoryOption) {
          // The body runs only when an initial factory is present, filling every control from it
          // so the dialog reopens in the state the embed was saved with.
          url.setText(embedFactory.url);
          setLabelCaption(label, embedFactory.size);
          selectFloat(unitBox, embedFactory.size, embedFactory.unit);
          sizePanel.setWidth(valueOrEmpty(embedFactory.width));
          sizePanel.setHeight(valueOrEmpty(embedFactory.height));
          // setSizes receives a size only when both width and height are present, since zipWith
          // combines the two.
          sizePanel.setSizes(Option2.zipWith(embedFactory.width, embedFactory.height, new BiFunction<Integer, Integer, IntSize>() {
            public IntSize apply(Integer fst, Integer snd) {
              return IntSize.of(fst, snd);
            }
          }));

          // Thumbnail strings are parsed as URLs and debug-logged; each parsed URL goes through
          // addThumbnail, which clears the panel first, so with several thumbnails only the last
          // one stays visible.
          for (final URL thumbnail : LoggedOptional.flatMapValue(Urls.PARSE, embedFactory.thumbnails)
            .mapLogged(CollectionLogActions.debugEach(log))) {
            addThumbnail(thumbnailPanel, thumbnail, embedFactory.size);
          }
        }

        // Reading the value performs a fresh lookup on the calling thread, independent of any
        // search the refresh started.
        return new ComponentSource() {
          public Component getComponent() {
            return root;
          }

          public Object getValue() {
            final String text = url.getText();
            final List<Pair<String, String>> params = sizeParams(sizePanel);
            // The size flags and the unit are read at the moment of the call, so they reflect the
            // controls' current state; a failed lookup yields an empty HTML string and an error
            // message in the thumbnail panel.
            return MediaSource.ofHtml((String) fetchEmbed(thumbnailPanel, text, services, params)
              .mapLogged(htmlBuilder(text, Boolean.valueOf(sizePanel.isSizeSpecified()),
                Boolean.valueOf(sizePanel.isAspectRatioKept()), selectedUnit(unitBox)))
              .mapLogged(CollectionLogActions.debugEach(log))
              .orValue(""));
          }
        };
      }

    /**
     * Turns an optional number into text for a size field: some(480) gives "480", none gives "".
     */
    private static <T> String valueOrEmpty(Option2<T> number) {
        final Option2<String> numberStr = number.map(ToStringFunction.instance());
        return numberStr.orValue("");
    }

    /**
     * Size limits go to the service only while the lock-ratio box is ticked; then height 360 and
     * width 0 give just ("maxheight", "360"), and an unticked box gives an empty list whatever the
     * fields hold.
     */
    static List<Pair<String, String>> sizeParams(ImageSizePanel sizePanel) {
        if (sizePanel.isLockRatioSelected()) {
          int height = sizePanel.getHeightValue();
          int width = sizePanel.getWidthValue();
          return OptionLists.presentList(Lists.listOf(pairIfPositive("maxheight", height), pairIfPositive("maxwidth", width)));
        }
        return Collections.emptyList();
    }

    /**
     * Enables the float field for the media type and selects the given float value.
     *
     * @param unitField a unit field.
     * @param type  the media type that has been selected.
     * @param unit the float value to select.
     */
    static void selectFloat(JComboBox unitField, EmbedSize type, Option2<DimensionUnit> unit) {
        unitField.setEnabled(type.isEnabled());
        // With no unit the current selection is left as it was; the box is still enabled or
        // disabled by type.
        for (final DimensionUnit u : unit) {
          unitField.setSelectedItem(u);
        }
    }

    /**
     * Blank text with the spacer border, used while a search is under way.
     */
    static void applySpinnerStyle(final JLabel label) {
        styleLabel(label, "", spacerBorder);
    }

    /**
     * Shows the media type's label inside the framed label border.
     */
    static void setLabelCaption(final JLabel label, final EmbedSize type) {
        styleLabel(label, type.label(), labelBorder);
    }

    private static void styleLabel(final JLabel label, final String message, final Border border) {
        label.setBorder(border);
        label.setText(message);
    }

    /**
     * Passes the four size constants in the same photo, video, link, rich order that showResult
     * and htmlBuilder use for their cases.
     */
    public static EmbedSize mediaTypes(EmbedResult result) {
        return result.<EmbedSize>select(EmbedSize.PHOTO, EmbedSize.VIDEO, EmbedSize.LINK, EmbedSize.RICH);
    }

    /**
     * Forms the HTML that will be inserted into the document.
     *
     * @param content the markup placed inside the div
     * @param width the width in pixels of the media
     * @param height the height in pixels of the media
     * @param thumbnails the thumbnail of the media
     * @param url the url of the media
     * @param mediaType the kind of media embedded
     * @param sizeSpecified whether a size was specified
     * @param aspectRatioSpecified whether the aspect ratio is kept
     * @param unit the float value of the embed
     * @return the content wrapped in a div tag.
     */
    static String buildEmbedHtml(
        String content,
        Option2<Integer> width,
        Option2<Integer> height,
        Option2<EmbedThumbnail> thumbnails,
        String url,
        EmbedSize mediaType,
        Boolean sizeSpecified,
        final Boolean aspectRatioSpecified,
        Option2<DimensionUnit> unit) {

        // handle simple stuff first
        final List<Pair<String, String>>base = Arrays.asList(
          Pair.of("data-lorvoria-embed", mediaType.embedType()),
          Pair.of(HTML.Attribute.CLASS.toString(), "lorvoria-embed"),
          Pair.of("data-lorvoria-url", url),
          Pair.of("data-lorvoria-specify-size", sizeSpecified.toString()),
          Pair.of("data-lorvoria-keep-aspect-ratio", aspectRatioSpecified.toString()));
        // Gives a list of zero or one data attribute holding the thumbnail's URL.
        final List<Pair<String, String>> thumbz = thumbnails.map(new Function<EmbedThumbnail, Pair<String, String>>() {
          public Pair<String, String> apply(final EmbedThumbnail thumb) {
            return Pair.of("data-lorvoria-thumbnail", thumb.url.toString());
          }
        }).toList();

        // Each present size becomes both a CSS pixel value and a plain data attribute. Width 640
        // gives style width 640px and data-lorvoria-width="640". An absent size gives neither.
        final Option2<Pair<String, String>> cssWidth = cssSizeAttribute(width, CSS.Attribute.WIDTH);
        final Option2<Pair<String, String>> cssHeight = cssSizeAttribute(height, CSS.Attribute.HEIGHT);
        final Option2<Pair<String, String>> editorWidth = sizeAttribute(width, "data-lorvoria-width");
        final Option2<Pair<String, String>> editorHeight = sizeAttribute(height, "data-lorvoria-height");

        // The chosen unit becomes a CSS float declaration using the unit's CSS name; without a
        // unit no float is written.
        final Option2<Pair<String, String>> floatValue = unit.map(new Function<DimensionUnit, Pair<String, String>>() {
          public Pair<String, String> apply(DimensionUnit unitValue) {
            return Pair.of(CSS.Attribute.FLOAT.toString(), unitValue.getCssName());
          }
        });

        // Absent options drop out, so with width 640, no height and no unit the style holds only
        // width 640px.
        final List<Pair<String, String>> styles = OptionLists.presentList(Arrays.asList(cssWidth, cssHeight, floatValue));
        final List<Pair<String, String>> attributes = OptionLists.presentList(Arrays.asList(editorWidth, editorHeight));
        // Attribute order is the fixed base attributes, then the size data attributes, then the
        // thumbnail attribute; styles go separately to TagWriter.
        final Pair<List<Pair<String, String>>, List<Pair<String, String>>> attribStyle =
          Pair.of(Concatenation.concat(base, attributes, thumbz), styles);

        // The embed markup becomes the div's body, and the div carries the attributes and styles
        // built above.
        return TagWriter.toTagString(HTML.Tag.DIV, attribStyle.first, attribStyle.second, content);
    }

    private static Option2<Pair<String, String>> cssSizeAttribute(Option2<Integer> sizePart, final CSS.Attribute attribute) {
      return sizePart.map(new Function<Integer, Pair<String, String>>() {
        public Pair<String, String> apply(final Integer number) {
          return Pair.of(attribute.toString(), number + "px");
        }
      });
    }

    private static Option2<Pair<String, String>> sizeAttribute(Option2<Integer> sizePart, final String name) {
      return sizePart.map(new Function<Integer, Pair<String, String>>() {
        public Pair<String, String> apply(final Integer number) {
          return Pair.of(name, number.toString());
        }
      });
    }

    /**
     * Replaces everything in the panel with one label showing the lazily loaded image at source,
     * and overlays the media type's icons on it; default GridBagConstraints place the icons side
     * by side in the centre of the image.
     */
    static void addThumbnail(final JPanel thumbnailsPanel, final URL source, final EmbedSize mediaType) {
      replaceContent(thumbnailsPanel, new Task() {
        public void perform() {
          // The layout is reset on every call because showSpinner switches the same panel to a
          // GridBagLayout.
          thumbnailsPanel.setLayout(new GridLayout());
          final JLabel media = ComponentFactory.createIconLabel(LazyImageIcon.create(source));
          media.setLayout(new GridBagLayout());
          for (final Icon icon : mediaType.icons()) {
            media.add(ComponentFactory.createIconLabel(icon), new GridBagConstraints());
          }
          thumbnailsPanel.add(media);
        }
      });
    }

    /**
     * All panel changes go through here: the old children are removed before the task adds new
     * ones, revalidate lays out the new children, and repaint clears what was drawn before;
     * without the last two steps the new content may not appear.
     */
    static void replaceContent(final JPanel target, Task task) {
      target.removeAll();
      task.perform();
      target.revalidate();
      target.repaint();
    }

    /**
     * Fills the panel with one spinner centred in the available space.
     */
    static void showSpinner(final JPanel thumbnailPanel) {
      replaceContent(thumbnailPanel, new Task() {
        public void perform() {
          thumbnailPanel.setLayout(new GridBagLayout());
          final GridBagBuilder grid = GridBagBuilder.start().withAnchor(GridBagConstraints.CENTER);
          thumbnailPanel.add(createSpinnerPanel(), grid.toConstraints());
        }
      });
    }

    /**
     * The spinner's look comes entirely from SpinnerUI installed on a plain panel.
     */
    static JPanel createSpinnerPanel() {
      JPanel spinnerPanel = new JPanel();
      spinnerPanel.setUI(new SpinnerUI());
      return spinnerPanel;
    }

    /**
     * Looks up the embed for the url at the first matching service, showing an
     * error message in the thumbnail panel when nothing was found.
     */
    static LoggedOptional fetchEmbed(final JPanel thumbnailPanel, final String url, Collection services, final List params) {
      // Takes the first service whose scheme matches the URL, substitutes the "noService" key when
      // none does, then turns the service into its endpoint URL and requests the embed with the
      // given size parameters. The request runs on the calling thread.
      final LoggedOptional result = LoggedOptional
        .of(Selections.firstMatch(services, new Function<EnabledService, Boolean>() {
          public Boolean apply(EnabledService enabledService) {
            return enabledService.matchesScheme(url);
          }
        }))
        .orDefault("noService")
        .map(EnabledService.ENDPOINT_URL)
        .map(new Function<URL, Object>() {
          public Object apply(URL endpoint) {
            return OEmbedRequests.fetch(endpoint, url, params);
          }
        });

      // On an empty result the panel shows an error label whose message id comes from applying
      // ListMergeFunction to the result's logged failures, falling back to 1657 when that gives
      // nothing.
      if (result.isEmpty()) {
        replaceContent(thumbnailPanel, new Task() {
          public void perform() {
            final JLabel infoLabel = ComponentFactory.createMessageLabel(
                      Languages.getString(
                          ((Integer) result
                          .mapLogged(new ListMergeFunction())
                          .orElseGet(Integer.valueOf(1657))).intValue()
                      ), Icons.errorIcon(), SwingConstants.LEADING);
            thumbnailPanel.add(infoLabel);
          }
        });
      }
      return result;
    }

    /**
     * Sends the result to one of four handlers, each filling the size panel and thumbnail panel
     * for its media kind; only the link handler needs the URL.
     */
    static void showResult(EmbedResult result, String url, ImageSizePanel sizePanel, JPanel thumbnailPanel) {
      result.handle(new PhotoEmbedHandler(sizePanel, thumbnailPanel), new VideoEmbedHandler(sizePanel, thumbnailPanel),
        new LinkEmbedHandler(sizePanel, thumbnailPanel, url), new RichEmbedHandler(sizePanel, thumbnailPanel));
    }

    /**
     * A combo box with no selection gives none, so no float is written.
     */
    static Option2<DimensionUnit> selectedUnit(JComboBox unitBox) {
      return Option2.ofNullable((DimensionUnit) unitBox.getSelectedItem());
    }

    /**
     * Photos are converted by PhotoHtmlFunction; videos and rich media become a div from their own
     * markup, size and the link data's thumbnail; links ignore the size flags and unit and become
     * a plain anchor.
     */
    static Function<EmbedResult, String> htmlBuilder(final String url, final Boolean specifySize,
        final Boolean keepAspectRatio, final Option2<DimensionUnit> unit) {
      return new Function<EmbedResult, String>() {
        public String apply(final EmbedResult result) {
          return (String) result.fold(new PhotoHtmlFunction(), new BiFunction<VideoEmbed, LinkEmbed, String>() {
            public String apply(VideoEmbed videoEmbed, LinkEmbed linkEmbed) {
              return buildEmbedHtml(videoEmbed.html, videoEmbed.width, videoEmbed.height, linkEmbed.thumbnails, url,
                EmbedSize.VIDEO, specifySize, keepAspectRatio, unit);
            }
          }, new BiFunction<Object, LinkEmbed, String>() {
            public String apply(Object embed, LinkEmbed linkEmbed) {
              return linkHtml(linkEmbed, url);
            }
          }, new BiFunction<RichEmbed, LinkEmbed, String>() {
            public String apply(RichEmbed richEmbed, LinkEmbed linkEmbed) {
              return buildEmbedHtml(richEmbed.html, richEmbed.width, richEmbed.height, linkEmbed.thumbnails, url,
                EmbedSize.RICH, specifySize, keepAspectRatio, unit);
            }
          });
        }
      };
    }

    /**
     * Writes an anchor to the URL whose text is the embed's title, or the URL itself when there is
     * no title: no title for a given url gives an anchor whose text and href are both that url.
     */
    static String linkHtml(LinkEmbed linkEmbed, String url) {
      final List<Pair<String, String>> attributes = Collections.singletonList(Pair.of(HTML.Attribute.HREF.toString(), url));
      return TagWriter.toTagString(HTML.Tag.A, attributes, Collections.<Pair<String, String>>emptyList(),
        linkEmbed.title.orValue(url));
    }
}
