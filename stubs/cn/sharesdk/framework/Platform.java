/*
 * Plain stand-in for the ShareSDK share and sign-in service (not served). It answers as a phone
 * without the platform's app: share, authorize and showUser report onError. Only a test's call to
 * setAccount gives the platform an account; then showUser and authorize sign it in and report
 * onComplete with its user info, and share reports onComplete. Every outcome is reported later on
 * the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private HashMap<String, Object> userInfo;
    private boolean authValid;
    private PlatformActionListener listener;
    private ShareParams lastShareParams;

    Platform(String name) {
        this.name = name;
    }

    /** Gives the platform an account, as the platform's app would; for tests only. */
    public void setAccount(String userId, String token, HashMap<String, Object> userInfo) {
        db.userId = userId;
        db.token = token;
        this.userInfo = userInfo;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public ShareParams getLastShareParams() {
        return lastShareParams;
    }

    public boolean isAuthValid() {
        return authValid;
    }

    public void removeAccount(boolean removeCookie) {
        authValid = false;
    }

    /**
     * Does nothing here; in ShareSDK, passing true turns off sign-in through the platform's app
     * and uses web authorization instead.
     */
    public void SSOSetting(boolean disableSSO) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        signIn(ACTION_AUTHORIZING);
    }

    /**
     * The account argument is ignored, so this always reports the set account's info; ShareSDK
     * fetches the named user's info when account is not null.
     */
    public void showUser(String account) {
        signIn(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        lastShareParams = params;
        report(ACTION_SHARE, new HashMap<>());
    }

    private void signIn(int action) {
        report(action, userInfo == null ? null : new HashMap<>(userInfo));
    }

    private void report(int action, HashMap<String, Object> info) {
        boolean hasAccount = userInfo != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (hasAccount && action != ACTION_SHARE) authValid = true;
            if (listener == null) return;
            if (hasAccount) listener.onComplete(this, action, info);
            else listener.onError(this, action, new IllegalStateException(name + " is not installed"));
        });
    }

    public static class PlatformDb {
        private String userId;
        private String token;

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }
    }

    public static class ShareParams {
        public final HashMap<String, Object> values = new HashMap<>();

        public void setWxUserName(String wxUserName) {
            values.put("wxUserName", wxUserName);
        }

        public void setWxPath(String wxPath) {
            values.put("wxPath", wxPath);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public String getText() {
            return (String) values.get("text");
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public String getUrl() {
            return (String) values.get("url");
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }
    }
}
