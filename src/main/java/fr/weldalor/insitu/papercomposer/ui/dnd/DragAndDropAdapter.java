/*
 * Starts a drag when the user drags from a JList cell that holds a PWidgetThumb or PDataThumb. It
 * wraps the item in an ItemTransferHandler and uses the thumb's image, centred under the cursor,
 * as the drag image. The adapter also acts as the drag source listener for the drag it starts.
 */
package fr.weldalor.insitu.papercomposer.ui.dnd;

import fr.weldalor.insitu.paper.data.ui.PDataThumb;
import fr.weldalor.insitu.papercomposer.ui.PWidgetThumb;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;

import javax.swing.JList;

public class DragAndDropAdapter extends DragSourceAdapter implements DragGestureListener
{
	/**
	 * When false, recognised gestures are ignored and no drag starts.
	 */
	private boolean enabled = true;
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	@Override
	public void dragGestureRecognized(DragGestureEvent dge) 
	{
		if(enabled)
		{
			// Assumes the gesture recogniser is attached to a JList.
			JList list = (JList)dge.getComponent();
			
			int index = list.locationToIndex(dge.getDragOrigin());
			
			if(index >= 0)
			{
				if(list.getModel().getElementAt(index) instanceof PWidgetThumb)
				{
					PWidgetThumb item = (PWidgetThumb) list.getModel().getElementAt(index);
					
					// locationToIndex returns the nearest cell even for points below the last one,
					// so this check keeps a press in empty space from dragging the last item.
					if(list.getCellBounds(index, index).contains(dge.getDragOrigin()))
					{
						// The negative half-size offset puts the centre of the image at the
						// cursor.
						dge.startDrag(Cursor.getDefaultCursor(), item.getIcon().getImage(), new Point(-item.getWidth() /2, -item.getHeight() /2), new ItemTransferHandler(item), this);
					}
					
				}
				
				else if(list.getModel().getElementAt(index) instanceof PDataThumb)
				{
					PDataThumb item = (PDataThumb) list.getModel().getElementAt(index);

					if(list.getCellBounds(index, index).contains(dge.getDragOrigin()))
					{
						// Builds the drag image with createImage at the thumb's size rather than
						// from an icon.
						dge.startDrag(Cursor.getDefaultCursor(), item.createImage(item.getWidth(), item.getHeight()), new Point(-item.getWidth() /2, -item.getHeight() /2), new ItemTransferHandler(item), this);
					}
				}
				
			}
			
			else 
			{
				System.out.println("There is no element to drop");
			}
		}
	}
	
	@Override
	public void dragMouseMoved(DragSourceDragEvent dsde) 
	{

	}
	
	@Override
	public void dragDropEnd(DragSourceDropEvent dsde)
	{

	}

}
