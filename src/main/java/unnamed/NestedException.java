/*
 * Checked exception for XML parsing failures: the message joins an optional text, the parser's
 * position and the cause, and printStackTrace prints that message before the cause's own trace.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

public final class NestedException extends Exception {
    public Throwable cause;

    public final void printStackTrace() {
        if (cause != null) {
            synchronized (System.err) {
                System.err.println(((new StringBuffer()).append(super.getMessage()).append("; nested exception is:").toString()));
                cause.printStackTrace();
            }
        } else {
            super.printStackTrace();
        }
    }

    public NestedException(String s, XmlPullParser parser, Throwable throwable) {
        // e.g. text "bad tag" with position P and cause C gives "bad tag (position:P) caused by:
        // C".
        super(((new StringBuffer()).append(s != null ? ((new StringBuffer()).append(s).append(" ")).toString() : "").append(((new StringBuffer()).append("(position:").append(parser.getPositionDescription()).append(") ")).toString()).append(throwable != null ? ((new StringBuffer()).append("caused by: ").append(throwable)).toString() : "").toString()));
        cause = throwable;
    }
}
