/*
 * Stand-in for a device: a serial port with a PC terminal behind it. MicroEmulator has no "comm:"
 * connection, so this one joins every serial port to a TCP port on the loopback address, given by
 * the system property simoney.comm.port (default 5555). Opening the port waits for the terminal
 * to connect, for example with "nc localhost 5555".
 */
package org.microemu.cldc.comm;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.io.StreamConnection;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, StreamConnection
{
  private Socket socket;
  private InputStream input;

  public javax.microedition.io.Connection open(String name) throws IOException
  {
    Connection connection = new Connection();
    ServerSocket server = new ServerSocket(Integer.getInteger("simoney.comm.port", 5555).intValue(), 1, InetAddress.getLoopbackAddress());
    try
    {
      connection.socket = server.accept();
    }
    finally
    {
      server.close();
    }
    // the MIDlet's reader steps back over a character, so the stream supports mark
    connection.input = new BufferedInputStream(connection.socket.getInputStream());
    return connection;
  }

  public InputStream openInputStream()
  {
    return input;
  }

  public DataInputStream openDataInputStream()
  {
    return new DataInputStream(input);
  }

  public OutputStream openOutputStream() throws IOException
  {
    return socket.getOutputStream();
  }

  public DataOutputStream openDataOutputStream() throws IOException
  {
    return new DataOutputStream(openOutputStream());
  }

  public void close() throws IOException
  {
    socket.close();
  }
}
