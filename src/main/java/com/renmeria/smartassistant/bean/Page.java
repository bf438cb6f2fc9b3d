/*
 * Paging request values; createDefult gives page number 1 with twenty entries per page.
 */
package com.renmeria.smartassistant.bean;

/**
 * 分页参数
 */
public class Page {
    public int pageNum;
    public int pageSize;

    public static Page createDefult() {
        Page page = new Page();
        page.pageNum = 1;
        page.pageSize = 20;
        return page;
    }
}
