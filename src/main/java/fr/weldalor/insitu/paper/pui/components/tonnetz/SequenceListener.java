/*
 * Callback interface through which a finished timed path is handed to listeners.
 */
package fr.weldalor.insitu.paper.pui.components.tonnetz;

public interface SequenceListener {
    public void SequenceCreated(PTimedPath tp);
}
