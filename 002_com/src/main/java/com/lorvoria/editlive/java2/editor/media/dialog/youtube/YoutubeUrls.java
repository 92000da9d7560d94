package com.lorvoria.editlive.java2.editor.media.dialog.youtube;

import com.lorvoria.functional.function.Function;
import com.lorvoria.url.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class YoutubeUrls {

    /**
     * Alter all 'rel' parameters in youtube urls to force the 'rel' parameter to be 0.
     *
     * @param url        The Url to determine if the rel should be replaced
     * @param codetosrch The code to be searched for a match.
     * @return The updated Code.
     */
    public static String rewriteYoutubeRel(String url, final String codetosrch) {
        // If url does not parse, codetosrch is returned unchanged.
        return Uri.parse(url).map(new Function<Uri, String>() {
            @Override
            public String apply(Uri uri) {
                // A missing host becomes "" and never counts as YouTube. Any host containing the
                // substring, such as m.youtube.com, qualifies.
                final String hostName = uri.host.orValue("").toLowerCase();
                final boolean isYouTubeUrl = Boolean.valueOf(hostName.contains("youtube.com"));
                if (isYouTubeUrl) {
                    // Only url decides whether to rewrite; the pattern runs over codetosrch. A
                    // match stops at a quote, double quote or space, so a URL inside an attribute
                    // value ends at its closing quote.
                    final String youtubePattern = "http(s?)://(www\\.)?youtube\\.co(m?)([^/]*)/[^'\" ]*";
                    final String codeToReplace = codetosrch;
                    final Pattern pattern = Pattern.compile(youtubePattern, Pattern.CASE_INSENSITIVE);
                    final Matcher match = pattern.matcher(codeToReplace);
                    final StringBuffer sb = new StringBuffer();

                    while (match.find()) {
                        // If withParameter yields nothing, appendReplacement is skipped and the
                        // matched text is copied unchanged by the next append.
                        for (String replacement : Uri.withParameter(match.group(), "rel", "0")) {
                            match.appendReplacement(sb, Matcher.quoteReplacement(replacement));
                        }
                    }
                    // Copies everything after the last match; with no matches the output equals
                    // codetosrch.
                    match.appendTail(sb);
                    return sb.toString();
                }
                return codetosrch;
            }
        }).getOrElse(codetosrch);
    }

}
