/*
 * Wraps one EPS drawing held in its own temporary file. Each constructor first reserves a file
 * under a unique name, then attaches an EpsGraphics canvas to it and may draw an image, a
 * component or a page's doc info. writeContentInWritter and getContent close the canvas, read the
 * file back and wrap its body in save and transform commands, with an extra rotation for landscape
 * pages, so it can be embedded in a larger PostScript file. Callers draw first, then copy the
 * content, then delete the file.
 */
package fr.weldalor.insitu.paper.printing;

import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.paper.util.UnitConverter;

import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.ImageObserver;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import net.sf.epsgraphics.ColorMode;
import net.sf.epsgraphics.EpsGraphics;

public class EpsElement {
   
   private final static String DEFAULT_EPS_NAME = "eps_element";
   private static final String TMP_FOLDER = "res/tmp/";
   /**
    * Canvas size for every constructor except the page one, and the bound used by drawImage: 21.0
    * and 29.7 divided by UnitConverter.JAVA2DUNITS, truncated to int.
    */
   private static int A4_WIDTH = (int)(21.0/UnitConverter.JAVA2DUNITS);
   private static int A4_HEIGHT = (int)(29.7/UnitConverter.JAVA2DUNITS);
   
   /**
    * Set by createOutputStream before any canvas exists, so constructors can pass it to
    * EpsGraphics and readers can reopen the file.
    */
   private String path = null;
   private EpsGraphics epsGraphics = null;
   /**
    * Becomes true once the canvas has been closed for reading; it is never reset.
    */
   private boolean closed = false;
   /**
    * Changed only by the page constructor; the other constructors keep true, so their content gets
    * the portrait transform.
    */
   private boolean isportrait=true;
   
   //constructors
   //------------
   
   public EpsElement() throws IOException{
      // Reserves res/tmp/eps_element.eps, or the next free numbered variant, and leaves the canvas
      // blank.
      OutputStream os = createOutputStream(TMP_FOLDER+EpsElement.DEFAULT_EPS_NAME);
      if (os!=null)
         epsGraphics = new EpsGraphics(path, os, 0, 0, EpsElement.A4_WIDTH, EpsElement.A4_HEIGHT, ColorMode.COLOR_CMYK);
      else
         System.err.println("Error while creating the EpsElement, output stream not openend");   
   }
   
   /**
    * The file is named after the page number under res/tmp.
    */
   public EpsElement(PPage page) throws IOException{
      OutputStream os = createOutputStream(TMP_FOLDER+page.getNumber());
      if (os!=null){
         // The page paints in screen pixels, the EPS counts in points (1/72 inch): pixels are scaled to points.
         double toPoints = 72.0 / UnitConverter.getVirtualScreenResolution();
         // Example: at a resolution of 96, toPoints is 0.75, so a page 794 pixels wide gets a
         // canvas of round(595.5) = 596 points.
         epsGraphics = new EpsGraphics(path, os, 0, 0, (int)Math.round(page.getWidthInPixels()*toPoints), (int)Math.round(page.getHeightInPixels()*toPoints), ColorMode.COLOR_CMYK);
         // The scale is applied before any drawing, so the page and its components can draw in
         // pixel coordinates.
         epsGraphics.scale(toPoints, toPoints);
        isportrait= page.isPortrait(); 
         page.paintDocInfo(epsGraphics);
      }
      else
         System.err.println("Error while creating the EpsElement, output stream not openend"); 
   }
   
   /**
    * The EPS file is named from the image path plus ".eps". The image is scaled into width by
    * height at x, y.
    */
   public EpsElement(String imgpath,int x, int y, int width, int height)throws IOException{
      OutputStream os = createOutputStream(imgpath);
      if (os!=null){
         epsGraphics = new EpsGraphics(imgpath, os, 0, 0, EpsElement.A4_WIDTH, EpsElement.A4_HEIGHT, ColorMode.COLOR_CMYK);
         if (this.drawImage(imgpath, x, y, width, height))
            System.err.println("EpsElement succesfully created");
         else
            System.err.println("Error while creating the EpsElement, image import problem");
      }
      else
         System.err.println("Error while creating the EpsElement, output stream not openend");   
   }
   
   public EpsElement(String imgpath,int x, int y)throws IOException{
      OutputStream os = createOutputStream(imgpath);
      if (os!=null){
         epsGraphics = new EpsGraphics(imgpath, os, 0, 0, EpsElement.A4_WIDTH, EpsElement.A4_HEIGHT, ColorMode.COLOR_CMYK);
         // Uses the image's own size, read from two separate ImageIcon loads. A missing image
         // gives -1 there, and drawImage then reports it as not found.
         if (this.drawImage(imgpath, x, y, (new ImageIcon(imgpath)).getIconWidth(), (new ImageIcon(imgpath)).getIconHeight()))
            System.err.println("EpsElement succesfully created");
         else
            System.err.println("Error while creating the EpsElement, image import problem");
      }
      else
         System.err.println("Error while creating the EpsElement, output stream not openend");   
   }
   
   /**
    * Draws the substrate immediately, on an A4-sized canvas.
    */
   public EpsElement(PSubstrate pwidget)throws IOException{
      OutputStream os = createOutputStream(TMP_FOLDER+EpsElement.DEFAULT_EPS_NAME);
      if (os!=null){
         epsGraphics = new EpsGraphics(path, os, 0, 0, EpsElement.A4_WIDTH, EpsElement.A4_HEIGHT, ColorMode.COLOR_CMYK);
         if (this.drawPComponent(pwidget))
            System.err.println("EpsElement succesfully created");
         else
            System.err.println("Error while creating the EpsElement, image import problem");
      }
      else
         System.err.println("Error while creating the EpsElement, output stream not openend");
   }
   
   
   //getters
   //-------
   
   public String getContent() throws IOException{
      String tmp;
      // Builds the same wrapped text that writeContentInWritter streams, but returns it as a
      // String. The canvas is closed first, so nothing can be drawn after this call.
      close();
      closed = true;
      BufferedReader buf = new BufferedReader(new FileReader(path));
      StringBuilder sb = new StringBuilder("");
      try {
      if(buf!=null){
            sb.append("\n");
            sb.append("gsave\n");
            sb.append("0.0 0.0 0.0 1.0 scmykF\n");
            sb.append("-3.5 -6 translate\n");
            sb.append("gsave\n");
            sb.append("1.0 dup scale\n");
            sb.append("save 0.000 0.000 tr\n");
            sb.append("1.0132 1.0125 scale\n");
            if (isportrait)
               sb.append("0.000 rotate\n");
            else{
               sb.append("0.000 841.500 translate\n");
               sb.append("-90.000 rotate\n");
            }
            sb.append("gsave\n");
            sb.append("1.000 1.000 scale\n");
            sb.append("save\n");
 
            //Copy original ps file content -----------------------------------\
            // It has as begin a comment line and as end the word "showpage" //
            sb.append("%%BeginDocument: "+ getPath()+"\n");
            // Copying stops at a line exactly equal to "showpage", which is dropped along with
            // everything after it. Without such a line the whole file is copied.
            while ((tmp=buf.readLine())!=null && !tmp.equals("showpage")){
               sb.append(tmp+"\n");
            }
            sb.append("%%EndDocument\n");
            //-----------------------------------------------------------------/
  
            sb.append("restore\n");
            sb.append("restore\n");
            sb.append("grestore\n");
            sb.append("grestore\n");
            
      }
      } finally {
      buf.close();
      }
      buf = null;
      return sb.toString();
   }
   
   /**
    * A null list gives null and an empty list gives "". The capacity is the sum of the item
    * lengths, so a null item throws NullPointerException there.
    */
   public static String concatenateStrings(ArrayList<String> items) {
      // deal with special-case:  null or empty list:
      if (items == null) {
          return null;
      } else if (items.size()==0) {
          return "";
      }
      // calculate recommended capacity:
      int expectedSize = 0;
      for (String item : items) {
          expectedSize += item.length();
      }
      StringBuffer result = new StringBuffer(expectedSize);
      for (String item : items) {
          result.append(item);
      }
      return result.toString();
  }
   
   public String getPath(){
      return path;
   }

   public EpsGraphics getEpsGraphics(){
      return epsGraphics;
   }
   
   public static String getDEFAULT_EPS_NAME(){
      return EpsElement.DEFAULT_EPS_NAME;
   }
   
   public boolean isClosed(){
      return closed;
   }
   
   
   //public methods
   //--------------
   
   public void close() throws IOException{
      // Flushing before close pushes any buffered drawing into the file that is about to be read
      // back.
      epsGraphics.flush();
      epsGraphics.close();
   }
   
   /**
    * Removes the temporary file, then calls finalize, which is declared to throw Throwable; hence
    * the throws clause.
    */
   public void delete() throws IOException, Throwable{
       new File(path).delete();
       finalize();
   }
   
   
   //private methods
   //---------------
  
  private OutputStream createOutputStream(String epspath)throws IOException{
      // Tries epspath.eps, then epspath1.eps, epspath2.eps and so on until createNewFile reserves
      // a free name. For example, if res/tmp/3.eps exists, page 3 gets res/tmp/31.eps.
      path = epspath + ".eps";
      File file = new File(path);
      int i = 1;
      while(!file.createNewFile()){
         path = epspath + String.valueOf(i) + ".eps";
         file = new File(path);
         ++i;
      }
      return new FileOutputStream(file);
  }
  
  public boolean drawImage(String imgpath,int x, int y, int width, int height) throws IOException{
      // The image must fit inside the A4 canvas from its offset: x + width must not exceed
      // A4_WIDTH, and y + height must not exceed A4_HEIGHT.
      if (width+x<=EpsElement.A4_WIDTH && height+y<=EpsElement.A4_HEIGHT) {
         ImageIcon imgicon = new ImageIcon(imgpath);
         // ImageIcon reports -1 for a size it could not load, which is treated as a missing image.
         if (imgicon.getIconHeight()!=-1 && imgicon.getIconWidth()!=-1){
             Image img = imgicon.getImage();
             epsGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
             epsGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
             // The observer returns false, so it asks for no further image updates.
             ImageObserver obs = new ImageObserver(){
                public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {return false;}
             };
             // The whole source image is mapped to the box from (x, y) to (x + width, y + height),
             // so it is scaled to the requested size.
             epsGraphics.drawImage(img, x, y, x+width, y+height, 0, 0, imgicon.getIconWidth(),imgicon.getIconHeight(), obs);
             img.flush();
             img=null;
             return true;
         }
         else{
            System.err.println("Image not found");
            return false;
         }
      }
      else{
         System.err.println("Image dimension to big for A4 paper!");
         System.err.println("Maximum size is: height: "+EpsElement.A4_HEIGHT+" width: "+EpsElement.A4_WIDTH);
         return false;
      }
   }
  
  /**
   * Always returns true; any failure surfaces as an exception from printOnEps.
   */
  public boolean drawPComponent(PComponent pcomp)throws IOException{
    pcomp.printOnEps(epsGraphics);
    return true;
  }


  /**
   * Writes the wrapped EPS body directly into out, so a page's drawing becomes part of the
   * surrounding page template.
   */
  public void writeContentInWritter(BufferedWriter out) throws IOException {
    String tmp;
    // Closing here means every drawing call must come before this one.
    close();
    closed = true;
    BufferedReader buf = new BufferedReader(new FileReader(path));
    try {
    if(buf!=null){
          out.write("\n");
          out.write("gsave\n");
          out.write("0.0 0.0 0.0 1.0 scmykF\n");
          out.write("-3.5 -6 translate\n");
          out.write("gsave\n");
          out.write("1.0 dup scale\n");
          out.write("save 0.000 0.000 tr\n");
          out.write("1.0132 1.0125 scale\n");
          // Only landscape content is shifted and rotated by -90 degrees; portrait content gets a
          // zero rotation.
          if (isportrait)
             out.write("0.000 rotate\n");
          else{
             out.write("0.000 841.500 translate\n");
             out.write("-90.000 rotate\n");
          }
          out.write("gsave\n");
          out.write("1.000 1.000 scale\n");
          out.write("save\n");

          //Copy original ps file content -----------------------------------\
          // It has as begin a comment line and as end the word "showpage" //
          out.write("%%BeginDocument: "+ getPath()+"\n");
          // Same stop rule as getContent: the line equal to "showpage" and anything after it are
          // left out.
          while ((tmp=buf.readLine())!=null && !tmp.equals("showpage")){
             out.write(tmp+"\n");
          }
          out.write("%%EndDocument\n");
          //-----------------------------------------------------------------/

          out.write("restore\n");
          out.write("restore\n");
          out.write("grestore\n");
          out.write("grestore\n");
          
    }
    } finally {
    buf.close();
    }
    buf = null;
    
  }

}
