/*
 * Holds an installed app's package name, version name and version code, each read and written
 * through its own getter and setter with no checks; the version code is 0 until set.
 */
package com.dallator.tvbutler;

public class LocaleAppInfo{

    private String mLocalPackageName;
    private String mLocalVersionName;
    private int mLocalVersionCode;

    public String getLocalPackageName() {
        return mLocalPackageName;
    }
    public void setLocalPackageName(String mLocalPackageName) {
        this.mLocalPackageName = mLocalPackageName;
    }
    public String getLocalVersionName() {
        return mLocalVersionName;
    }
    public void setLocalVersionName(String mLocalVersionName) {
        this.mLocalVersionName = mLocalVersionName;
    }
    public int getLocalVersionCode() {
        return mLocalVersionCode;
    }
    public void setLocalVersionCode(int mLocalVersionCode) {
        this.mLocalVersionCode = mLocalVersionCode;
    }

}
