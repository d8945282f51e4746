/*
 * Parses the raw pay result from the Alipay SDK into its resultStatus and result values. The memo
 * part and any other key are skipped.
 */
package com.valvivo.loveread.pay.alipay;

/**
 * @description 支付宝支付结果，解析 "resultStatus={..};memo={..};result={..}"。
 * resultStatus "9000" 为成功，"8000" 为确认中，其他为失败。
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // Splits only before "key={", so a ';' inside a value stays in it.
        for (String param : rawResult.split(";(?=\\w+=\\{)")) {
            // resultStatus has to be tested before result, because "resultStatus" also starts with
            // "result" and would otherwise land in the result field.
            if (param.startsWith("resultStatus")) {
                resultStatus = getValue(param, "resultStatus");
            } else if (param.startsWith("result")) {
                result = getValue(param, "result");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // Takes the text from just after "key={" up to the last "}", so "resultStatus={9000}"
        // gives "9000".
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
