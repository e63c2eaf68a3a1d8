/*
 * Shows a splash view sized to the display, then replaces it with a UIHostLayout once a
 * main-thread timer tick finds that onPostCreate has run, or after five retries. Ticks travel as
 * SPLASH_EVENT_ID messages through m_EventHandler into handleAppEvent, which reposts one each
 * second until the switch. Configuration changes resize the layout, and onDestroy cancels pending
 * ticks before terminating it.
 */
package com.evmeren.fhiweb;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;

public class main extends Activity {
	
	static final int SPLASH_EVENT_ID = 1;
	/**
	 * Delay between splash ticks in milliseconds, so 1000 means one tick per second.
	 */
	static final int SPLASH_TIMER = 1 * 1000;
	
	private SplashView m_SplashView;
	
	/**
	 * Counts ticks that found onPostCreate not yet called; once it reaches 5 the next tick builds
	 * the layout anyway, so the switch happens by the sixth tick, about six seconds after
	 * onCreate.
	 */
	private int m_numSplashScreen;
	private boolean m_bPostCreateCalled;
	
	private Handler m_EventHandler;
	
	/**
	 * Stays null while the splash is shown, which is why onConfigurationChanged and onDestroy
	 * check it before use.
	 */
	private UIHostLayout m_MainLayout;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_MainLayout = null;
		
		m_SplashView = new SplashView(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		m_SplashView.init(display.getWidth(), display.getHeight());
		
		setContentView(m_SplashView);
		
		// Reset before the first tick is posted, so a tick cannot switch views until onPostCreate
		// sets it.
		m_bPostCreateCalled = false;

		// Create the event handler that drives the splash screen timer on the main thread.
        Looper looper = Looper.getMainLooper();
        m_EventHandler = new Handler(looper)
        {
            public void handleMessage(Message msg)
            {
            	// Only the message code is forwarded; any other message fields are ignored.
            	main.this.handleAppEvent(msg.what);
            }
        }; 
		
		// resize window for soft keyboard
        WindowManager.LayoutParams wmLayoutParams = this.getWindow().getAttributes();
        // The adjust bits are cleared first so only the resize mode remains among them, while the
        // other softInputMode bits are kept.
        wmLayoutParams.softInputMode &=~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        wmLayoutParams.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        this.getWindow().setAttributes(wmLayoutParams);

        m_numSplashScreen = 0;

        // Posts the first tick; handleAppEvent keeps the timer going by reposting.
        m_EventHandler.sendEmptyMessageDelayed(SPLASH_EVENT_ID, SPLASH_TIMER);
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState)
	{
        super.onPostCreate(savedInstanceState);
        m_bPostCreateCalled = true;		
	}
	
	// event handler
    public void handleAppEvent(int eventID) {
    	switch (eventID) 
    	{
        case SPLASH_EVENT_ID:
        	if ((m_bPostCreateCalled == true) || (m_numSplashScreen >= 5))
        	{
        		m_MainLayout = new UIHostLayout(this);
                setContentView(m_MainLayout);
        		
               	Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
               	// Initialized after it becomes the content view, using the current display size in
               	// pixels.
               	m_MainLayout.initialize(display.getWidth(), display.getHeight());
        	}
        	else
        	{
		        m_numSplashScreen++;
		        
		        // Reschedules the same tick one second later.
		        m_EventHandler.sendEmptyMessageDelayed(SPLASH_EVENT_ID, SPLASH_TIMER);
        	}
        	break;

        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        if (null != m_MainLayout) {
        	
        	Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        	// Passes the display size read after the change, such as swapped width and height
        	// after rotation.
        	m_MainLayout.resetSize(display.getWidth(), display.getHeight());
        }
    }
    
    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    }

    @Override
    public void onResume()
    {
    	super.onResume();
     }

    @Override
    public void onRestart()
    {
      super.onRestart();
    }
    
    @Override
	public void onLowMemory()
	{
    	super.onLowMemory();
	}

    @Override
    protected void onDestroy()
    {
    	// the main layout does not exist yet while the splash screen is showing, and a pending
    	// splash tick must not build it after this
    	m_EventHandler.removeMessages(SPLASH_EVENT_ID);
    	if (null != m_MainLayout) {
    		m_MainLayout.terminate();
    	}
        super.onDestroy();
     }

}
