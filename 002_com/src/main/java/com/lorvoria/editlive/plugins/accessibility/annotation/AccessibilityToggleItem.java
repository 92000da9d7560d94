/*
 * Table view annotation that, only when its active state really changes, asks the style manager to
 * notify of style changes, and only once the bean has finished initializing. Setting the current
 * state again does nothing.
 */
package com.lorvoria.editlive.plugins.accessibility.annotation;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.plugins.view.TableViewAnnotation;

public final class AccessibilityToggleItem extends TableViewAnnotation {

  private final ELJBean bean;

  public AccessibilityToggleItem(final ConfigItem configItem, final ELJBean bean) {
    super(configItem, true);
    this.bean = bean;
  }

  @Override public final void setActive(final boolean active) {
    if (active != isActive()) {
      super.setActive(active);

      if (bean.isInitFinished()) {
        bean.getStyleManager().notifyOfStyleChanges();
      }
    }
  }
}
