package view;

import controller.MSVController;

import javax.swing.JPanel;

import model.ImagePlusAddedListener;
import model.ImagePlusDeletedListener;

/**
 * 
 * @ClassName: MSVView
 * @Description: This is the abstract representation of all the view that
 *               compose the graphic interface of MSV
 * 
 */
public abstract class MSVView extends JPanel implements ImagePlusAddedListener,
		ImagePlusDeletedListener {

	/** The controller */
	private MSVController controller = null;

	/**
	 * Builder
	 * 
	 * @param controller
	 *            The controller for this view
	 */
	public MSVView(MSVController controller) {
		// The controller is set once here; getController is final, so subclasses always share this
		// instance.
		this.controller = controller;
	}

	/**
	 * Get the controller of this view
	 * 
	 * @return The controller
	 */
	public final MSVController getController() {
		return this.controller;
	}
}
