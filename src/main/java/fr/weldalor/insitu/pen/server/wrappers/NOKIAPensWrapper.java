package fr.weldalor.insitu.pen.server.wrappers;

import fr.weldalor.insitu.pen.input.Page;
import fr.weldalor.insitu.pen.input.Pen;
import fr.weldalor.insitu.pen.server.dispatchers.PenEventDispatcher;
import fr.weldalor.insitu.pen.server.wrappers.config.PageInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.Vector;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

/**
 * The NOKIAPensWrapper takes in an incoming connection from
 * the javax.comm port directory, where the streaming pen is
 * made available as a virtual serial port.
 * <p>
 * You may need a set of files in order to talk to your COM ports.
 * <p>
 * The "trick" here is to translate the "serial" output of the
 * COM port into pen-specific events.
 * 
 */
public class NOKIAPensWrapper implements Wrapper, SerialPortEventListener {
    /**
     * The objects waiting for events from the pen.
     */
    private Vector<PenEventDispatcher> dispatchers;
    
    /**
     * The Pen used to deliver the packets to the client.
     */
    private Pen pen;
    
    /**
     * Constant names are compared with toString against javax.comm port names, so they must match
     * exactly, e.g. "COM5".
     */
    public enum COMPort {
        
        COM1, COM2, COM3, COM4, COM5, COM6, COM7, COM8, COM9
    }
    
    /**
     * Declaration order is not parse order. handleByte reads HEADER, X, Y, X_FRACTION, Y_FRACTION,
     * then FORCE.
     */
    private enum StreamingField {
        FORCE, HEADER, X, X_FRACTION, Y, Y_FRACTION
    
    }
    
    /**
     * Source identifier for this wrapper.
     */
    private static String sourceID = "NOKIA_source";
    
    private Page page;
    
    private int offset_x = 0;
    
    private int offset_y = 0;
    
    private PageInfo currentPage = null;
    
    /**
     * A packet header is three bytes: id, 0, length. Pen up is 1, 0, 0.
     */
    private static final byte ID_PEN_UP = 1;

    private static final byte ID_SIMPLE_COORD = 0;

    private static final byte LENGTH_PEN_UP = 0;

    /**
     * Coordinate header is 0, 0, 11. The 11 bytes that follow are 4 for X, 4 for Y, 1 for each
     * fraction and 1 for force.
     */
    private static final byte LENGTH_SIMPLE_COORD = 11;

    
    /**
     * Unique identifier of the port we're going after.
     */
    private static CommPortIdentifier portID;
    
    /**
     * The port that will be searched to, by default.
     * 
     * Call {@link NOKIAPensWrapper#getInstance(NOKIAPensWrapper.COMPort)}
     * with <code>null</code> to use the default
     * port.
     */
    public static final COMPort DEFAULT_PORT = COMPort.COM5;
    
    /**
     * Unique instance of the NOKIAPensWrapper. 
     */
    private static NOKIAPensWrapper instance = null;
    
    /**
     * Creates a NOKIAPensWrapper that opens the serial port found
     * by getInstance and listens to its incoming data.
     * 
     * @param pen the pen reported as the source of the events
     */
    private NOKIAPensWrapper(Pen pen) {
        
        // Construction of user-specific data
        this.pen = pen;
        // Page 0 with zero offsets is used until the first pen down looks up a page.
        page = new Page(0);
        
        dispatchers = new Vector<PenEventDispatcher>();
        
        // Try to open connection to the NOKIA serial port
        try {
            // Owner name "StreamingPen", waiting at most 2000 ms for the port.
            serialPort = (SerialPort) portID.open("StreamingPen", 2000);
        } catch (PortInUseException e) {
            e.printStackTrace();
            return;
        }
        
        // Connect the input stream
        try {
            // Read from the input stream of the serial port
            inputStream = serialPort.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        try {
            // tell the port that we're the listener
            serialPort.addEventListener(this);
        } catch (TooManyListenersException e) {
            e.printStackTrace();
        }
        
        // tell the port to notify us when there's data available
        serialPort.notifyOnDataAvailable(true);
        
        // 9600 baud, 8 data bits, 1 stop bit, no parity
        try {
            serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
        } catch (UnsupportedCommOperationException e) {
            e.printStackTrace();
        }
        
        // Link to the page manager
        pageManager = AnotoPageManager.getInstance();
    }
    
    public String getSourceID() {
        return sourceID;
    }
    
    /**
     * Returns the unique instance of the NOKIAPensWrapper, connected
     * to the given serial port. If no instance exists yet, the port is
     * searched for and a new instance is created.
     * 
     * @param port the port to connect to, or null for the default port
     * @return NOKIAPensWrapper instance, or null if the port was not found
     */

    public static NOKIAPensWrapper getInstance(COMPort port) {
        // Once an instance exists, the port argument is ignored.
        if (instance != null) {
            return instance;
        }
        
        if (port == null) {
            port = DEFAULT_PORT;
        }
        
        // Contains a description of what got created, what didn't, and why.
        StringBuilder msg = new StringBuilder();
        msg.append("PenStreamingConnection: Looking for " + port + ". Found {");
        
        Enumeration<?> portList = CommPortIdentifier.getPortIdentifiers(); // Get a list of device ports
        
        // For each port, check to see if its a COM port
        while (portList.hasMoreElements()) {
            // Create identifier for each port
            portID = (CommPortIdentifier) portList.nextElement();
            
            // If port is a serial port...
            if (portID.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                
                // Check to see if serial port is that desired
                String nameOfDiscoveredPort = portID.getName();
                
                if (nameOfDiscoveredPort.equals(port.toString())) {
                    msg.append(" " + nameOfDiscoveredPort + " }");
                    
                    // portID must already hold the matched port here, because the constructor
                    // opens portID.
                    instance = new NOKIAPensWrapper(new Pen(portID.getName(), sourceID));
                    if (instance.serialPort == null) {
                        instance = null;
                    }
                    System.err.println(msg.toString());
                    System.err.flush();
                    return instance;
                } else { // Not the correct port
                    msg.append(" " + nameOfDiscoveredPort);
                }
            }
        }
        
        /* Research of serial port fails... print warning and return null */
        
        msg.append(" }\t");
        msg.append("Port " + port + " not found.");
        System.err.println(msg.toString());
        System.err.flush();
        
        // Print some more messages to clue the user in to what could be wrong.
        System.err.println("Several Potential Problems:");
        System.err.println("JavaCOMM is not installed or");
        System.err.println("Your Bluetooth Dongle is unplugged or");
        System.err.println("The file win32com.dll isn't in your PATH (or application rundir) or");
        System.err.println("A COM port named ANOTO STREAMING doesn't exist.");
        String pathToJava = System.getProperty("java.home");
        File commProperties = new File(pathToJava, "lib/javax.comm.properties");
        if (!commProperties.exists()) {
            System.err.println(commProperties.getAbsolutePath() + " needs to be present to find your COM ports.");
        }
        File win32ComDLL = new File("./win32com.dll");
        if (!win32ComDLL.exists()) {
            System.err.println(win32ComDLL.getAbsolutePath() + " needs to be present for PaperToolkit to talk to your COM ports.");
        }
        // instance stays null, so the next call searches the ports again.
        return null; // Unable to create the wrapper
    }

    

    /**
     * Add a dispatcher to this wrapper. The new dispatcher will be kept as
     * long as it isn't removed.
     * 
     * @param dispatcher the dispatcher to add.
     */
    public void addDispatcher(PenEventDispatcher dispatcher) {
        dispatchers.addElement(dispatcher);
        // Each dispatcher is sent a new Pen object, not the pen field used for stroke events.
        dispatcher.firePenConnectedEvent(sourceID, new Pen(portID.getName(), sourceID), System.currentTimeMillis());
    }

    /**
     * Remove a dispatcher to this wrapper. The dispatcher won't be notified from
     * now on.
     * 
     * @param dispatcher the dispatcher to remove.
     */
    public void removeDispatcher(PenEventDispatcher dispatcher) {
        if (dispatcher == null) {
            return;
        }
        // SourceRemoved is fired even when the dispatcher was never added.
        dispatcher.fireSourceRemovedEvent(sourceID, System.currentTimeMillis());
        dispatchers.removeElement(dispatcher);
    }

    /**
     * Remove all the dispatchers already existings.
     */
    public void removeDispatchers() {
        long time = System.currentTimeMillis();
        for (PenEventDispatcher dispatcher : dispatchers) {
            dispatcher.fireSourceRemovedEvent(sourceID, time);
        }
        dispatchers.removeAllElements();
    }
    

    /** Values for the parsed message. * */
    private int force = 0;
    
    private StreamingField nextUp = StreamingField.HEADER;
    
    private int numBytesCoord;
    
    private boolean penIsUp = true;
    
    private double last_x = -1.0;
    
    private double last_y = -1.0;
    
    private int x = 0, y = 0;
    
    private int xFraction = 0, yFraction = 0;

    private void handleByte(byte streamedByte) {
        // Keeps track of previous bytes to guess new packets
        bLastLast = bLast;
        bLast = bCurrent;
        bCurrent = streamedByte;
        
        if (nextUp == StreamingField.HEADER) {
            // The header is found through a sliding window of the last three bytes. Non-matching
            // bytes are skipped, which resynchronises the parser after noise. Header matching only
            // runs between packets.
            if (bCurrent == LENGTH_SIMPLE_COORD && bLast == 0 && bLastLast == ID_SIMPLE_COORD) {
                nextUp = StreamingField.X;
                numBytesCoord = 0;
            } else if (bCurrent == LENGTH_PEN_UP && bLast == 0 && bLastLast == ID_PEN_UP) {
                // A pen up before any coordinate reports 0, 0.
                double lastX = 0., lastY = 0.;
                if (last_x > -1.) {
                    lastX = last_x;
                    lastY = last_y;
                }
                
                // Fire the PenUp packet
                penIsUp = true;
                for (PenEventDispatcher dispatcher : new Vector<PenEventDispatcher>(dispatchers)) {
                    // Uses the page and offsets chosen at the last pen down.
                    dispatcher.firePenUp(sourceID, pen, System.currentTimeMillis(), page, lastX - offset_x, lastY - offset_y, 0, 0); // No pressure
                }
                return;
            }
        } else if (nextUp == StreamingField.X) {
            numBytesCoord++;
            // Big-endian accumulation over 4 bytes. For example, 0x00 0x00 0x01 0x2C gives 300.
            x <<= 8;
            x |= (bCurrent & 0xFF);
            if (numBytesCoord == 4) {
                nextUp = StreamingField.Y;
                numBytesCoord = 0;
            }
            
        } else if (nextUp == StreamingField.Y) {
            
            numBytesCoord++;
            y <<= 8;
            y |= (bCurrent & 0xFF);
            if (numBytesCoord == 4) {
                nextUp = StreamingField.X_FRACTION;
                numBytesCoord = 0;
            }
            
        } else if (nextUp == StreamingField.X_FRACTION) {
            
            // The top three bits are eighths, 0 to 7. The byte is signed, so the shift
            // sign-extends and the mask removes the extra bits. For example, 0xA0 gives 5.
            xFraction = (bCurrent >> 5) & 0x07;
            nextUp = StreamingField.Y_FRACTION;
        } else if (nextUp == StreamingField.Y_FRACTION) {
            
            yFraction = (bCurrent >> 5) & 0x07;
            nextUp = StreamingField.FORCE;
        } else if (nextUp == StreamingField.FORCE) {
            // Convert the pressure sensor data. We MUST do the (0xFF vs. byte)
            // so that the nbr we get matches the unsigned value, INSTEAD of the
            // 2's complement version.
            force = (126 - (bCurrent & 0xFF) * 2); // Force between 0 and 126
            // Raw 0 gives 126 and raw 63 gives 0; any raw value above 63 is clamped to 0.
            // Dispatchers receive force * 8, at most 1008.
            if (force < 0) {
                force = 0;
            }
            // Calculate the position from the integer and fractional parts
            
            last_x = x + 0.125 * xFraction;
            // For example, x 300 with fraction 5 gives 300.625.
            last_y = y + 0.125 * yFraction;
            
            if (penIsUp) {
                
                penIsUp = false;
                // A page is looked up only on pen down, and only when the point leaves the current
                // page. Moves keep the page chosen at pen down.
                if (currentPage == null || !currentPage.contains((int) last_x, (int) last_y)) {
                    currentPage = pageManager.getPage(last_x, last_y);
                }
                
                if (currentPage != null) {
                    page = new Page(currentPage.getPageNumber());
                    offset_x = currentPage.x;
                    offset_y = currentPage.y;
                } else {
                    page = new Page(0);
                    offset_x = 0;
                    offset_y = 0;
                }
                
                // PenDown on the first coordinate after the pen was up
                for (PenEventDispatcher dispatcher : new Vector<PenEventDispatcher>(dispatchers)) {
                    // Coordinates are relative to the page origin. For example, with offset_x 100,
                    // 300.625 becomes 200.625.
                    dispatcher.firePenDown(sourceID, pen, System.currentTimeMillis(), page, last_x - offset_x, last_y - offset_y, 0, force * 8);
                }
            } else {
                // PenMove if the pen is writing
                for (PenEventDispatcher dispatcher : new Vector<PenEventDispatcher>(dispatchers)) {
                    dispatcher.firePenMoved(sourceID, pen, System.currentTimeMillis(), page, last_x - offset_x, last_y - offset_y, 0, force * 8);
                }
            }
            
            // Reinitialize fields
            x = 0;
            y = 0;
            xFraction = 0;
            yFraction = 0;
            force = 0;
            // The next packet must again be found by its three header bytes.
            nextUp = StreamingField.HEADER;
        }
    }

    /** Serial port in use * */
    private SerialPort serialPort;

    /** Input stream * */
    private InputStream inputStream;
    
    /**
     * Handles SerialPortEvents when they are generated,
     * reading the available bytes from the input stream
     * and parsing them.
     * <p>
     * {@inheritDoc}
     */
    public void serialEvent(SerialPortEvent event) {
        switch (event.getEventType()) {
            // Event generated when there is data to be read
            // from the serial port.
            case SerialPortEvent.DATA_AVAILABLE:
                // Bytes are read 20 at a time until none are available. Parser state lives in
                // fields, so a packet split across reads or events is still parsed correctly.
                byte[] readBuffer = new byte[20];
                // A read error ends this batch silently. The parser state is kept, so the next
                // data event continues the current packet.
                try {
                    int numBytes;
                    while (inputStream.available() > 0) {
                        numBytes = inputStream.read(readBuffer); // Read the input stream from the serial port
                        for (int i = 0; i < numBytes; i++) {
                            handleByte(readBuffer[i]);
                        }
                    }
                } catch (IOException e) {
                }
                break;
        }
    }

    /**
     * Close the stream.
     */
    @Override
    public void close() {
        try {
            inputStream.close();
            serialPort.close();
            // Reached only if both closes succeed. The cleared instance lets getInstance search
            // and open a port again.
            instance = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /* NOKIA Specific Variables */
    
    /**
     * Page ID recognition system.
     */
    AnotoPageManager pageManager;
    
    /** Last three bytes received, used to detect packet headers * */
    private byte bCurrent, bLast, bLastLast;
}
