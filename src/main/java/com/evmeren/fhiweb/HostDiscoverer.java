package com.evmeren.fhiweb;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Finds hosts on the LAN. A request goes by UDP to port 491, to the broadcast address of the Wi-Fi
 * network or to one address; a host answers "HOST windows|other <name>". Sending, receiving and
 * name look-ups all run on the discoverer's own thread, which keeps the table of hosts that
 * answered. Addresses are packed as DhcpInfo packs them: the first octet in the low byte.
 */
public class HostDiscoverer
{
	static final int DISCOVERY_PORT = 491;
	static final String REQUEST = "DISCOVER\n";
	static final String REPLY = "HOST";
	private static final int RECEIVE_TIMEOUT = 50;

	public static class host_entry_t
	{
		public String host_name;
		public String ip_address_string;
		public boolean is_windows_host;
		/** Milliseconds from the request to the answer. */
		public int latency;
	}

	private Context m_Context;
	private final LinkedHashMap<Long, host_entry_t> m_Hosts = new LinkedHashMap<Long, host_entry_t>();
	/** When the last request went to each single address. */
	private final HashMap<Long, Long> m_RequestTimes = new HashMap<Long, Long>();
	private long m_LastBroadcastTime;
	private final HashMap<String, String> m_UrlAddresses = new HashMap<String, String>();
	private final LinkedBlockingQueue<Runnable> m_Jobs = new LinkedBlockingQueue<Runnable>();
	private volatile boolean m_bRunning = true;
	private DatagramSocket m_Socket;
	private Thread m_Thread;

	public HostDiscoverer( Context context )
	{
		m_Context = context;
		m_Thread = new Thread( new Runnable()
		{
			public void run()
			{
				discoverLoop();
			}
		}, "HostDiscoverer" );
		m_Thread.setDaemon( true );
		m_Thread.start();
		initiate_rescan();
	}

	public void endDiscoverThread()
	{
		m_bRunning = false;
		synchronized( this )
		{
			if( m_Socket != null )
			{
				m_Socket.close();
			}
		}
		m_Thread.interrupt();
	}

	/**
	 * Forgets the hosts found so far and asks the whole network again. Without a Wi-Fi address
	 * there is nothing to ask.
	 */
	public void initiate_rescan()
	{
		WifiManager wifi = (WifiManager) m_Context.getSystemService( Context.WIFI_SERVICE );
		DhcpInfo dhcp = ( wifi == null ) ? null : wifi.getDhcpInfo();
		if( dhcp == null || dhcp.ipAddress == 0 )
		{
			return;
		}
		final long broadcast = ( ( dhcp.ipAddress & dhcp.netmask ) | ~dhcp.netmask ) & 0xFFFFFFFFL;
		synchronized( this )
		{
			m_Hosts.clear();
		}
		m_Jobs.offer( new Runnable()
		{
			public void run()
			{
				sendRequest( broadcast, true );
			}
		} );
	}

	public void send_verification_packet( final long ip )
	{
		m_Jobs.offer( new Runnable()
		{
			public void run()
			{
				sendRequest( ip, false );
			}
		} );
	}

	/**
	 * With a null list returns the number of hosts found; otherwise fills up to count entries and
	 * returns how many it filled.
	 */
	public synchronized int get_host_list( host_entry_t[] list, int count )
	{
		if( list == null )
		{
			return m_Hosts.size();
		}
		int filled = 0;
		for( host_entry_t entry : m_Hosts.values() )
		{
			if( filled >= count )
			{
				break;
			}
			list[filled++] = entry;
		}
		return filled;
	}

	public synchronized host_entry_t find_host_by_address( long ip )
	{
		return m_Hosts.get( ip & 0xFFFFFFFFL );
	}

	/**
	 * Resolves the name in the background; get_ip_from_url gives the address once it is known.
	 */
	public void IPFromURL( final String url )
	{
		m_Jobs.offer( new Runnable()
		{
			public void run()
			{
				try
				{
					String ip = InetAddress.getByName( url ).getHostAddress();
					synchronized( HostDiscoverer.this )
					{
						m_UrlAddresses.put( url, ip );
					}
				}
				catch( IOException e )
				{
					// An unknown name stays unresolved.
				}
			}
		} );
	}

	public synchronized String get_ip_from_url( String url )
	{
		String ip = m_UrlAddresses.get( url );
		return ( ip == null ) ? new String( "" ) : ip;
	}

	public static long ip_address_to_ulong( String ip )
	{
		String[] octets = ip.split( "\\." );
		long value = 0;
		for( int i = octets.length - 1; i >= 0; i-- )
		{
			value = ( value << 8 ) | ( Long.parseLong( octets[i] ) & 0xFF );
		}
		return value;
	}

	public static String ulong_to_ip_address( long ip )
	{
		return ( ip & 0xFF ) + "." + ( ( ip >> 8 ) & 0xFF ) + "." + ( ( ip >> 16 ) & 0xFF ) + "." + ( ( ip >> 24 ) & 0xFF );
	}

	private void discoverLoop()
	{
		DatagramSocket socket;
		try
		{
			socket = new DatagramSocket();
			socket.setBroadcast( true );
			socket.setSoTimeout( RECEIVE_TIMEOUT );
		}
		catch( IOException e )
		{
			e.printStackTrace();
			return;
		}
		synchronized( this )
		{
			m_Socket = socket;
			if( !m_bRunning )
			{
				socket.close();
			}
		}

		byte[] buffer = new byte[512];
		while( m_bRunning )
		{
			Runnable job;
			while( ( job = m_Jobs.poll() ) != null )
			{
				job.run();
			}
			DatagramPacket packet = new DatagramPacket( buffer, buffer.length );
			try
			{
				socket.receive( packet );
				hostAnswered( packet );
			}
			catch( java.net.SocketTimeoutException e )
			{
				// Nothing arrived; look for new jobs.
			}
			catch( IOException e )
			{
				// The socket was closed by endDiscoverThread.
			}
		}
	}

	private void sendRequest( long ip, boolean broadcast )
	{
		byte[] request = REQUEST.getBytes( StandardCharsets.US_ASCII );
		try
		{
			DatagramPacket packet = new DatagramPacket( request, request.length, toInetAddress( ip ), DISCOVERY_PORT );
			synchronized( this )
			{
				if( broadcast )
				{
					m_LastBroadcastTime = System.currentTimeMillis();
				}
				else
				{
					m_RequestTimes.put( ip, System.currentTimeMillis() );
				}
			}
			m_Socket.send( packet );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}

	private void hostAnswered( DatagramPacket packet )
	{
		String[] reply = new String( packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8 ).trim().split( " ", 3 );
		if( reply.length < 3 || !reply[0].equals( REPLY ) )
		{
			return;
		}
		long ip = ip_address_to_ulong( packet.getAddress().getHostAddress() );

		synchronized( this )
		{
			// The answer belongs to the latest request that reached this host.
			long sent = m_LastBroadcastTime;
			Long direct = m_RequestTimes.get( ip );
			if( direct != null && direct > sent )
			{
				sent = direct;
			}
			host_entry_t entry = new host_entry_t();
			entry.host_name = reply[2];
			entry.ip_address_string = ulong_to_ip_address( ip );
			entry.is_windows_host = reply[1].equals( "windows" );
			entry.latency = (int) ( System.currentTimeMillis() - sent );
			m_Hosts.put( ip, entry );
		}
	}

	private static InetAddress toInetAddress( long ip ) throws IOException
	{
		return InetAddress.getByAddress( new byte[] { (byte) ip, (byte) ( ip >> 8 ), (byte) ( ip >> 16 ), (byte) ( ip >> 24 ) } );
	}
}
