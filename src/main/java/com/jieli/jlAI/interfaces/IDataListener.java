/*
 * A generic asynchronous callback: onSuccess carries the value, and onError carries a numeric code
 * and a message.
 */
package com.jieli.jlAI.interfaces;

/**
 * 数据回调
 */
public interface IDataListener<T> {

    void onSuccess(T t);

    void onError(int code, String message);
}
