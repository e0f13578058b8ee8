/*
 * Shows a small window whose bar reports how far a task has gone; each step() call advances one
 * step out of the total given to the constructor.
 */
package fr.weldalor.insitu.project.musicxml.misc;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

public class MXMLProgressBar extends JFrame
{

	private JProgressBar progressBar;
	private int nbSteps;
	private int currentStep;

	public MXMLProgressBar(int _nbSteps)
	{
		super();

		System.out.println("nbSteps : "+_nbSteps);
		nbSteps = _nbSteps;

		createGUI();
	}

	private void createGUI()
	{
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		progressBar.setValue(0);

		add(progressBar);

		// Closing this window ends the whole application.
		this.setDefaultCloseOperation(EXIT_ON_CLOSE);
		this.setBounds(100, 100, 300, 100);
		this.setVisible(true);
	}

	public void step()
	{
		currentStep++;
		// Integer percentage, truncated: with 3 steps the first call shows 33; a total of 0 makes
		// this division throw.
		progressBar.setValue(currentStep * 100 / nbSteps);
		progressBar.setString(currentStep * 100 / nbSteps + "%");

		if (currentStep == nbSteps)
			System.out.println("end");
	}
}
