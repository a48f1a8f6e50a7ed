package msv;

import controller.MSVController;

import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.Roi;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import model.ImageStackCoordinate;
import model.MSVModel;

import view.MSVImagePlus;

/**
 * Public entry point. Each instance builds its own model and controller, and every call is
 * forwarded to the controller or its panel. Column i and row j form the grid key.
 */
public class MSV {

	/**
	 * This is the only path to the model; reach it through controller.getModel().
	 */
	MSVController controller;

	/**
	 * Create a MSV panel with default view (no scrollbar)
	 */
	public MSV() {
		MSVModel model = new MSVModel();
		// Behaves the same as MSV(false).
		controller = new MSVController(model, false);
	}
	
	/**
	 * Create a MSV panel with custom view
	 * @param scrollable
	 *            Use scrollbar for the panel if needed (large grid)
	 */
	public MSV(boolean scrollable) {
		MSVModel model = new MSVModel();
		controller = new MSVController(model, scrollable);
	}
	
	/**
	 * Get the MSV panel
	 * @return JPanel
	 */
	public JPanel getPanel() {
		return controller.getPanel();
	}
	
	/**
	 * Add an ImageStack to the grid
	 * @param path
	 *            path to an ImageJ compatible file (tif, gif...)
	 * @param i
	 *                column of the grid
	 * @param j
	 *                row of the grid
	 */
	public void addImageStack(String path, int i, int j) {
		controller.notifyImagePlusAdded(path, new ImageStackCoordinate(i, j));
	}
	
	/**
	 * Add an ImageStack with an optional ROI on current slice to the grid
	 * @param path
	 *            path to an ImageJ compatible file (tif, gif...)
	 * @param i
	 *                column of the grid
	 * @param j
	 *                row of the grid
	 */
	public void addImageStack(String path, int i, int j, Roi roi2D, boolean exclude) {
		controller.notifyImagePlusAdded(path, new ImageStackCoordinate(i, j), roi2D, exclude);
	}
	
	/**
	 * Add an ImageStack with an array of ROIs to the grid
	 * @param roi3D
	 * 			array of ROIs
	 */
	public void addImageStack(String path, int i, int j, Roi[] roi3D, boolean exclude){
		controller.notifyImagePlusAdded(path, new ImageStackCoordinate(i, j), roi3D, exclude);
	}
	
	/**
	 * Add an ImagePlus to the grid
	 * @param imagePlus
	 * @param i
	 *                column of the grid
	 * @param j
	 *                row of the grid
	 */
	public void addImagePlus(ImagePlus imagePlus, int i, int j) {
		// Only the title and stack are passed on. The controller receives a new wrapper, not the
		// argument object.
		MSVImagePlus msvImagePlus = new MSVImagePlus(imagePlus.getTitle(), imagePlus.getStack());
		controller.notifyImagePlusAdded(msvImagePlus, new ImageStackCoordinate(i, j));
	}
	
	/**
	 * Add an ImagePlus to the grid
	 * @param imagePlus
	 * @param i
	 *                column of the grid
	 * @param j
	 *                row of the grid
	 */
	public void addImagePlus(ImagePlus imagePlus, int i, int j, Roi roi2D) {
		MSVImagePlus msvImagePlus = new MSVImagePlus(imagePlus.getTitle(), imagePlus.getStack(), roi2D);
		controller.notifyImagePlusAdded(msvImagePlus, new ImageStackCoordinate(i, j));
	}
	
    public void addImagePlus(ImagePlus imagePlus, int i, int j, Roi[] roi3D){
    	MSVImagePlus msvImagePlus = new MSVImagePlus(imagePlus.getTitle(), imagePlus.getStack(), roi3D);
        controller.notifyImagePlusAdded(msvImagePlus, new ImageStackCoordinate(i, j));
    }
	
	/**
	 * Add an ImageStack to the grid
	 * @param imageStack
	 * @param i
	 *                column of the grid
	 * @param j
	 *                row of the grid
	 */
	public void addImageStack(ImageStack imageStack, int i, int j) {
		// The stack gets an empty title; use the headerLabel overload to set one.
		MSVImagePlus msvImagePlus = new MSVImagePlus("", imageStack);
		controller.notifyImagePlusAdded(msvImagePlus, new ImageStackCoordinate(i, j));
	}
	
	/**
	 * Add an ImageStack to the grid
	 * @param imageStack
	 * @param i
	 *                column of the grid
	 * @param j
	 *                row of the grid
	 */
	public void addImageStack(ImageStack imageStack, int i, int j, Roi roi2D) {
		MSVImagePlus msvImagePlus = new MSVImagePlus("", imageStack, roi2D);
		controller.notifyImagePlusAdded(msvImagePlus, new ImageStackCoordinate(i, j));
	}
	
    public void addImageStack(ImageStack imageStack, int i, int j, Roi[] roi3D){
    	MSVImagePlus msvImagePlus = new MSVImagePlus("", imageStack, roi3D);
    	controller.notifyImagePlusAdded(msvImagePlus, new ImageStackCoordinate(i, j));
    }

	/**
	 * Add an ImageStack to the grid
	 * @param imageStack
	 * @param i
	 *                column of the grid
	 * @param j
	 *                row of the grid
	 * @param headerLabel
	 *                can be used as name (=title)
	 * 
	 * @warning headerLabel is used as imageStack name
	 */
	public void addImageStack(ImageStack imageStack, int i, int j, String headerLabel) {
		MSVImagePlus msvImagePlus = new MSVImagePlus(headerLabel, imageStack);
		controller.notifyImagePlusAdded(msvImagePlus, new ImageStackCoordinate(i, j));
	}

	/**
	 * Get the ImagePlus objet with an ImageJ format
	 * @param i
	 *                column of the grid
	 * @param j
	 *                row of the grid
	 */
	public ImagePlus getImagePlus(int i, int j) {
		// Returns null when no image is stored at (i, j). The lookup builds a fresh coordinate, so
		// it relies on ImageStackCoordinate ordering equal column and row as the same key.
		return controller.getModel().getListImagePlus().get(new ImageStackCoordinate(i, j));
	}

	/**
	 * Get the MSVImagePlus objet. Can be used as ImagePlus or as MSVImagePlus
	 * @param i
	 *                column of the grid
	 * @param j
	 *                row of the grid
	 */
	public MSVImagePlus getMSVImagePlus(int i, int j) {
		return controller.getModel().getListImagePlus().get(new ImageStackCoordinate(i, j));
	}

	/**
	 * Get the active ImagePlus
	 * @return ImagePlus
	 *                
	 */
	public ImagePlus getActiveImagePlus() {
		// Returns null once the active cell holds no image. Until an image has been made active,
		// the model's active coordinate is null, and TreeMap.get throws NullPointerException on a
		// null key.
		return controller.getModel().getListImagePlus().get(controller.getModel().getActiveImage());
	}
	
	/**
	 * Add a listener. Triggered each time the panel is refreshed
	 * @param panelView
	 */
	public void addPanelRebuiltListener(PanelRebuiltListener panelView) {
		controller.addPanelRebuiltListener(panelView);
	}
	
	/**
	 * @param frame
	 *            Set a frame and lock it always on top when focusing other elements.
	 */
	public void setFrameForInfinitePanel(JFrame frame) {
		this.controller.setFrameForInfinitePanel(frame);
	}

	/**
	 * Remove an ImageStack from the grid
	 * @param i
	 *                column of the grid
	 * @param j
	 *                row of the grid
	 */
	public void removeImageStack(int i, int j) {
		controller.notifyImagePlusDeleted(new ImageStackCoordinate(i, j));
	}

	/**
	 * Change the current slice on all images
	 * @param value
	 *                new slice position
	 */
	public void changeSlice(int value) {
		// The value is forwarded unchecked; nothing here clamps it to the stacks' slice range.
		controller.notifyScrollMoved(value);
	}

	/**
	 * Zoom in on an image
	 * @param i
	 *                column of the grid
	 * @param j
	 *                row of the grid
	 * @param value
	 *                zoom level
	 */
	public void zoomIn(int i, int j, int value) {
		controller.notifyZoomIn(new ImageStackCoordinate(i, j), value);
	}

	/**
	 * Zoom out on an image
	 * @param i
	 *                column of the grid
	 * @param j
	 *                row of the grid
	 * @param value
	 *                zoom level
	 */
	public void zoomOut(int i, int j, int value) {
		controller.notifyZoomOut(new ImageStackCoordinate(i, j), value);
	}

	/**
	 * Change the active imageStack
	 * @param i
	 *                column of the grid
	 * @param j
	 *                row of the grid
	 */
	public void changeActiveImageStack(int i, int j) {
		controller.notifyActiveImageChanged(new ImageStackCoordinate(i, j));
	}

	/**
	 * Change the line border of one image
	 * @param i
	 *                column of the grid
	 * @param j
	 *                row of the grid
	 * @param lineBorder
	 *                new border
	 */
	public void changeImageStackLineBorder(int i, int j, LineBorder lineBorder) {
		// The border is only passed on to listeners; the model keeps no copy.
		controller.notifyImageStackLineBorderChanged(new ImageStackCoordinate(i, j), lineBorder);

	}

	/**
	 * Show/hide the checkbox title bar
	 */
	public void setCheckBoxVisible(boolean opt) {
		// Display options go straight to the panel and bypass the model, so no model events fire.
		controller.getPanel().setCheckBoxVisible(opt);
	}

	/**
	 * Show/hide the + / x buttons in the title bar
	 */
	public void setAddButtonVisible(boolean opt) {
		controller.getPanel().setAddButtonVisible(opt);
	}

	/**
	 * Show/hide tool bar
	 */
	public void setToolbarVisible(boolean opt) {
		controller.getPanel().setToolbarVisible(opt);
	}

	/**
	 * Show/hide the scroll bar
	 */
	public void setScrollBarVisible(boolean opt) {
		controller.getPanel().setScrollBarVisible(opt);
	}

	/**
	 * Show/hide target panes
	 */
	public void setTargetPanesVisible(boolean opt) {
		controller.getPanel().setTargetPanesVisible(opt);
	}

	/**
	 * Show/hide head panes
	 */
	public void setHeadPanesVisible(boolean opt) {
		controller.getPanel().setHeadPanesVisible(opt);
	}
	
	/**
	 * Show/hide foot panes
	 */
	public void setFootPanesVisible(boolean opt) {
		controller.getPanel().setFootPanesVisible(opt);
	}

	/**
	 * Enable zoom synchronisation between imageStacks
	 */
	public void setZoomSynchroMode(boolean opt) {
		// Sets a panel mode only; this call leaves the model's shared zoom level untouched.
		controller.getPanel().setZoomSynchro(opt);
	}
	
	/**
	 * Lock or unlock the zoom
	 */
	public void setZoomLocked(boolean opt) {
		controller.getPanel().setZoomLocked(opt);
	}
	
	/**
	 * @return The current slice displayed
	 */
	public int getNslice() {
		return controller.getNSlice();
	}

	/**
	 * Closes all imageStacks
	 */
	public void removeAllImagesAndFreeMemory() {
		controller.removeAllImagesAndFreeMemory();
	}

}
