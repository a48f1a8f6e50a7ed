/*
 * Callback interface invoked by MSVModel.fireStackChanged after the current slice changes.
 */
package model;

import java.util.EventListener;

public interface SliceChangedListener extends EventListener{

	public void sliceChanged(SliceChangedEvent event);
	
}
