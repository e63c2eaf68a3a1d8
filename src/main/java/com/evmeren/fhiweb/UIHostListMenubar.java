/*
 * Builds the top bar of the host list panel: a bold title centred in the bar and a "+" button
 * pinned to its right edge. initialize must run before the button is clicked, because it stores
 * the owning panel that addHostDlg hands to each new add-host dialog.
 */
package com.evmeren.fhiweb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UIHostListMenubar extends RelativeLayout 
{
	UIHostListPanel m_Owner;
	Context m_Context;
	// methods
	public UIHostListMenubar( Context context )
	{
		super( context );
		m_Context = context;
	}
	
	// addHostDlg
	public void addHostDlg()
	{
		// A fresh dialog is built on every click and given the owning panel; m_Owner is still null
		// if initialize has not run.
		UIAddHostView ui = new UIAddHostView( m_Context );
		ui.initialize( m_Owner );
		ui.show();
	}
	
	// initialize
	public void initialize( UIHostListPanel owner )
	{
		m_Owner = owner;

        setGravity( Gravity.RIGHT );
        
        // Host List text
        RelativeLayout.LayoutParams lpHostTitle = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        // The title is centred against the whole bar, so its position does not shift with the
        // width of the right-aligned button.
        lpHostTitle.addRule(RelativeLayout.CENTER_IN_PARENT );
        
        TextView title = new TextView( m_Context );
        title.setText("Host List");
        title.setTextColor( Color.DKGRAY );
        title.setTypeface( Typeface.DEFAULT_BOLD );
        // TextView.setHeight takes pixels, so the title is 30 pixels tall whatever the screen
        // density.
        title.setHeight( 30 );
        title.setGravity( Gravity.CENTER );
        
        addView( title, lpHostTitle );
        
        // add button
        RelativeLayout.LayoutParams lpAddHostButton = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        lpAddHostButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );

        Button addHostbutton = new Button( m_Context );
        addHostbutton.setText( "+" );
        addHostbutton.setTextColor( Color.BLACK );
        addHostbutton.setTypeface( Typeface.DEFAULT_BOLD );
        // The click listener only forwards to addHostDlg, so the dialog can also be opened without
        // a click.
        addHostbutton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	addHostDlg();
            }
        });       
        addView( addHostbutton, lpAddHostButton );        
		
	}
}
