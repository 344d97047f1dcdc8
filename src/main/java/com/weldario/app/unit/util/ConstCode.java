/*
 * Request and result codes for the login, user-info and capture activity round trips.
 */
package com.weldario.app.unit.util;

public interface ConstCode {
    int REQ_CODE_LOGIN_PAGE = 10001;
    int RES_CODE_LOGIN_SUCCESS = 10002;

    int REQ_USER_INFO_PAGE = 10003;
    int RES_USER_LOGOUT = 10004;

    int REQ_DEFAULT_CAPTURE = 10005;
}
