/*
 * Uploads one image as a multipart form POST and reads the XML reply. The caller fills an Upload
 * with form fields and either a File or a content Uri. callService builds the multipart body from
 * it when the request is made and passes the resulting Call to the optional callback. Result
 * records the HTTP status and, when the reply's state is not "success", the server's error text.
 * The static helpers use a status code and a caller-supplied list to decide whether an upload
 * should be retried.
 */
package com.minoto.network.service;

import android.net.Uri;
import android.text.TextUtils;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.spec.media.UrlEncryption;
import com.minoto.common.utils.FileIo;
import com.minoto.network.ApiResponse;
import com.minoto.network.Callback;
import com.minoto.network.util.HostConfig;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class UploadImage extends BaseServiceApi<UploadImage.Service, UploadImage.Result> {

    /**
     * Only 260, 403 and 413 are read within this class: 260 and 403 count as success in
     * isHttpStatusCodeSuccessful, and 413 always blocks a retry in forbiddenRetryUpload.
     */
    public static final int ERROR_260 = 260;
    public static final int ERROR_403 = 403;
    public static final int ERROR_408 = 408;
    public static final int ERROR_413 = 413;
    public static final int ERROR_601 = 601;
    public static final int ERROR_602 = 602;
    public static final int ERROR_603 = 603;
    public static final int ERROR_604 = 604;
    public static final int ERROR_605 = 605;
    public static final int ERROR_606 = 606;
    public static final int ERROR_607 = 607;
    public static final int ERROR_608 = 608;
    public static final int ERROR_609 = 609;
    public static final int ERROR_610 = 610;
    public static final int ERROR_611 = 611;
    public static final int ERROR_612 = 612;
    public static final int ERROR_613 = 613;
    public static final int ERROR_701 = 701;


    /**
     * May be null, in which case callService skips the notification and just returns the Call.
     */
    private final Callback<Call> callback;

    private final String imageId;

    private final Upload upload;


    /**
     * Unlike the three-argument form used by the other services in this package, this passes a
     * host from HostConfig, so uploads go to that host.
     */
    public UploadImage(String imageId, Upload upload, Callback<Call> callback) {
        super(Service.class, Result.class, false, HostConfig.getWebHost());
        this.imageId = imageId;
        this.upload = upload;
        this.callback = callback;
    }

    /**
     * upload.build() runs here, so the image file or Uri is read when the Call is created, not
     * when the Upload is filled in. The callback receives the same Call object that is returned.
     */
    @Override
    protected Call<String> callService(UploadImage.Service service) {
        Call<String> call = service.call(this.imageId, upload.build());
        if (callback != null) {
            callback.callback(call);
        }
        return call;
    }

    /**
     * The image id travels as a query parameter, and every other field goes in the multipart body.
     */
    interface Service {

        @POST("/upload/UploadServer/uploadImg")
        Call<String> call(@Query("imageId") String imageId, @Body RequestBody image);

    }

    /**
     * Mutable holder for one upload's form fields and image source. Only build() turns it into a
     * request body, and it reads whatever values are set at that moment.
     */
    public static class Upload {

        private String uid;
        private String timestamp;

        private String token;

        private String albumId;
        private String title;
        private String fileName;
        private String uploadModule;
        private String clientId;
        private File imageFile;
        private Uri imageUri;

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setAlbumId(String albumId) {
            this.albumId = albumId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setUploadModule(String uploadModule) {
            this.uploadModule = uploadModule;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setImageFile(File imageFile) {
            this.imageFile = imageFile;
        }

        public Uri getImageUri() {
            return imageUri;
        }

        public void setImageUri(Uri imageUri) {
            this.imageUri = imageUri;
        }

        /**
         * Text fields that are null or empty are left out of the form entirely rather than sent
         * blank. The image part is always added last under the name "Filedata".
         */
        private RequestBody build() {
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(MultipartBody.FORM);
            if (!TextUtils.isEmpty(uid)) {
                multipartBuilder.addFormDataPart("uid", uid);
            }
            if (!TextUtils.isEmpty(timestamp)) {
                multipartBuilder.addFormDataPart("timestamp", timestamp);
            }
            if (!TextUtils.isEmpty(token)) {
                multipartBuilder.addFormDataPart("token", token);
            }
            if (!TextUtils.isEmpty(albumId)) {
                multipartBuilder.addFormDataPart("albumId", albumId);
            }
            if (!TextUtils.isEmpty(fileName)) {
                // The part name is "Filename" with a capital F, unlike the other keys, so renaming
                // it changes what the server receives.
                multipartBuilder.addFormDataPart("Filename", fileName);
            }
            if (!TextUtils.isEmpty(uploadModule)) {
                multipartBuilder.addFormDataPart("uploadModule", uploadModule);
            }
            if (!TextUtils.isEmpty(clientId)) {
                multipartBuilder.addFormDataPart("clientId", clientId);
            }
            if (!TextUtils.isEmpty(title)) {
                multipartBuilder.addFormDataPart("title", title);
            }
            String uploadFileName;
            RequestBody fileBody;
            // imageFile takes precedence over imageUri, and one of the two must be set. The File
            // branch streams from disk, while the Uri branch reads the whole content into a byte
            // array first.
            if (imageFile != null) {
                uploadFileName = imageFile.getName();
                fileBody = RequestBody.create(MediaType.parse(guessMimeType(uploadFileName)), imageFile);
            } else {
                // The upload name is derived from the Uri's string form, and that name then drives
                // the MIME type guess below.
                uploadFileName = UrlEncryption.fileNameFromUrl(imageUri.toString());
                byte[] buff = FileIo.readBytes(imageUri);
                fileBody = RequestBody.create(MediaType.parse(guessMimeType(uploadFileName)), buff);
            }
            multipartBuilder.addFormDataPart("Filedata", uploadFileName, fileBody);
            return multipartBuilder.build();
        }

        private String guessMimeType(String fileName) {
            FileNameMap fileNameMap = URLConnection.getFileNameMap();
            String type = null;
            try {
                type = fileNameMap.getContentTypeFor(fileName);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            if (TextUtils.isEmpty(type)) {
                return "image/*";
            }
            return type;
        }

    }


    /**
     * Example: 200 returns false because the status counts as success. 500 with a null list
     * returns true. 500 with a list holding "500" returns false, and 413 returns false whatever
     * the list holds.
     */
    public   static  boolean retryUpload(int httpStatusCode , List<String> forbiddenHttpStatusCodes) {
        if(isHttpStatusCodeSuccessful(httpStatusCode)) {//上传成功
            return false ;
        } else {
            return   ! forbiddenRetryUpload(httpStatusCode, forbiddenHttpStatusCodes);
        }
    }

    /**
     * 413 is checked first and blocks a retry even when the list is null or empty. Otherwise the
     * status is blocked only if its decimal text appears in the list.
     */
    public   static  boolean forbiddenRetryUpload(int httpStatusCode , List<String> forbiddenHttpStatusCodes) {
        if(ERROR_413 == httpStatusCode) {
            return true ;
        } else if( forbiddenHttpStatusCodes != null) {
            // The list holds strings, so the int is turned into its decimal text before the
            // lookup. For example, 504 matches the entry "504" but not "0504".
            if (forbiddenHttpStatusCodes.contains("" + httpStatusCode)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false ;
        }

    }


    /**
     * 403 and 260 are grouped with 200 here, so retryUpload never retries them.
     */
    public static boolean isHttpStatusCodeSuccessful(int httpStatusCode) {
        return ERROR_403 == httpStatusCode || 200 == httpStatusCode || ERROR_260 == httpStatusCode ;
    }

    /**
     * httpStatusCode is always filled in, but errorInfo stays null when the reply's root state is
     * "success".
     */
    public static class Result extends BaseResult {

        public int httpStatusCode ;
        public  String errorInfo ;




        /**
         * Any non-XML body makes parseText throw, and the exception propagates to the caller. When
         * the root's state attribute is anything but "success", the text of the errorInfo child is
         * stored; if that text is empty, the whole raw reply is stored instead.
         */
        @Override
        protected void parseResponse(ApiResponse response) throws Exception {
            httpStatusCode = response.statusCode ;
            String xmlText = response.message;
            Document document = DocumentHelper.parseText(xmlText);
            Element root = document.getRootElement();
            String state = root.attributeValue("state");
            if (!"success".equals(state)) {
                errorInfo = root.element("errorInfo").getText();
                if (TextUtils.isEmpty(errorInfo)) errorInfo = response.message;
            }


        }

        /**
         * Reports true for every reply, so the outcome has to be read from httpStatusCode and
         * errorInfo instead.
         */
        @Override
        public boolean isSuccessful() {
            return true ;
        }


    }

}
