/*
 * Event carrying only its source, signalling that the grid panel should be redrawn.
 */
package model;

import java.util.EventObject;

public class PanelRebuiltEvent extends EventObject {

	public PanelRebuiltEvent(Object source) {
		super(source);
	}

}
