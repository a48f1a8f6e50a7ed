package msv;

import ij.ImagePlus;
import ij.ImageStack;
import ij.io.FileSaver;
import ij.process.ByteProcessor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import view.ImageJPanel;
import view.MSVFrame;
import view.TargetPanel;

/**
 * Test images made with ImageJ in a temporary folder, a viewer in its frame as the example builds
 * it, and the answers to the modal dialogs the tests open.
 */
public abstract class MSVTestSupport {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A 3-slice 40x30 TIFF stack, slice n filled with 10*n */
	protected File stack;

	/** A folder of two 40x30 PNG images, b.png filled with 2, a.png with 1 */
	protected File folder;

	protected MSVFrame frame;
	protected MSV msv;

	/** What the warnings closed by answerDialogs said */
	protected List<Object> warnings = new ArrayList<Object>();

	/** The timers answering the dialogs, stopped at the end of each test */
	private List<Timer> answering = new ArrayList<Timer>();

	@Before
	public void setUp() throws Exception {
		ImageStack imageStack = new ImageStack(40, 30);
		for (int n = 1; n <= 3; n++)
			imageStack.addSlice("s" + n, filled(10 * n));
		stack = new File(tmp.getRoot(), "stack.tif");
		new FileSaver(new ImagePlus("stack", imageStack)).saveAsTiffStack(stack.getPath());
		folder = tmp.newFolder("folder");
		new FileSaver(new ImagePlus("b", filled(2))).saveAsPng(new File(folder, "b.png").getPath());
		new FileSaver(new ImagePlus("a", filled(1))).saveAsPng(new File(folder, "a.png").getPath());
		onEdt(new Runnable() {
			public void run() {
				frame = new MSVFrame();
				msv = new MSV();
				frame.add(msv.getPanel());
				msv.setFrameForInfinitePanel(frame);
				msv.addPanelRebuiltListener(frame);
				frame.pack();
				frame.setVisible(true);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				for (Timer timer : answering)
					timer.stop();
				frame.dispose();
			}
		});
	}

	protected static ByteProcessor filled(int value) {
		ByteProcessor processor = new ByteProcessor(40, 30);
		processor.setValue(value);
		processor.fill();
		return processor;
	}

	/** Runs the body on the Swing thread, passing on what it throws */
	protected static void onEdt(final Runnable body) throws Exception {
		final Throwable[] thrown = new Throwable[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					body.run();
				} catch (Throwable t) {
					thrown[0] = t;
				}
			}
		});
		if (thrown[0] instanceof Exception)
			throw (Exception) thrown[0];
		if (thrown[0] != null)
			throw (Error) thrown[0];
	}

	/** The components of a class under a container, in layout order */
	protected static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component))
				found.add(type.cast(component));
			if (component instanceof Container)
				found.addAll(find((Container) component, type));
		}
		return found;
	}

	/** The panel showing the image at (i, j) */
	protected ImageJPanel panelOf(int i, int j) {
		for (ImageJPanel panel : find(msv.getPanel(), ImageJPanel.class))
			if (panel.getCoord().x == i && panel.getCoord().y == j)
				return panel;
		return null;
	}

	/** The drop target at (i, j) */
	protected TargetPanel targetAt(int i, int j) {
		for (TargetPanel target : find(msv.getPanel(), TargetPanel.class))
			if (target.getCoord().x == i && target.getCoord().y == j)
				return target;
		return null;
	}

	/** The tool bar button with this tool tip */
	protected JButton toolButton(String toolTip) {
		for (JButton button : find(msv.getPanel(), JButton.class))
			if (toolTip.equals(button.getToolTipText()))
				return button;
		return null;
	}

	/** Answers the next file chooser with the file, and the next warning with OK */
	protected void answerDialogs(final File file) {
		final Timer timer = new Timer(50, null);
		timer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				for (Window window : Window.getWindows()) {
					if (!window.isShowing())
						continue;
					for (JFileChooser chooser : find(window, JFileChooser.class)) {
						timer.stop();
						chooser.setSelectedFile(file);
						chooser.approveSelection();
					}
					for (JOptionPane pane : find(window, JOptionPane.class)) {
						timer.stop();
						warnings.add(pane.getMessage());
						pane.setValue(JOptionPane.OK_OPTION);
					}
				}
			}
		});
		answering.add(timer);
		timer.start();
	}
}
