/*
 * Builds an event listener that answers a reset event whose extra string starts with
 * "setBackgroundMode" by painting a component into an image and broadcasting it back as Base64 PNG
 * text. The component and broadcaster suppliers are read only when a matching event arrives, not
 * when the listener is created. SnapshotRequest.parse supplies the command, target id and data,
 * which ScriptCallFormatter combines with the image text and size into the payload of a new event
 * with id 338.
 */
package com.lorvoria.editlive.snapshot;

import com.lorvoria.editlive.common.EditorText;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events.TextEventBroadcaster;
import com.lorvoria.editlive.events2.TextEventFactory;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.java2.editor.script.ScriptCallFormatter;
import com.lorvoria.editlive.snapshot.codec.Base64;
import com.lorvoria.functional.function.Supplier;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

public final class SnapshotListeners {
    public static EventListener createSnapshotListener(final Supplier<Component> componentSupplier, final Supplier<TextEventBroadcaster> broadcasterSupplier) {
        return new EventListener() {
            @Override
            public final void raiseEvent(TextEvent textEvent) {
                // Any other event passes through untouched and is not marked handled.
                final boolean isBackgroundMode = EditorText.isResetEvent(textEvent) && textEvent.getExtraString().startsWith("setBackgroundMode");
                if (isBackgroundMode) {
                    final Component component = componentSupplier.get();
                    final TextEventBroadcaster broadcaster = broadcasterSupplier.get();
                    final SnapshotRequest snapshotRequest = SnapshotRequest.parse(textEvent.getExtraString());

                    // The image takes the component's current size; a zero width or height makes
                    // the BufferedImage constructor throw.
                    final BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
                    component.paint(image.getGraphics());
                    final char[] imageEncode = Base64.encode(ImageUtils.encodeImage((RenderedImage) image, "png"));
                    String imageEnc = new String(imageEncode);
                    broadcaster.broadcastEvent(TextEventFactory.newEventWithObject(338, ScriptCallFormatter.format(snapshotRequest.command, snapshotRequest.targetId, imageEnc, image.getWidth(), image.getHeight(), snapshotRequest.data)));

                    textEvent.setHandled(true);
                }
            }
        };
    }
}
