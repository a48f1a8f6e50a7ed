package view;

import javax.swing.JLabel;
import javax.swing.JPanel;

import model.ImageStackCoordinate;

/**
 * 
 * @ClassName: TargetPanel
 * @Description: A panel to drop something on.
 * 
 */
public class TargetPanel extends JPanel {

	/** The main view */
	private MSVPanelView parent = null;

	/** The position */
	private ImageStackCoordinate coord = null;

	/** The orientation */
	private Orientation orientation = null;

	/** The label */
	private JLabel label = null;

	/**
	 * Different orientations for Target Panes
	 */
	enum Orientation {
		/**
		 * Says which side of the image that created the panel it sits on; the empty-grid starter
		 * pane uses NORTH.
		 */
		NORTH, SOUTH, EAST, WEST;
	}

	/**
	 * Builder
	 * 
	 * @param parent
	 *            The main view
	 * @param coord
	 *            The position
	 * @param orientation
	 *            The orientation
	 * @param label
	 *            The label
	 */
	public TargetPanel(MSVPanelView parent, ImageStackCoordinate coord,
			Orientation orientation, JLabel label) {
		// Only holds these values; the caller sets the layout, colours, label placement and drop
		// target.
		this.parent = parent;
		// The grid cell this panel occupies in the images pane.
		this.coord = coord;
		this.orientation = orientation;
		this.label = label;
	}

	/**
	 * Returns the main view
	 * 
	 * @return The main view
	 */
	public MSVPanelView getMSVPanelView() {
		return this.parent;
	}

	/**
	 * Returns the position
	 * 
	 * @return The position
	 */
	public ImageStackCoordinate getCoord() {
		return this.coord;
	}

	/**
	 * REturns the orientation
	 * 
	 * @return The orientation
	 */
	public Orientation getOrientation() {
		return this.orientation;
	}

	/**
	 * Returns the label
	 * 
	 * @return The label
	 */
	public JLabel getLabel() {
		return this.label;
	}
}
