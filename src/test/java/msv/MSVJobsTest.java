/*
 * Runs each viewer job through the public MSV calls, the tool bar buttons, the drop targets and
 * mouse events sent to components, then checks the image grid, the slices, the zoom, the colours
 * and the saved XML. Every test body runs on the Swing thread through onEdt, so the component
 * state read after a call has already been updated. The fixtures are a 3-slice stack filled with
 * 10, 20 and 30, and a folder of two images that reads back as 1 then 2. Modal choosers and
 * warnings are answered by answerDialogs, which must be armed before the click that opens them.
 */
package msv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.Roi;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.ScrollPane;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JToolBar;
import javax.swing.border.LineBorder;

import org.junit.Test;

import tools.InfiniteProgressPanel;
import view.ImageJPanel;
import view.MSVImageCanvas;
import view.MSVImagePlus;
import view.TargetPanel;

/**
 * One test for each job of the viewer, run as the embedding program, the tool bar, the drop targets
 * and the mouse run it.
 */
public class MSVJobsTest extends MSVTestSupport {

	@Test
	public void showViewer() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				// A second MSV built with true is only checked for holding an AWT ScrollPane; it
				// is never added to the frame.
				assertFalse(find(new MSV(true).getPanel(), ScrollPane.class).isEmpty());
				// The size before any image is kept to show that adding one makes the frame grow
				// to its new preferred size; setUp registered the frame as a rebuild listener.
				java.awt.Dimension empty = frame.getSize();
				msv.addImageStack(stack.getPath(), 0, 0);
				assertFalse(empty.equals(frame.getSize()));
				assertEquals(frame.getPreferredSize(), frame.getSize());
				// The glass pane set by setFrameForInfinitePanel must be hidden again once the add
				// has returned.
				assertTrue(frame.getGlassPane() instanceof InfiniteProgressPanel);
				assertFalse(frame.getGlassPane().isVisible());
			}
		});
	}

	@Test
	public void addFromPath() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				msv.addImageStack(stack.getPath(), 0, 0);
				msv.addImageStack(folder.getPath(), 1, 0);
				// The TIFF keeps its three slices and the folder becomes one 2-slice stack whose
				// slice 1 reads 1, from a.png, so the files open in name order and not in the
				// order they were written (b.png, then a.png).
				assertEquals(3, msv.getImagePlus(0, 0).getStackSize());
				ImagePlus fromFolder = msv.getImagePlus(1, 0);
				assertEquals(2, fromFolder.getStackSize());
				assertEquals(1, fromFolder.getStack().getProcessor(1).get(0, 0));
				assertEquals(2, fromFolder.getStack().getProcessor(2).get(0, 0));
				assertNotNull(panelOf(1, 0));
			}
		});
	}

	@Test
	public void addFromPathWithRois() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				// The first stack gets a single ROI and false, the second gets one ROI per slice
				// and true, with a ROI on slice 1 only, which is the slice painted.
				msv.addImageStack(stack.getPath(), 0, 0, new Roi(0, 0, 10, 10), false);
				Roi[] perSlice = { new Roi(0, 0, 10, 10), null, null };
				msv.addImageStack(stack.getPath(), 1, 0, perSlice, true);
				// slice 1 is filled with 10: lightened pixels read 70
				BufferedImage including = paint(msv.getMSVImagePlus(0, 0).getMSVCanvas());
				// With false, the pixel inside the 10x10 ROI keeps its value 10 and the pixel
				// outside is lightened; with true, this is reversed.
				assertEquals(10, new Color(including.getRGB(5, 5)).getRed());
				assertEquals(70, new Color(including.getRGB(30, 20)).getRed());
				// Pixel (0,5) lies on the ROI's left edge, so it holds the outline colour: green
				// with false, red with true.
				assertEquals(Color.GREEN.getRGB(), including.getRGB(0, 5));
				BufferedImage excluding = paint(msv.getMSVImagePlus(1, 0).getMSVCanvas());
				assertEquals(70, new Color(excluding.getRGB(5, 5)).getRed());
				assertEquals(10, new Color(excluding.getRGB(30, 20)).getRed());
				assertEquals(Color.RED.getRGB(), excluding.getRGB(0, 5));
			}
		});
	}

	/**
	 * Paints the canvas into an off-screen RGB image of the canvas's size so that single pixels
	 * can be read. The canvas must already be laid out, because BufferedImage rejects a width or
	 * height of zero.
	 */
	private static BufferedImage paint(MSVImageCanvas canvas) {
		BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		canvas.paint(image.getGraphics());
		return image;
	}

	@Test
	public void addFromMemory() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				ImageStack imageStack = new ImageStack(40, 30);
				imageStack.addSlice("", filled(5));
				// The same one-slice stack is added in three ways: as an ImagePlus with a 2D ROI,
				// as a stack with a header, and as a stack with a per-slice ROI array.
				msv.addImagePlus(new ImagePlus("memory", imageStack), 0, 0, new Roi(1, 1, 5, 5));
				msv.addImageStack(imageStack, 1, 0, "header");
				msv.addImageStack(imageStack, 2, 0, new Roi[] { new Roi(1, 1, 5, 5) });
				assertEquals("memory", msv.getImagePlus(0, 0).getTitle());
				assertNotNull(msv.getMSVImagePlus(0, 0).getPersistentRoi2D());
				// Adding a stack with a header keeps that same stack object and uses the header as
				// the title; with no header the title falls back to "Image title".
				assertSame(imageStack, msv.getImagePlus(1, 0).getStack());
				assertEquals("header", msv.getImagePlus(1, 0).getTitle());
				assertEquals("Image title", msv.getImagePlus(2, 0).getTitle());
				assertNotNull(msv.getMSVImagePlus(2, 0).getPersistentRoi3DCurrentSliceRoi());
			}
		});
	}

	@Test
	public void readBack() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				msv.addImageStack(stack.getPath(), 0, 0);
				msv.addImageStack(folder.getPath(), 0, 1);
				assertEquals(stack.getPath(), msv.getMSVImagePlus(0, 0).getUrl());
				// The folder placed below at (0,1), the image added last, is expected to be
				// active, and the empty cell (1,1) gives null.
				assertSame(msv.getImagePlus(0, 1), msv.getActiveImagePlus());
				assertNull(msv.getImagePlus(1, 1));
			}
		});
	}

	@Test
	public void removeImage() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				msv.removeImageStack(0, 0); // nothing shown yet
				msv.addImageStack(stack.getPath(), 0, 0);
				msv.addImageStack(folder.getPath(), 1, 0);
				// A third image five columns to the right leaves columns 2 to 4 empty; the
				// coordinates label is counted to check that there is one for the whole panel, not
				// one per image.
				msv.addImageStack(folder.getPath(), 5, 0);
				assertEquals(1, coordinatesLabels());
				ImagePlus removed = msv.getImagePlus(1, 0);
				panelOf(1, 0).actionPerformed(null); // the X button of the head panel
				assertNull(msv.getImagePlus(1, 0));
				assertNull(panelOf(1, 0));
				assertNull(removed.getProcessor()); // flushed
				assertEquals(1, coordinatesLabels());
				msv.zoomIn(0, 0, 1); // the removed image's canvas hears the synchronised zoom
				// Synchronised zoom is on by default, so one step in on (0,0) also takes (5,0)
				// from 1.0 to 1.5.
				assertEquals(1.5, msv.getMSVImagePlus(5, 0).getMSVCanvas().getMagnification(), 0);
				msv.removeImageStack(0, 0); // one image left, five columns right
				assertNotNull(panelOf(5, 0));
				msv.removeImageStack(5, 0);
				// Once the last image is gone, no ImageJPanel and no coordinates label remain, and
				// the only target left offers the first add again.
				assertTrue(find(msv.getPanel(), ImageJPanel.class).isEmpty());
				assertEquals(0, coordinatesLabels());
				TargetPanel target = find(msv.getPanel(), TargetPanel.class).get(0);
				assertEquals(" Add a stack (Single file) ", target.getLabel().getText());
			}
		});
	}

	/**
	 * Counts the labels whose text starts with "(x,y,z)", the pointer read-out line.
	 */
	private int coordinatesLabels() {
		int count = 0;
		for (JLabel label : find(msv.getPanel(), JLabel.class))
			if (label.getText().startsWith("(x,y,z)"))
				count++;
		return count;
	}

	@Test
	public void moveThroughSlices() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				msv.addImageStack(stack.getPath(), 0, 0);
				msv.addImageStack(folder.getPath(), 1, 0);
				// changeSlice moves every image to the given slice, so both stacks reach slice 2.
				msv.changeSlice(2);
				assertEquals(2, msv.getNslice());
				assertEquals(2, msv.getImagePlus(0, 0).getCurrentSlice());
				assertEquals(2, msv.getImagePlus(1, 0).getCurrentSlice());
				// Moving the first scroll bar to 3 drives the slice as well; the 2-slice folder
				// image stays at its last slice, so its foot reads 2/2 while the 3-slice stack
				// reads 3/3.
				find(msv.getPanel(), JScrollBar.class).get(0).setValue(3);
				assertEquals(3, msv.getNslice());
				assertEquals(3, msv.getImagePlus(0, 0).getCurrentSlice());
				assertTrue(labelTexts(panelOf(0, 0).getFootPanel()).contains("3/3"));
				assertTrue(labelTexts(panelOf(1, 0).getFootPanel()).contains("2/2"));
			}
		});
	}

	/**
	 * Joins the text of every label under the container, each followed by '|', so asserts can
	 * search for a fragment such as "3/3".
	 */
	private static String labelTexts(java.awt.Container container) {
		StringBuilder texts = new StringBuilder();
		for (JLabel label : find(container, JLabel.class))
			texts.append(label.getText()).append('|');
		return texts.toString();
	}

	@Test
	public void zoom() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				msv.addImageStack(stack.getPath(), 0, 0);
				msv.addImageStack(folder.getPath(), 1, 0);
				msv.addImageStack(stack.getPath(), 2, 0);
				// With synchronisation on, two steps in on the middle image bring all three
				// canvases from 1.0 to 2.0; with it off, one step out on the first takes only that
				// canvas back to 1.5.
				msv.setZoomSynchroMode(true);
				msv.zoomIn(1, 0, 2);
				for (int i = 0; i < 3; i++)
					assertEquals(2.0, magnification(i), 0);
				msv.setZoomSynchroMode(false);
				msv.zoomOut(0, 0, 1);
				assertEquals(1.5, magnification(0), 0);
				assertEquals(2.0, magnification(1), 0);
			}
		});
	}

	private double magnification(int i) {
		return msv.getMSVImagePlus(i, 0).getMSVCanvas().getMagnification();
	}

	@Test
	public void chooseActiveImage() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				msv.addImageStack(stack.getPath(), 0, 0);
				msv.addImageStack(folder.getPath(), 1, 0);
				// The image added last has the orange head; changeActiveImageStack moves the
				// orange to (0,0) and turns the other head white.
				assertEquals(Color.ORANGE, panelOf(1, 0).getHeadPanel().getBackground());
				msv.changeActiveImageStack(0, 0);
				assertEquals(Color.ORANGE, panelOf(0, 0).getHeadPanel().getBackground());
				assertEquals(Color.WHITE, panelOf(1, 0).getHeadPanel().getBackground());
				// A click on a head panel, and a mouse release on a canvas, each make that image
				// active; the active image's foot panel turns orange as well.
				mouse(panelOf(1, 0).getHeadPanel(), MouseEvent.MOUSE_CLICKED);
				assertSame(msv.getImagePlus(1, 0), msv.getActiveImagePlus());
				mouse(msv.getMSVImagePlus(0, 0).getMSVCanvas(), MouseEvent.MOUSE_RELEASED);
				assertSame(msv.getImagePlus(0, 0), msv.getActiveImagePlus());
				assertEquals(Color.ORANGE, panelOf(0, 0).getFootPanel().getBackground());
			}
		});
	}

	/** A mouse event at (5, 5) dispatched to a component */
	private static void mouse(java.awt.Component component, int id) {
		// The event has no modifiers, one click and button 1, and is dispatched straight to the
		// component, with (5,5) in the component's own coordinates.
		component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), 0, 5, 5, 1, false,
				MouseEvent.BUTTON1));
	}

	@Test
	public void changeBorder() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				msv.addImageStack(stack.getPath(), 0, 0);
				LineBorder border = new LineBorder(Color.BLUE, 3);
				// The border passed in is expected to be set on the image's panel as the very same
				// object.
				msv.changeImageStackLineBorder(0, 0, border);
				assertSame(border, panelOf(0, 0).getBorder());
			}
		});
	}

	@Test
	public void displayOptions() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				// These three options are set while the grid is empty, so the image added next
				// must pick them up: the first Checkbox unchecked and hidden, and the scroll bar
				// hidden.
				msv.setCheckBoxVisible(false); // before any image
				msv.setScrollBarVisible(false);
				msv.setZoomSynchroMode(false);
				msv.addImageStack(stack.getPath(), 0, 0);
				assertFalse(find(msv.getPanel(), Checkbox.class).get(0).getState());
				assertFalse(find(msv.getPanel(), Checkbox.class).get(0).isVisible());
				assertFalse(find(msv.getPanel(), JScrollBar.class).get(0).isVisible());
				msv.setScrollBarVisible(true);
				assertTrue(find(msv.getPanel(), JScrollBar.class).get(0).isVisible());
				msv.setAddButtonVisible(false);
				msv.setToolbarVisible(false);
				msv.setScrollBarVisible(false);
				assertFalse(find(msv.getPanel(), Checkbox.class).get(0).isVisible());
				assertFalse(toolButton("Add a single file").isVisible());
				assertFalse(find(msv.getPanel(), JToolBar.class).get(0).isVisible());
				assertFalse(find(msv.getPanel(), JScrollBar.class).get(0).isVisible());
				// Hiding targets, heads and feet leaves the head already shown still visible; only
				// the next add, which rebuilds the panel, applies them and removes every
				// TargetPanel.
				msv.setTargetPanesVisible(false);
				msv.setHeadPanesVisible(false);
				msv.setFootPanesVisible(false);
				assertTrue(panelOf(0, 0).getHeadPanel().isVisible());
				msv.addImageStack(folder.getPath(), 1, 0);
				assertFalse(panelOf(0, 0).getHeadPanel().isVisible());
				assertFalse(panelOf(1, 0).getFootPanel().isVisible());
				assertTrue(find(msv.getPanel(), TargetPanel.class).isEmpty());
				assertFalse(find(msv.getPanel(), Checkbox.class).get(0).isVisible());
			}
		});
	}

	@Test
	public void toolbarAdd() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				msv.addImageStack(stack.getPath(), 0, 1);
				msv.addImageStack(stack.getPath(), 1, 0);
				// doClick opens a modal chooser on the Swing thread, so the answer has to be armed
				// first; its timer fires while the dialog pumps events, and the folder lands at
				// (2,0), right of (1,0).
				answerDialogs(folder);
				toolButton("Add a single file").doClick();
				assertEquals(folder.getPath(), msv.getMSVImagePlus(2, 0).getUrl());
			}
		});
	}

	@Test
	public void toolbarSave() throws Exception {
		// The first name has no ending and the second ends in .msv: the first save is expected to
		// add .msv, and the second to write the file under the name as given.
		final File saved = new File(tmp.getRoot(), "work");
		final File named = new File(tmp.getRoot(), "named.msv");
		onEdt(new Runnable() {
			public void run() {
				msv.addImageStack(stack.getPath(), 0, 0);
				msv.addImageStack(folder.getPath(), 1, 0);
				msv.changeSlice(2);
				msv.changeActiveImageStack(0, 0);
				answerDialogs(saved);
				toolButton("Save a workspace").doClick();
				answerDialogs(named);
				toolButton("Save a workspace").doClick();
			}
		});
		assertFalse(saved.exists());
		String xml = new String(Files.readAllBytes(new File(saved.getPath() + ".msv").toPath()), StandardCharsets.UTF_8);
		// The XML is expected to hold the folder at coordX 1.0 with no zoom steps, the active
		// image at (0,0), synchronised zoom on and slice 2.
		assertTrue(xml.contains("<images coordX=\"1.0\" coordY=\"0.0\" nbZoom=\"0\">" + folder.getPath() + "</images>"));
		assertTrue(xml.contains("<imageActive coordX=\"0.0\" coordY=\"0.0\" />"));
		assertTrue(xml.contains("<zoomSynchro bool=\"true\" nbZoom=\"0\" />"));
		assertTrue(xml.contains("<nbSlice nb=\"2\" />"));
		assertTrue(named.exists());
	}

	@Test
	public void toolbarLoad() throws Exception {
		final File saved = new File(tmp.getRoot(), "work.msv");
		onEdt(new Runnable() {
			public void run() {
				msv.addImageStack(stack.getPath(), 0, 0);
				msv.addImageStack(folder.getPath(), 1, 0);
				msv.zoomIn(1, 0, 1);
				msv.changeSlice(2);
				msv.changeActiveImageStack(0, 0);
				// The workspace is written directly through the controller, then a fresh MSV
				// replaces the old one in the frame, so the load starts from an empty grid.
				msv.controller.saveWorkspace(saved.getPath());
				msv = new MSV();
				frame.getContentPane().removeAll();
				frame.add(msv.getPanel());
				answerDialogs(saved);
				toolButton("Load a workspace").doClick();
				assertEquals(folder.getPath(), msv.getMSVImagePlus(1, 0).getUrl());
				assertSame(msv.getImagePlus(0, 0), msv.getActiveImagePlus());
				// (0,0) comes back at 1.5, the magnification it reached through the synchronised
				// zoom step taken on (1,0).
				assertEquals(1.5, msv.getMSVImagePlus(0, 0).getMSVCanvas().getMagnification(), 0);
				assertEquals(2, msv.getNslice());
				assertEquals(2, msv.getImagePlus(0, 0).getCurrentSlice());
			}
		});
	}

	@Test
	public void drop() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				answerDialogs(null); // a wrong warning is closed, then seen below
				TargetPanel start = find(msv.getPanel(), TargetPanel.class).get(0);
				// A file list dropped on the start target opens the stack at (0,0); new targets
				// then appear east of it at (1,0) and below it at (0,1).
				new view.MSVDropTarget(start).importData(start, new FileListSelection(stack));
				assertEquals(3, msv.getImagePlus(0, 0).getStackSize());
				TargetPanel east = targetAt(1, 0);
				// A drop can also be a string holding a file URI; the folder it names opens at
				// (1,0).
				new view.MSVDropTarget(east).importData(east, new StringSelection(folder.toURI().toString()));
				assertEquals(2, msv.getImagePlus(1, 0).getStackSize());
				TargetPanel south = targetAt(0, 1);
				new view.MSVDropTarget(south).importData(south, new FileListSelection(folder));
				assertEquals(2, msv.getImagePlus(0, 1).getStackSize());
				TargetPanel beyond = targetAt(2, 0);
				answerDialogs(null); // a wrong warning for each of the two files
				new view.MSVDropTarget(beyond).importData(beyond, new FileListSelection(folder, stack));
				assertEquals(stack.getPath(), msv.getMSVImagePlus(2, 0).getUrl()); // the last file of the list
				// No JOptionPane came up for any drop, so the armed timers recorded no message.
				assertTrue(warnings.isEmpty());
			}
		});
	}

	@Test
	public void pointerReadOut() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				msv.addImageStack(stack.getPath(), 0, 0);
				MSVImageCanvas canvas = msv.getMSVImagePlus(0, 0).getMSVCanvas();
				// A move to (5,5) on the canvas is expected to fill the read-out with that
				// position and the value 10 of slice 1.
				mouse(canvas, MouseEvent.MOUSE_MOVED);
				String readOut = labelTexts(msv.getPanel());
				assertTrue(readOut, readOut.contains("x=5, y=5") && readOut.contains("value=10"));
				// Entering the head panel sets its tool tip to the path, the pixel size, the bit
				// depth and the zoom.
				mouse(panelOf(0, 0).getHeadPanel(), MouseEvent.MOUSE_ENTERED);
				String tip = panelOf(0, 0).getHeadPanel().getToolTipText();
				assertTrue(tip, tip.contains(stack.getPath()) && tip.contains("40*30pixels") && tip.contains("8-Bits")
						&& tip.contains("Zoom: x1.0"));
			}
		});
	}

	@Test
	public void freeMemory() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				msv.addImageStack(stack.getPath(), 0, 0);
				MSVImagePlus image = msv.getMSVImagePlus(0, 0);
				// Removing everything is expected to flush each image, so its processor becomes
				// null.
				msv.removeAllImagesAndFreeMemory();
				assertNull(image.getProcessor());
			}
		});
	}
}
