/*
 * Writes one line per pen, hold and stroke event to a text log once setFile has opened a writer;
 * until then events are dropped. getInstance hands out one shared instance, and the writer, file
 * and time reference are static, so every instance writes to the same file. Pen events are stamped
 * with milliseconds since the first pen event received. Stroke events are stamped with the server
 * logger's current time string. copyFile is a standalone helper.
 */
package fr.weldalor.insitu.paper.live;

import fr.weldalor.insitu.paper.event.PEvent;
import fr.weldalor.insitu.paper.event.PEventListener;
import fr.weldalor.insitu.paper.event.PHoldEventListener;
import fr.weldalor.insitu.paper.event.PMotionEventListener;
import fr.weldalor.insitu.paper.event.PStrokeEvent;
import fr.weldalor.insitu.paper.event.PStrokeEventListener;
import fr.weldalor.insitu.paper.live.server.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ActivityLogger implements PEventListener, PMotionEventListener,
		PHoldEventListener, PStrokeEventListener {

	private static ActivityLogger singleton = null;
	private static BufferedWriter writer = null;
	private static File file = null;
	/**
	 * -1 means no pen event has arrived yet. The first one sets the zero point, even if it is
	 * dropped because no writer is open. setFile never resets it, so offsets in a new file
	 * continue from that first event.
	 */
	private static long ref=-1;

	protected ActivityLogger() throws IOException {}

	/**
	 * Get the unique instance of ActivityLogger.
	 * 
	 * @return An ActivityLogger.
	 */
	public static ActivityLogger getInstance() {
		// The instance is created lazily on first use. If the constructor threw, null would be
		// returned and the next call would try again.
		if (singleton == null) {
			try {
				singleton = new ActivityLogger();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return singleton;
	}
	
	/**
	 * A missing destination is created first, and FileOutputStream truncates an existing one.
	 * source.size() bytes are then transferred from position 0. Both channels are closed in the
	 * finally block even when the transfer throws.
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException {
	    if(!destFile.exists()) {
	        destFile.createNewFile();
	    }

	    FileChannel source = null;
	    FileChannel destination = null;

	    try {
	        source = new FileInputStream(sourceFile).getChannel();
	        destination = new FileOutputStream(destFile).getChannel();
	        destination.transferFrom(source, 0, source.size());
	    }
	    finally {
	        if(source != null) {
	            source.close();
	        }
	        if(destination != null) {
	            destination.close();
	        }
	    }
	}
	

	@Override
	public void penDown(PEvent e) {
		addEventToLog(e);
	}

	@Override
	public void penUp(PEvent e) {
		addEventToLog(e);
	}

	@Override
	public void penTapped(PEvent e) {
		addEventToLog(e);
	}

	@Override
	public void penDoubleTapped(PEvent e) {
		addEventToLog(e);
	}

	@Override
	public void penMoved(PEvent e) {
		addEventToLog(e);

	}

	@Override
	public void penEntered(PEvent e) {
		addEventToLog(e);
	}

	@Override
	public void penExited(PEvent e) {
		addEventToLog(e);
	}

	@Override
	public void PenHeld(PEvent e) {
		addEventToLog(e);
	}

	/**
	 * Example: a first event with when=5000 sets ref, and a later event at 5250 writes "250
	 * <event>". Flushing after each line keeps the file current if the process stops.
	 */
	public void addEventToLog(PEvent e) {
		if(ref==-1){
			ref=e.getWhen();
		}
		
		if (writer != null) {
			try {
				writer.write(e.getWhen()-ref + " "
						+ e.toString() + "\n");
				writer.flush();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void strokeCreated(PStrokeEvent e) {
		addEventToLog(e);
	}

	@Override
	public void strokeEscaped(PStrokeEvent e) {
		addEventToLog(e);
	}

	/**
	 * Stroke events land here because the PStrokeEvent overload is the more specific match. They
	 * get a time string instead of an offset and leave ref untouched.
	 */
	public void addEventToLog(PStrokeEvent e) {
		if (writer == null) {
			return;
		}
		try {
			writer.write(Logger.getCurrentTimeToString() + " "
					+ e.toString() + "\n");
			writer.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * The extension check ignores case: "session" becomes "session.log", while "run.LOG" is kept
	 * as it is. The old writer is closed before the new one opens, and FileWriter without append
	 * empties any existing file.
	 */
	public void setFile(File f) {
		
		if (!f.getName().toLowerCase().endsWith(".log")) {
			f = new File(f.getPath().concat(".log"));
		}
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			writer = null;
		}
		try {
			file = new File(f.getAbsolutePath());
			writer = new BufferedWriter(new FileWriter(file));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
