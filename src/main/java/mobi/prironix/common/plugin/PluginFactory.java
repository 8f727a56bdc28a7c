/*
 * Builds the fragment plugins behind their interfaces and ties each one to its fragment. Every
 * create method constructs the default implementation with the fragment, registers it through
 * fragment.register and then returns it. The is...Supported checks only query device features, and
 * the create methods never call them, so callers must check support first where a check exists.
 * The gallery, push token, audio, account and storage creators have no such check here.
 */
package mobi.prironix.common.plugin;

import android.content.Context;

import mobi.prironix.common.plugin.impl.account.AccountNameRetriever;
import mobi.prironix.common.plugin.impl.account.impl.DefaultAccountNameRetriever;
import mobi.prironix.common.plugin.impl.audio.AudioFileSelector;
import mobi.prironix.common.plugin.impl.audio.impl.DefaultAudioFileSelector;
import mobi.prironix.common.plugin.impl.camera.PhotoCapturer;
import mobi.prironix.common.plugin.impl.camera.impl.DefaultPhotoCapturer;
import mobi.prironix.common.plugin.impl.gallery.GalleryPhotoSelector;
import mobi.prironix.common.plugin.impl.gallery.impl.DefaultGalleryPhotoSelector;
import mobi.prironix.common.plugin.impl.location.LocationDetector;
import mobi.prironix.common.plugin.impl.location.impl.DefaultLocationDetector;
import mobi.prironix.common.plugin.impl.phone.PhoneNumberRetriever;
import mobi.prironix.common.plugin.impl.phone.impl.HintPickerPhoneNumberRetriever;
import mobi.prironix.common.plugin.impl.push.WaitingPushTokenRegistration;
import mobi.prironix.common.plugin.impl.push.impl.DefaultWaitingPushTokenRegistration;
import mobi.prironix.common.plugin.impl.sms.SmsCatcher;
import mobi.prironix.common.plugin.impl.sms.impl.HintPickerSmsCatcher;
import mobi.prironix.common.plugin.impl.storage.ExternalStorageActivator;
import mobi.prironix.common.plugin.impl.storage.impl.DefaultExternalStorageActivator;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.common.utils.AndroidFeatureUtils;

public final class PluginFactory {

    /**
     * Private constructor: the class only holds static helpers and is never instantiated.
     */
    private PluginFactory() {
    }

    /**
     * Phone number retrieval and SMS catching both depend on the telephony feature, so on a device
     * without it both checks return false.
     */
    public static boolean isPhoneNumberRetrieverSupported(Context context) {
        return AndroidFeatureUtils.isTelephoneFeatureAvailable(context);
    }

    /**
     * Registration happens before return, so the fragment already holds the retriever when the
     * caller first uses it.
     */
    public static PhoneNumberRetriever createPhoneNumberRetriever(BaseFragment fragment) {
        HintPickerPhoneNumberRetriever phoneNumberPicker = new HintPickerPhoneNumberRetriever(fragment);
        fragment.register(phoneNumberPicker);
        return phoneNumberPicker;
    }

    public static boolean isSmsCatcherSupported(Context context) {
        return AndroidFeatureUtils.isTelephoneFeatureAvailable(context);
    }

    public static SmsCatcher createSmsCatcher(BaseFragment fragment) {
        HintPickerSmsCatcher smsCatcher = new HintPickerSmsCatcher(fragment);
        fragment.register(smsCatcher);
        return smsCatcher;
    }

    /**
     * Location support is judged by the GPS feature alone.
     */
    public static boolean isLocationDetectorSupported(Context context) {
        return AndroidFeatureUtils.isGPSFeatureAvailable(context);
    }

    public static LocationDetector createLocationDetector(BaseFragment fragment) {
        DefaultLocationDetector locationDetector = new DefaultLocationDetector(fragment);
        fragment.register(locationDetector);
        return locationDetector;
    }

    /**
     * Camera availability decides photo capture support; gallery selection below has no feature
     * check.
     */
    public static boolean isPhotoCapturerSupported(Context context) {
        return AndroidFeatureUtils.isCameraFeatureAvailable(context);
    }

    public static PhotoCapturer createPhotoCapturer(BaseFragment fragment) {
        DefaultPhotoCapturer photoCapturer = new DefaultPhotoCapturer(fragment);
        fragment.register(photoCapturer);
        return photoCapturer;
    }

    public static GalleryPhotoSelector createGalleryPhotoSelector(BaseFragment fragment) {
        DefaultGalleryPhotoSelector galleryPhotoSelector = new DefaultGalleryPhotoSelector(fragment);
        fragment.register(galleryPhotoSelector);
        return galleryPhotoSelector;
    }

    public static WaitingPushTokenRegistration createWaitingPushTokenRegistration(BaseFragment fragment) {
        DefaultWaitingPushTokenRegistration pushTokenRegistration = new DefaultWaitingPushTokenRegistration(fragment);
        fragment.register(pushTokenRegistration);
        return pushTokenRegistration;
    }

    public static AudioFileSelector createAudioFileSelector(BaseFragment fragment) {
        DefaultAudioFileSelector defaultAudioFileSelector = new DefaultAudioFileSelector(fragment);
        fragment.register(defaultAudioFileSelector);
        return defaultAudioFileSelector;
    }

    /**
     * The returned retriever starts without a listener; requestAccountName must be called before
     * any permission result can reach it.
     */
    public static AccountNameRetriever createAccountNameRetriever(BaseFragment fragment) {
        DefaultAccountNameRetriever accountNameRetriever = new DefaultAccountNameRetriever(fragment);
        fragment.register(accountNameRetriever);
        return accountNameRetriever;
    }

    /**
     * Storage activation is created and registered the same way, with no support check in this
     * factory.
     */
    public static ExternalStorageActivator createExternalStorageActivator(BaseFragment fragment) {
        DefaultExternalStorageActivator storageActivator = new DefaultExternalStorageActivator(fragment);
        fragment.register(storageActivator);
        return storageActivator;
    }
}
