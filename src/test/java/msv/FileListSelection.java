/*
 * Wraps files as a Transferable that offers only the Java file-list flavor, so drop tests can hand
 * MSVDropTarget.importData what a file manager drops. getTransferData returns the list whatever
 * flavor is asked for.
 */
package msv;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Arrays;

/**
 * A dropped file list, as a file manager hands it on.
 */
class FileListSelection implements Transferable {

	private final File[] files;

	FileListSelection(File... files) {
		this.files = files;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { DataFlavor.javaFileListFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.javaFileListFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) {
		return Arrays.asList(files);
	}
}
