package com.fenrelia.sepiasystem.domain;

public class SepiaBusInfo {

    /**
     *  type 业务类型
     */
    private String type;

    /**
     * api 业务api
     */
    private String api;

    /**
     * 请求的ip
     */
    private String ip;

    /**
     * 请求时间
     */
    private String tm;

    /**
     * 耗时
     */
    private long rsp;

    /**
     * 请求状态
     */
    private int status = 200;

    public SepiaBusInfo() {
    }

    /**
     * Leaves tm null, rsp 0 and status at its default of 200.
     */
    public SepiaBusInfo(String type, String api, String ip) {
        this.type = type;
        this.api = api;
        // ip must be non-null, because getIp(String) calls startsWith on it.
        this.ip = getIp(ip);
    }

    public SepiaBusInfo(String type, String api, String ip, String tm, long rsp, int status) {
        this.type = type;
        this.api = api;
        this.ip = getIp(ip);
        this.tm = tm;
        this.rsp = rsp;
        this.status = status;
    }

    /**
     * 去掉ip的 http:// 或 https:// 前缀和端口
     */
    private String getIp(String ip){
        String regIp = ip;
        if(ip.startsWith("http://")){
            regIp = ip.substring(7);
        }else if(ip.startsWith("https://")){
            regIp = ip.substring(8);
        }
        if(regIp.contains(":")){
            regIp = regIp.substring(0,regIp.indexOf(":"));
        }
        return regIp;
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


    /**
     * The public no-arg getIp returns the stored value. It is an overload, distinct from the
     * private normalizing getIp(String).
     */
    public String getIp() {
        return ip;
    }

    /**
     * Goes through the same normalization as the constructors, so the field always holds the
     * stripped form.
     */
    public void setIp(String ip) {
        this.ip = getIp(ip);
    }

    public String getTm() {
        return tm;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }


    public long getRsp() {
        return rsp;
    }

    public void setRsp(long rsp) {
        this.rsp = rsp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
