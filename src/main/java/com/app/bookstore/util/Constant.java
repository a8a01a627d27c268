/*
 * Holds the server base address and the endpoint URLs built from it, all computed once when the
 * class is first loaded.
 */
package com.app.bookstore.util;

/**
 * The book server's addresses. Callers append the query string ("?userId=...").
 * The server's base is a setting: the system property "bookstore.server", by default this machine.
 */
public class Constant {

    /**
     * Read only when the class initializes, so the property must be set before anything first
     * touches Constant. The default ends in a slash, and every path below is appended without a
     * separator, so a custom value must also end in one.
     */
    public static final String HOST = System.getProperty("bookstore.server", "http://localhost:8089/");

    /**
     * Each endpoint is HOST followed by a fixed path, and all of them share the base chosen above.
     */
    public static final String UPDATEINFO = HOST + "app/updateInfo";
    public static final String TOURIST = HOST + "user/tourist";
    public static final String PHONELOGIN = HOST + "user/phoneLogin";
    public static final String PHONERESIGER = HOST + "user/phoneRegister";
    public static final String UPDATEFAVORITE = HOST + "user/updateFavorite";
    public static final String FEEDBACK = HOST + "user/feedback";
    public static final String GETREADTIME = HOST + "user/getReadTime";
    /**
     * ReadTimeService calls this with userId, novelId and time, the time in whole seconds.
     */
    public static final String SENDREADTIME = HOST + "user/sendReadTime";
    public static final String FIND = HOST + "novel/find";
    public static final String FINFMORE = HOST + "novel/findMore";
    public static final String RANK = HOST + "novel/rank";
    public static final String SELECT = HOST + "novel/select";
    public static final String SELECTMORE = HOST + "novel/selectMore";
    public static final String NOVELMORE = HOST + "novel/novelMore";
    public static final String SEARCHOPTION = HOST + "search/option";
    public static final String SEARCH = HOST + "search/search";
    public static final String CLEARSEARCHHISTORY = HOST + "search/clearHistory";
    public static final String NOVEDETAIL = HOST + "novel/detail";
    public static final String NOVELCHAPTER = HOST + "novel/chapter";
    public static final String NOVEREAD = HOST + "novel/read";
    public static final String ADDNOVEL = HOST + "shelf/add";
    public static final String DELBOOKSHELF = HOST + "shelf/delete";
    public static final String MYBOOKSHELF = HOST + "shelf/my";
    public static final String NOVEHISTORY = HOST + "history/list";
    public static final String CLEARNOVELHISTORY = HOST + "history/clear";
}
