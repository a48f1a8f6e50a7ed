package view;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter accepting the folders and the files with a given ending.
 */
public class MSVFilter extends FileFilter {

	/** The description shown by the chooser */
	private String description;

	/** The accepted ending */
	private String extension;

	/**
	 * Builder
	 * 
	 * @param description
	 *            The description shown by the chooser
	 * @param extension
	 *            The accepted ending, e.g. ".msv"
	 */
	public MSVFilter(String description, String extension) {
		this.description = description;
		this.extension = extension;
	}

	public boolean accept(File file) {
		return file.isDirectory() || file.getName().endsWith(extension);
	}

	public String getDescription() {
		return description;
	}
}
