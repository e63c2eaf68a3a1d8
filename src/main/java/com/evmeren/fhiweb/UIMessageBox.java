/*
 * Shows a modal message dialog and reports the user's choice through the static
 * NativeInterface.messageBoxResult: 1 for "No", and 0 for "Yes" or "OK". init sets the title,
 * message and buttons and then shows the dialog. Back and outside touches cannot cancel it, so the
 * result is set only by a button press. onCreate dims whatever lies behind the dialog to the full
 * extent.
 */
package com.evmeren.fhiweb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;

public class UIMessageBox extends AlertDialog 
{
	Context m_Context;

	private static final int MB_YESNO				= 0x00000004;

	// methods
	public UIMessageBox( Context context )
	{
		super( context );
		m_Context = context;
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
	    super.onCreate(savedInstanceState);
	    
	    WindowManager.LayoutParams wmLayoutParams = getWindow().getAttributes();
	    // dimAmount runs from 0 to 1, and 1 gives the darkest dim behind the dialog.
	    wmLayoutParams.dimAmount = 1;
	    getWindow().setAttributes( wmLayoutParams );
	}
	
	public void init( String title, String message, int type )
	{
		setCancelable( false );
		setCanceledOnTouchOutside( false );
		setTitle( title );
		setMessage( message );		
		
		OnClickListener buttonHandler = new DialogInterface.OnClickListener() 	
		{
			@Override
			public void onClick( DialogInterface dialog, int which ) 
			{
				// Only the negative ("No") button maps to 1; "Yes" and "OK" both give 0.
				if( which == DialogInterface.BUTTON_NEGATIVE )
					NativeInterface.messageBoxResult = 1;
				else
					NativeInterface.messageBoxResult = 0;
				dismiss();
			}
		};
		
		// Only the MB_YESNO bit is tested, so type 4 or 5 gives Yes/No buttons and type 0 or 1
		// gives a single OK.
		if( ( type & MB_YESNO ) == MB_YESNO )
		{			
			setButton( DialogInterface.BUTTON_POSITIVE	, "Yes"		, buttonHandler );
			setButton( DialogInterface.BUTTON_NEGATIVE	, "No"		, buttonHandler );
		}
		else
			setButton( DialogInterface.BUTTON_NEUTRAL	, "OK"		, buttonHandler );
		
	    super.show();
	}
}
