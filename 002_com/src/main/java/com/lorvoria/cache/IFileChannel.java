package com.lorvoria.cache;

import java.io.IOException;
import java.nio.channels.FileLock;

/**
 * Provides an abstraction of Java FileChannel.
 *
 * @see java.nio.channels.FileLock
 */
public interface IFileChannel {
   /**
    * Only a lock attempt is exposed, so any channel-like object can implement it.
    */
   FileLock tryLock() throws IOException;
}
