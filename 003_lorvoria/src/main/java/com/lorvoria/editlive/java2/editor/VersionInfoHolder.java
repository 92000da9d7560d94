/*
 * Holds one VersionInfo, created by the factory once when the class loads.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.version.info.VersionInfo;
import com.lorvoria.version.info.VersionInfoFactory;

public final class VersionInfoHolder
{
  public static final VersionInfo versionInfo = VersionInfoFactory.create();
}
