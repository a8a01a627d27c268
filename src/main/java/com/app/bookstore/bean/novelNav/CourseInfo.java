package com.app.bookstore.bean.novelNav;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖版课程信息
 */

public class CourseInfo extends BaseInfo{
    //课程id
    public int id;
    //课程命
    public String name;
    //竖版分集数据
    public List<ChapterInfo> chapterInfos=new ArrayList<>();
}
