package app.model;

/** Model class for a value and string which describes it. */
public final class TitledValue {

    private final String title;
    private final int    value;

    /**
     * Both fields are fixed at construction; title is stored without a null check.
     */
    public TitledValue(String title, int value) {
        this.title = title;
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public String getTitle() {
        return this.title;
    }

}
