/*
 * Holds one section's name, id, chapter and section indexes, selection flag and download marker,
 * and can produce a field-by-field copy of itself.
 */
package com.app.bookstore.bean.novelNav;

/**
 * 集数段数
 */

public class SectionInfo extends BaseInfo implements Cloneable {

    public String name;//分段名
    //    分段集数索引
    public int chapterIndex;
    //分段的id
    public  String sectionId;
    //当前的segmentIndex
    public int sectionIndex;
    //判断当前分段是否被选中
    public boolean haveSelect;
    //分段下载标识
    public int havedownload;

    @Override
    public Object clone() {
        //首先克隆基本数据类型，否则基础数据不能复制，方法是：调用object父类的clone方法
        SectionInfo o=null;
        try {
            // Object.clone copies every field; the String fields end up shared by both objects
            // rather than duplicated.
            o=(SectionInfo)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Null is returned only if the super call throws, which implementing Cloneable rules out.
        return o;
    }
}
