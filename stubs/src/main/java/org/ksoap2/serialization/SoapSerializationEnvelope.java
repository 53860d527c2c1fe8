// Stand-in for the ksoap2 library (not served): writes the SoapObject in bodyOut as a SOAP 1.1
// request and reads the answer's body into nested SoapObject / SoapPrimitive values (bodyIn).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public String createRequest() {
        StringBuilder sb = new StringBuilder();
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(env).append("\">");
        sb.append("<v:Header /><v:Body>");
        SoapObject body = (SoapObject) bodyOut;
        if (dotNet) {
            sb.append('<').append(body.getName()).append(" xmlns=\"").append(escape(body.getNamespace()))
                    .append("\" id=\"o0\" c:root=\"1\">");
            writeProperties(sb, body);
            sb.append("</").append(body.getName()).append('>');
        } else {
            sb.append("<n0:").append(body.getName()).append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"")
                    .append(escape(body.getNamespace())).append("\">");
            writeProperties(sb, body);
            sb.append("</n0:").append(body.getName()).append('>');
        }
        return sb.append("</v:Body></v:Envelope>").toString();
    }

    private void writeProperties(StringBuilder sb, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String key = object.getPropertyName(i);
            Object value = object.getProperty(i);
            if (value == null) {
                sb.append('<').append(key).append(" i:nil=\"true\" />");
                continue;
            }
            sb.append('<').append(key);
            if (value instanceof SoapObject) {
                sb.append('>');
                writeProperties(sb, (SoapObject) value);
            } else {
                String type = typeOf(value);
                if (type != null) {
                    sb.append(" i:type=\"d:").append(type).append('"');
                }
                sb.append('>').append(escape(value.toString()));
            }
            sb.append("</").append(key).append('>');
        }
    }

    private static String typeOf(Object value) {
        if (value instanceof String) return "string";
        if (value instanceof Integer) return "int";
        if (value instanceof Long) return "long";
        if (value instanceof Boolean) return "boolean";
        if (value instanceof Double) return "double";
        if (value instanceof Float) return "float";
        return null;
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "Envelope");
        parser.nextTag();
        if ("Header".equals(parser.getName())) {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, null, "Body");
        if (parser.nextTag() == XmlPullParser.END_TAG) {
            bodyIn = null;
            return;
        }
        if ("Fault".equals(parser.getName())) {
            SoapFault fault = readFault(parser);
            bodyIn = fault;
            throw fault;
        }
        bodyIn = read(parser, true);
    }

    private Object read(XmlPullParser parser, boolean asObject) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject object = asObject ? new SoapObject(namespace, name) : null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                object.addProperty(parser.getName(), read(parser, false));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
        if (object != null) {
            return object;
        }
        return nil ? null : new SoapPrimitive(namespace, name, text.toString());
    }

    private SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        String code = null;
        String string = null;
        String actor = null;
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if ("faultcode".equals(name)) {
                code = parser.nextText();
            } else if ("faultstring".equals(name)) {
                string = parser.nextText();
            } else if ("faultactor".equals(name)) {
                actor = parser.nextText();
            } else {
                skip(parser);
            }
        }
        return new SoapFault(code, string, actor);
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
    }
}
