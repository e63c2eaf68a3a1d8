/*
 * Shows a popup with a button that opens the bundled user guide PDF and a line giving the app name
 * and version. initialize builds the layout and must precede show, which places the popup above
 * and to the left of its anchor. showHelp copies a raw resource into the public Downloads
 * directory under a file name built from the app name. It then asks the system to open the file
 * with a PDF viewer, and shows an alert when no viewer is installed or when the copy fails.
 */
package com.evmeren.fhiweb;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UIInfoPanel extends PopupWindow 
{
	Context m_Context;
	LinearLayout m_Layout;

	// methods
	public UIInfoPanel( Context context )
	{
		super( context );
		m_Context = context;
	}

	public void showHelp()
    {
    	// Both streams start as null so the catch block can close only the ones that were actually
    	// opened.
    	FileOutputStream dstWrite = null;
    	InputStream rawResourceInputStream = null;
    	try
    	{	    	
	    	// Copy the bundled user guide into the public downloads directory
	    	String pdfFileName = m_Context.getString(R.string.app_name) + "_UserGuide.pdf";         
	    	File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

	    	// Make sure the Downloads directory exists.
			path.mkdirs(); 

			File writeFile = new File( path, pdfFileName );
	    	// FileOutputStream truncates any existing file of the same name, so each call writes a
	    	// fresh copy.
	    	dstWrite = new FileOutputStream(writeFile);

	    	rawResourceInputStream = m_Context.getResources().openRawResource( R.raw.android_client_user_guide );			
	    	
			byte[] buff = new byte[256];
			// The resource is copied in 256-byte chunks until read returns -1; a 1000-byte file
			// takes reads of 256, 256, 256 and 232 bytes, then -1.
			int len = rawResourceInputStream.read( buff, 0, buff.length );

			while( len != -1 )
			{
				dstWrite.write( buff, 0, len );
				// try to read more
				len = rawResourceInputStream.read( buff, 0, buff.length ); 
			}		    			    	    
			
			// Both streams are closed once the copy is finished, before the file is handed to a
			// viewer.
			dstWrite.close();
			rawResourceInputStream.close();

			Uri uripath = Uri.fromFile( writeFile );
			Intent objIntent = new Intent( Intent.ACTION_VIEW );
			objIntent.setDataAndType( uripath, "application/pdf" );
			objIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

			try
			{
				// ActivityNotFoundException is thrown when no installed app handles ACTION_VIEW
				// for application/pdf, and it is answered with an alert instead of a crash.
				m_Context.startActivity( objIntent );
			}
			catch ( ActivityNotFoundException e ) 
			{
    			AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder( m_Context );

	  			alertDlgBuilder.create();

	  			// The listener is empty because the dialog's buttons dismiss the dialog
	  			// themselves.
	  			alertDlgBuilder.setNeutralButton( "Dismiss", new DialogInterface.OnClickListener() 
	  			{
	  				public void onClick( DialogInterface dialog, int which ) 
	  				{
	  				}
	  			});

	  			alertDlgBuilder.setMessage( "Sorry, there is no pdf viewer available." );
	  			alertDlgBuilder.setTitle( "PDF Viewer" );
	  			alertDlgBuilder.show();
			}		
    	}    	
		catch( IOException e )
		{
				
			// Any IOException while creating, reading or writing ends up here, and no viewer is
			// started. A copy that failed part way still closes both streams.
			try
			{
				if ( dstWrite != null ) dstWrite.close();
				if ( rawResourceInputStream != null ) rawResourceInputStream.close();
			}
			catch( IOException closeError ) {}
			AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder( m_Context );

  			alertDlgBuilder.create();

  			alertDlgBuilder.setNeutralButton( "Dismiss", new DialogInterface.OnClickListener() 
  			{
  				public void onClick( DialogInterface dialog, int which ) 
  				{
  				}
  			});

  			alertDlgBuilder.setMessage( "There was an error showing the pdf file." );
  			alertDlgBuilder.setTitle( "PDF Error" );
  			alertDlgBuilder.show();


		}
    }
	
	//
	// initialize
	//
	public void initialize()
	{
        setWindowLayoutMode( WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT );
        setInputMethodMode( PopupWindow.INPUT_METHOD_NEEDED );
        // A focusable popup receives key input, so keys such as back go to the popup rather than
        // the screen behind it.
        setFocusable( true );
        
        m_Layout = new LinearLayout( m_Context );

        m_Layout.setBackgroundColor( Color.LTGRAY );
        m_Layout.setOrientation( LinearLayout.VERTICAL );
        m_Layout.setPadding( 5, 0, 5, 0 );
        
        // The layout becomes the popup's content first, and the button and text are added to it
        // afterwards.
        setContentView( m_Layout );
        
        ViewGroup.LayoutParams lpUserGuideButton = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );

        Button userGuideButton = new Button( m_Context );
        userGuideButton.setText( "Open " + m_Context.getString( R.string.app_name ) + " for Android User's Guide" );
        userGuideButton.setTextColor( Color.BLACK );
        userGuideButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	showHelp();
            }
        });       
        m_Layout.addView( userGuideButton, lpUserGuideButton );
        
        // App name and version
        ViewGroup.LayoutParams lpVersionText = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        
        TextView versionText = new TextView( m_Context );
        // Both the name and the version come from string resources, so the text changes with those
        // resources and not with this code.
        versionText.setText( m_Context.getString( R.string.app_name ) + " Version " + m_Context.getString( R.string.app_version ) );
        versionText.setBackgroundColor( Color.WHITE );
        versionText.setTextColor( Color.BLACK );
        versionText.setPadding( 5, 0, 0, 0 );

        m_Layout.addView( versionText, lpVersionText );
		
	}
	// show
	public void show( View view )
	{
        // Passed as raw MeasureSpecs, 10000 has no mode bits set and so means UNSPECIFIED. The
        // layout therefore reports its natural size, which is needed before the popup is shown.
        m_Layout.measure( 10000, 10000 );

        // showAsDropDown places the popup below the anchor's left edge; the offsets move it left
        // by its own width and up by its height plus the anchor's height. For a 300×120 popup and
        // a 48-pixel button, the offsets are (-300, -168), so the popup's bottom-right corner
        // meets the button's top-left corner.
        showAsDropDown( view, -m_Layout.getMeasuredWidth(), -(m_Layout.getMeasuredHeight() + view.getHeight() ) );
	}

}
