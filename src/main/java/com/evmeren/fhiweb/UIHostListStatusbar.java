/*
 * Builds the bottom bar of the host list panel with a refresh image button at the left edge and an
 * info image button at the right. Refresh asks the owning panel to rescan hosts. Info opens a new
 * UIInfoPanel popup anchored to the button that was clicked. initialize must run first so that
 * m_Owner is set before refresh is used.
 */
package com.evmeren.fhiweb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class UIHostListStatusbar extends RelativeLayout 
{
	UIHostListPanel m_Owner;
	Context m_Context;
	// methods
	public UIHostListStatusbar( Context context )
	{
		super( context );
		m_Context = context;
	}
	public void refreshHostList()
	{
		// Goes through the owning panel rather than the list, so the panel can also schedule its
		// delayed refresh and clear the detail view.
		m_Owner.rescanAvailableHosts();
	}
	
	public void showInfo( View view )
	{
		// A new popup is built on every click; initialize has to run before show, because show
		// measures the layout that initialize creates.
		UIInfoPanel uiPanel = new UIInfoPanel( m_Context );
		uiPanel.initialize();
		uiPanel.show( view );
	}

	// initialize
	public void initialize( UIHostListPanel owner )
	{
		m_Owner = owner;
		
        // refresh button
        RelativeLayout.LayoutParams lpRefreshButton = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        lpRefreshButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
        
        ImageButton refreshButton = new ImageButton( m_Context );
        refreshButton.setImageResource( R.drawable.refresh );
        refreshButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	refreshHostList();
            }
        });       
        
        addView( refreshButton, lpRefreshButton );
        
        // Info button
        RelativeLayout.LayoutParams lpInfoButton = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        lpInfoButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        ImageButton infoButton = new ImageButton( m_Context );
        infoButton.setImageResource( R.drawable.info );
        infoButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	// The clicked button is passed on as the popup's anchor, so the popup's placement
            	// is computed relative to it.
            	showInfo( v );
            }
        });       
        addView( infoButton, lpInfoButton );   
		
	}
}
