/*
 * File chooser for opening graphic files that reports the format from whichever filter was active
 * when the user approved. showOpenDialog maps the selected filter to a numeric code stored in
 * fileType, which getFileType returns afterwards. removeFilter accepts the same codes.
 */
package com.galsavex.wc.swing.dialog;

import com.galsavex.wc.swing.FileFilters;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

/**
 * Диалог выбора графического файла с определением его типа по выбранному фильтру
 */
public class OpenGraphicDialog extends JFileChooser {

	/**
	 * Codes are 0 txt, 1 gee, 2 tab, 3 mif, 4 mr, 5 shp and 6 dxf. -1 means cancel, error, or a
	 * filter outside this set, such as the accept-all one.
	 */
	private int fileType = -1;
	private FileFilters.ExtensionFileFilter txtFilter = new FileFilters.ExtensionFileFilter(
			"Формат Galsavex TXT", "txt");
	private FileFilters.ExtensionFileFilter geeFilter = new FileFilters.ExtensionFileFilter(
			"Формат GEE XML", "gee");
	private FileFilters.ExtensionFileFilter tabFilter = new FileFilters.ExtensionFileFilter(
			"Формат MapInfo TAB", "tab");
	private FileFilters.ExtensionFileFilter mifFilter = new FileFilters.ExtensionFileFilter(
			"Формат MapInfo MIF", "mif");
	private FileFilters.ExtensionFileFilter mrFilter = new FileFilters.ExtensionFileFilter(
			"Формат MapInfo Растр", "tab");
	private FileFilters.ExtensionFileFilter shpFilter = new FileFilters.ExtensionFileFilter(
			"Формат ArcInfo SHP", "shp");
	private FileFilters.ExtensionFileFilter dxfFilter = new FileFilters.ExtensionFileFilter(
			"Формат Autocad DXF", "dxf");

	public OpenGraphicDialog() {
		// The filter fields are initialized only after the JFileChooser constructor returns, so
		// every constructor calls init after super.
		super();
		init();
	}

	public OpenGraphicDialog(String currentDirectoryPath) {
		super(currentDirectoryPath);
		init();
	}

	public OpenGraphicDialog(File currentDirectory) {
		super(currentDirectory);
		init();
	}

	public OpenGraphicDialog(FileSystemView fsv) {
		super(fsv);
		init();
	}

	public OpenGraphicDialog(File currentDirectory, FileSystemView fsv) {
		super(currentDirectory, fsv);
		init();
	}

	public OpenGraphicDialog(String currentDirectoryPath, FileSystemView fsv) {
		super(currentDirectoryPath, fsv);
		init();
	}

	@Override
	public int showOpenDialog(Component parent) throws HeadlessException {
		// fileType is recomputed on every call, so cancelling clears a code left from an earlier
		// approval. The active filter is compared with each field in turn.
		int res = super.showOpenDialog(parent);
		if (res == JFileChooser.APPROVE_OPTION) {
			if (getFileFilter().equals(txtFilter))
				fileType = 0;
			else if (getFileFilter().equals(mifFilter))
				fileType = 3;
			else if (getFileFilter().equals(tabFilter))
				fileType = 2;
			else if (getFileFilter().equals(geeFilter))
				fileType = 1;
			else if (getFileFilter().equals(mrFilter))
				fileType = 4;
			else if (getFileFilter().equals(shpFilter))
				fileType = 5;
			else if (getFileFilter().equals(dxfFilter))
				fileType = 6;
			else
				fileType = -1;
		} else {
			fileType = -1;
		}
		return res;
	}

	public int getFileType() {
		return fileType;
	}

	private void init() {		
		addChoosableFileFilter(txtFilter);
		addChoosableFileFilter(mifFilter);
		addChoosableFileFilter(shpFilter);
		addChoosableFileFilter(dxfFilter);
		addChoosableFileFilter(mrFilter);

		// The txt filter is preselected, so approving without changing the filter reports code 0.
		setFileFilter(txtFilter);
	}

	/**
	 * Удалить указанный тип файла из списка 
	 * @param fileType - тип файла
	 * 
	 */
	
	public void removeFilter(int fileType) {
		// Uses the same codes as getFileType; unknown codes are ignored.
		switch (fileType) {
		case 0:
			removeChoosableFileFilter(txtFilter);
			break;
		case 1:
			removeChoosableFileFilter(geeFilter);
			break;
		case 2:
			removeChoosableFileFilter(tabFilter);
			break;
		case 3:
			removeChoosableFileFilter(mifFilter);
			break;
		case 4:
			removeChoosableFileFilter(mrFilter);
			break;
		case 5:
			removeChoosableFileFilter(shpFilter);
			break;
		case 6:
			removeChoosableFileFilter(dxfFilter);
			break;
		}
	}

}
