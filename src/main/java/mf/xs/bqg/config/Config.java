/*
 * Static constants only, shared app-wide: the app name and Umeng key.
 */
package mf.xs.bqg.config;

public class Config {

    public static final String APP_NAME = "笔趣说阁免费小说";
    //Umeng key
    public static final String UMENG_KEY = "YOUR_UMENG_APP_KEY";
}
