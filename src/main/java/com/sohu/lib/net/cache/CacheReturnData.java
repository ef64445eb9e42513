/*
 * Result of a cache lookup: success says whether data can be used instead of a network fetch, and
 * data holds either a NetworkResponse from DefaultCache or a decoded Bitmap from ImageCache.
 */
package com.sohu.lib.net.cache;

import com.sohu.lib.net.util.ErrorType;

public class CacheReturnData {

    private Object    data;
    /**
     * Stays true for DefaultCache results; ImageCache sets it false because its data is a Bitmap
     * rather than the raw response.
     */
    private boolean   originalData = true;
    private boolean   success;

    private ErrorType errorType;

    public Object getData() {

        return data;
    }

    public ErrorType getErrorType() {

        return errorType;
    }

    public boolean isOriginalData() {

        return originalData;
    }

    public boolean isSuccess() {

        return success;
    }

    /**
     * @param data the data to set
     */
    public void setData(Object data) {

        this.data = data;
    }

    /**
     * @param error the error to set
     */
    public void setErrorType(ErrorType error) {

        errorType = error;
    }

    /**
     * @param originalData the originalData to set
     */
    public void setOriginalData(boolean originalData) {

        this.originalData = originalData;
    }

    /**
     * @param success the success to set
     */
    public void setSuccess(boolean success) {

        this.success = success;
    }
}
