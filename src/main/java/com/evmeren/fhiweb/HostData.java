package com.evmeren.fhiweb;

/**
 * One host of the lists. Host types: 1 = favorite, 2 = recent, 3 = available. Platforms: 0 =
 * unknown, 1 = Windows, 2 = Unix, 3 = Portal. A latency of -1 means the host has not answered.
 */
public class HostData
{
	String	m_url;
	String	m_ip;
	String	m_displayName;
	String	m_application;
	String	m_commandLineOptions;
	String	m_userName;
	String	m_password;
	int		m_platform;
	boolean	m_autoZoom;
	int		m_port;
	boolean	m_imageCompression;
	int		m_latency;
	int		m_hostType;
	/**
	 * True when the host was given by its IP address rather than by a URL.
	 */
	boolean	m_createdWithIp;

	/**
	 * A null string is stored as "", since the readers call isEmpty on every field and the HOSTS
	 * file writes each one with writeUTF.
	 */
	public void setData( String url, String ip, String displayName, String application, String commandLine,
			int platform, boolean autoZoom, int port, boolean imageCompression, int latency, int hostType,
			String userName, String password )
	{
		m_url = orEmpty( url );
		m_ip = orEmpty( ip );
		m_displayName = orEmpty( displayName );
		m_application = orEmpty( application );
		m_commandLineOptions = orEmpty( commandLine );
		m_platform = platform;
		m_autoZoom = autoZoom;
		m_port = port;
		m_imageCompression = imageCompression;
		m_latency = latency;
		m_hostType = hostType;
		m_userName = orEmpty( userName );
		m_password = orEmpty( password );
		m_createdWithIp = !m_ip.isEmpty();
	}

	private static String orEmpty( String value )
	{
		return ( value == null ) ? new String( "" ) : value;
	}
}
