/*
 * Checks a subscription with the server. doRequest sends the subscription and product ids as
 * request headers and reads the body. It splits the body on colons and walks the fields with a
 * small state machine. Outcomes are left as a message through setMessage or setServerError. A
 * check that ends without a message reported no failure.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

final class SubscriptionCheck extends ServerRequest 
{
  private String subscriptionId;
  
  public SubscriptionCheck(String paramString) 
  {
    subscriptionId = paramString;
  }

  /**
   * Splits on ':' into trimmed, non-empty fields: "result: 5 ::a" gives result, 5 and a.
   */
  private static void splitFields(String fieldString, char separator, Vector fields) 
  {
    StringBuffer buffer = new StringBuffer(fieldString.length());
    
    for (int i = 0; i < fieldString.length(); i++) 
    {
      if (fieldString.charAt(i) == ':') 
      {
        if (buffer.length() > 0) 
        {
          String str = buffer.toString().trim();
          if (str.compareTo("") != 0) 
          {
            fields.addElement(str);
            buffer.setLength(0);
          }
        } 
      } 
      else 
      {
        buffer.append(fieldString.charAt(i));
      }
    }
    
    if (buffer.length() > 0) {
      String str = buffer.toString().trim();
      
      if (str.compareTo("") != 0)
      {
        fields.addElement(str);
      }
    }
  }
  
  protected final void doRequest()
  {
    try {
      String url = AppConfig.getSubscriptionUrl();
      connection = HttpUtil.openConnection(url, 1);
      // The headers must be set before getResponseCode, which sends the request.
      connection.setRequestProperty("X-AlbeRia-SubscriptionID", subscriptionId);
      connection.setRequestProperty("X-AlbeRia-ProductID", "YOUR_PRODUCT_ID");
      int code = connection.getResponseCode();
      
      switch (code) 
      {
        case 200:
          inputStream = connection.openInputStream();
          String response = readResponse(connection, inputStream);
          Vector fields = new Vector();
          int i;
          
          // The word result may appear anywhere for this test, but the first field must equal it
          // or the busy message is set.
          if ((i = response.indexOf("result")) >= 0) 
          {
            splitFields(response, ':', fields);
            Enumeration eFields = fields.elements();
            // Fields are read in order: "result", a numeric code, two skipped fields, then a
            // reason, so "result:6:a:b:expired" gives "Subscription not valid: expired".
            int state = 0;
            
            while (eFields.hasMoreElements()) {
              String curField = (String) eFields.nextElement();
              
              switch (state) {
                case 0:
                  // expecting "result"
                  if (curField.compareTo("result") == 0) {
                    state++;
                  } else {
                    setMessage("Server is either busy or under maintenance: Please try after sometime");
                    return;
                  }
                  break;
                case 1:
                  // general result code
                  int resultCode = 0;
                  try {
                    resultCode = Integer.parseInt(curField);
                    
                    // Codes 5 and 6 both lead on to the reason field; any code besides 4, 5 and 6
                    // gives the busy message.
                    switch (resultCode) 
                    {
                      case 4:
                        // no message is set
                        return;
                      case 5:
                      case 6:
                        state++;
                        break;
                      default:
                        setMessage("Server is either busy or under maintenance: Please try after sometime");
                        return;
                    }
                  } catch (NumberFormatException e) {
                    // result code is not a number
                    setMessage("Server is either busy or under maintenance: Please try after sometime");
                    return;
                  }
                  break;
                case 2:
                  // skipped field
                  state++;
                  break;
                case 3:
                  // skipped field
                  state++;
                  break;
                default:
                  // report the returned field as the reason
                  if ((curField != null) && (curField.compareTo("") != 0))
                  {
                    setMessage("Subscription not valid: " + curField);
                    return;
                  }
                  
                  setMessage("Subscription not valid");
                  return;
              }
            }
          } 
          else 
          {
            // unrecognized subscription response from the server
            setMessage("Server is either busy or under maintenance: Please try after sometime");
            return;
          }
          
          // Reached when the fields run out before a reason, for instance "result:5:a", so no
          // message is set.
          break;
        default:
          // set subscriber message to general error
          setMessage("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
          return;
      }
    }
    catch (Throwable localThrowable) 
    {
      // Failures are caught here rather than in run, so the exception's text, or the connection
      // message if it has none, becomes the message.
      localThrowable.printStackTrace();
      setServerError(localThrowable.getMessage());
    }
  }
}
