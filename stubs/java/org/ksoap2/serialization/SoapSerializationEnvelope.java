/*
 * Stand-in for ksoap2's SoapSerializationEnvelope, the SOAP client library's envelope, because the
 * library is not served. Writes a SOAP 1.1 request around the body and reads the answer's result
 * text or fault.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapSerializationEnvelope {
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /** .NET style: the parameters are written in the operation's own namespace. */
    public boolean dotNet;
    /**
     * The version is only stored. toXml always writes the SOAP 1.1 envelope namespace, whereas
     * ksoap2 picks the envelope namespace by version.
     */
    public final int version;
    private SoapObject body;
    private Object response;
    private String fault;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    /** Sets the request body. */
    public void setOutputSoapObject(Object body) {
        this.body = (SoapObject) body;
    }

    /** The answer's result; a SOAP fault is thrown. */
    public Object getResponse() throws IOException {
        if (fault != null) {
            throw new IOException("SOAP fault: " + fault);
        }
        // The result is a plain String or null, whereas ksoap2 gives a SoapPrimitive or
        // SoapObject. A fault is thrown as a plain IOException rather than ksoap2's SoapFault.
        return response;
    }

    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:v=\"")
                .append(ENV).append("\"><v:Header /><v:Body>");
        String tag = dotNet ? body.name : "n0:" + body.name;
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(body.namespace).append("\">");
        for (Map.Entry<String, Object> property : body.properties.entrySet()) {
            if (property.getValue() == null) {
                xml.append('<').append(property.getKey()).append(" i:nil=\"true\" />");
                continue;
            }
            xml.append('<').append(property.getKey()).append('>')
                    .append(escape(String.valueOf(property.getValue())))
                    .append("</").append(property.getKey()).append('>');
        }
        return xml.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
    }

    /** Reads an answer: the text of the response element's first child, or the fault string. */
    public void parse(InputStream in) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("bad SOAP answer: " + e);
        }
        NodeList bodies = document.getElementsByTagNameNS(ENV, "Body");
        Element answer = bodies.getLength() == 0 ? null : firstElement(bodies.item(0));
        if (answer == null) {
            throw new IOException("SOAP answer without a body");
        }
        if ("Fault".equals(answer.getLocalName())) {
            NodeList text = answer.getElementsByTagName("faultstring");
            fault = text.getLength() > 0 ? text.item(0).getTextContent() : answer.getTextContent();
            return;
        }
        Element result = firstElement(answer);
        response = result == null ? null : result.getTextContent();
    }

    private static Element firstElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
