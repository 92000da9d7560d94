package com.lorvoria.editlive.applets.liveconnect;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.editlive.charset.detect.CharsetDetector;
import com.lorvoria.editlive.util.core.NullChecks;
import com.lorvoria.editlive.util.core.UrlUtils;
import com.lorvoria.editlive.util.text.StringConstants;
import com.lorvoria.either.Either;
import com.lorvoria.functional.function.Function;

import java.nio.charset.Charset;

/**
 * Wraps another String handler and URL-decodes each value before passing it on, in both the loaded
 * and unloaded states. Its name is the wrapped handler's name with a prefix, e.g. "Encoded
 * setDocument".
 */
public final class CharsetEncodedHandler extends TypedHandler<String> {

  static final Log log = LogFactory.getLog(CharsetEncodedHandler.class);

  private final TypedHandler<String> source;

  private CharsetEncodedHandler(final TypedHandler<String> source) {
    super("Encoded " + source.getName());
    this.source = source;
  }

  /**
   * Wraps a String handler so that its input is decoded before it is
   * passed to the underlying handler.
   *
   * @param handler The string handler that receives the decoded value
   * @return A handler that behaves the same as {@code handler}, except it
   *   takes the value in its encoded form and passes on its decoded form
   */
  static TypedHandler<String> wrap(final TypedHandler<String> handler) {
    return new CharsetEncodedHandler(handler);
  }

  // Decodes with the default charset first, then again with the charset
  // detected from that text; falls back to the first result if unknown.
  private static String decode(final String input) {
    final Either<? extends String, ? extends String> defaultCharset = Either.right(StringConstants.DEFAULT_CHARSET);
    final String defaultDecoded = UrlUtils.decodeUrl(input, StringConstants.DEFAULT_CHARSET);
    return
        NullChecks.checkNotNull(
            CharsetDetector.detect(defaultDecoded, defaultCharset)
        ).fold(new Function<String, String>() {
          @Override
          public String apply(final String s) {
            log.debug("Unknown character set " + s + ", using default");
            return defaultDecoded;
          }
        }, new Function<Charset, String>() {
          @Override
          public String apply(final Charset charset) {
            return UrlUtils.decodeUrl(input, charset);
          }
        });
  }

  @Override
  public void runUnloaded(final AppletBridge bridge, final String encodedValue) {
    // Decoding happens before the wrapped handler runs, so a wrapped handler that throws before
    // load still pays for the decode first.
    source.runUnloaded(bridge, decode(encodedValue));
  }

  @Override
  public void runLoaded(final AppletBridge bridge, final String encodedValue) {
    source.runLoaded(bridge, decode(encodedValue));
  }

}
