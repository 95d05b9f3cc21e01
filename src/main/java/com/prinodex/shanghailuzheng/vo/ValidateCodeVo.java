/*
 * Holds a validation code's int id and its lifetime in seconds. Both are primitives that default
 * to 0, so an unset lifetime cannot be told apart from a real value of 0.
 */
package com.prinodex.shanghailuzheng.vo;

public class ValidateCodeVo {
    private int id;
    private int validSeconds;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getValidSeconds() {
        return validSeconds;
    }

    public void setValidSeconds(int validSeconds) {
        this.validSeconds = validSeconds;
    }
}
