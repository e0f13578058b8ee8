/*
 * Bridges a native pen streaming library to Java listeners through a single shared instance. The
 * static initializer loads the native libraries from the directory holding this class's code
 * source, builds the instance and, when loading worked, passes that directory to the native
 * initializer. The native side then reports pen events through the private callback methods, each
 * of which looks up or creates the AnotoDevice for the pen serial in connectedPens, updates its
 * state, and forwards the event to every registered listener in registration order. start and stop
 * require the libraries to have loaded.
 */
package fr.weldalor.insitu.janoto;

import fr.weldalor.insitu.janoto.data.AnotoTypes;
import fr.weldalor.insitu.janoto.data.PenInfo;
import fr.weldalor.insitu.janoto.event.AnotoPenListener;
import fr.weldalor.insitu.janoto.exceptions.JAnotoLibraryNotLoadedException;
import fr.weldalor.insitu.janoto.exceptions.JAnotoNotImplementedException;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * The Java representation of the native anoto technology services.
 * 
 */
public class AnotoPenManager {
	private LinkedList<AnotoPenListener> listeners = new LinkedList<AnotoPenListener>();
	/**
	 * Keyed by pen serial; entries are added by penConnected or lazily by getPen, and removed on
	 * disconnection or by stop. Hashtable rejects null keys, so a null pen id passed in from
	 * native code would throw.
	 */
	private Hashtable<String, AnotoDevice> connectedPens = new Hashtable<String, AnotoDevice>();
	
	public LinkedList<AnotoDevice> getConnectedDevices() {
		// Returns a fresh list copied from the map, so callers may change it without touching
		// connectedPens; the device objects themselves are shared, not copied.
		return new LinkedList<AnotoDevice>(connectedPens.values());
	}
	
	/* Implement singleton pattern. Reference to the single instance. */
	private static AnotoPenManager instance = null;

	/* Whether the native libraries were loaded successfully. */
	private static boolean libLoaded = false;
	
	/**
	 * Get the the singleton instance of this object.
	 * 
	 * @return the singleton instance
	 */
	public static AnotoPenManager getInstance() {
		// The static block creates the instance whether or not the native libraries loaded, so
		// callers learn of a load failure from start or stop rather than from this method.
		return instance;
	}

	/** Register a listener for JAnoto events */
	public void addListener(AnotoPenListener listener) {
		// A listener already present by equals is ignored, so each listener is notified at most
		// once per event.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}
	
	/** Unregister a listener for JAnoto events */
	public void removeListener(AnotoPenListener listener) {
		listeners.remove(listener);
	}
	
	/** Unregister all listeners for JAnoto events */
	public void removeAllListeners() {
		listeners.clear();
	}
	
	public void start() throws JAnotoLibraryNotLoadedException {
		// Requires the static initializer to have loaded both libraries; otherwise it throws
		// without calling into native code.
		if (libLoaded)
			startAGS();
		else
			throw new JAnotoLibraryNotLoadedException();
	}

	public void stop() throws JAnotoLibraryNotLoadedException {
		// The map is cleared before the library check, so tracked pens are dropped even when the
		// exception is then thrown.
		connectedPens.clear();
		if (libLoaded)
			stopAGS();
		else
			throw new JAnotoLibraryNotLoadedException();
	}

	public PenInfo getPenInfo(String penSerial) 
	throws JAnotoNotImplementedException, JAnotoLibraryNotLoadedException
	{
		throw new JAnotoNotImplementedException("getPenInfo");
	}

	public int getPenActionArea(String penSerial, Byte action) 
	throws JAnotoNotImplementedException, JAnotoLibraryNotLoadedException
	{
		throw new JAnotoNotImplementedException("getPenActionArea");
	}

	public void setPenMMI(String penSerial, AnotoTypes.PenMMIActionType mode, int update, int blink)
	throws JAnotoNotImplementedException, JAnotoLibraryNotLoadedException
	{
		throw new JAnotoNotImplementedException("setPenMMI");
	}

	public int getPenTimeout(String penSerial, AnotoTypes.PenTimeoutType type)
	throws JAnotoNotImplementedException, JAnotoLibraryNotLoadedException
	{
		throw new JAnotoNotImplementedException("getPenTimeout");
	}

	public void setPenTimeout(String penSerial, AnotoTypes.PenTimeoutType type, int timeoutSeconds)
	throws JAnotoNotImplementedException, JAnotoLibraryNotLoadedException
	{
		throw new JAnotoNotImplementedException("setPenTimeout");
	}

	public void setPenActionArea(String penSerial, Byte itemToSet, int onOff)
	throws JAnotoNotImplementedException, JAnotoLibraryNotLoadedException
	{
		throw new JAnotoNotImplementedException("setPenActionArea");
	}

	public void shutdownPen(String penSerial) 
	throws JAnotoNotImplementedException, JAnotoLibraryNotLoadedException 
	{
		throw new JAnotoNotImplementedException("shutdownPen");
	}

	public int getEraserNbrOfVertices(String penSerial, AnotoTypes.PenTipType tipType)
	throws JAnotoNotImplementedException, JAnotoLibraryNotLoadedException 
	{
		throw new JAnotoNotImplementedException("getEraserNbrOfVertices");
	}

	public Point2D getEraserVertex(String penSerial, AnotoTypes.PenTipType tipType, int vertexId)
	throws JAnotoNotImplementedException, JAnotoLibraryNotLoadedException 
	{
		throw new JAnotoNotImplementedException("getEraserVertex");
	}

	public void setPenHoverMode(String penSerial, boolean enable)
	throws JAnotoNotImplementedException, JAnotoLibraryNotLoadedException 
	{
		throw new JAnotoNotImplementedException("setPenHoverMode");
	}

	public String version()
	throws JAnotoNotImplementedException, JAnotoLibraryNotLoadedException 
	{
		throw new JAnotoNotImplementedException("version");
	}
	
	private AnotoDevice getPen(String deviceId, String anotoPenType) {
		// Creates and registers a placeholder device when an event arrives for a pen not yet
		// known, with an unknown tip, an empty report version and pid 0, so every callback has a
		// device to pass on. PenType.valueOf throws IllegalArgumentException if penType names no
		// constant.
		AnotoDevice aPen = connectedPens.get(deviceId);
		if (aPen == null) {
			aPen = new AnotoDevice(deviceId, AnotoTypes.PenType.valueOf(anotoPenType),
						AnotoTypes.PenTipType.UNKNOWN, "", (short) 0);
			connectedPens.put(deviceId, aPen);
		}
		return aPen;
	}

	// Methods called by the native library
	private void penConnected(String penId, String penType, long timestamp, 
	    		String reportVersion, short pid) 
	{
		AnotoDevice aPen = connectedPens.get(penId);
		// A reconnecting pen gets a new device rather than reusing the old one, so position,
		// colour, tip and pen info go back to their defaults.
		if (aPen != null)
			connectedPens.remove(penId);
		aPen = new AnotoDevice(penId, AnotoTypes.PenType.valueOf(penType),
				AnotoTypes.PenTipType.UNKNOWN, reportVersion, pid);
		connectedPens.put(penId, aPen);
		// propagate to listeners
		for (AnotoPenListener listener: listeners) {
			listener.penConnected(aPen, timestamp);
		}
	}

	private void penDisconnected(String penId, String penType, long timestamp) {
		// Looked up through getPen so listeners receive a device even for an unknown pen; such a
		// device is created and removed again at once.
		AnotoDevice aPen = getPen(penId, penType);
		connectedPens.remove(penId);
		// propagate to listeners
		for (AnotoPenListener listener: listeners) {
			listener.penDisconnected(aPen, timestamp);
		}
	}

    private void penUp(String penId, String penType, long timestamp, 
	    		char penButtonModifiers, boolean isPenCongested) 
	{
		AnotoDevice aPen = getPen(penId, penType);
		aPen.up();
		// propagate to listeners
		for (AnotoPenListener listener: listeners) {
			listener.penUp(aPen, timestamp, penButtonModifiers, isPenCongested);
		}
	}

    private void penDown(String penId, String penType, long timestamp, 
	    		char penButtonModifiers, String tipType, boolean colorValid, 
	    		char red, char green, char blue, boolean isPenCongested) 
    {
		AnotoDevice aPen = getPen(penId, penType);
		// The tip type is refreshed on every pen down, while the colour changes only when marked
		// valid; otherwise the previous colour, black at first, is kept. The char channels widen
		// to int, and Color rejects values outside 0 to 255 with IllegalArgumentException.
		aPen.setTipType(AnotoTypes.PenTipType.valueOf(tipType));
		if (colorValid)
			aPen.setColor(new Color(red, green, blue));
		// The down state is set before listeners run, so isDown reads true inside their penDown
		// handlers.
		aPen.down();
		// propagate to listeners
		for (AnotoPenListener listener: listeners) {
			listener.penDown(aPen, timestamp, penButtonModifiers, isPenCongested);
		}
	}

    private void newCoordinate(String penId, String penType, long timestamp, String page, 
    		int x, int y, char penButtonModifiers, char force) 
    {
		AnotoDevice aPen = getPen(penId, penType);
		// The point is stored before notifying, so lastPosition() inside a listener already
		// reflects this coordinate; the char force widens to int.
		aPen.setLastPosition(x, y, force, page);
		// propagate to listeners
		for (AnotoPenListener listener: listeners) {
			listener.newCoordinate(aPen, timestamp, page, x, y, penButtonModifiers, force);
		}
	}
	
    private void newEraserCoordinate(String penId, String penType, long timestamp, 
    		String page, int x, int y,
    		char penButtonModifiers, float xAng, float yAng) 
    {
		AnotoDevice aPen = getPen(penId, penType);
		// Eraser samples carry no force argument, so a fixed value of 126 is stored in its place;
		// the tilt angles go only to listeners and are not kept on the device.
		aPen.setLastPosition(x, y, 126, page);
		// propagate to listeners
		for (AnotoPenListener listener: listeners) {
			listener.newEraserCoordinate(aPen, timestamp, page, x, y, penButtonModifiers, xAng, yAng);
		}
	}
	
    private void penDecodingStatus(String penId, String penType, long timestamp, 
    		char penButtonModifiers, String decodeStatus) 
    {
		AnotoDevice aPen = getPen(penId, penType);
		// propagate to listeners
		for (AnotoPenListener listener: listeners) {
			// The status string is converted inside the loop, so an unrecognized name throws
			// before the first listener is called, and with no listeners it is never converted.
			listener.penDecodingStatus(aPen, timestamp, 
					penButtonModifiers, AnotoTypes.DecodingStatusType.valueOf(decodeStatus));
		}
	}
	
    private void btDisconnected(String penId, String penType, long timestamp, 
    		char reconnectReason) 
    {
		AnotoDevice aPen = getPen(penId, penType);
		// Same lookup-then-remove order as penDisconnected, so listeners still get a device object
		// after it has left the map; the reconnect reason is forwarded unchanged.
		connectedPens.remove(penId);
		// propagate to listeners
		for (AnotoPenListener listener: listeners) {
			listener.btDisconnected(aPen, timestamp, reconnectReason);
		}
	}
	
    private void cameraRestarted(String penId, String penType, long timestamp, 
    		char penButtonModifiers) 
    {
		// This and the later started, start send, battery, congestion, action area and buffer
		// callbacks only look up the device and forward the event; they change no device state,
		// but they can still add a placeholder device for an unknown pen.
		AnotoDevice aPen = getPen(penId, penType);
		// propagate to listeners
		for (AnotoPenListener listener: listeners) {
			listener.cameraRestarted(aPen, timestamp, penButtonModifiers);
		}
	}

    private void penActionArea(String penId, String penType, long timestamp, 
    		char actionAreaIndex, char actionAreaMode, short actionAreaUser) 
    {
		AnotoDevice aPen = getPen(penId, penType);
		// propagate to listeners
		for (AnotoPenListener listener: listeners) {
			listener.penActionArea(aPen, timestamp, 
					actionAreaIndex, actionAreaMode, actionAreaUser);
		}
	}

    private void penBatteryCritical(String penId, String penType, long timestamp) {
		AnotoDevice aPen = getPen(penId, penType);
		// propagate to listeners
		for (AnotoPenListener listener: listeners) {
			listener.penBatteryCritical(aPen, timestamp);
		}
	}

    private void penBatteryWarning(String penId, String penType, long timestamp) {
		AnotoDevice aPen = getPen(penId, penType);
		// propagate to listeners
		for (AnotoPenListener listener: listeners) {
			listener.penBatteryWarning(aPen, timestamp);
		}
	}

    private void penCongested(String penId, String penType, long timestamp) {
		AnotoDevice aPen = getPen(penId, penType);
		// propagate to listeners
		for (AnotoPenListener listener: listeners) {
			listener.penCongested(aPen, timestamp);
		}
	}

    private void penError(String penErrorType) {
		// propagate to listeners
		for (AnotoPenListener listener: listeners) {
			// No device is looked up since the error carries no pen id; the code is converted per
			// listener, so an unrecognized name throws before any listener is called.
			listener.penError(AnotoTypes.PenErrorCode.valueOf(penErrorType));
		}
	}

    private void penInfo(String penId, String penType, long timestamp, String pProductName, 
    		String pReportVersion, String pIdSerial, 
    		String pHwVersion, String pSwVersion, String pBtAddress, 
    		short pVid, short pPid) 
    {
		AnotoDevice aPen = getPen(penId, penType);
		// The device's own PenInfo is updated in place, so listeners receive the same object that
		// aPen.getPenInfo() returns later. pVid and pPid overwrite the values held in info, while
		// the device's pid field keeps the value given at connection.
		PenInfo info = aPen.getPenInfo();
		info.setPenSerial(penId);
		info.setpProductName(pProductName);
		info.setpReportVersion(pReportVersion);
		info.setPenSerialReal(pIdSerial);
		info.setpHwVersion(pHwVersion);
		info.setpSwVersion(pSwVersion);
		info.setpBtAddress(pBtAddress);
		info.setpVid(pVid);
		info.setpPid(pPid);
		 
		// propagate to listeners
		for (AnotoPenListener listener: listeners) {
			listener.penInfo(aPen, timestamp, info);
		}
	}

	private void penStarted(String penId, String penType, long timestamp) {
		AnotoDevice aPen = getPen(penId, penType);
		// propagate to listeners
		for (AnotoPenListener listener: listeners) {
			listener.penStarted(aPen, timestamp);
		}		
	}

	private void penStartSend(String penId, String penType, long timestamp) {
		AnotoDevice aPen = getPen(penId, penType);
		// propagate to listeners
		for (AnotoPenListener listener: listeners) {
			listener.penStartSend(aPen, timestamp);
		}
	}

	private void reportBufferStatus(String penId, String penType, 
			long timestamp, char bufferState) 
	{
		AnotoDevice aPen = getPen(penId, penType);
		// propagate to listeners
		for (AnotoPenListener listener: listeners) {
			listener.reportBufferStatus(aPen, timestamp, bufferState);
		}
	}

	// The native methods
	
	private native void initialize(String conf_path);
	
	private native void startAGS();

	private native void stopAGS();

	private native void getPenInfoAGS(String devId, String pType, String pProductName,
	        String pReportVersion, String pIdSerial, String pHwVersion, String pSwVersion,
	        Integer pVid, Integer pPid, Byte pBtClientState);

	private native void getPenActionAreaAGS(String devId, Byte action, Integer status);

	private native void setPenMMIAGS(String devId, String pType, int count, int delay);

	private native void getPenTimeoutAGS(String devId, String type, Integer timeout);

	private native void setPenTimeoutAGS(String devId, String type, int timeout);

	private native void setPenActionAreaAGS(String devId, Byte itemToSet, int onOff);

	private native void shutdownPenAGS(String devId);

	private native void getEraserNbrOfVerticesAGS(String devId, String tipType, Integer nbrOfVertices);

	private native void getEraserVertexAGS(String devId, String tipType, int vertexId,
			Float xVertex, Float yVertex);
	
	private native void setPenHoverModeAGS(String devId, int enable);

	private native String versionAGS();
	
	static {
		libLoaded = false;
		instance = null;

		// Retrieve the path to the jar-file we are running in:
		String libPath = AnotoPenManager.class.getProtectionDomain()
				.getCodeSource().getLocation().getPath();
		try {
			// The URI form decodes escaped characters such as %20 in the location; if the URL
			// cannot be turned into a URI, the raw, still encoded path read just above is kept.
			libPath = AnotoPenManager.class.getProtectionDomain()
					.getCodeSource().getLocation().toURI().getPath();
		} catch (URISyntaxException e) {
			// Keep the raw URL path
		}

		// Keep only the directory containing it
		int i_jar = libPath.lastIndexOf("/");
		// Drops the jar file name to keep its directory: /C:/pens/janoto.jar becomes /C:/pens, and
		// the leading slash removal below turns it into C:/pens.
		if (i_jar >= 0) {
			libPath = libPath.substring(0, i_jar);
		}
		if (libPath.startsWith("/"))
			libPath = libPath.substring(1);

		try {
			// First load the Anoto DLL located next to the jar file,
			// then the JNI library
			System.load(libPath
					+ "/Interop.AnotoGenericStreamer.1.3.dll");
			// The Interop DLL is loaded by absolute path before janoto is resolved through
			// java.library.path; both must succeed for libLoaded to become true.
			System.loadLibrary("janoto");
			libLoaded = true;
		} catch (Throwable e) {
			System.err.println("Unable to load JAnoto native library");
			e.printStackTrace();
		}
		// initialize is invoked only when both libraries loaded, because calling an unlinked
		// native method would throw UnsatisfiedLinkError.
		instance = new AnotoPenManager();
		if (libLoaded)
			instance.initialize(libPath);
	}

	/* Private to ensure only one reference will be made. */
	private AnotoPenManager() {
		super();
	}

}
