/*
 * Assembles the host list screen: a menubar at the top, a status bar at the bottom and a scrolling
 * host list stretched between them, and forwards host commands to that list. After the
 * constructor, initialize builds the children and starts a first refresh. setHostDetailView must
 * be called before rescanAvailableHosts, which clears the detail view. A Handler on the main
 * looper receives one delayed message after initialize and another after each rescan. Each message
 * makes eventSignal refresh the recent, favorite and available host lists and then repopulate the
 * list view.
 */
package com.evmeren.fhiweb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class UIHostListPanel extends RelativeLayout 
{
	// member vars
	Context m_Context;
	
	UIHostDetail m_HostDetailView;
	// menubar
	UIHostListMenubar m_HostListMenubar;
	// scrolled host list
	UIHostListScroll m_HostListScroll;
	// statusbar
	UIHostListStatusbar m_HostListStatusbar;

	private Handler m_EventHandler = null;
	/**
	 * Message id posted to m_EventHandler; eventSignal does not read it.
	 */
	private final static int HOST_REFRESH_TIMER_EVENT_ID = 0;
	/**
	 * Delay in milliseconds, so the follow-up refresh runs half a second after initialize or a
	 * rescan.
	 */
	private final static int HOST_REFRESH_TIMER_DELAY = 500;

	//
	// methods
	//
	// constructor
	public UIHostListPanel( Context context )
	{
		super( context );
		
		m_Context = context;
	
        // callback handler
        Looper looper = Looper.getMainLooper();

		//Constructor for Handler
		m_EventHandler = new Handler( looper ){
		
		//Publicly available handleMessage 
		//method to handle obtained messages
			@Override
			public void handleMessage( Message msg ){	
				eventSignal( msg.what );
			}
		};
	
	}
	
	//
	// initialize
	//
	public void initialize()
	{
        setPadding( 0, 0, 1, 1 );	        
		//
		// menubar
		//
		RelativeLayout.LayoutParams lpMenubar = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		lpMenubar.addRule( RelativeLayout.ALIGN_PARENT_TOP );
		m_HostListMenubar = new UIHostListMenubar( m_Context );
		m_HostListMenubar.initialize( this );
		// Ids 1 and 2 are what the scroll list's BELOW and ABOVE rules refer to; changing either
		// id means changing those rules too.
		m_HostListMenubar.setId( 1 );
		
		addView( m_HostListMenubar, lpMenubar );

		//
		// statusbar
		//
		RelativeLayout.LayoutParams lpStatusbar = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		lpStatusbar.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
		m_HostListStatusbar = new UIHostListStatusbar( m_Context );
		m_HostListStatusbar.initialize( this );
		m_HostListStatusbar.setId( 2 );
		
		addView( m_HostListStatusbar, lpStatusbar );
		
		//
		// scroll list
		//
        RelativeLayout.LayoutParams lpHostList = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        // Both bars are added before the list, and the BELOW and ABOVE rules fill exactly the
        // space between them.
        lpHostList.addRule(RelativeLayout.BELOW, 1 );
        lpHostList.addRule(RelativeLayout.ABOVE, 2 );

        m_HostListScroll = new UIHostListScroll( m_Context );

        // initialize and load host list
        m_HostListScroll.initialize();
        
        addView( m_HostListScroll, lpHostList );

        // Stored data is read only after the list has been initialized and attached. The available
        // list is then refreshed at once and again 500 ms later through the handler.
        m_HostListScroll.readStoredData();

        // start timer to scan for updated host list data
        m_HostListScroll.refreshAvailableHostList();
    	m_EventHandler.sendEmptyMessageDelayed( HOST_REFRESH_TIMER_EVENT_ID, HOST_REFRESH_TIMER_DELAY );

	}
	
	public void terminate()	
	{
		m_HostListScroll.terminate();
	}
	
	//
	// eventSignal
	//
	public void eventSignal( int msg )
	{
		// Each timer message refreshes all three sources and then calls populateView, so the view
		// is rebuilt from the updated lists.
		m_HostListScroll.refreshRecentAndFavoriteHostList();

    	m_HostListScroll.refreshAvailableHostList();

		m_HostListScroll.populateView();

	}
	
	public void rescanAvailableHosts()
	{
		m_HostListScroll.rescanAvailableHosts();

		m_HostListScroll.refreshAvailableHostList();

    	m_EventHandler.sendEmptyMessageDelayed( HOST_REFRESH_TIMER_EVENT_ID, HOST_REFRESH_TIMER_DELAY );

    	// m_HostDetailView is null until setHostDetailView has been called.
    	m_HostDetailView.ClearView();

	}
	
    //
    // addNewHost
    //
	public void addNewHost( String hostIP, String hostAddr, String user, String password )
	{
		HostData hostData = new HostData();
		hostData.setData( hostAddr, hostIP, hostAddr.isEmpty() ? hostIP : hostAddr, new String(""), new String(""), 0, true, UIHostConnecter.GG_PORT, true, -1, 1, user, password );
		
		m_HostListScroll.addHost( hostData, true );
	}
	
	public void deleteHost()
	{
		m_HostListScroll.deleteHost();
	}
	
    public void SetCredentials( String user, String password )
    {
		m_HostListScroll.SetCredentials( user, password );
    }

    public void Add2Recent()
    {
		m_HostListScroll.Add2Recent();
    }
    
    public void Add2Favorites()
    {
		m_HostListScroll.Add2Favorites();
    }
    
    public void SaveOptions( String port, String app, String commandline, boolean compress, boolean zoom )
    {
    	m_HostListScroll.SaveOptions( port, app, commandline, compress, zoom );
    }
    
    public void setHostDetailView( UIHostDetail hostDetailView )
    {
    	m_HostDetailView = hostDetailView;
    	
    	// The same detail view is kept here for rescanAvailableHosts and also handed to the list.
    	m_HostListScroll.setHostDetailView( hostDetailView );
    }
    

}
