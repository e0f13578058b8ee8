package fr.weldalor.insitu.janoto.data;

/**
 * Contains types of this API
 * 
 */
public interface AnotoTypes {

	/** Pen types */
	public enum PenType {
		/**
		 * These constants carry no explicit codes, so anything that maps them by ordinal depends
		 * on this declaration order.
		 */
		DP_201,

		DP_301,

		ADP_301,

		ADP_501,

		ADE_511
	}

	/** Pen tip types. */
	public enum PenTipType {
		/** Unknown tip. */
		UNKNOWN,

		/** Ballpoint pen tip */
		BALLPOINT,

		/** Marker pen tip */
		MARKER,

		/** Large eraser pad tip */
		ERASER_PAD_LARGE,

		/** Small eraser pad tip */
		ERASER_PAD_SMALL
	}

	/** Status messages for decoding. */
	public enum DecodingStatusType {
		/** Decoding failed */
		DECODE_FAILED,
		/** Locked on a segment */
		LOCKED_SEGMENT,
		/** Non-Anoto paper */
		NON_ANOTO_PAPER,
		/** Skipped symbol frame */
		FRAME_SKIPPED
	}

	/** Error codes */
	public enum PenErrorCode {
		/** Unsupported PID */
		ERROR_UNSUPPORTED_PID,
		/** Unsupported HID Report Version */
		ERROR_UNSUPPORTED_HID_VERSION,
		/** Too many pens connected */
		ERROR_TOO_MANY_PENS,
		/** Too many eraser pad area activations */
		ERROR_ERASER_TOO_MANY_PAD_ACTIVATED
	}

	/** Timeout types */
	public enum PenTimeoutType {
		/** HID Report Inactivity */
		HID_DATA_INACTIVITY,
		/** Auto-power-off */
		AUTO_POWEROFF
	}

	/** External (MMI) actuator actions */
	public enum PenMMIActionType {
		/** All LEDs off */
		ALL_OFF,
		/** Steady green on */
		STEADY_GREEN_ON,
		/** Steady red on */
		STEADY_RED_ON,
		/** Steady yellow on */
		STEADY_YELLOW_ON,
		/** Pulsating green on */
		PULSE_GREEN_ON,
		/** Pulsating red on */
		PULSE_RED_ON,
		/** Pulsating yellow on */
		PULSE_YELLOW_ON,
		/** Host controlled off */
		HOST_CONTROLLED_OFF
	}

}
