/*
 * Opens a fixed 600×800 window with a white canvas and draws pen strokes on it as they arrive from
 * the OSC pen event manager singleton. The frame registers itself with that manager as a pen
 * listener and a connection listener, then registers as a client: the server is at localhost:3333
 * and events come back on port 4338. penDown stores the start point, and each penMoved converts
 * its coordinates the same way, draws a pressure-sized dot and, for light pressure, a line from
 * the stored point, then stores the new point. The last point (x_, y_) is the only state shared
 * between callbacks, and closing the window unregisters before the process exits.
 */
package fr.weldalor.insitu.pen.test;

import fr.weldalor.insitu.pen.client.OSCPenEventManager;
import fr.weldalor.insitu.pen.client.event.PenConnectionListener;
import fr.weldalor.insitu.pen.client.event.PenEvent;
import fr.weldalor.insitu.pen.client.event.PenListener;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Test application that draws the incoming OSC pen events on a canvas.
 */
public class WindowTestApplication extends JFrame implements PenListener,
		PenConnectionListener
{
	Canvas paintCanvas;

	private static final int X0 = 300;

	private static final int Y0 = 180;

	private static final int WIDTH = 600;

	private static final int HEIGHT = 800;

	private static final int OFFSET_X = 280628965;

	private static final int OFFSET_Y = 30;

	static final String SERVER_IP = "localhost";

	static final int SERVER_PORT = 3333;

	static final String CLIENT_IP = "localhost";

	static final int CLIENT_PORT = 4338;

	private final String appID = "Window Test App";

	/**
	 * Last drawn point in canvas pixels, written by penDown and penMoved.
	 */
	private int x_;

	private int y_;

	public WindowTestApplication()
	{
		super("OSC Pen Test Application");

		paintCanvas = new Canvas();
		paintCanvas.setBackground(Color.white);
		add(paintCanvas);

		// Bounds are set before the frame is shown, so it first appears at its final position and
		// size.
		setBounds(X0, Y0, WIDTH, HEIGHT);
		setVisible(true);
		setResizable(false);

		OSCPenEventManager.getInstance().addPenListener(this);
		OSCPenEventManager.getInstance().addPenConnectionListener(this);

		// A false return only shows a dialog; the window stays open but receives nothing.
		if (!OSCPenEventManager.getInstance().registerWithServer(SERVER_IP,
				SERVER_PORT, CLIENT_IP, CLIENT_PORT, appID, "*"))
		{
			JOptionPane.showMessageDialog(this,
					"Could not register to server...");
		}
		else
		{
			System.err.println("connected...");
		}
	}

	public static void main(String args[])
	{
		final WindowTestApplication app = new WindowTestApplication();

		app.addWindowListener(new WindowAdapter()
		{

			@Override
			public void windowClosing(WindowEvent e)
			{
				app.quit();
			}

		});
	}

	private void quit()
	{
		// Uses the same appID as registration, and must run before System.exit ends the process.
		OSCPenEventManager.getInstance().unregisterWithServer(appID);

		System.exit(0);
	}

	@Override
	public void penDown(PenEvent event)
	{
		x_ = (int) Math.round(event.getX());
		y_ = (int) Math.round(event.getY());

		if (event.getPenID().startsWith("ANOTO_"))
		{
			// Scales the raw coordinate to the canvas, e.g. x = 2775 on a 600-pixel-wide canvas
			// gives round(0.5 × 600) = 300.
			x_ = Math.round((x_ / 5550.f) * paintCanvas.getWidth());
			y_ = Math.round((y_ / 7920.f) * paintCanvas.getHeight());
		}

		// The COM offset is applied after any ANOTO_ scaling, so a pen ID matching both is scaled
		// and then shifted.
		if (event.getPenID().contains("COM"))
		{
			x_ -= OFFSET_X;
			y_ -= OFFSET_Y;
		}
	}

	@Override
	public void penEnteredProximity(PenEvent event)
	{}

	@Override
	public void penExitedProximity(PenEvent event)
	{}

	@Override
	public void penHovered(PenEvent event)
	{}

	@Override
	public void penMoved(PenEvent event)
	{
		int x = (int) Math.round(event.getX());
		int y = (int) Math.round(event.getY());

		if (event.getPenID().startsWith("ANOTO_"))
		{
			// The anoto driver sends raw coordinate so we need to transform
			// them.
			x = Math.round((x / 5550.f) * paintCanvas.getWidth());
			y = Math.round((y / 7920.f) * paintCanvas.getHeight());
		}

		// In the first-point branch the COM offset is not applied to the stored point.
		if (x_ == -1 && y_ == -1)
		{
			x_ = x;
			y_ = y;
		}
		else
		{
			if (event.getPenID().contains("COM"))
			{
				x -= OFFSET_X;
				y -= OFFSET_Y;
			}

			// The graphics context is taken fresh on each event and draws straight onto the
			// canvas, so nothing is kept for a later repaint.
			Graphics2D g = (Graphics2D) paintCanvas.getGraphics();

			// Dot diameter grows with pressure, e.g. pressure 300 gives 6 pixels and pressure 400
			// gives 8.
			final int size = (int) ((float) event.getPressure() * 0.02);

			g.fillOval(x - size / 2, y - size / 2, size, size);

			// Only dots smaller than 8 pixels are joined to the previous point by a line; heavier
			// strokes are drawn as overlapping dots alone.
			if (size < 8)
				g.drawLine(x_, y_, x, y);

			g.dispose();

			x_ = x;
			y_ = y;
		}
	}

	@Override
	public void penUp(PenEvent event)
	{}

	@Override
	public void penConnected(PenEvent event)
	{}

	@Override
	public void penDisconnected(PenEvent event)
	{}
}
