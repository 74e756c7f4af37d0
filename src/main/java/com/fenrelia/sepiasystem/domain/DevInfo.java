/*
 * Serializable holder of five String device fields. AppInfo carries it in its pr field. Nothing is
 * validated, and the no-arg constructor leaves every field null.
 */
package com.fenrelia.sepiasystem.domain;

import java.io.Serializable;

public class DevInfo implements Serializable {
    private String uid;//终端号唯一码
    private String vip_typ;//用户级别
    private String sw;// 手机分辨率
    private String mode;//型号
    private String sdk;//手机系统

    public DevInfo() {
    }

    /**
     * All five parameters are Strings, so passing them in the wrong order still compiles. The
     * order is uid, vip_typ, sw, mode, sdk.
     */
    public DevInfo(String uid, String vip_typ, String sw, String mode, String sdk) {
        this.uid = uid;
        this.vip_typ = vip_typ;
        this.sw = sw;
        this.mode = mode;
        this.sdk = sdk;
    }

    public String getSw() {
        return sw;
    }

    public void setSw(String sw) {
        this.sw = sw;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getSdk() {
        return sdk;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVip_typ() {
        return vip_typ;
    }

    public void setVip_typ(String vip_typ) {
        this.vip_typ = vip_typ;
    }
}
