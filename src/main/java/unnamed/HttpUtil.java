package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Factory for HTTP connections.
 */
public final class HttpUtil {

  /**
   * Opens an HTTP connection to the given URL with the specified method.
   *
   * @param url    the target URL
   * @param method 0 = POST, otherwise the connection's default
   * @return the open HttpConnection
   */
  public static HttpConnection openConnection(String url, int method) throws IOException {
    HttpConnection conn = (HttpConnection) Connector.open(url);
    // Only 0 changes the method. Any other value keeps HttpConnection's default request method,
    // which is GET.
    switch (method) {
      case 0:
        conn.setRequestMethod("POST");
        break;
      default:
        // GET
        break;
    }
    return conn;
  }

  private HttpUtil() {
    // prevent instantiation
  }
}
