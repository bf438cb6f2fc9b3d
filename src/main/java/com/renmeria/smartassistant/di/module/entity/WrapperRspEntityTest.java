/*
 * Generic server reply wrapper; isOk is true only when code is exactly "Success", so a null code
 * counts as failure.
 */
package com.renmeria.smartassistant.di.module.entity;

/**
 * 服务器返回数据的包装
 */
public class WrapperRspEntityTest<T> {
    public String action;
    public String code;
    public T data;

    public boolean isOk() {
        return "Success".equals(code);
    }
}
