package app.notification;

public enum NotificationCategory {
    CHALLENGE,
    YOUTUBE,
    PLAYSTORE,
    LEADERBOARD,
    DOWNLOAD,
    UPDATE,
    CAMPAIGN,
    CHATBOT,
    WHATSAPP,
    NEW_SCORE,
    GAME,
    SHARE,
    OTHER
}
