package fr.weldalor.insitu.paper.pui.substrate;

import fr.weldalor.insitu.paper.pui.PComponent;

import java.util.ArrayList;

/**
 * A <i>PAutoLinkSubstrate</i> is a <i>PSubstrate</i> that can automatically acquire <i>PAttachableSubstrates</i> on the <i>Page</i>.
 */
public abstract class PAutoLinkSubstrate extends PSubstrate{

	/**
	 * Instantiate a <i>PAutoLinkSubstrate</i>.
	 */
	public PAutoLinkSubstrate(){
		// The list always exists here, so updateLinkedWidgets can clear it without a null check.
		attachedSubstrates = new ArrayList<PAttachableSubstrate>();
	}
	
	/**
	 * Find the <i>PAttachableSubstrate</i> that must be "acquired" by <i>this</i> substrate.
	 * @param widget A <i>PAttachableSubstrate</i> that must be acquired or not.
	 * @return true if <i>widget</i> must be acquired.
	 */
	public abstract boolean acceptThisPWidget(PAttachableSubstrate widget);
	
	
	/**
	 * Find the <i>PAttachableSubstrates</i> of the Page that are automatically getting attached to the substrate.
	 * They must be accepted by <i>acceptThisPWidget</i>.
	 */
	protected void updateLinkedWidgets(){
		// The list is rebuilt on every call, so substrates that are no longer accepted are dropped
		// from it. Only direct children of the page are examined.
		attachedSubstrates.clear();
		for(PComponent c : getPage().getChildren())
			if(c instanceof PAttachableSubstrate && acceptThisPWidget((PAttachableSubstrate)c)){
				addAttachedSubstrate((PAttachableSubstrate)c);
			}
		
		
	}

}
