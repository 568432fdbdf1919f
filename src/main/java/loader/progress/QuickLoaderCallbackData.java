/*
 * Holds one progress report, built either from explicit values or copied from an
 * IQuickLoaderNemo.QlCallbackData. A report has a type, a message, a progress value and its range.
 * Fields are private with getters only, so a report does not change after construction.
 */
package loader.progress;

import com.dramevik.quickloader.nemo.IQuickLoaderNemo;

import kotlin.jvm.internal.Intrinsics;

public final class QuickLoaderCallbackData {
    private int maxVal;
    private int minVal;
    private String msg;
    private int progressVal;
    private int type;

    public final int getMaxVal() {
        return this.maxVal;
    }

    public final int getMinVal() {
        return this.minVal;
    }

    public final String getMsg() {
        return this.msg;
    }

    public final int getProgressVal() {
        return this.progressVal;
    }

    public final int getType() {
        return this.type;
    }

    public QuickLoaderCallbackData(int type, String msg, int progressVal, int minVal, int maxVal) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        this.type = type;
        this.msg = msg;
        this.progressVal = progressVal;
        this.minVal = minVal;
        this.maxVal = maxVal;
    }

    public QuickLoaderCallbackData(IQuickLoaderNemo.QlCallbackData qldatanemo) {
        Intrinsics.checkNotNullParameter(qldatanemo, "qldatanemo");
        this.type = qldatanemo.getType();
        String msg = qldatanemo.getMsg();
        // A null message from the source throws here, keeping msg non-null as the other
        // constructor requires.
        Intrinsics.checkNotNullExpressionValue(msg, "getMsg(...)");
        this.msg = msg;
        this.progressVal = qldatanemo.getProgressVal();
        this.minVal = qldatanemo.getMinVal();
        this.maxVal = qldatanemo.getMaxVal();
    }

    public String toString() {
        // msg is left out, and values follow their labels with no separator. For example, type 1,
        // progress 40 and range 0 to 100 print Type : 1, ProgressVal40, minVal0, maxVal100.
        return "Type : " + this.type + ", ProgressVal" + this.progressVal + ", minVal" + this.minVal + ", maxVal" + this.maxVal;
    }
}
