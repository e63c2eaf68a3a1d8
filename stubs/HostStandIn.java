/*
 * Stand-in for a remote application host, for trying the client on this machine. It is not a
 * real host. On port 491 it answers HostDiscoverer's UDP requests with the name and platform given
 * on its command line, and accepts the session engine stand-in's TCP connections: it greets each
 * one (with --cert, by presenting its certificate instead) and prints every line it receives.
 * A line "close" on its standard input closes the open sessions.
 *
 *   java stubs/HostStandIn.java NAME [windows|other] [--cert]
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HostStandIn
{
	static final int PORT = 491;
	static final List<Socket> sessions = new CopyOnWriteArrayList<>();

	public static void main( String[] args ) throws Exception
	{
		String name = args.length > 0 ? args[0] : "standin";
		String platform = args.length > 1 ? args[1] : "other";
		boolean presentCertificate = List.of( args ).contains( "--cert" );
		// This run's certificate, so that one installed by the client is recognised on its next connection.
		byte[] token = new byte[16];
		new SecureRandom().nextBytes( token );
		String greeting = presentCertificate ? "CERT " + name + " " + HexFormat.of().formatHex( token ) : "WELCOME " + name;

		DatagramSocket udp = new DatagramSocket( PORT );
		ServerSocket tcp = new ServerSocket( PORT );
		start( () -> answerDiscovery( udp, name, platform ) );
		start( () -> acceptSessions( tcp, greeting ) );
		start( HostStandIn::readCommands );
		print( "ready " + name + " " + platform + " on port " + PORT );
	}

	static void answerDiscovery( DatagramSocket socket, String name, String platform ) throws Exception
	{
		byte[] buffer = new byte[512];
		while( true )
		{
			DatagramPacket request = new DatagramPacket( buffer, buffer.length );
			socket.receive( request );
			String text = new String( request.getData(), 0, request.getLength(), StandardCharsets.UTF_8 ).trim();
			print( "udp " + request.getAddress().getHostAddress() + " " + text );
			if( text.equals( "DISCOVER" ) )
			{
				byte[] reply = ( "HOST " + platform + " " + name ).getBytes( StandardCharsets.UTF_8 );
				socket.send( new DatagramPacket( reply, reply.length, request.getSocketAddress() ) );
			}
		}
	}

	static void acceptSessions( ServerSocket server, String greeting ) throws Exception
	{
		while( true )
		{
			Socket session = server.accept();
			sessions.add( session );
			print( "tcp open " + session.getInetAddress().getHostAddress() );
			start( () -> {
				OutputStream out = session.getOutputStream();
				out.write( ( greeting + "\n" ).getBytes( StandardCharsets.UTF_8 ) );
				out.flush();
				BufferedReader in = new BufferedReader( new InputStreamReader( session.getInputStream(), StandardCharsets.UTF_8 ) );
				try
				{
					for( String line; ( line = in.readLine() ) != null; )
						print( "tcp " + line );
				}
				finally
				{
					sessions.remove( session );
					session.close();
					print( "tcp closed" );
				}
			} );
		}
	}

	static void readCommands() throws Exception
	{
		BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );
		for( String line; ( line = in.readLine() ) != null; )
		{
			if( line.trim().equals( "close" ) )
				for( Socket session : sessions )
					session.close();
		}
	}

	interface Work { void run() throws Exception; }

	static void start( Work work )
	{
		new Thread( () -> {
			try
			{
				work.run();
			}
			catch( Exception e )
			{
				// a session ended
			}
		} ).start();
	}

	static synchronized void print( String line )
	{
		System.out.println( line );
		System.out.flush();
	}
}
