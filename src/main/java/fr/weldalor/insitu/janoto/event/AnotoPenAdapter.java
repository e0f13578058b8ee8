package fr.weldalor.insitu.janoto.event;

import fr.weldalor.insitu.janoto.AnotoDevice;
import fr.weldalor.insitu.janoto.data.AnotoTypes;
import fr.weldalor.insitu.janoto.data.PenInfo;

/**
 * This class is an adapter class for receiving various Anoto Pen
 * events. The methods in this class are empty; this class is provided as a
 * convenience for easily creating listeners by extending this class and
 * overriding only the methods of interest.
 * 
 * @see fr.weldalor.insitu.janoto.event.AnotoPenListener AnotoPenListener
 * 
 */
public class AnotoPenAdapter implements AnotoPenListener {

	/**
	 * Every method is empty, so any event a subclass does not override is silently dropped.
	 */
	@Override
	public void btDisconnected(AnotoDevice anPen, long time, int reason) {
	}

	@Override
	public void cameraRestarted(AnotoDevice anPen, long time, int secsUntilCameraRestart) {
	}

	@Override
	public void newCoordinate(AnotoDevice anPen, long time, String page,
			int x, int y, int penDownSeqNbr, int force) {
	}

	@Override
	public void newEraserCoordinate(AnotoDevice anPen, long time, String page,
			int x, int y, int penDownSeqNbr, float xTilt, float yTilt) {
	}

	@Override
	public void penActionArea(AnotoDevice anPen, long time, int gpadId, int status,
			short stripe) {

	}

	@Override
	public void penBatteryCritical(AnotoDevice pen, long time) {
	}

	@Override
	public void penBatteryWarning(AnotoDevice pen, long time) {
	}

	@Override
	public void penCongested(AnotoDevice pen, long time) {
	}

	@Override
	public void penConnected(AnotoDevice pen, long time) {
	}

	@Override
	public void penDecodingStatus(AnotoDevice anPen, long time,
			int penDownSeqNbr, AnotoTypes.DecodingStatusType decodingStatusType) {
	}

	@Override
	public void penDisconnected(AnotoDevice pen, long time) {
	}

	@Override
	public void penDown(AnotoDevice anPen, long time, int penDownSeqNbr,
			boolean isSpcdGenerated) {
	}

	@Override
	public void penError(AnotoTypes.PenErrorCode penErrorCode) {
	}

	@Override
	public void penInfo(AnotoDevice pen, long time, PenInfo info) {
	}

	@Override
	public void penStartSend(AnotoDevice pen, long time) {
	}

	@Override
	public void penStarted(AnotoDevice pen, long time) {
	}

	@Override
	public void penUp(AnotoDevice anPen, long time, int penDownSeqNbr,
			boolean isSpcdGenerated) {
	}

	@Override
	public void reportBufferStatus(AnotoDevice anPen, long time,
			int bufferStatus) {
	}

}
