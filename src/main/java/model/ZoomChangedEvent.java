/*
 * Event with the synchronized zoom level and the grid map. The constructor keeps the given map
 * reference, so getNewListImagePlus returns that same map, not a copy, and later grid changes show
 * through it.
 */
package model;

import java.util.EventObject;
import java.util.TreeMap;

import view.MSVImagePlus;

public class ZoomChangedEvent extends EventObject {

	private int nbZoom;
	private TreeMap<ImageStackCoordinate, MSVImagePlus> newListImagePlus;
	
	public ZoomChangedEvent(Object source, int nbZoom, TreeMap<ImageStackCoordinate, MSVImagePlus> newListImagePlus) {
		super(source);
		this.nbZoom = nbZoom;
		this.newListImagePlus = newListImagePlus;
	}
	
	public int getNbZoom(){
		return this.nbZoom;
	}
	public TreeMap<ImageStackCoordinate, MSVImagePlus> getNewListImagePlus(){
		return this.newListImagePlus;
	}

}
