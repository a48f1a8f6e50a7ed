package view;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ToolTipManager;

/**
 * MSVHeadPanelListener implements MouseListener, and allows to react on the mouse interaction with the headPanel of the ImageJPanel with which the MSVHeadPanelListener is linked.
 * The activeImageChanged event is notified and the tooltip comes out.
 * 
 */
public class MSVHeadPanelListener implements MouseListener {

	/**
	 * parent is the ImageJPanel with the headPanel linked to the MSVHeadPanelListener.
	 */
	private ImageJPanel parent;
	
	/**
	 * constructor of MSVHeadPanelListener, it is created for the ImageJPanel given.
	 * 
	 * @param par, the ImageJPanel to treat with the MSVHeadPanelListener.
	 */
	public MSVHeadPanelListener(ImageJPanel par)
	{
		parent = par;
	}
	
	/**
	 * mouseClicked notifies when the ImageJPanel with which the MSVHeadPanelListener is linked becomes the new active image.
     *
	 * @param e MouseEvent : the click on the headPanel.
	 */
	public void mouseClicked(MouseEvent e) {

		// The click only asks the controller; the highlight comes back through activeImageChanged
		// on every ImageJPanel.
		parent.getMSVPanelView().getController().notifyActiveImageChanged(parent.getCoord());
	}

	/**
	 * mouseEntered informs about the ImageJPanel, by a tooltip.
     *
	 * @param e MouseEvent : the entrance on the headPanel.
	 */
	public void mouseEntered(MouseEvent e) {
		
		// create the string displaying of the tooltip
		 String out = "<html>" + "<body>"
		            + ((MSVImagePlus) parent.getImagePlus()).getUrl() 
		            + "<br>" + parent.getImagePlus().getDimensions()[0] + "*" + parent.getImagePlus().getDimensions()[1] + "pixels" 
		            + "<br>" + parent.getImagePlus().getBitDepth() + "-Bits"
		            + "<br>" + " Zoom: x" + ((MSVImagePlus) parent.getImagePlus()).getMSVCanvas().getMagnification()
		            + " </body></html>";
		 
		// set the displayed area of the tooltip
		parent.getHeadPanel().setToolTipText((out));
		// A lightweight popup is drawn in the Swing layer and can be hidden by heavyweight
		// components. This setting is global to the shared manager, so it changes every tooltip in
		// the application. The tooltip text needs the image to be an MSVImagePlus, and
		// getDimensions()[0] and [1] are width and height.
		ToolTipManager.sharedInstance ().setLightWeightPopupEnabled(false); // allow to display text over the Canvas
	}

	/**
	 * mouseExited deletes the tooltip of the ImageJPanel when exiting the headPanel.
     *
	 * @param e MouseEvent : the exit on the headPanel.
	 */
	public void mouseExited(MouseEvent e) {
		// delete the tooltip text
		parent.getHeadPanel().setToolTipText(null);
	}

	/**
	 * mousePressed doesn't do anything at the moment.
     *
	 * @param e MouseEvent : the press on the headPanel.
	 */
	public void mousePressed(MouseEvent e) {
	}
	
	/**
	 * mouseReleased doesn't do anything at the moment.
     *
	 * @param e MouseEvent : the release on the headPanel.
	 */
	public void mouseReleased(MouseEvent e) {
	}

}
