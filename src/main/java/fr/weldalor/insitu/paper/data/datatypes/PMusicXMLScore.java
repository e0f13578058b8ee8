/*
 * Keeps the path of a MusicXML score and the PDF path derived from it. The path can be set at
 * construction or through a setfile OSC command, which joins space-split string arguments back
 * into one path. A path is accepted only if it names an existing file ending in .xml. A change
 * event fires after a path is accepted.
 */
package fr.weldalor.insitu.paper.data.datatypes;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.apps.OSCApplication;
import fr.weldalor.insitu.paper.data.PData;
import fr.weldalor.insitu.paper.live.server.OSCManager;

import java.io.File;
import java.util.Date;

public class PMusicXMLScore extends PData {


    private String pdfPath;
    private String xmlPath;


    public PMusicXMLScore() {
        super();
        this.pdfPath ="";
        this.xmlPath = "";
        this.setDescription("MusicXmlScore");
    }

    /**
     * xmlPath is stored even if the file is missing, but pdfPath is derived only when the file
     * exists; otherwise pdfPath stays empty.
     */
    public PMusicXMLScore(String xmlPath) {
        this();
        this.xmlPath = xmlPath;
        if(new File(xmlPath).exists()) {
            this.pdfPath = createPdfPath(this.xmlPath);
        }
    }

    /**
     * String.replace changes every ".xml" in the path, not only the extension; "/scores/song.xml"
     * becomes "/scores/song.pdf".
     */
    private String createPdfPath(String xmlPath) {
        File pdf = new File(xmlPath.replace(".xml", ".pdf"));
        return pdf.getPath();
    }

    @Override
    public void processOSCMessage(Date messDate, OSCMessage mess, OSCApplication client) {
        if(mess!=null) {
            String[] addresses = OSCManager.getAddressElements(mess.getAddress());
            if(addresses.length==0) {
                // client can only modify
                String funName = OSCManager.getFunName(mess);
                Object[] args = OSCManager.getArgs(mess);
                if(funName.equals("setfile") && args.length >= 1) {
                    try {
                        String oldPath = xmlPath;
                        setXMLFile(args);
                        // Compares references, not text: the event fires whenever setXMLFile
                        // assigned a path, even one with the same text as before.
                        if(xmlPath != oldPath) {
                            fireDataChanged();
                        }
                    } catch (ClassCastException e) {
                        System.err.println("cannot convert to number");
                    }
                }
                else {
                    OSCMessage reply = new OSCMessage();
                    reply.setAddress("/data/"+this.getId());
                    reply.addArgument("error: PDATA Message "+funName+" not accepted by "+this);
                    client.sendOSCMessage(reply);
                }
            }
            else {
                System.err.println("Not valid OSC Message");
            }
        }
        else {
            System.err.println("Not valid OSC Message");
        }
    }

    /**
     * Joins the first argument with the string arguments that follow it, one space apart, and
     * stops at the first argument that is not a String. Example: ("my", "song.xml", 3) gives "my
     * song.xml". A non-String first argument throws ClassCastException, which processOSCMessage
     * catches.
     */
    protected static String args2path(Object[] args) {
        String path = (String)args[0];
        // deal with spaces in the filename
        for(int i=1; args.length>i && args[i].getClass()==String.class; i++) {
            path += " ";
            path += (String)args[i];
        }
        return path;
    }

    private void setXMLFile(Object[] args) {
        String path = args2path(args);
        // A rejected path leaves both xmlPath and pdfPath as they were.
        if(!new File(path).exists() || !path.endsWith(".xml")) {
            // error not valid musicxml file
            System.err.println("Not Valid path or file "+path);
            path = null;
        }
        if(path != null) {
            xmlPath = path;
            // create pdf path
            pdfPath = createPdfPath(xmlPath);
        }
    }

    public String getXMLFilePath() {
        return this.xmlPath;
    }
    public String getPDFFilePath() {
        return this.pdfPath;
    }
}
