package com.lorvoria.editlive;

import com.lorvoria.editlive.api.impl.EventBroadcasterAdapter;
import com.lorvoria.editlive.applet.parameters.Parameters;
import com.lorvoria.editlive.applets.EditorApplet;
import com.lorvoria.editlive.applets.parameters.AppletParameter;
import com.lorvoria.editlive.common.CrashListener;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.api.EditorApi;
import com.lorvoria.editlive.api.EditorBean;
import com.lorvoria.editlive.java2.editor.EditorContainerPanel;
import com.lorvoria.editlive.java2.editor.toolbar.button.ToolbarItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.h.c.a.Maybe;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.net.URL;

import org.w3c.dom.Document;

/**
 * A specialisation of the {@link com.lorvoria.editlive.ELJBean} which runs as an
 * Applet inside a Web Browser.
 */
public final class EditLiveApplet extends ELJBean
{
    /**
     * The applet that really hosts this bean. Geometry, parent and configuration text are all
     * answered from it.
     */
    private final EditorApplet hostApplet;
    /**
     * Read once from the applet parameters at construction. Later parameter changes do not affect
     * the document managers created below.
     */
    private final boolean returnBodyOnly;

    public EditLiveApplet(final EditorCommandHandler baseCommandHandler, final EditorApplet hostApplet)
    {
        // The superclass builds the core without a user interface and takes the download location
        // from this handler. hostApplet is still null while it runs, so the overrides here that
        // read it must not be reached from the superclass constructor.
        super(baseCommandHandler);
        this.hostApplet = hostApplet;
        returnBodyOnly = hostApplet.getParameters().getBoolean(AppletParameter.setReturnBodyOnly);
    }

    /**
     * Stores the content panel and cursor state on the core view and turns its debug flag on.
     * Nothing is copied or validated here.
     */
    public final void setInitialContent(final EditorContainerPanel documentModel, final Maybe<ToolbarItem> cursorState)
    {
        getCoreView().cursorState = cursorState;
        getCoreView().documentModel = documentModel;
        getCoreView().debugMode = true;
    }

    /**
     * Reports the host applet's bounds in place of this panel's own bounds.
     */
    @Override
    public final Rectangle getBounds()
    {
        return hostApplet.getBounds();
    }

    /**
     * Screen position is the host applet's, so popups placed relative to the editor line up with
     * the applet.
     */
    @Override
    public final Point getLocationOnScreen()
    {
        return hostApplet.getLocationOnScreen();
    }

    /**
     * Returns null, as the applet does not support loading of the
     * configuration from a DOM.
     */
    @Override
    public final Document getConfigurationDOM()
    {
        return null;
    }

    /**
     * Returns null, as the applet does not support loading of the
     * configuration from a file.
     */
    @Override
    public final File getConfigurationFile()
    {
        return null;
    }

    /**
     * Returns the SXML of the host applet.
     */
    @Override
    public final String getConfigurationText()
    {
        return hostApplet.getSXML();
    }

    /**
     * The applet does not support loading of the
     * configuration from a URL, so return the empty String.
     */
    @Override
    public final String getConfigurationURL()
    {
        // Returns an empty string, never null, so callers can use the result without a null check.
        return "";
    }

    /**
     * Width and height come from the host applet. The inherited setWidth and setHeight would read
     * these values, but both are overridden below as well.
     */
    @Override
    public final int getWidth()
    {
        final int width = hostApplet.getWidth();
        return width;
    }

    @Override
    public final int getHeight()
    {
        final int height = hostApplet.getHeight();
        return height;
    }

    /**
     * Does nothing.
     */
    @Override
    public final void init()
    {
        // no-op
    }

    /**
     * Throws an <code>IllegalStateException</code>.
     */
    @Override
    public final void setBrowserCallback(final Object window)
    {
        throwNotSupported("The browser callback must not be modified when running as an applet.");
    }

    /**
     * Throws an <code>IllegalStateException</code>. The applet does
     * not support Configuration via a DOM.
     */
    @Override
    public final void setConfigurationDOM(final Document doc)
    {
        throwNotSupported("The configuration can not be changed when running as an applet.");
    }

    /**
     * Throws an <code>IllegalStateException</code>. The applet does
     * not support Configuration files.
     */
    @Override
    public final void setConfigurationFile(final File configFile)
    {
        throwNotSupported("The configuration can not be changed when running as an applet.");
    }

    /**
     * Throws an <code>IllegalStateException</code>. The applet does
     * not support changing the configuration text.
     * @param embeddedConfiguration
     */
    @Override
    public final void setConfigurationText(final String embeddedConfiguration)
    {
        throwNotSupported("The configuration can not be changed when running as an applet.");
    }

    /**
     * Throws an <code>IllegalStateException</code>. The applet does
     * not support Configuration via a URL.
     */
    @Override
    public final void setConfigurationURL(final String url)
    {
        throwNotSupported("The configuration can not be changed when running as an applet.");
    }

    /**
     * Throws an <code>IllegalStateException</code>. The applet does
     * not support CrashListeners.
     */
    @Override
    public final void addCrashListener(final CrashListener crashListener)
    {
        throwNotSupported("CrashListeners are not supported when running as an applet.");
    }

    /**
     * Resizes the host applet, keeping its current width. This panel's own size is not set here.
     */
    @Override
    public final void setHeight(final int height)
    {
        hostApplet.setSize(hostApplet.getWidth(), height);
    }

    @Override
    public final void setWidth(final int width)
    {
        hostApplet.setSize(width, hostApplet.getHeight());
    }

    /**
     * Only a request to leave the menubar unembedded is rejected. A request to embed it is
     * accepted and not forwarded to the core.
     */
    @Override
    public final void setMenuEmbedded(final boolean embeddedInBrowser)
    {
        requireEmbedded(embeddedInBrowser, "menubar");
    }

    @Override
    public final void setToolBarEmbedded(final boolean embeddedInBrowser)
    {
        requireEmbedded(embeddedInBrowser, "toolbar");
    }

    /**
     * A value of true always passes. A value of false always throws, with the given part name in
     * the message.
     */
    private static void requireEmbedded(final boolean embeddedInBrowser, final String langueurDeViens)
    {
        if (!embeddedInBrowser)
        {
            throwNotSupported("The " + langueurDeViens + " must be embedded when running as an applet.");
        }
    }

    /**
     * Every unsupported operation in this class fails with IllegalStateException, not
     * UnsupportedOperationException.
     */
    private static void throwNotSupported(final String message)
    {
        throw new IllegalStateException(message);
    }

    /**
     * Returns the applet hosting this bean.
     */
    @Override
    public final Container getParent()
    {
        return hostApplet;
    }

    /**
     * Broadcasts the given event to all listeners attached to the
     * editor.
     */
    @Override
    public final void raiseEvent(final TextEvent textEvent)
    {
        getEventBroadcaster().broadcastEvent(textEvent);
    }

    /**
     * Builds a new adapter around the command handler's broadcaster on every call. Listener
     * registration and event raising therefore reach the same underlying broadcaster through
     * separate adapter objects.
     */
    @Override
    public final EventBroadcaster getEventBroadcaster()
    {
        return new EventBroadcasterAdapter(getCoreView().commandHandler.broadcaster);
    }

    @Override
    public final Parameters getAppletParameters()
    {
        // The cast assumes the host applet's parameters are always a Parameters instance. Any
        // other type fails with ClassCastException.
        return (Parameters)hostApplet.getParameters();
    }

    @Override
    public final URL getAppletDownloadDirectory()
    {
        return getCoreView().commandHandler.getDownloadURL();
    }

    /**
     * Same value as getAppletDownloadDirectory(). The base implementation would throw for an
     * applet.
     */
    @Override
    public final URL getDownloadDirectory()
    {
        return getAppletDownloadDirectory();
    }

    /**
     * When the core is an EditorBean, a new document manager is created on every call, using the
     * body-only flag read at construction. Any other core supplies its own manager.
     */
    @Override
    public final DocumentManager getDocumentManager()
    {
        final EditorApi core = getCore();
        
        if (core instanceof EditorBean)
        {
            final EditorBean editorBean = (EditorBean) core;
            return editorBean.createDocumentManager(returnBodyOnly);
        }
        else
        {
            return core.getDocumentManager();
        }
    }

    /**
     * Deliberately skips the base cleanup, so the core's content is not cleared for an applet.
     */
    @Override
    public final void cleanup()
    {
        // no-op
    }
}
