package app.util2;

/**
 * Fixed texts of the app. The [Placeholders] are filled by AppConfig.replacePlaceholders.
 */
public class AppConstants {

    /**
     * Every bracketed name is a placeholder; renaming one here means renaming it in
     * AppConfig.replacePlaceholders as well.
     */
    public static final String termsAndConditions =
            "1. One activation key activates [ProductName] ([ProductShortName] [ProductVersion]) on the one device "
            + "whose product key is [ProductKey]. It cannot be moved to another device.\n"
            + "2. The activation price is [UnitPrice]. Payments made by card, bank deposit or at a sales outlet "
            + "are not refundable once a key has been issued.\n"
            + "3. A bank deposit is confirmed by sending the depositor's name and bank by SMS to [SMSParserNumber]. "
            + "Accounts:\n[BankAccount]\n"
            + "4. Exam questions and answers are provided for practice towards [ExamName] and carry no "
            + "guarantee of the real exam's content.\n"
            + "5. For help, write to [SupportEmailAddress] or call [SupportPhoneNumber].";

    /**
     * Blank lines ("\n\n") separate the paragraphs, while the numbered terms are separated by
     * single line breaks.
     */
    public static final String LICENSE_TEXT =
            "[ProductName] [ProductVersion] for [Device] is licensed, not sold, to one user on one device.\n\n"
            + "You may use the app and its content for your own study. You may not copy, decompile, resell or "
            + "share its content files or activation keys.\n\n"
            + "Terms and Conditions\n[TermsAndConditions]\n\n"
            + "[Office]";

    /**
     * The share texts carry placeholders too and are shown only after they are filled.
     */
    public static final String SHARE_FILE_NAME = "Shared from [ProductName]. Get it here: [DownloadLink]";

    public static final String shareFooter = "Learn with [ProductName]: [DownloadLink]";
}
