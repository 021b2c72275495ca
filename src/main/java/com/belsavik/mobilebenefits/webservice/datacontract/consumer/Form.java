/*
 * Collects name and value pairs in insertion order and turns them into a URL-encoded body as UTF-8
 * bytes.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import android.net.Uri;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A filled-out screen, posted to the service as URL-encoded fields.
 */
public class Form implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Keeps insertion order, so the body lists fields in the order they were put.
     */
    public final LinkedHashMap<String, String> fields = new LinkedHashMap<>();

    public byte[] toByteArray() {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Ampersands go only between pairs: fields a=1 and b=2 give "a=1&b=2", and no fields
            // give an empty array.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(Uri.encode(field.getKey())).append('=').append(Uri.encode(field.getValue()));
        }
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }
}
