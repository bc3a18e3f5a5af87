package net.cynefen.ares.framework.mail.event;

/**
 * EventBus event: how sending the mail that quotes mQuotedMailId ended.
 */
public class MailSendResult {
    public enum Result {
        Success,
        Fail
    }

    public long mQuotedMailId;
    public Result mResult;

    public MailSendResult(long quotedMailId, Result result) {
        mQuotedMailId = quotedMailId;
        mResult = result;
    }
}
