/*
 * Builds the query-string addresses of the camera web service. Each builder method starts from
 * base(), which reads the server and port from AppConfig on every call, and passes every parameter
 * through UrlEncoder.encodeUrl. The one shared instance holds no state of its own.
 */
package unnamed;

/**
 * Builds the camera web service addresses from the configured server and port.
 */
final class CameraUrlBuilder {
    private static CameraUrlBuilder instance = new CameraUrlBuilder();

    static CameraUrlBuilder getInstance() {
        return instance;
    }

    /**
     * This is read per call, so a changed server or port shows up in the next address built.
     */
    private static String base() {
        return "http://" + AppConfig.getServer() + ":" + AppConfig.getPort();
    }

    final String buildModelListUrl(String tag) {
        return base() + "/models?tag=" + UrlEncoder.encodeUrl(tag);
    }

    final String buildAddCameraUrl(String name, String url, String port, String model, String user,
            String password, String tag) {
        return base() + "/add?name=" + UrlEncoder.encodeUrl(name) + "&url=" + UrlEncoder.encodeUrl(url)
                + "&port=" + UrlEncoder.encodeUrl(port) + "&model=" + UrlEncoder.encodeUrl(model)
                + "&user=" + UrlEncoder.encodeUrl(user) + "&password=" + UrlEncoder.encodeUrl(password)
                + "&tag=" + UrlEncoder.encodeUrl(tag);
    }
}
