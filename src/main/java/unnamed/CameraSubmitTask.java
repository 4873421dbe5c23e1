/*
 * Sends the current camera's fields and the configured tag as an add-camera request built by the
 * URL builder and passed to the inherited fetch; setCurrentCamera must have been called first.
 */
package unnamed;

import com.alberia.carboncalculator.StateSnapshot;

final class CameraSubmitTask extends ServerRequest {
	protected final void doRequest() {
		StateSnapshot camera = AppConfig.getInstance().getCurrentCamera();
		this.fetch(
				CameraUrlBuilder.getInstance().buildAddCameraUrl(
				camera.label,
				camera.url,
				camera.tag,
				camera.owner,
				camera.path,
				camera.extra,
				AppConfig.getInstance().getTag()), 
				1);
	}
}
