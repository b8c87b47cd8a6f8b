// Stand-in for the GoogleDirection library's Info: Gson model of a {value, text} pair (metres or seconds, and its
// words). The value is kept as the JSON gives it, as text, so a whole or a decimal number both read.
package com.akexorcist.googledirection.model;

import com.google.gson.annotations.SerializedName;

public class Info {
    @SerializedName("value")
    private String value;
    @SerializedName("text")
    private String text;

    public String getValue() { return value; }

    public String getText() { return text; }
}
