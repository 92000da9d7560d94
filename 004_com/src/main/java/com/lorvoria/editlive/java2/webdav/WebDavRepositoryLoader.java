package com.lorvoria.editlive.java2.webdav;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.util.core.URLUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * <p>A nasty thing which processes an XML fragment describing repositories
 * using the configuration manager.</p>
 */
public class WebDavRepositoryLoader {

  private static final Log log = LogFactory.getLog(WebDavRepositoryLoader.class);
  // the configuration manager's key for the HTTP media upload prefs
  private static final String HTTP_UPLOAD_REPOSITORY = "mediaSettings.httpUpload";
  /**
   * Configuration key for the repositories used by the Open Dialog.
   */
  public static final String OPEN_DIALOG_REPOSITORIES = "webdav";
  /**
   * Configuration key for the repositories used by the Image Dialog.
   */
  public static final String IMAGE_REPOSITORIES = "mediaSettings.images.webdav";
  /**
   * Configuration key for the repositories used for hyperlinks.
   */
  public static final String HYPERLINK_REPOSITORIES = "hyperlinks.webdav";
  /**
   * Configuration key for the repositories used by the Media Dialog.
   */
  public static final String MEDIA_REPOSITORIES = "mediaSettings.multimedia.webdav";
  // list of Repository objects
  private final List _repositories;

  /**
   * Constructs this WebDavRepositoryLoader with the XML content
   * @param config from which to load the repository descriptions.
   * @param key in the config which refers to the XML listing the repositories which should be configured.
   * @param pageURL the document URL which should be used as the base for configuring relative URLs
   * in the repository list.
   */
  public WebDavRepositoryLoader(XMLConfig config,
                                String key,
                                URL pageURL
                                ) {
    super();
    // A null config gives an empty, immutable list, so load and hasRepositories need no null
    // checks. The list is fixed here and never changes afterwards.
    _repositories = (config == null ? Collections.EMPTY_LIST :
                     parseDAVList((Element)config.getNodeFor(key),
                                  pageURL));
  }

  /**
   * Load list of configured repositories into the provided consumer.
   * @param repositoryConsumer
   */
  public void load(RepositoryConsumer repositoryConsumer) {
    // Repositories reach the consumer in configuration order. Every element is a Repository,
    // because only parseDAVList fills this list.
    for (Object _repository : _repositories) {
      repositoryConsumer.addRepository((Repository) _repository);
    }
  }

  /**
   * Reads the &lt;webdav&gt; block from an XML file & converts it
   * to a list of <code>Repository</code> objects.
   *
   * @param webdavElement from the config file
   * @param pageURL - base url to resolve relative repository locations against
   * @return a list of <code>Repository</code> objects denoting the webdav
   *   repositories available.
   */
  List parseDAVList(Element webdavElement, URL pageURL) {
    // A missing key gives an empty, immutable list rather than null.
    if (webdavElement == null) {
      return Collections.EMPTY_LIST;
    }
    ConfigItem webdavItem = new ConfigItem(webdavElement);
    List repositories = new ArrayList();

    Iterator iterator = webdavItem.getChildItems("repository").iterator();

    while (iterator.hasNext()) {
      ConfigItem rep = (ConfigItem) iterator.next();

      String name = rep.getSetting("name");

      URL baseDir = getBaseDirAsUrl(rep, pageURL);

      // An entry whose baseDir cannot become a URL is dropped, and only the logged error shows it.
      // The result can therefore be shorter than the number of repository elements.
      if (baseDir != null) { // if there is an invalid URL, it is displayed in the log
        if (name == null || name.length() == 0) {
          // Without a name (ConfigItem gives "" for a missing attribute), the resolved base URL
          // becomes the display name, and that URL always ends in "/".
          name = baseDir.toString();
        }

        repositories.add(
          new Repository(baseDir,
                         rep.getSetting("defaultDir"),
                         name,
                         rep.getSetting("webDAVBaseURL"),
                         rep.getSetting("customDescription"),
                         rep.getSettingAsBoolean("useMimeType", false),
                         rep.getSetting("username"),
                         rep.getSetting("password")
          )
        );
      }
    }
    return repositories;
  }

  /**
   * Get the baseDir from the configuration, resolving it relative to the
   * document url if necessary.
   */
  private URL getBaseDirAsUrl(ConfigItem rep, URL pageURL) {
    // fix the base dir to use a ending slash as ful urls must have this
    // or they won't get loaded properly. If the baseDir is the webdav's
    // base url then the dir browser's urls would be pointless since
    // /videos => /videos1 is valid without this.
        String url = String.valueOf(rep.getSetting("baseDir"));
        // A trailing slash makes the value a directory for resolution. For example, "/videos"
        // becomes "/videos/". Without the slash, resolving a relative path replaces the last
        // segment rather than appending to it.
        if (!url.endsWith("/")) {
      url = new StringBuffer().append(url).append("/").toString();
        }
    try {
      // The value is resolved against the page URL first. Only when combineURL gives null is the
      // string parsed on its own, and then a relative value throws MalformedURLException.
      URL finalURL = URLUtils.combineURL(pageURL,
                                         url);
      // in case URLUtils couldn't resolve the URL just try to munge
      // the value into a URL.
      URL baseDir = (finalURL != null ? finalURL :
                     new URL(url));
      return baseDir;
    } catch (MalformedURLException e) {
      // The error is logged and null is returned, so the caller skips this entry and the rest of
      // the list still loads.
      log.error("Invalid WebDAV base URL specified.", e);
    }
    return null;
  }

  /**
   * @return true if the WebDavRepositoryLoader has at least one repository in
   * its list
   */
  public boolean hasRepositories() {
    return !_repositories.isEmpty();
  }

  /**
   * Extract the HTTP Post url which should be used to upload images into the dialog images directory.
   * @return the Repository which denotes the repository to be used by default for uploading images
   * into the dialog images directory.
   *
   * @param xmlConf the XMLConfig to use for grabbing the image upload repository
   * @param pageURL the URL which relative repositories should be resolved against
   *
   */
  public static Repository getImageUploadDAVLocation(XMLConfig xmlConf, URL pageURL) {
    WebDavRepositoryLoader loader = new WebDavRepositoryLoader(xmlConf,
                                                               HTTP_UPLOAD_REPOSITORY,
                                                               pageURL);
    // Only the first configured upload repository is used. The result is null when none is
    // configured.
    List davList = loader._repositories; // ignore extra repositories, taking only the first one.
    return davList.isEmpty() ? null : (Repository) davList.get(0);
  }

}
