package fr.weldalor.insitu.janoto.exceptions;

/**
 * Thrown when the JAnoto native library hasn't been loaded properly.
 */
public class JAnotoLibraryNotLoadedException extends JAnotoException {

  private static final long serialVersionUID = -6460427129929458624L;
  private static final String MESSAGE = "JAnoto native library not loaded";
  
  public JAnotoLibraryNotLoadedException() {
    // The base class adds its prefix, so getMessage() returns "JAnoto: JAnoto native library not
    // loaded".
    super(MESSAGE);
  }
}
