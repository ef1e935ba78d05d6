package unnamed;

/**
 * A phone number in international form, kept as its digits.
 */
public class PhoneNumber {
    private final String digits;

    public PhoneNumber(String number) {
        // Drops every non-digit, so "+1 (555) 010-2000" keeps 15550102000.
        this.digits = number.replaceAll("\\D", "");
    }

    public String getDigits() {
        return digits;
    }

    public String getFormatted() {
        return "+" + digits;
    }
}
