/*
 * Serializable record of one request: type, api, ip, tm, rsp and status. Values are stored exactly
 * as given, with no parsing or checking.
 */
package com.fenrelia.sepiasystem.domain;

import java.io.Serializable;

public class BusEvtsInfo implements Serializable{

    private String type;//业务类型
    private String api;//请求的api
    private String ip;//请求的地址
    private String tm;//请求的时间
    private long rsp;//请求的响应时间
    private int status; //状态 http 请求的状态

    /**
     * Leaves rsp and status at 0, whereas SepiaBusInfo starts status at 200.
     */
    public BusEvtsInfo() {
    }

    /**
     * ip is kept unchanged here. Unlike SepiaBusInfo, no scheme prefix or port is stripped, so
     * callers must pass it in whatever form they want stored.
     */
    public BusEvtsInfo(String type, String api, String ip, String tm, long rsp, int status) {
        this.type = type;
        this.api = api;
        this.ip = ip;
        this.tm = tm;
        this.rsp = rsp;
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getTm() {
        return tm;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }


    public void setRsp(long rsp) {
        this.rsp = rsp;
    }

    public long getRsp() {
        return rsp;
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


}
