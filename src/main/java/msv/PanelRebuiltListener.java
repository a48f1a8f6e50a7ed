/*
 * Callback invoked by MSVModel.firePanelRebuilt after each model change that needs a redraw.
 */
package msv;

import java.util.EventListener;

import model.PanelRebuiltEvent;

public interface PanelRebuiltListener extends EventListener{
	public void panelRebuilt(PanelRebuiltEvent event);
}
