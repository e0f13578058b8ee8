/*
 * Builds the installation's paper document: four copies of four landscape pages, followed by
 * controls on the last page. Each landscape page stops accepting events and loses its sound
 * widget. It then gets a PPaysage that covers the whole page, has its own image and number, and
 * has three zones (sol, air, fond) given as fractions of the page. Every PPaysage reports events
 * to the single PageDetector. The last child page then gets three mode selectors and a reloader,
 * placed in millimetres.
 */
package fr.weldalor.insitu.project.installation;

import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.project.installation.substrates.PPaysage;
import fr.weldalor.insitu.project.installation.substrates.PReloader;
import fr.weldalor.insitu.project.installation.substrates.PaysagesModeSelector;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;

import javax.print.attribute.standard.MediaSize;

public class InstallationDoc extends PDocument {

	private static final int NBPAGES = 4;
	private static final int COPIES = 4;

	public InstallationDoc() {
		super(false, MediaSize.ISO.A4, 1, 17, true);
		// The document is bound to ./sheets/installation.pdoc, which is created empty if absent.
		// If creation fails, the stack trace is printed and setFile still receives the file.
		File f = new File("./sheets/" + ConfigurationInstallation.DEFAULT_PDOC);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setFile(f);
		PPage p;
		PPaysage paysage;
		for (int copy = 0; copy < COPIES; copy++) {
			for (int i = 0; i < NBPAGES; i++) {
				// Page index runs 0–15, e.g. copy 2 and i = 1 gives page 9, which shows
				// paysage2.png.
				p = getPage(i + (copy * NBPAGES));
				p.acceptEvents(false);
				p.enableSoundWidget(false);
				paysage = new PPaysage();
				paysage.setParent(p);
				p.addChild(paysage);
				paysage.setShapeInMM(p.getBoundsInMM());
				paysage.getScaleDrawer().setPaintBorder(false);
				// For i = 2 this gives ./installation/img/paysage3.png, so every copy of a page
				// reuses the same image.
				String img = ConfigurationInstallation.IMAGES_FOLDER + "/paysage"
						+ (i + 1) + ".png";

				paysage.setImgFile(img);
				paysage.setNumber(i + 1);

				// Zones are given relative to the page bounds
				if (i == 0) {
					// Horizontal bands: air from 0 to 0.286 of the height, fond from 0.286 to 0.5,
					// and sol from 0.5 to the bottom.
					paysage.setSolArea(new Rectangle2D.Double(0, 0.5, 1d, 0.5));
					paysage.setAirArea(new Rectangle2D.Double(0, 0, 1d, 0.286));
					paysage.setFondArea(new Rectangle2D.Double(0, .286, 1d,
							.214));

				} else if (i == 1) {
					paysage.setSolArea(new Rectangle2D.Double(0, .56, 1d, 0.44));
					// Air is a polygon that starts at the top edge and dips to 0.3 on the left,
					// 0.48 at 54% of the width and 0.35 on the right.
					GeneralPath path = new GeneralPath();
					path.moveTo(0f, 0f);
					path.lineTo(0, 0.3d);
					path.lineTo(.54d, .48d);
					path.lineTo(1, .35d);
					path.lineTo(1f, 0f);
					path.closePath();

					paysage.setAirArea(path);
					Area fondArea = new Area(new Rectangle2D.Double(0, 0, 1d,
							.56));
					// Fond is the top 56% minus the air polygon, so the two zones do not overlap
					// and sol starts where fond's rectangle ends.
					fondArea.subtract(new Area(path));

					paysage.setFondArea(fondArea);
				} else if (i == 2) {
					paysage.setSolArea(new Rectangle2D.Double(0, .27d, 1, .73));
					GeneralPath path = new GeneralPath();
					path.moveTo(0f, 0f);
					path.lineTo(0, 0.23d);
					path.lineTo(1, .17d);
					path.lineTo(1f, 0f);
					path.closePath();

					paysage.setAirArea(path);
					Area fondArea = new Area(new Rectangle2D.Double(0, 0, 1d,
							.27));
					// Same construction with a shallower air polygon: fond is the top 27% minus
					// air, and sol begins at 0.27.
					fondArea.subtract(new Area(path));
					paysage.setFondArea(fondArea);
				} else if (i == 3) {
					paysage.setSolArea(new Rectangle2D.Double(0, 0.36d, 1d, .63));
					// Bands: air from 0 to 0.157, fond from 0.157 to 0.36, and sol from 0.36.
					paysage.setAirArea(new Rectangle2D.Double(0, 0, 1d, .157));
					paysage.setFondArea(new Rectangle2D.Double(0, .157, 1d,
							.203));
				}
				paysage.addPEventListener(PageDetector.getInstance());
			}

		}

		// The last child of the document is taken as a page; this is where the mode selectors and
		// the reloader go.
		PPage p2 = getPage(getChildren().size() - 1);
		p2.enableSoundWidget(false);
		p2.acceptEvents(false);

		PaysagesModeSelector mode = new PaysagesModeSelector();
		mode.setParent(p2);
		p2.addChild(mode);
		// Three selectors of growing size are stacked down the left side, at y = 10, 50 and 110
		// mm.
		mode.setShapeInMM(new Rectangle2D.Double(10, 10, 100, 20));
		mode = new PaysagesModeSelector();
		mode.setParent(p2);
		p2.addChild(mode);
		mode.setShapeInMM(new Rectangle2D.Double(10, 50, 130, 30));

		mode = new PaysagesModeSelector();
		mode.setParent(p2);
		p2.addChild(mode);
		mode.setShapeInMM(new Rectangle2D.Double(5, 110, 280, 70));

		PReloader reloader = new PReloader();
		reloader.setParent(p2);
		p2.addChild(reloader);
		// The reloader sits to the right of the first two selectors, at x = 150 mm.
		reloader.setShapeInMM(new Rectangle2D.Double(150, 20, 140, 70));

	}
}
