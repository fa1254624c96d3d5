/*
 * Builds request XML strings by concatenation. getHeader opens root and writes msg_name plus empty
 * transactionid and timestamp elements. Each request method then appends a body holding its own
 * fields and closes body and root.
 */
package com.valrevia.ec.citizencard.util;

public class XmlUtil {
    /**
     * Example: getRealName("m", "X") gives the header with msg_name m, followed by
     * <body><identitycardno>X</identitycardno></body></root>.
     */
    public static String getRealName(String msg_name, String identitycardno) {
        StringBuilder sb = new StringBuilder();
        sb.append(getHeader(msg_name));
        sb.append("<body>");
        sb.append("<identitycardno>");
        sb.append(identitycardno).append("</identitycardno>");
        sb.append("</body>");
        sb.append("</root>");
        return sb.toString();

    }

    public static String getWeather(String msg_name, String location) {
        StringBuilder sb = new StringBuilder();
        sb.append(getHeader(msg_name));
        sb.append("<body>");
        sb.append("<location>");
        sb.append(location).append("</location>");
        sb.append("</body>");
        sb.append("</root>");
        return sb.toString();
    }

    /**
     * Returns an unclosed prefix: root is left open, and the caller must close it after writing
     * its body.
     */
    public static String getHeader(String msg_name) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<root>");
        sb.append("<msg_name>");
        sb.append(msg_name).append("</msg_name>");
        sb.append("<transactionid></transactionid>");
        sb.append("<timestamp></timestamp>");
        return sb.toString();
    }

    /**
     * StringBuilder writes the ints in decimal. For example, pagesize 10 and pageno 1 give
     * <pagesize>10</pagesize><pageno>1</pageno>.
     */
    public static String getLatestNewsString(String msgName, String isNew, int pagesize, int pageno){
        StringBuilder sb = new StringBuilder();
        sb.append(getHeader(msgName));
        sb.append("<body>");
        sb.append("<isnew>").append(isNew).append("</isnew>");
        sb.append("<pagesize>").append(pagesize).append("</pagesize>");
        sb.append("<pageno>").append(pageno).append("</pageno>");
        sb.append("</body>").append("</root>");
        return sb.toString();
    }

}
