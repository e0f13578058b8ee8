/*
 * Shows a row of five picture icons and keeps one shared drawing mode, sending the selected mode
 * out as an OSC message whenever an icon is touched. The constructor builds the icons once, and
 * each one carries a DrawingMode value as its command. initLive then subscribes this substrate to
 * each icon's pen events. penDown, and penEntered through it, copies the touched icon's command
 * into the static MODE and calls submitUpdate. The instance counter pCount is static, so it
 * numbers the selectors across the whole program, and preload advances that same counter.
 */
package fr.weldalor.insitu.project.installation.substrates;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.components.PIconComponent;
import fr.weldalor.insitu.paper.pui.substrate.PSubstrate;
import fr.weldalor.insitu.project.installation.DrawingMode;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

public class PaysagesModeSelector extends PSubstrate implements PMotionEventListener, PEventListener {
    ////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////
    private static final transient String ICON_FILENAME = "res/icons/mode-icon.png";
    private static final transient String DESCRIPTION = "mode";
    private static final transient String ROOT_OSC_ADDRESS = "/mode";
    ////////////////////////////////////////////
    // Static data
    ////////////////////////////////////////////
    private static int pCount = 0;
    private int pInstance;
    /**
     * Static, so every selector reads and writes the same current mode; changing it in one
     * instance changes it for all of them.
     */
    public static transient int MODE = 0;

    private static transient String IMG_FOLDER = "./installation/img/";
    private static transient String EAU = IMG_FOLDER + "eau.jpg";
    private static transient String FEUILLE = IMG_FOLDER + "feuille.jpg";
    private static transient String VENT = IMG_FOLDER + "vent.jpg";
    private static transient String SOLEIL = IMG_FOLDER + "soleil.jpg";
    private static transient String RIEN = IMG_FOLDER + "rien.jpg";

    ////////////////////////////////////////////
    // Widget's data
    ////////////////////////////////////////////
    private PIconComponent eauSelector;
    private PIconComponent soleilSelector;
    private PIconComponent rienSelector;
    private PIconComponent feuilleSelector;
    private PIconComponent ventSelector;

    
    ////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////
    public PaysagesModeSelector() {
        super();
        // The counter is read right after it is incremented, so the first selector built gets the
        // address "/mode1".
        pCount++;
        pInstance = pCount;
        address = ROOT_OSC_ADDRESS + String.valueOf(pInstance);
        // The icons are created here, in the constructor, but they only start sending events to
        // this substrate once initLive has run.
        updateChilds();
    }

    @Override
    public void submitUpdate() {
        // The message carries two arguments: the literal "mode" and the name DrawingMode gives for
        // the current MODE value.
        OSCMessage mess = new OSCMessage();
        mess.setAddress(getOSCAddress());
        mess.addArgument("mode");
        mess.addArgument(DrawingMode.getNameFromMode(MODE));
        CommunicationManager.sendMessage(mess);
    }

    private void updateChilds() {
        // Splits the width into five equal columns of 0.2 and indents each icon by 0.01. This
        // gives x origins 0.01, 0.21, 0.41, 0.61 and 0.81, each 0.19 wide, so a 0.01 gap stays
        // between neighbours. Every icon spans y 0.1 to 0.9.
        double nb = 5.0;
        double width = (1.0/nb);
        double height = 0.8;
        double offset=0.01;
        Rectangle2D b = new Rectangle2D.Double(offset,0.1,width-offset,height);

        eauSelector = new PIconComponent(this,EAU);
        eauSelector.setCommande(DrawingMode.EAU);
        eauSelector.setScalableShapeinMM(b);
        addChild(eauSelector);

        soleilSelector = new PIconComponent(this,SOLEIL);
        soleilSelector.setCommande(DrawingMode.SOLEIL);
        b = new Rectangle2D.Double(width+offset, 0.1, width-offset, height);
        soleilSelector.setScalableShapeinMM(b);
        addChild(soleilSelector);

        ventSelector = new PIconComponent(this,VENT);
        ventSelector.setCommande(DrawingMode.VENT);
        b = new Rectangle2D.Double(2.0*width+offset,0.1,width-offset,height);
        ventSelector.setScalableShapeinMM(b);
        addChild(ventSelector);

        feuilleSelector = new PIconComponent(this,FEUILLE);
        feuilleSelector.setCommande(DrawingMode.FEUILLE);
        b = new Rectangle2D.Double(3.0*width+offset,0.1,width-offset,height);
        feuilleSelector.setScalableShapeinMM(b);
        addChild(feuilleSelector);

        rienSelector = new PIconComponent(this,RIEN);
        rienSelector.setCommande(DrawingMode.RIEN);
        b = new Rectangle2D.Double(4.0*width+offset,0.1,width-offset,height);
        rienSelector.setScalableShapeinMM(b);        
        addChild(rienSelector);
    }

    
    ////////////////////////////////////////////
    // PSubstrate implementation
    ////////////////////////////////////////////
    @Override
    public void initLive() {
        super.initLive();
        // Only icon children are subscribed, so any other child added later would not change the
        // mode.
        for (PComponent comp : this.getChildren()) {
            if (comp instanceof PIconComponent) {
                comp.addPMotionEventListener(this);
                comp.addPEventListener(this);
            }
        }
    }

    @Override
    public void preload() {
        // Advances the shared counter without building any icons, which shifts the address number
        // of the next selector constructed.
        pCount++;
    }

    @Override
    public String getOSCAddress() {
        return "/paysages";
    }

    // ---------------------------------------------------
    // Interface method and some static method
    // ---------------------------------------------------
    public static String getDescription() {
        return DESCRIPTION;
    }

    public static ImageIcon getThumbIcon() {
        return new ImageIcon(ICON_FILENAME);
    }

    @Override
    public void paintOnScreen(Graphics g) {
        // Children paint in the order they were added, left to right.
        for(PComponent comp : this.getChildren())
            comp.paintOnScreen(g);

    }

    @Override
    public void penMoved(PEvent e) {
    }

    @Override
    public void penEntered(PEvent e) {
        // Sliding the pen onto an icon selects it just as pressing on it does.
        penDown(e);
    }

    @Override
    public void penExited(PEvent e) {
    }

    @Override
    public void penDown(PEvent e) {
        if (e.getSource() instanceof PIconComponent){
            PIconComponent comp = (PIconComponent) e.getSource();
            // MODE is only assigned when it differs, but submitUpdate still runs on every touch,
            // so pressing the current mode again resends it.
            if(MODE !=comp.getCommande()){
                MODE = comp.getCommande();
            }
            submitUpdate();
        }
    }

    @Override
    public void penUp(PEvent e) {
    }

    @Override
    public void penTapped(PEvent e) {
    }

    @Override
    public void penDoubleTapped(PEvent e) {
    }
}
