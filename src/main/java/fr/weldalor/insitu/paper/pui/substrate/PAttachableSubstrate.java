package fr.weldalor.insitu.paper.pui.substrate;

import com.illposed.osc.OSCMessage;

import fr.weldalor.insitu.paper.live.CommunicationManager;
import fr.weldalor.insitu.paper.pui.components.link.PLink;

/**
 * A substrate that can become sibling or child of another substrate (a <i>PAttachableSubstrate</i> is made
 * to be attached to a <i>PSubstrate</i>). A <i>PAttachableSubstrate</i> is usually linked to two 
 * <i>PLink</i>s, so that its position can be memorized on the substrate some paper primitive when the 
 * substrate lies on the surface.
 */
public abstract class PAttachableSubstrate extends PSubstrate{

	/**
	 * The <i>PSubstrate</i> to which <i>this</i> is attached.
	 */
	protected PSubstrate linkedParentSubstrate;
	/**
	 * The active <i>PLink</i> that tells on which paper primitive <i>this</i> is placed.
	 */
	protected transient PLink activeLink=null;
	/**
	 * True if the relative distance between those substrates is fixed on the x axis.
	 */
	private boolean synchro_x_axis = false;
	/*
	 * True if the relative distance between those substrates is fixed on the y axis.
	 */
	private boolean synchro_y_axis = false;
	
	/**
	 * Attach this substrate to a parent substrate.
	 * @param linkedWidget the substrate to which <i>this</i> is attached.
	 */
	public void attachToSubstrate( PSubstrate linkedWidget) {	
		
		//first remove the connexion with a former substrate
		if(linkedParentSubstrate!=null) 
			linkedParentSubstrate.removeAttachedSubstrate(this);
		
		//and connect the new widget 
		linkedParentSubstrate=linkedWidget;
		// linkedWidget must not be null: the field is already overwritten when this call throws.
		// To detach without a new parent, use removeAttachment.
		linkedWidget.addAttachedSubstrate(this);
		
	}
	
	/**
	 * Set the active <i>PLink</i>.
	 * @param link The active <i>PLink</i>
	 */
	public void setActiveLink(PLink link) {
		if(activeLink==null)
			activeLink=link;
		else{
			// Replacing a link deletes the old one and its sibling, if any. Only the very first
			// link is stored without deleting anything.
			PLink slink = activeLink.getSibling();
			if(slink!=null){
				slink.delete();
			}
			activeLink.delete();
			activeLink=link;
		
		}
		
	}
		
	/**
	 * Get the <i>PSubstrate</i> to which <i>this</i> is attached. This <i>PSubstrate</i> 
	 * does not need to be the parent component in the tree structure of the Page!
	 * @return the parent substrate
	 */
	public PSubstrate getLinkedSubstrate() {
		return linkedParentSubstrate;
	}
	
	/**
	 * Get the active <i>PLink</i>.
	 * @return The active <i>PLink</i>
	 */
	public PLink getPLink() {
		return activeLink;
	}
	
	/**
	 * Move the <i>PAttachableSubstrate</i> according to the current distances with the linked substrate.
	 * Both distances along x and y must have been modified before.
	 */
	public void submitMove(){
		// Sends nothing unless both a parent and an active link are set.
		if(linkedParentSubstrate!=null && activeLink!=null){
			
			OSCMessage message = new OSCMessage();
	   		message.setAddress(this.address);
	   		message.addArgument("move");	   		
	   		// The absolute position is the parent's minimum plus the link offset, in millimetres.
	   		// For example, a parent at x 20 with offset 35 is sent as 55.
	   		message.addArgument(linkedParentSubstrate.getMinXInMM()+activeLink.getOffsetXinMM());
	   		message.addArgument(linkedParentSubstrate.getMinYInMM()+activeLink.getOffsetYinMM());
	   			   		
	   		CommunicationManager.sendMessage(message);
			
			
		}
	}


	@Override
	public void submitInit(){
		// The base init is sent first, then the link, then the move. Without a parent, neither the
		// link nor the move is sent.
		super.submitInit();
		submitLink();
		submitMove();


	}
	
	/**
	 * Inform the virtual environment that the <i>PAttachableSubstrate</i> is linked to a parent <i>PSubstrate</i> whose address is stored in the <i>linkedParentSubstrate</i> variable.
	 */
	public void submitLink() {
		
		if(linkedParentSubstrate!=null){
			OSCMessage message = new OSCMessage();
	   		message.setAddress(this.address);
	   		message.addArgument("link");			   				   			
	   		message.addArgument(linkedParentSubstrate.address);			   				   			
	   					   		
	   		CommunicationManager.sendMessage(message);
		}
		
	}

	/**
	 * Inform the virtual environment that the <i>PAttachableSubstrate</i> is not linked any more to a parent <i>PSubstrate</i>.
	 */
	public void submitRemoveLink() {
		
		if(linkedParentSubstrate!=null){
			OSCMessage message = new OSCMessage();
	   		message.setAddress(this.address);
	   		message.addArgument("unlink");
	   		message.addArgument(linkedParentSubstrate.address);
   					   		
	   		CommunicationManager.sendMessage(message);
	   		
	   		// A second message asks for this widget to be deleted by its address. Both messages
	   		// are sent only while a parent is set, and the parent reference is left in place.
	   		message = new OSCMessage();
	   		message.addArgument("deletewidget");
	   		message.addArgument(this.address);
   					   		
	   		CommunicationManager.sendMessage(message);

			
		}
		
	}
	
	/**
	 * Delete <i>this</i> substrate.
	 */
	@Override
	public void delete(){
		super.delete();
		// Unlike removeAttachment, this leaves linkedParentSubstrate pointing at the former
		// parent.
		if(linkedParentSubstrate!=null) 
			linkedParentSubstrate.removeAttachedSubstrate(this);
		
		
	}

	/**
	 * Just detach <i>this</i> substrate from its parent, but the substrate keeps on existing. 
	 */
	public void removeAttachment(){
		if(linkedParentSubstrate!=null){
			linkedParentSubstrate.removeAttachedSubstrate(this);
			linkedParentSubstrate=null;
		}
	}

	/**
	 * Get the automoeus state of a <i>PSubstrate</i>.
	 * @return a boolean informing if the substrate is automomeus.
	 */
	public boolean isAutomomus() {
		// Always false for every attachable substrate.
		return false;
	}

	/**
	 * True if the relative distance between those substrates is fixed on the x axis.
	 * @return
	 */
	public boolean isSynchro_x_axis() {
		return synchro_x_axis;
	}

	/**
	 * True if the relative distance between those substrates is fixed on the x axis.
	 * @param synchro_x_axis
	 */
	public void setSynchro_x_axis(boolean synchro_x_axis) {
		this.synchro_x_axis = synchro_x_axis;
	}

	/**
	 * True if the relative distance between those substrates is fixed on the y axis.
	 * @return
	 */
	public boolean isSynchro_y_axis() {
		return synchro_y_axis;
	}

	/**
	 * True if the relative distance between those substrates is fixed on the y axis.
	 * @param synchro_y_axis
	 */
	public void setSynchro_y_axis(boolean synchro_y_axis) {
		this.synchro_y_axis = synchro_y_axis;
	}
	
}
