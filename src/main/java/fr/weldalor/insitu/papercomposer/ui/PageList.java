/*
 * Shows the pages of the loaded documents as a single-selection column of thumbnails and keeps it
 * in step with a PageContainer. Choosing a thumb, by click or through setPageSelected, runs
 * valueChanged, which puts that thumb's page in the container. Pen events from the shared pen
 * event manager move the view and the selection to the page the pen is on. A right press opens a
 * dialog that renumbers or deletes the selected page.
 */
package fr.weldalor.insitu.papercomposer.ui;

import fr.weldalor.insitu.paper.live.server.OSCPaperServer;
import fr.weldalor.insitu.paper.pui.PDocument;
import fr.weldalor.insitu.paper.pui.PPage;
import fr.weldalor.insitu.papercomposer.ui.nodes.PageNode;
import fr.weldalor.insitu.pen.client.SimpleJavaPenEventManager;
import fr.weldalor.insitu.pen.client.event.PenEvent;
import fr.weldalor.insitu.pen.client.event.PenListener;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PageList extends JScrollPane implements ListSelectionListener, PenListener {
    //Data members
    private JList list;
    private DefaultListModel listModel;
    public final static int WIDTH = 140; 
    public final static Color BACK_COLOR = new Color(200, 200, 200);
    
    private PageContainer pcontainer;
    
    public PageList(PageContainer pcontainer) {
    	this.pcontainer = pcontainer;
    	
        // The model is meant to hold PageThumb objects only: findPageFromNumber, deletePage and
        // the mouse handler cast its elements without checking.
        listModel = new DefaultListModel<PageThumb>();
        list = new JList<PageThumb>(listModel);
        list.setCellRenderer(new ThumbListRenderer());
        list.setLayoutOrientation(JList.VERTICAL);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setBackground(BACK_COLOR);
        list.setVisibleRowCount(-1);
        this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        this.setViewportView(list);
        list.addListSelectionListener(this);
        // Only a right press does anything, and it acts on the thumb returned by getSelectedValue
        // rather than on the row under the pointer.
        list.addMouseListener(new MouseListener()
        {
        	@Override
        	public void mouseReleased(MouseEvent e) {}
			@Override
			public void mousePressed(MouseEvent e) {
				if(SwingUtilities.isRightMouseButton(e))
				{
					Object[] possibilities = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,"delete"};
				    try {

				    	 // A null result, when the dialog is closed, matches neither branch below,
				    	 // so only the repaint runs. Choosing 7 renumbers the selected page to 7,
				    	 // and choosing delete removes that page.
				    	 Object res = JOptionPane.showInputDialog(null,"Delete or Change the Number of the Selected Page\n","Page Dialog", JOptionPane.QUESTION_MESSAGE, null, possibilities, "1");

						 PageThumb thumb = ((PageThumb)list.getSelectedValue());

						 if(res instanceof String)
						 {
							 String cmd = (String)res;

							 if(cmd.equals("delete"))
							 {

								deletePage(thumb.getPage());

							 }
						 }
						 else if(res instanceof Number)
						 {
							 int pageID= ((Number)res).intValue();


							 if(thumb != null)
							 {
							   thumb.getPage().setNumber(pageID);
							 }
						 }
				         } catch (Exception e1) {
				         }
								
					// Runs after the try block whatever it did, so the list redraws with new
					// numbers or without the deleted thumb.
					repaint();
				}	
			}
			@Override
			public void mouseExited(MouseEvent e) {}
			@Override
			public void mouseEntered(MouseEvent e) {}
			@Override
			public void mouseClicked(MouseEvent e) {}
        
        
        });
        
        
        // Registers with the single pen event manager instance; penDown and penMoved are the only
        // callbacks here that act.
        SimpleJavaPenEventManager.getInstance().addPenListener(this);
        
        
    }

    public void addPageThumb(PageThumb thumb) {
    	listModel.addElement(thumb);
    }
    
    /**
     * Removes the page from its document and its thumb from the list. When the page was in view,
     * the first page left in its document is shown.
     */
    public void deletePage(PPage page) {
    	PDocument doc = page.getDocument();
    	doc.removeChild(page);
    	// The i-- after a removal revisits the same index, because the following thumbs shift down
    	// by one. Every thumb showing the page is removed, not just the first one.
    	for (int i=0 ; i<listModel.size() ; i++)
    		if (((PageThumb) listModel.get(i)).getPage() == page)
    			listModel.remove(i--);
    	if (pcontainer.getCurrentPageNode().getPage() == page && doc.getPageCount() > 0)
    		setPageSelected(doc.getPage(0).getNumber());
    }

    public DefaultListModel getListModel() {
    	return listModel;
    }
    
    public int getThumbWidth(boolean portrait)
    {
    	// Integer division runs first: 140/5 = 28, and 28 times 6 gives 168 for a landscape thumb,
    	// against 140 for a portrait one.
    	return portrait? WIDTH : WIDTH/5*6;
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e) {
    	PageThumb thumb = ((PageThumb)list.getSelectedValue());
    	// Events sent while the selection is still changing are skipped, so the container switches
    	// page once per choice.
    	if (thumb != null && !e.getValueIsAdjusting()) {
    		PageNode prevNode = null;
    		
    		if (pcontainer.getCurrentPageNode()!=null)
    		{
    			prevNode = pcontainer.getCurrentPageNode();
    		}
    		
    		pcontainer.setPage(thumb.getPage());
    		
    		
    		

    		// In mouse mode the mouse wrapper is unloaded from the node shown before the switch,
    		// then mouse mode is turned on again now that the container holds the new page.
    		if (OSCPaperServer.isInit() && OSCPaperServer.getInstance().isMouseMode())
    		{
    			
    			if (prevNode != null)
    				SimpleJavaPenEventManager.getInstance().unloadMouseWrapper(prevNode);
    			
    			OSCPaperServer.getInstance().mouseMode(true);	
    		}
    		
    	}
    		
    	
    }

    public void setPageSelected(int pagenum) {
    	// Every match calls setSelectedIndex, so when pages of different documents share a number,
    	// the last one in the list ends up selected. With no match the selection stays as it was.
    	for (int i=0 ; i<listModel.getSize(); i++) {
    		if (listModel.get(i) instanceof PageThumb) {
    			if (((PageThumb) listModel.get(i)).getPage().getNumber() == pagenum)
    				list.setSelectedIndex(i);
    		}
    	}
    }
    
	public void removePages() {
		listModel.removeAllElements();
	}

	public PPage findPageFromNumber(int num) {
		// Returns the first page in list order with that number, or null when no thumb has it.
		for (int i=0 ; i<listModel.size() ; i++) {
			PageThumb thumb = (PageThumb) listModel.get(i);
			if (thumb.getPage().getNumber() == num)
				return thumb.getPage();
		}
		return null;
	}

	
	
	@Override
	public void penDown(PenEvent event) {
		updatePageInView(event.getPageID());
	}
	
	@Override
	public void penEnteredProximity(PenEvent event) {

	}

	@Override
	public void penExitedProximity(PenEvent event) {

	}

	@Override
	public void penHovered(PenEvent event) {

	}

	@Override
	public void penMoved(PenEvent event) {
		updatePageInView(event.getPageID());
	}

	@Override
	public void penUp(PenEvent event) {

	}
	
	private void updatePageInView(int pageID)
	{
		
		pageID++; //because it is tracking starting from 0
		// Example: pen page 2 becomes number 3. Nothing happens when page 3 is already in view or
		// no thumb has that number. setPageSelected then fires valueChanged, which sets the same
		// page again and handles mouse mode.
		if (pcontainer.getCurrentPageNode() == null || pcontainer.getCurrentPageNode().getPage().getNumber() != pageID){
			PPage page=findPageFromNumber(pageID);
			if (page!=null)
			{
			pcontainer.setPage(page);
			setPageSelected(pageID);
			}
		}
		
		
	}

}
