/*
 * Provides an abstract OkHttpUtils callback that writes a log line when each request starts, ends
 * or fails, tagged with the request id and the current milliseconds. Response parsing and handling
 * are left to subclasses.
 */
package net.cynefen.ares.framework.http;

import com.tencent.mars.xlog.Log;
import com.zhy.http.okhttp.callback.Callback;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import okhttp3.Call;
import okhttp3.Request;

public abstract class VmailCallBack<T> extends Callback<T> {
    private static final String TAG = "VCallBack";

    @Override
    public void onBefore(Request request, int id) {
        super.onBefore(request, id);
        Log.i(TAG, ">>>> start request [time: %s | ID: %d ]", String.valueOf(System.currentTimeMillis()), id);
        // 只记录header名，不记录其值（含授权令牌）
        Log.i(TAG, ">>>> request headers :[ %s]", request.headers().names().toString());
        if (request.body() != null) {
            Log.d(TAG, ">>>> request body : [%s]", request.body().toString());
        }
    }

    @Override
    public void onAfter(int id) {
        Log.i(TAG, ">>>> end request [time: %s | ID: %d ]", String.valueOf(System.currentTimeMillis()), id);
        super.onAfter(id);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Writes the full stack trace, including its cause chain, as one error entry. Subclasses
        // that need to react to failures must override this method.
        Log.e(TAG, ">>>> onError [time: %s| ID: %d | error: %s]", String.valueOf(System.currentTimeMillis()), id, exceptiont2String(e));
    }

    /**
     * 获取异常的所有堆栈信息
     */
    private String getExceptionAllinformation(Exception ex) {
        // Lists only the stack frames, one "\tat frame" line each ending in CRLF, without the
        // exception message or its causes.
        String ret = "";
        StackTraceElement[] elem = ex.getStackTrace();
        for (int i = 0, n = elem.length; i < n; i++) {
            ret += "\tat " + elem[i] + "\r\n";
        }
        return ret;
    }

    private String getPrintedStackTrace(Exception ex) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream pout = new PrintStream(buf);
        ex.printStackTrace(pout);
        String msg = new String(buf.toByteArray());
        pout.close();
        try {
            buf.close();
        } catch (Exception e) {
        }
        return msg;
    }

    /**
     * Exception转化为String
     */
    private String exceptiont2String(Throwable ex) {
        // Unlike getExceptionAllinformation, printStackTrace includes the exception's own
        // description and every cause, so the log shows the full chain.
        StringWriter stackOut = new StringWriter();
        PrintWriter stWriter = new PrintWriter(stackOut, true);
        ex.printStackTrace(stWriter);
        stWriter.flush();
        stackOut.flush();
        return stackOut.toString();
    }
}
