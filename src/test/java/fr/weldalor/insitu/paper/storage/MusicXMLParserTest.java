package fr.weldalor.insitu.paper.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.audiveris.proxymusic.Note;
import org.audiveris.proxymusic.Notations;
import org.audiveris.proxymusic.ScorePartwise;
import org.audiveris.proxymusic.Slur;
import org.audiveris.proxymusic.util.Marshalling;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import fr.weldalor.insitu.LivePen;
import fr.weldalor.insitu.paper.live.player.MidiPlayer;
import fr.weldalor.insitu.paper.live.server.OSCManager;
import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.project.musicxml.PXMLScoreSubstrate;
import fr.weldalor.insitu.project.musicxml.areas.AbstractArea;
import fr.weldalor.insitu.project.musicxml.score.components.PMXMLAbstractNoteComponent;
import fr.weldalor.insitu.project.musicxml.substrates.MXMLSelectionActions;
import fr.weldalor.insitu.project.musicxml.substrates.PMXMLNoteTypeSelector;

/**
 * A MusicXML score (src/test/resources/musicxml/two-measures.xml, copied to a temp folder with a
 * blank PDF page of the same name) opened as the composer opens it, edited with the pen on the
 * live page and exported. Positions are given in score tenths: 297 mm is 1697 tenths.
 */
public class MusicXMLParserTest {

	private File dir;

	@BeforeClass
	public static void prefix() {
		// as the paper server sets it at start
		OSCManager.setOSCPrefix("/paperserver");
	}

	@After
	public void tearDown() throws Exception {
		PMXMLNoteTypeSelector.noteType = "quarter";
		if (dir != null)
			for (File f : dir.listFiles())
				f.delete();
		if (dir != null)
			dir.delete();
	}

	@Test
	public void scoreEditedWithThePenIsExported() throws Exception {
		PDocument doc = open(score(), 595, 842);
		// a tall selection-actions palette: its icon is laid out down the long side
		LivePen.place(doc.getPage(0), new MXMLSelectionActions(), 20, 200, 30, 60);
		LivePen.live(doc);

		// a note head drawn in the free beat of measure 1, on the D5 line
		draw(circle(525, 258, 6));
		// the deletion stroke under A4: a horizontal stroke, then a vertical one crossing it
		draw(300, 320, 325, 322, 350, 320.5);
		draw(338, 301, 340, 320, 339, 342);
		// a lasso round measure 2, then the selection action deletes its notes
		draw(582, 236, 1118, 236, 1118, 306, 582, 306, 582, 240);
		LivePen.tap(35, 230);

		ScorePartwise exported = export();
		assertEquals("C5 F#4 D5", pitches(exported, 0));
		assertEquals("", pitches(exported, 1));
		// the deleted notes are gone from the page as well: neither shown nor tapped
		List<String> shown = new ArrayList<String>();
		for (PComponent c : substrate(doc).getChildren())
			if (c instanceof PMXMLAbstractNoteComponent)
				shown.add(pitch(((PMXMLAbstractNoteComponent) c).getXmlNote()));
		assertEquals("C5 F#4 D5", String.join(" ", shown));
		draw(325, 275);
		draw(645, 255);
		assertFalse("A4 or G3 sounds", MidiPlayer.getInstance().isNoteActive(69) || MidiPlayer.getInstance().isNoteActive(55));
	}

	@Test
	public void tappedNoteSoundsItsPitch() throws Exception {
		LivePen.live(open(score(), 595, 842));
		draw(425, 285);
		assertTrue("F#4 is MIDI note 66", MidiPlayer.getInstance().isNoteActive(66));
	}

	@Test
	public void noteRepitchedByTheClefOfItsMeasure() throws Exception {
		LivePen.live(open(score(), 595, 842));
		// a note head drawn from inside A4 (measure 1, G clef) on the C5 space; measure 2 has
		// an F clef
		draw(circle(325, 265, 6));
		assertEquals("C5 C5 F#4", pitches(export(), 0));
	}

	@Test
	public void secondAccidentalReplacesTheFirst() throws Exception {
		LivePen.live(open(score(), 595, 842));
		// a sharp left of C5: two vertical strokes and a horizontal one
		draw(190, 250, 190.5, 265, 191, 280);
		draw(205, 248, 205.5, 263, 206, 278);
		draw(183, 268, 199, 268.5, 215, 269);
		assertEquals("C#5 A4 F#4", pitches(export(), 0));
		// then a flat in the same place
		draw(200, 250, 200, 255, 200, 260, 200, 265, 200, 270, 200, 275, 200, 280, 204, 281, 207, 278, 205, 274, 201, 273);
		assertEquals("Cb5 A4 F#4", pitches(export(), 0));
	}

	@Test
	public void landscapeScoreIsEditedOnTheWholePage() throws Exception {
		PDocument doc = open(score().replace("<page-height>1697</page-height><page-width>1200</page-width>",
				"<page-height>1200</page-height><page-width>1697</page-width>").replace("width=\"500\"", "width=\"700\""), 842, 595);
		LivePen.live(doc);
		// A4 turned: 210 mm is 1200 tenths
		Rectangle2D page = new Rectangle2D.Double(0, 0, 297.001, 210.001);
		for (PComponent c : substrate(doc).getChildren())
			if (c instanceof AbstractArea)
				assertTrue(c + " lies on the page", page.contains(c.getBoundsInMM()));

		// a note head drawn in measure 2 (F clef), beyond 210 mm, on the F3 line; then tapped
		landscape(circle(1300, 258, 6));
		landscape(1300, 260);
		assertTrue("F3 is MIDI note 53", MidiPlayer.getInstance().isNoteActive(53));
		// a slur from C5 to A4
		landscape(225, 265, 250, 245, 275, 238, 300, 245, 325, 275);

		ScorePartwise exported = export();
		assertEquals("G3 D3 F3", pitches(exported, 1));
		assertEquals("start", slur(exported, 0));
		assertEquals("stop", slur(exported, 1));
	}

	@Test
	public void printLayoutsAndOptionalWidthsAreRead() throws Exception {
		String score = score().replace("<measure number=\"2\" width=\"500\">", "<measure number=\"2\">")
				.replace("<measure number=\"1\" width=\"500\">", "<measure number=\"1\" width=\"500\"><print><page-layout>"
						+ "<page-margins type=\"both\"><left-margin>200</left-margin><right-margin>100</right-margin>"
						+ "<top-margin>100</top-margin><bottom-margin>100</bottom-margin></page-margins></page-layout></print>");
		open(score, 595, 842);
		PDocument doc = open(score, 595, 842);
		assertEquals(1, doc.getPageCount());
		// the page margins of the print move the system of page 1
		assertEquals(200, MusicXMLParser.score.getPages().get(0).getSystems().get(0).getX(), 0);
		// a second score starts again from part 0
		assertEquals(0, MusicXMLParser.score.getParts().get(0).getPartIndex());
	}

	@Test
	public void scoreWithoutDefaultsOrPageLayoutOpens() throws Exception {
		assertEquals(1, open(score().replaceAll("(?s)<page-layout>.*?</page-layout>", ""), 595, 842).getPageCount());
		assertEquals(1, open(score().replaceAll("(?s)<defaults>.*?</defaults>", ""), 595, 842).getPageCount());
	}

	/** A compressed score (.mxl): the archive's container names the score, beside the PDF of the same name. */
	@Test
	public void compressedScoreOpens() throws Exception {
		open(score(), 595, 842);
		File mxl = new File(dir, "score.mxl");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mxl))) {
			zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
			zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><container><rootfiles>"
					+ "<rootfile full-path=\"music/score.xml\"/></rootfiles></container>").getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("music/score.xml"));
			zip.write(score().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(1, MusicXMLParser.DocumentFromFile(mxl).getPageCount());
	}

	@Test
	public void noteValueSelectorKeepsItsSlotsWhenTall() throws Exception {
		PDocument doc = open(score(), 595, 842);
		LivePen.place(doc.getPage(0), new PMXMLNoteTypeSelector(), 20, 200, 20, 88);
		LivePen.live(doc);
		// slot 3 of 11 down the selector: the half note
		LivePen.tap(30, 200 + 88 * 3.5 / 11);
		assertEquals("half", PMXMLNoteTypeSelector.noteType);
	}

	/** The test score as text. */
	private static String score() throws Exception {
		try (InputStream in = MusicXMLParserTest.class.getResourceAsStream("/musicxml/two-measures.xml")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Opens the score from a temp folder with a blank PDF page of the given size in points. */
	private PDocument open(String score, int width, int height) throws Exception {
		if (dir == null)
			dir = Files.createTempDirectory("musicxml").toFile();
		Files.write(new File(dir, "score.xml").toPath(), score.getBytes(StandardCharsets.UTF_8));
		String[] objs = { "<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/Resources<<>>/Contents 4 0 R/MediaBox[0 0 " + width + " " + height + "]>>",
				"<</Length 0>>\nstream\n\nendstream" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder();
		for (int i = 0; i < objs.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append("xref\n0 5\n0000000000 65535 f \n").append(xref).append("trailer<</Size 5/Root 1 0 R>>\nstartxref\n")
				.append(start).append("\n%%EOF\n");
		Files.write(new File(dir, "score.pdf").toPath(), pdf.toString().getBytes(StandardCharsets.US_ASCII));
		return MusicXMLParser.DocumentFromFile(new File(dir, "score.xml"));
	}

	private static PXMLScoreSubstrate substrate(PDocument doc) {
		for (PComponent c : doc.getPage(0).getChildren())
			if (c instanceof PXMLScoreSubstrate)
				return (PXMLScoreSubstrate) c;
		throw new AssertionError("no score on page 1");
	}

	private ScorePartwise export() throws Exception {
		File out = new File(dir, "exported.xml");
		MusicXMLParser.exportXML(out);
		try (InputStream in = new FileInputStream(out)) {
			return (ScorePartwise) Marshalling.unmarshal(in);
		}
	}

	/** A note head: a small loop round (x, y), in tenths, ending just beside its start. */
	private static double[] circle(double x, double y, double r) {
		double[] tenths = new double[26];
		for (int i = 0; i < 12; i++) {
			tenths[2 * i] = x + r * Math.sin(i * Math.PI / 6);
			tenths[2 * i + 1] = y + r * Math.cos(i * Math.PI / 6);
		}
		tenths[24] = x + 1;
		tenths[25] = y + r;
		return tenths;
	}

	/** A stroke (or a tap, for one point) on the portrait page, points in tenths. */
	private static void draw(double... tenths) {
		double[] mm = new double[tenths.length];
		for (int i = 0; i < tenths.length; i++)
			mm[i] = tenths[i] * 297.0 / 1697;
		LivePen.stroke(mm);
	}

	/** The same on a landscape page (210 mm is 1200 tenths): the pen sees the page turned. */
	private static void landscape(double... tenths) {
		double[] mm = new double[tenths.length];
		for (int i = 0; i < tenths.length; i += 2) {
			mm[i] = 210 - tenths[i + 1] * 210.0 / 1200;
			mm[i + 1] = tenths[i] * 210.0 / 1200;
		}
		LivePen.stroke(mm);
	}

	private static String pitches(ScorePartwise score, int measure) {
		List<String> res = new ArrayList<String>();
		for (Object o : score.getPart().get(0).getMeasure().get(measure).getNoteOrBackupOrForward())
			if (o instanceof Note)
				res.add(pitch((Note) o));
		return String.join(" ", res);
	}

	private static String pitch(Note n) {
		int alter = n.getPitch().getAlter() == null ? 0 : n.getPitch().getAlter().intValue();
		return n.getPitch().getStep() + (alter > 0 ? "#" : alter < 0 ? "b" : "") + n.getPitch().getOctave();
	}

	/** The slur type on note i of measure 1, or "" */
	private static String slur(ScorePartwise score, int i) {
		Note n = (Note) score.getPart().get(0).getMeasure().get(0).getNoteOrBackupOrForward().stream()
				.filter(o -> o instanceof Note).skip(i).findFirst().get();
		for (Notations notations : n.getNotations())
			for (Object o : notations.getTiedOrSlurOrTuplet())
				if (o instanceof Slur)
					return ((Slur) o).getType().value();
		return "";
	}
}
