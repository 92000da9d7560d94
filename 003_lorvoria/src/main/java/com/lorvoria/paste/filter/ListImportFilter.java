/*
 * Adds Word list conversion to the base filter. After the inherited cleaning, cleanMsoHtml hands
 * the cleaned HTML to an MsoListConverter built with the keepStyles flag and logs the content
 * before and after conversion. filterHtml only delegates to the base method and is made final.
 */
package com.lorvoria.paste.filter;

import com.lorvoria.either.LoggedValue;
import com.lorvoria.functional.function.Function;
import com.lorvoria.paste.lists.MsoListConverter;

import java.util.Arrays;

public final class ListImportFilter extends AbstractWordFilter {

    private final MsoListConverter listConverter;

    public ListImportFilter(String html, boolean keepStyles, boolean cleanLists) {
        super(html, keepStyles, cleanLists);
        listConverter = new MsoListConverter(keepStyles);
    }

    @Override
    final LoggedValue<String> filterHtml(boolean keepStyles, boolean cleanLists, String html) {
        return super.filterHtml(keepStyles, cleanLists, html);
    }

    @Override
    final LoggedValue<String> cleanMsoHtml(boolean keepStyles, boolean cleanLists, String html) {
        // Both log entries hold the full HTML, one captured before convertLists and one after,
        // each with \r\n after its heading.
        return super.cleanMsoHtml(keepStyles, cleanLists, html).flatMap(new Function<String, LoggedValue<String>>() {
            @Override
            public LoggedValue<String> apply(String html) {
                final String preMsoSpanConversionText = "Content before importing MS-Word lists:\r\n" + html;
                String result = listConverter.convertLists(html);
                final String postMsoSpanConversionText = "Content after importing MS-Word lists:\r\n" + result;
                return LoggedValue.ofLog(result, Arrays.asList(preMsoSpanConversionText, postMsoSpanConversionText));
            }
        });
    }
}
