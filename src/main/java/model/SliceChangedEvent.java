/*
 * Event carrying the slice number that MSVModel.fireStackChanged reads from the model's nSlice.
 */
package model;

import java.util.EventObject;

public class SliceChangedEvent extends EventObject {

	private int nSlice;
	
	public SliceChangedEvent(Object source, int nSlice) {
		super(source);
		this.nSlice = nSlice;
	}
	
	public int getNSlice(){
		return this.nSlice;
	}

}
