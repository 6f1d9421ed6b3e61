/*
 * A getter and setter pair that switches navigation handling on or off.
 */
package com.jieli.jlAI.interfaces;

/**
 * 功能开关
 */
public interface IEnableConfigFunc {

    boolean isNaviEnable();

    void setNaviEnable(boolean enable);
}
