/*
 * Holds one parsed oEmbed result as exactly one of photo, video, link or rich, paired with the
 * EmbedProvider details from the same response. Instances come from the four of* factories, which
 * place the value into the matching slot of an Either4. Consumers then branch with fold, which
 * hands each case both its value and the provider, or with select, which picks one of four
 * constants. mapVideo rebuilds a result so that only a video changes, reusing the private factory
 * functions for the other three cases. Equality and hashing combine the provider and the chosen
 * case.
 */
package com.lorvoria.editlive.java2.editor.oembed;

import com.lorvoria.editlive.java2.editor.media.embed.model.EmbedProvider;
import com.lorvoria.editlive.java2.editor.media.embed.model.Link;
import com.lorvoria.editlive.java2.editor.media.embed.model.Photo;
import com.lorvoria.editlive.java2.editor.media.embed.model.Rich;
import com.lorvoria.editlive.java2.editor.media.embed.model.Video;
import com.lorvoria.either.Either4;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.Functions;

/**
 * A sum type for the various embed types, along with the provider details of the response
 * the embed was obtained from, for use in rendering.
 */
public final class EmbedResult {
  /**
   * Provider details shared by every case and passed as the second argument of each fold branch.
   */
  private final EmbedProvider service;
  /**
   * Exactly one slot is filled: first photo, second video, third link, fourth rich.
   */
  private final Either4<Photo, Video, Link, Rich> choice;

  /**
   * Rebuild functions used by mapVideo, so non-video cases come back with the same value and
   * provider.
   */
  private static BiFunction<Photo, EmbedProvider, EmbedResult> PHOTO_FACTORY = new BiFunction<Photo, EmbedProvider, EmbedResult>() {
    public EmbedResult apply(final Photo photo, final EmbedProvider service) {
      return ofPhoto(photo, service);
    }
  };

  private static BiFunction<Link, EmbedProvider, EmbedResult> LINK_FACTORY = new BiFunction<Link, EmbedProvider, EmbedResult>() {
    public EmbedResult apply(final Link link, final EmbedProvider service) {
      return ofLink(link, service);
    }
  };

  private static BiFunction<Rich, EmbedProvider, EmbedResult> RICH_FACTORY = new BiFunction<Rich, EmbedProvider, EmbedResult>() {
    public EmbedResult apply(final Rich rich, final EmbedProvider service) {
      return ofRich(rich, service);
    }
  };

  public static EmbedResult ofPhoto(final Photo photo, final EmbedProvider service) {
    return new EmbedResult(service, Either4.first(photo));
  }

  public static EmbedResult ofVideo(final Video video, final EmbedProvider service) {
    return new EmbedResult(service, Either4.second(video));
  }

  public static EmbedResult ofLink(final Link link, final EmbedProvider service) {
    return new EmbedResult(service, Either4.third(link));
  }

  public static EmbedResult ofRich(final Rich rich, final EmbedProvider service) {
    return new EmbedResult(service, Either4.fourth(rich));
  }

  /**
   * Private, so outside this class the four of* methods are the only way to build a result.
   */
  private EmbedResult(final EmbedProvider service, final Either4<Photo, Video, Link, Rich> choice) {
    this.service = service;
    this.choice = choice;
  }

  /**
   * Fixes service as the second argument, turning a two-argument branch into the one-argument form
   * Either4.fold takes.
   */
  private static <A, B, C> Function<A, C> applySecond(final BiFunction<A, B, C> factory, final B service) {
    return new Function<A, C>() {
      public C apply(final A first) {
        return factory.apply(first, service);
      }
    };
  }

  public <T> T fold(BiFunction<Photo, EmbedProvider, T> onPhoto,
                               BiFunction<Video, EmbedProvider, T> onVideo,
                               BiFunction<Link, EmbedProvider, T> onLink,
                               BiFunction<Rich, EmbedProvider, T> onRich) {
    return choice.fold(applySecond(onPhoto, service), applySecond(onVideo, service), applySecond(onLink, service), applySecond(onRich, service));
  }

  /**
   * Returns the argument matching the case; for example select("p", "v", "l", "r") on a video
   * result returns "v".
   */
  public <T> T select(T photo,
                               T video,
                               T link,
                               T rich) {
    return choice.fold(
            Functions.constant(photo),
            Functions.constant(video),
            Functions.constant(link),
            Functions.constant(rich)
    );
  }

  /**
   * A video result becomes whatever onVideo returns for its video and provider; photo, link and
   * rich results are rebuilt unchanged.
   */
  public EmbedResult mapVideo(BiFunction<Video, EmbedProvider, EmbedResult> onVideo) {
    return fold(PHOTO_FACTORY,
             onVideo,
             LINK_FACTORY,
             RICH_FACTORY);
  }

  public boolean equals(final Object obj) {
    // A null argument fails this test and yields false.
    if (!(obj instanceof EmbedResult)) {
      return false;
    }
    final EmbedResult other = (EmbedResult) obj;
    return service.equals(other.service) && choice.equals(other.choice);
  }

  public int hashCode() {
    return 31 * service.hashCode() + choice.hashCode();
  }

  public String toString() {
    // Prints the case name and value, then the provider on the next line, for example "link: "
    // plus the link text, a newline and the provider text.
    return fold(
        new BiFunction<Photo, EmbedProvider, String>() {
          public String apply(final Photo photo, final EmbedProvider svc) {
            return "photo: " + photo + '\n' + svc;
          }
        },
        new BiFunction<Video, EmbedProvider, String>() {
          public String apply(final Video video, final EmbedProvider svc) {
            return "video: " + video + '\n' + svc;
          }
        },
        new BiFunction<Link, EmbedProvider, String>() {
          public String apply(final Link link, final EmbedProvider svc) {
            return "link: " + link + '\n' + svc;
          }
        },
        new BiFunction<Rich, EmbedProvider, String>() {
          public String apply(final Rich rich, final EmbedProvider svc) {
            return "rich: " + rich + '\n' + svc;
          }
        }
    );
  }
}
