/*
 * Builds an oEmbed request URL for a media URL, fetches it, and parses the response into an
 * EmbedResult through OEmbedResponseParser and then OEmbedParser. Any failure along the way is
 * kept as a logged error. The html of video results is then passed through
 * YoutubeUrls.rewriteYoutubeRel together with the request URL. When the class is initialized, a
 * static block registers with UriFilterRegistry a URI filter that accepts hosts containing
 * "youtube.co".
 */
package com.lorvoria.editlive.java2.editor.oembed;

import com.lorvoria.editlive.java2.editor.media.embed.model.EmbedProvider;
import com.lorvoria.editlive.java2.editor.media.embed.model.Video;
import com.lorvoria.editlive.java2.editor.media.dialog.youtube.YoutubeUrls;
import com.lorvoria.editlive.java2.http.CachingHttpManager;
import com.lorvoria.editlive.java2.http.UriFilterRegistry;
import com.lorvoria.editlive.util.text.StringConstants;
import com.lorvoria.editlive.util.core.UrlUtils;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Function;
import com.lorvoria.text2.CollectionJoiner;
import com.lorvoria.net.Urls;
import com.lorvoria.text.StringUtils;

import java.net.URI;
import java.net.URL;
import java.util.List;

/**
 *
 * oEmbed specific IO logic 
 *
 */
public final class OEmbedRequests {
	
  /**
   * Formats Pair objects into the form "&foo=bar"
   */
  private static final Function<Pair<String, String>, String> QUERY_PAIR_FORMATTER = new Function<Pair<String, String>, String>() {
    // Key and value are appended as given, without the URL encoding applied to the url parameter;
    // Pair("maxwidth", "500") gives "&maxwidth=500".
    public String apply(final Pair<String, String> pair) {
      return new StringBuilder()
          .append('&')
          .append(pair.first)
          .append('=')
          .append(pair.second)
          .toString();
    }
  };

  /**
   * Makes an oEmbed request using the data provided.
   *
   * @param endpoint the URL of the endpoint service
   * @param externalServiceUrl the URL of the media to embed
   * @param queryParams additional query parameters for the request
   * @return the oEmbed result parsed from the request response
   */
  public static LoggedOptional<EmbedResult> fetch(final URL endpoint,
                                                  final String externalServiceUrl,
                                                  final List<Pair<String, String>> queryParams) {
    // An endpoint with no query gets "?url=..." appended, while one that already ends in
    // "?format=json" gets "&url=..." after it.
    final char startQueryChar = StringUtils.isNullOrEmpty(endpoint.getQuery()) ? '?' : '&';
    final LoggedOptional<URL> requestUrl = Urls.parseUrl(endpoint.toExternalForm()
        + startQueryChar
        + "url="
        + UrlUtils.encodeUri(externalServiceUrl, StringConstants.CHARSET)
        + CollectionJoiner.join(queryParams, QUERY_PAIR_FORMATTER)).prefixErrors("Invalid oEmbed URL:");
    // Each flatMap runs only if the step before produced a value, so a bad URL, a failed fetch or
    // an unparsable body ends the chain.
    final LoggedOptional<EmbedResult> results = requestUrl.flatMap(CachingHttpManager.urlFetcher)
        .flatMap(OEmbedResponseParser.PARSE_RESPONSE)
        .flatMap(OEmbedParser.PARSE_RESPONSE);

    return results.map(new Function<EmbedResult, EmbedResult>() {
      public EmbedResult apply(final EmbedResult result) {

        // Only the video case is changed here; photo, link and rich results are rebuilt with the
        // same value and provider.
        return result.mapVideo(new BiFunction<Video, EmbedProvider, EmbedResult>() {
          public EmbedResult apply(final Video video, final EmbedProvider service) {
          	final String videoHtml = video.html;
          	
            // Falls back to the original html if requestUrl holds no URL.
            final String rewritten = requestUrl.map(new Function<URL, String>() {
              public String apply(final URL u) {
                return YoutubeUrls.rewriteYoutubeRel(u.toExternalForm(), videoHtml);
              }
            }).orElseGet(videoHtml);

            
            return EmbedResult.ofVideo(video.withHtml(rewritten), service);
          }
        });
      }
    });
  }

  private static Function<URI, Boolean> YOUTUBE_URI_FILTER = new Function<URI, Boolean>() {
    public Boolean apply(final URI uri) {
      final String host = uri == null ? null : uri.getHost();
      return host != null && host.contains("youtube.co");
    }
  };
  
  static {
    // Runs once, when OEmbedRequests is initialized, so the filter is registered no later than the
    // first call to fetch.
    UriFilterRegistry.getInstance().addFilter(YOUTUBE_URI_FILTER);    
  }
}
