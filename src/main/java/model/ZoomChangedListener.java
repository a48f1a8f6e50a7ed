/*
 * Callback interface invoked by MSVModel.fireZoomChanged after the zoom level changes.
 */
package model;

import java.util.EventListener;

public interface ZoomChangedListener extends EventListener{

	public void zoomChanged(ZoomChangedEvent event);
	
}
