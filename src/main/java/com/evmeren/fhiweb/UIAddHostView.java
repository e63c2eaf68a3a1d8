/*
 * A dialog that collects a host address, either as an IP address or as a URL, plus an optional
 * user and password, and hands them to the owning UIHostListPanel. The constructor only prepares
 * the IP key listener. initialize(owner) must run before show() or any button press, because it
 * builds every view and stores the owner that addHost() calls. The mode flag m_IP, the two toggle
 * buttons, the host field's key listener and its prefilled text are kept in step by
 * switchHostAddrType(). addHost() reads the three fields and puts the host into the IP slot or the
 * URL slot of addNewHost, depending on the mode.
 */
package com.evmeren.fhiweb;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class UIAddHostView extends Dialog 
{
	UIHostListPanel m_Owner;
	Context m_Context;
	LinearLayout m_Layout;
	EditText m_HostValue;
	EditText m_UserValue;
	EditText m_PasswordValue;
	TextView m_HostAddressTitle;
	ToggleButton m_HostAddressTypeIPButton;
	ToggleButton m_HostAddressTypeUrlButton;
	/**
	 * True while the host field holds an IP address. It starts true to match the IP toggle being
	 * checked and the IP listener being installed in initialize().
	 */
	boolean m_IP = true;
	/**
	 * Created once in the constructor and reinstalled on each switch back to IP mode, so no new
	 * listener is made per toggle.
	 */
	IPAddressKeyListener m_IPListener;
	/**
	 * Stays null until initialize() captures the host field's default listener. A switch to URL
	 * mode before that point would install null.
	 */
	KeyListener m_TextListener;
	
	public UIAddHostView(Context context)
	{
		super(context);
		
		m_Context = context;
		m_IPListener = new IPAddressKeyListener();
	}
	
	public void addHost()
	{
		if(m_HostValue.getText().length() > 0)
		{
			String hostString = new String(m_HostValue.getText().toString());
			
			String userString = null;
			
			if(m_UserValue.getText().length() > 0)
			{
				userString = new String(m_UserValue.getText().toString());
			}
			
			String passwordString = null;
			
			if(m_PasswordValue.getText().length() > 0)
			{
				passwordString = new String(m_PasswordValue.getText().toString());
			}

			// The first argument of addNewHost carries an IP address and the second a URL.
			// Whichever slot is not used gets an empty string, never null.
			if(m_IP)
				m_Owner.addNewHost(hostString, new String(""),  userString,  passwordString);
			else
				m_Owner.addNewHost(new String(""), hostString,  userString,  passwordString);
		}
		dismiss();
	}
	
	/**
	 * Overrides Dialog.cancel so that the Cancel button only dismisses the dialog. The field
	 * contents are discarded and the owner is not called.
	 */
	@Override
	public void cancel()
	{
		dismiss();
	}
	
	/**
	 * Runs from both toggles' click listeners. A ToggleButton flips its own checked state before
	 * onClick runs, so the mode changes only when the button for the other mode is now checked.
	 * Tapping the button that is already active just unchecks it. The condition is then false, and
	 * the block below checks that button again, so one toggle is always on.
	 */
	public void switchHostAddrType()
	{
		if((m_IP == true && m_HostAddressTypeUrlButton.isChecked()) ||
		   (m_IP == false && m_HostAddressTypeIPButton.isChecked()))
		{
			m_IP = !m_IP;
			
			if(m_IP)
			{
				m_HostValue.setHint("IP Address");
				// Refills the default address each time IP mode is re-entered. Any URL that was
				// typed is lost.
				m_HostValue.setText("192.168.1.0");
				m_HostValue.setSelection(10, 11);
				// setKeyListener also takes the listener's input type. The IP listener therefore
				// brings up a numeric keyboard, and the default listener restores plain text
				// entry.
				m_HostValue.setKeyListener(m_IPListener);
				m_HostAddressTitle.setText("Host IP Address");
			}
			else
			{
				m_HostValue.setHint("URL");
				m_HostValue.setText("");
				m_HostValue.setKeyListener(m_TextListener);
				m_HostAddressTitle.setText("Host URL");
			}
		}
		
		// Runs on every call, including when the mode did not change, so the checked states and
		// text colours always show m_IP. The active button is black and the inactive one dark
		// gray.
		if(m_IP)
		{			
			m_HostAddressTypeUrlButton.setChecked(false);
			m_HostAddressTypeUrlButton.setTextColor(Color.DKGRAY);
			
			m_HostAddressTypeIPButton.setChecked(true);
			m_HostAddressTypeIPButton.setTextColor(Color.BLACK);
		}
		else
		{
			m_HostAddressTypeUrlButton.setChecked(true);
			m_HostAddressTypeUrlButton.setTextColor(Color.BLACK);
			
			m_HostAddressTypeIPButton.setChecked(false);
			m_HostAddressTypeIPButton.setTextColor(Color.DKGRAY);
		}
	}

	/**
	 * Must be called exactly once, before show(). Until it runs, all view fields and m_Owner are
	 * null, and addHost() or switchHostAddrType() would fail.
	 */
	public void initialize(UIHostListPanel owner)
	{
		m_Owner = owner;
	    
		// With both set to false, the back key and touches outside the window do not close the
		// dialog. Only the Add and Cancel buttons do.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
		LayoutInflater Inflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// One divider drawable is shared by both grids below.
		Drawable ltGrayDivider = UIHostLayout.divider(Color.LTGRAY);
		
		m_Layout = new LinearLayout(m_Context);
		m_Layout.setBackgroundColor(Color.LTGRAY);
		m_Layout.setOrientation(LinearLayout.VERTICAL);
		m_Layout.setPadding(5, 0, 5, 0);
		
        this.setContentView(m_Layout);
        
        this.setTitle("Add Host");

        LayoutParams lpAddHostView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Row height is 50 pixels, because LayoutParams sizes are raw pixels, not
        // density-independent units.
        LayoutParams lpRow = new LayoutParams(LayoutParams.MATCH_PARENT, 50);
        
        // A top bar with Cancel pinned to the left and Add pinned to the right.
        RelativeLayout Menubar = new RelativeLayout(m_Context);
        Menubar.setBackgroundColor(Color.LTGRAY);
        m_Layout.addView(Menubar, lpAddHostView);
        
        
        RelativeLayout.LayoutParams gglpAddHostButton = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        gglpAddHostButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        Button AddHostButton = new Button(m_Context);
        AddHostButton.setText("Add");
        AddHostButton.setTextColor(Color.BLACK);
        AddHostButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				addHost();
			}
        });
        
        Menubar.addView(AddHostButton, gglpAddHostButton);
        
        RelativeLayout.LayoutParams gglpCancelButton = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        gglpCancelButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        
        Button CancelButton = new Button(m_Context);
        CancelButton.setText("Cancel");
        CancelButton.setTextColor(Color.BLACK);
        CancelButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				cancel();
			}
        });

        Menubar.addView(CancelButton, gglpCancelButton);
        
        TextView HostInfoTitle = new TextView(m_Context);
        HostInfoTitle.setText("Host Information");
        HostInfoTitle.setBackgroundColor(Color.DKGRAY);
        HostInfoTitle.setTextColor(Color.WHITE);
        HostInfoTitle.setPadding(5, 0, 0, 0);
        HostInfoTitle.setTypeface(Typeface.DEFAULT_BOLD);
        m_Layout.addView(HostInfoTitle, lpAddHostView);
        
		LinearLayout HostInfoGrid = new LinearLayout(m_Context);
		HostInfoGrid.setBackgroundColor(Color.WHITE);
		HostInfoGrid.setOrientation(LinearLayout.VERTICAL);
		// Dividers are drawn only between rows, not above the first row or below the last one.
		HostInfoGrid.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		HostInfoGrid.setDividerDrawable(ltGrayDivider);

		m_Layout.addView(HostInfoGrid, lpAddHostView);
		
		RelativeLayout HostInfoAddressTypeRow = new RelativeLayout(m_Context);
		HostInfoAddressTypeRow.setPadding(1, 1, 1, 1);
		HostInfoGrid.addView(HostInfoAddressTypeRow, lpRow);
		
        RelativeLayout.LayoutParams gglpHostAddressTypeTitle = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        gglpHostAddressTypeTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        gglpHostAddressTypeTitle.addRule(RelativeLayout.CENTER_VERTICAL);

        TextView HostAddressTypeTitle = new TextView(m_Context);
        HostAddressTypeTitle.setText("Host Address Type");
        HostAddressTypeTitle.setTextColor(Color.BLACK);
        HostAddressTypeTitle.setPadding(5, 0, 0, 0);
        
        HostInfoAddressTypeRow.addView(HostAddressTypeTitle, gglpHostAddressTypeTitle);
        
        RelativeLayout.LayoutParams gglpHostAddressTypeUrlButton = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        gglpHostAddressTypeUrlButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        gglpHostAddressTypeUrlButton.addRule(RelativeLayout.CENTER_VERTICAL);
        
        m_HostAddressTypeUrlButton = new ToggleButton(m_Context);
        m_HostAddressTypeUrlButton.setTextOn("URL");
        m_HostAddressTypeUrlButton.setTextOff("URL");
        m_HostAddressTypeUrlButton.setChecked(false);
        m_HostAddressTypeUrlButton.setTextColor(Color.BLACK);
        m_HostAddressTypeUrlButton.setGravity(Gravity.CENTER);
        // The id 1 lets the IP button be placed to the left of this button through the LEFT_OF
        // rule below. The two ids only need to be distinct within this RelativeLayout.
        m_HostAddressTypeUrlButton.setId(1);
        m_HostAddressTypeUrlButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				switchHostAddrType();
			}
        });
        HostInfoAddressTypeRow.addView(m_HostAddressTypeUrlButton, gglpHostAddressTypeUrlButton);
        
        RelativeLayout.LayoutParams gglpHostAddressTypeIPButton = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Refers to id 1, which is set on the URL button. The URL button must be added to the row
        // for this rule to resolve.
        gglpHostAddressTypeIPButton.addRule(RelativeLayout.LEFT_OF, 1);
        gglpHostAddressTypeIPButton.addRule(RelativeLayout.CENTER_VERTICAL);
        
        m_HostAddressTypeIPButton = new ToggleButton(m_Context);
        m_HostAddressTypeIPButton.setTextOn("IP Address");
        m_HostAddressTypeIPButton.setTextOff("IP Address");
        // Checked at start so that the toggles agree with m_IP = true and with the IP listener
        // installed on the host field.
        m_HostAddressTypeIPButton.setChecked(true);
        m_HostAddressTypeIPButton.setTextColor(Color.BLACK);
        m_HostAddressTypeIPButton.setGravity(Gravity.CENTER);
        m_HostAddressTypeIPButton.setId(2);
        m_HostAddressTypeIPButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				switchHostAddrType();
			}
        });
        
        HostInfoAddressTypeRow.addView(m_HostAddressTypeIPButton, gglpHostAddressTypeIPButton);
        
        RelativeLayout HostInfoAddressRow = new RelativeLayout(m_Context);
        HostInfoAddressRow.setPadding(1, 1, 1, 1);
        HostInfoGrid.addView(HostInfoAddressRow, lpRow);
  
        RelativeLayout.LayoutParams gglpHostAddressTitle = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        gglpHostAddressTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        gglpHostAddressTitle.addRule(RelativeLayout.CENTER_VERTICAL);

        m_HostAddressTitle = new TextView(m_Context);
        m_HostAddressTitle.setText("Host IP Address");
        m_HostAddressTitle.setTextColor(Color.BLACK);
        m_HostAddressTitle.setPadding(5, 0, 0, 0);
        
        HostInfoAddressRow.addView(m_HostAddressTitle, gglpHostAddressTitle);
        
        RelativeLayout.LayoutParams gglpHostValue = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        gglpHostValue.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        gglpHostValue.addRule(RelativeLayout.CENTER_VERTICAL);
        
        // Inflated with a null parent, so any layout params in the resource are ignored. The
        // RelativeLayout params passed to addView below decide the placement instead.
        m_HostValue = (EditText)Inflater.inflate(R.layout.ggedittext, null);
        m_HostValue.setTextColor(Color.BLACK);
        m_HostValue.setHintTextColor(Color.LTGRAY);
        m_HostValue.setHint("IP Address");
        m_HostValue.setText("192.168.1.0");
        m_HostValue.setPadding(0, 0, 5, 0);
        m_HostValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Same default text and selection as switchHostAddrType() uses on entering IP mode, so the
        // first and later IP modes look alike.
        m_HostValue.setSelection(10, 11);
        m_HostValue.setSingleLine(true);
        
        // Keep the default listener so URL mode can restore free text input
        m_TextListener = m_HostValue.getKeyListener();
        
        // Installed only after the default listener has been saved, so URL mode can still get free
        // text input back.
        m_HostValue.setKeyListener(m_IPListener);
        
        HostInfoAddressRow.addView(m_HostValue, gglpHostValue);
      
        TextView LoginCredentialsTitle = new TextView(m_Context);
        LoginCredentialsTitle.setText("Login Credentials");
        LoginCredentialsTitle.setBackgroundColor(Color.DKGRAY);
        LoginCredentialsTitle.setTextColor(Color.WHITE);
        LoginCredentialsTitle.setPadding(5, 0, 0, 0);
        LoginCredentialsTitle.setTypeface(Typeface.DEFAULT_BOLD);

        m_Layout.addView(LoginCredentialsTitle, lpAddHostView);
       
        LinearLayout LoginCredentialsGrid = new LinearLayout(m_Context);
        LoginCredentialsGrid.setBackgroundColor(Color.WHITE);
        LoginCredentialsGrid.setOrientation(LinearLayout.VERTICAL);
        LoginCredentialsGrid.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        LoginCredentialsGrid.setDividerDrawable(ltGrayDivider);

		m_Layout.addView(LoginCredentialsGrid, lpAddHostView);
        
        RelativeLayout UserRow = new RelativeLayout(m_Context);
        UserRow.setPadding(1, 1, 1, 1);
        LoginCredentialsGrid.addView(UserRow, lpRow);
        
        RelativeLayout.LayoutParams gglpUserTitle = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        gglpUserTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        gglpUserTitle.addRule(RelativeLayout.CENTER_VERTICAL);

        TextView UserTitle = new TextView(m_Context);
        UserTitle.setText("User");
        UserTitle.setTextColor(Color.BLACK);
        UserTitle.setPadding(5, 0, 0, 0);
        
        UserRow.addView(UserTitle, gglpUserTitle);

        RelativeLayout.LayoutParams gglpUserValue = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        gglpUserValue.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        gglpUserValue.addRule(RelativeLayout.CENTER_VERTICAL);
        
        // The user and password fields use the same inflated layout as the host field. Their
        // "Optional" hint matches addHost(), which sends null when either is left empty.
        m_UserValue = (EditText)Inflater.inflate(R.layout.ggedittext, null);
        m_UserValue.setHint("Optional");
        m_UserValue.setHintTextColor(Color.LTGRAY);
        m_UserValue.setTextColor(Color.BLACK);
        m_UserValue.setPadding(0, 0, 5, 0);
        m_UserValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        m_UserValue.setSingleLine(true);
        
        UserRow.addView(m_UserValue, gglpUserValue);

       
        RelativeLayout PasswordRow = new RelativeLayout(m_Context);
        PasswordRow.setPadding(1, 1, 1, 1);
        LoginCredentialsGrid.addView(PasswordRow, lpRow);
        
        RelativeLayout.LayoutParams gglpPasswordTitle = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        gglpPasswordTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        gglpPasswordTitle.addRule(RelativeLayout.CENTER_VERTICAL);

        TextView PasswordTitle = new TextView(m_Context);
        PasswordTitle.setText("Password");
        PasswordTitle.setTextColor(Color.BLACK);
        PasswordTitle.setPadding(5, 0, 0, 0);
        
        PasswordRow.addView(PasswordTitle, gglpPasswordTitle);

        RelativeLayout.LayoutParams gglpPasswordValue = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        gglpPasswordValue.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        gglpPasswordValue.addRule(RelativeLayout.CENTER_VERTICAL);
        
        m_PasswordValue  = (EditText)Inflater.inflate(R.layout.ggedittext, null);
        m_PasswordValue.setHint("Optional");
        m_PasswordValue.setHintTextColor(Color.LTGRAY);
        m_PasswordValue.setTextColor(Color.BLACK);
        m_PasswordValue.setPadding(0, 0, 5, 0);
        m_PasswordValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        m_PasswordValue.setSingleLine(true);
        // The password variation masks the typed characters. It is combined with the text class,
        // because a variation has no effect without a class.
        m_PasswordValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
     
        PasswordRow.addView(m_PasswordValue, gglpPasswordValue);
	}
	
	/**
	 * Only delegates to Dialog.show(). The caller must have run initialize() first, or the content
	 * view is empty.
	 */
	@Override
	public void show()
	{
		super.show();
	}
	
	// Restricts input to digits and dots for IP addresses
	class IPAddressKeyListener extends NumberKeyListener 
	{
		/**
		 * NumberKeyListener drops every key whose character is not in this array, so only digits
		 * and dots reach the field. The layout of the address is not checked, and addHost() passes
		 * the text on exactly as typed.
		 */
		char[] acceptedChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.' };

	    @Override
	    public int getInputType() 
	    {
	        // Sets the number class with the decimal flag, so the soft keyboard offers digits and
	        // a dot. setKeyListener applies this input type to the host field.
	        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
	    }

	    @Override
	    protected char[] getAcceptedChars() 
	    {
	        return acceptedChars;
	    }
	}
}
