/*
 * Builds a PostScript print file by filling in fixed A4 templates. Text is copied line by line
 * from the document template until a line contains PAGES, and each page is written in place of
 * that line. Each page comes from a portrait or landscape page template in which three anchors are
 * filled in order: ASCIITEXT gets the pattern identifier in hex, EPSELEMENTS gets the page drawing
 * rendered through EpsElement, and ANOTOPATTERN gets the dot orientations row by row. createEps
 * returns a stream over the finished file, and printDocument sends that stream to a PostScript
 * print service the user picks.
 */
package fr.weldalor.insitu.paper.printing;

import fr.weldalor.insitu.paper.pattern.AnotoPattern;
import fr.weldalor.insitu.paper.pattern.AnotoPatternManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class EpsCreator {
  
  
  /**
   * Templates are opened as relative paths, so they resolve against the process working directory.
   */
  private static final String TEMPLATE_DOCUMENT_A4 = "res/templates/Anoto_A4_document.eps";
  private static final String TEMPLATE_PAGE_PORTRAIT_A4 = "res/templates/Anoto_A4_page_portrait.eps";
  private static final String TEMPLATE_PAGE_LANDSCAPE_A4 = "res/templates/Anoto_A4_page_landscape.eps";
  /**
   * Anchors are found with indexOf, so any line that merely contains the word matches, not only a
   * line equal to it.
   */
  private static final String ANOTO_PATTERN_ANCHOR = "ANOTOPATTERN";
  private static final String ASCIITEXT_ANCHOR =  "ASCIITEXT";
  private static final String PAGE_ANCHOR = "PAGES";
  private static final String EPSELEMENTS_ANCHOR = "EPSELEMENTS";
  private static final String EMPTY_PAGE_SIGNATURE = "";
  
  
  /**
   * Holds no state; every method here is static.
   */
  public EpsCreator(){
        
  }


  /**
   * Writes the whole document into filename and reopens it for reading, so the caller gets the
   * finished PostScript as a stream. The file is marked for removal at JVM exit.
   */
  public static InputStream createEps(PDocument doc, String filename) throws IOException{
    System.err.println("creating ps for PDocument "+filename);
    File f = new File(filename);
    f.deleteOnExit();
    BufferedWriter out = new BufferedWriter(new FileWriter(filename));
    BufferedReader inDoc = null;
    try {
    inDoc = new BufferedReader(new FileReader(TEMPLATE_DOCUMENT_A4));
    String line = null;
    
    //processing PostScript document
    while((line=inDoc.readLine())!=null && (line.indexOf(PAGE_ANCHOR)==-1)){      
      out.write(line+"\n");
    }
    // Reached when no template line contains PAGES: the output is then a plain copy of the
    // template with no pages in it.
    if (line==null) {
      out.close();
      inDoc.close();
      return new FileInputStream(filename);
    }
    
    //processing PPages
    PPage page=null;
    // The PAGES line itself is never written, because the loop above stopped on it and the next
    // read moves past it. Pages 0 to getChildrenCount()-1 take its place, in index order.
    for(int count=0;count<doc.getChildrenCount();count++){
      System.err.println("creating page "+ (count+1) + " of "+ doc.getChildrenCount());
       page = doc.getPage(count);
       writePageAndPattern(out,page); 
    }
    
    //rest of document
    while((line=inDoc.readLine())!=null){
      out.write(line+"\n");
    }
    
    
    // The writer must be closed before the FileInputStream is opened, or buffered text would still
    // be missing from the file being read.
    out.close();
    inDoc.close();
    
    
    return new FileInputStream(filename);
    } finally {
      // After a normal return these closes have no effect; they matter when a write or read throws
      // part way.
      out.close();
      if (inDoc != null) inDoc.close();
    }
  }
  
  /**
   * Same template pass as the document version, but exactly one page is written in place of the
   * PAGES line.
   */
  public static InputStream createEps(PPage page, String filename) throws IOException{
    System.err.println("creating ps for Ppage");
    File f = new File(filename);
    f.deleteOnExit();
    BufferedWriter out = new BufferedWriter(new FileWriter(filename));
    BufferedReader inDoc = null;
    try {
    inDoc = new BufferedReader(new FileReader(TEMPLATE_DOCUMENT_A4));
    String line = null;
    
    //processing PostScript document
    while((line=inDoc.readLine())!=null && (line.indexOf(PAGE_ANCHOR)==-1)){      
      out.write(line+"\n");
    }
    if (line==null) {
      out.close();
      inDoc.close();
      return new FileInputStream(filename);
    }
    System.err.println("creating page "+ (page.getNumber()) );
    writePageAndPattern(out,page); 
    
    //rest of document
    while((line=inDoc.readLine())!=null){
      out.write(line+"\n");
    }
    
    
    out.close();
    inDoc.close();
    
    
    return new FileInputStream(filename);
    } finally {
      out.close();
      if (inDoc != null) inDoc.close();
    }
  }
  
  
  
  /**
   * Copies one page template into out and fills its anchors, which must appear in the order
   * ASCIITEXT, EPSELEMENTS, ANOTOPATTERN. Returns false as soon as one is not found; by then the
   * lines read so far are already written to out.
   */
  private static boolean writePageAndPattern(BufferedWriter out, PPage page) throws FileNotFoundException,
      IOException {
    String line;
    int index = -1; 
    ArrayList<Short> row;
    
    //take the right template according to page orientation
    BufferedReader inPage;
    // Orientation only picks the template; the matching rotation of the drawn content is done by
    // EpsElement from the same page.
    if (page.isPortrait()){
      inPage = new BufferedReader(new FileReader(TEMPLATE_PAGE_PORTRAIT_A4));
    }
    else{
      inPage = new BufferedReader(new FileReader(TEMPLATE_PAGE_LANDSCAPE_A4));
    }
    
    try {
    // The pattern is built once per page because both the ASCIITEXT and the ANOTOPATTERN steps use
    // it; a null pattern still yields a page, without identifier or dots.
    AnotoPattern pattern = AnotoPatternManager.createPatternFromPage(page);
    //processing pattern postscript til "ASCIITEXT_ANCHOR" to insert ascii representation of page
    while((line=inPage.readLine())!=null && (index=line.indexOf(ASCIITEXT_ANCHOR))==-1){      
      out.write(line+"\n");
    }
    if (line==null) {
      inPage.close();
      return false;
    }
    // The anchor line is kept but spliced: text before the anchor, the replacement, then text
    // after it. For "% ASCIITEXT x" and identifier "A1" this gives "% 4131 x".
    out.write(line.substring(0,index));
    if (pattern!=null)
      out.write(EpsCreator.createASCIIRepresentation(pattern.getIdentifier()));
    else
      out.write(EMPTY_PAGE_SIGNATURE);
    out.write(line.substring(index+ASCIITEXT_ANCHOR.length())+"\n");
    
    //processing pattern postscript until"EPSELEMENTS_ANCHOR" to insert page content
    while((line=inPage.readLine())!=null && (index=line.indexOf(EPSELEMENTS_ANCHOR))==-1){
      out.write(line+"\n");
    }
    if (line==null) {
      inPage.close();
      return false;
    }
    
    // Drawing is done into a temporary EPS file, which is read back into out and then removed.
    EpsElement eps = page2EpsElement(page);
    try{
    eps.writeContentInWritter(out);
    }catch(Exception e){
          // A failure while copying the drawing is reported in a dialog, and the page is still
          // finished; only the drawing is missing or cut off.
          JFrame frame = new JFrame("Error");
          JOptionPane.showMessageDialog(frame, "Try to print again..., if still not working redcue the image file sizes",
          "Printing Error", JOptionPane.ERROR_MESSAGE);
  }
    try {
       // delete declares Throwable, so it must be caught here to keep the template pass going.
       eps.delete();
    } catch (Throwable e) {
       e.printStackTrace();
    }
          
    //processing pattern postscript until"ANOTO_PATTERN_ANCHOR" to insert pattern data as shapes
    while((line=inPage.readLine())!=null && (index=line.indexOf(ANOTO_PATTERN_ANCHOR))==-1){
      out.write(line+"\n");
    }
    if (line==null) {
      inPage.close();
      return false;
    }
    
    // write all pattern points to postscript
    // --------------------------------------
    if (pattern!=null){
      // Each row becomes one line: a parenthesised string of orientation letters followed by n. A
      // row LEFT, UP, EMPTY, DOWN gives "(lu d) n".
      for (int i=0;i<pattern.getRowCount();i++){
        row = pattern.getRowOrientations(i);
        out.write("(");
        for (int j=0;j<row.size();j++){
          out.write(EpsCreator.getCharRepresentation(row.get(j)));
        }
        out.write(") n\n");
      }
    }
    //end transferring pattern data
    
    //processing rest of pattern postscript
    while((line=inPage.readLine())!=null){
      out.write(line+"\n");
    }
    
    inPage.close();
    return true;
    } finally {
      inPage.close();
    }
  }

  /**
   * Wraps the page drawing in an EpsElement, whose constructor already paints the page doc info.
   */
  private static EpsElement page2EpsElement(PPage page) throws IOException{
    EpsElement eps = new EpsElement(page);
    
    ArrayList<PComponent> comps = new ArrayList(page.getChildren());
    // Reversing a copy leaves the page's own child list untouched; the last child is drawn first,
    // so earlier children are painted over later ones.
    Collections.reverse(comps);
    
    
    for(PComponent pcomp:comps){
      if (pcomp!=null){
        eps.drawPComponent(pcomp);
      }
    }
    
    return eps;
  }
  
 
  
  /**
   * Unboxes the Short, so the cases compare the AnotoPattern constants. Any other value yields an
   * empty string, which makes the row string shorter.
   */
  private static String getCharRepresentation(Short pointOrientation){
    switch (pointOrientation){
    case AnotoPattern.EMPTY: return " ";
    case AnotoPattern.LEFTPOINT: return "l";
    case AnotoPattern.RIGHTPOINT: return "r";
    case AnotoPattern.UPPOINT: return "u";
    case AnotoPattern.DOWNPOINT: return "d";
    default: return "";
    }
  }
  
  
  /**
   * Joins the hex code of each char without padding: "AB" gives "41" + "42" = "4142", and a char
   * below 0x10 gives a single digit.
   */
  private static String createASCIIRepresentation(String text) {
    StringBuffer s = new StringBuffer();
    for (int i=0;i<text.length();i++){
      s.append(Integer.toHexString(text.charAt(i)));
    }
    return s.toString();
  }
  
  
  /**
   * Asks the user for a PostScript print service, then prints the document as an EPS file written
   * to epsfile. The request carries the document media size.
   */
  public static void printDocument(PDocument doc, String epsfile){
    DocFlavor flavor = DocFlavor.INPUT_STREAM.POSTSCRIPT;
    PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
    // NOTE: MediaSizeName redundant with PageFormat, Pageable settings?
    aset.add(doc.getMediaSize().getMediaSizeName()  );
    // At least one PostScript service is required because the first one is preselected. If none is
    // found, a message is shown and nothing is printed.
    PrintService[] pservices = PrintServiceLookup.lookupPrintServices(flavor, null);
    if (pservices.length == 0) {
       JOptionPane.showMessageDialog(null, "No PostScript printer found",
          "Printing Error", JOptionPane.ERROR_MESSAGE);
       return;
    }
    // The dialog is placed at 200,200 with the first service preselected. A null result means the
    // user cancelled, and nothing is printed.
    PrintService printService = ServiceUI.printDialog(
       null, 200, 200, pservices, pservices[0], flavor, aset);
    if (printService != null) {
       DocPrintJob pj = printService.createPrintJob();
       try {
         // The EPS file is written only after a service is chosen. Errors while writing or
         // printing are printed to stderr and not rethrown.
         Doc d = new SimpleDoc(createEps(doc,epsfile), flavor, null);
         pj.print(d, aset);
       }
       catch (Exception e) {
         System.err.println(e.toString());
       }
    }
 }

/**
 * Sends documents and pages to their own overloads; any other component gives null and no file is
 * written.
 */
public static InputStream createEps(PComponent comp, String tmpPrintFile) throws IOException {
   if (comp instanceof PDocument)
      return createEps((PDocument)comp,tmpPrintFile);
   if (comp instanceof PPage)
      return createEps((PPage)comp,tmpPrintFile);
   return null;
}

}
