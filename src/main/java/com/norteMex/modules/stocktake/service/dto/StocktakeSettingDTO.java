/*
 * Carries the ip and maxNum setting values to editSetting as raw strings.
 */
package com.norteMex.modules.stocktake.service.dto;

public class StocktakeSettingDTO {
    //    {'ip': '20:7;21:8', 'maxNum': 6}
    private String ip;
    /**
     * maxNum is a String, so callers must parse it themselves.
     */
    private String maxNum;

    public String getIp() {
        return this.ip;
    }

    public String getMaxNum() {
        return this.maxNum;
    }

    public void setIp(final String ip) {
        this.ip = ip;
    }

    public void setMaxNum(final String maxNum) {
        this.maxNum = maxNum;
    }
}
