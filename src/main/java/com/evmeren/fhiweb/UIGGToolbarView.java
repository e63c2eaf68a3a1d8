/*
 * A translucent toolbar of pin, keyboard, zoom and disconnect buttons that asks its owner to hide
 * it five seconds after showing unless pinned. init must run before any button or timer path,
 * since it sets the owner and creates the buttons. Auto-hide uses one main-looper Handler with
 * message id 0: shown() and unpinning queue it, while pinning and clearMessages leave none
 * pending. Keyboard and zoom presses go to the static screen view, and disconnect asks the owner
 * to end the connection.
 */
package com.evmeren.fhiweb;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class UIGGToolbarView extends RelativeLayout
{
	Context m_Context;
	ImageButton m_PinButton;
	Button m_DisconnectButton;
	ImageButton m_KeyboardButton;
	ImageButton m_ZoomButton;

	private boolean m_bPinned;
	private final static int TOOLBAR_TIMER_HIDE_DELAY = 5000;	// 5 seconds

	private Handler m_HideEventHandler = null;
	
	UIHostConnecter m_Owner;
	
	public UIGGToolbarView(Context context)
	{
		super(context);
		m_Context = context;
		
		// Register handler for Timer Events
		Looper looper = Looper.getMainLooper();
		// Bound to the main looper so hiding runs on the UI thread; delivery goes through the
		// static UIHostConnecter.m_GGToolbarView rather than this.
		m_HideEventHandler = new Handler(looper) 
		{
		    @Override
			public void handleMessage(Message message) 
	    	{
		        UIHostConnecter.m_GGToolbarView.hideTimerSignal(message.what);
	    	}
		};
	}
	
	public void hideTimerSignal(int msgId)
	{
        // The pin state is read when the timer fires, so pinning after the message was queued
        // still keeps the toolbar up.
        if (!m_bPinned)
        {
        	// Hide us
        	m_Owner.hideToolbar();
        }
	}
	
	void pinButtonPressed()
	{
		// Clearing first means toggling never leaves two hide messages queued.
		m_HideEventHandler.removeMessages(0);
		
		// m_bPinned still holds the old state here, so true means the user is unpinning: the icon
		// goes dim and a fresh 5000 ms timer starts.
		if (m_bPinned)
		{
			m_PinButton.setImageResource(R.drawable.push_pin_icon_disabled);
			
			// Set Auto-Hide Timer, if unpinning
			m_HideEventHandler.sendEmptyMessageDelayed(0, TOOLBAR_TIMER_HIDE_DELAY);
		}
		else
		{
			m_PinButton.setImageResource(R.drawable.push_pin_icon_enabled);
		}
		
		// Toggle Pin State
		m_bPinned = !m_bPinned;
	}

	public void shown()
	{
		// Removing before sending restarts the countdown instead of stacking a second timer.
		m_HideEventHandler.removeMessages(0);
		if (!m_bPinned)
		{
			// Set Auto-Hide Timer
			m_HideEventHandler.sendEmptyMessageDelayed(0, TOOLBAR_TIMER_HIDE_DELAY);
		}
	}
	
	void keyboardButtonPressed()
	{
		UIHostConnecter.m_GGScreenView.toggleKeyboard();
	}
	
	public void toggleKeyboardImage(boolean bShowing)
	{
		if(bShowing)
		{
			m_KeyboardButton.setImageResource(R.drawable.keyboard_icon_enabled);
		}
		else
		{
			m_KeyboardButton.setImageResource(R.drawable.keyboard_icon_disabled);
		}
	}
	
	void disconnectButtonPressed()
	{
		m_Owner.terminateConnection();
	}

	void zoomButtonPressed()
	{
		UIHostConnecter.m_GGScreenView.toggleAutoZoom();
		UIHostConnecter.m_GGScreenView.resetZoom();
	}
	
	public void init(UIHostConnecter owner)
	{
		m_Owner = owner;
		
		// Default unpinned on view initially
		m_bPinned = false;
		
		// ARGB with alpha 0xd0 (208 of 255, about 82% opaque) over dark grey.
		setBackgroundColor(0xd0202020);
		
		// Pin Button on Left
		LayoutParams lpPinButton = new LayoutParams(LayoutParams.WRAP_CONTENT, 50);
		lpPinButton.addRule(ALIGN_PARENT_LEFT);
		m_PinButton = new ImageButton(m_Context);
		m_PinButton.setImageResource(R.drawable.push_pin_icon_disabled);
		m_PinButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				pinButtonPressed();
			}
		});
		// These ids let RelativeLayout rules name siblings; the zoom button's RIGHT_OF rule refers
		// to id 2, the keyboard button.
		m_PinButton.setId(1);
		addView(m_PinButton, lpPinButton);
		
		// Keyboard Button in Middle
		LayoutParams lpKeyboardButton = new LayoutParams(LayoutParams.WRAP_CONTENT, 50);
		lpKeyboardButton.addRule(CENTER_HORIZONTAL);
		m_KeyboardButton = new ImageButton(m_Context);
		m_KeyboardButton.setImageResource(R.drawable.keyboard_icon_disabled);
		m_KeyboardButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				 keyboardButtonPressed();
			}
		});
		m_KeyboardButton.setId(2);
		addView(m_KeyboardButton, lpKeyboardButton);
		
		// Zoom Button next to keyboard Button
		LayoutParams lpZoomButton = new LayoutParams(LayoutParams.WRAP_CONTENT, 50);
		lpZoomButton.addRule(RIGHT_OF, 2);
		m_ZoomButton = new ImageButton(m_Context);
		m_ZoomButton.setImageResource(R.drawable.zoom);
		m_ZoomButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				 zoomButtonPressed();
			}
		});
		m_ZoomButton.setId(3);
		addView(m_ZoomButton, lpZoomButton);

		
		// Disconnect Button on Right
		LayoutParams lpDisconnectButton = new LayoutParams(LayoutParams.WRAP_CONTENT, 50);
		lpDisconnectButton.addRule(ALIGN_PARENT_RIGHT);
		m_DisconnectButton = new Button(m_Context);
		m_DisconnectButton.setText("Disconnect");
		m_DisconnectButton.setTextColor(Color.WHITE);
		m_DisconnectButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				disconnectButtonPressed();
			}
		});
		m_DisconnectButton.setId(4);
		addView(m_DisconnectButton, lpDisconnectButton);
	}
	
	public void clearMessages()
	{
		// The session-close path calls this before nulling the static toolbar reference that
		// handleMessage dereferences.
		m_HideEventHandler.removeMessages(0);
	}
}
