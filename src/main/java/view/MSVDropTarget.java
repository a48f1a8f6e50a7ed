package view;

import ij.ImageStack;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.border.LineBorder;

import tools.InfiniteProgressPanel;
import tools.StackFolderOpener;

/**
 * MSVDropTarget is a class implementing DropTargetListener and allowing to create a TargetPanel, that is to say a panel where a stack can be dropped in the MSVPanelView.
 * It contains methods to treat with drag and drop event, and a method intended to treat the opening of the dropped stack.
 */
public class MSVDropTarget implements DropTargetListener{
	
	/**
	 * targetPanel is an instance of TargetPanel for which the MSVDropTarget has been created and which it has to treat.
	 */
	private TargetPanel targetPanel;
	
	/**
	 * constructor of MSVDropTarget. It creates an MSVDropTarget for the TargetPanel given.
	 * @param targetPanel, the TargetPanel the MSVDropTarget treats.
	 */
	public MSVDropTarget(TargetPanel targetPanel) 
	{
		// These are the idle colours; dragExit and noImageStack restore exactly these.
		this.targetPanel = targetPanel;
		targetPanel.setBackground(Color.GRAY);
		targetPanel.setBorder(new LineBorder(Color.WHITE));
	}

	/**
	 * dragEnter is called when we enter with a drag event on the TargetPane. In this case, the TargetPanel has to be set to white, informing it's active and will react now.
	 * @param dtde, the DropTargetDragEvent of the drag event occurring.
	 */
	public void dragEnter(DropTargetDragEvent dtde) 
	{
		// White marks the target under the cursor until dragExit or noImageStack resets it.
		targetPanel.setBackground(Color.WHITE);
		duringDrag(dtde);
	}

	/**
	 * dragOver is called when we enter with a drag event over the TargetPane. In this case, nothing new has to be done.
	 * @param dtde, the DropTargetDragEvent of the drag event occurring.
	 */
	public void dragOver(DropTargetDragEvent dtde) 
	{
		duringDrag(dtde);
	}

	/**
	 * dropActionChanged is called when we change the action - remove a drag event and get it on the targetPane again, for example - with a drag event over the TargetPane. In this case, nothing new has to be done.
	 * @param dtde, the DropTargetDragEvent of the drag event occurring.
	 */
	public void dropActionChanged(DropTargetDragEvent dtde) 
	{	
		duringDrag(dtde);
	}

	/**
	 * dragExit is called when we exit with the drag event from a TargetPane. In this case, we have to change the TargetPanel colors to return to its base state.
	 * @param dtde, the DropTargetEvent of the drag event occurring.
	 */
	public void dragExit(DropTargetEvent dtde) 
	{
		targetPanel.setBackground(Color.GRAY);
		targetPanel.setBorder(new LineBorder(Color.WHITE));
	}
	
	/**
	 * duringDrag is called if a drag event occured. So far, nothing has to be done - we were onyl interested in the drop event.
	 * @param dtde, the DropTargetDragEvent of the drag event occurring.
	 */
	private void duringDrag(DropTargetDragEvent dtde) 
	{
	}

	/**
	 * drop is called when we drop an item with the drag event from a TargetPane to another. In this case, the TargetPanel goes through importData to change the set up.
	 * @param dtde, the DropTargetEvent of the drag event occurring.
	 */
	public void drop(DropTargetDropEvent dtde) 
	{
		// The drop is accepted before the transferable is read, because reading drop data before
		// acceptDrop fails in AWT drag and drop.
		dtde.acceptDrop(dtde.getDropAction());
		Transferable tr = dtde.getTransferable();
		DataFlavor[] flavors = tr.getTransferDataFlavors();
		if (canImport(flavors)) 
	    {
	    	dtde.dropComplete(importData(targetPanel, tr));
	   	}
	    else
	    	dtde.dropComplete(false);
	}
	
	/**
	 * this method opens the files or folders dropped on the given TargetPanel and notifies the controller to add them.
	 * @param comp : the TargetPanel on which the data was dropped
	 * @param t : the dropped data
	 * @return true if a file list or a valid URL was handled, false otherwise
	 */
	public boolean importData(JComponent comp, Transferable t) 
	{
		// comp must be a TargetPanel, or the cast throws before any work starts.
		TargetPanel panel = (TargetPanel)comp;
		InfiniteProgressPanel glassPane = null;
		
		// The glass pane exists only when the frame does; every later stop is guarded by the same
		// check, because glassPane stays null otherwise.
		if(panel.getMSVPanelView().getFrame() != null)
		{
			glassPane = new InfiniteProgressPanel(50, 50);
			panel.getMSVPanelView().getFrame().setGlassPane(glassPane);
			panel.validate();
			glassPane.start();		
		}
			
		DataFlavor[] flavors = t.getTransferDataFlavors();
	    // Flavors are tried in the order the source offers them. The first file-list or string
	    // flavor returns, so at most one flavor is imported per drop.
	    for (int i = 0; i < flavors.length; i++) 
	    {
	    	DataFlavor flavor = flavors[i];
			try 
			{
				// A file list: how files are dropped on every platform
				if (flavor.equals(DataFlavor.javaFileListFlavor)) {
					List l = (List)t.getTransferData(DataFlavor.javaFileListFlavor);
					
					//Open all the images dragged in the FileList 
					Iterator iter = l.iterator();
					while (iter.hasNext()) 
					{
						// each pass reads the path of the current file of the list
						String fileOrURL = iter.next().toString();
						
						File fileTmp = new File(fileOrURL);
						
						// test if the url is valid
						if(fileTmp.exists())
						{
							// url of a folder
							if(fileTmp.isDirectory())
							{
								StackFolderOpener stackFolderOpener = new StackFolderOpener();
								// A folder yields null when it holds no usable stack, and the user
								// is warned instead.
								ImageStack imageStack = stackFolderOpener.open(fileOrURL, true);
								
								// test of the images in the folder
								if(imageStack != null)
								{
									// open the stack of image
									MSVImagePlus imagePlus = new MSVImagePlus(fileOrURL, imageStack );

									// The stack goes to the controller at the dropped target's
									// coordinate; nothing is placed directly here.
									panel.getMSVPanelView().getController().notifyImagePlusAdded(imagePlus, panel.getCoord());
								}
								// No ImageStack
								else
								{
									this.noImageStack();
								}
							}
							// url of an image
							else
							{
								// open the stack of image
								MSVImagePlus msvImagePlus = new MSVImagePlus(fileOrURL);
								// test of the image
								if(msvImagePlus.getImageStack() != null)
								{
									// open the image
									panel.getMSVPanelView().getController().notifyImagePlusAdded(msvImagePlus, panel.getCoord());

								}
								// No image
								else
								{
									this.noImageStack();
								}
							}
						}
						// url doesn't exist or isn't valid
						else
						{	
							this.noImageStack();
						}
					}
				
					if(panel.getMSVPanelView().getFrame() != null)
						glassPane.stop();
					
					return true;
				}
				// A file: URL given as a string
				else if (flavor.equals(DataFlavor.stringFlavor)) 
				{
		            String fileOrURL = (String)t.getTransferData(flavor);
		            // every escape is decoded, "%20" as well as "%C3%A9"; a "+" stays a "+"
		            fileOrURL = URLDecoder.decode(fileOrURL.replace("+", "%2B"), "UTF-8");
		            
		            try 
		            {		            	
		            	// A plain path with no scheme throws MalformedURLException here, and the
		            	// method returns false without trying later flavors.
		            	URL url = new URL(fileOrURL);
						File fileTmp = new File(url.getPath());
						
						// test if the url is valid
						if(fileTmp.exists())
						{
							// url of a folder
							if(fileTmp.isDirectory())
							{
								// test of the images in the folder
								StackFolderOpener stackFolderOpener = new StackFolderOpener();
								ImageStack imageStack = stackFolderOpener.open(url.getPath(), true);

								if(imageStack != null)
								{
									// open the stack of image
									MSVImagePlus imagePlus = new MSVImagePlus(url.getPath(), imageStack );

									panel.getMSVPanelView().getController().notifyImagePlusAdded(imagePlus, panel.getCoord());
								}
								// No ImageStack
								else
								{
									this.noImageStack();
								}
							}
							// url of an image
							else
							{
								// open the stack of image
								MSVImagePlus msvImagePlus = new MSVImagePlus(url.getPath());
								// test of the image
								if(msvImagePlus.getImageStack() != null)
								{
									// open the image
									panel.getMSVPanelView().getController().notifyImagePlusAdded(msvImagePlus, panel.getCoord());
								}
								// No image
								else
								{
									this.noImageStack();
								}
							}
						}
						// url doesn't exist or isn't valid
						else
						{	
							// display that it's not an imageStack
							this.noImageStack();
						}
						
						if(panel.getMSVPanelView().getFrame() != null)
							glassPane.stop();
						
						return true;
		            }
		            // not a valid url
		            catch(MalformedURLException ex) 
		            {	            
		            	System.err.println("Not a valid URL");
		            }
				    
					if(panel.getMSVPanelView().getFrame() != null)
							glassPane.stop();
		            return false;
		        }
		        } 
				catch(IOException ex) 
				{
					System.err.println ("IOError getting data: " + ex);
				}
			catch (UnsupportedFlavorException e) 
			{
				System.err.println ("Unsupported Flavor: " + e);
			}
			catch (Exception e)
			{
				// Any other failure is only logged, and the loop moves on to the next flavor.
				System.err.println ("Other Exception " + e);
			}	
	    }
	    
	    // Reached when no file-list or string flavor was offered, or every attempt threw.
	    if(panel.getMSVPanelView().getFrame() != null)
			glassPane.stop();
	    return false;
	}
	
	/**
	 * this method checks if the flavors of the TransferData are DataFlavor.javaFileListFlavor or DataFlavor.stringFlavor, and return true if it is either case.
	 * 
	 * @param flavors, the DataFlavor[] of the transferable flavor, stored in targetDataFlavorOfInterest.
	 * @return a boolean indicating if we can import or not.
	 */
	public boolean canImport(DataFlavor[] flavors) 
	{
		// Only the flavor types are checked, not the content, so drop can still end in
		// noImageStack.
		for (int i = 0; i < flavors.length; i++) {
			DataFlavor flavor = flavors[i];
      
			// We accept a dropped file list (javaFileListFlavor) and a file: URL given as a string (stringFlavor)
			if (flavor.equals(DataFlavor.javaFileListFlavor)) return true;
			if (flavor.equals(DataFlavor.stringFlavor)) return true;
		}
		return false;
	}
	
	/**
	 * this method inform that they is no imageStack in the selected zone.
	 * It sets the pane in this case, warning the user that the folder isn't an imageStack.
	 */
	void noImageStack() {
		// The dialog blocks until dismissed; the target is then reset to its idle colours, as in
		// dragExit.
		JOptionPane.showMessageDialog(null, "This is not an Image Stack", "Warning", JOptionPane.WARNING_MESSAGE);  
		targetPanel.setBackground(Color.GRAY);
		targetPanel.setBorder(new LineBorder(Color.WHITE));
	}

}
