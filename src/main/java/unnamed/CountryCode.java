package unnamed;

/**
 * A country and its calling code, shown as "name (+code)".
 */
public class CountryCode {
    public final String name;
    public final String code;

    public CountryCode(String name, String code) {
        this.name = name;
        this.code = code;
    }

    @Override
    public String toString() {
        // The code is kept without its plus: "France" and "33" give "France (+33)".
        return name + " (+" + code + ")";
    }
}
