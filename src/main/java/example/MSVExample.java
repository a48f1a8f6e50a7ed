package example;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import msv.MSV;

import view.MSVFrame;

/**
 * Example program embedding MSV: a frame holding the panel, with each command-line path (an image
 * file or a folder of images) added one column right of the previous one.
 */
public class MSVExample {

	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MSVFrame frame = new MSVFrame();
				MSV msv = new MSV();
				frame.add(msv.getPanel());
				msv.setFrameForInfinitePanel(frame);
				msv.addPanelRebuiltListener(frame);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.pack();
				frame.setVisible(true);
				for (int k = 0; k < args.length; k++) {
					msv.addImageStack(args[k], k, 0);
				}
			}
		});
	}
}
