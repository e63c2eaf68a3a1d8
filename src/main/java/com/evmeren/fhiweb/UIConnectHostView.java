/*
 * Builds and runs a modal login dialog that collects a user name, a password and a
 * cache-credentials choice for a UIHostDetail owner. initialize builds the whole view tree and
 * must run before show, connect, cancel or any getter, because the input fields stay null until
 * then. The Login button goes to connect, which checks the user name and, if it passes, records
 * the decision and calls back into the owner. The owner then reads the entered values through the
 * getters. The Cancel button only closes the dialog, leaving shouldConnect false.
 */
package com.evmeren.fhiweb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UIConnectHostView extends Dialog {
	EditText m_UserName;
	EditText m_Password;
	CheckBox m_AddCredentials;
	/**
	 * Starts false and becomes true only in connect after a non-empty user name; nothing in this
	 * class resets it, so a reused dialog keeps reporting true.
	 */
	boolean m_shouldConnect;
	LinearLayout m_Layout;
	Context m_Context;
	/**
	 * Receives the ConnectFromUPDlg callback; stays null until initialize sets it.
	 */
	UIHostDetail m_Owner;

	public UIConnectHostView(Context context) {
		super(context);
		m_Context = context;
		m_shouldConnect = false;
	}
	
	public void connect()
	{
		// An empty user name keeps the login dialog open and shows a modal alert on top of it. An
		// empty password is accepted, and a whitespace-only name passes because the text is not
		// trimmed.
		if(m_UserName.getText().toString().isEmpty())
		{
			AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(m_Context);
			alertDlgBuilder.create();
			// The Dismiss button does nothing beyond the alert's default close, which returns the
			// user to the still-open login dialog.
			alertDlgBuilder.setNeutralButton("Dismiss", new DialogInterface.OnClickListener(){
			    public void onClick(DialogInterface arg0, int arg1) {
			        return;
			    }
			  });
			alertDlgBuilder.setMessage("Please enter a user name");
			alertDlgBuilder.setTitle("Invalid Login Credentials");
			alertDlgBuilder.show();
		}
		else
		{
			// The flag is set before dismiss and the owner callback, so the owner sees
			// shouldConnect true when it queries this dialog. The soft keyboard is hidden through
			// the user-name field's window token while the dialog is still showing.
			m_shouldConnect = true;
			InputMethodManager imm = (InputMethodManager) m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_UserName.getWindowToken(), 0);
			dismiss();
			// The owner is called after dismiss, and the field contents remain readable, so the
			// owner can still use getUserName, getPassword and shouldCache.
			m_Owner.ConnectFromUPDlg();
		}
	}

	/**
	 * Replaces Dialog.cancel without calling super, so no cancel listener is notified and
	 * m_shouldConnect stays false. The Cancel button calls this.
	 */
	@Override
	public void cancel() {
		InputMethodManager imm = (InputMethodManager) m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_UserName.getWindowToken(), 0);
		dismiss();
	}
	
	public boolean shouldConnect()
	{
		return m_shouldConnect;
	}
	
	/**
	 * Reads the checkbox live; its initial state is the cacheCredentials value passed to
	 * initialize.
	 */
	public boolean shouldCache()
	{
		return m_AddCredentials.isChecked();
	}
	
	public String getUserName()
	{
		return m_UserName.getText().toString();
	}
	
	public String getPassword()
	{
		return m_Password.getText().toString();
	}
	
	/**
	 * Builds the content from top to bottom: button bar, credentials header and rows, then options
	 * header and row. setContentView installs m_Layout, so a second call would replace the whole
	 * tree and all the fields.
	 */
	public void initialize(UIHostDetail owner, boolean cacheCredentials)
	{
		m_Owner = owner;
		
		// The back key and outside touches cannot close the dialog, so the Login and Cancel
		// buttons are the user's ways out.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
		LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// One divider drawable is shared by both grids. SHOW_DIVIDER_MIDDLE draws it only between
		// rows, so the single-row options grid shows none.
		Drawable ltGrayDivider = UIHostLayout.divider(Color.LTGRAY);
		
		m_Layout = new  LinearLayout(m_Context);
		m_Layout.setBackgroundColor(Color.LTGRAY);
		m_Layout.setOrientation(LinearLayout.VERTICAL);
		m_Layout.setPadding(5, 0, 5, 0);
		setContentView(m_Layout);
		
		setTitle("Log Into Host");
		
		LayoutParams lpConnectHostView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Each input row has a fixed height of 50 pixels, while headers and grids wrap their
		// content.
		LayoutParams lpRow = new LayoutParams(LayoutParams.MATCH_PARENT, 50);
		
		// The button bar is added first, so Login and Cancel sit above the credential fields. Its
		// RelativeLayout rules pin Cancel to the left and Login to the right.
		RelativeLayout ButtonBar = new RelativeLayout(m_Context);
		ButtonBar.setBackgroundColor(Color.LTGRAY);
		m_Layout.addView(ButtonBar, lpConnectHostView);
		
		RelativeLayout.LayoutParams lpConnectButton = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpConnectButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		Button connectButton = new Button(m_Context);
		connectButton.setText("Login");
		connectButton.setTextColor(Color.BLACK);
		connectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				connect();
			}
		});
		ButtonBar.addView(connectButton, lpConnectButton);
		
		RelativeLayout.LayoutParams lpCancelButton = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpCancelButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		Button cancelButton = new Button(m_Context);
		cancelButton.setText("Cancel");
		cancelButton.setTextColor(Color.BLACK);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		ButtonBar.addView(cancelButton, lpCancelButton);

		TextView LogonCredentialsTitle = new TextView(m_Context);
		LogonCredentialsTitle.setText("Logon Credentials");
		LogonCredentialsTitle.setBackgroundColor(Color.DKGRAY);
		LogonCredentialsTitle.setTextColor(Color.WHITE);
		LogonCredentialsTitle.setPadding(5, 0, 0, 0);
		LogonCredentialsTitle.setTypeface(Typeface.DEFAULT_BOLD);
		m_Layout.addView(LogonCredentialsTitle, lpConnectHostView);
		
		LinearLayout LogonCredentialsGrid = new LinearLayout(m_Context);
		LogonCredentialsGrid.setBackgroundColor(Color.WHITE);
		LogonCredentialsGrid.setOrientation(LinearLayout.VERTICAL);
		LogonCredentialsGrid.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		LogonCredentialsGrid.setDividerDrawable(ltGrayDivider);
		m_Layout.addView(LogonCredentialsGrid, lpConnectHostView);
		
		RelativeLayout UserNameRow = new RelativeLayout(m_Context);
		UserNameRow.setPadding(1, 1, 1, 1);
		LogonCredentialsGrid.addView(UserNameRow, lpRow);
		
		RelativeLayout.LayoutParams lpUserNameTitle = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpUserNameTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpUserNameTitle.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView UserNameTitle = new TextView(m_Context);
		UserNameTitle.setText("User Name");
		UserNameTitle.setTextColor(Color.BLACK);
		UserNameTitle.setPadding(5, 0, 0, 0);
		UserNameRow.addView(UserNameTitle, lpUserNameTitle);
		
		RelativeLayout.LayoutParams lpUserName = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpUserName.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpUserName.addRule(RelativeLayout.CENTER_VERTICAL);
		// Inflated from a layout resource, so that resource's styling applies. With a null parent,
		// the resource's own root layout params are dropped and lpUserName decides placement.
		m_UserName = (EditText)inflater.inflate(R.layout.ggedittext, null);
		m_UserName.setHint("Enter User Name");
		m_UserName.setHintTextColor(Color.LTGRAY);
		m_UserName.setText("");
		m_UserName.setTextColor(Color.BLACK);
		m_UserName.setPadding(0, 0, 5, 0);
		m_UserName.setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
		m_UserName.setSingleLine(true);
		UserNameRow.addView(m_UserName, lpUserName);

		RelativeLayout PasswordRow = new RelativeLayout(m_Context);
		PasswordRow.setPadding(1, 1, 1, 1);
		LogonCredentialsGrid.addView(PasswordRow, lpRow);
		
		RelativeLayout.LayoutParams lpPasswordTitle = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpPasswordTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpPasswordTitle.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView PasswordTitle = new TextView(m_Context);
		PasswordTitle.setText("Password");
		PasswordTitle.setTextColor(Color.BLACK);
		PasswordTitle.setPadding(5, 0, 0, 0);
		PasswordRow.addView(PasswordTitle, lpPasswordTitle);
		
		RelativeLayout.LayoutParams lpPassword = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpPassword.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpPassword.addRule(RelativeLayout.CENTER_VERTICAL);
		m_Password = (EditText)inflater.inflate(R.layout.ggedittext, null);
		m_Password.setHint("Enter Password");
		m_Password.setHintTextColor(Color.LTGRAY);
		m_Password.setText("");
		m_Password.setTextColor(Color.BLACK);
		m_Password.setPadding(0, 0, 5, 0);
		m_Password.setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
		m_Password.setSingleLine(true);
		// The password variation only takes effect combined with TYPE_CLASS_TEXT; together they
		// mask the typed characters.
		m_Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		PasswordRow.addView(m_Password, lpPassword);

		TextView OptionsTitle = new TextView(m_Context);
		OptionsTitle.setText("Options");
		OptionsTitle.setBackgroundColor(Color.DKGRAY);
		OptionsTitle.setTextColor(Color.WHITE);
		OptionsTitle.setPadding(5, 0, 0, 0);
		OptionsTitle.setTypeface(Typeface.DEFAULT_BOLD);
		m_Layout.addView(OptionsTitle, lpConnectHostView);
		
		LinearLayout OptionsGrid = new LinearLayout(m_Context);
		OptionsGrid.setBackgroundColor(Color.WHITE);
		OptionsGrid.setOrientation(LinearLayout.VERTICAL);
		OptionsGrid.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		OptionsGrid.setDividerDrawable(ltGrayDivider);
		m_Layout.addView(OptionsGrid, lpConnectHostView);

		RelativeLayout AddCredentialsRow = new RelativeLayout(m_Context);
		AddCredentialsRow.setPadding(1, 1, 1, 1);
		OptionsGrid.addView(AddCredentialsRow, lpRow);
		
		RelativeLayout.LayoutParams lpAddCredentialsTitle = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpAddCredentialsTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpAddCredentialsTitle.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView AddCredentialsTitle = new TextView(m_Context);
		AddCredentialsTitle.setText("Cache Login Credentials");
		AddCredentialsTitle.setTextColor(Color.BLACK);
		AddCredentialsTitle.setPadding(5, 0, 0, 0);
		AddCredentialsRow.addView(AddCredentialsTitle, lpAddCredentialsTitle);
		
		RelativeLayout.LayoutParams lpAddCredentials = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpAddCredentials.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpAddCredentials.addRule(RelativeLayout.CENTER_VERTICAL);
		m_AddCredentials = (CheckBox)inflater.inflate(R.layout.ggcheckbox, null);
		m_AddCredentials.setTextColor(Color.BLACK);
		m_AddCredentials.setPadding(0, 0, 5, 0);
		// Pre-checks the box from the caller's setting; shouldCache reads its current state later.
		m_AddCredentials.setChecked(cacheCredentials);
		AddCredentialsRow.addView(m_AddCredentials, lpAddCredentials);

	}
	
	@Override
	public void show()
	{
		super.show();
	}
	
	
}
