/*
 * Error code, message and data string for a JSON reply, fixed in the constructor. There are no
 * setters, so each different result needs a new instance.
 */
package cn.com.qj.bff.core.bean;

/**
 * 拦截时返回给 JSON 请求的结果
 */
public class HtmlJsonReBean {

    private String errCode;
    private String errMsg;
    private String dataObj;

    public HtmlJsonReBean(String errCode, String errMsg, String dataObj) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.dataObj = dataObj;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getDataObj() {
        return dataObj;
    }
}
