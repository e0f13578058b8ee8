/*
 * Wraps a dragged PWidgetThumb or PDataThumb as a Transferable with a single JVM-local object
 * flavour, so the drop target receives the thumb's widget tool or data object by reference rather
 * than as a serialized copy.
 */
package fr.weldalor.insitu.papercomposer.ui.dnd;

import fr.weldalor.insitu.paper.data.ui.PDataThumb;
import fr.weldalor.insitu.papercomposer.ui.PWidgetThumb;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class ItemTransferHandler implements Transferable 
{
	/**
	 * Exactly one of these is set, by whichever constructor is used.
	 */
	private PWidgetThumb item = null;
	private PDataThumb dataItem = null;

	public static DataFlavor TOOL_ITEM_FLAVOR;
	
	static 
	{
		try{
			// If this throws, the stack trace is printed and the flavour stays null.
			TOOL_ITEM_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType);					
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public ItemTransferHandler(PWidgetThumb tool)
	{
		this.item = tool;
	}
	
	public ItemTransferHandler(PDataThumb data)
	{
		this.dataItem = data;
	}

	public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { TOOL_ITEM_FLAVOR }; }

	/**
	 * Compares MIME types only, while getTransferData requires an equal flavour.
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) { return flavor.isMimeTypeEqual(TOOL_ITEM_FLAVOR.getMimeType()); }

	// returns widget or data
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException 
	{
		if(flavor.equals(TOOL_ITEM_FLAVOR))
		{
			// Checks the widget item first; returns null only if neither field was set.
			if(item != null)
				return item.getWidgetTool();
			
			else if(dataItem != null)
				return dataItem.getData();
			
			else
				return null;
		}
		throw new UnsupportedFlavorException(flavor);
	}
}
