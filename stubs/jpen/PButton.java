// Stand-in for the JPen library of the Wacom tablet (a device), written for this project: only what
// WacomWrapper uses. There is no tablet: the mouse on the component plays the pen (press = touching
// with pressure 1, X/Y from the mouse).
package jpen;

public class PButton {

	public enum Type { ON_PRESSURE }
}
