package com.evmeren.fhiweb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Modal certificate prompt that writes its answer to NativeInterface.sslDlgResult: 0 to go on, 1 to
 * refuse, 2 when Install copied the certificate into the SSL folder and 3 when that failed.
 */
public class UISSLDialog extends AlertDialog
{
	Context m_Context;
	String m_FileRoot;

	public UISSLDialog( Context context )
	{
		super( context );
		m_Context = context;
	}

	/**
	 * fileRoot names the certificate file the host presented. Like UIMessageBox.init, this shows
	 * the dialog, which closes only through a button.
	 */
	public void init( boolean validIssuer, boolean validDate, boolean validName, String fileRoot )
	{
		m_FileRoot = fileRoot;
		setCancelable( false );
		setCanceledOnTouchOutside( false );
		setTitle( "Certificate Warning" );

		String message = "The host's certificate failed these checks:";
		if( !validIssuer )
			message += "\n- The issuer is not trusted.";
		if( !validDate )
			message += "\n- The certificate has expired or is not yet valid.";
		if( !validName )
			message += "\n- The name does not match the host.";
		setMessage( message + "\n\nDo you want to continue?" );

		OnClickListener buttonHandler = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				if( which == DialogInterface.BUTTON_NEGATIVE )
					NativeInterface.sslDlgResult = 1;
				else if( which == DialogInterface.BUTTON_NEUTRAL )
					NativeInterface.sslDlgResult = installCertificate() ? 2 : 3;
				else
					NativeInterface.sslDlgResult = 0;
				dismiss();
			}
		};

		setButton( DialogInterface.BUTTON_POSITIVE, "Continue", buttonHandler );
		setButton( DialogInterface.BUTTON_NEGATIVE, "Cancel", buttonHandler );
		setButton( DialogInterface.BUTTON_NEUTRAL, "Install", buttonHandler );

		super.show();
	}

	/**
	 * Copies the certificate under its own name into the folder getSSLFilePathFromNative names.
	 */
	boolean installCertificate()
	{
		File source = new File( m_FileRoot );
		File target = new File( NativeInterface.getSSLFilePathFromNative(), source.getName() );
		try
		{
			InputStream in = new FileInputStream( source );
			OutputStream out = new FileOutputStream( target );
			byte[] buff = new byte[4096];
			int len;
			while( ( len = in.read( buff ) ) != -1 )
			{
				out.write( buff, 0, len );
			}
			out.close();
			in.close();
			return true;
		}
		catch( IOException e )
		{
			return false;
		}
	}
}
