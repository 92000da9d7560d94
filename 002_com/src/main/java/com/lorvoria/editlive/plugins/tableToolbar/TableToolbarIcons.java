/*
 * Table view annotation that also stores the id of the selected header cell and supplies the three
 * cell marker icons. Each icon is loaded from a resource beside this class and cached by file
 * name.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.plugins.view.TableViewAnnotation;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public final class TableToolbarIcons extends TableViewAnnotation {

    private String headerId;
	/**
	 * Each icon is created on its first request and reused after that.
	 */
	private final Map<String, ImageIcon> iconCache = new HashMap<>(0);

    public final void setHeaderId(String headerId) {
        this.headerId = headerId;
    }

    public final String getHeaderId() {
        return headerId;
    }

    public final ImageIcon getHeaderCellIcon() {
		return loadIcon("header_cell.png");
	}

    public final ImageIcon getErrorCellIcon() {
		return loadIcon("error_cell_10.png");
	}

    public final ImageIcon getDataCellIcon() {
		return loadIcon("data_cell.png");
	}

	private ImageIcon loadIcon(final String name) {
		ImageIcon icon = iconCache.get(name);
		if(icon == null) {
			// The name resolves relative to this class's package, since the class is final and
			// getClass() is always this type.
			icon = new ImageIcon(this.getClass().getResource(name));
			iconCache.put(name, icon);
		}

		return icon;
	}

}
