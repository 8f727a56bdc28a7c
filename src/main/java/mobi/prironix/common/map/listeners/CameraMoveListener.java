package mobi.prironix.common.map.listeners;

/**
 * reason is one of the three REASON_ constants declared here.
 */
public interface CameraMoveListener {
    int REASON_GESTURE = 1; //The user gestured on the map.
    int REASON_API_ANIMATION = 2; //The user tapped something on the map.
    int REASON_DEVELOPER_ANIMATION = 3; //The app moved the camera.

    void onCameraMoveStarted(int reason);
    void onCameraIdle();
}
