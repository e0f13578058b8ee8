/*
 * Shows a small always-on-top window for naming and saving the current session and for reopening
 * saved ones. The centre list shows the names of the .psession files in the manager's session
 * folder, without the extension, through a SortedListModel in descending order. Save passes the
 * text field to saveSession and rebuilds the list. Open passes the selected name to openSession
 * and copies the loaded session's date and label back into the header. The list and header are
 * rebuilt every time the window is shown or hidden.
 */
package fr.weldalor.insitu.paper.storage.ui;

import fr.weldalor.insitu.paper.storage.SessionStorageManager;
import fr.weldalor.insitu.papercomposer.ui.PaperComposer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * A top level frame to manage sessions
 */

@SuppressWarnings("serial")
public class SessionManagerUI extends JFrame implements ActionListener {

	/**
	 * Taken from the designer in the constructor before the first populateSessionList call, which
	 * needs it.
	 */
	private SessionStorageManager manager;
	private PaperComposer designer;
	private JPanel buttonPan = new JPanel();

	private final JList sessionList = new JList();
	/**
	 * Filled by populateSessionList. The JList shows it only through sortedModel.
	 */
	private DefaultListModel model = new DefaultListModel();
	private SortedListModel sortedModel = new SortedListModel(model);

	private final JPanel CurrentSessionPan = new JPanel();
	private final JButton btnSave = new JButton("Save");
	private final JButton openBtn = new JButton("Open");

	private final JPanel SessionNamePan = new JPanel();
	private final JTextField SessiontextField = new JTextField();
	/**
	 * Its text is replaced by the current session's date on the first populate.
	 */
	private final JLabel SessionCalendarLabel = new JLabel("New label");
	private final JScrollPane scrollPane = new JScrollPane(sessionList);
	private final JSeparator separator_1 = new JSeparator();

	public SessionManagerUI(PaperComposer designer) {

		super("Session Manager");
		this.designer = designer;
		setAlwaysOnTop(true);
		setSize(405, 206);

		BorderLayout borderLayout = new BorderLayout();
		getContentPane().setLayout(borderLayout);

		// OPEN BUTTON
		openBtn.addActionListener(this);
		openBtn.setActionCommand("open");

		// Panel to open session
		buttonPan.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		buttonPan.add(openBtn);
		getContentPane().add(buttonPan, BorderLayout.SOUTH);

		// panel for session name and save
		getContentPane().add(CurrentSessionPan, BorderLayout.NORTH);

		// SAVE BUTTON
		btnSave.addActionListener(this);

		CurrentSessionPan.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		CurrentSessionPan.add(SessionNamePan);

		// session name
		SessionNamePan.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		SessionNamePan.add(SessionCalendarLabel);

		SessiontextField.setColumns(8);
		SessionNamePan.add(SessiontextField);

    CurrentSessionPan.add(separator_1);
    separator_1.setOrientation(SwingConstants.VERTICAL);

		// save button
		btnSave.setActionCommand("save");
		CurrentSessionPan.add(btnSave);

		// Show the set of available sessions in the View
		manager = designer.getSessionStorageManager();
		populateSessionList(manager.getSessionFolder());
		sessionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The list shows the sorted wrapper, while populateSessionList writes to the plain model
		// underneath it.
		sessionList.setModel(sortedModel);
		sortedModel.setSortOrder(SortedListModel.SortOrder.DESCENDING);
		
		scrollPane.setAutoscrolls(true);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equals("save")) {
			// The name typed here becomes the session label, and saveSession builds the file name
			// from it inside the sessions folder.
			manager.saveSession(SessiontextField.getText());
			System.err.println("session : " + SessiontextField.getText() + " saved");
			// Rebuilt so a newly created file appears in the list.
			populateSessionList(manager.getSessionFolder());
		} else if (e.getActionCommand().equals("open")) {
			if (sessionList.getSelectedValue() != null) {
				// Each list entry is a file name without ".psession", which openSession adds back.
				manager.openSession((String) sessionList.getSelectedValue());
				// Read after opening because loading replaces the manager's current session.
				SessionCalendarLabel.setText(manager.getCurrentSession().getCalendartoString());
				SessiontextField.setText(manager.getCurrentSession().getLabel());
				System.err.println("session : " + SessiontextField.getText() + " opened");
				designer.repaint();
			}
		}

	}

	/** Show the list of existing session files in the list **/

	private void populateSessionList(File f) {
		// If the folder is missing, the old entries stay in the list, but the header is still
		// refreshed.
		if (f.exists()) {
			model.clear();
			for (String s : f.list()) {
				// A name like "demo.psession" is shown as "demo". Other files in the folder are
				// skipped.
				if (s.endsWith(".psession"))
					model.addElement(s.substring(0, s.length()
							- ".psession".length()));
			}
		}
		SessionCalendarLabel.setText(manager.getCurrentSession().getCalendartoString());
		SessiontextField.setText(manager.getCurrentSession().getLabel());
	}

	/** when visible list is updated **/

	@Override
	public void setVisible(boolean v) {
		// Refreshes on hide as well as on show, since v is not checked.
		super.setVisible(v);
		populateSessionList(manager.getSessionFolder());
	}
}
