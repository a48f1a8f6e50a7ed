package view;

import ij.ImagePlus;
import ij.WindowManager;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import model.ImageStackActiveChangedEvent;
import model.ImageStackActiveChangedListener;
import model.ImageStackCoordinate;
import model.ImageStackLineBorderChangedEvent;
import model.ImageStackLineBorderChangedListener;
import model.SliceChangedEvent;
import model.SliceChangedListener;
import view.TargetPanel.Orientation;

/**
 * ImageJPanel is a view element. It's a panel designed to display an image and all its features. It contains the displayed image, its description and informations.
 * 
 */

public class ImageJPanel extends JPanel implements ImageStackActiveChangedListener, SliceChangedListener, ActionListener, ImageStackLineBorderChangedListener {
	
    /**
     * imagePlus : This is the ImagePlus associated with the ImageJPanel. 
     */
	private MSVImagePlus imagePlus;
	
	/**
	 * This is the ImageCanvas associated with the ImageJPanel.
	 */
	private MSVImageCanvas imageCanvas;
	
	/**
	 * layout : it's the gridBagLayout of the ImageJPanel.
	 */
	private GridBagLayout layout;
	
	/**
	 * headLayout : it's the gridBagLayout of the Panel displaying the head informations at the top of the ImageJPanel.
	 */
	private GridBagLayout headLayout;
	
	/**
	 * footLayout : it's the gridBagLayout of the Panel displaying the foot informations at the foot of the ImageJPanel.
	 */
	private GridBagLayout footLayout;
	
	/**
	 * headPanel : it's the panel inside the ImageJPanel which contains all the informations about the image displayed. In particular, it has the title and the closing button of the panel. 
	 */
    private JPanel headPanel;
    
    /**
     * headLabel : it's the title of the ImageJPanel. 
     */
    private JLabel headLabel;
    
    /**
     * jbuttonQuit : it's the button allowing to close the ImageJPanel.
     */
    private JButton jbuttonQuit;
    
    /**
     * sizeHeadPanel : it's the width of the headPanel. It's used to place the headPanel correctly in the ImageJPanel. 
     */
    private int sizeHeadPanel;
    
    /**
     * footPanel : it's the panel inside the ImageJPanel containing all the informations about the slice displayed. 
     */
    private JPanel footPanel;
    
    /**
     * footLabel : it's the text containing informations about the slice displayed. It's contained by footPanel.
     */
    private JLabel footLabel;
    
    /**
     * sizeFootPanel : it's the width of the footPanel. It's used to place the footPanel correctly in the ImageJPanel. 
     */
    private int sizeFootPanel;
    
    /**
     * coord : it's an ImageStackCoordinate representing where the ImageJPanel is located in the MSVPanelView. 
     */
    private ImageStackCoordinate coord;
    
    /**
     * parent : the MSVPanelView containing this ImageJPanel.
     */
    private MSVPanelView parent;
    
    /**
     * targetMap : it's a TreeMap containing all the TargetPanels around the ImageJPanel. A TargetPanel allows to reorganise the MSVPanelView. This gives the organisation of the ImageJPanel's TargetPanels.
     */
    private TreeMap<ImageStackCoordinate,TargetPanel> targetMap = new TreeMap<ImageStackCoordinate,TargetPanel>();
    
    /**
     * bgColor : it's the color of the background of the ImageJPanel. It's white by default, but changes when the image displayed becames the active image.
     */
    private Color bgColor = new Color(250, 251, 253);
    
    /**
     * stackWindow : it's the StackWindow created to represent internally the stack of slices of the image. The ImageCanvas of this StackWindow is valorised with the MSVImageCanvas contained in imageCanvas.
     */
    private StackWindow stackWindow;

    /**
     * constructor, it creates a new ImageJPanel, using the parameter to define its features.
     * 
     * @param imp: ImagePlus -> it's the ImagePlus linked with the new ImageJPanel. It will be associated, through the stackWindow, to the imageCanvas.
     * @param co: ImageStackCoordinate -> it's the coordinates associated with the ImageJPanel.
     * @param par: MSVPanelView -> the MSVPanelView into which the ImageJPanel is created. It's the parent of this panel.
     */
    public ImageJPanel(ImagePlus imp, ImageStackCoordinate co, MSVPanelView par) {
    	
    	parent = par;
    	// The parameter must be an MSVImagePlus; any other ImagePlus fails here with a
    	// ClassCastException before anything is built.
    	imagePlus = (MSVImagePlus) imp;
    	coord = co;
    	
        // The canvas is created before any layout work because the image row added below and the
        // zoom replay at the end both use it.
        imageCanvas = new MSVImageCanvas(imagePlus, this);

        // setting for the whole ImageJPanel
        layout = new GridBagLayout();
        this.setBorder(new LineBorder(Color.GRAY));
        this.setLayout(layout);
        
        // An empty title is replaced here, before the head label text and its measured width are
        // taken from it.
        if (imagePlus.getTitle().equals(""))
        {
        	imagePlus.setTitle("Image title");
        }
        
        // this stackWindow is the internal representation of the ImagePlus linked to the ImageJPanel.
        // Its imageCanvas is really important to work with the displayed window.
        // The imagePlus stackWindow has to be locked, to avoid someone else uses it. We unlock it after.
        stackWindow = new StackWindow(imagePlus);
        
        // The lock is taken only when the image is free; the unlock below runs in either case.
        if(stackWindow.getImagePlus().isLocked () == false)
        {
        	stackWindow.getImagePlus().lock();
        }
        
        // close the stackWindow
    	stackWindow.close();
    	    	
    	// unlock the imagePlus
    	imagePlus.unlock();
        
        // setting for the image panel (here is where the imagePlus is printed on the panel)
        GridBagConstraints imageConstraint = new GridBagConstraints();
        imageConstraint.fill = GridBagConstraints.HORIZONTAL;
        imageConstraint.gridx = 0;
        imageConstraint.gridy = 1;
        // Rows are fixed: head at gridy 0, image at 1, footer at 2. Moving a gridy reorders the
        // panel.
        this.add(imageCanvas, imageConstraint);   
        
        // all the informations about the image will be in this panel
        headPanel = new JPanel();
        headLayout = new GridBagLayout();
        headPanel.setLayout(headLayout);
        
        // setting the Button to close this panel
        jbuttonQuit = new JButton(" X ");
        jbuttonQuit.setBorder(null);
        jbuttonQuit.addActionListener(this);
        jbuttonQuit.setBackground(bgColor);
        GridBagConstraints buttonQuitConstraint = new GridBagConstraints();
        buttonQuitConstraint.gridx = 2;
        buttonQuitConstraint.gridy = 0;
        headPanel.add(jbuttonQuit,buttonQuitConstraint);
        
        // creation of the JLabel containing the title of the ImageJPanel
        headLabel = new JLabel(imagePlus.getTitle() + " ");
        headLabel.setBackground(bgColor);
        headLabel.setOpaque(true);
        
        // The measured widths make the head row about as wide as the image. Example: title width
        // 80, " X " width 20, so sizeHeadPanel = 102; for a 512-pixel image the label gets a right
        // inset of 410.
        int sizeHeadLabel = headLabel.getFontMetrics (headLabel.getFont()).stringWidth(imagePlus.getTitle() + " ");
        int sizeButtonQuit = jbuttonQuit.getFontMetrics (jbuttonQuit.getFont()).stringWidth(" X ");
        sizeHeadPanel = sizeHeadLabel + sizeButtonQuit + 2;
        
        GridBagConstraints headLabelConstraint = new GridBagConstraints();
        headLabelConstraint.gridx = 0;
        headLabelConstraint.gridy = 0;
        // This inset goes negative when the title is wider than the image.
        headLabelConstraint.insets = new Insets(2,2,2,imagePlus.getWidth()-sizeHeadPanel); // adding space between the ending of the label and the button, to allow resizing
        headPanel.add(headLabel,headLabelConstraint);
        
        headPanel.setBackground(bgColor);
        headPanel.addMouseListener(new MSVHeadPanelListener(this));
        
        GridBagConstraints headPanelConstraint = new GridBagConstraints();
        headPanelConstraint.gridx = 0;
        headPanelConstraint.gridy = 0;
         
        this.add(headPanel,headPanelConstraint);
                
        // all the informations about the slice displayed will be in this panel        
        footPanel = new JPanel();
        footLayout = new GridBagLayout();
        footPanel.setLayout(footLayout);  
        
        // creation of the JLabel containing informations about the slice displayed
        footLabel = new JLabel(imagePlus.getCurrentSlice() + "/" + imagePlus.getNSlices());
        footLabel.setBackground(bgColor);
        footLabel.setOpaque(true);
        
        // The footer is measured the same way. Example: "3/10" at width 24 gives sizeFootPanel 26;
        // a 512-pixel image then needs a right inset of 486.
        int sizeFootLabel = footLabel.getFontMetrics (footLabel.getFont()).stringWidth(imagePlus.getCurrentSlice() + "/" + imagePlus.getNSlices());
        sizeFootPanel = sizeFootLabel + 2;
        
        GridBagConstraints footLabelConstraint = new GridBagConstraints();
        footLabelConstraint.gridx = 0;
        footLabelConstraint.gridy = 0;
        footLabelConstraint.insets = new Insets(2,2,2,imagePlus.getWidth()-sizeFootPanel); // adding space after the ending of the label, to allow resizing
        footPanel.add(footLabel,footLabelConstraint);
        
        footPanel.setBackground(bgColor);
        
        GridBagConstraints footPanelConstraint = new GridBagConstraints();
        footPanelConstraint.gridx = 0;
        footPanelConstraint.gridy = 2;
         
        this.add(footPanel,footPanelConstraint); 
        
        // magnify the StackWindow and its ImageCanvas (and so the MSVImageCanvas linked) to act normally at the init
        imagePlus.getWindow().getCanvas().zoomIn(0, 0);
        imagePlus.getWindow().getCanvas().zoomOut(0, 0); // to allow the 'zoom 100%' function to work right
        imageCanvas.zoomIn(0, 0);
        imageCanvas.zoomOut(0, 0); // to allow the 'zoom 100%' function to work right
        // The saved zoom count is read before it is reset to 0, then replayed one zoomIn per step
        // on the new canvas. Example: nbZoom 2 gives two zoomIn calls. Reading it after the reset
        // would replay nothing.
        int nbZoom = imagePlus.getNbZoom();
        imagePlus.setNbZoom(0);
        for(int i=0; i<nbZoom; i++)
        {
        	imageCanvas.zoomIn(0, 0);
        }

        // Repaints the parent so the new panel shows without waiting for another event.
        par.repaint();
    }
    
    /**
     * Closes the internal StackWindow again; the constructor already closed it once.
     */
    public void close()
    {
    	stackWindow.close();
    }
    
    /**
     * getImagePlus simply returns the ImagePlus associated with the ImageJPanel.
     * @return the ImagePlus
     */
    public ImagePlus getImagePlus()
    {
    	return imagePlus;
    }
    
    /**
     * getCoord simply returns the coordinates associated with ImageJPanel.
     * @return the ImageStackCoordinate.
     */
    public ImageStackCoordinate getCoord()
    {
    	return coord;
    }
    
    /**
     * getMSVPanelView simply returns the MSVPanelView containing the ImageJpanel.
     * @return the MSVPanelView
     */
    public MSVPanelView getMSVPanelView()
    {
    	return parent;
    }
    
    /**
     * getHeadPanel simply returns the headPanel, a JPanel included in ImageJPanel and contaning the title of the ImageJPanel.
     * @return the headPanel
     */
    public JPanel getHeadPanel()
    {
    	return headPanel;
    }
    
    /**
     * getFootPanel simply returns the footPanel, a JPanel included in ImageJPanel and contaning informations about the slice diplayed.
     * @return the footPanel
     */
    public JPanel getFootPanel()
    {
    	return footPanel;
    }
    
    
    /**
     * setTargetMap allows to change the targetMap, the organisation of the MSVPanelView. But it will not have any impact on the MSVPanelView, the method is just here to refresh the targetMap if the panels are rebuilt.
     * @param tree, a TreeMap<ImageStackCoordinate,TargetPane>, containing a copy of the targetMap of the MSVPanelView. It will be the new targetMap.
     */
    public void setTargetMap(TreeMap<ImageStackCoordinate,TargetPanel> tree)
    {
    	// The map is stored as given, not copied, so later changes the caller makes to it show up
    	// here.
    	targetMap = tree;
    }
    
	/**
	 * this method is called when a SliceChanged event is sent to the ImageJPanel.
	 * This occurs when the time slice changes in the image, during animation or when a new image is put inside the MSVPanelView (it is set to active and moved to the top of stack. The time slice displayed is then the first).
     *
	 * If the new time slice is valid, the ImagePlus is actualized and repaited.
	 * 
	 * @param event $event$ The event received.
	 */	
	public void sliceChanged(SliceChangedEvent event) {

		// Only slice numbers up to and including getNSlices() are acted on. Example: with 10
		// slices, 10 is redrawn and 11 is ignored.
		if (event.getNSlice()<imagePlus.getNSlices()+1)
		{
			// The canvas is marked updated before repaint so the new slice is drawn rather than
			// the cached one.
			imageCanvas.setImageUpdated();
			imageCanvas.repaint();
			
			repaintFootPanel(); // repaiting the footPanel
			
			// Sent after the footer is rebuilt, because the footer text width may have changed
			// (e.g. "9/10" to "10/10").
			parent.getController().notifyPanelRebuilt();  // Notify the panel is rebuilt
		}
	}
	
	/**
	 * This method handles the click on the closing button meaning to close the panel.
	 * Several events are prompted when this occurs.
	 */
	public void actionPerformed(ActionEvent event) 
	{
		// The deletion is notified before the rebuild, so the rebuild works from the layout
		// without this image.
		parent.getController().notifyImagePlusDeleted(coord);
		parent.getController().notifyPanelRebuilt();  // Notify the panel is rebuilt
	}
	
	/**
	 * setBgColor changes the background color of the ImageJpanel.
	 * @param color: it's the new color.
	 */
	public void setBgColor(Color color)
	{
		// Only stores the colour; it shows up on the next repaintHeadPanel or repaintFootPanel, as
		// activeImageChanged does.
		bgColor = color;
	}
	
	/**
	 * repaintTargetPanes repaint all the TargetPane contained by the ImageJPanel. It's useful mainly because we repaint all the panel when one is added or removed, and after this method recreates the target panes. It can be seen as a rebuilt of the imagesPane of the MSVPanelView, but for the ImageJPanel.
	 */
	public void repaintTargetPanes()
	{
		// Rebuilds every target panel from targetMap and adds it to the parent's images pane at
		// the grid cell given by its key.
		Iterator<Entry<ImageStackCoordinate, TargetPanel>> it = targetMap.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<ImageStackCoordinate, TargetPanel> entry = it.next();
			GridBagConstraints constraintLabel = new GridBagConstraints();
			int sizeLabel;
			if((entry.getValue().getOrientation() == Orientation.NORTH) || (entry.getValue().getOrientation() == Orientation.SOUTH))
			{
				// North and south targets use the scaled image width, east and west the scaled
				// height. The remaining space is split equally on both sides of the label to centre
				// it. Example: width 256 at magnification 2.0 gives 512; minus a text width of 72
				// leaves 440, so 220 on each side. An odd remainder loses one pixel to integer
				// division.
				sizeLabel = (int)((imagePlus.getWidth())*imagePlus.getMSVCanvas().getMagnification()) - entry.getValue().getLabel().getFontMetrics (entry.getValue().getLabel().getFont()).stringWidth("Drop a stack");
				constraintLabel.insets = new Insets(1, sizeLabel/2, 1, sizeLabel/2);
			}
			else
			{
			sizeLabel = (int)((imagePlus.getHeight())*imagePlus.getMSVCanvas().getMagnification()) - entry.getValue().getLabel().getFontMetrics (entry.getValue().getLabel().getFont()).stringWidth(" ");
			constraintLabel.insets = new Insets(sizeLabel/2, 5, sizeLabel/2, 5);
			}
			
			constraintLabel.anchor = GridBagConstraints.CENTER;
			// Clears the panel first so repeated calls do not stack several labels in one target.
			entry.getValue().removeAll();
			entry.getValue().add(entry.getValue().getLabel(),constraintLabel);
			entry.getValue().getLabel().setForeground(Color.WHITE);
			
			GridBagConstraints constraintTargetPane = new GridBagConstraints();
			// Coordinates are truncated to int to serve as GridBag cells.
			constraintTargetPane.gridx = (int) entry.getKey().getX();
			constraintTargetPane.gridy = (int) entry.getKey().getY();
			constraintTargetPane.insets = new Insets(2, 2, 2, 2);
			
			// each target pane is anchored towards the image it surrounds
			if(entry.getValue().getOrientation() == Orientation.NORTH)
			{
				constraintTargetPane.anchor = GridBagConstraints.SOUTH;
			}
	        if(entry.getValue().getOrientation() == Orientation.EAST)
			{
				constraintTargetPane.anchor = GridBagConstraints.WEST;
			}
	        if(entry.getValue().getOrientation() == Orientation.WEST)
			{
				constraintTargetPane.anchor = GridBagConstraints.EAST;
			}
	        if(entry.getValue().getOrientation() == Orientation.SOUTH)
	        {
	        	constraintTargetPane.anchor = GridBagConstraints.NORTH;
	        }
			
	        // A component already in a container is removed from its old parent by add, so a
	        // repeat call moves the panel to its new constraints instead of adding a copy.
	        parent.getImagesPane().add(entry.getValue(), constraintTargetPane); 
		}
	}
	
	/**
	 * repaintHeadPanel repaint headPanel,a method called when informations in this header are modified, what occurs after a modification on the MSVImageCanvas.
	 */
	public void repaintHeadPanel()
	{
		// The old button is removed with its listener and a fresh one is built, so only one close
		// button and one listener exist at a time.
		headPanel.remove(headLabel);
		headPanel.remove(jbuttonQuit);
		headPanel.setBackground(bgColor);

	    jbuttonQuit = new JButton(" X ");
	    jbuttonQuit.setBorder(null);
	    jbuttonQuit.addActionListener(this);
	    jbuttonQuit.setBackground(bgColor);
	    GridBagConstraints buttonQuitConstraint = new GridBagConstraints();
	    buttonQuitConstraint.gridx = 2;
	    buttonQuitConstraint.gridy = 0;
	    headPanel.add(jbuttonQuit,buttonQuitConstraint);
	    
	    headLabel = new JLabel(imagePlus.getTitle() + " ");
	    headLabel.setBackground(bgColor);
	    headLabel.setOpaque(true);
	    
	    GridBagConstraints constraint = new GridBagConstraints();
	    constraint.gridx = 0;
	    constraint.gridy = 0;
	    // The width now comes from the canvas, so it follows the current zoom. sizeHeadPanel keeps
	    // the value measured in the constructor and is not recomputed for a new title.
	    constraint.insets = new Insets(2,2,2,imageCanvas.getWidth()-sizeHeadPanel);
	    headPanel.add(headLabel,constraint);
	}

	/**
	 * repaintFootPanel repaint footPanel,a method called when informations in this footer are modified, what occurs after a modification on the time slice displayed.
	 */
	public void repaintFootPanel()
	{	
		// The label is rebuilt because its text holds the current slice. sizeFootPanel is measured
		// again since the text width changes with the slice number.
		footPanel.remove(footLabel);
		footPanel.repaint();
		footPanel.setBackground(bgColor);
		footLabel = new JLabel(imagePlus.getCurrentSlice() + "/" + imagePlus.getNSlices());
	    footLabel.setBackground(bgColor);
	    footLabel.setOpaque(true);
	         
	    int sizeFootLabel = footLabel.getFontMetrics (footLabel.getFont()).stringWidth(imagePlus.getCurrentSlice() + "/" + imagePlus.getNSlices());
	    sizeFootPanel = sizeFootLabel + 2;
	    
	    GridBagConstraints footLabelConstraint = new GridBagConstraints();
	    footLabelConstraint.gridx = 0;
	    footLabelConstraint.gridy = 0;
	    footLabelConstraint.insets = new Insets(2,2,2,imageCanvas.getWidth()-sizeFootPanel); // adding space after the ending of the label, to allow resizing
	    footPanel.add(footLabel,footLabelConstraint);
	    footPanel.repaint();
	}

	/**
	 * this method is called when an ImageStackActiveChanged event is sent to the ImageJPanel.
	 * It occurs when the active image changed.
	 * In that case, the panel is highlighted if its image is the new active image, and set back to white otherwise.
	 * 
	 * @param event $event$ The firing event.
	 */
	public void activeImageChanged(ImageStackActiveChangedEvent event) {
		// The null check covers the case where no image is active; then every panel takes the
		// white branch.
		if(event.getNewImageStackActive() != null && event.getNewImageStackActive().equals(this.getImagePlus()))
		{
			this.setBgColor(Color.ORANGE);
			
			this.repaintHeadPanel();
			this.repaintFootPanel(); // allow to repaint the babkground of the top and foot panels
			
			// allows to use the ImagePlus.getCurrentImage() method on this ImagePlus instead of on the currentImage
			WindowManager.setTempCurrentImage (this.getImagePlus());
		}
		else
		{
			this.setBgColor(Color.WHITE);
			
			this.repaintHeadPanel();
			this.repaintFootPanel(); // allow to repaint the babkground of the top and foot panels
		}
	}
	
	/**
	 * Every panel receives this event; the coordinate test keeps all but the matching panel
	 * unchanged.
	 */
	public void LineBorderChanged(ImageStackLineBorderChangedEvent event)
	{
		// only react if the LineBorder changed for this ImageJPanel
		if(event.getImageStackCoordinate().equals(coord))
		{
			this.setBorder(event.getLineBorder());
			parent.getController().notifyPanelRebuilt();
		}
	}

	
	
}
