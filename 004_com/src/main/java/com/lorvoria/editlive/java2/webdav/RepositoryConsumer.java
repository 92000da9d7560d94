package com.lorvoria.editlive.java2.webdav;

/**
 * Receives the WebDAV repositories of the configuration, one at a time.
 */
public interface RepositoryConsumer {

    void addRepository(Repository rep);
}
