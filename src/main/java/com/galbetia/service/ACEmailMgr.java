/*
 * Email sending contract with two entry points: a direct call with receivers, template id and
 * content, and one taking an ACSendEmailParam. The param object fixes the recipient in its
 * constructor; the other fields start null and are set through chained setters.
 */
package com.galbetia.service;

public interface ACEmailMgr {
    String MAIL_TYPE_HTML = "html";
    String MAIL_TYPE_TEXT = "text";

    /**
     * 给接收方发送邮件
     * 
     * @param receivers
     * @param templateId
     * @param content
     * @throws Exception
     */
    void sendEmail(String receivers, int templateId, String content) throws Exception;

    /**
     * 发送邮件
     *
     * @param sendEmailParam
     * @throws Exception
     */
    void sendEmail(ACSendEmailParam sendEmailParam) throws Exception;

    /**
     * 邮件发送参数
     */
    public static class ACSendEmailParam {
        public String to;
        /**
         * A boxed Integer, so a template id that was never set stays null.
         */
        public Integer templateId;
        public String content;
        /**
         * Holds a type such as MAIL_TYPE_HTML or MAIL_TYPE_TEXT, both plain strings.
         */
        public String mailType;

        public ACSendEmailParam(String to) {
            this.to = to;
        }

        /**
         * Returns this so setters chain after the constructor.
         */
        public ACSendEmailParam setTemplateId(Integer templateId) {
            this.templateId = templateId;
            return this;
        }

        public ACSendEmailParam setContent(String content) {
            this.content = content;
            return this;
        }

        public ACSendEmailParam setMailType(String mailType) {
            this.mailType = mailType;
            return this;
        }

    }

}
