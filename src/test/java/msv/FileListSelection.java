package msv;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Collections;

/**
 * A dropped file list holding one file, as a file manager hands it on.
 */
class FileListSelection implements Transferable {

	private final File file;

	FileListSelection(File file) {
		this.file = file;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { DataFlavor.javaFileListFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.javaFileListFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) {
		return Collections.singletonList(file);
	}
}
