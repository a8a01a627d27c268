/*
 * Stores the reader's settings in the private SharedPreferences file "config": page-turn mode,
 * background, typeface, font size, night mode, brightness, line spacing and two on/off modes. The
 * class is a singleton. createConfig must run first, because getInstance only returns the stored
 * instance and gives null before that. The typeface, font size and brightness are cached in fields
 * once read, and their setters update the cache as well as the file. Every other getter reads the
 * file on each call. Each setter writes through commit, which blocks until the value is saved.
 */
package com.app.bookstore.weight.readPage.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.app.bookstore.R;
import com.app.bookstore.util.DpUtil;

public class Config {

    /**
     * getTypeface(String) compares a path against this value and returns Typeface.DEFAULT instead
     * of loading an asset.
     */
    public static final String FONTTYPE_DEFAULT = "";
    /**
     * An asset path used whenever no typeface path has been stored.
     */
    public static final String FONTTYPE_QIHEI = "font/qihei.ttf";//default

    public static final int BOOK_BG_DEFAULT = 0;
    public static final int BOOK_BG_1 = 1;
    public static final int BOOK_BG_2 = 2;
    public static final int BOOK_BG_3 = 3;


    /**
     * getPageMode returns PAGE_MODE_SIMULATION when no mode has been saved.
     */
    public static final int PAGE_MODE_SIMULATION = 0;
    public static final int PAGE_MODE_COVER = 1;
    public static final int PAGE_MODE_SLIDE = 2;
    public static final int PAGE_MODE_NONE = 3;


    /**
     * Assigned only by createConfig; stays null until then.
     */
    private static Config config;

    private static final String SP_NAME = "config";
    private static final String PAGE_MODE_KEY = "pagemode";
    private static final String BOOK_BG_KEY = "bookbg";

    private static final String FONT_TYPE_KEY = "fonttype";
    private static final String FONT_SIZE_KEY = "fontsize";
    private static final String NIGHT_KEY = "night";
    private static final String SYSTEM_LIGHT_KEY = "systemlight";
    private static final String LIGHT_KEY = "light";
    private static final String LINE_SPACE_KEY = "linespace";
    private static final String VOICE_PAGE_MODE_KEY = "voicepagemode";
    private static final String TOOL_PAGE_MODE_KEY = "toolpagemode";
    private SharedPreferences sp;
    private Context mContext;

    private Typeface typeface;
    private int mFontSize = 0;
    private float light = 0f;

    private int bookBG;

    /**
     * Keeps the application context, not the one passed in, so the singleton holds no
     * shorter-lived context.
     */
    private Config(Context context){
        this.mContext = context.getApplicationContext();
        this.sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized Config getInstance() {
        return config;
    }

    /**
     * Only the first call uses its context; later calls return the existing instance unchanged.
     */
    public static synchronized Config createConfig(Context context){
        if(config == null) config = new Config(context);
        return config;
    }

    //获取翻页模式
    public int getPageMode(){
        return sp.getInt(PAGE_MODE_KEY,PAGE_MODE_SIMULATION);
    }

    public void setPageMode(int pageMode){
        sp.edit().putInt(PAGE_MODE_KEY, pageMode).commit();
    }

    //获取背景id
    public int getBookBgType(){
        return sp.getInt(BOOK_BG_KEY,BOOK_BG_DEFAULT);
    }

    public void setBookBg(int bookBgType){
        sp.edit().putInt(BOOK_BG_KEY,bookBgType).commit();
    }

    //获取字体种类

    public Typeface getTypeface(){
        // Loads once from the stored path; after that, only setTypeface changes the cached value.
        if(typeface == null)
             typeface = getTypeface(sp.getString(FONT_TYPE_KEY,FONTTYPE_QIHEI));
            
        return typeface;
    }
    public String getTypefacePath(){
    	return sp.getString(FONT_TYPE_KEY,FONTTYPE_QIHEI);
    }
    /**
     * A null path throws NullPointerException from equals; a path naming no asset makes
     * createFromAsset fail.
     */
    public Typeface getTypeface(String typefacePath){
        if(typefacePath.equals(FONTTYPE_DEFAULT))
            return Typeface.DEFAULT;
        else
            return Typeface.createFromAsset(mContext.getAssets(),typefacePath);
    }

    public void setTypeface(String typefacePath){
        // The typeface is built before the path is saved, so if loading throws, the stored
        // preference stays as it was.
        this.typeface = getTypeface(typefacePath);
        sp.edit().putString(FONT_TYPE_KEY,typefacePath).commit();
    }

    //获取字体大小尺寸

    public int getFontSize(){
        // Zero marks "not loaded", so a stored or set size of 0 makes each call read the file
        // again. The default is 20sp converted to pixels for the current display.
        if (mFontSize == 0)
            mFontSize = sp.getInt(FONT_SIZE_KEY,DpUtil.sp2px(mContext,20f));
        return mFontSize;
    }
    public void setFontSize(int fontSize){
        mFontSize = fontSize;
        sp.edit().putInt(FONT_SIZE_KEY,fontSize).commit();
    }
    
    public boolean getDayOrNight(){
    	return sp.getBoolean(NIGHT_KEY, false);
    			
    }
    public void setDayOrNight(boolean isNight){
    	sp.edit().putBoolean(NIGHT_KEY, isNight).commit();
    }
    public Boolean isSystemLight(){
    	return sp.getBoolean(SYSTEM_LIGHT_KEY, true);
    }
    public void setSystemLight(Boolean isSystemLight){
    	sp.edit().putBoolean(SYSTEM_LIGHT_KEY, isSystemLight).commit();
    }
    /**
     * Works like the font size: 0f marks "not loaded", and the default brightness is 0.1f.
     */
    public float getLight(){
    	if(this.light == 0f){
    		this.light = sp.getFloat(LIGHT_KEY, 0.1f);
    	}
    	return light;
    }
    public void setLight(float light){
    	this.light = light;
        sp.edit().putFloat(LIGHT_KEY, light).commit();
    }

    public void setNightMode(boolean isNight){
        setDayOrNight(isNight);
    }

    /**
     * Line spacing in px; by default the reading_line_spacing dimension.
     */
    public float getLineSpace(){
        // The resource dimension is looked up on every call, even when a stored value exists.
        return sp.getFloat(LINE_SPACE_KEY, mContext.getResources().getDimension(R.dimen.reading_line_spacing));
    }
    public void setLineSpace(float lineSpace){
        sp.edit().putFloat(LINE_SPACE_KEY, lineSpace).commit();
    }

    /**
     * Volume-key paging: 2 on, 1 off (the default).
     */
    public int getVoicePageMode(){
        return sp.getInt(VOICE_PAGE_MODE_KEY, 1);
    }
    public void setVoicePageMode(int mode){
        sp.edit().putInt(VOICE_PAGE_MODE_KEY, mode).commit();
    }

    /**
     * Left-hand mode: 2 on, 1 off (the default).
     */
    public int getToolPageMode(){
        return sp.getInt(TOOL_PAGE_MODE_KEY, 1);
    }
    public void setToolPageMode(int mode){
        sp.edit().putInt(TOOL_PAGE_MODE_KEY, mode).commit();
    }
}
