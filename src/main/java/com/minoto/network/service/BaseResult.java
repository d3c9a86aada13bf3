package com.minoto.network.service;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.minoto.common.model.IJsonObject;
import com.minoto.common.utils.JsonMapper;
import com.minoto.common.utils.StringResources;
import com.minoto.network.ApiResponse;
import com.minoto.network.NetworkContext;
import com.minoto.network.exception.BaseServiceApiException;
import com.minoto.network.exception.ResourceNotAvailableException;
import com.minoto.network.exception.ResponseNotSuccessfulException;
import com.minoto.network.exception.SkuInvalidException;
import com.minoto.network.exception.TokenInvalidException;

import java.net.HttpURLConnection;

/**
 * The response wrapper for the data sent from the server.
 */
public class BaseResult implements IJsonObject {

    /**
     * Compared against apiVersion; the default of 0 falls back to the isNewApi switch.
     */
    public static int API_VERSION_1 = 1;

    // new api
    private String msg;

    // The human-readable description of the error if the request
    // failed
    private String message;

    protected int errorCode;
    protected String errorMessage;

    // old api
    // The response status code can be "success" (1200, 200) or
    // "failure" (Other Code)
    protected int respCode;
    protected String respMsg;

    private int apiVersion = 0;

    // api version 1
    protected int ret_code;
    protected String ret_msg;
    protected SparseIntArray messageMap;
    private String overwriteMessage;

    private boolean isNewApi;

    public void setMessageMap(SparseIntArray messageMap) {
        this.messageMap = messageMap;
    }

    public void setNewApi(boolean value) {
        isNewApi = value;
    }

    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    /**
     * The success rule depends on the protocol. Version 1 needs ret_code 200000, the new API needs
     * errorCode 0, and the old API accepts respCode 200 or 1200. apiVersion takes precedence over
     * isNewApi.
     */
    public boolean isSuccessful() {
        if (apiVersion == API_VERSION_1) {
            return ret_code == 200000;
        }

        if (isNewApi) {
            return errorCode == 0;
        } else {
            boolean successful = respCode == 200 || respCode == 1200;
            return successful;
        }
    }

    /**
     * Writes all three code fields, so getErrorCode and isSuccessful see the same value whichever
     * protocol is active.
     */
    public void setErrorCode(int value) {
        errorCode = value;
        respCode = value;
        ret_code = value;
    }

    public int getErrorCode() {
        if (apiVersion == API_VERSION_1) {
            return ret_code;
        }

        if (isNewApi) {
            return errorCode;
        } else {
            return respCode;
        }
    }

    /**
     * While non-empty this wins over every other message source; passing null or "" restores the
     * normal lookup.
     */
    public void setMessage(String message) {
        overwriteMessage = message;
    }

    /**
     * Lookup order: the override, then the string resource mapped to the error code, then message,
     * msg, respMsg and errorMessage. Returns null if all are empty.
     */
    public String getMessage() {
        if (!TextUtils.isEmpty(overwriteMessage)) {
            return overwriteMessage;
        }

        if (messageMap != null) {
            try {
                // SparseIntArray returns 0 for unmapped codes, which counts as no mapping.
                int messageId = messageMap.get(getErrorCode());
                if (messageId != 0) {
                    return StringResources.getString2(messageId);
                }
            } catch (Exception e) {
                // ignore
            }
        }

        String message = this.message;

        if (TextUtils.isEmpty(message)) {
            message = this.msg;
        }

        if (TextUtils.isEmpty(message)) {
            message = respMsg;
        }

        if (TextUtils.isEmpty(message)) {
            message = errorMessage;
        }

        return message;
    }

    /**
     * Check whether the response is successful or not.
     *
     * @throws BaseServiceApiException This validation has failed.
     */
    protected void checkResponse(ApiResponse response) throws BaseServiceApiException {
        // A 404 gets its own type so callers can tell a missing resource from other HTTP failures.
        // Otherwise the server's message becomes the exception message.
        if (!response.success) {
            if (response.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new ResourceNotAvailableException(response.statusCode);
            }
            throw new ResponseNotSuccessfulException(response.statusCode, response.message);
        }
    }

    /**
     * Fills this object's own fields from the JSON body.
     */
    protected void parseResponse(ApiResponse response) throws Exception {
        JsonMapper.fromJson(response.message, this);
    }

    /**
     * Check whether the result codes are valid or not.
     *
     * @throws BaseServiceApiException This validation has failed.
     */
    protected void checkResult() throws BaseServiceApiException {
        // Token and SKU codes are read from respCode whatever the protocol. Any other failure is
        // judged by isSuccessful and reported with the code of the active protocol.
        if (respCode == 1401 || respCode == 401) {
            throw new TokenInvalidException(respCode, getMessage());
        } else if (respCode == 1506) {
            throw new SkuInvalidException(respCode, getMessage());
        } else if (!isSuccessful()) {
            throw new BaseServiceApiException(getErrorCode(), getMessage());
        }
    }

    protected String getString(int resId) {
        return NetworkContext.getContext().getString(resId);
    }

}
