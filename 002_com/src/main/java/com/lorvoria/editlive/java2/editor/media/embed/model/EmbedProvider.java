/*
 * Builds the provider details of an oEmbed response from its field map. Parse never fails; it
 * pairs the result with a log that notes each missing or blank field. Equality compares both
 * optional fields.
 */
package com.lorvoria.editlive.java2.editor.media.embed.model;

import com.lorvoria.either.LoggedValue;
import com.lorvoria.either.Option2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Who served an oEmbed response: the provider's name and site, both optional in a response.
 */
public final class EmbedProvider {
  public final Option2<String> name;
  public final Option2<String> url;

  private EmbedProvider(final Option2<String> name, final Option2<String> url) {
    this.name = name;
    this.url = url;
  }

  /** Never fails: a missing provider_name or provider_url is noted in the log. */
  public static LoggedValue<EmbedProvider> parse(final Map<String, String> fields) {
    final List<String> log = new ArrayList<String>();
    final Option2<String> name = field(fields, "provider_name", log);
    final Option2<String> url = field(fields, "provider_url", log);
    return LoggedValue.ofLog(new EmbedProvider(name, url), log);
  }

  /**
   * Blank counts as missing, so a value of only spaces gives none and a log entry. A present value
   * is kept untrimmed, so " x " stays " x ".
   */
  private static Option2<String> field(final Map<String, String> fields, final String key, final List<String> log) {
    final String value = fields.get(key);
    if (value == null || value.trim().length() == 0) {
      log.add("The oEmbed response has no " + key + ".");
      return Option2.none();
    }
    return Option2.some(value);
  }

  public boolean equals(final Object o) {
    if (!(o instanceof EmbedProvider)) return false;
    final EmbedProvider that = (EmbedProvider) o;
    return name.equals(that.name) && url.equals(that.url);
  }

  public int hashCode() {
    // Mixes both hashes so that providers equal by equals get equal codes.
    return name.hashCode() * 31 + url.hashCode();
  }

  public String toString() {
    return "provider " + name.orValue("(no name)") + " at " + url.orValue("(no url)");
  }
}
