/*
 * Callbacks for UID update results and push token upload outcomes.
 */
package com.valsaro.push.deviceinfo;

public interface OnUidChangeListener {
    void updateSuccess(String uid);

    void updateFail(UidUpdateFailState uidUpdateFailState);

    void uploadSuccess(String pushToken);

    void uploadError();

    void uploadCancel();
}
