/*
 * Test client that posts one length-prefixed UTF string to an HTTP endpoint and reads a UTF string
 * back, doing this twice to exercise session cookies. go opens a POST connection through
 * openUrlConnection, writes and closes the request body, then reads the status and Set-Cookie
 * header before reading the reply. The sessId field carries the cookie from one go call to the
 * next, and openUrlConnection sends it back as Cookie when it is set.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public 
class SessionClient 
{
  private String sessId;
  private static final String AGENT = "Version"+System.getProperty("java.version") +
				      " Java 2 Standard Edition";

  DataOutputStream dout = null;
  HttpURLConnection conn = null;

  public static void
  main(String[] args)
  {
    String url = "http://127.0.0.1:9080/db2e/db2eConnTest";
    // Exactly one argument replaces the default URL; any other argument count keeps the default.
    if (args.length == 1) {
      url = args[0];
    }
    SessionClient client = new SessionClient();
    client.go(url);
    // The second call reuses the same client, so it sends any cookie stored by the first.
    client.go(url);
  }

  private void go(String url)
  {
    System.out.println("url = "+url);
    System.out.println("sessId is "+sessId);
    DataInputStream din = null;
    try {
      conn = openUrlConnection(url);
      System.out.println("opened");

      dout = getConnectionOutputStream(conn);
      String boya = "boooooooooooo ya";
      System.out.println("Writing "+boya);
      // writeUTF sends a two-byte length followed by the modified UTF-8 bytes, and readUTF on the
      // reply expects the same framing.
      dout.writeUTF(boya);
      System.out.println(" flushed, get result code");
      // The body must be written and closed before getResponseCode, because asking for the
      // response sends the request.
      dout.close();
      System.out.println(" closed");
      int rescode = conn.getResponseCode();
      System.out.println(" Result code is "+rescode);
      String cookie = conn.getHeaderField("Set-Cookie");
      if(cookie != null) {
	// The raw header value is stored and later resent as Cookie; when no header comes back, the
	// previous value is kept.
	sessId = cookie;
	System.out.println(" cookie session "+sessId);
      } else
	System.out.println("NO COOKIE, old cookie "+sessId);
      din = getConnectionInputStream(conn);
      String reply = din.readUTF();
      System.out.println(" From SERVLET '"+reply+"'");
      din.close();
      conn.disconnect();
      // Setting conn to null after disconnecting keeps the finally block from disconnecting it
      // again; on an exception it is still set, so finally cleans up.
      conn = null;
    } catch (Exception ioe) {
      System.out.println("Eeek "+ioe.toString());
      ioe.printStackTrace();
    } finally {
      if (din != null) {
        try {
          din.close();
        } catch (IOException e) {
        }
      }
      if (conn != null) {
        conn.disconnect();
        conn = null;
      }
    }
  }

  private HttpURLConnection
  openUrlConnection(String urlString)
    throws IOException, MalformedURLException
  {
    HttpURLConnection httpConn = null;
    URL myURL = new URL(urlString);
    httpConn = (HttpURLConnection)myURL.openConnection();
    httpConn.setRequestMethod("POST");
    httpConn.setRequestProperty("User-Agent", AGENT);
    // Asks the server to close the connection after each response, so each go call opens a fresh
    // one.
    httpConn.setRequestProperty("Connection", "close");
    if(sessId != null) {
      System.out.println( " Send Cookie "+sessId);
      httpConn.setRequestProperty("Cookie", sessId);
    }
    httpConn.setDoInput(true);
    httpConn.setDoOutput(true);
    return httpConn;
  }

  private DataInputStream
  getConnectionInputStream(Object httpConn)
    throws IOException
  {
    // The parameter is cast to HttpURLConnection, so passing any other type throws
    // ClassCastException.
    return new DataInputStream(((HttpURLConnection)httpConn).getInputStream());
  }


  private DataOutputStream
  getConnectionOutputStream(Object httpConn)
    throws IOException
  {
    return new DataOutputStream(((HttpURLConnection)httpConn).getOutputStream());
  }
}
