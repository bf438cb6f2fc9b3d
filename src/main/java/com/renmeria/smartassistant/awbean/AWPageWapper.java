package com.renmeria.smartassistant.awbean;

import java.util.List;

/**
 * 分页的设备列表
 */
public class AWPageWapper {
    public List<AWDevice> list;
}
