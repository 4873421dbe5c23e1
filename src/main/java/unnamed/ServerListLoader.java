package unnamed;

import java.util.Vector;

final class ServerListLoader extends ServerRequest {
  /**
   * Fetches the "~"-separated model list from the webservice.
   *
   * Constructs a URL with the current configuration tag, fetches the raw
   * response, and parses it into a Vector of model name strings stored
   * in AppConfig.
   */
  protected final void doRequest() {
    String tag = AppConfig.getInstance().getTag();
    String url = CameraUrlBuilder.getInstance().buildModelListUrl(tag);

    Vector models = new Vector();
    String responseData = fetch(url, 1);
    final String ERROR_NO_SIGNAL =
        "Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet";

    // null means no response was received; an empty string means the server answered with no data.
    if (responseData == null) {
      setServerError(ERROR_NO_SIGNAL);
      return;
    }

    if (responseData.compareTo("") == 0) {
      setServerError("Server is either busy or under maintenance: Please try after sometime");
      return;
    }

    // The extra '~' lets the loop capture the last field. Empty fields are kept, so "a~~b" gives
    // "a", "", "b".
    String data = responseData + "~";
    int startPos = 0;
    int delimiterPos = 0;

    while ((delimiterPos = data.indexOf("~", startPos)) != -1) {
      models.addElement(data.substring(startPos, delimiterPos));
      startPos = delimiterPos + 1;
    }

    // The model list is replaced only when the response is non-empty.
    AppConfig.getInstance().setModels(models);
  }
}
