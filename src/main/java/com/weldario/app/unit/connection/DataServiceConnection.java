/*
 * Passes no fragment up, so a connection of this kind only logs the user in to the data service
 * and never calls doData.
 */
package com.weldario.app.unit.connection;

import com.weldario.mark.model.entity.UserInfo;

/**
 * 从桌面快捷方式直接打开编辑页时与 DataService 的连接：连上后把当前用户登录到服务里，
 * 使服务能为该用户同步新写的内容（没有要检查数据的页面）。
 */
public class DataServiceConnection extends DataCheckConnectionNote {

    public DataServiceConnection(UserInfo userInfo) {
        super(userInfo, null);
    }
}
