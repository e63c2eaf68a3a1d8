/*
 * Builds and runs a vertical host-detail panel: a light-gray menu bar with a centered title and a
 * Connect button, and below it either a placeholder message or a scrolling list of sections built
 * from a HostData. initialize must run once after the constructor, and setHostListView must be
 * called before any connect, delete or save action, because those all forward to the
 * UIHostListPanel. showHostData swaps the placeholder for the scroll view and rebuilds every
 * section, while ClearView and DeleteHost swap back. Two flags track whether the placeholder and
 * the Connect button are attached, so neither is added to a parent twice. Connecting either goes
 * straight to UIHostConnecter or first opens UIConnectHostView, which gets this panel and later
 * calls ConnectFromUPDlg.
 */
package com.evmeren.fhiweb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The panel keeps a reference to the HostData last passed to showHostData and sends every change
 * to the host list panel instead of writing to that HostData itself.
 */
public class UIHostDetail extends LinearLayout {

	/**
	 * Used to build every child view and to look up the input-method and layout-inflater services.
	 */
	Context				m_Context;

	RelativeLayout		m_Menubar;
	TextView			m_DetailTitle;
	LinearLayout		m_DetailLayout;
	ScrollView			m_ScrollDetailView;
	Button				m_ConnectButton;
	/**
	 * Created anew each time ConnectButtonPressed finds no stored user name, and read back by
	 * ConnectFromUPDlg once that dialog reports its result.
	 */
	UIConnectHostView	m_ConnectDlg;
	UIHostListPanel		m_HostListPanel;
	/**
	 * Host now on screen. It is null before the first showHostData and after ClearView or
	 * DeleteHost.
	 */
	HostData			m_HostData;
	/**
	 * The settings widgets are assigned only when showHostData builds the Settings section (host
	 * type 1), so they may be null or left from an earlier host otherwise.
	 */
	EditText			m_Port;
	EditText			m_Application;
	EditText			m_CommandLine;
	CheckBox			m_Compression;
	CheckBox			m_Zoom;
	/**
	 * Starts true in initialize, then holds the dialog's last cache choice and is passed in as the
	 * default for the next dialog.
	 */
	boolean				m_bCacheCredentials;
	/**
	 * True while m_DetailPreTextLayout is a child of this panel, in which case m_ScrollDetailView
	 * is not.
	 */
	boolean				m_bDetailPreTextVisible;
	/**
	 * True while m_ConnectButton is a child of m_Menubar.
	 */
	boolean				m_ConnectButtonVisible;
	RelativeLayout		m_DetailPreTextLayout;

	/**
	 * Only stores the context. No child views exist until initialize is called.
	 */
	public UIHostDetail(Context context) {
		super (context);
		m_Context = context;
	}

	/**
	 * Adds two children in order, the menu bar and then the placeholder. It also builds the
	 * Connect button and the scroll view but does not attach them; showHostData does that when the
	 * first host is shown.
	 */
	public void initialize() {
		this.setPadding(1, 1, 0, 0);
		this.setOrientation(VERTICAL);
		m_bCacheCredentials = true;
		RelativeLayout.LayoutParams lpMenubar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		m_Menubar = new RelativeLayout(m_Context);
		m_Menubar.setBackgroundColor(Color.LTGRAY);
		// Gravity on a RelativeLayout applies to children without their own position rules, but
		// both children here get explicit rules below.
		m_Menubar.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		this.addView(m_Menubar, lpMenubar);

		RelativeLayout.LayoutParams lpHostTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpHostTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
		m_DetailTitle = new TextView(m_Context);
		m_DetailTitle.setText("");
		m_DetailTitle.setTextColor(Color.DKGRAY);
		m_DetailTitle.setTypeface(Typeface.DEFAULT_BOLD);
		// TextView.setHeight takes pixels, so the title bar is 30 px tall on any screen density.
		m_DetailTitle.setHeight(30);
		m_DetailTitle.setGravity(Gravity.CENTER);
		m_Menubar.addView(m_DetailTitle, lpHostTitle);

		RelativeLayout.LayoutParams lpConnectButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpConnectButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		m_ConnectButton = new Button(m_Context);
		m_ConnectButton.setText("Connect");
		m_ConnectButton.setTextColor(Color.BLACK);
		m_ConnectButton.setGravity(Gravity.CENTER);
		// Every tap goes through ConnectButtonPressed, which picks either the credential dialog or
		// a direct connect.
		m_ConnectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ConnectButtonPressed();
			}
		});
		// The button stays out of m_Menubar until showHostData adds it, which keeps it hidden
		// while the placeholder is shown.
		m_ConnectButtonVisible = false;

		m_ScrollDetailView = new ScrollView(m_Context);
		// The dark-gray drawable from UIHostLayout.divider separates the top-level sections, while
		// each section's rows use a light-gray one built in showHostData.
		Drawable dkGrayDivider = UIHostLayout.divider(Color.DKGRAY);
		m_DetailLayout = new LinearLayout(m_Context);
		m_DetailLayout.setOrientation(VERTICAL);
		m_DetailLayout.setBackgroundColor(Color.LTGRAY);
		m_DetailLayout.setShowDividers(SHOW_DIVIDER_MIDDLE);
		m_DetailLayout.setDividerDrawable(dkGrayDivider);
		// A ScrollView takes a single child, so every section header, grid and button goes into
		// m_DetailLayout and never into the scroll view directly.
		m_ScrollDetailView.addView(m_DetailLayout);

		// Fills the space below the menu bar, so the centered message sits in the middle of the
		// detail area.
		ViewGroup.LayoutParams lpDetailPreTextLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		m_DetailPreTextLayout = new RelativeLayout(m_Context);
		m_DetailPreTextLayout.setBackgroundColor(Color.WHITE);
		m_DetailPreTextLayout.setGravity(Gravity.CENTER);

		ViewGroup.LayoutParams lpDetailPreText = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView detailPreText = new TextView(m_Context);
		detailPreText.setText("Select a host from the list or tap '+' to add a host");
		detailPreText.setTextColor(Color.DKGRAY);
		detailPreText.setBackgroundColor(Color.WHITE);
		m_DetailPreTextLayout.addView(detailPreText, lpDetailPreText);

		// Placeholder is the second child, in the slot that m_ScrollDetailView takes later; the
		// flag records this so showHostData knows to swap it out.
		this.addView(m_DetailPreTextLayout, lpDetailPreTextLayout);
		m_bDetailPreTextVisible = true;
	}

	/**
	 * Must be set before any connect, delete, favorite or save action, since each of those calls
	 * into this panel without a null check.
	 */
	public void setHostListView(UIHostListPanel hostListPanel) {
		m_HostListPanel = hostListPanel;
	}

	/**
	 * Callback for the credential dialog that ConnectButtonPressed opened. If the dialog says not
	 * to connect, nothing changes, not even the cache preference. With caching on, the credentials
	 * are stored through SaveCredentials and Connect2Host gets null for both. With caching off,
	 * they are passed only as the temporary arguments. Example: user "a" with cache off gives
	 * Connect2Host("a", pw); with cache on it gives SaveCredentials("a", pw) and then
	 * Connect2Host(null, null).
	 */
	public void ConnectFromUPDlg() {
		String userName = null;
		String password = null;
		if (m_ConnectDlg.shouldConnect()) {
			userName = m_ConnectDlg.getUserName();
			password = m_ConnectDlg.getPassword();
			// Stored before the branch so the next dialog opens with the same cache choice the
			// user just made.
			m_bCacheCredentials = m_ConnectDlg.shouldCache();
			if (m_ConnectDlg.shouldCache()) {
				SaveCredentials(userName, password);
				userName = null;
				password = null;
			}
			// The host is recorded as recent before the connect attempt starts, so it is recorded
			// even if connecting then fails.
			m_HostListPanel.Add2Recent();
			Connect2Host(userName, password);
		}
	}

	/**
	 * Branches on whether the shown host has a stored user name. If it is empty, only the dialog
	 * is shown and the method returns; the connection then continues later in ConnectFromUPDlg.
	 * Otherwise it connects at once, passing null for both credentials.
	 */
	public void ConnectButtonPressed() {
		String userName = null;
		String password = null;
		boolean connecting = false;
		// When reached through the button, m_HostData is set, because the button is only in the
		// menu bar between showHostData and the next ClearView or DeleteHost.
		if (m_HostData.m_userName.isEmpty()) {
			m_ConnectDlg = new UIConnectHostView(m_Context);
			// Passing this lets the dialog call back into ConnectFromUPDlg, and
			// m_bCacheCredentials seeds the dialog's cache choice.
			m_ConnectDlg.initialize(this, m_bCacheCredentials);
			m_ConnectDlg.show();
		}
		else {
			userName = null;
			password = null;
			connecting = true;
		}
		if (connecting) {
			m_HostListPanel.Add2Recent();
			Connect2Host(userName, password);
		}
	}

	/**
	 * Hides the soft keyboard first, using this panel's window token, so a keyboard opened by a
	 * settings field does not stay over the screen. Then it creates a new UIHostConnecter for each
	 * attempt, initializes it with the context and hands it the current host plus the temporary
	 * credentials, which may be null.
	 */
	public void Connect2Host(String tempUserName, String tempPassword) {
		InputMethodManager imm = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(UIHostDetail.this.getWindowToken(), 0);
		UIHostConnecter connecter = new UIHostConnecter();
		connecter.init(m_Context);
		connecter.connectHost(m_HostData, tempUserName, tempPassword);
	}

	/**
	 * Asks for confirmation. Only the "Delete" button reaches DeleteHost, and "Keep" just lets the
	 * dialog close.
	 */
	public void DeleteHostPressed() {
		AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(m_Context);
		alertDlgBuilder.create();
		alertDlgBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				DeleteHost();
			}
		});
		alertDlgBuilder.setNegativeButton("Keep", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alertDlgBuilder.setMessage("Would you like to delete this host?");
		alertDlgBuilder.setTitle("Delete this Host?");
		alertDlgBuilder.show();
	}

	/**
	 * Runs only from the confirmation dialog, whose trigger button exists only inside the detail
	 * list built by showHostData. The placeholder is therefore detached here, which is why it is
	 * re-added without checking the flag, unlike in ClearView.
	 */
	public void DeleteHost() {
		// The list panel removes its entry first. The local state is reset after that, so
		// m_HostData is still set during that call.
		m_HostListPanel.deleteHost();
		m_HostData = null;
		m_DetailTitle.setText("");
		// Removing the rows also drops the settings widgets from the screen, but the m_Port and
		// related fields keep pointing at them until the next build.
		m_DetailLayout.removeAllViews();
		m_ConnectButton.setClickable(false);
		this.removeView(m_ScrollDetailView);
		ViewGroup.LayoutParams lpDetailPreTextLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.addView(m_DetailPreTextLayout, lpDetailPreTextLayout);
		m_bDetailPreTextVisible = true;
		m_Menubar.removeView(m_ConnectButton);
		m_ConnectButtonVisible = false;
	}

	/**
	 * Same reset as DeleteHost but without removing the host. The flag checks keep it from adding
	 * the placeholder or removing the button a second time, so it can be called repeatedly or
	 * before any host has been shown.
	 */
	public void ClearView() {
		m_HostData = null;
		m_DetailTitle.setText("");
		m_DetailLayout.removeAllViews();
		m_ConnectButton.setClickable(false);
		this.removeView(m_ScrollDetailView);
		ViewGroup.LayoutParams lpDetailPreTextLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (!m_bDetailPreTextVisible) {
			this.addView(m_DetailPreTextLayout, lpDetailPreTextLayout);
			m_bDetailPreTextVisible = true;
		}
		if (m_ConnectButtonVisible) {
			m_Menubar.removeView(m_ConnectButton);
			m_ConnectButtonVisible = false;
		}
	}

	/**
	 * Same confirmation pattern as DeleteHostPressed. Only "Delete" reaches DeleteCredentials.
	 */
	public void DeleteCredentialsPressed() {
		AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(m_Context);
		alertDlgBuilder.create();
		alertDlgBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				DeleteCredentials();
			}
		});
		alertDlgBuilder.setNegativeButton("Keep", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alertDlgBuilder.setMessage("Would you like to delete this host's cached credentials?");
		alertDlgBuilder.setTitle("Delete Cached Credentials?");
		alertDlgBuilder.show();
	}

	/**
	 * Clears credentials by storing two empty strings through the list panel. The rows on screen
	 * are not rebuilt here. The Login Credentials section disappears only when showHostData next
	 * runs with an empty user name.
	 */
	public void DeleteCredentials() {
		m_HostListPanel.SetCredentials(new String(""), new String(""));
	}

	/**
	 * Forwards to the list panel, which decides which host is added.
	 */
	public void Add2Favorites() {
		m_HostListPanel.Add2Favorites();
	}

	/**
	 * Both settings checkboxes route here. Each click saves every option, not just the one that
	 * changed.
	 */
	public void OptionCheckboxChange() {
		SaveOptions();
	}
	
	/**
	 * Guarded by the same host-type test that decides whether showHostData creates the settings
	 * widgets, so the five fields are only read when they were built for this host. All five
	 * values go to the panel on every call. The port is sent as raw text, so a cleared port field
	 * is sent as "".
	 */
	public void SaveOptions() {
		if (m_HostData.m_hostType == 1) {
			// Called from each TextWatcher's onTextChanged, so typing "80" into an empty port
			// field saves twice, first with "8" and then with "80".
			m_HostListPanel.SaveOptions(m_Port.getText().toString(), m_Application.getText().toString(), m_CommandLine.getText().toString(), m_Compression.isChecked(), m_Zoom.isChecked());
		}
	}

	/**
	 * Forwards the pair to the list panel. ConnectFromUPDlg uses it when the user chose to cache.
	 */
	public void SaveCredentials(String user, String password) {
		m_HostListPanel.SetCredentials(user, password);
	}

	/**
	 * Rebuilds the whole detail list for hostData in this order: Host Information, then Login
	 * Credentials if a user name is stored, then Settings for host type 1, then exactly one of the
	 * delete or favorites buttons. It also makes sure the scroll view and the Connect button are
	 * attached. The swap and button flags mean that calling it again for another host only
	 * replaces the rows.
	 */
	public void showHostData(HostData hostData) {

		LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Swaps the placeholder for the scroll view only on the first show after initialize,
		// ClearView or DeleteHost. Without the flag, addView would fail because the scroll view
		// already has a parent.
		if (m_bDetailPreTextVisible) {
			m_bDetailPreTextVisible = false;
			this.removeView(m_DetailPreTextLayout);
			this.addView(m_ScrollDetailView);
		}
		m_HostData = hostData;
		m_DetailTitle.setText(m_HostData.m_displayName);
		// Connect is usable only when the host has an IP address. The disabled state also turns
		// the label white.
		if (!hostData.m_ip.isEmpty()) {
			m_ConnectButton.setClickable(true);
			m_ConnectButton.setEnabled(true);
			m_ConnectButton.setTextColor(Color.BLACK);
		}
		else {
			m_ConnectButton.setClickable(false);
			m_ConnectButton.setEnabled(false);
			m_ConnectButton.setTextColor(Color.WHITE);
		}
		// Discards the rows of the previous host before building new ones. Without this, sections
		// would pile up on every call.
		m_DetailLayout.removeAllViews();

		Drawable ltGrayDivider = UIHostLayout.divider(Color.LTGRAY);

		ViewGroup.LayoutParams lpHostDetailTitle = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Every value row has a fixed height of 50 px. All rows share this one params object.
		ViewGroup.LayoutParams lpRow = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50);

		TextView HostInfoTitle = new TextView(m_Context);
		HostInfoTitle.setText("Host Information");
		HostInfoTitle.setBackgroundColor(Color.DKGRAY);
		HostInfoTitle.setTextColor(Color.WHITE);
		HostInfoTitle.setPadding(5, 0, 0, 0);
		HostInfoTitle.setTypeface(Typeface.DEFAULT_BOLD);
		m_DetailLayout.addView(HostInfoTitle, lpHostDetailTitle);

		LinearLayout HostInfoGrid = new LinearLayout(m_Context);
		HostInfoGrid.setBackgroundColor(Color.WHITE);
		HostInfoGrid.setOrientation(VERTICAL);
		HostInfoGrid.setShowDividers(SHOW_DIVIDER_MIDDLE);
		HostInfoGrid.setDividerDrawable(ltGrayDivider);
		m_DetailLayout.addView(HostInfoGrid, lpHostDetailTitle);

		// A latency of -1 hides both the Availability and the Latency rows. Any other value is
		// shown with "ms" added, so 42 becomes "42ms".
		if (m_HostData.m_latency != -1) {
			RelativeLayout AvailabilityRow = new RelativeLayout(m_Context);
			AvailabilityRow.setPadding(1, 1, 1, 1);
			HostInfoGrid.addView(AvailabilityRow, lpRow);
			RelativeLayout.LayoutParams lpHostAvailabilityTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpHostAvailabilityTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpHostAvailabilityTitle.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView HostAvailabilityTitle = new TextView(m_Context);
			HostAvailabilityTitle.setText("Availability");
			HostAvailabilityTitle.setTextColor(Color.BLACK);
			HostAvailabilityTitle.setPadding(5, 0, 0, 0);
			AvailabilityRow.addView(HostAvailabilityTitle, lpHostAvailabilityTitle);
			RelativeLayout.LayoutParams lpHostAvailability = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpHostAvailability.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpHostAvailability.addRule(RelativeLayout.CENTER_VERTICAL);
			ImageView HostAvailability = new ImageView(m_Context);
			HostAvailability.setImageResource(R.drawable.v);
			HostAvailability.setPadding(0, 0, 5, 0);
			AvailabilityRow.addView(HostAvailability, lpHostAvailability);

			RelativeLayout LatencyRow = new RelativeLayout(m_Context);
			LatencyRow.setPadding(1, 1, 1, 1);
			HostInfoGrid.addView(LatencyRow, lpRow);
			RelativeLayout.LayoutParams lpHostLatencyTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpHostLatencyTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpHostLatencyTitle.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView HostLatencyTitle = new TextView(m_Context);
			HostLatencyTitle.setText("Latency");
			HostLatencyTitle.setTextColor(Color.BLACK);
			HostLatencyTitle.setPadding(5, 0, 0, 0);
			LatencyRow.addView(HostLatencyTitle, lpHostLatencyTitle);
			RelativeLayout.LayoutParams lpHostLatency = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpHostLatency.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpHostLatency.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView HostLatency = new TextView(m_Context);
			HostLatency.setText(m_HostData.m_latency + "ms");
			HostLatency.setTextColor(Color.BLACK);
			HostLatency.setPadding(0, 0, 5, 0);
			LatencyRow.addView(HostLatency, lpHostLatency);
		}

		// The URL, IP Address and Display Name rows each appear only when their string is not
		// empty, so a host with none of them shows only the header and any platform row.
		if (!hostData.m_url.isEmpty()) {
			RelativeLayout HostURLRow = new RelativeLayout(m_Context);
			HostURLRow.setPadding(1, 1, 1, 1);
			HostInfoGrid.addView(HostURLRow, lpRow);
			RelativeLayout.LayoutParams lpHostURLTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpHostURLTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpHostURLTitle.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView HostURLTitle = new TextView(m_Context);
			HostURLTitle.setText("URL");
			HostURLTitle.setTextColor(Color.BLACK);
			HostURLTitle.setPadding(5, 0, 0, 0);
			HostURLRow.addView(HostURLTitle, lpHostURLTitle);
			RelativeLayout.LayoutParams lpHostURL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpHostURL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpHostURL.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView HostURL = new TextView(m_Context);
			HostURL.setText(hostData.m_url);
			HostURL.setTextColor(Color.BLACK);
			HostURL.setPadding(0, 0, 5, 0);
			HostURLRow.addView(HostURL, lpHostURL);
		}

		if (!hostData.m_ip.isEmpty()) {
			RelativeLayout HostIPRow = new RelativeLayout(m_Context);
			HostIPRow.setPadding(1, 1, 1, 1);
			HostInfoGrid.addView(HostIPRow, lpRow);
			RelativeLayout.LayoutParams lpHostIPTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpHostIPTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpHostIPTitle.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView HostIPTitle = new TextView(m_Context);
			HostIPTitle.setText("IP Address");
			HostIPTitle.setTextColor(Color.BLACK);
			HostIPTitle.setPadding(5, 0, 0, 0);
			HostIPRow.addView(HostIPTitle, lpHostIPTitle);
			RelativeLayout.LayoutParams lpHostIP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpHostIP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpHostIP.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView HostIP = new TextView(m_Context);
			HostIP.setText(hostData.m_ip);
			HostIP.setTextColor(Color.BLACK);
			HostIP.setPadding(0, 0, 5, 0);
			HostIPRow.addView(HostIP, lpHostIP);
		}

		if (!hostData.m_displayName.isEmpty()) {
			RelativeLayout HostDisplayNameRow = new RelativeLayout(m_Context);
			HostDisplayNameRow.setPadding(1, 1, 1, 1);
			HostInfoGrid.addView(HostDisplayNameRow, lpRow);
			RelativeLayout.LayoutParams lpHostDisplayNameTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpHostDisplayNameTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpHostDisplayNameTitle.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView HostDisplayNameTitle = new TextView(m_Context);
			HostDisplayNameTitle.setText("Display Name");
			HostDisplayNameTitle.setTextColor(Color.BLACK);
			HostDisplayNameTitle.setPadding(5, 0, 0, 0);
			HostDisplayNameRow.addView(HostDisplayNameTitle, lpHostDisplayNameTitle);
			RelativeLayout.LayoutParams lpHostDisplayName = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpHostDisplayName.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpHostDisplayName.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView HostDisplayName = new TextView(m_Context);
			HostDisplayName.setText(hostData.m_displayName);
			HostDisplayName.setTextColor(Color.BLACK);
			HostDisplayName.setPadding(0, 0, 5, 0);
			HostDisplayNameRow.addView(HostDisplayName, lpHostDisplayName);
		}

		// Platform 0 hides the row. Values 1, 2 and 3 show "Windows", "Unix" and "Portal". Any
		// other nonzero value shows the row with an empty value text.
		if (m_HostData.m_platform != 0) {
			RelativeLayout HostPlatformRow = new RelativeLayout(m_Context);
			HostPlatformRow.setPadding(1, 1, 1, 1);
			HostInfoGrid.addView(HostPlatformRow, lpRow);
			RelativeLayout.LayoutParams lpHostPlatformTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpHostPlatformTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpHostPlatformTitle.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView HostPlatformTitle = new TextView(m_Context);
			HostPlatformTitle.setText("Platform");
			HostPlatformTitle.setTextColor(Color.BLACK);
			HostPlatformTitle.setPadding(5, 0, 0, 0);
			HostPlatformRow.addView(HostPlatformTitle, lpHostPlatformTitle);
			RelativeLayout.LayoutParams lpHostPlatform = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpHostPlatform.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpHostPlatform.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView HostPlatform = new TextView(m_Context);
			if (m_HostData.m_platform == 1)
				HostPlatform.setText("Windows");
			else if (m_HostData.m_platform == 2)
				HostPlatform.setText("Unix");
			else if (m_HostData.m_platform == 3)
				HostPlatform.setText("Portal");
			HostPlatform.setTextColor(Color.BLACK);
			HostPlatform.setPadding(0, 0, 5, 0);
			HostPlatformRow.addView(HostPlatform, lpHostPlatform);
		}

		// Login Credentials
		if (!hostData.m_userName.isEmpty()) {

			// Shown only when a user name is stored, which is the same test that makes
			// ConnectButtonPressed skip the credential dialog.
			ViewGroup.LayoutParams lpLoginCredentialsTitle = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView LoginCredentialsTitle = new TextView(m_Context);
			LoginCredentialsTitle.setText("Login Credentials");
			LoginCredentialsTitle.setBackgroundColor(Color.DKGRAY);
			LoginCredentialsTitle.setTextColor(Color.WHITE);
			LoginCredentialsTitle.setPadding(5, 0, 0, 0);
			LoginCredentialsTitle.setTypeface(Typeface.DEFAULT_BOLD);
			m_DetailLayout.addView(LoginCredentialsTitle, lpLoginCredentialsTitle);

			LinearLayout LoginCredentialsGrid = new LinearLayout(m_Context);
			LoginCredentialsGrid.setBackgroundColor(Color.WHITE);
			LoginCredentialsGrid.setOrientation(VERTICAL);
			LoginCredentialsGrid.setShowDividers(SHOW_DIVIDER_MIDDLE);
			LoginCredentialsGrid.setDividerDrawable(ltGrayDivider);
			m_DetailLayout.addView(LoginCredentialsGrid, lpHostDetailTitle);

			RelativeLayout UserNameRow = new RelativeLayout(m_Context);
			UserNameRow.setPadding(1, 1, 1, 1);
			LoginCredentialsGrid.addView(UserNameRow, lpRow);
			RelativeLayout.LayoutParams lpUserNameTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpUserNameTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpUserNameTitle.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView UserNameTitle = new TextView(m_Context);
			UserNameTitle.setText("User Name");
			UserNameTitle.setTextColor(Color.BLACK);
			UserNameTitle.setPadding(5, 0, 0, 0);
			UserNameRow.addView(UserNameTitle, lpUserNameTitle);
			RelativeLayout.LayoutParams lpUserName = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpUserName.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpUserName.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView UserName = new TextView(m_Context);
			UserName.setText(hostData.m_userName);
			UserName.setTextColor(Color.BLACK);
			UserName.setPadding(0, 0, 5, 0);
			UserNameRow.addView(UserName, lpUserName);

			RelativeLayout PasswordRow = new RelativeLayout(m_Context);
			PasswordRow.setPadding(1, 1, 1, 1);
			LoginCredentialsGrid.addView(PasswordRow, lpRow);
			RelativeLayout.LayoutParams lpPasswordTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpPasswordTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpPasswordTitle.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView PasswordTitle = new TextView(m_Context);
			PasswordTitle.setText("Password");
			PasswordTitle.setTextColor(Color.BLACK);
			PasswordTitle.setPadding(5, 0, 0, 0);
			PasswordRow.addView(PasswordTitle, lpPasswordTitle);
			RelativeLayout.LayoutParams lpPassword = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpPassword.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpPassword.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView Password = new TextView(m_Context);
			Password.setText(hostData.m_password);
			Password.setTextColor(Color.BLACK);
			Password.setPadding(0, 0, 5, 0);
			// The password input type makes the TextView mask the stored password instead of
			// showing it.
			Password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			PasswordRow.addView(Password, lpPassword);

			// Added straight to m_DetailLayout, below the credentials grid, so it sits outside the
			// white row grid.
			Button deleteCredentials = new Button(m_Context);
			deleteCredentials.setText("Clear Cached Credentials");
			deleteCredentials.setTextColor(Color.BLACK);
			deleteCredentials.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DeleteCredentialsPressed();
				}
			});
			m_DetailLayout.addView(deleteCredentials);
		}

		// Settings
		if (m_HostData.m_hostType == 1) {

			// The header and grid built here are the only place m_Zoom, m_Application, m_Port,
			// m_Compression and m_CommandLine are assigned.
			ViewGroup.LayoutParams lpSettingsTitle = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView SettingsTitle = new TextView(m_Context);
			SettingsTitle.setText("Settings");
			SettingsTitle.setBackgroundColor(Color.DKGRAY);
			SettingsTitle.setTextColor(Color.WHITE);
			SettingsTitle.setPadding(5, 0, 0, 0);
			SettingsTitle.setTypeface(Typeface.DEFAULT_BOLD);
			m_DetailLayout.addView(SettingsTitle, lpSettingsTitle);

			LinearLayout SettingsGrid = new LinearLayout(m_Context);
			SettingsGrid.setBackgroundColor(Color.WHITE);
			SettingsGrid.setOrientation(VERTICAL);
			SettingsGrid.setShowDividers(SHOW_DIVIDER_MIDDLE);
			SettingsGrid.setDividerDrawable(ltGrayDivider);
			m_DetailLayout.addView(SettingsGrid, lpHostDetailTitle);

			RelativeLayout ZoomRow = new RelativeLayout(m_Context);
			ZoomRow.setPadding(1, 1, 1, 1);
			SettingsGrid.addView(ZoomRow, lpRow);
			RelativeLayout.LayoutParams lpZoomTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpZoomTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpZoomTitle.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView ZoomTitle = new TextView(m_Context);
			ZoomTitle.setText("Auto Zoom");
			ZoomTitle.setTextColor(Color.BLACK);
			ZoomTitle.setPadding(5, 0, 0, 0);
			ZoomRow.addView(ZoomTitle, lpZoomTitle);
			RelativeLayout.LayoutParams lpZoom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpZoom.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpZoom.addRule(RelativeLayout.CENTER_VERTICAL);
			// Inflated from R.layout.ggcheckbox with no parent, then given RelativeLayout params
			// when added to the row below.
			m_Zoom = (CheckBox) inflater.inflate(R.layout.ggcheckbox, null);
			// The state is set before the click listener is attached, and setChecked does not fire
			// an OnClickListener anyway, so filling in the value does not trigger a save.
			m_Zoom.setChecked(m_HostData.m_autoZoom);
			m_Zoom.setPadding(0, 0, 5, 0);
			m_Zoom.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					OptionCheckboxChange();
				}
			});
			ZoomRow.addView(m_Zoom, lpZoom);

			RelativeLayout ApplicationRow = new RelativeLayout(m_Context);
			ApplicationRow.setPadding(1, 1, 1, 1);
			SettingsGrid.addView(ApplicationRow, lpRow);
			RelativeLayout.LayoutParams lpApplicationTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpApplicationTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpApplicationTitle.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView ApplicationTitle = new TextView(m_Context);
			ApplicationTitle.setText("Auto Launch");
			ApplicationTitle.setTextColor(Color.BLACK);
			ApplicationTitle.setPadding(5, 0, 0, 0);
			ApplicationRow.addView(ApplicationTitle, lpApplicationTitle);
			RelativeLayout.LayoutParams lpApplication = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpApplication.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpApplication.addRule(RelativeLayout.CENTER_VERTICAL);
			m_Application = (EditText) inflater.inflate(R.layout.ggedittext, null);
			m_Application.setHint("Enter Application Name");
			m_Application.setHintTextColor(Color.LTGRAY);
			// The text is set before the TextWatcher is added, so filling in the stored value does
			// not call SaveOptions. Only the user's later edits do.
			m_Application.setText(m_HostData.m_application);
			m_Application.setTextColor(Color.BLACK);
			m_Application.setPadding(0, 0, 5, 0);
			m_Application.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			m_Application.setSingleLine(true);
			m_Application.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					SaveOptions();
				}
			});
			ApplicationRow.addView(m_Application, lpApplication);

			RelativeLayout PortRow = new RelativeLayout(m_Context);
			PortRow.setPadding(1, 1, 1, 1);
			SettingsGrid.addView(PortRow, lpRow);
			RelativeLayout.LayoutParams lpPortTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpPortTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpPortTitle.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView PortTitle = new TextView(m_Context);
			PortTitle.setText("Port Number");
			PortTitle.setTextColor(Color.BLACK);
			PortTitle.setPadding(5, 0, 0, 0);
			PortRow.addView(PortTitle, lpPortTitle);
			RelativeLayout.LayoutParams lpPort = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpPort.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpPort.addRule(RelativeLayout.CENTER_VERTICAL);
			m_Port = (EditText) inflater.inflate(R.layout.ggedittext, null);
			// The hint shows only while the field is empty.
			m_Port.setHint("491");
			m_Port.setHintTextColor(Color.LTGRAY);
			// Concatenating with "" turns the int into text, so a port of 0 shows as "0" and the
			// hint stays hidden until the field is cleared.
			m_Port.setText("" + m_HostData.m_port);
			m_Port.setTextColor(Color.BLACK);
			m_Port.setPadding(0, 0, 5, 0);
			// Number input brings up a digit keyboard, but the text is still sent to the panel as
			// a string.
			m_Port.setInputType(InputType.TYPE_CLASS_NUMBER);
			m_Port.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			m_Port.setSingleLine(true);
			m_Port.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					SaveOptions();
				}
			});
			PortRow.addView(m_Port, lpPort);

			RelativeLayout CompressionRow = new RelativeLayout(m_Context);
			CompressionRow.setPadding(1, 1, 1, 1);
			SettingsGrid.addView(CompressionRow, lpRow);
			RelativeLayout.LayoutParams lpCompressionTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpCompressionTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpCompressionTitle.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView CompressionTitle = new TextView(m_Context);
			CompressionTitle.setText("Image Compression");
			CompressionTitle.setTextColor(Color.BLACK);
			CompressionTitle.setPadding(5, 0, 0, 0);
			CompressionRow.addView(CompressionTitle, lpCompressionTitle);
			RelativeLayout.LayoutParams lpCompression = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpCompression.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpCompression.addRule(RelativeLayout.CENTER_VERTICAL);
			m_Compression = (CheckBox) inflater.inflate(R.layout.ggcheckbox, null);
			m_Compression.setChecked(m_HostData.m_imageCompression);
			m_Compression.setPadding(0, 0, 5, 0);
			m_Compression.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					OptionCheckboxChange();
				}
			});
			CompressionRow.addView(m_Compression, lpCompression);

			RelativeLayout CommandLineRow = new RelativeLayout(m_Context);
			CommandLineRow.setPadding(1, 1, 1, 1);
			SettingsGrid.addView(CommandLineRow, lpRow);
			RelativeLayout.LayoutParams lpCommandLineTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpCommandLineTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpCommandLineTitle.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView CommandLineTitle = new TextView(m_Context);
			CommandLineTitle.setText("Command Line");
			CommandLineTitle.setTextColor(Color.BLACK);
			CommandLineTitle.setPadding(5, 0, 0, 0);
			CommandLineRow.addView(CommandLineTitle, lpCommandLineTitle);
			// Unlike the other value fields, this one spans the full row width, and its right
			// gravity keeps the text at the right edge.
			RelativeLayout.LayoutParams lpCommandLine = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpCommandLine.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpCommandLine.addRule(RelativeLayout.CENTER_VERTICAL);
			m_CommandLine = (EditText) inflater.inflate(R.layout.ggedittext, null);
			m_CommandLine.setHint("Enter Command Line Name");
			m_CommandLine.setHintTextColor(Color.LTGRAY);
			m_CommandLine.setText(m_HostData.m_commandLineOptions);
			m_CommandLine.setTextColor(Color.BLACK);
			m_CommandLine.setPadding(0, 0, 5, 0);
			m_CommandLine.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			m_CommandLine.setSingleLine(true);
			m_CommandLine.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					SaveOptions();
				}
			});
			CommandLineRow.addView(m_CommandLine, lpCommandLine);
		}

		// Buttons
		Button deleteHostButton = new Button(m_Context);
		// Both buttons are always created, but only one is added: delete for host type 1,
		// favorites for every other type.
		deleteHostButton.setText("Delete This Host");
		deleteHostButton.setTextColor(Color.BLACK);
		deleteHostButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DeleteHostPressed();
			}
		});
		if (m_HostData.m_hostType == 1)
			m_DetailLayout.addView(deleteHostButton);

		Button addToFavoritesButton = new Button(m_Context);
		addToFavoritesButton.setText("Add to Favorites");
		addToFavoritesButton.setTextColor(Color.BLACK);
		addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Add2Favorites();
			}
		});
		if (m_HostData.m_hostType != 1)
			m_DetailLayout.addView(addToFavoritesButton);

		// Connect button
		RelativeLayout.LayoutParams lpConnectButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpConnectButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The button is added once and then stays in the menu bar across later showHostData calls.
		// Adding it again while it has a parent would throw.
		if (!m_ConnectButtonVisible) {
			m_Menubar.addView(m_ConnectButton, lpConnectButton);
			m_ConnectButtonVisible = true;
		}
	}
}
