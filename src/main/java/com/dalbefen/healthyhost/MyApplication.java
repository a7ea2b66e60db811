package com.dalbefen.healthyhost;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's process-wide state: the subscription result, the current tab, the dialog flags and
 * the file the camera writes to. It starts the image libraries the screens use.
 */
public class MyApplication extends Application {

    private static MyApplication m_application;

    /** Path of the file handed to the camera by AppUtils.captureImageRequest. */
    public String fileUriString;

    private boolean m_userSubscribed = false;
    private boolean m_subsCheckedSuccessfully = false;
    private boolean m_showSubscriptionDialog = false;
    private boolean m_notifyClick = false;
    private int m_currentTab = 0;
    private String m_dialogEveryTime;

    public static MyApplication getApplication() {
        return m_application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        m_application = this;
        Fresco.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public boolean isUserSubscribed() { return m_userSubscribed; }
    public void setUserSubscribed(boolean subscribed) { m_userSubscribed = subscribed; }

    public boolean isSubs_checked_successfully() { return m_subsCheckedSuccessfully; }
    public void setSubs_checked_successfully(boolean checked) { m_subsCheckedSuccessfully = checked; }

    public void setShowSubscriptionDialog(boolean show) { m_showSubscriptionDialog = show; }

    public boolean isNotify_click() { return m_notifyClick; }
    public void setNotify_click(boolean notifyClick) { m_notifyClick = notifyClick; }

    public int getCurrentTab() { return m_currentTab; }
    public void setCurrentTab(int tab) { m_currentTab = tab; }

    /** "" lets the feed show the congratulations dialog once; it then stores "seen". */
    public String getDIALOG_EVERY_TIME() { return m_dialogEveryTime; }
    public void setDIALOG_EVERY_TIME(String value) { m_dialogEveryTime = value; }
}
