/*
 * Error action that only prints the stack trace; it skips the parent's status recording, so
 * getHttpStatus stays 0.
 */
package swl.com.requestframe.memberSystem.action;

import swl.com.requestframe.action.PrintHttpStatusAction;

/**
 * 打印异常堆栈信息
 */
public class PrintErrorAction extends PrintHttpStatusAction {

    @Override
    public void call(Throwable e) {
        e.printStackTrace();
    }
}
