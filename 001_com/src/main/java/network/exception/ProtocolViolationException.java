/*
 * Checked IOException subtype carrying only a message, so any caller that already handles
 * IOException also catches it.
 */
package network.exception;

import java.io.IOException;

/**
 * 数据包异常抛出
 */
public class ProtocolViolationException  extends  IOException  {
    private static final long serialVersionUID = 6869467292395980590L;
    public ProtocolViolationException(String message) {
        super(message);
    }
}
