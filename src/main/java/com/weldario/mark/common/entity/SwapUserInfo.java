/*
 * Serializable value holder; both user fields start out empty.
 */
package com.weldario.mark.common.entity;

import java.io.Serializable;

/**
 * 切换用户时从哪个用户切到哪个用户
 */
public class SwapUserInfo implements Serializable {

    public String fromUser = "";
    public String toUser = "";
    public boolean isToUserNewReg;
}
