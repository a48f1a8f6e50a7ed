package tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Glass pane shown while an image stack loads: a light veil over the frame with a turning
 * indicator in its centre. While shown it takes the mouse events, so stop() must hide it.
 */
public class InfiniteProgressPanel extends JComponent implements ActionListener {

	/** Number of bars of the indicator */
	private static final int BARS = 12;

	/** Size of the indicator */
	private int indicatorWidth, indicatorHeight;

	/** The bar drawn darkest */
	private int step = 0;

	/** Turns the indicator */
	private Timer timer = new Timer(80, this);

	/**
	 * Builder
	 * 
	 * @param indicatorWidth
	 *            width of the indicator
	 * @param indicatorHeight
	 *            height of the indicator
	 */
	public InfiniteProgressPanel(int indicatorWidth, int indicatorHeight) {
		this.indicatorWidth = indicatorWidth;
		this.indicatorHeight = indicatorHeight;
		addMouseListener(new MouseAdapter() {
		});
	}

	/**
	 * Show the panel and turn the indicator
	 */
	public void start() {
		setVisible(true);
		timer.start();
	}

	/**
	 * Stop the indicator and hide the panel
	 */
	public void stop() {
		timer.stop();
		setVisible(false);
	}

	public void actionPerformed(ActionEvent event) {
		step = (step + 1) % BARS;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(new Color(255, 255, 255, 120));
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.translate(getWidth() / 2, getHeight() / 2);
		g2.scale(indicatorWidth / 2.0, indicatorHeight / 2.0);
		for (int i = 0; i < BARS; i++) {
			g2.setColor(new Color(0, 0, 0, 255 - 200 * ((step - i + BARS) % BARS) / BARS));
			g2.fill(new java.awt.geom.RoundRectangle2D.Double(0.4, -0.08, 0.6, 0.16, 0.16, 0.16));
			g2.rotate(2 * Math.PI / BARS);
		}
		g2.dispose();
	}
}
