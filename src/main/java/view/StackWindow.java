package view;

import ij.ImagePlus;
import ij.WindowManager;

/**
 * ImageJ's StackWindow, closed without letting go of its ImagePlus: the panel goes on using the
 * window's canvas after closing it, and ImageCanvas.mouseMoved reaches ImageWindow.mouseMoved.
 */
@SuppressWarnings("serial")
public class StackWindow extends ij.gui.StackWindow {

	public StackWindow(ImagePlus imp) {
		super(imp);
	}

	/**
	 * Remove the window from ImageJ's WindowManager, hide and dispose it; the ImagePlus is kept.
	 */
	public boolean close() {
		WindowManager.removeWindow(this);
		setVisible(false);
		dispose();
		// let the window's slice thread end
		synchronized (this) {
			done = true;
			notify();
		}
		return true;
	}
}
