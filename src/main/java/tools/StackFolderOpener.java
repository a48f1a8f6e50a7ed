package tools;

import ij.ImagePlus;
import ij.ImageStack;
import ij.plugin.FolderOpener;

/**
 * Opens the images of a folder as one stack. The reading is done by ImageJ's FolderOpener.
 */
public class StackFolderOpener {

	/**
	 * Open the images of a folder as one stack
	 * 
	 * @param folder
	 *            path to the folder
	 * @param sortFileNames
	 *            open the images in file-name order
	 * @return the stack, or null when the folder holds no image
	 */
	public ImageStack open(String folder, boolean sortFileNames) {
		FolderOpener folderOpener = new FolderOpener();
		folderOpener.sortFileNames(sortFileNames);
		ImagePlus imagePlus = folderOpener.openFolder(folder);
		if (imagePlus == null)
			return null;
		return imagePlus.getStack();
	}
}
