/*
 * Common contract for the strategies that pick the file backing the registry.
 */
package com.lorvoria.editlive.registry.filesources;

import java.io.File;

public interface RegistryFileSource {
    public File get();
}
