/*
 * Builds request messages as XML strings for payment, payment status, refund and refund query.
 * Each builder starts from getHeader, which writes the declaration, opens root, and adds msgname
 * plus empty transactionid and timestamp elements. The builder then appends a body with one
 * element per argument and closes body and root. Arguments are inserted verbatim without escaping,
 * so a value containing < or & alters the markup, and a null argument is written as the text null.
 */
package wap.paysdk.util;

public class XmlUtil {


    /**
     * 支付
     */

    public static String getPay(String msgname, String orderAmt,
                                String merchOrderNo, String orderSubject, String orderRemark, String merchNo,
                                String payChannel, String notifyUrl, String signature) {

        StringBuilder xml = new StringBuilder();

        String header = getHeader(msgname);
        xml.append(header);
        // Element order follows the parameter order, and the signature element comes last in every
        // message.
        xml.append("<body>");
        xml.append("<orderAmt>");
        xml.append(orderAmt).append("</orderAmt>");
        xml.append("<merchOrderNo>");
        xml.append(merchOrderNo).append("</merchOrderNo>");
        xml.append("<orderSubject>");
        xml.append(orderSubject).append("</orderSubject>");
        xml.append("<orderRemark>");
        xml.append(orderRemark).append("</orderRemark>");
        xml.append("<merchNo>");
        xml.append(merchNo).append("</merchNo>");
        xml.append("<payChannel>");
        xml.append(payChannel).append("</payChannel>");
        xml.append("<notifyUrl>");
        xml.append(notifyUrl).append("</notifyUrl>");
        xml.append("<signature>");
        xml.append(signature).append("</signature>");
        xml.append("</body>");
        // Closes the root element left open by getHeader.
        xml.append("</root>");

        return xml.toString();
    }

    public static String getPayStatus(String msgname, String merchOrderNo,
                                      String orderSubject, String orderRemark, String merchNo, String signature) {

        // Same layout as getPay, minus orderAmt, payChannel and notifyUrl.
        StringBuilder xml = new StringBuilder();

        String header = getHeader(msgname);
        xml.append(header);
        xml.append("<body>");
        xml.append("<merchOrderNo>");
        xml.append(merchOrderNo).append("</merchOrderNo>");
        xml.append("<orderSubject>");
        xml.append(orderSubject).append("</orderSubject>");
        xml.append("<orderRemark>");
        xml.append(orderRemark).append("</orderRemark>");
        xml.append("<merchNo>");
        xml.append(merchNo).append("</merchNo>");
        xml.append("<signature>");
        xml.append(signature).append("</signature>");
        xml.append("</body>");
        // Without this closing tag the message would end with root unclosed.
        xml.append("</root>");

        return xml.toString();
    }

    /**
     * 退款
     * @param msgname
     * @param orderAmt
     * @param originalOrderNo
     * @param refundOrderNo
     * @param merchNo
     * @param signature
     * @return
     */
    public static String getRefund(String msgname, String orderAmt,
                                   String originalOrderNo, String refundOrderNo, String merchNo, String signature) {

        // The refund body carries orderAmt together with both originalOrderNo and refundOrderNo.
        StringBuilder xml = new StringBuilder();

        String header = getHeader(msgname);
        xml.append(header);
        xml.append("<body>");
        xml.append("<orderAmt>");
        xml.append(orderAmt).append("</orderAmt>");
        xml.append("<originalOrderNo>");
        xml.append(originalOrderNo).append("</originalOrderNo>");
        xml.append("<refundOrderNo>");
        xml.append(refundOrderNo).append("</refundOrderNo>");
        xml.append("<merchNo>");
        xml.append(merchNo).append("</merchNo>");
        xml.append("<signature>");
        xml.append(signature).append("</signature>");
        xml.append("</body>");
        xml.append("</root>");

        return xml.toString();
    }

    /**
     * 退款查询
     * @param msgname
     * @param refundOrderNo
     * @param merchNo
     * @param signature
     * @return
     */
    public static String getQueryRefund(String msgname, String refundOrderNo,
                                        String merchNo, String signature) {

        // The query body holds only refundOrderNo and merchNo before the signature.
        StringBuilder xml = new StringBuilder();

        String header = getHeader(msgname);
        xml.append(header);
        xml.append("<body>");
        xml.append("<refundOrderNo>");
        xml.append(refundOrderNo).append("</refundOrderNo>");
        xml.append("<merchNo>");
        xml.append(merchNo).append("</merchNo>");
        xml.append("<signature>");
        xml.append(signature).append("</signature>");
        xml.append("</body>");
        xml.append("</root>");

        return xml.toString();
    }

    /**
     * Returns only the opening of a message. It is not well-formed on its own, because root stays
     * open until a builder appends the closing tag.
     */
    public static String getHeader(String msgname) {

        StringBuilder xml = new StringBuilder();

        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<root>");
        xml.append("<msgname>");
        xml.append(msgname).append("</msgname>");
        // transactionid and timestamp are always written empty, and no parameter fills them.
        xml.append("<transactionid></transactionid>");
        xml.append("<timestamp></timestamp>");
        return xml.toString();
    }
}
