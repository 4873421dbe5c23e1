/*
 * Base for HTTP requests run as a Runnable. run calls the subclass's doRequest and turns any
 * escaping Throwable into an error message. It then tells the GuideCanvas listener and closes the
 * connection and stream. fetch and readResponse are helpers for doRequest. Results come back as a
 * returned string, and failures as the text getMessage returns afterwards.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

abstract class ServerRequest implements Runnable 
{
  protected HttpConnection connection;
  protected InputStream inputStream;
  /**
   * Stays null unless an error text is set, so a null message after run means no failure was
   * reported.
   */
  private String message = null;
  private GuideCanvas listener;
  protected abstract void doRequest();
  
  public final String getMessage() 
  {
    return message;
  }
  
  /**
   * Each close has its own try, so a failing connection close still lets the stream be closed;
   * both fields are cleared either way.
   */
  public final void closeStreams() 
  {
    try 
    {
      if (connection != null) 
      {
        connection.close();
      }
    } 
    catch (Throwable ignored) {}
    
    connection = null;
    try 
    {
      if (inputStream != null) 
      {
        inputStream.close();
      }
    } 
    catch (Throwable ignored) {}
    
    inputStream = null;
  }
  
  public final void setListener(GuideCanvas listener) 
  {
    this.listener = listener;
  }
  
  protected final void setMessage(String text) 
  {
    if ((text == null) || (text.compareTo("") == 0)) {
      message = "Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet";
    } else {
      message = text;
    }
  }
  
  protected final void setServerError(String detail)
  {
    if ((detail == null) || (detail.compareTo("") == 0)) 
    {
      setMessage("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
    } 
    else 
    {
      setMessage("Server is either busy or under maintenance: Please try after sometime: " + detail);
    }
  }
  
  protected static String readResponse(HttpConnection connection, InputStream input) 
  {
    try 
    {
      int length;
      // A known length fills an exactly sized buffer, looping because read may return fewer bytes
      // than asked. A length of -1 reads byte by byte until the end of the stream. The bytes
      // become a String in the platform default encoding.
      if ((length = (int)connection.getLength()) != -1) 
      {
        byte[] buffer = new byte[length];
        int offset = 0;
        int count;
        while ((offset < buffer.length) && ((count = input.read(buffer, offset, buffer.length - offset)) > 0)) 
        {
          offset += count;
        }
        return new String(buffer);
      }
      else
      {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
         
        while ( (b = input.read()) != -1) 
        {
          bytes.write(b);
        }
        return new String(bytes.toByteArray());
      }
    }
    catch (Throwable t) 
    {
      throw sneakyThrow(t);
    }
  }
  
  protected final String fetch(String url, int method)
  {
    try
    {
      this.connection = HttpUtil.openConnection(url, method);
      int statusCode = this.connection.getResponseCode();
      String status = this.connection.getHeaderField("X-albeRia-Status");
      boolean isError = false;
      
      if (status != null) 
      {
        // The status header is trimmed and compared case-insensitively, so " Error " marks an
        // error too.
        status = status.trim().toLowerCase();
        if (status.compareTo("error") == 0) 
        {
          isError = true;
        }
      }
      
      // A non-200 code gives the connection message. A 200 body that is empty or "ok" returns null
      // with no message unless the header says error. A body of "error" gives the busy message.
      // Any other body is returned, or with the error header becomes the busy text plus ": " and
      // the body.
      switch (statusCode) 
      {
        case 200:
          this.inputStream = this.connection.openInputStream();
          String response = readResponse(this.connection, this.inputStream);
          
          if (response.compareTo("") == 0)
          {
            if (isError) 
            {
              setMessage("Server is either busy or under maintenance: Please try after sometime");
            } 
            else
            {
              return null;
            }
          }
          else if (response.toLowerCase().compareTo("ok") == 0) 
          {
            if (isError) 
            {
              setMessage("Server is either busy or under maintenance: Please try after sometime");
            } 
            else 
            {
              return null;
            }
          }
          else if (response.toLowerCase().compareTo("error") == 0) 
          {
            setMessage("Server is either busy or under maintenance: Please try after sometime");
          } 
          else if (response.compareTo("") == 0) 
          {
            setMessage("Server is either busy or under maintenance: Please try after sometime");
          } 
          else if (isError) 
          {
            setServerError(response);
          }
          else 
          {
            return response;
          }
          break;
        default:
          setMessage("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
      }
      
      // Null is returned both for an empty or ok success and for every error, so callers tell them
      // apart through getMessage.
      return null;
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  public final void run() 
  {
    try {
      doRequest();
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      // A Throwable with no message falls back, through setServerError, to the connection message.
      setServerError(t.getMessage());
    } 
    finally 
    {
      if (listener != null) 
      {
        listener.requestFinished();
      }
      
      closeStreams();
    }
  }
  
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
    throws T
  {
    throw (T) t;
  }
}
