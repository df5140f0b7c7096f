/*
 * Plain holder for app update information: version text, change notes, a download URL, a
 * check-mode code and the version names flagged as buggy.
 */
package com.soldalin.miss.model;

import java.util.ArrayList;

public class AppPackageModel {

    public String title;            //版本号
    public String versionName;      //版本更新内容
    public String des;              //更新说明
    public String repair;           //修复说明
    public int select;              //检查更新方式（-1:不检查，0：手动检查，1：自动检查）
    public String url;              //下载链接
    public ArrayList<String> bugVersionName;    //有bug的version
}
