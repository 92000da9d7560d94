/*
 * Keeps the header id currently picked for mapping and supplies the three cell-marker icons. Each
 * icon is loaded from a resource beside this class the first time it is asked for, then reused
 * through a map keyed by resource name. The view annotation reads the selected id when it sets its
 * flags, and asks for icons each time it paints or hit-tests.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.plugins.viewannotations.AnnotationController;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class CellHeaderMappingsAnnotationController extends AnnotationController {
    private static final String HEADER_CELL = "header_cell.png";
    private static final String ERROR_CELL = "error_cell_10.png";
    private static final String DATA_CELL = "data_cell.png";

    private String _selectedHeaderId;
    
	public CellHeaderMappingsAnnotationController(ConfigItem config) {
        super(config);
    }

	public CellHeaderMappingsAnnotationController() {
        super(null);
	}

	private final Map	_icons = new HashMap();

	public void setSelectedHeaderId(String id) {
		_selectedHeaderId = id;
	}

	public String getSelectedHeaderId() {
		return _selectedHeaderId;
	}

	public ImageIcon getHeaderCellIcon() {
		return getIconAndCache( HEADER_CELL );
	}

    public ImageIcon getErrorCellIcon() {
        return getIconAndCache( ERROR_CELL );
    }

	public ImageIcon getDataCellIcon() {
		return getIconAndCache( DATA_CELL );
	}

	/**
	 * A cache miss loads the image once, and later calls with the same name return that same
	 * ImageIcon instance.
	 */
	private ImageIcon getIconAndCache(String resourceName) {
		ImageIcon icon = (ImageIcon)_icons.get( resourceName );
		if(icon == null) {
			icon  = new ImageIcon(getClass().getResource(resourceName));
			_icons.put(resourceName, icon);
		}
		return icon;
	}

}
