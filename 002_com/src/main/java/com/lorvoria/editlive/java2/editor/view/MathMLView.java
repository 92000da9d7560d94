/*
 * Shows an element as an image rendered from the math source of the custom tag that the element's
 * ID refers to. create builds the view and starts a background task that loads MathML support and,
 * only when loading succeeds, passes MathSupportReady to EditorDispatch.getSync. loadImage renders
 * through a per-view memoizer keyed by source string and fills in the inherited image, size and
 * state fields. When support is not loaded, or no source or image results, it sets source to
 * "mathml" and uses the superclass loading instead. Y-axis alignment is derived from the
 * renderer's baseline.
 */
package com.lorvoria.editlive.java2.editor.view;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.mathml.MathImageOptions;
import com.lorvoria.editlive.java2.editor.mathml.MathImageRenderer;
import com.lorvoria.editlive.java2.editor.mathml.MathMlSupport;
import com.lorvoria.editlive.recovery.OomSafe;
import com.lorvoria.editlive.util.view.ViewGeometry;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;
import com.lorvoria.memo.Memoizer;
import com.lorvoria.o.deferred.ops.BackgroundRunner;
import com.lorvoria.editor.tasks.EditorDispatch;

import java.awt.Container;
import java.awt.Image;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public final class MathMLView extends SourceImageView {


    public static MathMLView create(final Element element, final EditorCommandHandler commandHandler, final XMLConfig config) {
        final MathMLView view = new MathMLView(element, commandHandler, config);
        // The view is returned at once, while support loading runs in the background wrapped by
        // OomSafe.guardTask.
        BackgroundRunner.start(OomSafe.guardTask(new MathSupportLoader(commandHandler, view)));
        return view;
    }

    /** Loads MathML support and, when it is available, hands over to the editor dispatcher. */
    static final class MathSupportLoader extends Task {
        private final EditorCommandHandler handler;
        final MathMLView view;

        MathSupportLoader(final EditorCommandHandler handler, final MathMLView view) {
            this.handler = handler;
            this.view = view;
        }

        @Override
        public void perform() {
            // The hand-off happens only when load returns true; otherwise the task ends without
            // further action.
            if (MathMlSupport.load(handler, false)) {
                EditorDispatch.getSync((Supplier) new MathSupportReady(this));
            }
        }
    }

    private final EditorCommandHandler commandHandler;

    final MathImageRenderer mathLayout;
    private final Memoizer<String, Option2<Image>> imageCache;

    private MathMLView(final Element element, final EditorCommandHandler commandHandler, final XMLConfig config) {
        super(element);
        this.commandHandler = commandHandler;
        // The renderer's key is read from the handler's license and config at construction time.
        mathLayout = new MathImageRenderer(MathMlSupport.getEquationComposerKey(commandHandler.getLicense(), commandHandler.getConfig()));
        // Each distinct source string is rendered once per view, using the container and options
        // current at the first request for that string.
        imageCache = Memoizer.of(new Function<String, Option2<Image>>() {
            @Override
            public Option2<Image> apply(String s) {
                return mathLayout.render(s, MathMLView.this.getContainer(), new MathImageOptions(config));
            }
        });
    }

    /**
     * Renders the math source of this element's custom tag; falls back to the
     * inherited image loading when nothing can be rendered.
     */
    @Override
    public void loadImage() {
        final MathMLView view = this;

        (MathMlSupport.isLoaded()
            ? EditLiveUtils.getAttributeOption(view.getElement(), (Object) HTML.Attribute.ID).bind(new Function<Object, Option2<String>>() {
                @Override
                public Option2<String> apply(final Object key) {
                    // The element's ID names the custom tag; an ID with no matching tag, or a tag
                    // from which CustomTagSource yields no string, leaves the chain empty.
                    return Option2.ofNullable(view.commandHandler.getCustomTagController().getCustomTags().get(key.toString())).flatMap(new CustomTagSource());
                }
            })
            : Option2.NONE
            )
            .bind(new Function<String, Option2<Image>>() {
                @Override
                public Option2<Image> apply(String s) {
                    return imageCache.get(s);
                }
            })
            .runOrElse(new Function<Image, Unit>() {
                @Override
                public Unit apply(Image image) {
                    // On success the image and its size are taken with the current container, the
                    // view is marked loaded and not failed, and layout is requested for the
                    // related views and for this view around a repaint.
                    MathMLView.this.image = image;
                    imgLoaded = true;
                    failed = false;
                    final Container c = getContainer();
                    width = image.getWidth(c);
                    height = image.getHeight(c);
                    for (final View v : ViewGeometry.getViews(MathMLView.this)) {
                        v.preferenceChanged(null, true, true);
                    }
                    if (c != null) {
                        c.repaint();
                    }
                    safePreferenceChanged();
                    return Unit.INSTANCE;
                }
            }, new Task() {
                @Override
                public void perform() {
                    // Fallback: the inherited loader runs with source set to "mathml".
                    source = "mathml";
                    MathMLView.super.loadImage();
                }
            });
    }

    @Override
    public float getAlignment(final int axis) {
        if (axis == View.Y_AXIS) {
            // Alignment is (height - baseline) / height, so a preferred height of 40 with baseline
            // 30 gives 0.25; other axes use the inherited value.
            final float height = getPreferredSpan(View.Y_AXIS);
            return (height - this.mathLayout.getBaseline()) / height;
        }
        return super.getAlignment(axis);
    }


}
