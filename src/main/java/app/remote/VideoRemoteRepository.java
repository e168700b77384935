/*
 * Acts as the app's remote data source: it reads the config and the video feed with blocking
 * Retrofit calls, starts or stops the video download service, and downloads single video files.
 * Both fetch methods save the CDN-RequestCountryCode response header into preferences when it is
 * present. They return null on a failed response or on any exception, and the exception goes to
 * Crashlytics. cacheVideoFile turns the encrypted token into a signed, expiring download URL with
 * signUrl and hexToBytes. It then streams the body into a temporary file, which is copied over the
 * video's final file.
 */
package app.remote;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.google.common.hash.Hashing;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.ResponseBody;

import kotlin.collections.CollectionsKt;

import kotlin.ranges.RangesKt;

import kotlin.io.FilesKt;

import repository.RemoteDataSource;

import app.settings.PreferencesManager;
import app.settings.VideoFileStore;
import app.util.ContextExtensionsKt;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.syvonix.loolookids.LooLooApplication;
import net.syvonix.loolookids.data.remote.VideoDownloadService;
import net.syvonix.loolookids.model.ConfigModel;
import net.syvonix.loolookids.model.LanguageModel;
import net.syvonix.loolookids.model.Video;
import net.syvonix.loolookids.model.VideosFeed;

import api.ApiServices;

import retrofit2.Response;

import kotlin.jvm.internal.Intrinsics;

public final class VideoRemoteRepository implements RemoteDataSource {

    /** The setting (a system property) that holds the key of the content server's download tokens. */
    public static final String TOKEN_KEY_PROPERTY = "loolookids.tokenKey";

    private final Context context;
    /**
     * Lookup table for hexToBytes: a character's index here is its nibble value, so 'a' gives 10.
     * It holds only lowercase letters, which is why the input is lowercased first.
     */
    private final String hexDigits = "0123456789abcdef";

    public VideoRemoteRepository(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    /**
     * Builds a download URL valid for 24 hours from a token shaped 'ivHex:cipherHex'. The cipher
     * part is AES-CBC decrypted into a secret. The query gets the SHA-256 of secret + URL path +
     * expiry seconds, Base64 URL-safe without padding, plus the expiry itself. Decryption failures
     * come out as RuntimeException and a bad URL as URISyntaxException, and cacheVideoFile catches
     * both.
     */
    private final String signUrl(
            String videoUrl,
            String token
    ) throws URISyntaxException {
        // Limit 0 means no limit. Parts past the second are ignored, and a token without ':' fails
        // at parts.get(1).
        List<String> parts = StringsKt.split(token, new String[]{":"}, false, 0);
        byte[] iv = hexToBytes(CollectionsKt.first(parts));

        Charset charset = Charset.forName("UTF-8");
        Intrinsics.checkNotNullExpressionValue(charset, "forName(\"UTF-8\")");
        // The AES key is the UTF-8 bytes of the TOKEN_KEY_PROPERTY setting, which must encode to
        // 16, 24 or 32 bytes. The app holds no key of its own: without the setting nothing is
        // signed.
        byte[] key = System.getProperty(TOKEN_KEY_PROPERTY, "").getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(key, "this as java.lang.String).getBytes(charset)");

        byte[] data = hexToBytes(parts.get(1));

        String decryptedToken;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            Intrinsics.checkNotNullExpressionValue(cipher, "getInstance(\"AES/CBC/PKCS5PADDING\")");
            // CBC needs the 16-byte IV from the token. A key of the wrong length makes init throw,
            // which is wrapped below.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] tokenData = cipher.doFinal(data);
            Intrinsics.checkNotNullExpressionValue(tokenData, "cipher.doFinal(encryptedData)");


            decryptedToken = new String(tokenData, Charsets.UTF_8);
        }catch(Exception e) {
            throw new RuntimeException(e);
        }
        // Only the path goes into the hash, so the host does not affect the token.
        String path = new URI(videoUrl).getPath();
        // Expiry is in Unix seconds, one day ahead: at now = 1,000,000 s it is 1,086,400.
        long expires = (new Date().getTime() / 1000) + 60 * 60 * 24;
        String toHash = decryptedToken + path + expires;
        byte[] hash = Hashing.sha256().hashString(toHash, Charsets.UTF_8).asBytes();

        // A 32-byte hash encodes to 44 characters ending in one '=', and DEFAULT also appends a
        // line break. The replacements below strip both and swap + and / for the URL-safe - and _.
        String base64Str = Base64.encodeToString(hash, Base64.DEFAULT);
        Intrinsics.checkNotNullExpressionValue(base64Str, "encodeToString(hash, 0)");

        base64Str = StringsKt.replace(base64Str, "\n", "", false);
        base64Str = StringsKt.replace(base64Str, "+", "-", false);
        base64Str = StringsKt.replace(base64Str, "/", "_", false);
        base64Str = StringsKt.replace(base64Str, "=", "", false);

        return videoUrl + "?token=" + base64Str + "&expires=" + expires;
    }

    /**
     * Turns a hex string of even length into bytes, two digits per byte: "1A" is lowercased to
     * "1a", giving 1 << 4 | 10 = 26. An odd length throws on the final charAt(i + 1).
     */
    private final byte[] hexToBytes(
        String hexStr
    ) {
        byte[] result = new byte[hexStr.length() / 2];
        String lowHexStr = hexStr.toLowerCase();

        for (int i : RangesKt.step(RangesKt.until(0, hexStr.length()), 2)) {
            int firstIndex = StringsKt.indexOf(hexDigits, lowHexStr.charAt(i), 0, false);
            int secondIndex = StringsKt.indexOf(hexDigits, lowHexStr.charAt(i + 1), 0, false);
            int octet = firstIndex << 4 | secondIndex;
            result[i >> 1] = (byte) octet;
        }

        return result;
    }

    /**
     * Blocks the calling thread on execute(). A null return means a failed response or an
     * exception, and a successful response may still carry a null body.
     */
    @Override
    public ConfigModel fetchConfig() {
        try {
            Response<ConfigModel> retrofitResponse = ApiServices.Companion.getApi().getConfig().execute();
            if (retrofitResponse.isSuccessful()) {
                String countryCode = retrofitResponse.headers().get("CDN-RequestCountryCode");
                if (countryCode != null) {
                    PreferencesManager.factory.getInstance().setCountryCode(countryCode);
                }
                return retrofitResponse.body();
            }
        }catch(Exception t) {
            FirebaseCrashlytics.getInstance().recordException(t);
        }

        return null;
    }

    /**
     * Starts the download service only when isOnWifiOrWimax returns true; otherwise nothing
     * happens.
     */
    @Override
    public void fetchVideos() {
        try {
            if (ContextExtensionsKt.isOnWifiOrWimax(context)) {
                context.startService(new Intent(context, VideoDownloadService.class));
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
        }catch (Exception t) {
            t.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(t);
        }
    }

    @Override
    public void stopFetchingVideos() {
        try {
            context.stopService(new Intent(context, VideoDownloadService.class));
        }catch (IllegalStateException e){
            e.printStackTrace();
        }catch (Exception t) {
            t.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(t);
        }
    }

    @Override
    public VideosFeed fetchVideosFeed(LanguageModel languageModel) {
        try {
            // TV devices read the language's TV feed URL, and all other devices read the mobile
            // one.
            String serviceUrl = LooLooApplication.Companion.isTv() ? languageModel.getFeedTV() :  languageModel.getFeedMobile();
            Response<VideosFeed> retrofitResponse = ApiServices.Companion.getApi().getVideosFeed(serviceUrl).execute();
            if (retrofitResponse.isSuccessful()) {
                String countryCode = retrofitResponse.headers().get("CDN-RequestCountryCode");
                if (countryCode != null) {
                    PreferencesManager.factory.getInstance().setCountryCode(countryCode);
                }
                VideosFeed feed = retrofitResponse.body();
                if (feed != null) {
                    //Remove invalid videos
                    Iterable<Video> videos = feed.getShortFormVideos();
                    List<Video> destination = new ArrayList<>();
                    for (Video element : videos) {
                        if (element.isValid()) {
                            destination.add(element);
                        }
                    }
                    //Sort videos
                    destination = CollectionsKt.sortedWith(destination, new VideoOrderComparator());
                    feed.setShortFormVideos(destination);
                }
                return feed;
            }
        }catch(Exception t) {
            FirebaseCrashlytics.getInstance().recordException(t);
        }

        return null;
    }

    /**
     * Downloads one video through a signed URL. An unsuccessful response or a null body does
     * nothing, and exceptions are printed and sent to Crashlytics.
     */
    @Override
    public void cacheVideoFile(Video video, String token) {
        Intrinsics.checkNotNullParameter(video, "video");
        Intrinsics.checkNotNullParameter(token, "token");
        File tempFile = null;
        try {
            String tokenUrl = signUrl(video.getVideoDownloadUrl(), token);
            Response<ResponseBody> retrofitVideoResponse = ApiServices.Companion.getApi().downloadFile(tokenUrl).execute();
            if (retrofitVideoResponse.isSuccessful()) {
                ResponseBody body = retrofitVideoResponse.body();
                if (body != null) {
                    //Download file
                    //File temporal
                    File videoTempOriginalFile = VideoFileStore.instance.tempVideoFile(context);
                    tempFile = videoTempOriginalFile;
                    // The final file is overwritten only after writeResponseBody reports success,
                    // so a failed write never replaces an existing copy.
                    if (VideoFileStore.instance.writeResponseBody(body, videoTempOriginalFile)) {
                        //Copy temporal file over the final one
                        FilesKt.copyTo(videoTempOriginalFile, VideoFileStore.instance.videoFile(context, video.getVideoKey()), true, 8 * 1024);
                        Log.e("RemoteRepository", video.getVideoKey() + " downloaded");
                    }else {
                        Log.e("RemoteRepository", video.getVideoKey() + " not downloaded");
                    }
                }
            }
        }catch (Exception t) {
            t.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(t);
        }finally {
            // Once assigned, the temp file is deleted on every path: success, failure or
            // exception.
            if (tempFile != null) {
                try {
                    tempFile.delete();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
