/*
 * Holds two shared string constants: a base URL prefix and a web key.
 */
package com.elrarix.gongkong.util;

/**配置类
 * 常用常量
 */
public class Config {

    public static final String  PREFIX="http://app.example";
    public static final String WEB_KEY = "YOUR_WEB_KEY";

}
