/*
 * Orders areas by ascending priority, so sorting with it puts the lowest-priority area first;
 * equal priorities compare as 0.
 */
package fr.weldalor.insitu.project.musicxml.misc;

import fr.weldalor.insitu.project.musicxml.areas.AbstractArea;

import java.util.Comparator;

public class AreaPriorityComparator implements Comparator<AbstractArea>
{
	@Override
	public int compare(AbstractArea arg0, AbstractArea arg1)
	{
		if(arg0.getPriority()>arg1.getPriority()){
			return 1 ;
		}
		else if(arg0.getPriority()==arg1.getPriority()){
			return 0 ;
		}else{
			return -1 ;
		}
	}
}
