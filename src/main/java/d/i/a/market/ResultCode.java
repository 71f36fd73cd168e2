package d.i.a.market;

/**
 * Three outcomes, each with a numeric code: SUCCESS 0, FAILED 1, WARNING 2.
 */
public enum ResultCode {
    SUCCESS(0),
    FAILED(1),
    WARNING(2);

    public int code;

    ResultCode(int code) {
        this.code = code;
    }
}
