package com.lorvoria.collections.deferred.actions;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Supplier;

import java.io.File;

final class FileLengthAction extends Supplier<Option2<Long>> {
  private File file;

  FileLengthAction(File file) {
    this.file = file;
  }

  public final Option2<Long> get() {
    // Check for exists, wrap in Option.
    // A missing file gives none, which keeps it apart from an empty existing file's some(0).
    return file.exists() ? Option2.some(file.length()) : Option2.<Long>none();
  }
}
