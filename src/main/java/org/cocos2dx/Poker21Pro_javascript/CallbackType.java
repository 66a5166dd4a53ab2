package org.cocos2dx.Poker21Pro_javascript;

/**
 * Kinds of message sent to the script through Poker21Pro_Utils.Poker21Pro_sendMsgToJs; the ordinal
 * is the type that the script receives.
 */
public enum CallbackType {
    /**
     * Reordering or inserting constants shifts the numbers the script gets (OnCapture is 3); add
     * new kinds at the end.
     */
    Poker21Pro_OnThirdLogin,
    Poker21Pro_OnPayCallBack,
    Poker21Pro_OnImagePicker,
    Poker21Pro_OnCapture,
    Poker21Pro_OnClickPushNotificationInGame,
    Poker21Pro_OnReceivePushedNotificationInGame,
    Poker21Pro_OnBackPressed
}
