package msv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.TreeMap;

import javax.swing.JScrollBar;

import model.ImageStackCoordinate;

import org.junit.Test;

import view.MSVDropTarget;
import view.TargetPanel;

/**
 * The rules the jobs rest on: the grid key order, the slice range, the drop warning, the locked
 * zoom, an unreadable workspace, and the tool bar once the active image is gone.
 */
public class MSVRulesTest extends MSVTestSupport {

	@Test
	public void coordinatesOrderByColumnThenRow() {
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
	public void dropOfNoImageStackWarns() throws Exception {
		final File empty = tmp.newFolder("empty");
		onEdt(new Runnable() {
			public void run() {
				TargetPanel start = find(msv.getPanel(), TargetPanel.class).get(0);
				answerDialogs(null);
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
				msv.setZoomLocked(true);
				msv.zoomIn(0, 0, 2);
				assertEquals(1.0, msv.getMSVImagePlus(0, 0).getMSVCanvas().getMagnification(), 0);
				assertEquals(0, msv.getMSVImagePlus(0, 0).getNbZoom());
			}
		});
	}

	@Test
	public void unreadableWorkspaceStopsWithAnError() throws Exception {
		final File broken = tmp.newFile("broken.msv");
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			onEdt(new Runnable() {
				public void run() {
					answerDialogs(broken);
					toolButton("Load a workspace").doClick();
				}
			});
		} finally {
			System.setErr(err);
		}
		assertTrue(printed.toString(), printed.toString().startsWith("Error : "));
	}

	@Test
	public void toolbarWorksOnceTheActiveImageIsClosed() throws Exception {
		final File saved = new File(tmp.getRoot(), "work.msv");
		onEdt(new Runnable() {
			public void run() {
				msv.addImageStack(stack.getPath(), 0, 0);
				msv.addImageStack(folder.getPath(), 1, 0);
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
