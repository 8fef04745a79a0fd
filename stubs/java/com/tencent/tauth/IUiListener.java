// Small stand-in for the QQ sign-in service's listener, written for this project (the service itself is not available).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
