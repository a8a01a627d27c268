package com.app.bookstore.bean.novelNav;

import java.io.Serializable;

/**
 * 数据基本信息
 */

public class BaseInfo implements Serializable {


}
