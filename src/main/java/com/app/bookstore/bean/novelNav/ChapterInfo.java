/*
 * Holds one chapter's name, its list of sections, a selection flag, its position, and whether the
 * chapter is downloaded.
 */
package com.app.bookstore.bean.novelNav;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节信息
 */

public class ChapterInfo extends BaseInfo{



    public String name;//分集名
    //分段列表
    public List<SectionInfo> sectionInfos=new ArrayList<>();
    //判断当前课程是否被选中
    public boolean haveSelect;
    //当前章节位置
    public int chapterIndex;
    //分章节是否下载
    public boolean havedownload;
}
