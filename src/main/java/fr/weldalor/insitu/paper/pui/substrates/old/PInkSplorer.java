package fr.weldalor.insitu.paper.pui.substrates.old;

import fr.weldalor.insitu.paper.pui.PComponent;
import fr.weldalor.insitu.paper.pui.substrate.POscSubstrate;

import javax.swing.ImageIcon;

/**
 * OSC substrate whose address is "/inkSplorer:N", with N the count at construction.
 */
public class PInkSplorer extends POscSubstrate{

	private static final String ICON_FILENAME="res/icons/inksplorer-icon-2.png";
	private static final String DESCRIPTION = "InkSplorer";		
	private static final String ROOT_OSC_ADDRESS = "/inkSplorer";
	
	private static int pInkSplorerCount = 0;
	private int pInkSplorerInstance;
	
	public PInkSplorer (){
		super();
		pInkSplorerCount++;
		pInkSplorerInstance = pInkSplorerCount;
		// For example, the second instance gets "/inkSplorer:2".
		address = ROOT_OSC_ADDRESS+":"+String.valueOf(pInkSplorerInstance);
	}

    @Override
    public void preload() {
        // Reserves a number, so the next constructed instance gets a higher one.
        pInkSplorerCount++;
    }

	public static String getDescription () {
		return DESCRIPTION;
	}
	
	public static ImageIcon getThumbIcon(){
		return new ImageIcon(ICON_FILENAME);
	}

	@Override
	protected String createAddress(PComponent source) {
		//in pInkSplorer, we don't need to create specific addresses for each attached components.
		//we just return its OSC address of the source (related to its own dynamic path).
		return source.getOSCAddress();
	}

	
}
