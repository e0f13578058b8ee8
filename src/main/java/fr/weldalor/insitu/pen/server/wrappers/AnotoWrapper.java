package fr.weldalor.insitu.pen.server.wrappers;

import fr.weldalor.insitu.janoto.AnotoDevice;
import fr.weldalor.insitu.janoto.AnotoPenManager;
import fr.weldalor.insitu.janoto.data.AnotoTypes;
import fr.weldalor.insitu.janoto.data.PenInfo;
import fr.weldalor.insitu.janoto.event.AnotoPenListener;
import fr.weldalor.insitu.janoto.exceptions.JAnotoLibraryNotLoadedException;
import fr.weldalor.insitu.pen.input.AnotoPage;
import fr.weldalor.insitu.pen.input.AnotoPen;
import fr.weldalor.insitu.pen.input.Pen;
import fr.weldalor.insitu.pen.server.dispatchers.PenEventDispatcher;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * The AnotoWrapper makes it possible to plugg Anoto Pen into the
 * Smart Notepad.
 * 
 * It wraps the JAnoto pen manager and handles the Singleton aspect
 * to be easily plugged into the NotepadServer.
 */
public class AnotoWrapper implements Wrapper, AnotoPenListener {

    /**
     * Source identifier for this wrapper. 
     */
    private static final String sourceID = "ANOTO_source";
    
    /**
     * Default proximity threshold value for simulation. 
     * @see #simulateHover(boolean)
     */
    public static final int DEFAULT_PROXIMITY_THRESHOLD = 5;
    
    /**
     * Unique instance of the wrapper. 
     */
    private static AnotoWrapper instance = null;
    
    /**
     * Instance of the pen manager.
     */
    private static AnotoPenManager pmg;
    
    /**
     * Did the bluetooth start properly for the pen manager. 
     */
    private static boolean pmgOK = true;
    
    /**
     * Whether hover events should be simulated.
     */
    private boolean simulateHover = false;
    
    /**
     * Distance threshold to simulate hover.
     * By default it is set to 5.
     */
    private int proximityThreshold = DEFAULT_PROXIMITY_THRESHOLD; 
    
    /**
     *  Getter of the instance.
     *  @return return an instance to talk to the ANOTO pen.
     *  If the bluetooth did not start properly, the function
     *  returns null. 
     */
    public static final AnotoWrapper getInstance() {
        // The single wrapper is created on the first call and reused afterwards, so the pen
        // manager is only started once per run.
        if (null == instance) {
            instance = new AnotoWrapper();
        }
        
        // pmgOK is false only when start failed in the constructor. The failed instance stays
        // cached, so every later call also returns null and start is never retried.
        if (pmgOK) {
            // Registration with the pen manager happens on every successful call, not only when
            // the instance is created.
            pmg.addListener(instance);
            return instance;
        }else {
            return null;
        }
    }
    
    /**
     * List of the dispatchers who want a copy of the data
     * fired by this wrapper.
     */
    private LinkedList<PenEventDispatcher> dispatchers;
    
    /**
     * Constructor of an AnotoWrapper. 
     */
    private AnotoWrapper() {
        // Requires the dispatchers
        dispatchers = new LinkedList<PenEventDispatcher>();
        
        // Kept in a static field so close and finalize reach the same manager that was started
        // here.
        pmg = AnotoPenManager.getInstance();
        try {
            pmg.start(); // Start bluetooth connection
        } catch (JAnotoLibraryNotLoadedException e) {
            e.printStackTrace();
            // The instance is still built and stored; getInstance turns this flag into a null
            // result.
            pmgOK = false;
        }
    }
    
    /**
     * Sets whether hover events should be simulated, using the
     * default proximity threshold.
     * @param b true to simulate hover
     */
    public void simulateHover(boolean b) {
        // The one-argument form also resets the threshold, dropping any value set earlier with the
        // two-argument form.
        simulateHover = b;
        proximityThreshold = DEFAULT_PROXIMITY_THRESHOLD; 
    }
    
    /**
     * Sets whether hover events should be simulated, using the
     * given proximity threshold.
     * @param b true to simulate hover
     * @param threshold Threshold value used to fire a hover event.
     */
    public void simulateHover(boolean b, int threshold) {
        // The threshold is stored as given; no range check is made.
        simulateHover = b;
        proximityThreshold = threshold;
    }
    
    /**
     * Add a dispatcher to this wrapper.
     * The new dispatcher will be kept as long as it isn't removed.
     * @param dispatcher the dispatcher to add.
     */
    @Override
    public void addDispatcher(PenEventDispatcher dispatcher) {
        // Null and already registered dispatchers are ignored, so each dispatcher receives exactly
        // one SourceAdded event.
        if (dispatcher == null || dispatchers.contains(dispatcher)) {
            return;
        }else {
            dispatchers.add(dispatcher);
            dispatcher.fireSourceAddedEvent(sourceID, System.currentTimeMillis());
        }
    }
    
    /**
     * Remove a dispatcher to this wrapper.
     * The dispatcher won't be notified from now on.
     * @param dispatcher the dispatcher to remove.
     */
    @Override
    public void removeDispatcher(PenEventDispatcher dispatcher) {
        // Only a registered dispatcher receives SourceRemoved; unknown or null ones are ignored.
        if (dispatcher == null || !dispatchers.contains(dispatcher)) {
            return;
        }else{
            dispatchers.remove(dispatcher);
            dispatcher.fireSourceRemovedEvent(sourceID, System.currentTimeMillis());
        }
    }
    
    /**
     * Remove all the dispatchers already existings.
     */
    @Override
    public void removeDispatchers() {
        // Unlike removeDispatcher, no SourceRemoved event is fired here.
        dispatchers.clear();
    }
    
    public String getSourceID() {
        return sourceID;
    }
    
    /**
     * Stop listening to the pen manager.
     */
    @Override
    public void close() {
        // Only unregisters this listener; the bluetooth connection started in the constructor is
        // stopped only in finalize.
        pmg.removeListener(this);
        //TODO Close the connection to the dongle? 
    }
    
    /**
     * Destroy the AnotoWrapper and stop the bluetooth connection.
     */
    @Override
    public void finalize() {
        try {
            pmg.stop();
        } catch (JAnotoLibraryNotLoadedException e) {
            e.printStackTrace();
        }
    }
    
    /* METHODS FOR THE ANOTO LIB */
    
    private Hashtable<AnotoDevice, AnotoPen> pens = new Hashtable<AnotoDevice, AnotoPen>();
    
    /**
     * One AnotoPen per device, created on first use, so the last position, force and page stored
     * by newCoordinate carry over to the following penUp.
     */
    private AnotoPen getPen(AnotoDevice anotoPen) {
        AnotoPen pen = pens.get(anotoPen);
        if (pen == null) {
            pen = new AnotoPen(anotoPen, this.getSourceID()); // Create an AnotoPen
            pens.put(anotoPen, pen);
        }
        return pen;
    }
    
    /**
     * Dropping the mapping means a later event for the same device starts with a fresh AnotoPen
     * that has no stored position.
     */
    private void removePen(AnotoDevice anotoPen) {
        Pen pen = pens.get(anotoPen);
        if (pen != null) {
            pens.remove(anotoPen);
        }
    }
    
    private Hashtable<String, AnotoPage> pages = new Hashtable<String, AnotoPage>(); 
    
    /**
     * Returns the page with the given name, creating it on first use.
     * @param pageName name of the page
     * @return the page for that name
     */
    private AnotoPage getPage(String pageName) {
        // Pages are cached by name, so every coordinate on the same page name shares one AnotoPage
        // object; entries are never removed.
        AnotoPage page = pages.get(pageName);
        if (page == null) {
            page = new AnotoPage(pageName);
            pages.put(pageName, page); // Add the page for later
        }
        return page;
    }
    
    /* ANOTO ACTIONS */
    
    @Override
    public void penConnected(AnotoDevice pen, long time) {
        // Fire a PenConnectedEvent to the PenEventDispatcher
        for (PenEventDispatcher dispatcher : new LinkedList<PenEventDispatcher>(dispatchers)) {
            // getPen is called inside the loop, so with no dispatchers no AnotoPen is created
            // here.
            dispatcher.firePenConnectedEvent(sourceID, getPen(pen), time);
        }
    }

    @Override
    public void penDisconnected(AnotoDevice pen, long time) {
        // Fire a PenDisconnectedEvent to the PenEventDispatcher
        for (PenEventDispatcher dispatcher : new LinkedList<PenEventDispatcher>(dispatchers)) {
            dispatcher.firePenDisconnectedEvent(sourceID, getPen(pen), time);
        }
        removePen(pen);
    }

    @Override
    public void penUp(AnotoDevice pen, long time, int penDownSeqNbr,
            boolean isSpcdGenerated) {
        // Transmit PenUp to the dispatcher
        AnotoPen lpen = getPen(pen); // Grab the pen that wants to take off
        // The pen-up callback carries no position, so the values stored by the last newCoordinate
        // are reported instead.
        for (PenEventDispatcher dispatcher : new LinkedList<PenEventDispatcher>(dispatchers)) {
            dispatcher.firePenUp(sourceID, lpen, time, 
                    lpen.getLastPage(),
                    lpen.getLastX(), lpen.getLastY(), 0, lpen.getLastForce());
        }
    }

    @Override
    public void penDown(AnotoDevice pen, long time, int penDownSeqNbr,
            boolean isSpcdGenerated) {
        // TODO Not enough information for a PenDown 
        AnotoPen lpen = getPen(pen); // Grab the pen that wants to talk
        for (PenEventDispatcher dispatcher : new LinkedList<PenEventDispatcher>(dispatchers)) {
            // penDown gives no page or coordinates; listeners get the real position from the first
            // newCoordinate that follows.
            dispatcher.firePenDown(sourceID, lpen, time, null, -1, -1, angle, 0);
        }
    }
    
    private static final int angle = 0;

    @Override
    public void newCoordinate(AnotoDevice pen, long time, String page, int x, int y,
            int imgSeqNbr, int force) {
        AnotoPen lpen = getPen(pen);
        AnotoPage lpage = getPage(page);
        
        // Stored before firing so that penUp can report where the stroke ended.
        lpen.setLastX(x);
        lpen.setLastY(y);
        lpen.setLastForce(force);
        lpen.setLastPage(lpage);
        
        for (PenEventDispatcher dispatcher : new LinkedList<PenEventDispatcher>(dispatchers)) {
            // The angle is always sent as 0 and imgSeqNbr is not forwarded.
            dispatcher.firePenMoved(sourceID, lpen, time, lpage, x, y, 0, force);
        }
    }

    /**
     * This and the remaining callbacks do nothing, so eraser, area, info, error, status, buffer
     * and battery events never reach the dispatchers.
     */
    @Override
    public void newEraserCoordinate(AnotoDevice pen, long time, String page, int x, int y,
            int imgSeqNbr, float dirX, float dirY) {
    }

    @Override
    public void penActionArea(AnotoDevice pen, long time, int penDownSeqNbr, int areaType,
            short areaValue) {
    }
    
    @Override
    public void penInfo(AnotoDevice pen, long time, PenInfo penInfo) {
    }

    @Override
    public void penError(AnotoTypes.PenErrorCode penError) {
    }
    
    @Override
    public void penDecodingStatus(AnotoDevice pen, long time, int imgSeqNbr,
            AnotoTypes.DecodingStatusType state) {
    }

    @Override
    public void reportBufferStatus(AnotoDevice pen, long time, int bufferStatus) {
    }
    
    @Override
    public void btDisconnected(AnotoDevice pen, long time, int reason) {
    }
    
    @Override
    public void cameraRestarted(AnotoDevice pen, long time, int restartTime) {
    }
    
    @Override
    public void penCongested(AnotoDevice pen, long time) {
    }

    @Override
    public void penStarted(AnotoDevice pen, long time) {
    }

    @Override
    public void penStartSend(AnotoDevice pen, long time) {
    }

    @Override
    public void penBatteryCritical(AnotoDevice pen, long time) {
    }

    @Override
    public void penBatteryWarning(AnotoDevice pen, long time) {
    }

}
