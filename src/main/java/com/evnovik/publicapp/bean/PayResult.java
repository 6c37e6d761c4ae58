package com.evnovik.publicapp.bean;

/**
 * Alipay's answer, e.g. resultStatus={9000};result={...};memo={...}, split into its parts.
 * Fields are cut only at a ";" followed by "key={", so a value holding ";" is kept whole.
 * Null or empty input leaves both null.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null || rawResult.isEmpty()) {
            return;
        }
        String[] parts = rawResult.split(";(?=\\w+=\\{)");
        for (String part : parts) {
            int eq = part.indexOf("={");
            if (eq < 0) {
                continue;
            }
            String key = part.substring(0, eq);
            String value = part.substring(eq + 2);
            if (value.endsWith("}")) {
                value = value.substring(0, value.length() - 1);
            }
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

}
