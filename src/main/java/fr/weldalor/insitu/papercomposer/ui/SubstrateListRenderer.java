/*
 * Renders each list cell as the list value itself, which must therefore be a PWidgetThumb
 * component; selection and focus state are ignored.
 */
package fr.weldalor.insitu.papercomposer.ui;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class SubstrateListRenderer implements ListCellRenderer 
{	
	public SubstrateListRenderer()
	{
		
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value,	int index, boolean isSelected, boolean cellHasFocus) 
	{		
		return (PWidgetThumb) value;
	}

}
