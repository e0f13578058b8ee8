/*
 * Keeps a hidden Swing window of logged text lines, with buttons that write the lines to a file or
 * clear them. append may be called from any thread because it queues the change on the Swing event
 * thread. The static helpers build the timestamps that prefix each line.
 */
package fr.weldalor.insitu.paper.live.server;

import fr.weldalor.insitu.paper.live.Configuration;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Simple small frame showing OSC message logs
 */
public class Logger extends JFrame {
	
	
	/**
	 * Holds all logged text; the save button reads it and the delete button clears it.
	 */
	JTextArea textArea = new JTextArea();

	
	
	
	public Logger() {
		setVisible(false);
		setBounds(100, 100, 500, 300);
		getContentPane().setLayout(new BorderLayout());

		JScrollPane scrollPane = new JScrollPane();
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		textArea.setEditable(false);
		scrollPane.setViewportView(textArea);
		
		JPanel cmdPan = new JPanel();
		getContentPane().add(cmdPan, BorderLayout.SOUTH);
		JButton saver = new JButton("Save text");
		saver.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Writes to the configured log folder, using the window title plus .log as the
				// file name.
				saveLogsInFile(new File(Configuration.LOG_FOLDER, getTitle() + ".log"));
			}
		});
		JButton deleter = new JButton("delete text");
		deleter.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				textArea.setText("");
			}
		});
		cmdPan.add(saver);
		cmdPan.add(deleter);
		
		
	}
	
	public Logger(String title){
		this();
		setTitle(title);		
	}
	
	public void append(final String log){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				textArea.append(log + "\n");
				// Moving the caret to the end keeps the scroll pane showing the newest line.
				textArea.setCaretPosition(textArea.getDocument().getLength());
			}
		};
		// Swing components must be changed on the event thread, so the update is queued there;
		// lines from several threads appear in the order of their invokeLater calls.
		SwingUtilities.invokeLater(runnable);
	}
	
	public void saveLogsInFile(File f){
		if(!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		// FileWriter truncates the file, so the current text replaces any old contents; I/O
		// failures are only printed.
		try (FileWriter writer = new FileWriter(f)) {
			writer.write(textArea.getText());
			writer.flush();
			writer.close();
			System.out.println("Log saved in " + f.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	
	public static String getCalendartoString(Calendar calendar){
		// Calendar months count from zero, hence the +1; fields are not zero-padded, so minute 5
		// prints as 5.
		return calendar.get(Calendar.YEAR) + "_" + (calendar.get(Calendar.MONTH) + 1) +"_" + calendar.get(Calendar.DAY_OF_MONTH) + "--" + calendar.get(Calendar.HOUR_OF_DAY)+ ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
	}
	
	public static String getCurrentTimeToString(){
		Calendar cal = Calendar.getInstance();
		return getCalendartoString(cal);
	}
	
	
	
	
}
