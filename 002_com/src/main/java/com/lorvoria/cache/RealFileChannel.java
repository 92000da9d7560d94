/*
 * Adapts a FileChannel to IFileChannel, exposing only tryLock, and is built through the static
 * factory.
 */
package com.lorvoria.cache;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public final class RealFileChannel implements IFileChannel {
  private final FileChannel lockChannel;

  private RealFileChannel(FileChannel lockChannel) {
    this.lockChannel = lockChannel;
  }


  public static IFileChannel realFileChannel(FileChannel lockChannel) {
    return new RealFileChannel(lockChannel);
  }

  /**
   * Returns null when another program already holds an overlapping lock.
   */
  public final FileLock tryLock() throws IOException {
    return lockChannel.tryLock();
  }
}
