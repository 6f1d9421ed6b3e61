/*
 * Pairs an integer instruction code with an optional untyped parameter. The no-arg constructor
 * leaves code 0 and object null; the one-argument constructor sets only the code.
 */
package com.jieli.jlAI.bean;

/**
 * 指令：code 为指令码，object 为指令参数
 */
public class Instruction {
    private int code;
    private Object object;

    public Instruction() {
    }

    public Instruction(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "Instruction{code=" + code + ", object=" + object + "}";
    }
}
