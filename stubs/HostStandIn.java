/*
 * Stand-in for a remote application host, for trying the client on this machine. It is not a
 * real host: it answers HostDiscoverer's UDP requests on port 491 with the name and platform given
 * on its command line, and prints what it receives.
 *
 *   java stubs/HostStandIn.java NAME [windows|other]
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

public class HostStandIn
{
	static final int PORT = 491;

	public static void main( String[] args ) throws Exception
	{
		String name = args.length > 0 ? args[0] : "standin";
		String platform = args.length > 1 ? args[1] : "other";

		DatagramSocket socket = new DatagramSocket( PORT );
		System.out.println( "ready " + name + " " + platform + " on port " + PORT );
		System.out.flush();

		byte[] buffer = new byte[512];
		while( true )
		{
			DatagramPacket request = new DatagramPacket( buffer, buffer.length );
			socket.receive( request );
			String text = new String( request.getData(), 0, request.getLength(), StandardCharsets.UTF_8 ).trim();
			System.out.println( "udp " + request.getAddress().getHostAddress() + " " + text );
			System.out.flush();
			if( text.equals( "DISCOVER" ) )
			{
				byte[] reply = ( "HOST " + platform + " " + name ).getBytes( StandardCharsets.UTF_8 );
				socket.send( new DatagramPacket( reply, reply.length, request.getSocketAddress() ) );
			}
		}
	}
}
