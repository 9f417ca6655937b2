/*
 * Stand-in for the SOAP client library's request object (ksoap2's SoapObject), which
 * ErpWebServiceClient calls under this name; the library is not served. Holds the operation's
 * namespace, name and parameters in order.
 */
package org.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class h {
    public final String namespace;
    public final String name;
    public final Map<String, Object> properties = new LinkedHashMap<>();

    public h(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a parameter (addProperty). */
    public h b(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            text.append(property.getKey()).append('=').append(property.getValue()).append("; ");
        }
        return text.append('}').toString();
    }
}
