/*
 * Holds descriptive values reported for one pen: two serial strings, a product name, three version
 * strings, an address string, two short identifiers and a byte frame rate. The constructor stores
 * every value except pFrameRate through the public setters. pFrameRate is assigned directly and
 * has no setter, so after construction only the protected field can change it. toString turns all
 * ten values into a labelled, line-per-field text block for logging.
 */
package fr.weldalor.insitu.janoto.data;

/**
 * This class is used as a container for several metrics and information
 * relative to an Anoto digital pen.
 */
public class PenInfo {

	private String penSerial;
	private String penSerialReal;
	private String pProductName;
	private String pReportVersion;
	private String pHwVersion;
	private String pSwVersion;
	private String pBtAddress;
	private short pVid;
	private short pPid;
	/**
	 * Protected and without a setter, so outside the constructor only classes in this package or
	 * subclasses can write it.
	 */
	protected byte pFrameRate;

	/**
	 * Constructor
	 * 
	 * @param penSerial
	 * @param penSerialReal
	 * @param pProductName
	 * @param pReportVersion
	 * @param pHwVersion
	 * @param pSwVersion
	 * @param pBtAddress
	 * @param pVid
	 * @param pPid
	 * @param pFrameRate
	 */
	public PenInfo(String penSerial, String penSerialReal, String pProductName,
			String pReportVersion, String pHwVersion, String pSwVersion,
			String pBtAddress, short pVid, short pPid, byte pFrameRate) {
		// Going through the setters means a check placed in a setter also applies at construction;
		// the order does not matter, since no setter reads another field.
		this.setPenSerial(penSerial);
		this.setPenSerialReal(penSerialReal);
		this.setpProductName(pProductName);
		this.setpReportVersion(pReportVersion);
		this.setpHwVersion(pHwVersion);
		this.setpSwVersion(pSwVersion);
		this.setpBtAddress(pBtAddress);
		this.setpVid(pVid);
		this.setpPid(pPid);
		this.pFrameRate = pFrameRate;
	}

	public String getPenSerial() {
		return penSerial;
	}

	public String getPenSerialReal() {
		return penSerialReal;
	}

	public String getpProductName() {
		return pProductName;
	}

	public String getpReportVersion() {
		return pReportVersion;
	}

	public String getpHwVersion() {
		return pHwVersion;
	}

	public String getpSwVersion() {
		return pSwVersion;
	}

	public String getpBtAddress() {
		return pBtAddress;
	}

	public short getpVid() {
		return pVid;
	}

	public short getpPid() {
		return pPid;
	}

	public byte getpFrameRate() {
		return pFrameRate;
	}

	/**
	 * Converts the content of this container to a readable String.
	 * 
	 * @return a String containing the representation of this container.
	 */
	@Override
	public String toString() {
		// StringBuilder prints a null string field as "null", and prints the shorts and the byte
		// as signed decimals, so a pPid holding the bit pattern 0xFFFF appears as -1.
		StringBuilder sb = new StringBuilder();
		sb.append("PenInfo (Serial: ");
		sb.append(this.getPenSerial());
		sb.append(")\n");
		sb.append("Real Serial: ");
		sb.append(this.getPenSerialReal());
		sb.append("\n");
		sb.append("Product Name: ");
		sb.append(this.getpProductName());
		sb.append("\n");
		sb.append("Report Version: ");
		sb.append(this.getpReportVersion());
		sb.append("\n");
		sb.append("Hw Version: ");
		sb.append(this.getpHwVersion());
		sb.append("\n");
		sb.append("Sw Version: ");
		sb.append(this.getpSwVersion());
		sb.append("\n");
		sb.append("BT Address: ");
		sb.append(this.getpBtAddress());
		sb.append("\n");
		sb.append("Vendro ID: ");
		sb.append(this.getpVid());
		sb.append("\n");
		sb.append("Product ID: ");
		sb.append(this.getpPid());
		sb.append("\n");
		sb.append("Frame Rate: ");
		// The last line gets no trailing newline, so the result does not end with a line break.
		sb.append(pFrameRate);
		return sb.toString();
	}

	public void setPenSerial(String penSerial) {
		this.penSerial = penSerial;
	}

	public void setpProductName(String pProductName) {
		this.pProductName = pProductName;
	}

	public void setpReportVersion(String pReportVersion) {
		this.pReportVersion = pReportVersion;
	}

	public void setPenSerialReal(String penSerialReal) {
		this.penSerialReal = penSerialReal;
	}

	public void setpHwVersion(String pHwVersion) {
		this.pHwVersion = pHwVersion;
	}

	public void setpSwVersion(String pSwVersion) {
		this.pSwVersion = pSwVersion;
	}

	public void setpBtAddress(String pBtAddress) {
		this.pBtAddress = pBtAddress;
	}

	public void setpVid(short pVid) {
		this.pVid = pVid;
	}

	public void setpPid(short pPid) {
		this.pPid = pPid;
	}
}
