package app.license.ui;

import app.util2.AppConfig;

/**
 * A bank deposit report, sent by the user as an SMS. The static fields keep the form's entries
 * while its views are recycled.
 */
public class BankDepositRequest {
    /**
     * Static, so every instance and screen shares these entries until they are overwritten.
     */
    public static String depositorName = "";
    public static int bankPosition;
    public static int methodPosition;

    private final String method;
    private final String depositor;
    private final String price;
    private final String bank;
    public boolean valid;
    public String message = "";

    public BankDepositRequest(String method, String depositor, String price, String bank) {
        this.method = method;
        this.depositor = depositor.trim();
        this.price = price;
        this.bank = bank;
    }

    public void validate() {
        // The name is trimmed in the constructor, so "  Al " counts as two characters and fails.
        valid = depositor.length() >= 3;
        message = valid ? "" : "Please enter the depositor's name.";
    }

    public boolean isValid() {
        // Runs validate again, so message always matches the current entries.
        validate();
        return valid;
    }

    public String getSmsBody() {
        return buildMessage();
    }

    public String buildMessage() {
        return "BANK " + bank + ", " + method + ", " + depositor + ", " + price + ", " + AppConfig.productKey;
    }
}
