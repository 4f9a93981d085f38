/*
 * Carries the settings of one push notification: display type, title and text,
 * vibrate/lights/sound switches, what a tap opens, user data, and a localization key with its
 * arguments. Both constructors set the same defaults: all three switches on, openType GO_APP,
 * empty strings and empty collections. The two-argument one also fills title and content. Fields
 * then change through plain setters that check nothing against the constant sets.
 */
package com.galbetia.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ACNotification {
    //openType取值
    public static final long GO_APP = 0x00000000L;
    public static final long GO_URL = 0x00000001L;
    public static final long GO_ACTIVITY = 0x00000002L;
    public static final long GO_CUSTOM = 0x00000003L;

    //displayType取值
    public static final long NOTIFICATION = 0x00000000L;
    public static final long MESSAGE = 0x00000001L;

    //类型
    private long displayType;
    //标题
    private String title;
    //内容
    private String content;
    //震动
    private boolean vibrate;
    //亮灯
    private boolean lights;
    //铃声
    private boolean sound;
    //点击后打开的种类
    private long openType;
    //打开类型为GO_URL时配置的url
    private String url;
    //打开类型为GO_ACTIVITY时配置的activity
    private String activity;
    //用户自定义数据
    private Map<String, String> userData;
    //在国际化语言中的匹配"键"
    private String locKey;
    //"键"对应的格式化使用的参数列表
    private List<String> locArgs;

    public ACNotification() {
        // Strings start empty rather than null, so toString prints '' for unset text.
        title = "";
        content = "";
        vibrate = true;
        lights = true;
        sound = true;
        openType = GO_APP;
        url = "";
        activity = "";
        userData = new HashMap<>();
        locKey = "";
        locArgs = new ArrayList<>();
    }

    public ACNotification(String title, String content) {
        displayType = NOTIFICATION;
        this.title = title;
        this.content = content;
        vibrate = true;
        lights = true;
        sound = true;
        openType = GO_APP;
        url = "";
        activity = "";
        userData = new HashMap<>();
        locKey = "";
        locArgs = new ArrayList<>();
    }

    public void setDisplayType(long displayType) {
        this.displayType = displayType;
    }

    public long getDisplayType() {
        return this.displayType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public void setVibrate(boolean status) {
        vibrate = status;
    }

    public boolean getVibrate() {
        return this.vibrate;
    }

    public void setLights(boolean status) {
        lights = status;
    }

    public boolean getLights() {
        return this.lights;
    }

    public void setSound(boolean status) {
        sound = status;
    }

    public boolean getSound() {
        return this.sound;
    }

    public void setOpenType(long openType) {
        this.openType = openType;
    }

    public long getOpenType() {
        return this.openType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getActivity() {
        return this.activity;
    }

    /**
     * Backed by a HashMap, so a repeated key replaces the earlier value.
     */
    public void putUserData(String key,String value) {
        this.userData.put(key, value);
    }

    /**
     * Returns the live map, so changes made by the caller alter this notification.
     */
    public Map<String, String> getUserData() {
        return this.userData;
    }

    public void setLocKey(String locKey) {
        this.locKey = locKey;
    }

    public String getLocKey() {
        return this.locKey;
    }

    public void putLocArgs(String arg) {
        this.locArgs.add(arg);
    }

    /**
     * Returns the live list; callers can add arguments without putLocArgs.
     */
    public List<String> getLocArgs() {
        return this.locArgs;
    }

    @Override
    public String toString() {
        // Joins the arguments with "_", so ["a", "b"] prints as a_b. locKey and the joined
        // arguments are printed without quotes, unlike title.
        String strLocArgs = new String();
        for(int i =0; i < locArgs.size(); i++) {
            strLocArgs = strLocArgs + locArgs.get(i);
            if(i < locArgs.size() - 1)
                strLocArgs = strLocArgs + "_";
        }
        return "ACNotification{" +
                "displayType=" + displayType +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", vibrate=" + vibrate +
                ", lights=" + lights +
                ", sound=" + sound +
                ", openType=" + openType +
                ", url='" + url + '\'' +
                ", activity='" + activity + '\'' +
                ", userData=" + userData +
                ", locKey=" + locKey +
                ", locArgs=" + strLocArgs +
                '}';
    }
}
