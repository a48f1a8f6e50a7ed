/*
 * Holds the grid of image stacks keyed by grid coordinate, along with shared view state: current
 * slice, largest slice count, synchronized zoom level and the active cell. The add, delete and
 * change methods first update that state. They then notify the matching listener list and finish
 * by firing a panel-rebuilt event, so views redraw after each specific event. Events are built
 * from the model's own map reference, so listeners read the grid as it stands when they run.
 */
package model;

import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.border.LineBorder;
import javax.swing.event.EventListenerList;

import msv.PanelRebuiltListener;

import view.MSVImagePlus;

public class MSVModel {

	/**
	 * A TreeMap ordered by ImageStackCoordinate's natural ordering, so loops over it follow
	 * coordinate order; it holds one image per coordinate, and a put at an occupied key replaces
	 * the earlier entry.
	 */
	private TreeMap<ImageStackCoordinate, MSVImagePlus> listImagePlus; 
	/**
	 * nSlice starts at 1; nSliceMax is the largest getNSlices()+1 over all images and is 0 before
	 * any add; nbZoomSynchro is whatever changeZoom last received.
	 */
	private int nSlice=1, nSliceMax, nbZoomSynchro;
	/**
	 * Null until the first add or changeActiveImage, and it can name a cell with no image.
	 */
	private ImageStackCoordinate coordActiveImage;
	private EventListenerList imagePlusAddedlisteners, imagePlusDeletedListeners, stackChangedListeners, zoomChangedListeners, activeImageChangedListeners, panelRebuiltListener, imageStackLineBorderChangedListeners;
	
	public MSVModel(){
		listImagePlus = new TreeMap<ImageStackCoordinate,MSVImagePlus>();
		imagePlusAddedlisteners = new EventListenerList();
		imagePlusDeletedListeners = new EventListenerList();
		stackChangedListeners = new EventListenerList();
		zoomChangedListeners = new EventListenerList();
		activeImageChangedListeners = new EventListenerList();
		panelRebuiltListener = new EventListenerList();
		imageStackLineBorderChangedListeners = new EventListenerList();
	}
	
	public int getNSlice(){
		return nSlice;
	}
	
	public int getNSliceMax(){
		return nSliceMax;
	}
	
	public int getNbZoomSynchro(){
		return nbZoomSynchro;
	}	
	
	public ImageStackCoordinate getActiveImage(){
		return coordActiveImage;
	}
	
	/**
	 * Returns the model's own map, not a copy, so callers such as MSV.getImagePlus work on the
	 * live grid.
	 */
	public TreeMap<ImageStackCoordinate, MSVImagePlus> getListImagePlus(){
		return listImagePlus;
	}
	
	/**
	 * nSliceMax only grows here: adding a 10-slice stack when it is 6 makes it 11. The added event
	 * fires before coordActiveImage moves, so added-listeners still see the previous active cell.
	 */
	public void addImagePlus(MSVImagePlus imagePlus, ImageStackCoordinate coord){
		if(imagePlus.getNSlices()+1 > nSliceMax){
			nSliceMax = imagePlus.getNSlices()+1;
		}
		listImagePlus.put(coord, imagePlus);
		fireImagePlusAdded();
				
		coordActiveImage = coord;
		fireActiveImageChanged();
		
		firePanelRebuilt();

	}
	
	/**
	 * Deleted and rebuilt events fire even if coord held no image, and coordActiveImage is left
	 * unchanged even when it named the removed cell.
	 */
	public void delImagePlus(ImageStackCoordinate coord)
    {
		// The image is flushed and its entry removed before the rescan so the deleted stack no
		// longer counts toward nSliceMax; an emptied grid leaves it at 0.
		removeImageAndFreeMemory(coord);
		//We loop to keep the biggest number of slices between images
		nSliceMax = 0;
		Set<Entry<ImageStackCoordinate, MSVImagePlus>> listSetImagePlus = listImagePlus.entrySet();
		for (Entry<ImageStackCoordinate, MSVImagePlus> entry : listSetImagePlus)
		{
			// Example: remaining stacks of 4 and 9 slices give nSliceMax 10.
			if(entry.getValue().getNSlices()+1 > nSliceMax)
			{
				nSliceMax = entry.getValue().getNSlices()+1;
			}
		}

		fireImagePlusDeleted();

		firePanelRebuilt();
    }	
	
	/**
	 * Flushes every image, then sets the map field to null rather than clearing it; the null check
	 * makes a repeat call do nothing, and no listener is notified.
	 */
	public void removeAllImagesAndFreeMemory()
	{
		if (listImagePlus != null)
		{
			Set<Entry<ImageStackCoordinate, MSVImagePlus>> listSetImagePlus = listImagePlus.entrySet();
			MSVImagePlus msvImagePlus;
			for (Entry<ImageStackCoordinate, MSVImagePlus> entry : listSetImagePlus)
			{
				msvImagePlus = entry.getValue();
				msvImagePlus.flush();
				msvImagePlus = null;
			}

			listImagePlus = null;
	    }
	}
	
	/**
	 * Does nothing for an empty coordinate; it neither recomputes nSliceMax nor fires events,
	 * which delImagePlus does afterwards.
	 */
	public void removeImageAndFreeMemory(ImageStackCoordinate imageStackCoordinate)
	{
		MSVImagePlus msvImagePlus = listImagePlus.get(imageStackCoordinate);
		if(msvImagePlus!=null)
		{
			msvImagePlus.flush();
			msvImagePlus = null;
			listImagePlus.remove(imageStackCoordinate);
		}
	}
	
	/**
	 * nSlice is set inside the loop, so with an empty grid it keeps its old value while both
	 * events still fire; the slice is not checked against nSliceMax.
	 */
	public void changeSlice(int slice){
		Set<Entry<ImageStackCoordinate, MSVImagePlus>> listSetImagePlus = listImagePlus.entrySet();
		for (Entry<ImageStackCoordinate, MSVImagePlus> entry : listSetImagePlus)
		{
			entry.getValue().setSlice(slice);
			entry.getValue().setPosition(slice);
			nSlice = slice;
		}

		
		fireStackChanged();
		firePanelRebuilt();
	}
	
	/**
	 * Only stores and broadcasts the level; the model itself resizes no image.
	 */
	public void changeZoom(int nbZoom){
		nbZoomSynchro = nbZoom;
		fireZoomChanged();

		firePanelRebuilt();
	}
	
	public void changeActiveImage(ImageStackCoordinate coord){
		coordActiveImage = coord;
		fireActiveImageChanged();

		firePanelRebuilt();
	}
	
	public void panelRebuilt(){
		firePanelRebuilt();
	}
	
	public void addPanelRebuiltListener(PanelRebuiltListener listener) {
		this.panelRebuiltListener.add(PanelRebuiltListener.class, listener);
	}

	public void addImagePlusAddedListener(ImagePlusAddedListener listener) {
		this.imagePlusAddedlisteners.add(ImagePlusAddedListener.class, listener);
	}
	
	public void addImagePlusDeletedListener(ImagePlusDeletedListener listener) {
		this.imagePlusDeletedListeners.add(ImagePlusDeletedListener.class, listener);
	}

	public void addStackChangedListener(SliceChangedListener listener) {
		this.stackChangedListeners.add(SliceChangedListener.class, listener);
	}
	
	public void addZoomChangedListener(ZoomChangedListener listener) {
		this.zoomChangedListeners.add(ZoomChangedListener.class, listener);
	}

	public void addImageActiveChangedListener(ImageStackActiveChangedListener listener) {
		this.activeImageChangedListeners.add(ImageStackActiveChangedListener.class, listener);
	}
	
	public void addImageStackLineBorderChangedListener(ImageStackLineBorderChangedListener listener) {
		this.imageStackLineBorderChangedListeners.add(ImageStackLineBorderChangedListener.class, listener);
	}
	
	public void removeImagePlusAddedListener(ImagePlusAddedListener l) {
		this.imagePlusAddedlisteners.remove(ImagePlusAddedListener.class, l);
	}
	
	public void removeImagePlusDeletedListener(ImagePlusDeletedListener listener) {
		this.imagePlusDeletedListeners.remove(ImagePlusDeletedListener.class, listener);
	}

	public void removeStackChangedListener(SliceChangedListener l) {
		this.stackChangedListeners.remove(SliceChangedListener.class, l);
	}
	
	public void removeZoomChangedListener(ZoomChangedListener l) {
		this.zoomChangedListeners.remove(ZoomChangedListener.class, l);
	}

	public void removeImageActiveChangedListener(ImageStackActiveChangedListener l) {
		this.activeImageChangedListeners.remove(ImageStackActiveChangedListener.class, l);
	}

	public void removeImageStackLineBorderChangedListener(ImageStackLineBorderChangedListener l) {
		this.imageStackLineBorderChangedListeners.remove(ImageStackLineBorderChangedListener.class, l);
	}

	public void fireImagePlusAdded() {
		for (ImagePlusAddedListener listener : this.imagePlusAddedlisteners.getListeners(ImagePlusAddedListener.class)) {
			listener.imagePlusAdded(new ImagePlusAddedEvent(this, this.getListImagePlus()));
		}
	}
	
	public void fireImagePlusDeleted() {
		for (ImagePlusDeletedListener listener : this.imagePlusDeletedListeners.getListeners(ImagePlusDeletedListener.class)) {
			listener.imagePlusDeleted(new ImagePlusDeletedEvent(this, this.getListImagePlus()));
		}
	}
	
	public void fireStackChanged() {
		for (SliceChangedListener listener : this.stackChangedListeners.getListeners(SliceChangedListener.class)) {
			listener.sliceChanged(new SliceChangedEvent(this, this.getNSlice()));
		}
	}
	
	public void fireZoomChanged() {
		for (ZoomChangedListener listener : this.zoomChangedListeners.getListeners(ZoomChangedListener.class)) {
			listener.zoomChanged(new ZoomChangedEvent(this, this.nbZoomSynchro, this.getListImagePlus()));
		}
	}
	
	public void fireActiveImageChanged() {
		for (ImageStackActiveChangedListener listener : this.activeImageChangedListeners.getListeners(ImageStackActiveChangedListener.class)) {
			// The image looked up at coordActiveImage is null when that cell is empty.
			listener.activeImageChanged(new ImageStackActiveChangedEvent(this, this.listImagePlus.get(coordActiveImage), this.getListImagePlus()));
		}
	}
	
	public void fireImageStackLineBorderChanged(ImageStackCoordinate imageStackCoordinate, LineBorder lineBorder) {
        for (ImageStackLineBorderChangedListener listener : this.imageStackLineBorderChangedListeners.getListeners(ImageStackLineBorderChangedListener.class))
        {
        	listener.LineBorderChanged(new ImageStackLineBorderChangedEvent(this, imageStackCoordinate, lineBorder));
        }
	}

	public void firePanelRebuilt() {
		for (PanelRebuiltListener listener : this.panelRebuiltListener.getListeners(PanelRebuiltListener.class)) {
			listener.panelRebuilt(new PanelRebuiltEvent(this));
		}
	}
	
	/**
	 * The border is not kept in the model and reaches views only through the event.
	 */
	public void changeImageStackLineBorder(ImageStackCoordinate imageStackCoordinate, LineBorder newLineBorder)
	{
		this.fireImageStackLineBorderChanged(imageStackCoordinate, newLineBorder);

		firePanelRebuilt();
	}
	
	
}
