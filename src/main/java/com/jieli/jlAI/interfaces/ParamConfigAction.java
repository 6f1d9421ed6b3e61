/*
 * Lets an engine expose its parameter set as a Config and replace it.
 */
package com.jieli.jlAI.interfaces;

/**
 * 参数设置
 */
public interface ParamConfigAction {

    void setParams(Config params);

    Config getParams();
}
