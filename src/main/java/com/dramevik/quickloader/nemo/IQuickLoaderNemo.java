package com.dramevik.quickloader.nemo;

/**
 * The quick-loader's calls, and what it reports while it loads a firmware file.
 */
public interface IQuickLoaderNemo {
    String getDescriptor(String path, int fd);

    int openNative(String serial, int quickLoaderMode);

    void setCallbackResponse(boolean rebootAccepted);

    int startUpgrade(String filename, String serial);

    /** The answer to a type-3 message. */
    enum QlCallbackResponse { NONE, YES, NO }

    /** One progress report: its type, text and position between minVal and maxVal. */
    class QlCallbackData {
        private final int type;
        private final String msg;
        private final int progressVal;
        private final int minVal;
        private final int maxVal;

        public QlCallbackData(int type, String msg, int progressVal, int minVal, int maxVal) {
            this.type = type;
            this.msg = msg;
            this.progressVal = progressVal;
            this.minVal = minVal;
            this.maxVal = maxVal;
        }

        public int getType() {
            return type;
        }

        public String getMsg() {
            return msg;
        }

        public int getProgressVal() {
            return progressVal;
        }

        public int getMinVal() {
            return minVal;
        }

        public int getMaxVal() {
            return maxVal;
        }
    }
}
