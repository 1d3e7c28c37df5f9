// Stand-in for the SMS SDK's hook before a code is sent; the app only ever passes null, so it declares nothing.
package cn.smssdk;

public interface OnSendMessageHandler {
}
