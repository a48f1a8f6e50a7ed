package view;

import javax.swing.JFrame;

import model.PanelRebuiltEvent;

import msv.PanelRebuiltListener;

/**
 * MSVFrame is a class inheriting JFrame and representing the frame on which all the component of MSV will be displayed.
 * Inheriting JFrame allows to use any Component, but not the PanelRebuiltListener. It's one of the goal of MSVFrame, to pack when receiving the listener and so to allow a complete display of the MSWindows whatever the dimensions changes.
 */
@SuppressWarnings("serial")
public class MSVFrame extends JFrame implements PanelRebuiltListener {
	
    /**
	* panelRebuilt re-pack the MSVFrame, allowing the whole display of it. This method is called if a PanelRebuilt event is sent to the MSVFrame.
	* 
	* @param event $event$ The dedicated event.
	*/
	@Override
	public void panelRebuilt(PanelRebuiltEvent event) {
		// pack sizes the frame to its contents' preferred sizes, so added or removed image panels
		// fit without manual resizing.
		this.pack();
	}
	
}
