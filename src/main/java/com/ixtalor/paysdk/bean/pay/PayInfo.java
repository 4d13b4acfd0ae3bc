/*
 * Serializable pair of two Strings, both null until set; only result has a getter.
 */
package com.ixtalor.paysdk.bean.pay;

import java.io.Serializable;

/** A pay page from the server: name is the pay code, result the HTML form or URL. */
public class PayInfo implements Serializable {

    private String name;
    private String result;

    public void setName(String name) {
        this.name = name;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
