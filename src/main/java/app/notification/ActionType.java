package app.notification;

public enum ActionType {
    NONE,
    PLAYSTORE,
    REDIRECT_URL,
    INTENT,
    INAPP_URL,
    INFO,
    SHARE,
    RESTART;
}
