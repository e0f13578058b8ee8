package fr.weldalor.insitu.paper.storage;

import org.audiveris.proxymusic.Attributes;
import org.audiveris.proxymusic.Clef;
import org.audiveris.proxymusic.Defaults;
import org.audiveris.proxymusic.Note;
import org.audiveris.proxymusic.PageLayout;
import org.audiveris.proxymusic.PageMargins;
import org.audiveris.proxymusic.Print;
import org.audiveris.proxymusic.Scaling;
import org.audiveris.proxymusic.ScorePartwise;
import org.audiveris.proxymusic.StaffDetails;
import org.audiveris.proxymusic.StaffLayout;
import org.audiveris.proxymusic.SystemLayout;
import org.audiveris.proxymusic.SystemMargins;
import org.audiveris.proxymusic.Time;
import org.audiveris.proxymusic.YesNo;
import org.audiveris.proxymusic.mxl.Mxl;
import org.audiveris.proxymusic.util.Marshalling;

import fr.weldalor.insitu.paper.printing.PdfUtilities;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.project.musicxml.MXMLScoreException;
import fr.weldalor.insitu.project.musicxml.PXMLScoreSubstrate;
import fr.weldalor.insitu.project.musicxml.interfaces.IPageLayout;
import fr.weldalor.insitu.project.musicxml.interfaces.ISystemLayout;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLAbstractNoteComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLMeasureComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLNoteComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLPageComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLPartComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLRestComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLScore;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLStaffComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLStaffMeasureComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLStaffSystemComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLSystemComponent;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLUnpitchedNoteComponent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.print.attribute.standard.MediaSize;
import javax.xml.bind.JAXBElement;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * All parsing state is static, so only one parse can run at a time, and each call to
 * DocumentFromFile replaces the previous score and document.
 */
public class MusicXMLParser {
	private static PDocument pdoc;
	private static List<File> files;

	public static PMXMLScore score;
	private static PMXMLPageComponent currPage;
	private static PMXMLPartComponent currPart;
	private static PMXMLSystemComponent currSystem;
	private static PMXMLMeasureComponent currMeasure;
	private static PMXMLStaffComponent currStaff;
	private static PMXMLStaffMeasureComponent currStaffMeasure;
	private static PMXMLStaffSystemComponent currStaffSystem;

	// Indexes of the different levels
	private static int partIndex;
	/**
	 * These indexes are zeroed at the start of every part, so every part walks the same pages and
	 * systems from the first one.
	 */
	private static int pageIndex = 0;
	private static int systemIndex = 0;
	private static int staffIndex = 0;
	// Note: this measure index is relative to the system, and is reset
	// by the appearance of a new system or a new page.
	private static int relativeMeasureIndex = 0;

	/**
	 * Scale used to convert millimeters to pixels, taken from the scaling tag
	 * or from the page height of the musicXML defaults.
	 */
	public static double MXML_SCALE;	

	public static String xmlFileName;


	/**
	 * Exports the score contained in the class variable 'score' to the given file
	 * 
	 * @param file
	 */
	public static void exportXML(File file) {
		if(score != null) {	
			try {
				// Failures are only printed, so the caller gets no sign that the file was not
				// written.
				try (FileOutputStream fos = new FileOutputStream(file)) {
					Marshalling.marshal(score.getXmlScore(), fos, false, 2);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Marshalling.MarshallingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			System.err.println("No score to export");
		}
	}
	/**
	 * Creating parsed MusicXML document from a MusicXML file, using the PDF file
	 * of the same name for the page images.
	 */
	public static PDocument DocumentFromFile(File xmlfile) throws FileNotFoundException, Marshalling.UnmarshallingException, SAXException, ParserConfigurationException, MXMLScoreException {
		// Only the name is kept, without the directory.
		xmlFileName = xmlfile.getName();
		File pdfFile;
		// The PDF must sit beside the score file under the same base name, because it supplies one
		// image per page.
		if(xmlfile.getPath().endsWith(".xml")) {	// Uncompressed MusicXML
			pdfFile = new File(xmlfile.getPath().replace(".xml", ".pdf"));
		} else {									// Assumption .mxl file
			assert xmlfile.getPath().endsWith(".mxl");
			pdfFile = new File(xmlfile.getPath().replace(".mxl", ".pdf"));
		}

		// If image creation throws, loading fails, since every page needs its image.
		files = new ArrayList<File>();
		try {
			files = PdfUtilities.createImagesInDirectory("./res/tmp", pdfFile.getPath());
		} catch (IOException e) {
			throw missingImages(pdfFile, e);
		} catch (Exception e) {
			throw missingImages(pdfFile, e);
		}

		InputStream fis;
		if(xmlfile.getPath().endsWith(".xml")) {
			fis = new FileInputStream(xmlfile);
		} else {	// the score inside the .mxl archive, as its container names it
			try {
				Mxl.Input mxl = new Mxl.Input(xmlfile);
				fis = mxl.getInputStream(mxl.getEntry(mxl.getRootFiles().get(0).fullPath));
			} catch (Exception e) {
				throw new MXMLScoreException(e.toString());
			}
		}
		ScorePartwise scorePartwise;
		try {
			scorePartwise = (ScorePartwise) Marshalling.unmarshal(fis);
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		List<ScorePartwise.Part> scoreParts = scorePartwise.getPart();
		scorePartwise.getMovementTitle();


		Defaults defaults = scorePartwise.getDefaults();
		

		boolean isPortrait = true;
		
		if( isLandscape(defaults)){
			isPortrait = false;
		}
		
		// Immediately create PDoc by data extracted from score
		pdoc = new PDocument(	isPortrait,
								MediaSize.ISO.A4,
								1,
								files.size(),
								true );


		pdoc.setFile(xmlfile);

		// Convert JAXB model into our model class for Score components
		score = new PMXMLScore(scorePartwise);
		// Defaults are read first so that the score-wide scale and staff distance exist before
		// parts and print layouts are read.
		if (defaults != null)
			parseDefaults(defaults, scoreParts.size(), score);	// textual content is ignored for now
		parseParts(scoreParts);
		// This has to run after all parts are read, because it fills only the distances that no
		// print layout set in any system.
		fillStaffDistances();
		// Coordinates come last, once every page, system and staff distance is in place.
		score.computeCoordinates();

		// Add score and all its content ordered into the pdoc
		assert score.getPages().size() == pdoc.getPageCount();
		// Document page i takes score page i and image i, so the PDF must have exactly as many
		// pages as the parsed score.
		for(int i=0; i<pdoc.getPageCount(); i++){
			PPage pDocPage = pdoc.getPage(i);
			PXMLScoreSubstrate scoreSubstrate = new PXMLScoreSubstrate(pDocPage, score.getPages().get(i), files.get(i));
			pDocPage.addChild(scoreSubstrate);
		}
		return pdoc;
	}

	/**
	 * Without a page layout in the defaults the score counts as portrait. Equal height and width
	 * count as portrait.
	 */
	public static boolean isLandscape(Defaults defaults) {
		return defaults != null && defaults.getPageLayout() != null && defaults.getPageLayout().getPageHeight() != null
				&& defaults.getPageLayout().getPageHeight().doubleValue() < defaults.getPageLayout().getPageWidth().doubleValue();
	}

	private static FileNotFoundException missingImages(File pdfFile, Exception cause) {
		FileNotFoundException e = new FileNotFoundException("Cannot create page images from " + pdfFile.getPath());
		e.initCause(cause);
		return e;
	}

	/*
	 * Debugs functions
	 */
	public static void parsingDisplay1(){
		for(PMXMLPageComponent p : score.getPages()){
			System.out.println("Page");
			for(PMXMLSystemComponent s : p.getSystems()){
				System.out.println("System : (" + s.getX() + "," + s.getY() + ") -> (" + s.getWidth() + "," + s.getHeight() + ") / " + s.getMeasures().size());
				for(PMXMLMeasureComponent m : s.getMeasures()){
					System.out.println("Measure : (" + m.getX() + "," + m.getY() + ") -> (" + m.getWidth() + "," + "40)");
					for(PMXMLStaffMeasureComponent sm : m.getStaffMeasures()){
						System.out.println("StaffMeasure : (" + sm.getX() + "," + sm.getY() + ") from staff number " + sm.getStaffSystem().getStaff().getStaffIndexInSystems());
						for(PMXMLAbstractNoteComponent n : sm.getNotes()){
							System.out.println("Note : (" + n.getX() + "," + n.getY() + ")");
						}
					}
				}
			}
		}
	}
	public static void parsingDisplay2(){
		for(PMXMLPageComponent p : score.getPages()){
			System.out.println("Page");
			for(PMXMLSystemComponent s : p.getSystems()){
				System.out.println("System : (" + s.getX() + "," + s.getY() + ") -> (" + s.getWidth() + "," + s.getHeight() + ") / " + s.getMeasures().size());
				for(PMXMLStaffSystemComponent ss : s.getStaffSystems()){
					System.out.println("Staff system : (" + s.getX() + "," + ss.getY() + ") -> (" + s.getWidth() + "," + "40)");
					for(PMXMLStaffMeasureComponent sm : ss.getStaffMeasures()){
						System.out.println("StaffMeasure : (" + sm.getX() + "," + sm.getY() + ") from staff number " + sm.getStaffSystem().getStaff().getStaffIndexInSystems());
						for(PMXMLAbstractNoteComponent n : sm.getNotes()){
							System.out.println("Note : (" + n.getX() + "," + n.getY() + ")");
						}
					}
				}
			}
		}
	}
	public static void parsingDisplay3(){
		for(PMXMLPartComponent part : score.getParts()){
			System.out.println("Part " + part.getPartIndex());
			for(PMXMLStaffComponent staff : part.getStaffs()){
				System.out.println("Staff of index " + staff.getStaffIndexInSystems());
				for(PMXMLStaffSystemComponent ss : staff.getStaffSystems()){
					System.out.println("Staff system : (" + ss.getX() + "," + ss.getY() + ") -> (" + ss.getWidth() + "," + "40)");
					for(PMXMLStaffMeasureComponent sm : ss.getStaffMeasures()){
						System.out.println("StaffMeasure : (" + sm.getX() + "," + sm.getY() + ") from staff number " + sm.getStaffSystem().getStaff().getStaffIndexInSystems());
						System.out.println(sm);
						for(PMXMLAbstractNoteComponent n : sm.getNotes()){
							System.out.println("Note : (" + n.getX() + "," + n.getY() + ")");
						}
					}
				}
			}
		}
	}
	public static void staffDistancesDisplay(){
		for(PMXMLPageComponent p : score.getPages()){
			System.out.println("Page");
			for(PMXMLSystemComponent s : p.getSystems()){
				System.out.println("System " + s.getSystemIndex());
				for(Map.Entry<Integer, Double> entry : s.getStaffDistances().entrySet())
					System.out.println("StaffDistance entry : (" + entry.getKey().intValue() + " => " + entry.getValue().doubleValue() + ")");
			}
		}
	}

	/**
	 * Function to extract information from Defaults Note: Textual data is
	 * ignored, only used by TeX export
	 */
	private static void parseDefaults(Defaults defaults, int partSize, PMXMLScore score) {
		// Scaling (tells us how to get mm from the score "tenths")
		Scaling defaultScale = defaults.getScaling();
		if (defaultScale != null){
			// This is millimetres per tenth: 7.0 mm over 40 tenths gives 0.175. A page height in
			// the defaults later replaces this value.
			MXML_SCALE = 	defaultScale.getMillimeters().doubleValue() /
							defaultScale.getTenths().doubleValue();
		}
		
		// Parse page, system and staff layouts
		updateLayouts(defaults.getPageLayout(), defaults.getSystemLayout(), defaults.getStaffLayout(), score, score);
	}

	/**
	 * Function to extract information from the parts Note: Textual data is
	 * ignored, only used by TeX export
	 */
	private static void parseParts(List<ScorePartwise.Part> scoreParts) throws MXMLScoreException {
		partIndex = 0;
		for (ScorePartwise.Part p : scoreParts) {
			// New part => Pages, systems and staff are rewound in the.xml part
			pageIndex = 0;
			// Rewinding lets each part reuse the pages, systems and measures built by earlier
			// parts, so the parts stack as extra staffs of the same systems.
			staffIndex = 0;
			systemIndex = 0;
			relativeMeasureIndex = 0;
			// Create all the necessary objects for the parsing
			currPart = new PMXMLPartComponent(score, p, partIndex);
			// Every part starts on its first staff. Later staffs are chosen by clef or note staff
			// numbers.
			currStaff = getStaff(0, currPart);
			currPage = getPage(0);
			// getSystem reads currPage, so the page is fetched first. getStaffSystem then needs
			// both currStaff and currSystem.
			currSystem = getSystem(0);
			currStaffSystem = getStaffSystem();

			// currMeasure and currStaffMeasure are set only while a measure is parsed, so the
			// first part must contain at least one measure.
			for (ScorePartwise.Part.Measure m : p.getMeasure()) {
				parseMeasure(m);
			}
			// Add last structures
			currMeasure.addStaffMeasure(currStaffMeasure);
			
			// Closing the part attaches its last staff measure, staff system, staff, measure,
			// system and page, which no break has flushed.
			currStaffSystem.addStaffMeasure(currStaffMeasure);
			currStaff.addStaffSystem(currStaffSystem);
			currPart.addStaff(currStaff);
			currSystem.addMeasure(currMeasure);
			currSystem.addStaffSystem(currStaffSystem);
			currPage.addSystem(currSystem);
			score.addPart(currPart);
			score.addPage(currPage);

			// Each part gets its position in reading order.
			partIndex++;
		}
		// Adds the last page and its last system
		currPage.addSystem(currSystem);
		score.addPage(currPage);
	}

	/**
	 * Function to extract information from any of the parts Note: Textual data is
	 * ignored, only used by TeX export
	 */
	private static void parseMeasure(ScorePartwise.Part.Measure m) {
		// Measure slots are shared between parts: slot i of a system is reused, so the same
		// measure of every part lands in one column.
		currMeasure = getMeasure(relativeMeasureIndex);
		currStaffMeasure = getStaffMeasure(m);
		// Elements are handled in document order. A print at the start of a measure therefore
		// moves it to the new system or page before its notes are added.
		for (Object o : m.getNoteOrBackupOrForward()) {
			if (o instanceof Print) {
				parsePrint((Print) o);
			} else if (o instanceof Attributes) {
				parseAttributes((Attributes) o);
			} else if (o instanceof Note) {
				parseNote((Note) o);
			}
		}
		// These are attached after the content, because prints and staff changes inside the
		// measure may have replaced the objects.
		currMeasure.addStaffMeasure(currStaffMeasure);
		currStaffSystem.addStaffMeasure(currStaffMeasure);
		currSystem.addMeasure(currMeasure);
		
		// After a break resets the index to 0, the current measure holds slot 0, so this increment
		// makes the next measure slot 1.
		relativeMeasureIndex++;
	}

	/**
	 * Function to extract information from Print Note: Textual data is ignored,
	 * only used by TeX export
	 */
	private static void parsePrint(Print print) {
		// A page break closes the current system and page before moving on. The next page is
		// reused if an earlier part created it.
		if (print.getNewPage() == YesNo.YES) {
			// New page => Systems and staff are rewound in the.xml part
			currSystem.addStaffSystem(currStaffSystem);
			currStaff.addStaffSystem(currStaffSystem);
			currPage.addSystem(currSystem);
			score.addPage(currPage);
			pageIndex++;
			systemIndex = 0;
			currPage = getPage(pageIndex);
			// updateCurrSystem reads currPage, so the page must be switched first.
			updateCurrSystem();
			relativeMeasureIndex = 0;

			
		}
		if (print.getNewSystem() == YesNo.YES) {
			// New system => Staff is rewound in the.xml part
			currSystem.addStaffSystem(currStaffSystem);
			currStaff.addStaffSystem(currStaffSystem);
			currPage.addSystem(currSystem);
			// The next system is taken from the current page, or created if no earlier part
			// reached it.
			systemIndex++;
			updateCurrSystem();
			relativeMeasureIndex = 0;
		}
		// The targets are the page and system already switched above, so these layouts apply to
		// the new ones. The page is not the score here, so a page height in a print never changes
		// the scale.
		updateLayouts(print.getPageLayout(), print.getSystemLayout(), print.getStaffLayout(), currPage, currSystem);
	}

	/**
	 * Function to extract information from Attributes Note: Textual data is
	 * ignored, only used by TeX export
	 */
	private static void parseAttributes(Attributes a) {
		// Update part attributes
		if (a.getDivisions() != null) {
			// The attributes are stored only when they carry divisions. Attributes without
			// divisions leave the part's earlier ones in place.
			currPart.setAttributes(a);
		}
		// Update staff clefs
		if (a.getClef() != null) {
			for (Clef clef : a.getClef()) {
				// Clef numbers are 1-based while staff indexes are 0-based. An unnumbered clef
				// stays on the current staff.
				if (clef.getNumber() != null) {
					// Update current staff to DOM, currently under construction
					// Condition so that we add first staff when created
					if(currStaff.getStaffIndexInPart() != clef.getNumber().intValue() - 1){
						// Before switching staffs, the current staff's pieces are attached so that
						// nothing built for it is lost. A clef for the current staff skips this.
						currPart.addStaff(currStaff);
						currMeasure.addStaffMeasure(currStaffMeasure);
						currStaffSystem.addStaffMeasure(currStaffMeasure);
						currSystem.addStaffSystem(currStaffSystem);
						currStaff.addStaffSystem(currStaffSystem);
					}

					// Choose the right staff
					currStaff = getStaff(clef.getNumber().intValue() - 1, currPart);
					currStaffSystem = getStaffSystem();
					// The new staff measure takes the XML measure being parsed, inside the same
					// measure column.
					currStaffMeasure = getStaffMeasure(currStaffMeasure.getXmlMeasure());

					currStaffMeasure.setClef(clef);
				} else {
					// Apply to current staff
					currStaffMeasure.setClef(clef);
				}
			}
		}
		if (a.getTime() != null) {
			for (Time time : a.getTime()) {
				// The first two signature entries are read as beats and beat type. A beats text
				// such as "3+2" makes parseInt throw. With several time elements, the last one
				// wins.
				if (time.getTimeSignature() != null
						&& time.getTimeSignature().size() > 1) {
					currStaffMeasure.setBeats(
							Integer.parseInt((String) ((JAXBElement<?>) time
									.getTimeSignature().get(0)).getValue()));
					currStaffMeasure
							.setBeatType(Integer
									.parseInt((String) ((JAXBElement<?>) time
											.getTimeSignature().get(1))
											.getValue()));
				}
			}
		}
		if (a.getStaffDetails() != null) {
			for (StaffDetails sd : a.getStaffDetails()) {
				if (sd.getStaffLines() != null) {
					// The line count always goes to the current staff, whatever staff the details
					// name.
					currStaff.setStaffLineNumber(sd.getStaffLines().intValue());
				}
			}
		}
	}

	/**
	 * Function to extract information from Note Note: Textual data is ignored,
	 * only used by TeX export
	 */
	private static void parseNote(Note n) {
		// Choose the right staff
		if (n.getStaff()!= null && n.getStaff().intValue() != currStaff.getStaffIndexInPart() + 1) {
			// Update current staff and measure to DOM, currently under construction
			currPart.addStaff(currStaff);
			// Note staff numbers are 1-based. The current staff is flushed before the switch, and
			// notes without a staff number stay on the current staff.
			currMeasure.addStaffMeasure(currStaffMeasure);
			currStaffSystem.addStaffMeasure(currStaffMeasure);
			currSystem.addStaffSystem(currStaffSystem);
			currStaff.addStaffSystem(currStaffSystem);
			
			// Fetch new ones
			currStaff = getStaff(n.getStaff().intValue() - 1, currPart);
			currStaffSystem = getStaffSystem();
			currStaffMeasure = getStaffMeasure(currStaffMeasure.getXmlMeasure());
		}

		// Add the right note to the measure
		if (n.getRest() != null) {
			// A rest is checked first, then an unpitched note. Everything else is treated as
			// pitched.
			currStaffMeasure.addNote(new PMXMLRestComponent(currStaffMeasure, n, false));
		} else if (n.getUnpitched() != null) {
			currStaffMeasure.addNote(new PMXMLUnpitchedNoteComponent(currStaffMeasure, n, false));
		} else {
			currStaffMeasure.addNote(new PMXMLNoteComponent(currStaffMeasure, n, false));
		}
	}

	/**
	 * Iterator used to complete all the staffs of each PMXMLSystemComponent using
	 * the score default staff distance
	 * 
	 * Has to be called after whole parsing
	 */
	private static void fillStaffDistances() {
		for (PMXMLPageComponent page : score.getPages()) {
			for (PMXMLSystemComponent syst : page.getSystems()) {
				for (PMXMLPartComponent part : score.getParts()) {
					for (PMXMLStaffComponent staff : part.getStaffs()) {
						// If staff not set, set it from score default
						if (!syst.getStaffDistances().containsKey(staff.getStaffIndexInSystems())) {
							// Keys are staff indexes across systems. Only missing entries are
							// filled, so distances set by print layouts win over the score
							// default.
							syst.setStaffDistance(score.getStaffDistance(), staff.getStaffIndexInSystems());
						}
					}
				}
			}
		}
	}

	/*
	 * Methods to fetch different components
	 */
	/**
	 * Looks for the StaffSystem associated with <currStaff> in <currSystem>
	 * if not found, creates and return it
	 */
	private static PMXMLStaffSystemComponent getStaffSystem() {
		for (PMXMLStaffSystemComponent ss : currSystem.getStaffSystems()) {
			// Staff systems are matched by identity, so the staff object taken from the part
			// serves as the key.
			if (ss.getStaff() == currStaff) {
				return ss;
			}
		}
		// A new staff system is not attached yet. It joins its system and staff only when flushed.
		return new PMXMLStaffSystemComponent(currStaff, currSystem);
	}

	private static PMXMLMeasureComponent getMeasure(int index) {
		if (currSystem.getMeasures().size() > index) {
			return currSystem.getMeasures().get(index);
		}
		// A new measure joins the system only at the end of parseMeasure.
		return new PMXMLMeasureComponent(currSystem);
	}

	/**
	 * If a PMXMLSystemComponent exists in the PMXMLPageComponent at given index,
	 * returns it If not, creates and returns a new PMXMLSystemComponent at given
	 * index
	 * 
	 * @param index
	 */
	private static PMXMLSystemComponent getSystem(int index) {
		if (currPage.getSystems().size() > index)
			return currPage.getSystems().get(index);
		// A new system joins the page only when a break or the end of a part flushes it.
		return new PMXMLSystemComponent(currPage, index);
	}

	/**
	 * If a PMXMLPageComponent exists in the Score at given index, returns it If
	 * not, creates and return a new PMXMLPageComponent at given index
	 * 
	 * @param index
	 */
	private static PMXMLPageComponent getPage(int index) {
		if (score.getPages().size() > index)
			return score.getPages().get(index);
		// A new page joins the score only when a page break or the end of a part flushes it.
		return new PMXMLPageComponent(score, index);
	}

	/**
	 * Fetches the PMXMLStaffComponent of given index from the given
	 * PMXMLPartComponent
	 * 
	 * @param staffIndexInPart
	 * @param part
	 */
	private static PMXMLStaffComponent getStaff(int staffIndexInPart, PMXMLPartComponent part) {
		return part.getStaff(staffIndexInPart);
	}

	private static PMXMLStaffMeasureComponent getStaffMeasure(ScorePartwise.Part.Measure m) {
		// The staff measure is resolved against currMeasure and currStaffSystem, so both must be
		// current before this call.
		return currMeasure.getStaffMeasure(currStaffSystem, m);
	}

	/**
	 * Updates the currSystem variable to a matching PMXMLSystemComponent, using
	 * the systemIndex variable. If needed, the PMXMLSystemComponent is created
	 */
	private static void updateCurrSystem() {
		// The order matters: the staff system depends on the new system, and the staff measure
		// depends on both the staff system and the measure.
		currSystem = getSystem(systemIndex);
		currStaffSystem = getStaffSystem();

		currMeasure = getMeasure(0);
		// The XML measure being parsed is kept, so the rest of this measure lands in slot 0 of the
		// new system. currStaffMeasure must already exist.
		currStaffMeasure = getStaffMeasure(currStaffMeasure.getXmlMeasure());
	}

	/**
	 * given a PageLayout, SystemLayout and StaffLayouts updates scores
	 * member values
	 */
	private static void updateLayouts(PageLayout pageLayout, SystemLayout systemLayout, List<StaffLayout> staffLayout, IPageLayout pageTarget, ISystemLayout systemTarget) {

		// Exracts information from page layout
		if(pageLayout != null) {
			if(pageLayout.getPageMargins() != null)
				for (PageMargins pageMargins : pageLayout.getPageMargins()) {
					// Margins go to the score from the defaults and to the current page from a
					// print; with several entries the last one wins.
					pageTarget.setPageMargins(pageMargins);
				}
			// Only the defaults set this scale, which assumes an A4 page (297 mm high, 210 mm for a
			// landscape score) and overrides the scaling tag. A height of 1697 tenths gives
			// 297 / 1697, about 0.175.
			if (pageLayout.getPageHeight() != null && pageTarget == score) {
				double a4Height = pageLayout.getPageHeight().doubleValue() < pageLayout.getPageWidth().doubleValue() ? 210.0 : 297.0;
				System.out.println("Scale according to page height : " + (a4Height / pageLayout.getPageHeight().doubleValue()));
				MXML_SCALE = a4Height / pageLayout.getPageHeight().doubleValue();
			}
		}
		
		// Updates system attributes
		if(systemLayout != null) {
			if (systemLayout.getSystemDistance() != null)
				systemTarget.setSystemDistance(systemLayout.getSystemDistance().doubleValue());
	
			if (systemLayout.getTopSystemDistance() != null)
				systemTarget.setTopSystemDistance(systemLayout.getTopSystemDistance().doubleValue());
	
			if (systemLayout.getSystemMargins() != null) {
				SystemMargins margins = systemLayout.getSystemMargins();
				if (margins.getLeftMargin() != null)
					systemTarget.setSystemLeftMargin(margins.getLeftMargin().doubleValue());
				if (margins.getRightMargin() != null)
					systemTarget.setSystemRightMargin(margins.getRightMargin().doubleValue());
			}
		}

		// Staffs attributes
		for (StaffLayout sl : staffLayout) {
			// For the defaults, every staff layout sets the single score distance, so the last one
			// wins and staff numbers are ignored.
			if (systemTarget == score)
				score.setStaffDistance(sl.getStaffDistance().doubleValue());
			else {
				if (sl.getNumber() != null) {
					// Staff numbers are 1-based within the current part and are turned into the
					// staff's index across systems.
					systemTarget.setStaffDistance(sl.getStaffDistance().doubleValue(), currPart.getStaff(sl.getNumber().intValue() - 1).getStaffIndexInSystems());
				} else {
					systemTarget.setStaffDistance(sl.getStaffDistance().doubleValue(), currStaff.getStaffIndexInSystems());
				}
			}
		}
	}
}
