package view;

import controller.MSVController;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.ScrollPane;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JToolBar;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;

import model.ImagePlusAddedEvent;
import model.ImagePlusDeletedEvent;
import model.ImageStackCoordinate;
import model.SliceChangedEvent;
import model.SliceChangedListener;

/**
 * 
 * @ClassName: MSVPanelView
 * @Description: The main view, containing the grid of image stacks and the
 *               tools
 * 
 */
public class MSVPanelView extends MSVView implements ActionListener,
		AdjustmentListener, SliceChangedListener {

	/** Central Panel, containing all the images */
	private JPanel imagesPane = null;

	/** Another JPanel, containing the differents tools */
	private JPanel toolsPane = null;

	/** The upper left Panel */
	private JPanel buttonsPane = null;

	/** The Add Button */
	private JButton addButton = null;

	/** The Load Button */
	private JButton loadButton = null;

	/** The Save Button */
	private JButton saveButton = null;

	/** The JScrollBar */
	private JScrollBar scrollBar = null;

	/** The JToolBar */
	private JToolBar toolbar = null;

	/** The zoom Check Box */
	private Checkbox zoomCheckBox = null;

	/** The Coordinates String Label */
	private JLabel coordinates = null;

	/** State of the zoom Check Box, until the first one is built */
	private boolean zoomSynchro = true;

	/** Show the zoom Check Box */
	private boolean showZoomCheckBox = true;

	/** Show the Add Button */
	private boolean showAddButton = true;

	/** Show the JScrollBar */
	private boolean showScrollBar = true;

	/** Show the Targets Panels, for the images without neighbours */
	private boolean showTargetPanes = true;

	/** Show the Head Panels, containing the Labels */
	private boolean showHeadPanels = true;

	/** Show the Foot Panels, containing the Sliders */
	private boolean showFootPanels = true;

	/** Lock the Zoom tool */
	private boolean zoomLocked = false;

	private JFrame frame = null;

	private boolean scrollableImages = false;

	/**
	 * Builder
	 * 
	 * @param controller
	 *            The controller
	 */
	public MSVPanelView(MSVController controller) {
		// Starts with a non-scrollable grid, so build() places the images pane directly in the
		// centre and shows one drop target at (0,0).
		this(controller, null, false);
	}

	/**
	 * Builder
	 * 
	 * @param controller
	 *            The controller
	 */
	public MSVPanelView(MSVController controller,
			TreeMap<ImageStackCoordinate, MSVImagePlus> newListImagePlus,
			boolean scrollableImageGrid) {
		super(controller);
		this.scrollableImages = scrollableImageGrid;

		// Must run after scrollableImages is set, because build() reads it once to decide whether
		// the images pane is wrapped in a ScrollPane; changing it later has no effect.
		build();
		// The images already in the given map are shown at once.
		if (newListImagePlus != null && newListImagePlus.size() != 0)
			reBuildFrame(newListImagePlus);
	}

	/**
	 * Check if the Zoom Synchronization mode is checked
	 * 
	 * @return Returns true if zoom synchronisation mode is activated
	 */
	public boolean isZoomSynchro() {
		// The checkbox is created only by reBuildFrame with a non-empty list, so this needs such a
		// rebuild to have happened first.
		return zoomCheckBox.getState();
	}

	/**
	 * Get the ZoomCheckBox
	 * 
	 * @return ZoomCheckBox
	 */
	public Checkbox getZoomCheckBox() {
		return zoomCheckBox;
	}

	/**
	 * Set the ZoomSynchro Mode to a specified value
	 * 
	 * @param mode
	 */
	public void setZoomSynchro(boolean mode) {
		// Before the first rebuild there is no checkbox yet; the first one takes this state.
		if (zoomCheckBox != null)
			zoomCheckBox.setState(mode);
		zoomSynchro = mode;
	}

	/**
	 * Set the Coordinate text to s
	 * 
	 * @param s
	 *            The new text
	 */
	public void setCoordinatesText(String s) {
		coordinates.setText(s);
	}

	/**
	 * Set the checkbox visible
	 * 
	 * @param mode
	 *            determine if the view is visible
	 */
	public void setCheckBoxVisible(boolean mode) {
		// The checkbox exists only after the first rebuild with images.
		if (zoomCheckBox != null)
			zoomCheckBox.setVisible(mode);
		// The flag is kept because reBuildFrame replaces the checkbox and reapplies this
		// visibility to the new one.
		showZoomCheckBox = mode;
	}

	/**
	 * Set the add button visible
	 * 
	 * @param mode
	 *            determine if the view is visible
	 */
	public void setAddButtonVisible(boolean mode) {
		addButton.setVisible(mode);
		showAddButton = mode;
	}

	/**
	 * Set the scrollbar visible
	 * 
	 * @param mode
	 *            determine if the view is visible
	 */
	public void setScrollBarVisible(boolean mode) {
		// The scrollbar exists only after the first rebuild with images.
		if (scrollBar != null)
			scrollBar.setVisible(mode);
		showScrollBar = mode;
	}

	/**
	 * Set the target panes visible
	 * 
	 * @param mode
	 *            determine if the view is visible
	 */
	public void setTargetPanesVisible(boolean mode) {
		// Only takes effect at the next reBuildFrame; nothing is redrawn here.
		showTargetPanes = mode;
	}

	/**
	 * Set the toolbar visible
	 * 
	 * @param mode
	 *            determine if the view is visible
	 */
	public void setToolbarVisible(boolean mode) {
		// The toolbar is built once and never replaced, so the change applies at once and no flag
		// is needed.
		toolbar.setVisible(mode);
	}

	/**
	 * Set the head panes visible
	 * 
	 * @param mode
	 *            determine if the view is visible
	 */
	public void setHeadPanesVisible(boolean mode) {
		// Only takes effect at the next reBuildFrame, which sets each new head panel from this
		// flag.
		showHeadPanels = mode;
	}

	/**
	 * Set the foot pannes visible
	 * 
	 * @param mode
	 *            determine if the view is visible
	 */
	public void setFootPanesVisible(boolean mode) {
		// Only takes effect at the next reBuildFrame, which sets each new foot panel from this
		// flag.
		showFootPanels = mode;
	}

	/**
	 * Lock or unlock the zoom tool
	 * 
	 * @param mode
	 *            determine if the zoom must be locked
	 */
	public void setZoomLocked(boolean mode) {
		// Only stored here; this class never reads it except through isZoomLocked.
		zoomLocked = mode;
	}

	/**
	 * Check if the zoom is locked
	 * 
	 * @return Returns true if zoom is locked
	 */
	public boolean isZoomLocked() {
		return zoomLocked;
	}

	/**
	 * Get the images pane
	 * 
	 * @return The images pane
	 */
	public JPanel getImagesPane() {
		return imagesPane;
	}

	/**
	 * 
	 * @Title: build
	 * @Description: Build the main view
	 */
	private void build() {
		imagesPane = new JPanel();
		toolsPane = new JPanel();
		buttonsPane = new JPanel();
		BorderLayout borderLayout = new BorderLayout();
		BorderLayout borderLayoutTools = new BorderLayout();
		BorderLayout borderLayoutButtons = new BorderLayout();
		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(borderLayout);
		imagesPane.setLayout(gridBagLayout);
		toolsPane.setLayout(borderLayoutTools);
		buttonsPane.setLayout(borderLayoutButtons);

		// Toolbar
		toolbar = new JToolBar();
		add(toolbar, BorderLayout.NORTH);

		if (scrollableImages) {
			// An AWT ScrollPane holds a single child, so the whole grid panel goes in as one
			// component.
			ScrollPane msvScrollPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
			msvScrollPane.add(imagesPane);
			msvScrollPane.doLayout();
			add(msvScrollPane, BorderLayout.CENTER);
		} else
			add(imagesPane, BorderLayout.CENTER);

		add(toolsPane, BorderLayout.SOUTH);

		addButton = new JButton(new ImageIcon(getClass().getResource(
				"/Images/add.png")));
		addButton.addActionListener(this);
		// The mnemonic also identifies the button in actionPerformed (KeyEvent.VK_A), so changing it
		// changes which action runs.
		addButton.setMnemonic('A');
		addButton.setToolTipText("Add a single file");

		loadButton = new JButton(new ImageIcon(getClass().getResource(
				"/Images/load.png")));
		loadButton.addActionListener(this);
		loadButton.setMnemonic('L');
		loadButton.setToolTipText("Load a workspace");

		saveButton = new JButton(new ImageIcon(getClass().getResource(
				"/Images/save.png")));
		saveButton.addActionListener(this);
		saveButton.setMnemonic('S');
		saveButton.setToolTipText("Save a workspace");
		// Disabled until a rebuild with at least one image; reBuildFrame turns it on and off.
		saveButton.setEnabled(false);

		toolbar.add(loadButton);
		toolbar.add(saveButton);
		toolbar.add(addButton);

		GridBagConstraints constraintTargetPane;
		GridBagConstraints constraintLabelTargetPane;
		JLabel labelTargetPane = new JLabel("Drag a folder here");
		// Initial drop target at (0,0), shown before any image exists; reBuildFrame builds the
		// same pane with another label when the list becomes empty again.
		TargetPanel targetPane = new TargetPanel(this, new ImageStackCoordinate(
				0, 0), TargetPanel.Orientation.NORTH, labelTargetPane);

		targetPane.setDropTarget(new DropTarget(targetPane, new MSVDropTarget(
				targetPane)));
		targetPane.setLayout(new GridBagLayout());
		labelTargetPane.setForeground(Color.WHITE);
		constraintLabelTargetPane = new GridBagConstraints();
		constraintLabelTargetPane.insets = new Insets(20, 20, 20, 20);
		targetPane.setBackground(Color.GRAY);
		targetPane.setBorder(new LineBorder(Color.WHITE));
		targetPane.add(labelTargetPane, constraintLabelTargetPane);

		constraintTargetPane = new GridBagConstraints();
		constraintTargetPane.gridx = 0;
		constraintTargetPane.gridy = 0;
		constraintTargetPane.insets = new Insets(10, 10, 10, 10);

		imagesPane.add(targetPane, constraintTargetPane);

	}

	/**
	 * Action to be performed when a MSVImagePlus has been added
	 */
	public void imagePlusAdded(ImagePlusAddedEvent event) {
		TreeMap<ImageStackCoordinate, MSVImagePlus> listImagePlus = event
				.getNewListImagePlus();
		reBuildFrame(listImagePlus);
	}

	/**
	 * Action to be performed when a MSVImagePlus has been deleted
	 */
	public void imagePlusDeleted(ImagePlusDeletedEvent event) {
		TreeMap<ImageStackCoordinate, MSVImagePlus> listImagePlus = event
				.getNewListImagePlus();
		reBuildFrame(listImagePlus);
	}

	/**
	 * 
	 * @Title: reBuildFrame
	 * @Description: Build the view for the ImagePlus neighbourhood, depending
	 *               on the given listImagePlus
	 * @return void
	 */
	public void reBuildFrame(
			TreeMap<ImageStackCoordinate, MSVImagePlus> listImagePlus) {
		// Remove the changes flag
		for (Map.Entry<ImageStackCoordinate, MSVImagePlus> entry : listImagePlus
				.entrySet()) {
			entry.getValue().changes = false;
		}

		// Every rebuild recreates all image and target panels from the map rather than updating
		// the existing ones.
		this.imagesPane.removeAll();

		// The scrollbar is null until the first rebuild with images.
		if (this.scrollBar != null)
			this.toolsPane.remove(this.scrollBar);

		boolean state = zoomSynchro;

		// Get the state of the checkbox before removing it. The initial state
		// of the checkbox is "true", unless setZoomSynchro changed it
		if (this.zoomCheckBox != null) {
			state = zoomCheckBox.getState();
			// The box and the label sit in the holder panel added at the tool pane's north
			this.toolsPane.remove(this.zoomCheckBox.getParent());
		}

		boolean[][] targetPosition;
		GridBagConstraints constraintPane;
		GridBagConstraints constraintTargetPane;
		GridBagConstraints constraintLabelTargetPane;

		if (listImagePlus.size() != 0) {
			this.saveButton.setEnabled(true);

			// Arguments are value, extent, min and max; with min 1 and extent 1 the bar starts on
			// slice 1, and the largest reachable value is getNSliceMax() - 1.
			this.scrollBar = new JScrollBar(JScrollBar.HORIZONTAL, 1, 1, 1,
					this.getController().getModel().getNSliceMax());
			// Registers this view so sliceChanged keeps the new scrollbar in step with the model.
			this.getController().addStackChangedListenersToModel(this);
			this.toolsPane.add(this.scrollBar, BorderLayout.CENTER);

			this.zoomCheckBox = new Checkbox("Zoom Synchro");
			this.coordinates = new JLabel("(x,y,z)");

			JPanel checkCoordinate = new JPanel(new BorderLayout());
			checkCoordinate.add(this.zoomCheckBox, BorderLayout.WEST);
			checkCoordinate.add(this.coordinates, BorderLayout.EAST);

			this.toolsPane.add(checkCoordinate, BorderLayout.NORTH);

			GridBagLayout gridBagLayout;
			gridBagLayout = new GridBagLayout();
			imagesPane.setLayout(gridBagLayout);

			// One cell of margin on each side per image, and at least one past the largest
			// coordinate, so that x + 1 and y + 1 stay in range; a negative coordinate throws
			// ArrayIndexOutOfBoundsException.
			int gridSize = listImagePlus.size() * 2 + 4;
			for (ImageStackCoordinate key : listImagePlus.keySet())
				gridSize = Math.max(gridSize, (int) Math.max(key.getX(), key.getY()) + 2);
			targetPosition = new boolean[gridSize][gridSize];

			for (Map.Entry<ImageStackCoordinate, MSVImagePlus> entry : listImagePlus
					.entrySet()) {
				// ImageJPanel createur de targets
				TreeMap<ImageStackCoordinate, TargetPanel> targetMap = new TreeMap<ImageStackCoordinate, TargetPanel>();

				// New ImagePlus panel...
				ImageJPanel panel = new ImageJPanel(entry.getValue(),
						entry.getKey(), this);
				// Each rebuilt panel registers its own listeners, because the previous panels were
				// discarded.
				this.getController().addStackChangedListenersToModel(panel);
				this.getController().addActiveImageChangedListenersToModel(
						panel);
				this.getController().addImageStackLineBorderChangedListenersToModel(
						panel);

				// Stack coordinates are truncated to int and used directly as grid cells.
				int x = (int) entry.getKey().getX();
				int y = (int) entry.getKey().getY();

				constraintPane = new GridBagConstraints();
				constraintPane.gridx = x;
				constraintPane.gridy = y;
				constraintPane.insets = new Insets(2, 2, 2, 2);

				imagesPane.add(panel, constraintPane);

				panel.getHeadPanel().setVisible(showHeadPanels);
				panel.getFootPanel().setVisible(showFootPanels);

				// targetPosition keeps two images that share a free neighbour from both creating a
				// target in that cell; the image earlier in map order gets it.
				if (showTargetPanes) {
					// ImagePlus en position est?
					// Ajout d'un target panel...
					if (!listImagePlus
							.containsKey(new ImageStackCoordinate(x + 1, y))
							&& !targetPosition[x + 1][y]) {
						String descriptionTargetPaneEast = "Drop";
						JLabel labelTargetPaneEast = new JLabel(
								descriptionTargetPaneEast);
						labelTargetPaneEast.setForeground(Color.WHITE);
						// The scaled image height minus the width of a space, split into top and
						// bottom insets. A 256 px high image at 0.5 magnification with a 4 px
						// space gives 124, so 62 px above and 62 px below.
						int sizeLabelTargetPaneEast = (int) (entry.getValue()
								.getHeight() * entry.getValue().getMSVCanvas()
								.getMagnification())
								- labelTargetPaneEast.getFontMetrics(
										labelTargetPaneEast.getFont())
										.stringWidth(" ");

						TargetPanel targetPaneEast = new TargetPanel(this,
								new ImageStackCoordinate(x + 1, y),
								TargetPanel.Orientation.EAST,
								labelTargetPaneEast);

						targetPaneEast.setDropTarget(new DropTarget(
								targetPaneEast, new MSVDropTarget(
										targetPaneEast)));

						targetPaneEast.setLayout(new GridBagLayout());

						GridBagConstraints constraintLabelTargetPaneEast = new GridBagConstraints();
						constraintLabelTargetPaneEast.insets = new Insets(
								sizeLabelTargetPaneEast / 2, 5,
								sizeLabelTargetPaneEast / 2, 5);
						targetPaneEast.add(labelTargetPaneEast,
								constraintLabelTargetPaneEast);

						GridBagConstraints constraintTargetPaneEast = new GridBagConstraints();
						constraintTargetPaneEast.gridx = x + 1;
						constraintTargetPaneEast.gridy = y;
						constraintTargetPaneEast.insets = new Insets(2, 2, 2, 2);
						constraintTargetPaneEast.anchor = GridBagConstraints.WEST;

						targetPosition[x + 1][y] = true;

						imagesPane.add(targetPaneEast, constraintTargetPaneEast);

						targetMap.put(new ImageStackCoordinate(x + 1, y),
								targetPaneEast);
					}

					// ImagePlus en position nord?
					if (y - 1 >= 0
							&& !targetPosition[x][y - 1]
							&& !listImagePlus.containsKey(new ImageStackCoordinate(
									x, y - 1))) {

						String descriptionTargetPaneNorth = "Drop a stack";
						JLabel labelTargetPaneNorth = new JLabel(
								descriptionTargetPaneNorth);
						labelTargetPaneNorth.setForeground(Color.WHITE);
						// The scaled image width minus the text width, split into left and right
						// insets. A 200 px image at magnification 1 with 80 px of text gives 120,
						// so 60 px on each side.
						int sizeLabelTargetPaneNorth = (int) (entry.getValue()
								.getWidth() * entry.getValue().getMSVCanvas()
								.getMagnification())
								- labelTargetPaneNorth.getFontMetrics(
										labelTargetPaneNorth.getFont())
										.stringWidth(descriptionTargetPaneNorth);

						TargetPanel targetPaneNorth = new TargetPanel(this,
								new ImageStackCoordinate(x, y - 1),
								TargetPanel.Orientation.NORTH,
								labelTargetPaneNorth);

						targetPaneNorth.setDropTarget(new DropTarget(
								targetPaneNorth, new MSVDropTarget(
										targetPaneNorth)));
						targetPaneNorth.setLayout(new GridBagLayout());

						GridBagConstraints constraintLabelTargetPaneNorth = new GridBagConstraints();
						constraintLabelTargetPaneNorth.insets = new Insets(1,
								sizeLabelTargetPaneNorth / 2, 1,
								sizeLabelTargetPaneNorth / 2);
						targetPaneNorth.add(labelTargetPaneNorth,
								constraintLabelTargetPaneNorth);

						GridBagConstraints constraintTargetPaneNorth = new GridBagConstraints();
						constraintTargetPaneNorth.gridx = x;
						constraintTargetPaneNorth.gridy = y - 1;
						constraintTargetPaneNorth.insets = new Insets(2, 2, 2, 2);
						constraintTargetPaneNorth.anchor = GridBagConstraints.SOUTH;

						targetPosition[x][y - 1] = true;

						imagesPane.add(targetPaneNorth,
								constraintTargetPaneNorth);

						targetMap.put(new ImageStackCoordinate(x, y - 1),
								targetPaneNorth);
					}

					// ImagePlus en position ouest?
					if (x - 1 >= 0
							&& !targetPosition[x - 1][y]
							&& !listImagePlus.containsKey(new ImageStackCoordinate(
									x - 1, y))) {
						String descriptionTargetPaneWest = "Drop";
						JLabel labelTargetPaneWest = new JLabel(
								descriptionTargetPaneWest);
						labelTargetPaneWest.setForeground(Color.WHITE);
						int sizeLabelTargetPaneWest = (int) (entry.getValue()
								.getHeight() * entry.getValue().getMSVCanvas()
								.getMagnification())
								- labelTargetPaneWest.getFontMetrics(
										labelTargetPaneWest.getFont())
										.stringWidth(" ");

						TargetPanel targetPaneWest = new TargetPanel(this,
								new ImageStackCoordinate(x - 1, y),
								TargetPanel.Orientation.WEST, labelTargetPaneWest);

						targetPaneWest.setDropTarget(new DropTarget(
								targetPaneWest, new MSVDropTarget(
										targetPaneWest)));

						targetPaneWest.setLayout(new GridBagLayout());

						GridBagConstraints constraintLabelTargetPaneWest = new GridBagConstraints();
						constraintLabelTargetPaneWest.insets = new Insets(
								sizeLabelTargetPaneWest / 2, 5,
								sizeLabelTargetPaneWest / 2, 5);
						targetPaneWest.add(labelTargetPaneWest,
								constraintLabelTargetPaneWest);

						GridBagConstraints constraintTargetPaneWest = new GridBagConstraints();
						constraintTargetPaneWest.gridx = x - 1;
						constraintTargetPaneWest.gridy = y;
						constraintTargetPaneWest.insets = new Insets(2, 2, 2, 2);
						constraintTargetPaneWest.anchor = GridBagConstraints.EAST;

						targetPosition[x - 1][y] = true;

						imagesPane.add(targetPaneWest, constraintTargetPaneWest);

						targetMap.put(new ImageStackCoordinate(x - 1, y),
								targetPaneWest);
					}

					// ImagePlus en position sud?
					if (!listImagePlus.containsKey(new ImageStackCoordinate(x,
							y + 1))
							&& !targetPosition[x][y + 1]) {
						String descriptionTargetPaneSouth = "Drop a stack";
						JLabel labelTargetPaneSouth = new JLabel(
								descriptionTargetPaneSouth);
						labelTargetPaneSouth.setForeground(Color.WHITE);
						int sizeLabelTargetPaneSouth = (int) (entry.getValue()
								.getWidth() * entry.getValue().getMSVCanvas()
								.getMagnification())
								- labelTargetPaneSouth.getFontMetrics(
										labelTargetPaneSouth.getFont())
										.stringWidth(descriptionTargetPaneSouth);

						TargetPanel targetPaneSouth = new TargetPanel(this,
								new ImageStackCoordinate(x, y + 1),
								TargetPanel.Orientation.SOUTH,
								labelTargetPaneSouth);

						targetPaneSouth.setDropTarget(new DropTarget(
								targetPaneSouth, new MSVDropTarget(
										targetPaneSouth)));

						targetPaneSouth.setLayout(new GridBagLayout());

						GridBagConstraints constraintLabelTargetPaneSouth = new GridBagConstraints();
						constraintLabelTargetPaneSouth.insets = new Insets(1,
								sizeLabelTargetPaneSouth / 2, 1,
								sizeLabelTargetPaneSouth / 2);
						targetPaneSouth.add(labelTargetPaneSouth,
								constraintLabelTargetPaneSouth);

						GridBagConstraints constraintTargetPaneSouth = new GridBagConstraints();
						constraintTargetPaneSouth.gridx = x;
						constraintTargetPaneSouth.gridy = y + 1;
						constraintTargetPaneSouth.insets = new Insets(2, 2, 2, 2);
						constraintTargetPaneSouth.anchor = GridBagConstraints.NORTH;

						targetPosition[x][y + 1] = true;

						imagesPane.add(targetPaneSouth,
								constraintTargetPaneSouth);

						targetMap.put(new ImageStackCoordinate(x, y + 1),
								targetPaneSouth);
					}
				}
				// The panel gets only the targets this image created, not neighbour cells already
				// claimed by an earlier image.
				panel.setTargetMap(targetMap);
			}
			// The listener is attached after the grid is built; each rebuild creates a new bar, so
			// the bar carries a single listener from this view.
			scrollBar.addAdjustmentListener(this);
		} else {
			// Adding a new panel that will be responsible for initializing the
			// image's initial adding
			this.saveButton.setEnabled(false);
			// With no images left, the grid falls back to a single drop target at (0,0).
			JLabel labelTargetPane = new JLabel(" Add a stack (Single file) ");
			TargetPanel targetPane = new TargetPanel(this,
					new ImageStackCoordinate(0, 0),
					TargetPanel.Orientation.NORTH, labelTargetPane);

			targetPane.setDropTarget(new DropTarget(targetPane,
					new MSVDropTarget(targetPane)));
			targetPane.setLayout(new GridBagLayout());
			labelTargetPane.setForeground(Color.WHITE);
			constraintLabelTargetPane = new GridBagConstraints();
			constraintLabelTargetPane.insets = new Insets(20, 20, 20, 20);
			targetPane.setBackground(Color.GRAY);
			targetPane.setBorder(new LineBorder(Color.WHITE));
			targetPane.add(labelTargetPane, constraintLabelTargetPane);

			constraintTargetPane = new GridBagConstraints();
			constraintTargetPane.gridx = 0;
			constraintTargetPane.gridy = 0;
			constraintTargetPane.insets = new Insets(10, 10, 10, 10);

			this.imagesPane.add(targetPane, constraintTargetPane);
		}

		// Re-sends the active image so the panels just registered show it; skipped when the list
		// is empty.
		if (this.getController().getModel().getActiveImage() != null
				&& this.getController().getModel().getListImagePlus().size() != 0)
			this.getController().notifyActiveImageChanged(
					this.getController().getModel().getActiveImage());

		// Reset the state of the checkbox just before rebuilding the frame; the checkbox and the
		// scrollbar are null while no image has been shown yet
		if (this.zoomCheckBox != null)
			this.zoomCheckBox.setState(state);

		// Setting the appropriate visibility
		if (this.zoomCheckBox != null)
			this.zoomCheckBox.setVisible(showZoomCheckBox);
		this.addButton.setVisible(showAddButton);
		if (this.scrollBar != null)
			this.scrollBar.setVisible(showScrollBar);

		// Sent last, after every component and visibility flag is in place.
		this.getController().notifyPanelRebuilt();
	}

	/**
	 * Handle the clicks on the add, load and save buttons
	 */
	public void actionPerformed(ActionEvent event) {
		JButton buttonTmp = (JButton) event.getSource();
		String url = "";
		JFileChooser dialog = null;

		// The chooser opens at the active image's path, when the active cell holds an image.
		if (this.getController().getModel().getActiveImage() != null
				&& this.getController().getModel().getListImagePlus()
						.get(this.getController().getModel().getActiveImage()) != null) {
			url = this.getController()
					.getModel()
					.getListImagePlus()
					.get(this.getController().getModel().getActiveImage())
					.getUrl();
			dialog = new JFileChooser(new File(url));
		} else {
			dialog = new JFileChooser();
		}

		// Add with one Click
		if (buttonTmp.getMnemonic() == KeyEvent.VK_A) {
			int result = dialog.showOpenDialog(this);
			if (result == JFileChooser.APPROVE_OPTION) {
				File image = dialog.getSelectedFile();
				ImageStackCoordinate coord = new ImageStackCoordinate(0, 0);

				// A new image goes one column right of the last key in the map's order, on the
				// same row: a last key of (2,1) gives (3,1).
				if (this.getController().getModel().getListImagePlus().size() != 0) {
					coord.setLocation(this.getController().getModel()
							.getListImagePlus().lastKey().getX() + 1, this
							.getController().getModel().getListImagePlus()
							.lastKey().getY());
				}

				// Then notifiying every view & model about the added MSV Image
				// Plus
				this.getController().notifyImagePlusAdded(image.getAbsolutePath(),
						coord);
			}
		}

		// Load MSV file workspace
		if (buttonTmp.getMnemonic() == KeyEvent.VK_L) {
			// The ".msv" filter is added alongside the chooser's default filter, so other files
			// can still be picked.
			FileFilter filterMSV = new MSVFilter("MSV Files", ".msv");
			dialog.addChoosableFileFilter(filterMSV);

			int result = dialog.showOpenDialog(this);
			if (result == JFileChooser.APPROVE_OPTION) {
				File fic = dialog.getSelectedFile();
				this.getController().loadWorkspace(fic.getAbsolutePath());
			}

		}

		// Save the workspace
		if (buttonTmp.getMnemonic() == KeyEvent.VK_S) {

			int result = dialog.showSaveDialog(this);
			if (result == JFileChooser.APPROVE_OPTION) {
				File fic = dialog.getSelectedFile();
				// Only the file name is checked, and the match is case-sensitive: "work" is saved
				// as "work.msv", and "a.MSV" becomes "a.MSV.msv".
				String path = fic.getName();
				if (path.endsWith(".msv")) {
					this.getController().saveWorkspace(fic.getAbsolutePath());
				} else {
					this.getController().saveWorkspace(fic.getAbsolutePath()+".msv");

				}
			}
		}
	}

	/**
	 * Set the frame containing this view
	 * 
	 * @param frame
	 */
	public void setFrame(JFrame frame) {
		this.frame = frame;
	}

	public JFrame getFrame() {
		// Returns null until setFrame has been called.
		return this.frame;
	}

	/**
	 * Notify the controller that the scrollbar has moved
	 */
	public void adjustmentValueChanged(AdjustmentEvent event) {
		// The scrollbar value is passed on as the slice number.
		this.getController().notifyScrollMoved(event.getAdjustable().getValue());
	}

	/**
	 * Move the scrollbar to the new slice
	 */
	public void sliceChanged(SliceChangedEvent event) {
		// setValue fires an adjustment event only when the value actually changes, so setting the
		// slice already shown does not call notifyScrollMoved again.
		this.scrollBar.setValue(event.getNSlice());
	}

}
