/*
 * Builds a frame for browsing strokes page by page of the designer's active document, holding a
 * Save and Open button panel and a vertically wrapping list. It starts hidden and keeps a page
 * index that actionPerformed moves back or forward for the "previous" and "next" commands.
 */
package fr.weldalor.insitu.paper.storage.ui;

import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.paper.storage.SessionStorageManager;
import fr.weldalor.insitu.papercomposer.ui.PaperComposer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;

public class StrokesViewerUI extends JFrame implements ActionListener {

	private SessionStorageManager manager;
	/**
	 * Index of the page being viewed. The constructor reads page 0, so the active document needs
	 * at least one page.
	 */
	private int pageIndex = 0;
	private PDocument pdoc;
	private JPanel buttonPan = new JPanel();
	private PaperComposer designer;
	private final JList sessionList = new JList();

	public StrokesViewerUI(PaperComposer designer) {

		super("Session Manager");
		setBackground(Color.WHITE);

		pageIndex = 0;

		this.designer = designer;
		pdoc = designer.getActivePDoc();
		PPage page = pdoc.getPage(pageIndex);

		getContentPane().setLayout(new BorderLayout());
		// Sizes the button panel to the width of the first page, 50 pixels high.
		buttonPan.setSize(page.getWidthInPixels(), 50);

		JButton openBtn = new JButton("Open");
		JButton saveBtn = new JButton("Save");

		openBtn.addActionListener(this);
		openBtn.setActionCommand("open");

		saveBtn.addActionListener(this);
		saveBtn.setActionCommand("save");

		buttonPan.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		buttonPan.add(saveBtn);
		buttonPan.add(openBtn);
		getContentPane().add(buttonPan, BorderLayout.SOUTH);
		
		sessionList.setLayoutOrientation(JList.VERTICAL_WRAP);
		getContentPane().add(sessionList, BorderLayout.CENTER);
		
		setVisible(false);

		manager = designer.getSessionStorageManager();

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equals("previous")) {
			// Not checked against the document's page count.
			pageIndex--;

		} else if (e.getActionCommand().equals("next")) {
			pageIndex++;
		}
	}

}
