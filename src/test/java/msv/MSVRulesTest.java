/*
 * Pins down the rules the viewer's jobs depend on, using the same frame and fixtures as the job
 * tests. The key-order and hyperstack tests run directly on the test thread; the rest run through
 * onEdt on the Swing thread. Dialogs opened by tool bar buttons are answered by answerDialogs,
 * armed just before the click.
 */
package msv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ByteProcessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.TreeMap;

import javax.swing.JScrollBar;

import model.ImageStackCoordinate;

import org.junit.Test;

import view.MSVDropTarget;
import view.MSVImagePlus;
import view.TargetPanel;

/**
 * The rules the jobs rest on: the grid key order, the slice range, the target sizes, the drop
 * warning, the locked zoom, a hyperstack's position, a workspace that can't be read or written,
 * and the tool bar once the active image is gone.
 */
public class MSVRulesTest extends MSVTestSupport {

	@Test
	public void coordinatesOrderByColumnThenRow() {
		// Keys sort by column first, then by row: (1,5) before (2,0) before (2,3). An equal key
		// finds its value, and the swapped (0,2) finds nothing.
		TreeMap<ImageStackCoordinate, String> grid = new TreeMap<ImageStackCoordinate, String>();
		grid.put(new ImageStackCoordinate(2, 3), "c");
		grid.put(new ImageStackCoordinate(1, 5), "a");
		grid.put(new ImageStackCoordinate(2, 0), "b");
		assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(grid.values().toArray()));
		assertEquals("b", grid.get(new ImageStackCoordinate(2, 0)));
		assertNull(grid.get(new ImageStackCoordinate(0, 2)));
	}

	@Test
	public void sliceRangeFollowsTheLargestStack() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				msv.addImageStack(folder.getPath(), 0, 0);
				// With only the 2-image folder the scroll bar maximum is 3, one above the slice
				// count; the 3-slice stack raises it to 4, removing that stack lowers it again,
				// and an empty grid gives a largest slice count of 0.
				assertEquals(3, scrollBar().getMaximum());
				msv.addImageStack(stack.getPath(), 1, 0);
				assertEquals(4, scrollBar().getMaximum());
				msv.removeImageStack(1, 0);
				assertEquals(3, scrollBar().getMaximum());
				msv.removeImageStack(0, 0);
				assertEquals(0, msv.controller.getModel().getNSliceMax());
			}
		});
	}

	private JScrollBar scrollBar() {
		return find(msv.getPanel(), JScrollBar.class).get(0);
	}

	@Test
	public void targetsSpanTheSideOfTheImageTheyTouch() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				// For a 200x50 image, the target below spans its width to within 3 pixels and the
				// target to the right stays shorter than twice its height; after one zoom step to
				// 1.5 the width becomes 300.
				msv.addImagePlus(new ImagePlus("wide", new ByteProcessor(200, 50)), 0, 0);
				assertEquals(200, targetAt(0, 1).getPreferredSize().width, 3);
				assertTrue(targetAt(1, 0).getPreferredSize().height < 100);
				msv.zoomIn(0, 0, 1); // the panel lays its targets out again
				assertEquals(300, targetAt(0, 1).getPreferredSize().width, 3);
				assertTrue(targetAt(1, 0).getPreferredSize().height < 150);
			}
		});
	}

	@Test
	public void dropOfNoImageStackWarns() throws Exception {
		final File empty = tmp.newFolder("empty");
		onEdt(new Runnable() {
			public void run() {
				TargetPanel start = find(msv.getPanel(), TargetPanel.class).get(0);
				answerDialogs(null);
				// A missing file and an empty folder each give the same warning and add no image.
				new MSVDropTarget(start).importData(start, new FileListSelection(new File(empty, "missing.tif")));
				answerDialogs(null);
				new MSVDropTarget(start).importData(start, new FileListSelection(empty));
				assertEquals(Arrays.asList("This is not an Image Stack", "This is not an Image Stack"), warnings);
				assertNull(msv.getImagePlus(0, 0));
			}
		});
	}

	@Test
	public void lockedZoomDoesNothing() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				msv.addImageStack(stack.getPath(), 0, 0);
				// With zoom locked, a two-step request changes neither the magnification nor the
				// image's zoom step count.
				msv.setZoomLocked(true);
				msv.zoomIn(0, 0, 2);
				assertEquals(1.0, msv.getMSVImagePlus(0, 0).getMSVCanvas().getMagnification(), 0);
				assertEquals(0, msv.getMSVImagePlus(0, 0).getNbZoom());
			}
		});
	}

	@Test
	public void undisplayedHyperstackComputesItsSlice() {
		ImageStack imageStack = new ImageStack(40, 30);
		for (int n = 1; n <= 6; n++)
			imageStack.addSlice("", filled(n));
		MSVImagePlus hyperstack = new MSVImagePlus("hyper", imageStack);
		// Six slices arranged as 2 channels, 3 slices and 1 frame: channel 2 of slice 2 is stack
		// index (2-1)*2+2 = 4, computed with no window shown.
		hyperstack.setDimensions(2, 3, 1);
		hyperstack.setOpenAsHyperStack(true);
		hyperstack.setPosition(2, 2, 1);
		assertEquals(4, hyperstack.getCurrentSlice());
	}

	@Test
	public void unreadableOrUnwritableWorkspaceGivesAnError() throws Exception {
		final File broken = tmp.newFile("broken.msv");
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.err is swapped for a buffer and restored in finally; loading an empty file and
		// saving under a path whose parent is a file are each expected to print one message
		// starting with "Error : ", two in all.
		System.setErr(new PrintStream(printed, true));
		try {
			onEdt(new Runnable() {
				public void run() {
					answerDialogs(broken);
					toolButton("Load a workspace").doClick();
					msv.addImageStack(stack.getPath(), 0, 0);
					msv.controller.saveWorkspace(new File(broken, "work.msv").getPath());
				}
			});
		} finally {
			System.setErr(err);
		}
		assertTrue(printed.toString(), printed.toString().startsWith("Error : "));
		assertEquals(printed.toString(), 2, printed.toString().split("Error : ").length - 1);
	}

	@Test
	public void toolbarWorksOnceTheActiveImageIsClosed() throws Exception {
		final File saved = new File(tmp.getRoot(), "work.msv");
		onEdt(new Runnable() {
			public void run() {
				msv.addImageStack(stack.getPath(), 0, 0);
				msv.addImageStack(folder.getPath(), 1, 0);
				// After the active image is closed with its X button, save, load and add must
				// still work from the tool bar; the add lands at (1,0), right of the one image
				// loaded.
				panelOf(1, 0).actionPerformed(null); // the X button of the active image
				answerDialogs(saved);
				toolButton("Save a workspace").doClick();
				assertTrue(saved.exists());
				msv.removeImageStack(0, 0);
				answerDialogs(saved);
				toolButton("Load a workspace").doClick();
				assertEquals(stack.getPath(), msv.getMSVImagePlus(0, 0).getUrl());
				answerDialogs(folder);
				toolButton("Add a single file").doClick();
				assertEquals(folder.getPath(), msv.getMSVImagePlus(1, 0).getUrl());
			}
		});
	}
}
