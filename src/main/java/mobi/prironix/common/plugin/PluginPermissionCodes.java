/*
 * Distinct request codes 100 to 108, one per plugin, so each permission result matches the plugin
 * that asked; a shared code would let two plugins claim one result.
 */
package mobi.prironix.common.plugin;

public interface PluginPermissionCodes {

    int SMS_SENDER_PERMISSION_REQUEST_CODE = 100;

    int SMS_CATCHER_PERMISSION_REQUEST_CODE = 101;

    int PHONE_NUMBER_RETRIEVER_PERMISSION_REQUEST_CODE = 102;

    int LOCATION_DETECTOR_PERMISSION_REQUEST_CODE = 103;

    int GALLERY_PHOTO_SELECTOR_PERMISSION_REQUEST_CODE = 104;

    int PHOTO_CAPTURE_PERMISSION_REQUEST_CODE = 105;

    int AUDIO_FILE_SELECTOR_PERMISSION_REQUEST_CODE = 106;

    int ACCOUNT_NAME_RETRIEVER_PERMISSION_REQUEST_CODE = 107;

    int EXTERNAL_STORAGE_ACTIVATOR_PERMISSION_REQUEST_CODE = 108;
}
