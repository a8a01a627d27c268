package com.app.bookstore.bean;

import java.util.List;

/**
 * One section of the select page (SELECT "ms"): eid picks its layout and is the key of its "more" list.
 */
public class SelectBean {
    private String eid;
    private String name;
    private List<SelectChildrenBean> ns;

    public String getEid() {
        return eid;
    }

    public String getName() {
        return name;
    }

    public List<SelectChildrenBean> getNs() {
        return ns;
    }
}
