package com.lorvoria.editlive.plugins.linkchecker;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * A link with one of four status codes; url can be edited while originalUrl keeps the value given
 * at construction.
 */
public class Link
{
  private static final Log log = LogFactory.getLog(Link.class);
  public static final int NOT_CHECKED = 0;
  public static final int VALID = 1;
  public static final int INVALID = 2;
  public static final int IGNORE = 3;

  private String url;
  private final String text;
  private final String originalUrl;
  private int status;
  private boolean _changed;
  /**
   * Status to restore on setIgnored(false); it only means something while status is IGNORE.
   */
  private int _statusBeforeIgnored;

  public Link(final String url, final String text, final int status)
  {
    this.url = url;
    this.text = text;
    this.status = status;
    this.originalUrl = url;
    _changed = false;
    _statusBeforeIgnored = NOT_CHECKED;
  }

  public String getUrl()
  {
    return url;
  }

  public String getOriginalUrl()
  {
    return originalUrl;
  }

  public void setUrl(final String url)
  {
    // Any edit, even to the same URL or on an ignored link, resets the status to NOT_CHECKED and
    // marks the link changed.
    log.debug(originalUrl + " changed to " + url);
    this.url = url;
    status = Link.NOT_CHECKED;
    _changed = true;
  }

  public String getText()
  {
    return text;
  }

  public int getStatus()
  {
    return status;
  }

  public void setURLValid(boolean valid)
  {
    // An ignored link keeps IGNORE. The check result is discarded rather than stored in
    // _statusBeforeIgnored, so unignoring brings back the status from before the link was ignored.
    if (status != IGNORE)
    {
      if (valid)
      {
        status = VALID;
      }
      else
      {
        status = INVALID;
      }
    }
  }

  /**
   * Mark this link's status as 'ignored' or unmark it (i.e., setting
   * it back to the state it had before this link was marked as 'ignored'.
   *
   * If this link already has 'ignored' status, calling this method with
   * its ignored parameter set to true will have no effect
   *
   * @param ignored Mark the link as 'ignored', or unmark it if it was
   *                previously marked as 'ignored'
   */
  public void setIgnored(boolean ignored)
  {
    if (ignored) {
      if (status != Link.IGNORE) {
        log.debug("Link ignored: " + url);
        // Remember the status this link had before being ignored
        // so that it can be restored by a subsequent call to
        // setIgnored(false)
        _statusBeforeIgnored = status;
        status = Link.IGNORE;
      }
    }
    else if (status == Link.IGNORE){
      log.debug("Link unignored: " + url);
      // Should restore the status to its value before it was
      // ignored
      status = _statusBeforeIgnored;
    }
  }

  public boolean isChanged()
  {
    return _changed;
  }

  public void setChanged(boolean changed)
  {
    _changed = changed;
  }

    /**
     *
     * @return true iff the link has been checked and found valid
     */
  public boolean isValid()
  {
    return (status == VALID);
  }
}
