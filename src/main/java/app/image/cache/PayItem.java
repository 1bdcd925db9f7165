package app.image.cache;

/**
 * A payment method as a row of the payment list shows it: its logo's drawable id and its name.
 */
public class PayItem {
    private final int logo;
    private final String name;

    public PayItem(int logo, String name) {
        this.logo = logo;
        this.name = name;
    }

    public int getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }
}
