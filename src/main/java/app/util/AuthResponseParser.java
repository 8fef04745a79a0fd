/*
 * Stores a Tencent login reply in a session and turns Tencent UI callbacks into success or
 * failure. parseAuthToken needs access_token, expires_in and openid. ResponseCallback passes a
 * non-empty JSONObject to onJsonResponse and sends errors, cancellation and empty replies to
 * onFailure.
 */
package app.util;

import android.text.TextUtils;

import com.tencent.tauth.Tencent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public abstract class AuthResponseParser {

  public static void parseAuthToken(JSONObject jsonObject, Tencent session) {
    try {
      // A missing key makes getString throw JSONException, which is caught below, so nothing is
      // stored.
      String access_token = jsonObject.getString("access_token");
      String expires_in = jsonObject.getString("expires_in");
      String openid = jsonObject.getString("openid");
      // All three values must be non-empty before the token, the openid and the full reply are
      // saved.
      if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(
          openid)) {
        session.setAccessToken(access_token, expires_in);
        session.setOpenId(openid);
        session.saveSession(jsonObject);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static abstract class ResponseCallback implements IUiListener {

    protected abstract void onJsonResponse(JSONObject json);

    protected abstract void onFailure();

    @Override
    public void onComplete(Object response) {
      // Null or an empty object is reported to the caller as onFailure. Any other type throws
      // ClassCastException.
      if (response == null || ((JSONObject) response).length() == 0) {
        onFailure();
        return;
      }
      JSONObject json = (JSONObject) response;
      onJsonResponse(json);
    }

    @Override
    public void onError(UiError error) {
      onFailure();
    }

    @Override
    public void onCancel() {
      onFailure();
    }

    /**
     * Progress warnings call neither onJsonResponse nor onFailure.
     */
    @Override
    public void onWarning(int progress) {

    }
  }
}
