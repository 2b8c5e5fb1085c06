/*
 * Holds the login user, the user info, the last location and a cached brand list as plain fields
 * on the Application object, so they last as long as the process and start out null.
 */
package com.elrarix.gongkong.application;

import android.app.Application;

import com.elrarix.gongkong.bean.Brand;
import com.elrarix.gongkong.bean.Location;
import com.elrarix.gongkong.bean.User;
import com.elrarix.gongkong.bean.UserInfo;

import java.util.List;

/**
 * 应用全局状态：登录用户、用户信息、当前位置和品牌缓存，均只保存在内存中
 */
public class MyApplication extends Application {
    /**
     * 登录用户，null 表示未登录
     */
    private User user;
    private UserInfo userInfo;
    private Location location;
    private List<Brand> brands;

    public User getLoginUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Null until setBrands is called; the returned list is the stored reference.
     */
    public List<Brand> getBrands() {
        return brands;
    }

    public void setBrands(List<Brand> brands) {
        this.brands = brands;
    }
}
