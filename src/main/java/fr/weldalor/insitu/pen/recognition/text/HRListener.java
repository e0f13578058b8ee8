/*
 * Callback that receives each recognition event a client delivers.
 */
package fr.weldalor.insitu.pen.recognition.text;

public interface HRListener {

	void resultArrived(HREvent ev);
}
