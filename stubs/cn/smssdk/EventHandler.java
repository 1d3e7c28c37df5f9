// Stand-in for the SMS SDK's event callback: SMSSDK and the sign-up pages report through afterEvent.
package cn.smssdk;

public class EventHandler {

    /**
     * result is SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR; on completion data is a HashMap with
     * "country" and "phone", on error a Throwable.
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
