package com.evmeren.fhiweb;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Owns one remote session. It builds the session panel, swaps it in as the activity content, runs
 * the native session on a worker thread and restores the host list when the session closes. The
 * view references are static so other views can reach them; handleSessionClosed nulls them and
 * connectHost creates new ones.
 */
public class UIHostConnecter
{
	public int SessionId = 0;
	public String commandLine;
	private Context m_Context;
	RelativeLayout m_HostPanel;
	ProgressDialog m_ConnectingProgress;
	View m_HostDataView;
	
	boolean m_bConnectingProgressDlgVisible;
	
	static UIGGScreenView m_GGScreenView;
	static UIGGToolbarView m_GGToolbarView;
	static UIGGKeyboardExtension m_GGKeyboardExtensionView;
	
	TextView m_DraggingNotification;
	boolean m_bDraggingNotificationShowing;
	
	TextView m_ScrollingNotification;
	boolean m_bScrollingNotificationShowing;
	
	/**
	 * The default port. createArgs omits -hp when the host uses it.
	 */
	static int GG_PORT = 491;
	
	boolean m_bToolbarVisible;
	boolean m_bKeyboardExtensionVisible;
	
	LayoutTransition m_AlphaTransition;
	
	public HiddenTextClass m_HiddenTextView;
	
	public void init(Context context)
	{
		m_Context = context;
	}


	/**
	 * Show and hide do nothing when the toolbar is already in the requested state. The flag tracks
	 * whether the toolbar is currently a child of m_HostPanel.
	 */
	public void hideToolbar()
	{
		if ( m_bToolbarVisible )
		{
			m_HostPanel.removeView(m_GGToolbarView);
			m_bToolbarVisible = false;
		}
	}

	public void showToolbar()
	{
		if ( !m_bToolbarVisible )
		{
			RelativeLayout.LayoutParams lpGGToolbarView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpGGToolbarView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Added after the screen view, so it draws on top of it.
			m_HostPanel.addView(m_GGToolbarView, lpGGToolbarView);
			
			m_bToolbarVisible = true;
			
			// If we are making the toolbar visible, we want to restart auto-dismiss times if 
			// the toolbar isn't pinned
			m_GGToolbarView.shown();
		}
	}

	public void hideKeyboardExtension()
	{
		if ( m_bKeyboardExtensionVisible )
		{
			m_bKeyboardExtensionVisible = false;
			// The transition is cleared around the add and remove so the extension appears and
			// disappears at once instead of fading over 750 ms. It is restored afterwards for the
			// other children.
			m_HostPanel.setLayoutTransition(null);
			m_HostPanel.removeView(m_GGKeyboardExtensionView);
			m_HostPanel.setLayoutTransition(m_AlphaTransition);
		}
	}

	public void showKeyboardExtension()
	{
		if ( !m_bKeyboardExtensionVisible )
		{
			m_bKeyboardExtensionVisible = true;
			RelativeLayout.LayoutParams lpGGKeyboardExtensionView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpGGKeyboardExtensionView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			m_HostPanel.setLayoutTransition(null);
			m_HostPanel.addView(m_GGKeyboardExtensionView, lpGGKeyboardExtensionView);
			m_HostPanel.setLayoutTransition(m_AlphaTransition);
		}
	}

	/**
	 * An invisible, always-focused EditText that captures soft keyboard input. It forwards each
	 * edit to the native session as backspaces followed by replacement text. previousString holds
	 * the text already sent.
	 */
	public class HiddenTextClass extends EditText
	{
		String previousString = null;
		/**
		 * Where the last backspace key-down went; its key-up follows it, since the down may have
		 * emptied the buffer.
		 */
		boolean delDownToText = false;
		
		public HiddenTextClass(Context context)
		{
			super(context);
		}
		
		protected void onTextChanged (CharSequence text, int start, int lengthBefore, int lengthAfter)
		{
			if (previousString == null)
			{
				previousString = new String("");
			}
			
			String emptyString = new String("");
			
			String newString = text.toString();
			
			// Widen the changed range to the end of the string, so everything after start is
			// resent. Example: "abc" becomes "xabc" with start 0, lengthBefore 0 and lengthAfter
			// 1. The lengths widen to 3 and 4, firstChange is 0, three backspaces are sent and
			// then "xabc".
			if (start + lengthAfter < newString.length())
			{
				lengthAfter = newString.length() - start;
			}
			
			if (start + lengthBefore < previousString.length())
			{
				lengthBefore = previousString.length() - start;
			}
			
			// Backspace pressed
			int firstChange = 0;
			// When either side is empty, firstChange stays 0. All previous characters are erased
			// and any new text is sent whole.
			if (previousString.isEmpty() || newString.isEmpty())
			{
				// We can UNEVENTFULLY backspace
			}
			else if (lengthBefore <= lengthAfter)
			{
				// Find the first Changed Letter
				firstChange = previousString.length();
				for (int i = start; i < previousString.length(); i++)
				{
					if (previousString.charAt(i) != newString.charAt(i))
					{
						firstChange = i;
						break;
					}
				}
			}
			else
			{
				// Find the first Changed Letter
				firstChange = newString.length();
				for (int i = start; i < newString.length(); i++)
				{
					if (previousString.charAt(i) != newString.charAt(i))
					{
						firstChange = i;
						break;
					}
				}
			}

			
			// Example: "abc" edited to "abd" (start 2, lengths 1 and 1) gives firstChange 2, so
			// one backspace is sent and then "d".
			int numBackSpaces = previousString.length() - firstChange;
			{
				// Back press to our first difference
				for (int b = 0; b < numBackSpaces; b++)
				{
					NativeInterface.Native_sendKeyEvent(KeyEvent.KEYCODE_DEL, 
							1, 
							2, // KEYBOARD
							0, //flags
							9, // backup scancode
							emptyString);
				}
			}
			
			// Runs from the first difference to the end of the edit. It is not sent when the new
			// text is empty.
			String characters = new String(text.subSequence(firstChange, start+lengthAfter).toString());
			// Send remaining characters that are different
			if (!newString.isEmpty())
			{
				NativeInterface.Native_sendKeyEvent(9, 
						1, 
						2, // KEYBOARD
						0, //flags
						0, // backup scancode
						characters);
				
				
				// Update the m_bOn9 property, so we know if we need to trigger shift clicks
				// for RDP and VNC
				if (newString.charAt(newString.length() - 1) == '9')
				{
					m_GGScreenView.on9(true);
				}
				else
				{
					m_GGScreenView.on9(false);
				}
			}
			
			// Update our previous string for future comparisons
			previousString = newString;
			
			// Toggles are also active, turn them off!
			if (m_GGKeyboardExtensionView != null && m_GGKeyboardExtensionView.isTogglesActive())
			{
				// reset empties the buffer. The nested text change that reset triggers finds both
				// strings empty and sends nothing.
				m_GGKeyboardExtensionView.clearToggles();
				reset();
			}
			
			super.onTextChanged(text, start, lengthBefore, lengthAfter);
		}
		
		/**
		 * Digits, and backspace while text is buffered, go to the EditText and reach the session
		 * through onTextChanged. Every other key clears the buffer, goes straight to the screen
		 * view's onKey and is consumed.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
		    if (previousString == null)
		    {
				previousString = new String("");
			}
		    
		    boolean bIsNum = 
		    		(keyCode == KeyEvent.KEYCODE_0) || 
		    		(keyCode == KeyEvent.KEYCODE_1) || 
		    		(keyCode == KeyEvent.KEYCODE_2) || 
		    		(keyCode == KeyEvent.KEYCODE_3) || 
		    		(keyCode == KeyEvent.KEYCODE_4) || 
		    		(keyCode == KeyEvent.KEYCODE_5) || 
		    		(keyCode == KeyEvent.KEYCODE_6) || 
		    		(keyCode == KeyEvent.KEYCODE_7) || 
		    		(keyCode == KeyEvent.KEYCODE_8) || 
		    		(keyCode == KeyEvent.KEYCODE_9);
		    
		    // Backspace with an empty buffer has nothing to delete locally, so it goes to onKey
		    // instead.
		    boolean sendToOnKey = bIsNum|| ((keyCode == KeyEvent.KEYCODE_DEL) && !previousString.isEmpty());
		    if (keyCode == KeyEvent.KEYCODE_DEL)
		    {
		    	delDownToText = sendToOnKey;
		    }
		    
		    if (!sendToOnKey)
		    {
		        reset();
				
			    // Send everything except for backspace and previous number pad events to the onKey handler
			    m_GGScreenView.onKey(this, keyCode, event);
			    
			    return true;
		    }
		    else
		    {
			    super.onKeyDown(keyCode, event);
			    return false;
		    }
		}
		
		/**
		 * Uses the same routing as onKeyDown, so a key's down and up events go to the same place.
		 */
		public boolean onKeyUp(int keyCode, KeyEvent event) 
		{
			if (previousString == null)
		    {
				previousString = new String("");
			}
			
			boolean bIsNum = 
		    		(keyCode == KeyEvent.KEYCODE_0) || 
		    		(keyCode == KeyEvent.KEYCODE_1) || 
		    		(keyCode == KeyEvent.KEYCODE_2) || 
		    		(keyCode == KeyEvent.KEYCODE_3) || 
		    		(keyCode == KeyEvent.KEYCODE_4) || 
		    		(keyCode == KeyEvent.KEYCODE_5) || 
		    		(keyCode == KeyEvent.KEYCODE_6) || 
		    		(keyCode == KeyEvent.KEYCODE_7) || 
		    		(keyCode == KeyEvent.KEYCODE_8) || 
		    		(keyCode == KeyEvent.KEYCODE_9);
		    
		    boolean sendToOnKey = bIsNum || ((keyCode == KeyEvent.KEYCODE_DEL) && delDownToText);
			    
		    if (!sendToOnKey)
		    {
		    	reset();
			    
			    // Send everything except for backspace and previous number pad events to the onKey handler
			    m_GGScreenView.onKey(this, keyCode, event);
			    
			    return true;
		    }
		    else
		    {
			    super.onKeyUp(keyCode, event);
			    return false;
		    }
		}
		
		public void reset()
		{
			if (previousString == null)
		    {
				previousString = new String("");
			}
			// previousString is cleared before setText. The onTextChanged that setText triggers
			// therefore compares two empty strings and sends nothing.
			previousString = new String("");
			UIHostConnecter.this.m_HiddenTextView.setText("");
		}
		
		protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
		{
			super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
			// Focus is taken back whenever it is lost, so keystrokes keep landing here.
			if (!gainFocus)
			{
				// Re-obtain focus
				this.requestFocus();
			}
			else
			{
				// The IME flags are reapplied each time focus is gained, matching those set in
				// connectHost.
				int ImeOptions = this.getImeOptions();
				ImeOptions |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
				ImeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
				this.setImeOptions(ImeOptions);
			}
		}
		
		public void onWindowFocusChanged(boolean hasWindowFocus)
		{
			super.onWindowFocusChanged(hasWindowFocus);
			
			if (hasWindowFocus)
			{
				this.requestFocus();
			}
		}
	}
	
	/**
	 * Builds and installs the session UI and the command line but does not connect.
	 * StartConnectionThread must be called afterwards because it reads commandLine, which is set
	 * at the end of this method.
	 */
	public void connectHost(HostData data, String tempUserName, String tempPassword)
	{
		// Create our Host View with the GG View inside it and the Icon
		// bar over it
		m_HostPanel = new RelativeLayout(m_Context);
		
		// Give it an ID so it can be saved as part of the activity state
		m_HostPanel.setId(2);
		
		m_HostPanel.setGravity(Gravity.CENTER);
		
		// Build an animation
		m_AlphaTransition = new LayoutTransition();
		Animator animatorAppearing = ObjectAnimator.ofFloat(null, "alpha", 0f, 1f);
		Animator animatorDisappearing = ObjectAnimator.ofFloat(null, "alpha", 1f, 0f);
		animatorAppearing.setDuration(750);
		animatorDisappearing.setDuration(750);
		m_AlphaTransition.setAnimator(LayoutTransition.APPEARING, animatorAppearing);
		m_AlphaTransition.setAnimator(LayoutTransition.DISAPPEARING, animatorDisappearing);

		m_AlphaTransition.setDuration(750);
		m_HostPanel.setLayoutTransition(m_AlphaTransition);
		
		// Set up our invisible text for keyboard use
		m_HiddenTextView = new HiddenTextClass(m_Context);
		
		// Fully transparent text keeps typed characters invisible.
		m_HiddenTextView.setTextColor(Color.TRANSPARENT);

		int ImeOptions = m_HiddenTextView.getImeOptions();
		ImeOptions |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
		ImeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		m_HiddenTextView.setImeOptions(ImeOptions);

		m_HiddenTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		m_HostPanel.addView(m_HiddenTextView);
		m_HiddenTextView.requestFocus();
		m_HiddenTextView.reset();
		
		android.view.ViewGroup.LayoutParams lphostPanel =
			new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Keep a handle to the main view
		Activity myActivity = (Activity)m_Context;
		// Must be fetched before setContentView replaces the content. Id 1 is the id UIHostLayout
		// gives itself, and handleSessionClosed restores this view.
		m_HostDataView = myActivity.findViewById(1);
		
		// Change our content view to this, but don't save the previous ID
		myActivity.setContentView(m_HostPanel, lphostPanel);
		myActivity.setTitle(m_Context.getResources().getString(R.string.app_name) + " - " + data.m_displayName);
		myActivity.getActionBar().hide();
		
		// Fill it with an instance of the GG View
		android.view.ViewGroup.LayoutParams lpGGSurfaceView =
			new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		
		// globalize our view
		m_GGScreenView = new UIGGScreenView(m_Context);
		m_GGScreenView.init(data.m_autoZoom, this);
		m_HostPanel.addView(m_GGScreenView, lpGGSurfaceView);
		
		// Create our other views
		m_GGToolbarView = new UIGGToolbarView(m_Context);
		m_GGToolbarView.init(this);
		
		m_GGKeyboardExtensionView = new UIGGKeyboardExtension(m_Context);
		m_GGKeyboardExtensionView.init(this);
		
		m_bToolbarVisible = false;
		m_bKeyboardExtensionVisible = false;
		
		// Create our dragging notification label
		m_DraggingNotification = new TextView(m_Context);
		m_DraggingNotification.setText("Dragging...");
		m_DraggingNotification.setTextColor(Color.WHITE);
		m_DraggingNotification.setBackgroundColor(0x50000000);
		m_DraggingNotification.setTypeface(Typeface.DEFAULT_BOLD);
		m_DraggingNotification.setTextSize(30);
		
		m_bDraggingNotificationShowing = false;
		
		// Create our Scrolling notification label
		m_ScrollingNotification = new TextView(m_Context);
		m_ScrollingNotification.setTextColor(Color.WHITE);
		m_ScrollingNotification.setBackgroundColor(0x50000000);
		m_ScrollingNotification.setTypeface(Typeface.DEFAULT_BOLD);
		m_ScrollingNotification.setTextSize(30);
		
		m_bScrollingNotificationShowing = false;
		
		// Pop up progress message
		m_ConnectingProgress = ProgressDialog.show(m_Context, m_Context.getResources().getString(R.string.app_name), "Connecting to host...");
		// Cleared by whichever of connected or handleSessionClosed runs first, so the dialog is
		// dismissed only once.
		m_bConnectingProgressDlgVisible = true;
		
		// This function creates the commandLine string in object memory
		commandLine = createArgs(data, tempUserName, tempPassword);
	}
	
	public void StartConnectionThread()
	{
		// Now Start the connection
		Thread trd = new Thread(new Runnable()
		{
			public void run()
			{
				hostConnectionWorker(commandLine);
			}
		});
		// Run our connection thread
		trd.start();
	}
	
	public void connected()
	{
		if(m_bConnectingProgressDlgVisible)
		{
			m_ConnectingProgress.dismiss();
			m_bConnectingProgressDlgVisible = false;
		}
	}
	
	// Don't assemble blank user names or blank passwords
	public String createArgs(HostData data, String tempUserName, String tempPassword)
	{
		// Each option ends with a space so the next one can be appended. m_commandLineOptions goes
		// last, verbatim. Example: url "host1", user "user1", no password, port 0 and compression
		// off give "-h host1 -u user1 -qt 0 ".
		String fullCommandLine = new String();
		
		// An IP address takes precedence over the URL. When both are empty, no -h is written.
		if(!data.m_ip.isEmpty())
		{
			fullCommandLine += "-h " + data.m_ip + " ";
		}
		else if(!data.m_url.isEmpty())
		{
			fullCommandLine += "-h " + data.m_url + " ";	
		}
		
		// A null temporary value falls back to the stored one. An empty, non-null value omits the
		// option even when one is stored. The password below follows the same rule.
		if (tempUserName == null)
		{
			if(!data.m_userName.isEmpty())
			{
				fullCommandLine += "-u " + data.m_userName + " ";
			}
		}
		else
		{
			// Use the passed in user name
			if(!tempUserName.isEmpty())
			{
				fullCommandLine += "-u " + tempUserName + " ";
			}
		}
		
		if (tempPassword == null)
		{
			if(!data.m_password.isEmpty())
			{
				fullCommandLine += "-p " + data.m_password + " ";
			}
		}
		else
		{
			// Use the passed in password
			if(!tempPassword.isEmpty())
			{
				fullCommandLine += "-p " + tempPassword + " ";
			}
		}
		
		// Both 0 and GG_PORT mean the default, so -hp is written only for other ports.
		if(data.m_port != 0 && data.m_port != GG_PORT)
		{
			fullCommandLine += "-hp " + data.m_port + " ";
		}
		
		if (!data.m_application.isEmpty())
		{
			fullCommandLine += "-a " + data.m_application + " ";
		}
		
		if (!data.m_imageCompression)
		{
			fullCommandLine += "-qt 0 ";
		}
		
		if(!data.m_commandLineOptions.isEmpty())
		{
			fullCommandLine += data.m_commandLineOptions;
		}
		
		return fullCommandLine;
	}
	
	/**
	 * Runs on the connection thread and blocks in Native_startSC for the whole session.
	 */
	public void hostConnectionWorker(String commandLine)
	{
		NativeInterface NI = new NativeInterface();
		// terminateConnectionWorker reads this from another thread. Until this assignment it is
		// still 0.
		SessionId = NI.Native_createSessionInstantiator();
		
		NI.Native_startSC(commandLine, SessionId);
		
		// We only get here once the session is fully closed
		// We no longer have a connection
		NotifySessionClosed();
	}
	
	/**
	 * The native stop runs off the calling thread. The connection thread then returns from
	 * Native_startSC, and the panel is torn down through NotifySessionClosed.
	 */
	public void terminateConnection()
	{
		// Stop the connection on a worker thread
		Thread trd = new Thread(new Runnable()
		{
			public void run()
			{
				terminateConnectionWorker();
			}
		});
		
		// Run it
		trd.start();
	}
	
	public void terminateConnectionWorker()
	{
		NativeInterface NI = new NativeInterface();
		NI.Native_stopSC(SessionId);
	}
	
	public void NotifySessionClosed()
	{
		// Called from the connection thread. Views may only be changed on the main thread, so the
		// teardown is posted to the main looper.
		Looper looper = Looper.getMainLooper();
	    // Handle the closed session on the main thread
		Handler sessionClosedhandler = new Handler(looper) 
		{
		    @Override
			public void handleMessage(Message message) 
	    	{
		        handleSessionClosed();
	    	}
		};

		// Send the message now
		sessionClosedhandler.sendEmptyMessage(0);
	}
	
	/**
	 * Tears down in order. The keyboard is hidden while the screen view still exists. The toolbar
	 * timer is cleared before its static reference is nulled, because its handler dispatches
	 * through that reference. Then the host list is restored.
	 */
	public void handleSessionClosed()
	{
		if (m_bConnectingProgressDlgVisible)
		{
			// Dismiss the progress dialog
			m_ConnectingProgress.dismiss();
			m_bConnectingProgressDlgVisible = false;
		}
		
		if (m_GGScreenView.m_bIsKeyboardShowing)
		{
			m_GGScreenView.toggleKeyboard();
		}
		
		// Clean up the screen view
		m_GGScreenView.cleanup();
		m_GGScreenView = null;
		
		// Be sure to clean up any pending messages on the toolbar view
		m_GGToolbarView.clearMessages();
		
		// Make sure there is a new instance of this available for the next connection
		m_GGToolbarView = null;
		m_GGKeyboardExtensionView = null;
		
		m_HostPanel.removeAllViews();
		m_HostPanel = null;
		
		// Change back to the host list
		Activity myActivity = (Activity)m_Context;
		myActivity.setContentView(m_HostDataView);
		myActivity.setTitle(m_Context.getResources().getString(R.string.app_name));
		myActivity.getActionBar().show();
	}
	
	/**
	 * The label text is set only when the label is first shown. A change of direction while it is
	 * showing does not update it.
	 */
	public void showScrollingNotification(boolean show, boolean up)
	{
		if (show && !m_bScrollingNotificationShowing) 	
		{
			if (up)
			{
				m_ScrollingNotification.setText("Scrolling Up...");
			}
			else
			{
				m_ScrollingNotification.setText("Scrolling Down...");
			}
			
			RelativeLayout.LayoutParams lpScrollingNotification = 
			        new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, 
							RelativeLayout.LayoutParams.WRAP_CONTENT);

			lpScrollingNotification.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			m_HostPanel.addView(m_ScrollingNotification, lpScrollingNotification);
			m_bScrollingNotificationShowing = !m_bScrollingNotificationShowing;
		}
		else if (!show && m_bScrollingNotificationShowing) 	
		{
			m_HostPanel.removeView(m_ScrollingNotification);
			m_bScrollingNotificationShowing = !m_bScrollingNotificationShowing;
		}
	}
	
	public void showDraggingNotification(boolean show)
	{
		if (show && !m_bDraggingNotificationShowing) 	
		{
			RelativeLayout.LayoutParams lpDraggingNotification = 
			        new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, 
							RelativeLayout.LayoutParams.WRAP_CONTENT);

			lpDraggingNotification.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			m_HostPanel.addView(m_DraggingNotification, lpDraggingNotification);
			m_bDraggingNotificationShowing = !m_bDraggingNotificationShowing;
		}
		else if (!show && m_bDraggingNotificationShowing) 	
		{
			m_HostPanel.removeView(m_DraggingNotification);
			m_bDraggingNotificationShowing = !m_bDraggingNotificationShowing;
		}
	}
}
