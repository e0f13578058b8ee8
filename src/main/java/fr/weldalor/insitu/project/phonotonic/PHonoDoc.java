/*
 * Builds a fixed paper layout of pen-operated widgets and gives each widget the address its
 * actions are sent on. The constructor asks the superclass for an A4 document of NBPAGES*NBCOPY
 * pages and attaches a backing file. It then calls createSubstrates, which needs those pages to
 * exist already. Every page gets the same arrangement: a row of five numbered "/clip" buttons,
 * then three rows of two effect panels. Each panel is an on/off "status" button above a two-axis
 * or one-axis slider that shares the button's address, with all positions and sizes in
 * millimetres.
 */
package fr.weldalor.insitu.project.phonotonic;

import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;

import javax.print.attribute.standard.MediaSize;

/**
 * Defines the structure of the document used to embed the keystrokes in the GetPhono language.
 * The document constructor add each control element (button and slider) at its proper location.
 */
public class PHonoDoc extends PDocument {
	/**
	 * With NBCOPY this sets the page count passed to the superclass, 3 * 4 = 12 pages, which
	 * createSubstrates reaches as indices 0 to 11.
	 */
	private static final int NBPAGES = 3;
	private static final int NBCOPY = 4;
	
	public PHonoDoc() {
		 super(true, MediaSize.ISO.A4, 1, NBPAGES*NBCOPY, true);
		 
		 // Set the substrate file for the document
		 File f = new File("./sheets/stylotonic.pdoc");
		 // The file is created empty only when it is missing. An IOException is printed and
		 // setFile still runs with the same File. The path resolves against the working directory.
		 if (! f.exists())
			 try {f.createNewFile();} catch (IOException e)
			 {e.printStackTrace();}
		 setFile(f);
		 
		 // Must run after super() has allocated the pages, because it fetches each one by index.
		 createSubstrates();
	 }

	 /**
	  * Create the substrates for every page of the document.
	  */
	 private void createSubstrates() {
		 // Width of each slider panel in mm. X1 puts the right-hand column 30 mm past the end of a
		 // left panel: 10 + 80 + 30 = 120.
		 double biWidth = 80;
		 double X0 = 10;
		 double X1 = X0 + biWidth + 30;
		 double x=0;
		 double y=0;
		 double w=0;
		 double h=0;
		 double Y_line = 0;
		 
		 for (int copy = 0 ; copy < NBCOPY ; copy++)
			 for (int i = 0;i<NBPAGES;i++) {
				 // For example, copy 2, page 1 gives page 7.
				 PPage p = getPage(i+copy*NBPAGES);
				 p.enableSoundWidget(false);
				 // Clip row: five 20x10 buttons, each 42.5 mm after the previous one, so they
				 // start at x = 10, 52.5, 95, 137.5 and 180, and the last ends at 200.
				 x=X0;
				 y=10;
				 h=10;
				 w=20;
				 //clip
				 PPhonoButton but = new PPhonoButton();
				 but.setParent(p);
				 p.addChild(but);
				 Rectangle2D bounds = new Rectangle2D.Double(x,y,w,h);
				 but.setShapeInMM(bounds);
				 but.setAddress("/clip");
				 // PPhonoButton.sendValue sends any message other than "status" as an integer, so
				 // these buttons send 1 to 5.
				 but.setMess("1");
				 x = x+w+22.5;
				 but = new PPhonoButton();
				 but.setParent(p);
				 p.addChild(but);
				 bounds = new Rectangle2D.Double(x,y,w,h);
				 but.setShapeInMM(bounds);
				 but.setAddress("/clip");
				 but.setMess("2");
				 x = x+w+22.5;
				 but = new PPhonoButton();
				 but.setParent(p);
				 p.addChild(but);
				 bounds = new Rectangle2D.Double(x,y,w,h);
				 but.setShapeInMM(bounds);
				 but.setAddress("/clip");
				 but.setMess("3");
				 x = x+w+22.5;
				 but = new PPhonoButton();
				 but.setParent(p);
				 p.addChild(but);
				 bounds = new Rectangle2D.Double(x,y,w,h);
				 but.setShapeInMM(bounds);
				 but.setAddress("/clip");
				 but.setMess("4");
				 x = x+w+22.5;
				 but = new PPhonoButton();
				 but.setParent(p);
				 p.addChild(but);
				 bounds = new Rectangle2D.Double(x,y,w,h);
				 but.setShapeInMM(bounds);
				 but.setAddress("/clip");
				 but.setMess("5");
				 
				 //Filtre
				 x=X0;
				 // First panel row: the header button sits at y = 30 and its slider starts
				 // directly below at y = 40, filling a square of 80x80 that ends at 120.
				 Y_line=30;
				 y=Y_line;
				 w=20;
				 h=10;
				 but = new PPhonoButton();
				 but.setParent(p);
				 p.addChild(but);
				 bounds = new Rectangle2D.Double(x,y,w,h);
				 but.setShapeInMM(bounds);
				 but.setAddress("/filtre");
				 but.setMess("status");
				 // Adding the button height places the slider flush under its button.
				 y+=h;
				 w=biWidth;
				 h=w;
				 PPhonoBiSlider bis = new PPhonoBiSlider();
				 bis.setParent(p);
				 p.addChild(bis);
				 bounds = new Rectangle2D.Double(x,y,w,h);
				 bis.setShapeInMM(bounds);
				 bis.setAddress("/filtre");
				 
				//Delay
				 x=X1;
				 y=Y_line;
				 w=20;
				 h=10;
				 but = new PPhonoButton();
				 but.setParent(p);
				 p.addChild(but);
				 bounds = new Rectangle2D.Double(x,y,w,h);
				 but.setShapeInMM(bounds);
				 but.setAddress("/delay");
				 but.setMess("status");
				 y+=h;
				 w=biWidth;
				 h=w;
				 bis = new PPhonoBiSlider();
				 bis.setParent(p);
				 p.addChild(bis);
				 bounds = new Rectangle2D.Double(x,y,w,h);
				 bis.setShapeInMM(bounds);
				 bis.setAddress("/delay");
				 
				//Reson
				 x=X0;
				 // The second row starts 10 mm below the first panel's bottom: 30 + 80 + 10 + 10 =
				 // 130, so its sliders span 140 to 220.
				 Y_line=30+biWidth+10+10;
				 y=Y_line;
				 w=20;
				 h=10;
				 but = new PPhonoButton();
				 but.setParent(p);
				 p.addChild(but);
				 bounds = new Rectangle2D.Double(x,y,w,h);
				 but.setShapeInMM(bounds);
				 but.setAddress("/reson");
				 but.setMess("status");
				 y+=h;
				 w=biWidth;
				 h=w;
				 bis = new PPhonoBiSlider();
				 bis.setParent(p);
				 p.addChild(bis);
				 bounds = new Rectangle2D.Double(x,y,w,h);
				 bis.setShapeInMM(bounds);
				 bis.setAddress("/reson");
				 
				//Reverb
				 x=X1;
				 y=Y_line;
				 w=20;
				 h=10;
				 but = new PPhonoButton();
				 but.setParent(p);
				 p.addChild(but);
				 bounds = new Rectangle2D.Double(x,y,w,h);
				 but.setShapeInMM(bounds);
				 but.setAddress("/reverb");
				 but.setMess("status");
				 y+=h;
				 w=biWidth;
				 h=w;
				 bis = new PPhonoBiSlider();
				 bis.setParent(p);
				 p.addChild(bis);
				 bounds = new Rectangle2D.Double(x,y,w,h);
				 bis.setShapeInMM(bounds);
				 bis.setAddress("/reverb");
				 
				//Disto
				 x=X0;
				 // Uses the y and h left over from the Reverb slider (140 and 80), giving 230, so
				 // reordering or resizing the blocks above moves this row. Its one-axis sliders
				 // are 30 mm tall and end at 270, inside the 297 mm A4 height.
				 Y_line=y+h+10;
				 y=Y_line;
				 w=20;
				 h=10;
				 but = new PPhonoButton();
				 but.setParent(p);
				 p.addChild(but);
				 bounds = new Rectangle2D.Double(x,y,w,h);
				 but.setShapeInMM(bounds);
				 but.setAddress("/disto");
				 but.setMess("status");
				 y+=h;
				 w=biWidth;
				 h=30;
				 PPhonoSlider sli = new PPhonoSlider();
				 sli.setParent(p);
				 p.addChild(sli);
				 bounds = new Rectangle2D.Double(x,y,w,h);
				 sli.setShapeInMM(bounds);
				 sli.setAddress("/disto");
				 
				//Volume
				 x=X1;
				 // Reusing Y_line keeps the right-hand panel level with the Disto panel.
				 y=Y_line;
				 w=20;
				 h=10;
				 but = new PPhonoButton();
				 but.setParent(p);
				 p.addChild(but);
				 bounds = new Rectangle2D.Double(x,y,w,h);
				 but.setShapeInMM(bounds);
				 but.setAddress("/volume");
				 but.setMess("status");
				 y+=h;
				 w=biWidth;
				 h=30;
				 sli = new PPhonoSlider();
				 sli.setParent(p);
				 p.addChild(sli);
				 bounds = new Rectangle2D.Double(x,y,w,h);
				 sli.setShapeInMM(bounds);
				 sli.setAddress("/volume");
			 }
	 }
}
