package fr.weldalor.insitu.pen.server.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * Separate window that draws the strokes it is given. The close button is ignored, so it stays
 * open until closed in code.
 */
public class VirtualPage extends JDialog implements ActionListener
{				
	public static final int PAGE_WIDTH = 500;
	public static final int PAGE_HEIGHT = 600;
	
	private	MousePanel mousePanel; // our component onto which we draw the strokes
	
	// our class for drawing the strokes
	class MousePanel extends JPanel
	{
		/**
		 * Each inner list is one stroke, and consecutive points are joined by segments.
		 */
		private LinkedList<LinkedList<Point>> strokes = new LinkedList<LinkedList<Point>>();
		
		// add a stroke to the component
		public void addStroke(LinkedList<Point> stroke) { strokes.add(stroke); }
		/**
		 * Repaints at once. addStroke does not repaint, so a new stroke appears only on the next
		 * paint.
		 */
		public void clear()
		{
			strokes.clear();
			repaint();
		}
	
		// the method that draws the strokes
		public void paint(Graphics g)
		{
			// initialise our Graphics2D object
			Graphics2D g2 = (Graphics2D) g;
			// Painted first so the background is cleared before the strokes are drawn on top.
			super.paint(g);
			g2.setStroke(new BasicStroke(2));// the line thickness
	
			// draw the strokes
			for (LinkedList<Point> stroke : strokes)
				for (int i=0; i<stroke.size(); i++)
					if (i>0)
					{
						// Segments start at the second point, so a stroke with fewer than two
						// points draws nothing.
						Point p1 = stroke.get(i-1); // the previous screenpoint
						Point p2 = stroke.get(i); // the current screenpoint
						g2.drawLine(p1.x, p1.y, p2.x, p2.y);
					}
		}	
	}
  
	public VirtualPage(JFrame parent)
	{
    	// With no owner frame, the parent is used only to place the window.
    	super((Frame) null, "Virtual Page");
    	
    	//Set up the menu bar.
        JMenuBar menuBar = new JMenuBar();
        this.setJMenuBar(menuBar);
   
        //Set up the clear button.
        JButton btn = new JButton("Clear");
        btn.addActionListener(this);
        menuBar.add(btn);
		
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		setBackground(Color.WHITE);
	
		// place the viewer to the right of the parent window
		setBounds((int) parent.getBounds().getMaxX() + 5, (int) parent.getBounds().getY() - 4, PAGE_WIDTH, PAGE_HEIGHT);

		// add our panel onto which we draw the strokes
		mousePanel = new MousePanel();
		add(mousePanel);
		
		setVisible(true);
	}
  
	// mouse
	public void addMouseListener(MouseListener l) { mousePanel.addMouseListener(l); }
	/**
	 * Both listener methods are overridden to attach to the panel, so mouse coordinates are
	 * relative to the drawing area and not to the dialog or its menu bar.
	 */
	public void addMouseMotionListener(MouseMotionListener l) { mousePanel.addMouseMotionListener(l); } 
	// drawing
	public void addStroke(LinkedList<Point> stroke) { mousePanel.addStroke(stroke); }
	public void clear() { mousePanel.clear(); }
	
    public void actionPerformed(ActionEvent e)
    {
    	clear();
    }

}
